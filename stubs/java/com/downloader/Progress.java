// Stand-in for PRDownloader's Progress (com.mindorks.android:prdownloader): bytes written so far
// and the body's length (-1 when the server does not say).
package com.downloader;

public class Progress {

    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
