/*
 * Singleton over a private SharedPreferences file holding the logged-in flag and the user's
 * e-mail. It is rebuilt whenever MasterDataProvider reports a different application context. The
 * defaults are false and "", and the setters write with apply.
 */
package com.selterio.data.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;

import com.selterio.rodataprovider.dataproviders.MasterDataProvider;

/**
 * Whether a user is logged in, and the e-mail they logged in with.
 */
public class UserSettings {

    private static final String PREFERENCE_NAME = "UserSettings";
    private static final String IS_USER_LOGGED_IN = "IS_USER_LOGGED_IN";
    private static final String USER_EMAIL = "USER_EMAIL";

    private static UserSettings sInstance;
    private SharedPreferences mSharedPreferences;
    private Context mContext;

    private UserSettings(Context iContext) {
        mContext = iContext;
        mSharedPreferences = iContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserSettings getInstance() {
        Context context = MasterDataProvider.getContext().getApplicationContext();
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new UserSettings(context);
        }
        return sInstance;
    }

    public boolean getIsUserLoggedIn() {
        return mSharedPreferences.getBoolean(IS_USER_LOGGED_IN, false);
    }

    public void setIsUserLoggedIn(boolean iLoggedIn) {
        mSharedPreferences.edit().putBoolean(IS_USER_LOGGED_IN, iLoggedIn).apply();
    }

    public String getUserEmail() {
        // Subscribe, Unsubscribe and UploadProfilePhoto send this value as userId, so they send ""
        // when it was never set.
        return mSharedPreferences.getString(USER_EMAIL, "");
    }

    public void setUserEmail(String iEmail) {
        mSharedPreferences.edit().putString(USER_EMAIL, iEmail).apply();
    }
}
