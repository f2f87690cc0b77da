/*
 * Describes one queued download. The URLObject built in the constructor holds the URL, header,
 * priority and target folder, while the other fields carry content identity and transfer state.
 * persistInfo and clearInfo keep DownloadQueueTable in step and raise EVENT_QUEUED or
 * EVENT_UNQUEUED on notifier 100. Priority reads and writes go straight to the URLObject. equals
 * and hashCode delegate to the URLObject, so containsAll checks on the scheduler's list find
 * requests rebuilt from the table.
 */
package com.evmevia.cachemanager.data.models;

import android.text.TextUtils;

import com.evmevia.cachemanager.data.database.DownloadQueueTable;
import com.evmevia.cachemanager.notification.CMNotifierFactory;
import com.evmevia.downloadcomponent.models.URLObject;
import com.selterio.data.models.ROSettings;

import java.io.File;

/**
 * A content file asked for download. It goes to the package's folder under the content path.
 * Progress is -1 until its transfer starts. Requests are equal when their URLs are.
 */
public class DownloadRequest {

    /**
     * Event codes sent on notifier 100 when a request enters or leaves the persisted queue.
     * CMController listens on that notifier.
     */
    public static final int EVENT_QUEUED = 1201;
    public static final int EVENT_UNQUEUED = 1202;

    private final URLObject mURLObject;
    private final String mContentId;
    private final String mParentId;
    private final String mRootPkgId;
    private final String mName;
    private long mTimeStamp;
    private int mProgress = -1;
    private int mErrorCode;
    private long mTotalFileSize;
    private long mTotalDownloadedSizeInBytes;
    private boolean mDisableUserInteractions;

    public DownloadRequest(boolean isExternalUrl, String url, int priority, String contentId, String parentId,
                           String rootPkgId, String name) {
        // Delegates with a null request header.
        this(isExternalUrl, url, priority, null, contentId, parentId, rootPkgId, name);
    }

    public DownloadRequest(boolean isExternalUrl, String url, int priority, String requestHeader, String contentId,
                           String parentId, String rootPkgId, String name) {
        mContentId = contentId;
        mParentId = parentId;
        mRootPkgId = rootPkgId;
        mName = name;
        // A null or empty root package id leaves the file directly in the content path. Otherwise
        // a subfolder is added: rootPkgId "p1" gives contentPath + "/p1". The content path is read
        // once here, so changing that setting later does not move requests already built.
        String folder = TextUtils.isEmpty(rootPkgId) ? "" : File.separator + rootPkgId;
        mURLObject = new URLObject(isExternalUrl, url, ROSettings.getInstance().getContentPath() + folder,
                requestHeader, priority);
    }

    /** Keeps the request in the queue table and tells the queue screen. */
    public void persistInfo() {
        // The table replaces any earlier row for the same URL, so calling this again updates the
        // stored request rather than adding a second one.
        new DownloadQueueTable().insert(this);
        CMNotifierFactory.getInstance().getNotifier(100).eventNotify(EVENT_QUEUED, this);
    }

    /** Drops the request from the queue table and tells the queue screen. */
    public void clearInfo() {
        new DownloadQueueTable().delete(this);
        CMNotifierFactory.getInstance().getNotifier(100).eventNotify(EVENT_UNQUEUED, this);
    }

    public URLObject getURLObject() {
        return mURLObject;
    }

    public String getContentID() {
        return mContentId;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getRootPkgId() {
        return mRootPkgId;
    }

    public String getName() {
        return mName;
    }

    public int getPriority() {
        // Priority is kept only in the URLObject. setPriority changes what the next insert stores,
        // but the table row stays as it was until persistInfo runs again.
        return mURLObject.getPriority();
    }

    public void setPriority(int priority) {
        mURLObject.setPriority(priority);
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public long getTotalFileSize() {
        return mTotalFileSize;
    }

    public void setTotalFileSize(long totalFileSize) {
        mTotalFileSize = totalFileSize;
    }

    public long getTotalDownloadedSizeInBytes() {
        return mTotalDownloadedSizeInBytes;
    }

    public void setTotalDownloadedSizeInBytes(long bytes) {
        mTotalDownloadedSizeInBytes = bytes;
    }

    public boolean isDisableUserInteractions() {
        return mDisableUserInteractions;
    }

    public void setDisableUserInteractions(boolean disable) {
        mDisableUserInteractions = disable;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadRequest && mURLObject.equals(((DownloadRequest) o).mURLObject);
    }

    @Override
    public int hashCode() {
        return mURLObject.hashCode();
    }
}
