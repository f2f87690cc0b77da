package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

/**
 * Application configuration from the config server; ConfigProvider mirrors it into AppConfigSettings.
 */
public class AppConfig extends JsonModel {

    private int mAppId;
    private int mBuildType;
    private String mConfigUrl;
    private String mVersionNumber;
    private String mAddress = "";
    private String mEmail = "";
    private String mPhoneNumber = "";
    private String mWebsiteUrl = "";
    private int mDataProviderSource = 1;
    private String mUpgradeApiPath = "";
    private boolean mDisableScreenSharing;
    private int mLauncherModule = 2;
    private String mServerProtocol = "";
    private String mServerPort = "";
    private String mServerIp = "";
    private String mServerMappingUrl = "";
    private int mLicenseType = 1;
    private boolean mMetadataEncrypted;
    private int mMinutesPerLicenseValidtionCycle = 24 * 60;
    private boolean mPeriodicCheckReqd = true;
    private boolean mCacheManagerEnabled;
    private int mDrawerItemContent = -1;
    private int mDrawerItemAssessment = -1;
    private int mDrawerItemAboutUs = -1;
    private int mDrawerItemLogout = -1;
    private int mDrawerItemMyPackages = -1;
    private int mDrawerItemHelp = -1;
    private int mDrawerItemSettings = -1;
    private int mDrawerItemCatalog = -1;
    private int mDrawerItemFreePackage = -1;
    private int mDrawerItemSubmitRecording = -1;
    private int mDrawerItemMyEvents = -1;
    private int mDrawerItemPackageActivation = -1;
    private boolean mFreePackageEnabled;
    private long mFreePackageId = -100;
    private String mFreePackageLicenseKey = "";
    private String mFreePackageLicUniqueId = "";
    private boolean mFbCommentsEnabled;
    private boolean mCatalogEnabled;
    private boolean mSkipLoginEnabled;
    private boolean mSequencingEnabled;
    private int mFeatureUiType;
    private boolean mRegistrationDisabled;
    private String mCouponCodeString;
    private boolean mFacebookAnalyticsFlag;
    private boolean mFirebaseAnalyticsFlag;
    private int mPackageFilterType;
    private int mAssessmentReAttempt;
    private String mKmsSocketUrl = "";

    public AppConfig() {
    }

    public AppConfig(JSONObject iJson) {
        fromJson(iJson);
    }

    public int getAppId() {
        return mAppId;
    }

    public int getBuildType() {
        return mBuildType;
    }

    public String getConfigUrl() {
        return mConfigUrl;
    }

    public String getVersionNumber() {
        return mVersionNumber;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getWebsiteUrl() {
        return mWebsiteUrl;
    }

    public int getDataProviderSource() {
        return mDataProviderSource;
    }

    public String getUpgradeApiPath() {
        return mUpgradeApiPath;
    }

    public boolean disableScreenSharing() {
        return mDisableScreenSharing;
    }

    public int getLauncherModule() {
        return mLauncherModule;
    }

    public String getServerProtocol() {
        return mServerProtocol;
    }

    public String getServerPort() {
        return mServerPort;
    }

    public String getServerIp() {
        return mServerIp;
    }

    public String getServerMappingUrl() {
        return mServerMappingUrl;
    }

    public int getLicenseType() {
        return mLicenseType;
    }

    public boolean isMetadataEncrypted() {
        return mMetadataEncrypted;
    }

    public boolean ismMetadataEncrypted() {
        return mMetadataEncrypted;
    }

    public int getMinutesPerLicenseValidtionCycle() {
        return mMinutesPerLicenseValidtionCycle;
    }

    public boolean isPeriodicCheckReqd() {
        return mPeriodicCheckReqd;
    }

    public boolean isCacheManagerEnabled() {
        return mCacheManagerEnabled;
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

    public int getDrawerItemMyPackages() {
        return mDrawerItemMyPackages;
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

    public boolean isFreePackageEnabled() {
        return mFreePackageEnabled;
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

    public boolean isCatalogEnabled() {
        return mCatalogEnabled;
    }

    public boolean isSkipLoginEnabled() {
        return mSkipLoginEnabled;
    }

    public boolean isSequencingEnabled() {
        return mSequencingEnabled;
    }

    public int getFeatureUiType() {
        return mFeatureUiType;
    }

    public boolean isRegistrationDisabled() {
        return mRegistrationDisabled;
    }

    public String getCouponCodeString() {
        return mCouponCodeString;
    }

    public boolean getFacebookAnalyticsFlag() {
        return mFacebookAnalyticsFlag;
    }

    public boolean getFirebaseAnalyticsFlag() {
        return mFirebaseAnalyticsFlag;
    }

    public int getPackageFilterType() {
        return mPackageFilterType;
    }

    public int getAssessmentReAttempt() {
        return mAssessmentReAttempt;
    }

    public String getmKmsSocketUrl() {
        return mKmsSocketUrl;
    }
}
