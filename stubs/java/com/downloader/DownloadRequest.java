// Stand-in for PRDownloader's download request (com.mindorks.android:prdownloader). start() runs
// an HTTP GET on a background thread into dirPath/fileName and posts to the main thread the
// progress, then exactly one answer: onDownloadComplete once a 2xx body is written, onError
// otherwise (an HTTP error status, a refused connection, a bad URL, an I/O failure).
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    public void start(final OnDownloadListener onDownloadListener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean written = false;
                File file = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        File dir = new File(dirPath);
                        dir.mkdirs();
                        file = new File(dir, fileName);
                        long totalBytes = connection.getContentLengthLong();
                        long currentBytes = 0;
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                                currentBytes += read;
                                postProgress(handler, new Progress(currentBytes, totalBytes));
                            }
                        } finally {
                            in.close();
                            out.close();
                        }
                        written = true;
                    }
                } catch (Exception e) {
                    // A bad URL, a refused connection or an I/O failure: reported as onError below.
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // A half-written file is not left behind as if it were the download.
                if (!written && file != null) {
                    file.delete();
                }
                final boolean complete = written;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (complete) {
                            onDownloadListener.onDownloadComplete();
                        } else {
                            onDownloadListener.onError(new Error());
                        }
                    }
                });
            }
        }).start();
    }

    private void postProgress(Handler handler, final Progress progress) {
        if (onProgressListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressListener.onProgress(progress);
                }
            });
        }
    }
}
