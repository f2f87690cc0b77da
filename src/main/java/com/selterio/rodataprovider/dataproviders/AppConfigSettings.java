/*
 * Stores the app's configuration and navigation-drawer settings in one private SharedPreferences
 * file, reached through a single lazily created instance. Each setter opens a fresh editor, writes
 * one typed key and commits before returning. Each getter reads that key and falls back to a fixed
 * default when nothing has been written yet. Three of those defaults are read from the app's
 * resources instead. The constructor and those resource-backed getters both need
 * MasterDataProvider.getContext(), so that context must exist before getInstance is first called.
 */
package com.selterio.rodataprovider.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;

import com.selterio.rodataprovider.R;

/**
 * Holds no state of its own beyond the preference handle, so any value read here is whatever was
 * last committed to the file, or the getter's default.
 */
public class AppConfigSettings{

    /**
     * Assigned once by the constructor. Every getter and setter goes through this handle, so all
     * of them share the same file and the same in-memory copy that SharedPreferences keeps.
     */
    private SharedPreferences mSharedPreferences = null;
    /**
     * Static, so the single instance and its preference handle live for the whole process once
     * getInstance has created them.
     */
    private static AppConfigSettings sInstance = null;

    /**
     * Name of the preference file on disk. Changing it points every getter at an empty file, so
     * each one returns its default until the matching setter runs again.
     */
    private final String PREFERENCE_NAME = "AppConfigSettings";
    /**
     * Each constant below is a storage key, and the string value, not the field name, finds the
     * data on disk. Each key is written by exactly one setter with one type, and SharedPreferences
     * throws ClassCastException if a key is read back as a different type, so a key's type and
     * text must stay paired with its getter.
     */
    private final String APP_ID = "APP_ID";
    private final String SERVER_UPGRADE_API_PATH = "SERVER_UPGRADE_API_PATH";
    private final String CONFIG_API_URL = "CONFIG_API_URL";
    private final String SERVER_PROTOCOL = "SERVER_PROTOCOL";
    private final String SERVER_IP_ADDRESS = "SERVER_IP_ADDRESS";
    private final String SERVER_PORT_NUMBER = "SERVER_PORT_NUMBER";
    private final String BUILD_TYPE = "BUILD_TYPE";
    private final String SERVER_MAPPING_URL = "SERVER_MAPPING_URL";
    private final String CONTACT_EMAIL_ID = "CONTACT_EMAIL_ID";
    private final String CONTACT_PHONE_NUMBER = "CONTACT_PHONE_NUMBER";
    private final String WEBSITE_URL = "WEBSITE_URL";
    private final String CONTACT_ADDRESS = "CONTACT_ADDRESS";
    private final String LICENSE_TYPE = "LICENSE_TYPE";
    private final String MINUTES_PER_LICENSE_VERIFICATION_CYCLE = "MINUTES_PER_LICENSE_VERIFICATION_CYCLE";
    private final String LAUNCHER_MODULE = "LAUNCHER_MODULE";
    private final String CACHE_MANAGER_ENABLED = "CACHE_MANAGER_ENABLED";
    private final String DATA_PROVIDER_SOURCE = "DATA_PROVIDER_SOURCE";
    private final String VERSION_NO = "VERSION_NO";
    private final String IS_APP_CONFIG_INITIALISED = "IS_APP_CONFIG_INITIALISED";
    private final String METADATA_ENCRYPTED = "METADATA_ENCRYPTED";
    private final String DISABLE_SCREEN_SHARING = "DISABLE_SCREEN_SHARING";
    private final String PERIODIC_CHECK_REQUIRED = "PERIODIC_CHECK_REQUIRED";
    private final String DRAWER_ITEM_CONTENTS = "DRAWER_ITEM_CONTENTS";
    private final String DRAWER_ITEM_ASSESSMENT = "DRAWER_ITEM_ASSESSMENT";
    private final String DRAWER_ITEM_SETTINGS = "DRAWER_ITEM_SETTINGS";
    private final String DRAWER_ITEM_HELP = "DRAWER_ITEM_HELP";
    private final String DRAWER_ITEM_ABOUT_US = "DRAWER_ITEM_ABOUT_US";
    private final String DRAWER_ITEM_MY_PACKAGES = "DRAWER_ITEM_MY_PACKAGES";
    private final String DRAWER_ITEM_LOGIN_LOGOUT = "DRAWER_ITEM_LOGIN_LOGOUT";
    private final String DRAWER_ITEM_FREE_PACKAGE = "DRAWER_ITEM_FREE_PACKAGE";
    private final String DRAWER_ITEM_CATALOG = "DRAWER_ITEM_CATALOG";
    private final String DRAWER_ITEM_SUBMIT_RECORDING = "DRAWER_ITEM_SUBMIT_RECORDING";
    private final String DRAWER_ITEM_MY_EVENTS = "DRAWER_ITEM_MY_EVENTS";
    /**
     * The stored key text differs from the field name. Renaming the string to match the field
     * would leave any position already saved under the old text unread, and the getter would fall
     * back to -1.
     */
    private final String DRAWER_ITEM_PACKAGE_ACTIVATION = "DRAWER_ITEM_ACTIVATION";
    private final String FREE_PACKAGE_ENABLED = "FREE_PACKAGE_ENABLED";
    private final String CATALOG_ENABLED = "CATALOG_ENABLED";
    private final String SKIP_LOGIN_ENABLED = "SKIP_LOGIN_ENABLED";
    private final String FREE_PACKAGE_ID = "FREE_PACKAGE_ID";
    private final String FREE_PACKAGE_LICENSE_KEY = "FREE_PACKAGE_LICENSE_KEY";
    private final String FREE_PACKAGE_LICENSE_UNIQUE_ID = "FREE_PACKAGE_LICENSE_UNIQUE_ID";
    private final String FB_COMMENTS_ENABLED = "FB_COMMENTS_ENABLED";
    private final String IS_REGISTER_DEVICE_CALLED = "IS_REGISTER_DEVICE_CALLED";
    private final String LAST_VIEWED_PACKAGE = "LAST_VIEWED_PACKAGE";
    private final String SEQUENCING_ENABLED = "SEQUENCING_ENABLED";
    private final String FEATURE_UI_TYPE = "FEATURE_UI_TYPE";
    private final String DISABLE_REGISTRATION = "DISABLE_REGISTRATION";
    private final String COUPON_CODE_STRING = "COUPON_CODE_STRING";
    private final String APP_VERSION_CODE = "APP_VERSION_CODE";
    private final String FACEBOOK_ANALYTICS_ENABLED = "FACEBOOK_ANALYTICS_ENABLED";
    private final String FIREBASE_ANALYTICS_ENABLED = "FIREBASE_ANALYTICS_ENABLED";
    private final String PACKAGE_FILTER_TYPE = "PACKAGE_FILTER_TYPE";
    private final String ASSESSMENT_REATTEMPT = "ASSESSMENT_REATTEMPT";
    private final String KMS_SOCKET_URL = "KMS_SOCKET_URL";

    /**
     * Private, so only getInstance can build the object. MODE_PRIVATE limits the file to this app,
     * and getContext() must already return a usable context, or the call chain fails here.
     */
    private AppConfigSettings() {
        mSharedPreferences = MasterDataProvider.getContext().
                getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call builds the instance and every later call returns the same object. Because of
     * that, the preference file is opened once per process and not on every access.
     */
    public static AppConfigSettings getInstance() {
        if(sInstance == null){
            sInstance = new AppConfigSettings();
        }
        return  sInstance;
    }

    /**
     * Pattern shared by every setter in this class: a new editor, one put, then commit(). commit()
     * writes to disk before returning, so a getter called right afterwards sees the new value, but
     * the caller's thread waits for the write. Two setters in a row make two separate commits, not
     * one combined change.
     */
    public void setFacebookAnalyticsEnabled(boolean isEnabled){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(FACEBOOK_ANALYTICS_ENABLED, isEnabled);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns false until setFacebookAnalyticsEnabled has stored a value.
     */
    public boolean isFacebookAnalyticsEnabled(){
        return mSharedPreferences.getBoolean(FACEBOOK_ANALYTICS_ENABLED, false);
    }

    public void setFirebaseAnalyticsEnabled(boolean isEnabled){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(FIREBASE_ANALYTICS_ENABLED, isEnabled);
        mSharedPrefEditor.commit();
    }

    /**
     * Stored separately from the Facebook flag, so either analytics flag can be on without the
     * other. Both default to false.
     */
    public boolean isFirebaseAnalyticsEnabled(){
        return mSharedPreferences.getBoolean(FIREBASE_ANALYTICS_ENABLED, false);
    }

    public void setAppVersionCode(int code){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(APP_VERSION_CODE, code);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns 0 when no version code has been stored, so any real code set by setAppVersionCode
     * can be told apart from the unset state only if it is not 0.
     */
    public int getAppVersionCode(){
        return mSharedPreferences.getInt(APP_VERSION_CODE, 0);
    }

    public void setFreePackageEnabled(boolean isEnabled){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(FREE_PACKAGE_ENABLED, isEnabled);
        mSharedPrefEditor.commit();
    }

    /**
     * Defaults to false. It is stored apart from the free package id and license fields below, so
     * enabling it does not set any of them.
     */
    public boolean getFreePackageEnabled(){
        return mSharedPreferences.getBoolean(FREE_PACKAGE_ENABLED, false);
    }

    /**
     * Stores the value as given, with no range check. getFeatureUiType returns it unchanged, or 0
     * when unset.
     */
    public void setFeatureUiType(int featureType) {
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(FEATURE_UI_TYPE, featureType);
        mSharedPrefEditor.commit();
    }

    public int getFeatureUiType() {
        return mSharedPreferences.getInt(FEATURE_UI_TYPE, 0);
    }

    /**
     * Stores the filter type without validation. getPackageFilterType returns 0 until this has
     * been called.
     */
    public void setPackageFilterType(int filterType){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(PACKAGE_FILTER_TYPE, filterType);
        mSharedPrefEditor.commit();
    }

    public int getPackageFilterType(){
        return mSharedPreferences.getInt(PACKAGE_FILTER_TYPE, 0);
    }

    public void setCatalogEnabled(boolean isEnabled){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(CATALOG_ENABLED, isEnabled);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns false when unset, so the catalog counts as off until configuration turns it on.
     */
    public boolean getCatalogEnabled(){
        return  mSharedPreferences.getBoolean(CATALOG_ENABLED, false);
    }

    /**
     * Stored as a long with putLong. It must be read with getLong, which getFreePackageId does,
     * and it defaults there to -100.
     */
    public void  setFreePackageId(long packageId){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putLong(FREE_PACKAGE_ID, packageId);
        mSharedPrefEditor.commit();
    }

    /**
     * Reads the key that setSkipLogin writes, even though the two method names differ. Returns
     * false when unset.
     */
    public boolean getSkipLoginEnabled(){
        return mSharedPreferences.getBoolean(SKIP_LOGIN_ENABLED, false);
    }

    public void setSkipLogin(boolean isEnabled){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(SKIP_LOGIN_ENABLED, isEnabled);
        mSharedPrefEditor.commit();
    }

    /**
     * Unlike the free package id, this package id is stored as an int. A long id would have to be
     * narrowed before being passed in.
     */
    public void setLastViewedPackage(int packageId){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(LAST_VIEWED_PACKAGE, packageId);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns -1 when no package has been recorded.
     */
    public int getLastViewedPackage(){
        return mSharedPreferences.getInt(LAST_VIEWED_PACKAGE, -1);
    }

    /**
     * Returns -100 when setFreePackageId has never run. The unset value is therefore -100, not 0
     * or -1 as in other getters here.
     */
    public long getFreePackageId(){
        return  mSharedPreferences.getLong(FREE_PACKAGE_ID, -100);
    }

    public  void setFreePackageLicenseKey(String licenseKey){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(FREE_PACKAGE_LICENSE_KEY, licenseKey);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns an empty string, not null, when unset, so callers can use the result without a null
     * check.
     */
    public String getFreePackageLicenseKey(){
        return  mSharedPreferences.getString(FREE_PACKAGE_LICENSE_KEY, "");
    }

    public void setFreePackageLicUniqueId(String uniqueId){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(FREE_PACKAGE_LICENSE_UNIQUE_ID, uniqueId);
        mSharedPrefEditor.commit();
    }

    /**
     * Same fallback as the license key: an empty string when unset.
     */
    public String getFreePackageLicUniqueId(){
        return  mSharedPreferences.getString(FREE_PACKAGE_LICENSE_UNIQUE_ID, "");
    }

    /**
     * Pairs with getIsAppConfigInitilaised below, which reads the same key under a differently
     * spelled method name.
     */
    public void setIsAppConfigInitialised(boolean isInitialised){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(IS_APP_CONFIG_INITIALISED, isInitialised);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns false until setIsAppConfigInitialised(true) has been committed.
     */
    public boolean getIsAppConfigInitilaised(){
        return mSharedPreferences.getBoolean(IS_APP_CONFIG_INITIALISED,false);
    }

    /**
     * The value is stored under the VERSION_NO key. getConfigVersion reads it back and uses a
     * resource string when nothing has been stored.
     */
    public void setConfigVersion(String configVersion){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(VERSION_NO, configVersion);
        mSharedPrefEditor.commit();
    }

    /**
     * Java evaluates the default argument before the call, so the resource lookup runs on every
     * call, even when a stored value exists. For example, if setConfigVersion has stored a
     * version, that stored string is returned and the resource value is discarded. Before any
     * store, the resource value is returned.
     */
    public String getConfigVersion(){
        return mSharedPreferences.getString(VERSION_NO, MasterDataProvider.getContext()
                .getResources().getString(R.string.VERSION_NUMBER));
    }

    public void setAppId(int appId){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(APP_ID, appId);
        mSharedPrefEditor.commit();
    }

    public int getAppId(){
        // Returns 0 when no app id has been stored.
        return mSharedPreferences.getInt(APP_ID, 0);
    }

    public void setServerUpgradeApiPath(String serverUpgradeApiPath){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(SERVER_UPGRADE_API_PATH, serverUpgradeApiPath);
        mSharedPrefEditor.commit();
    }

    public String getServerUpgradeApiPath(){
        // Returns an empty string when unset.
        return mSharedPreferences.getString(SERVER_UPGRADE_API_PATH, "");
    }

    public void setConfigApiUrl(String configApiUrl){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(CONFIG_API_URL, configApiUrl);
        mSharedPrefEditor.commit();
    }

    /**
     * Falls back to the URL bundled in the resources. Once setConfigApiUrl commits a value, that
     * stored value takes precedence on every later read.
     */
    public String getConfigApiUrl(){
        return mSharedPreferences.getString(CONFIG_API_URL,
                MasterDataProvider.getContext().getResources().getString(R.string.CONFIG_API_URL));
    }

    public void setServerProtocol(String serverProtocol){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(SERVER_PROTOCOL, serverProtocol);
        mSharedPrefEditor.commit();
    }

    /**
     * Protocol, address and port are three independent keys. This class never combines them, and
     * each returns an empty string when unset.
     */
    public String getServerProtocol(){
        return mSharedPreferences.getString(SERVER_PROTOCOL, "");
    }

    public void setServerIpAddress(String serverIpAddress){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(SERVER_IP_ADDRESS, serverIpAddress);
        mSharedPrefEditor.commit();
    }

    public String getServerIpAddress(){
        return mSharedPreferences.getString(SERVER_IP_ADDRESS, "");
    }

    /**
     * The port is kept as a String, so no numeric parsing or range check happens here.
     * getServerPortNo returns exactly what was stored.
     */
    public void setServerPortNo(String serverPortNo){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(SERVER_PORT_NUMBER, serverPortNo);
        mSharedPrefEditor.commit();
    }

    public String getServerPortNo(){
        return mSharedPreferences.getString(SERVER_PORT_NUMBER, "");
    }

    public void setBuildType(int buildType){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(BUILD_TYPE, buildType);
        mSharedPrefEditor.commit();
    }

    /**
     * Falls back to the integer BUILD_TYPE resource when unset. As with the other resource
     * defaults, the lookup runs on every call.
     */
    public int getBuildType(){
        return mSharedPreferences.getInt(BUILD_TYPE, MasterDataProvider.getContext()
                .getResources().getInteger(R.integer.BUILD_TYPE));
    }

    public void setServerMappingUrl(String serverMappingUrl){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(SERVER_MAPPING_URL, serverMappingUrl);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns an empty string when unset.
     */
    public String getServerMappingUrl(){
        return mSharedPreferences.getString(SERVER_MAPPING_URL, "");
    }

    public void setLicenseType(int licenseType){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(LICENSE_TYPE, licenseType);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns 1 when no license type has been stored.
     */
    public int getLicenseType(){
        return mSharedPreferences.getInt(LICENSE_TYPE, 1);
    }

    public void setDataProviderSource(int dataProviderSource){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DATA_PROVIDER_SOURCE, dataProviderSource);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns 1 when no source has been stored, the same fallback used for the license type.
     */
    public int getDataProviderSource(){
        return mSharedPreferences.getInt(DATA_PROVIDER_SOURCE, 1);
    }

    public void setContactEmail(String contactEmail){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(CONTACT_EMAIL_ID, contactEmail);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns an empty string when unset, like the other contact fields.
     */
    public String getContactEmail(){
        return  mSharedPreferences.getString(CONTACT_EMAIL_ID, "");
    }

    public void setContactAddress(String contactAddress){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(CONTACT_ADDRESS, contactAddress);
        mSharedPrefEditor.commit();
    }

    public String getContactAddress(){
        return  mSharedPreferences.getString(CONTACT_ADDRESS, "");
    }

    /**
     * Writes the key that getContactNo reads. The setter and getter have different names but share
     * CONTACT_PHONE_NUMBER.
     */
    public void setContactPhoneNo(String contactNo){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(CONTACT_PHONE_NUMBER, contactNo);
        mSharedPrefEditor.commit();
    }

    public void setWebsiteUrl(String websiteUrl){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(WEBSITE_URL, websiteUrl);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns an empty string when setContactPhoneNo has not been called.
     */
    public String getContactNo(){
        return  mSharedPreferences.getString(CONTACT_PHONE_NUMBER, "");
    }

    public String getWebsiteUrl(){
        return  mSharedPreferences.getString(WEBSITE_URL, "");
    }

    /**
     * The value is a count of minutes, as the key name states. It is stored as given, with no
     * check that it is positive.
     */
    public void setMinPerLicenseVerificationCycle(int minPerLicenseVerificationCycle){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.
                putInt(MINUTES_PER_LICENSE_VERIFICATION_CYCLE, minPerLicenseVerificationCycle);
        mSharedPrefEditor.commit();
    }

    /**
     * Defaults to 24*60 = 1440 minutes, which is 24 hours, when no cycle length has been stored.
     */
    public  int getMinPerLicenseVerificationCycle(){
        return mSharedPreferences.getInt(MINUTES_PER_LICENSE_VERIFICATION_CYCLE, 24*60);
    }

    public void setLauncherModule(int launcherModule) {
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(LAUNCHER_MODULE, launcherModule);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns 2 when no launcher module has been stored.
     */
    public int getLauncherModule(){
        return mSharedPreferences.getInt(LAUNCHER_MODULE, 2);
    }

    public void setCacheManagerModule(boolean enabled){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(CACHE_MANAGER_ENABLED, enabled);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns false when unset, so the cache manager flag is off until setCacheManagerModule(true)
     * is called.
     */
    public boolean getCacheManagerModule(){
        return mSharedPreferences.getBoolean(CACHE_MANAGER_ENABLED, false);
    }

    public void setMetaDataEncrypted(boolean enabled){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(METADATA_ENCRYPTED, enabled);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns false until setMetaDataEncrypted stores a value.
     */
    public boolean getMetaDataEncrypted(){
        return mSharedPreferences.getBoolean(METADATA_ENCRYPTED, false);
    }

    public void setDisableScreenSharing(boolean disable){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(DISABLE_SCREEN_SHARING, disable);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns false when unset.
     */
    public boolean getDisableScreenSharing(){
        return mSharedPreferences.getBoolean(DISABLE_SCREEN_SHARING, false);
    }

    public void setPeriodicCheckRequired(boolean required){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(PERIODIC_CHECK_REQUIRED, required);
        mSharedPrefEditor.commit();
    }

    /**
     * The only boolean getter here whose default is true. It reports true on a fresh install until
     * setPeriodicCheckRequired(false) is committed.
     */
    public boolean getPeriodicCheckRequired(){
        return mSharedPreferences.getBoolean(PERIODIC_CHECK_REQUIRED, true);
    }

    /**
     * Each drawer setter stores a position under its own key. The class does not stop two items
     * from being given the same position.
     */
    public void setDrawerItemContents(int position){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DRAWER_ITEM_CONTENTS, position);
        mSharedPrefEditor.commit();
    }

    /**
     * Every drawer getter returns -1 when its position has never been stored.
     */
    public int getDrawerItemContents(){
        return mSharedPreferences.getInt(DRAWER_ITEM_CONTENTS, -1);
    }

    public void setDrawerItemAssessment(int position){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DRAWER_ITEM_ASSESSMENT, position);
        mSharedPrefEditor.commit();
    }

    public int getDrawerItemAssessment(){
        return mSharedPreferences.getInt(DRAWER_ITEM_ASSESSMENT, -1);
    }

    public void setDrawerItemSettings(int position){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DRAWER_ITEM_SETTINGS, position);
        mSharedPrefEditor.commit();
    }

    public int getDrawerItemSettings(){
        return mSharedPreferences.getInt(DRAWER_ITEM_SETTINGS, -1);
    }

    public void setDrawerItemHelp(int position){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DRAWER_ITEM_HELP, position);
        mSharedPrefEditor.commit();
    }

    public int getDrawerItemHelp(){
        return mSharedPreferences.getInt(DRAWER_ITEM_HELP, -1);
    }

    public void setDrawerItemAboutUs(int position){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DRAWER_ITEM_ABOUT_US, position);
        mSharedPrefEditor.commit();
    }

    public int getDrawerItemAboutUs(){
        return mSharedPreferences.getInt(DRAWER_ITEM_ABOUT_US, -1);
    }


    /**
     * Uses its own key, separate from the free package and package activation items.
     */
    public void setDrawerItemMyPackages(int position){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DRAWER_ITEM_MY_PACKAGES, position);
        mSharedPrefEditor.commit();
    }

    public int getDrawerItemMyPackages(){
        return mSharedPreferences.getInt(DRAWER_ITEM_MY_PACKAGES, -1);
    }

    public void setDrawerItemLoginLogout(int position){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DRAWER_ITEM_LOGIN_LOGOUT, position);
        mSharedPrefEditor.commit();
    }

    public int getDrawerItemLoginLogout(){
        return mSharedPreferences.getInt(DRAWER_ITEM_LOGIN_LOGOUT, -1);
    }

    /**
     * Stored independently of FREE_PACKAGE_ENABLED, so setting a position here does not enable the
     * free package.
     */
    public void setDrawerItemFreePackage(int position){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DRAWER_ITEM_FREE_PACKAGE, position);
        mSharedPrefEditor.commit();
    }

    public int getDrawerItemFreePackage(){
        return mSharedPreferences.getInt(DRAWER_ITEM_FREE_PACKAGE, -1);
    }

    /**
     * Stored independently of CATALOG_ENABLED, so setting a position here does not enable the
     * catalog.
     */
    public void setDrawerItemCatalog(int position) {
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DRAWER_ITEM_CATALOG, position);
        mSharedPrefEditor.commit();
    }

    public int getDrawerItemCatalog(){
        return mSharedPreferences.getInt(DRAWER_ITEM_CATALOG, -1);
    }

    public void setDrawerItemSubmitRecording(int position){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DRAWER_ITEM_SUBMIT_RECORDING, position);
        mSharedPrefEditor.commit();
    }

    public int getDrawerItemSubmitRecording(){
        return mSharedPreferences.getInt(DRAWER_ITEM_SUBMIT_RECORDING, -1);
    }

    public void setDrawerItemMyEvents(int position) {
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DRAWER_ITEM_MY_EVENTS, position);
        mSharedPrefEditor.commit();
    }

    public int getDrawerItemMyEvents(){
        return mSharedPreferences.getInt(DRAWER_ITEM_MY_EVENTS, -1);
    }

    public void setFbCommentsEnabled(boolean enabled) {
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(FB_COMMENTS_ENABLED, enabled);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns false when unset.
     */
    public boolean isFbCommentsEnabled(){
        return mSharedPreferences.getBoolean(FB_COMMENTS_ENABLED, false);
    }


    /**
     * Once set, the flag survives app restarts because it lives in the preference file, until it
     * is written again with false.
     */
    public void setIsRegisterDeviceCalled(boolean isCalled) {
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(IS_REGISTER_DEVICE_CALLED, isCalled);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns false until setIsRegisterDeviceCalled(true) has been committed.
     */
    public boolean isRegisterDeviceCalled(){
        return mSharedPreferences.getBoolean(IS_REGISTER_DEVICE_CALLED, false);
    }

    public void setSequencingEnabled(boolean enabled){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(SEQUENCING_ENABLED, enabled);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns false when unset.
     */
    public  boolean getSequencingEnabled(){
        return mSharedPreferences.getBoolean(SEQUENCING_ENABLED, false);
    }

    /**
     * Writes the key that isRegistrationDisabled reads, even though the two method names differ.
     */
    public void setIsDisableRegistration(boolean isDisableReg){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putBoolean(DISABLE_REGISTRATION, isDisableReg);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns false when unset, so registration counts as enabled by default.
     */
    public boolean isRegistrationDisabled(){
        return mSharedPreferences.getBoolean(DISABLE_REGISTRATION, false);
    }

    /**
     * Uses the key stored as "DRAWER_ITEM_ACTIVATION". See the note on the constant.
     */
    public void setDrawerItemPackageActivation(int position){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(DRAWER_ITEM_PACKAGE_ACTIVATION, position);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns -1 when no activation position has been stored.
     */
    public int getDrawerItemPackageActivation(){
        return mSharedPreferences.getInt(DRAWER_ITEM_PACKAGE_ACTIVATION, -1);
    }

    public void setDiscountCouponStr(String coupanStr) {
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(COUPON_CODE_STRING, coupanStr);
        mSharedPrefEditor.commit();
    }

    /**
     * The only getter here whose default is null. Callers must check for null before using the
     * coupon string.
     */
    public String getDiscountCouponStr(){
        return mSharedPreferences.getString(COUPON_CODE_STRING, null);
    }

    /**
     * Stored as given. getKMSUrl returns it, or an empty string when unset.
     */
    public void setKMSUrl(String kmsUrl){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putString(KMS_SOCKET_URL, kmsUrl);
        mSharedPrefEditor.commit();
    }

    public String getKMSUrl(){
        return mSharedPreferences.getString(KMS_SOCKET_URL, "");
    }

    /**
     * Stored as given, with no range check.
     */
    public void setAssessmentReAttempt(int reAttempt){
        SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
        mSharedPrefEditor.putInt(ASSESSMENT_REATTEMPT, reAttempt);
        mSharedPrefEditor.commit();
    }

    /**
     * Returns 0 when no re-attempt value has been stored.
     */
    public int getAssessmentReAttempt(){
        return mSharedPreferences.getInt(ASSESSMENT_REATTEMPT, 0);
    }

}
