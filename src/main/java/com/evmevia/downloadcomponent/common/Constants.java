/*
 * Download states a URLObject can be set to, from idle through the two pauses to completed or
 * error.
 */
package com.evmevia.downloadcomponent.common;

public class Constants {

    public enum DownloadStatus {
        DOWNLOAD_STATE_IDLE,
        DOWNLOAD_IN_PROGRESS,
        DOWNLOAD_MANUAL_PAUSE,
        DOWNLOAD_AUTO_PAUSE,
        DOWNLOAD_NON_INTERACTIVE_STATE,
        DOWNLOAD_STATE_COMPLETED,
        DOWNLOAD_ERROR
    }
}
