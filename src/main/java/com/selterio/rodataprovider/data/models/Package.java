/*
 * Represents one node of a package tree, read from JSON keys such as "id", "parentId" and
 * "rootPkgId". An embedded assessment is parsed into an AssessmentInfo through JsonModel's nested
 * model branch. The content info and plans are transient: fromJson never fills them, toJson never
 * writes them, and they stay null until the setters are called. The thumbnail path is the only
 * persisted field that changes after parsing.
 */
package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A node of a package tree: the root package, a level, or a content item (which has a
 * {@link ContentInfo}).
 */
public class Package extends JsonModel {

    private String mId;
    private String mParentId;
    private String mRootPkgId;
    private String mName;
    private String mDescription;
    private int mSequenceNumber;
    private int mHierarchyType;
    private int mPurchaseLevel;
    private int mPurchaseType;
    private String mPackageInfoUrl;
    private String mThumbnailUrl;
    private int mThumbnailUrlType;
    private String mThumbnailPath;
    /**
     * Accepts either a JSON object or text holding one; toJson writes it back as a nested object.
     */
    private AssessmentInfo mAssessmentInfo;
    /**
     * Transient, so it must be attached by setContentInfo after parsing and is lost when the node
     * is rebuilt from JSON.
     */
    private transient ContentInfo mContentInfo;
    /**
     * Transient like mContentInfo; remains null until setPlans is called.
     */
    private transient ArrayList<Plan> mPlans;

    public Package() {
    }

    public Package(JSONObject iJson) {
        super(iJson);
    }

    public String getId() {
        return mId;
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

    public String getDescription() {
        return mDescription;
    }

    public int getHierarchyType() {
        return mHierarchyType;
    }

    public int getPurchaseLevel() {
        return mPurchaseLevel;
    }

    public int getPurchaseType() {
        return mPurchaseType;
    }

    public String getPackageInfoUrl() {
        return mPackageInfoUrl;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public int getThumbnailUrlType() {
        return mThumbnailUrlType;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(String iThumbnailPath) {
        mThumbnailPath = iThumbnailPath;
    }

    public AssessmentInfo getAssessmentInfo() {
        return mAssessmentInfo;
    }

    public ContentInfo getContentInfo() {
        return mContentInfo;
    }

    public void setContentInfo(ContentInfo iContentInfo) {
        mContentInfo = iContentInfo;
    }

    public ArrayList<Plan> getPlans() {
        return mPlans;
    }

    public void setPlans(ArrayList<Plan> iPlans) {
        mPlans = iPlans;
    }
}
