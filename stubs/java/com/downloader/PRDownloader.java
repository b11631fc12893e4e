// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no reachable registry
// serves. Written from the app's calls: download(url, dirPath, fileName).build()
// .setOnProgressListener(..).start(..).
package com.downloader;

public class PRDownloader {

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
