/*
 * Holds app-wide settings read from one JSON object, adding its own fields to the drawer and free
 * package fields inherited from DrawerConfig. The JSON constructor fills every field through
 * JsonModel.fromJson, whose key is the field name without its "m" prefix, for example
 * "minutesPerLicenseValidtionCycle". Keys that are absent or null leave the initial values below
 * in place, so those initialisers act as the defaults. Every member after construction is a
 * getter; nothing here changes a value once parsed.
 */
package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

/**
 * Application configuration from the config server; ConfigProvider mirrors it into AppConfigSettings.
 */
public class AppConfig extends DrawerConfig {

    private int mAppId;
    private int mBuildType;
    private String mConfigUrl;
    private String mVersionNumber;
    /**
     * These four default to an empty string, so their getters give "" rather than null when the
     * key is missing. mConfigUrl, mVersionNumber and mCouponCodeString have no initialiser and
     * stay null instead.
     */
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
    /**
     * 24 * 60 = 1440 minutes; this value stays when the JSON has no number under this key or its
     * text fails to parse.
     */
    private int mMinutesPerLicenseValidtionCycle = 24 * 60;
    /**
     * Missing key leaves true; a present value becomes true only for a JSON boolean true, the text
     * "true" in any case, or "1", so "0" or "yes" turns it false.
     */
    private boolean mPeriodicCheckReqd = true;
    private boolean mCacheManagerEnabled;
    private int mDrawerItemMyPackages = -1;
    private boolean mFreePackageEnabled;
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
        // fromJson runs in the body, after the field initialisers above have run, so parsed values
        // are not overwritten by the defaults.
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

    /**
     * Returns the same flag as isMetadataEncrypted.
     */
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

    public int getDrawerItemMyPackages() {
        return mDrawerItemMyPackages;
    }

    public boolean isFreePackageEnabled() {
        return mFreePackageEnabled;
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
