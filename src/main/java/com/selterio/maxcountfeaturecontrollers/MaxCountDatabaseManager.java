/*
 * Keeps one SQLite table of play counts keyed by content, package and user, opened through one
 * shared helper bound to the application context. Readers call getPlayCount, and each play is
 * recorded with incrementPlayCount.
 */
package com.selterio.maxcountfeaturecontrollers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selterio.rodataprovider.dataproviders.MasterDataProvider;

/**
 * Counts how often each user played each content, for contents with a maximum play count.
 */
public class MaxCountDatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "maxcount.db";
    private static final String TABLE_NAME = "content_play_count";
    private static final String WHERE = "contentId = ? AND packageId = ? AND userId = ?";

    private static MaxCountDatabaseManager sInstance;
    private final Context mContext;

    private MaxCountDatabaseManager(Context iContext) {
        super(iContext, DATABASE_NAME, null, 1);
        mContext = iContext;
    }

    public static synchronized MaxCountDatabaseManager getInstance() {
        Context context = MasterDataProvider.getContext().getApplicationContext();
        // When the application context differs from the one the helper was built on, the old
        // helper is closed and replaced, so callers get one bound to the current context.
        if (sInstance == null || sInstance.mContext != context) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new MaxCountDatabaseManager(context);
        }
        return sInstance;
    }

    public void initializeDatabase() {
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase iDatabase) {
        iDatabase.execSQL("CREATE TABLE " + TABLE_NAME + " (contentId TEXT, packageId TEXT, userId TEXT, "
                + "playCount INTEGER, PRIMARY KEY (contentId, packageId, userId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase iDatabase, int iOldVersion, int iNewVersion) {
    }

    public int getPlayCount(String iContentId, String iPackageId, String iUserId) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{"playCount"}, WHERE,
                new String[]{iContentId, iPackageId, String.valueOf(iUserId)}, null, null, null);
        try {
            // No row yet means zero plays.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void incrementPlayCount(String iContentId, String iPackageId, String iUserId) {
        ContentValues values = new ContentValues();
        values.put("contentId", iContentId);
        values.put("packageId", iPackageId);
        values.put("userId", String.valueOf(iUserId));
        // The count is read and then the whole row is replaced on the primary key, so 2 plays
        // become a row with 3. The method is synchronized, so two increments through this helper
        // cannot both read 2.
        values.put("playCount", getPlayCount(iContentId, iPackageId, iUserId) + 1);
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
