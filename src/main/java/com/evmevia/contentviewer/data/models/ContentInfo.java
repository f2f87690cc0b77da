package com.evmevia.contentviewer.data.models;

import com.evmevia.contentviewer.data.constants.Constants;

import java.io.File;
import java.io.Serializable;

/**
 * One item handed to the content viewer: where its file is, its type and how to open it.
 */
public class ContentInfo implements Serializable {

    private String mContentName;
    private String mFilePath;
    private String mFileType;
    private boolean mIsEncrypted;
    // The viewer screen showing the item; it is not carried across intents.
    private transient Object mExtraInfo;
    private Constants.VideoType mVideoType;
    private String mContentDescription;
    private String mDecryptor;
    private String mContentId;

    public ContentInfo(String contentName, String filePath, String fileType, boolean isEncrypted, Object extraInfo,
                       Constants.VideoType videoType, String contentDescription, String decryptor, String contentId) {
        mContentName = contentName;
        mFilePath = filePath;
        mFileType = fileType;
        mIsEncrypted = isEncrypted;
        mExtraInfo = extraInfo;
        mVideoType = videoType;
        mContentDescription = contentDescription;
        mDecryptor = decryptor;
        mContentId = contentId;
    }

    public String getContentName() {
        return mContentName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * The last part of the file path, e.g. "clip.mp4" for "/data/1/clip.mp4".
     */
    public String getFileName() {
        return mFilePath == null ? null : new File(mFilePath).getName();
    }

    public String getFileType() {
        return mFileType;
    }

    public boolean isEncrypted() {
        return mIsEncrypted;
    }

    public void setExtraInfo(Object extraInfo) {
        mExtraInfo = extraInfo;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    public String getContentId() {
        return mContentId;
    }
}
