// Stand-in for PRDownloader's Error (com.mindorks.android:prdownloader): handed to
// OnDownloadListener.onError when a download fails. The app reads nothing from it.
package com.downloader;

public class Error {
}
