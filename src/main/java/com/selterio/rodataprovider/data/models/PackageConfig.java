package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

/**
 * Configuration of one package (UI type, drawer positions...), kept in ConfigDataTable.
 */
public class PackageConfig extends JsonModel {

    private String mPackageId;
    private int mUiType;
    private int mColumnStyle;
    private int mAssessmentsComponent;
    private int mContentsComponent;
    private int mDrawerItemContent = -1;
    private int mDrawerItemAssessment = -1;
    private int mDrawerItemAboutUs = -1;
    private int mDrawerItemLogout = -1;
    private int mDrawerItemMyPackagePosition = -1;
    private int mDrawerItemHelp = -1;
    private int mDrawerItemSettings = -1;
    private int mDrawerItemCatalog = -1;
    private int mDrawerItemFreePackage = -1;
    private int mDrawerItemSubmitRecording = -1;
    private int mDrawerItemMyEvents = -1;
    private int mDrawerItemPackageActivation = -1;
    private int mFirstLevelSelector;
    private int mSecondLevelSelector;
    private int mGridViewContent;
    private int mGridViewHeader;
    private int mShowBottomBarOnContentGridItem;
    private int mShowContentTypeIconOnThumbnail;
    private int mSpinner;
    private int mViewPager;
    private int mVideoScreenType;
    private long mFreePackageId = -100;
    private String mFreePackageLicenseKey = "";
    private String mFreePackageLicUniqueId = "";
    private boolean mFbCommentsEnabled;

    public PackageConfig() {
    }

    public PackageConfig(JSONObject iJson) {
        fromJson(iJson);
    }

    public String getPackageId() {
        return mPackageId;
    }

    public int getUiType() {
        return mUiType;
    }

    public int getColumnStyle() {
        return mColumnStyle;
    }

    public int getAssessmentsComponent() {
        return mAssessmentsComponent;
    }

    public int getContentsComponent() {
        return mContentsComponent;
    }

    public int getDrawerItemContent() {
        return mDrawerItemContent;
    }

    public int getDrawerItemAssessment() {
        return mDrawerItemAssessment;
    }

    public int getDrawerItemAboutUs() {
        return mDrawerItemAboutUs;
    }

    public int getDrawerItemLogout() {
        return mDrawerItemLogout;
    }

    public int getDrawerItemMyPackagePosition() {
        return mDrawerItemMyPackagePosition;
    }

    public int getDrawerItemHelp() {
        return mDrawerItemHelp;
    }

    public int getDrawerItemSettings() {
        return mDrawerItemSettings;
    }

    public int getDrawerItemCatalog() {
        return mDrawerItemCatalog;
    }

    public int getDrawerItemFreePackage() {
        return mDrawerItemFreePackage;
    }

    public int getDrawerItemSubmitRecording() {
        return mDrawerItemSubmitRecording;
    }

    public int getDrawerItemMyEvents() {
        return mDrawerItemMyEvents;
    }

    public int getDrawerItemPackageActivation() {
        return mDrawerItemPackageActivation;
    }

    public int getFirstLevelSelector() {
        return mFirstLevelSelector;
    }

    public int getSecondLevelSelector() {
        return mSecondLevelSelector;
    }

    public int getGridViewContent() {
        return mGridViewContent;
    }

    public int getGridViewHeader() {
        return mGridViewHeader;
    }

    public int getShowBottomBarOnContentGridItem() {
        return mShowBottomBarOnContentGridItem;
    }

    public int getShowContentTypeIconOnThumbnail() {
        return mShowContentTypeIconOnThumbnail;
    }

    public int getSpinner() {
        return mSpinner;
    }

    public int getViewPager() {
        return mViewPager;
    }

    public int getVideoScreenType() {
        return mVideoScreenType;
    }

    public long getFreePackageId() {
        return mFreePackageId;
    }

    public String getFreePackageLicenseKey() {
        return mFreePackageLicenseKey;
    }

    public String getFreePackageLicUniqueId() {
        return mFreePackageLicUniqueId;
    }

    public boolean isFbCommentsEnabled() {
        return mFbCommentsEnabled;
    }
}
