package com.evmevia.downloadcomponent.models;

import com.evmevia.downloadcomponent.common.Constants;

/**
 * One file to fetch: its URL, the folder it goes to, the request header for the app's own content
 * server (internal URLs) and its queue priority (lower goes first).
 */
public class URLObject {

    private final boolean mIsExternalUrl;
    private final String mUrl;
    private final String mInternalPath;
    private final String mRequestHeader;
    private int mPriority;
    private Constants.DownloadStatus mDownloadStatus = Constants.DownloadStatus.DOWNLOAD_STATE_IDLE;

    public URLObject(boolean isExternalUrl, String url, String internalPath, String requestHeader, int priority) {
        mIsExternalUrl = isExternalUrl;
        mUrl = url;
        mInternalPath = internalPath;
        mRequestHeader = requestHeader;
        mPriority = priority;
    }

    public boolean isExternalUrl() {
        return mIsExternalUrl;
    }

    public String getExternalUrl() {
        return mUrl;
    }

    public String getInternalPath() {
        return mInternalPath;
    }

    public String getRequestHeader() {
        return mRequestHeader;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setDownloadStatus(Constants.DownloadStatus downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    /** Two objects name the same file when their URLs are equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof URLObject && mUrl != null && mUrl.equals(((URLObject) o).mUrl);
    }

    @Override
    public int hashCode() {
        return mUrl == null ? 0 : mUrl.hashCode();
    }
}
