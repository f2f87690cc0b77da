package com.selterio.rodataprovider.dataproviders;

import android.content.Context;

import com.selterio.rodataprovider.R;
import com.selterio.rodataprovider.data.database.ConfigDataTable;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.models.AppConfig;
import com.selterio.rodataprovider.data.models.ConfigData;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.PackageConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Provides configuration data for application and package levels.
 */
public class ConfigProvider {

    /**
     * Sentinel meaning "no package selected"; package lookups return null or false for it without
     * touching the table.
     */
    public static final String DEFAULT_PACKAGE_ID = "-1";

    /**
     * Package currently in use. Null until initPackageConfig or loadPackageConfig finds a row, and
     * then package getters return defaults.
     */
    private PackageConfig mPackageConfig;
    private AppConfig mAppConfig;

    /**
     * Created lazily on first getInstance call; all callers share this one instance and its loaded
     * configs.
     */
    private static ConfigProvider sConfigProvider;
    private Context mContext;

    /**
     *  Private constructor to prevent instantiations.
     */
    private ConfigProvider() {}

    /**
     * Gets instance of {@link ConfigProvider} (singleton)
     * @return ConfigProvider instance
     */
    public static ConfigProvider getInstance() {
        if (sConfigProvider == null) {
            sConfigProvider = new ConfigProvider();
        }
        return sConfigProvider;
    }

    /**
     * Initializes the config provider
     * @param iContext context
     */
    public void init(Context iContext) {
        // Must run before getAppId or getCourseId, which read resources through mContext without a
        // null check.
        mContext = iContext;
    }

    /**
     * initialises {@link AppConfig} through this method
     */
    public void initConfig(AppConfig iAppConfig) {
        // Assigned before the settings are copied; from here on the getters in this process read
        // mAppConfig and use AppConfigSettings only while it is null.
        mAppConfig = iAppConfig;
        // Every field is mirrored into AppConfigSettings so getters still have a value when
        // mAppConfig is null. A field added to AppConfig needs a setter here and a matching
        // fallback in its getter, or the fallback returns whatever AppConfigSettings holds by
        // default.
        AppConfigSettings appConfigSettings = AppConfigSettings.getInstance();
        appConfigSettings.setAppId(mAppConfig.getAppId());
        appConfigSettings.setBuildType(mAppConfig.getBuildType());
        appConfigSettings.setCacheManagerModule(mAppConfig.isCacheManagerEnabled());
        appConfigSettings.setConfigApiUrl(mAppConfig.getConfigUrl());
        appConfigSettings.setConfigVersion(mAppConfig.getVersionNumber());
        appConfigSettings.setContactAddress(mAppConfig.getAddress());
        appConfigSettings.setContactEmail(mAppConfig.getEmail());
        appConfigSettings.setContactPhoneNo(mAppConfig.getPhoneNumber());
        appConfigSettings.setWebsiteUrl(mAppConfig.getWebsiteUrl());
        appConfigSettings.setDataProviderSource(mAppConfig.getDataProviderSource());
        appConfigSettings.setServerUpgradeApiPath(mAppConfig.getUpgradeApiPath());
        appConfigSettings.setDisableScreenSharing(mAppConfig.disableScreenSharing());
        appConfigSettings.setLauncherModule(mAppConfig.getLauncherModule());
        appConfigSettings.setServerProtocol(mAppConfig.getServerProtocol());
        appConfigSettings.setServerPortNo(mAppConfig.getServerPort());
        appConfigSettings.setServerMappingUrl(mAppConfig.getServerMappingUrl());
        appConfigSettings.setLicenseType(mAppConfig.getLicenseType());
        appConfigSettings.setMetaDataEncrypted(mAppConfig.isMetadataEncrypted());
        appConfigSettings.setMinPerLicenseVerificationCycle
                (mAppConfig.getMinutesPerLicenseValidtionCycle());
        appConfigSettings.setServerIpAddress(mAppConfig.getServerIp());
        appConfigSettings.setPeriodicCheckRequired(mAppConfig.isPeriodicCheckReqd());
        appConfigSettings.setDrawerItemContents(mAppConfig.getDrawerItemContent());
        appConfigSettings.setDrawerItemAssessment(mAppConfig.getDrawerItemAssessment());
        appConfigSettings.setDrawerItemAboutUs(mAppConfig.getDrawerItemAboutUs());
        appConfigSettings.setDrawerItemLoginLogout(mAppConfig.getDrawerItemLogout());
        appConfigSettings.setDrawerItemMyPackages(mAppConfig.getDrawerItemMyPackages());
        appConfigSettings.setDrawerItemHelp(mAppConfig.getDrawerItemHelp());
        appConfigSettings.setDrawerItemSettings(mAppConfig.getDrawerItemSettings());
        appConfigSettings.setDrawerItemCatalog(mAppConfig.getDrawerItemCatalog());
        appConfigSettings.setDrawerItemFreePackage(mAppConfig.getDrawerItemFreePackage());
        appConfigSettings.setDrawerItemSubmitRecording(mAppConfig.getDrawerItemSubmitRecording());
        appConfigSettings.setDrawerItemMyEvents(mAppConfig.getDrawerItemMyEvents());
        appConfigSettings.setFreePackageEnabled(mAppConfig.isFreePackageEnabled());
        appConfigSettings.setFreePackageId(mAppConfig.getFreePackageId());
        appConfigSettings.setFreePackageLicenseKey(mAppConfig.getFreePackageLicenseKey());
        appConfigSettings.setFreePackageLicUniqueId(mAppConfig.getFreePackageLicUniqueId());
        // The configured free package's licence key becomes that package's licence row.
        String freePackageId = String.valueOf(mAppConfig.getFreePackageId());
        if (!mAppConfig.getFreePackageLicenseKey().isEmpty()) {
            try {
                new LicenseTable().delete("ownerId = ?", new String[]{freePackageId});
                new LicenseTable().save(new License(new JSONObject().put("ownerId", freePackageId).put("purchasePackageId", freePackageId)
                        .put("licenseKey", mAppConfig.getFreePackageLicenseKey()).put("status", 1).put("expiryDate", "0")));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        appConfigSettings.setFbCommentsEnabled(mAppConfig.isFbCommentsEnabled());
        appConfigSettings.setCatalogEnabled(mAppConfig.isCatalogEnabled());
        appConfigSettings.setSkipLogin(mAppConfig.isSkipLoginEnabled());
        // isAppConfigInitialised reads this flag, not mAppConfig, so it stays true even where this
        // instance never had initConfig called.
        appConfigSettings.setIsAppConfigInitialised(true);
        appConfigSettings.setSequencingEnabled(mAppConfig.isSequencingEnabled());
        appConfigSettings.setFeatureUiType(mAppConfig.getFeatureUiType());
        appConfigSettings.setIsDisableRegistration(mAppConfig.isRegistrationDisabled());
        appConfigSettings.setDiscountCouponStr(mAppConfig.getCouponCodeString());
        appConfigSettings.setFacebookAnalyticsEnabled(mAppConfig.getFacebookAnalyticsFlag());
        appConfigSettings.setFirebaseAnalyticsEnabled(mAppConfig.getFirebaseAnalyticsFlag());
        appConfigSettings.setDrawerItemPackageActivation(mAppConfig.getDrawerItemPackageActivation());
        appConfigSettings.setPackageFilterType(mAppConfig.getPackageFilterType());
        appConfigSettings.setAssessmentReAttempt(mAppConfig.getAssessmentReAttempt());
        appConfigSettings.setKMSUrl(mAppConfig.getmKmsSocketUrl());
   }

    /**
     * initialises {@link PackageConfig} through this method
     */
    public void initPackageConfig(PackageConfig iPackageConfig) {
        String packageId = iPackageConfig.getPackageId();
        // The package id is stored as its own column next to the whole PackageConfig so rows can
        // be looked up by "packageId = ?".
        ConfigData configData = new ConfigData(packageId, iPackageConfig);

        ConfigDataTable configDataTable = new ConfigDataTable();
        // Insert-or-update keyed on packageId: a package is saved once and later configs overwrite
        // it, so repeated calls with the same id never add a second row.
        ArrayList<Object> configDataList = configDataTable.load
                ("packageId = ?", new String[]{"" + packageId},
                        null, null, null, null);
        if (configDataList.size() == 0) {
            configDataTable.save(configData);
        } else {
            configDataTable.update(configData, "packageId = ? ", new String[]{packageId});
        }

        // Reloads from the table rather than keeping iPackageConfig, so mPackageConfig always
        // reflects the stored row and the package-level getters switch to this package right away.
        loadPackageConfig(packageId);
    }

    /**
     * Checks whether {@link PackageConfig} is available for given package id
     * @param iPackageId package id for which package config is to be fetched
     * @return true if package config is available else false
     */
    public boolean isPackageConfigAvailable(String iPackageId) {
        // A null id or the "-1" sentinel means no package, so no query is made and the answer is
        // false.
        if (iPackageId == null || iPackageId.equals(DEFAULT_PACKAGE_ID)) {
            return false;
        }

        boolean isPackageConfigAvailable = false;
        ConfigDataTable configDataTable = new ConfigDataTable();
        ArrayList<Object> configDataList = configDataTable.load
                ("packageId = ?",
                        new String[]{"" + iPackageId}, null, null, null, null);

        if(configDataList.size() > 0){
            isPackageConfigAvailable = true;
        }
        return isPackageConfigAvailable;
    }

    /**
     * Load {@link PackageConfig} associated with iPackageId given.
     * @param iPackageId package id
     */
    public void loadPackageConfig(String iPackageId) {
        // Can set mPackageConfig to null, which makes every package-level getter fall back to its
        // app-level value or its fixed default.
        mPackageConfig = getPackageConfig(iPackageId);
    }

    /**
     * Get PackageConfig associated with packageId passed.
     * @param iPackageId package id
     * @return package config object
     */
    public PackageConfig getPackageConfig(String iPackageId) {
        PackageConfig packageConfig = null;
        // Null for no package, for the "-1" sentinel, or when no row matches. With several rows
        // for one id only the first is used.
        if (iPackageId == null || iPackageId.equals(DEFAULT_PACKAGE_ID)) {
            return packageConfig;
        }

        ConfigDataTable configDataTable = new ConfigDataTable();
        ArrayList<Object> configDataList = configDataTable.load
                ("packageId = ?",
                        new String[]{"" + iPackageId}, null, null, null, null);
        if (configDataList != null && configDataList.size() > 0){
            // The table's load returns plain Objects; each row is expected to be a ConfigData.
            ConfigData configData = (ConfigData) configDataList.get(0);
            packageConfig = configData.getConfigData();
        }
        return packageConfig;
    }

    /**
     * Get the license type
     * @return license type as set in AppConfig
     */
    public int getLicenseType() {
        // While mAppConfig is null, the value last copied by initConfig into AppConfigSettings is
        // used.
        if(mAppConfig != null){
            return mAppConfig.getLicenseType();
        }
        return AppConfigSettings.getInstance().getLicenseType();
    }

    /**
     * Get minutes in which license verification should be performed
     * @return minutes after which license verification to be performed.
     */
    public int getMinutesPerLicenseValidationCycle()
    {
        if(mAppConfig != null) {
            return mAppConfig.getMinutesPerLicenseValidtionCycle();
        }
        return AppConfigSettings.getInstance().getMinPerLicenseVerificationCycle();
    }

    /**
     * Gets the UI type of the package.
     * @return ui type
     */
    public int getUiType() {
        if (mPackageConfig != null) {
            return mPackageConfig.getUiType();
        }
        // 0 is the UI type used when no package config is loaded.
        return 0;
    }

    /**
     * Get Column UI Style type for the package.
     * @return column UI style type
     */
    public int getColumnUIsTyle() {
        if (mPackageConfig != null) {
            return mPackageConfig.getColumnStyle();
        }
        return 0;
    }

    /**
     * Get position of content item in navigation drawer.
     * @return drawer item position
     */
    public int getDrawerItemContentPosition() {
        // Drawer positions resolve in three levels: the loaded package config wins, then the
        // in-memory app config, then the values initConfig copied into AppConfigSettings. Loading
        // a package therefore overrides every app-level drawer position at once.
        if (mPackageConfig != null) {
            return mPackageConfig.getDrawerItemContent();
        } else if (mAppConfig != null) {
            return mAppConfig.getDrawerItemContent();
        } else {
            return AppConfigSettings.getInstance().getDrawerItemContents();
        }
     }

    /**
     * Get position of assessment item in navigation drawer.
     * @return drawer item position
     */
    public int getDrawerItemAssessmentPosition() {
        if (mPackageConfig != null) {
            return mPackageConfig.getDrawerItemAssessment();
        } else if (mAppConfig != null) {
            return mAppConfig.getDrawerItemAssessment();
        } else {
            return AppConfigSettings.getInstance().getDrawerItemAssessment();
        }
    }

    /**
     * Get position of packages item in navigation drawer.
     * @return drawer item position
     */
    public int getDrawerItemMyPackagePosition() {
        if (mPackageConfig != null) {
            return mPackageConfig.getDrawerItemMyPackagePosition();
        } else if (mAppConfig != null) {
            return mAppConfig.getDrawerItemMyPackages();
        } else {
            return AppConfigSettings.getInstance().getDrawerItemMyPackages();
        }
    }

    /**
     * Get position of submit recording item in navigation drawer.
     * @return drawer item position
     */
    public int getDrawerItemSubmitRecordingPosition() {
        if (mPackageConfig != null) {
            return mPackageConfig.getDrawerItemSubmitRecording();
        } else if (mAppConfig != null) {
            return mAppConfig.getDrawerItemSubmitRecording();
        } else {
            return AppConfigSettings.getInstance().getDrawerItemSubmitRecording();
        }
    }

    /**
     * Get position of catalog item in navigation drawer.
     * @return drawer item position
     */
    public int getDrawerItemCatalogPosition() {
        if (mPackageConfig != null) {
            return mPackageConfig.getDrawerItemCatalog();
        } else if (mAppConfig != null) {
            return mAppConfig.getDrawerItemCatalog();
        } else {
            return AppConfigSettings.getInstance().getDrawerItemCatalog();
        }
    }

    /**
     * Get position of free package item in navigation drawer.
     * @return drawer item position
     */
    public int getDrawerItemFreePackagePosition() {
        if (mPackageConfig != null) {
            return mPackageConfig.getDrawerItemFreePackage();
        } else if (mAppConfig != null) {
            return mAppConfig.getDrawerItemFreePackage();
        } else {
            return AppConfigSettings.getInstance().getDrawerItemFreePackage();
        }
    }

    /**
     * Get position of about us item in navigation drawer.
     * @return drawer item position
     */
    public int getDrawerItemAboutUsPosition() {
        if (mPackageConfig != null) {
            return mPackageConfig.getDrawerItemAboutUs();
        } else if (mAppConfig != null) {
            return mAppConfig.getDrawerItemAboutUs();
        } else {
            return AppConfigSettings.getInstance().getDrawerItemAboutUs();
        }
    }

    /**
     * Get position of logout item in navigation drawer.
     * @return drawer item position
     */
    public int getDrawerItemLogoutPosition() {
        if (mPackageConfig != null) {
            return mPackageConfig.getDrawerItemLogout();
        } else if (mAppConfig != null) {
            return mAppConfig.getDrawerItemLogout();
        } else {
            return AppConfigSettings.getInstance().getDrawerItemLoginLogout();
        }
    }

    /**
     * Get position of help item in navigation drawer.
     * @return drawer item position
     */
    public int getDrawerItemHelpPosition() {
        if (mPackageConfig != null) {
            return mPackageConfig.getDrawerItemHelp();
        } else if (mAppConfig != null) {
            return mAppConfig.getDrawerItemHelp();
        } else {
            return AppConfigSettings.getInstance().getDrawerItemHelp();
        }
    }

    /**
     * Get position of settings item in navigation drawer.
     * @return drawer item position
     */
    public int getDrawerItemSettingsPosition() {
        if (mPackageConfig != null) {
            return mPackageConfig.getDrawerItemSettings();
        } else if (mAppConfig != null) {
            return mAppConfig.getDrawerItemSettings();
        } else {
            return AppConfigSettings.getInstance().getDrawerItemSettings();
        }
    }

    /**
     * Get position of myevents item in navigation drawer.
     * @return drawer item position
     */
    public int getDrawerItemMyEvents() {
        if (mPackageConfig != null) {
            return mPackageConfig.getDrawerItemMyEvents();
        } else if (mAppConfig != null) {
            return mAppConfig.getDrawerItemMyEvents();
        } else {
            return AppConfigSettings.getInstance().getDrawerItemMyEvents();
        }
    }

    /**
     * Gives the contact address as provided by app developer.
     * @return contact address string
     */
    public String getContactAddress() {
        if (mAppConfig != null) {
            return mAppConfig.getAddress();
        } else {
            return AppConfigSettings.getInstance().getContactAddress();
        }
    }

    /**
     * Gives the website url as provided by app developer.
     * @return websiteurl string
     */
    public String getWebsiteUrl() {
        if (mAppConfig != null) {
            return mAppConfig.getWebsiteUrl();
        } else {
            return AppConfigSettings.getInstance().getWebsiteUrl();
        }
    }

    /**
     * Gives the contact phone number as provided by app developer.
     * @return contact phoneno string
     */
    public String getContactPhoneNumber() {
        if (mAppConfig != null) {
            return mAppConfig.getPhoneNumber();
        } else {
            return AppConfigSettings.getInstance().getContactNo();
        }
    }

    /**
     * Gives the contact email as provided by app developer.
     * @return contact email string
     */
    public String getContactEmail() {
        if (mAppConfig != null) {
            return mAppConfig.getEmail();
        } else {
            return AppConfigSettings.getInstance().getContactEmail();
        }
    }

    /**
     * Is Cache Manager Enabled.
     * @return Cache Manager Enabled flag
     */
    public boolean isCacheManagerEnabled() {
        if(mAppConfig != null){
            return mAppConfig.isCacheManagerEnabled();
        }
        return AppConfigSettings.getInstance().getCacheManagerModule();
    }

    /**
     * Disable ScreenSharing
     * @return Disable Screen Sharing flag
     */
    public boolean disableScreenSharing() {
        if(mAppConfig != null){
            return mAppConfig.disableScreenSharing();
        }
        return AppConfigSettings.getInstance().getDisableScreenSharing();
    }

    /**
     * Gets the launcher module.
     * @return launcher module
     */
    public int getLauncharModule() {
        if(mAppConfig != null){
            return mAppConfig.getLauncherModule();
        }
        return AppConfigSettings.getInstance().getLauncherModule();
    }

    /**
     * Gets the data provider source.
     * @return data provider source
     */
    public int getDataProviderSource() {
        if(mAppConfig != null){
            return mAppConfig.getDataProviderSource();
        }
        return AppConfigSettings.getInstance().getDataProviderSource();
    }

    /**
     * Checks whether the contents component is added to the package.
     * @return true if contents component is added else false
     */
    public boolean isContentComponentAdded() {
        boolean flag = false;
        // -1 marks the component as absent, and having no package config counts as absent too.
        int contentsComponent = -1;
        if(mPackageConfig != null){
            contentsComponent = mPackageConfig.getContentsComponent();
        }
        if(contentsComponent != -1){
            flag = true;
        }
        return flag;
    }

    /**
     * Checks whether the assessments component is added to the package.
     * @return true if assessments component is added else false
     */
    public boolean isAssessmentComponentAdded() {
        boolean flag = false;
        // Same rule as the contents component: -1 or no package config means the assessments
        // component is not added.
        int assessmentComponent = -1;
        if(mPackageConfig != null){
            assessmentComponent = mPackageConfig.getAssessmentsComponent();
        }
        if(assessmentComponent != -1){
            flag = true;
        }
        return flag;
    }

    /**
     * Gets the video screen type of the package.
     * @return video screen type
     */
    public int getVideoScreentype() {
        // 0 when no package config is loaded.
        if(mPackageConfig != null){
            return mPackageConfig.getVideoScreenType();
        }
        return 0;
    }

    /**
     * Gets the package filter type.
     * @return package filter type
     */
    public int getPackageFiltertype() {
        if(mAppConfig != null){
            return mAppConfig.getPackageFilterType();
        }
        return AppConfigSettings.getInstance().getPackageFilterType();
    }

    /**
     * Get appId.This value gives app id of the apk.
     * @return appId
     */
    public int getAppId(){
        // Always read from the APP_ID resource, never from AppConfig, so it does not change with
        // initConfig.
        return mContext.getResources().getInteger(R.integer.APP_ID);
    }

    /**
     * Get courseId.This value gives course id of the apk.
     * @return courseId
     */
    public int getCourseId(){
        if (mPackageConfig != null) {
           // Package ids are kept as strings; a non-numeric id makes Integer.parseInt throw
           // NumberFormatException. Without a loaded package the course id comes from the
           // COURSE_ID resource.
           return Integer.parseInt(mPackageConfig.getPackageId());
        }
        return mContext.getResources().getInteger(R.integer.COURSE_ID);
    }

    /**
     * Gets the type of build.
     * @return build type
     */
    public int getBuildType() {
        if(mAppConfig != null){
            return mAppConfig.getBuildType();
        }
        return AppConfigSettings.getInstance().getBuildType();
    }

    /**
     * Gets the version number
     * @return version number
     */
    public String getVersionNumber() {
        // Unlike most getters here, a null version in mAppConfig also falls back to
        // AppConfigSettings rather than being returned.
        if(mAppConfig != null){
            String versionNumber = mAppConfig.getVersionNumber();
            if(versionNumber!= null){
                return versionNumber;
            }
        }
        return AppConfigSettings.getInstance().getConfigVersion();
    }

    /**
     * Checks whether meta data encryption is enabled or not
     * @return true if encrypted else false
     */
    public boolean isMetadataEncrypted() {
        if(mAppConfig != null){
            return mAppConfig.ismMetadataEncrypted();
        }
        return AppConfigSettings.getInstance().getMetaDataEncrypted();
    }

    /**
     * @return true if skip login enabled else false
     */
    public boolean isSkipLoginEnabled() {
        if(mAppConfig != null){
            return mAppConfig.isSkipLoginEnabled();
        }
        return AppConfigSettings.getInstance().getSkipLoginEnabled();
    }

    /**
     * @return server protocol
     */
    public String getServerProtocol() {
        if(mAppConfig != null){
            return mAppConfig.getServerProtocol();
        }
        return AppConfigSettings.getInstance().getServerProtocol();
    }

    /**
     * @return server ip address
     */
    public String getServerIp() {
        if(mAppConfig != null){
            return mAppConfig.getServerIp();
        }
        return AppConfigSettings.getInstance().getServerIpAddress();
    }

    /**
     * @return server port
     */
    public String getServerPort() {
        if(mAppConfig != null){
            return mAppConfig.getServerPort();
        }
        return AppConfigSettings.getInstance().getServerPortNo();
    }

    /**
     * @return KMS socket url
     */
    public String getKMSSocketUrl() {
        if(mAppConfig != null){
            return mAppConfig.getmKmsSocketUrl();
        }
        return AppConfigSettings.getInstance().getKMSUrl();
    }

    /**
     * @return server mapping Url
     */
    public String getServerMappingUrl() {
        if(mAppConfig != null){
            return mAppConfig.getServerMappingUrl();
        }
        return AppConfigSettings.getInstance().getServerMappingUrl();
    }

    /**
     * @return Upgrade API Path
     */
    public String getUpgradeApiPath() {
        if(mAppConfig != null){
            return mAppConfig.getUpgradeApiPath();
        }
        return AppConfigSettings.getInstance().getServerUpgradeApiPath();
    }

    /**
     * @return true if periodic check required else false
     */
    public boolean isPeriodicCheckReqd() {
        if(mAppConfig != null){
            return mAppConfig.isPeriodicCheckReqd();
        }
        return AppConfigSettings.getInstance().getPeriodicCheckRequired();
    }

    /**
     * @return config Api url
     */
    public String getConfigUrl() {
        // As with the version number, a null config URL in mAppConfig falls back to
        // AppConfigSettings instead of being returned.
        if(mAppConfig != null){
            String configUrl = mAppConfig.getConfigUrl();
            if(configUrl != null){
                return  configUrl;
            }
        }
        return AppConfigSettings.getInstance().getConfigApiUrl();
    }

    /**
     * Get complete base url.
     * Base URL: <Protocol>://<Server IP> : <Port No> / <Server Mapping Url>
     * @return complete base url
     */
    public String getCompleteBaseUrl() {
        String servermapping = getServerMappingUrl();
        String portNo = getServerPort();
        String baseUrl = getServerProtocol() + "://" + getServerIp();
        if (portNo != null && portNo.length() > 0) {
            baseUrl += ":";
            baseUrl += portNo;
        }

        if (servermapping != null && servermapping.length() > 0) {
            baseUrl += "/";
            baseUrl += getServerMappingUrl();
        }
        return baseUrl;
    }

    /**
     * Gets the position of first level selector to be displayed for two level selector.
     * @return first level selector position
     */
    public int getFirstLevelSelectorPosition() {
        // -1 when no package config is loaded.
        return mPackageConfig != null ? mPackageConfig.getFirstLevelSelector() : -1;
    }

    /**
     * Gets the position of second level selector to be displayed for two level selector.
     * @return second level selector position
     */
    public int getSecondLevelSelectorPosition() {
        return mPackageConfig != null ? mPackageConfig.getSecondLevelSelector() : -1;
    }

    /**
     * Gets the position of view pager in package UI
     * @return view pager position
     */
    public int getViewPager() {
        return mPackageConfig != null ? mPackageConfig.getViewPager() : -1;
    }

    /**
     * Gets the position of spinner in package UI
     * @return spinner position
     */
    public int getSpinner() {
        return mPackageConfig != null ? mPackageConfig.getSpinner() : -1;
    }

    /**
     * Gets the type of header to be used in grid view.
     * @return grid view header type
     */
    public int getGridViewHeader() {
        // Defaults to 1 when no package is loaded, unlike the other grid getters, which default to
        // 0.
        return mPackageConfig != null ? mPackageConfig.getGridViewHeader() : 1;
    }

    /**
     * Gets the type of content and icon to be used in grid view.
     * @return grid view content type
     */
    public int getGridViewContent() {
        return mPackageConfig != null ? mPackageConfig.getGridViewContent() : 0;
    }

    /**
     * Gets the type which is set on content screen to show/hide custom content icon on thumbnail.
     * @return show content type icon on thumbnail value
     */
    public int getShowContentTypeOnThumbnail() {
        return mPackageConfig != null ? mPackageConfig.getShowContentTypeIconOnThumbnail() : 0;
    }

    /**
     * Gets the type which is set on content screen to show/hide bottom bar on content grid item.
     * @return show bottom bar on content grid item value
     */
    public int getShowBottomBarOnContentGridItem() {
        return mPackageConfig != null ? mPackageConfig.getShowBottomBarOnContentGridItem() : 0;
    }

    /**
     * Checks whether free package is enabled or not.
     *
     * @return true if free package is enabled, false if disabled
     */
    public boolean isFreePackageEnabled() {
        if(mAppConfig != null){
            return mAppConfig.isFreePackageEnabled();
        }
        return AppConfigSettings.getInstance().getFreePackageEnabled();
    }

    /**
     * Checks whether catalog is enabled or not.
     *
     * @return true if catalog is enabled, false if disabled
     */
    public boolean isCatelogEnabled() {
        if(mAppConfig != null){
            return mAppConfig.isCatalogEnabled();
        }
        return AppConfigSettings.getInstance().getCatalogEnabled();
    }

    /**
     * @return the free package id associated with a package
     */
    public long getFreePackageId(){
        // Read only from the package config, with no fallback to the app-level free package values
        // that initConfig stores; 0 when no package is loaded.
        return mPackageConfig != null ? mPackageConfig.getFreePackageId() : 0;
    }

    /**
     * @return the free package license key associated with a package
     */
    public String getFreePackageLicenseKey(){
        // Package config only; an empty string when no package is loaded.
        return mPackageConfig != null ? mPackageConfig.getFreePackageLicenseKey() : "";
    }

    /**
     * @return the free package license unique key associated with a package
     */
    public String getFreePackageLicUniqueId(){
        // Package config only; an empty string when no package is loaded.
        return mPackageConfig != null ? mPackageConfig.getFreePackageLicUniqueId() : "";
    }

    /**
     * Checks whether app config has been initialised or not.
     *
     * @return true if app config is initialised, false otherwise
     */
    public boolean isAppConfigInitialised() {
        // Reflects the flag set by initConfig in AppConfigSettings, not whether mAppConfig is set
        // on this instance.
        return AppConfigSettings.getInstance().getIsAppConfigInitilaised();
    }

    /**
     * Checks whether fb comments enabled or not for this package.
     *
     * @return true if fb comments is enabled, false if disabled
     */
    public boolean isFbCommentsEnabled() {
        // Package config only; false when no package is loaded, even though AppConfig also carries
        // this flag.
        return mPackageConfig != null ? mPackageConfig.isFbCommentsEnabled() : false ;
    }

    /**
     * Sets the last viewed package screen.
     * @param lastViewedPackageScreen last viewed package screen
     */
    public void setLastViewedPackageScreen(int lastViewedPackageScreen) {
        // Kept only in AppConfigSettings; neither config object carries this value.
        AppConfigSettings.getInstance().setLastViewedPackage(lastViewedPackageScreen);
    }

    /**
     * Gets the last viewed package screen.
     * @return last viewed package screen
     */
    public int getLastViewedPackageScreen() {
        return AppConfigSettings.getInstance().getLastViewedPackage();
    }

    /**
     * Checks whether sequencing is enabled or not.
     *
     * @return true if sequencing is enabled, false if disabled
     */
    public boolean isSequencingEnabled() {
        if(mAppConfig != null){
            return mAppConfig.isSequencingEnabled();
        }
        return AppConfigSettings.getInstance().getSequencingEnabled();
    }

    /**
     * Checks whether registration is disabled or not.
     *
     * @return true if registration is disabled, false otherwise
     */
    public boolean isRegistrationDisabled() {
        if(mAppConfig != null){
            return mAppConfig.isRegistrationDisabled();
        }
        return AppConfigSettings.getInstance().isRegistrationDisabled();
    }


    /**
     * Gets the feature UI type.
     *
     * @return feature UI type
     */
    public int getFeatureUiType() {
        if(mAppConfig != null){
            return mAppConfig.getFeatureUiType();
        }
        return AppConfigSettings.getInstance().getFeatureUiType();
    }

    /**
     * Discount coupon String
     */
    public String getDiscountCouponStr() {
        if(mAppConfig != null){
            return mAppConfig.getCouponCodeString();
        }
        return AppConfigSettings.getInstance().getDiscountCouponStr();
    }

    /**
     * Facebook Analytics enabled or not
     */
    public boolean getFacebookAnalyticsEnabledFLag() {
        if(mAppConfig != null){
            return mAppConfig.getFacebookAnalyticsFlag();
        }
        return AppConfigSettings.getInstance().isFacebookAnalyticsEnabled();
    }

    /**
     * firebase Analytics enabled or not
     */
    public boolean getFirebaseAnalyticsEnabledFLag() {
        if(mAppConfig != null){
            return mAppConfig.getFirebaseAnalyticsFlag();
        }
        return AppConfigSettings.getInstance().isFirebaseAnalyticsEnabled();
    }

    /**
     * Get position of package activation item in navigation drawer.
     * @return drawer item position
     */
    public int getDrawerItemPackageActivationPoistion() {
        if (mPackageConfig != null) {
            return mPackageConfig.getDrawerItemPackageActivation();
        } else if (mAppConfig != null) {
            return mAppConfig.getDrawerItemPackageActivation();
        } else {
            return AppConfigSettings.getInstance().getDrawerItemPackageActivation();
        }
    }

    public int getAssessmentReattempt() {
        if(mAppConfig != null){
            return mAppConfig.getAssessmentReAttempt();
        }
        return AppConfigSettings.getInstance().getAssessmentReAttempt();
    }
}
