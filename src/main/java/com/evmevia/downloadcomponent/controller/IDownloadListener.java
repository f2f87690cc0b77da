/*
 * Callbacks ContentDownloader makes from its worker thread, ending in paused, completed followed
 * by encryption done, or error.
 */
package com.evmevia.downloadcomponent.controller;

public interface IDownloadListener {

    void onDownloadStarted();

    /** progress is in percent. */
    void onContentWritten(long downloadedBytes, int progress, long totalBytes);

    void onDownloadPaused();

    void onDownloadCompleted(String downloadedPath);

    void onEncryptionDone();

    void onDownloadError(DownloadError error);
}
