/*
 * Singleton store of the app's user settings in a private SharedPreferences file, rebuilt when
 * MasterDataProvider's application context changes. When no folder is stored, getContentPath
 * derives the download folder from external or internal app storage, and the thumbnail path hangs
 * off it. writeDefaultSettings stores defaults for the cache size and the two download flags only
 * when they are absent, so user choices survive. The getters carry the same defaults, so values
 * read the same before and after it runs. Every setter writes with apply.
 */
package com.selterio.data.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.selterio.rodataprovider.dataproviders.MasterDataProvider;

import java.io.File;

/**
 * User settings of the app: where content is stored, cache size, download rules, locale and the
 * options screen. One store for the whole app (the content adapters and the cache manager read it
 * too).
 */
public class ROSettings {

    private static final String PREFERENCE_NAME = "ROSettings";
    private static final String CONTENT_PATH = "CONTENT_PATH";
    private static final String CONTENT_PATH_URI = "CONTENT_PATH_URI";
    private static final String CONTENT_PATH_FLAG = "CONTENT_PATH_FLAG";
    private static final String USER_SPECIFIED_CONTENT_PATH = "USER_SPECIFIED_CONTENT_PATH";
    private static final String CACHE_SIZE = "CACHE_SIZE";
    private static final String SAVE_TO_SD_CARD = "SAVE_TO_SD_CARD";
    private static final String SD_CARD_WRITABLE = "SD_CARD_WRITABLE";
    private static final String BACKGROUND_DOWNLOAD = "BACKGROUND_DOWNLOAD";
    private static final String DOWNLOAD_ONLY_ON_WIFI = "DOWNLOAD_ONLY_ON_WIFI";
    private static final String SHOW_OPTION_SCREEN = "SHOW_OPTION_SCREEN";
    private static final String USER_LOCALE = "USER_LOCALE";
    private static final String CACHE_FOLDER_NAME = "Content";
    /**
     * 500 MB in bytes: 500 × 1024 × 1024 = 524,288,000. The L suffix keeps the product in long
     * arithmetic.
     */
    private static final long DEFAULT_CACHE_SIZE = 500L * 1024 * 1024;

    private static ROSettings sInstance;
    private SharedPreferences mSharedPreferences;
    private Context mContext;

    private ROSettings(Context iContext) {
        mContext = iContext;
        mSharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ROSettings getInstance() {
        Context context = MasterDataProvider.getContext().getApplicationContext();
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new ROSettings(context);
        }
        return sInstance;
    }

    /**
     * @return the folder downloads go to: the chosen one, else the app's folder on the SD card
     * (when enabled and writable) or in internal storage
     */
    public String getContentPath() {
        // A stored path, set by setContentPath or by changeCacheFolderName, wins over everything
        // else.
        String path = mSharedPreferences.getString(CONTENT_PATH, null);
        if (path == null) {
            File root = mContext.getFilesDir();
            // External storage is used only when all four checks pass: the user enabled the SD
            // card, it was marked writable through setSdCardWriatble, storage is mounted, and
            // getExternalFilesDir returns a folder. Otherwise getFilesDir is used. For example, SD
            // enabled but not marked writable gives <files dir>/Content.
            if (isSdCardEnabled() && mSharedPreferences.getBoolean(SD_CARD_WRITABLE, false)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && mContext.getExternalFilesDir(null) != null) {
                root = mContext.getExternalFilesDir(null);
            }
            // The derived path is not stored; it is recomputed on each call, so it follows later
            // changes to the SD flags.
            path = new File(root, CACHE_FOLDER_NAME).getAbsolutePath();
        }
        return path;
    }

    public void setContentPath(String iPath) {
        mSharedPreferences.edit().putString(CONTENT_PATH, iPath).apply();
    }

    public void setContentPathUri(String iUri) {
        mSharedPreferences.edit().putString(CONTENT_PATH_URI, iUri).apply();
    }

    public String getContentPathUri() {
        return mSharedPreferences.getString(CONTENT_PATH_URI, null);
    }

    public void setContentPathFlag(int iFlags) {
        mSharedPreferences.edit().putInt(CONTENT_PATH_FLAG, iFlags).apply();
    }

    public String getThumbnailPath() {
        // Always below the current content path, so it moves along with it.
        return getContentPath() + File.separator + "thumbnails";
    }

    /**
     * @return the folder of content already on the device (data source 1), or "" when none chosen
     */
    public String getContentDataPath() {
        // A separate key from CONTENT_PATH, so changing the download folder leaves this one
        // unchanged.
        return mSharedPreferences.getString(USER_SPECIFIED_CONTENT_PATH, "");
    }

    public void setUserSpecifiedContentPath(String iPath) {
        mSharedPreferences.edit().putString(USER_SPECIFIED_CONTENT_PATH, iPath).apply();
    }

    /**
     * Moves a content folder stored under an older folder name to the current one.
     */
    public void changeCacheFolderName() {
        // Only a stored path is renamed; a derived one already ends in the current folder name.
        String path = mSharedPreferences.getString(CONTENT_PATH, null);
        if (path != null) {
            File folder = new File(path);
            File renamed = new File(folder.getParentFile(), CACHE_FOLDER_NAME);
            // The folder is renamed only if all four checks pass: its name differs, it exists,
            // nothing of the new name sits beside it, and renameTo succeeds. The stored path
            // changes only then, so a failed rename leaves the settings on the old folder. For
            // example, a stored /x/Cache becomes /x/Content.
            if (!folder.getName().equals(CACHE_FOLDER_NAME) && folder.exists() && !renamed.exists()
                    && folder.renameTo(renamed)) {
                setContentPath(renamed.getAbsolutePath());
            }
        }
    }

    /**
     * Writes the default of every setting not stored yet.
     */
    public void writeDefaultSettings() {
        // One editor and one apply, so all missing defaults are written together.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (!mSharedPreferences.contains(CACHE_SIZE)) {
            editor.putLong(CACHE_SIZE, DEFAULT_CACHE_SIZE);
        }
        if (!mSharedPreferences.contains(BACKGROUND_DOWNLOAD)) {
            editor.putBoolean(BACKGROUND_DOWNLOAD, true);
        }
        if (!mSharedPreferences.contains(DOWNLOAD_ONLY_ON_WIFI)) {
            editor.putBoolean(DOWNLOAD_ONLY_ON_WIFI, false);
        }
        editor.apply();
    }

    /**
     * Prepares the settings screen's values: the defaults of settings not stored yet.
     */
    public void init(Context iContext) {
        writeDefaultSettings();
    }

    public long getCacheSize() {
        // Returns the default even before writeDefaultSettings has run.
        return mSharedPreferences.getLong(CACHE_SIZE, DEFAULT_CACHE_SIZE);
    }

    public void setCacheSize(long iCacheSize) {
        mSharedPreferences.edit().putLong(CACHE_SIZE, iCacheSize).apply();
    }

    public boolean isSdCardEnabled() {
        // Defaults to false, so downloads go to internal storage until this is enabled.
        return mSharedPreferences.getBoolean(SAVE_TO_SD_CARD, false);
    }

    public void setSaveToSdCard(boolean iSaveToSdCard) {
        mSharedPreferences.edit().putBoolean(SAVE_TO_SD_CARD, iSaveToSdCard).apply();
    }

    public void setSdCardWriatble(boolean iWritable) {
        mSharedPreferences.edit().putBoolean(SD_CARD_WRITABLE, iWritable).apply();
    }

    public boolean isBackgroundDownload() {
        return mSharedPreferences.getBoolean(BACKGROUND_DOWNLOAD, true);
    }

    public void setIsBackgroundDownload(boolean iBackgroundDownload) {
        mSharedPreferences.edit().putBoolean(BACKGROUND_DOWNLOAD, iBackgroundDownload).apply();
    }

    public boolean isDownloadOnlyOnWifi() {
        return mSharedPreferences.getBoolean(DOWNLOAD_ONLY_ON_WIFI, false);
    }

    public void setIsDownloadOnlyOnWIFI(boolean iOnlyOnWifi) {
        mSharedPreferences.edit().putBoolean(DOWNLOAD_ONLY_ON_WIFI, iOnlyOnWifi).apply();
    }

    /**
     * @return whether ScrBase shows the options screen (catalogue / my packages / free packages)
     */
    public boolean isOptionEnabled() {
        // Defaults to true: shown until set to false.
        return mSharedPreferences.getBoolean(SHOW_OPTION_SCREEN, true);
    }

    public void setShowOptionScreen(boolean iShow) {
        mSharedPreferences.edit().putBoolean(SHOW_OPTION_SCREEN, iShow).apply();
    }

    public String getUserLocale() {
        // null when the user has chosen no locale.
        return mSharedPreferences.getString(USER_LOCALE, null);
    }

    public void setUserLocale(String iLocale) {
        mSharedPreferences.edit().putString(USER_LOCALE, iLocale).apply();
    }
}
