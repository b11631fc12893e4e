// Stand-in for PRDownloader's OnDownloadListener (com.mindorks.android:prdownloader): one of the
// two is called on the main thread once per request.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
