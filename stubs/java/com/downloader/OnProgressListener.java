// Stand-in for PRDownloader's OnProgressListener (com.mindorks.android:prdownloader), called on
// the main thread as the body is written.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
