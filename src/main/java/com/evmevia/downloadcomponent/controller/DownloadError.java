/*
 * Carries a numeric failure code and a message to the listener; the code is read with
 * getDownloadErrorCode, and both appear in toString, which ContentDownloader logs.
 */
package com.evmevia.downloadcomponent.controller;

/** Why a download failed; the codes are those the app's error dialogs know. */
public class DownloadError {

    public static final int CACHE_FULL = 910;
    public static final int TIMEOUT = 911;
    public static final int UNKNOWN = 912;
    public static final int NETWORK = 913;
    public static final int NOT_FOUND = 914;
    public static final int NOT_ALLOWED = 915;

    private final int mErrorCode;
    private final String mMessage;

    public DownloadError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getDownloadErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        // Example: a TIMEOUT error with message "x" prints as "911: x".
        return mErrorCode + ": " + mMessage;
    }
}
