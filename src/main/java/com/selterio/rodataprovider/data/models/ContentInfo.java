/*
 * Describes the playable item of a content node: its type, source URL, local path, preview and
 * encryption flags. JsonModel fills the fields from JSON keys named after them, and the setters
 * let callers record where the content and preview now live. Progress is kept only in memory as
 * text.
 */
package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

public class ContentInfo extends JsonModel {

    private String mPackageId;
    private String mContentType;
    private String mContentUrl;
    private int mContentUrlType;
    private String mContentPath;
    private String mPreviewUrl;
    private boolean mContentEncrypted;
    private boolean mPreviewEncrypted;
    /**
     * Stays -1 when the JSON has no usable number under "contentMaxCount".
     */
    private int mContentMaxCount = -1;
    /**
     * Transient, so fromJson and toJson skip it; every new instance starts at "0" whatever was
     * shown before.
     */
    private transient String mProgress = "0";

    public ContentInfo() {
    }

    public ContentInfo(JSONObject iJson) {
        // fromJson is called in the body, after the initialisers above, so -1 and "0" do not
        // overwrite values just parsed.
        fromJson(iJson);
    }

    public String getPackageId() {
        return mPackageId;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public int getContentUrlType() {
        return mContentUrlType;
    }

    public String getContentPath() {
        return mContentPath;
    }

    public void setContentPath(String iContentPath) {
        mContentPath = iContentPath;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public void setPreviewUrl(String iPreviewUrl) {
        mPreviewUrl = iPreviewUrl;
    }

    public boolean isContentEncrypted() {
        return mContentEncrypted;
    }

    public boolean isPreviewEncrypted() {
        return mPreviewEncrypted;
    }

    public int getContentMaxCount() {
        return mContentMaxCount;
    }

    public String getmProgress() {
        return mProgress;
    }

    public void setmProgress(String iProgress) {
        mProgress = iProgress;
    }
}
