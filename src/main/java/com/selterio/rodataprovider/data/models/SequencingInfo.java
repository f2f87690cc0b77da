package com.selterio.rodataprovider.data.models;

/**
 * The last content a user visited in a package (a row of LastVisitedLevelInfoTable).
 */
public class SequencingInfo extends JsonModel {

    private String mUserId;
    private String mPackageId;
    private String mContentId;

    SequencingInfo() {
    }

    public SequencingInfo(String iUserId, String iPackageId, String iContentId) {
        mUserId = iUserId;
        mPackageId = iPackageId;
        mContentId = iContentId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPackageId() {
        return mPackageId;
    }

    public String getContentId() {
        return mContentId;
    }
}
