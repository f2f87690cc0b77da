/*
 * Keeps the current package id, its licence key, the last licence-check time stamp and a validity
 * flag in a private SharedPreferences file, behind a singleton tied to the application context.
 * Writes use apply, so they reach memory at once and disk in the background. The licence type is
 * not stored here but read from the app config on each call.
 */
package com.selterio.data.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;

import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;

/**
 * The package in use (id and licence key) and the saved licence-check time stamp.
 */
public class LicenseSettings {

    private static final String PREFERENCE_NAME = "LicenseSettings";
    private static final String CURRENT_PACKAGE_ID = "CURRENT_PACKAGE_ID";
    private static final String CURRENT_PACKAGE_LICENSE_KEY = "CURRENT_PACKAGE_LICENSE_KEY";
    private static final String CURRENT_TIME_STAMP = "CURRENT_TIME_STAMP";
    private static final String LICENSE_SETTINGS_VALID = "LICENSE_SETTINGS_VALID";

    private static LicenseSettings sInstance;
    private SharedPreferences mSharedPreferences;
    private Context mContext;

    private LicenseSettings(Context iContext) {
        mContext = iContext;
        mSharedPreferences = iContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LicenseSettings getInstance() {
        Context context = MasterDataProvider.getContext().getApplicationContext();
        // The instance is rebuilt when MasterDataProvider's application context differs from the
        // one held, so the preferences come from the current context.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new LicenseSettings(context);
        }
        return sInstance;
    }

    /**
     * @return the id of the package in use, "-1" when none
     */
    public String getCurrentPackageId() {
        // Falls back to ConfigProvider.DEFAULT_PACKAGE_ID until a package id has been set.
        return mSharedPreferences.getString(CURRENT_PACKAGE_ID, ConfigProvider.DEFAULT_PACKAGE_ID);
    }

    public void setCurrentPackageId(String iPackageId) {
        mSharedPreferences.edit().putString(CURRENT_PACKAGE_ID, iPackageId).apply();
    }

    public String getCurrentPackageLicenseKey() {
        // Returns null, not "", when no key is stored.
        return mSharedPreferences.getString(CURRENT_PACKAGE_LICENSE_KEY, null);
    }

    public void setCurrentPackageLicenseKey(String iLicenseKey) {
        mSharedPreferences.edit().putString(CURRENT_PACKAGE_LICENSE_KEY, iLicenseKey).apply();
    }

    public String getCurrentTimeStamp() {
        // Kept as text rather than a number; returns "" until a time stamp is set.
        return mSharedPreferences.getString(CURRENT_TIME_STAMP, "");
    }

    public void setCurrentTimeStamp(String iTimeStamp) {
        mSharedPreferences.edit().putString(CURRENT_TIME_STAMP, iTimeStamp).apply();
    }

    /**
     * @return false after a sign-in or log-out until the licence step has run for the new user
     */
    public boolean isLicenseSettingsValid() {
        // Defaults to true, so a fresh install counts as valid until something sets the flag to
        // false.
        return mSharedPreferences.getBoolean(LICENSE_SETTINGS_VALID, true);
    }

    public void setLicenseSettingsValid(boolean iValid) {
        mSharedPreferences.edit().putBoolean(LICENSE_SETTINGS_VALID, iValid).apply();
    }

    /**
     * @return 0 for device-bound licences, 1 for user-bound ones (from the app config)
     */
    public int getLicenseType() {
        return ConfigProvider.getInstance().getLicenseType();
    }
}
