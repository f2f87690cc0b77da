/*
 * Keeps queued download requests in a SQLite table keyed by URL, so the queue can be rebuilt after
 * the process restarts. insert writes every field of a DownloadRequest and replaces any row with
 * the same URL. delete removes the row for a URL, and loadAllData reads all rows back into new
 * requests, ordered by priority and then time stamp. All three go through getDatabase, which keeps
 * one shared helper and reopens it when the application context changes.
 */
package com.evmevia.cachemanager.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evmevia.cachemanager.data.models.DownloadRequest;
import com.selterio.MainApplication;

import java.util.ArrayList;

/** The download queue kept across restarts, one row per queued URL. */
public class DownloadQueueTable {

    private static final String DB_NAME = "download_queue.db";
    private static final String TABLE = "download_queue";
    /**
     * Column names. URL is the primary key, so each URL has at most one row.
     */
    private static final String URL = "url";
    private static final String IS_EXTERNAL = "is_external";
    private static final String PRIORITY = "priority";
    private static final String HEADER = "header";
    private static final String CONTENT_ID = "content_id";
    private static final String PARENT_ID = "parent_id";
    private static final String ROOT_PKG_ID = "root_pkg_id";
    private static final String NAME = "name";
    private static final String TIME_STAMP = "time_stamp";
    private static final String NO_USER_ACTIONS = "no_user_actions";

    /**
     * Static, so the short-lived DownloadQueueTable objects created for each call share one open
     * database.
     */
    private static Helper sHelper;

    private static synchronized SQLiteDatabase getDatabase() {
        // A helper built for an earlier context is closed and replaced, so the database is opened
        // with MainApplication.sContext as it is now.
        if (sHelper == null || sHelper.mContext != MainApplication.sContext) {
            if (sHelper != null) {
                sHelper.close();
            }
            sHelper = new Helper(MainApplication.sContext);
        }
        return sHelper.getWritableDatabase();
    }

    public ArrayList<DownloadRequest> loadAllData() {
        ArrayList<DownloadRequest> list = new ArrayList<>();
        // Sorted ascending by priority, with ties broken by time stamp. The list comes back lowest
        // priority value first, and older entries come before newer ones at equal priority.
        Cursor c = getDatabase().query(TABLE, null, null, null, null, null, PRIORITY + ", " + TIME_STAMP);
        try {
            while (c.moveToNext()) {
                // The stored header goes to the constructor that takes a request header, so a NULL
                // column gives a request with a null header.
                DownloadRequest request = new DownloadRequest(c.getInt(c.getColumnIndex(IS_EXTERNAL)) == 1,
                        c.getString(c.getColumnIndex(URL)), c.getInt(c.getColumnIndex(PRIORITY)),
                        c.getString(c.getColumnIndex(HEADER)), c.getString(c.getColumnIndex(CONTENT_ID)),
                        c.getString(c.getColumnIndex(PARENT_ID)), c.getString(c.getColumnIndex(ROOT_PKG_ID)),
                        c.getString(c.getColumnIndex(NAME)));
                // The time stamp and the user-interaction flag are not constructor arguments, so
                // they are set after the request is built.
                request.setTimeStamp(c.getLong(c.getColumnIndex(TIME_STAMP)));
                request.setDisableUserInteractions(c.getInt(c.getColumnIndex(NO_USER_ACTIONS)) == 1);
                list.add(request);
            }
        } finally {
            // Closed in finally so that a failure while reading a row does not leak the cursor.
            c.close();
        }
        return list;
    }

    public void insert(DownloadRequest request) {
        ContentValues values = new ContentValues();
        // The external URL is the key here and in delete, so delete only matches when it sees the
        // same value that insert stored.
        values.put(URL, request.getURLObject().getExternalUrl());
        values.put(IS_EXTERNAL, request.getURLObject().isExternalUrl() ? 1 : 0);
        values.put(PRIORITY, request.getPriority());
        values.put(HEADER, request.getURLObject().getRequestHeader());
        values.put(CONTENT_ID, request.getContentID());
        values.put(PARENT_ID, request.getParentId());
        values.put(ROOT_PKG_ID, request.getRootPkgId());
        values.put(NAME, request.getName());
        values.put(TIME_STAMP, request.getTimeStamp());
        values.put(NO_USER_ACTIONS, request.isDisableUserInteractions() ? 1 : 0);
        // CONFLICT_REPLACE makes insert an upsert. Persisting a request whose URL is already
        // stored overwrites that row (for example with a new priority) instead of failing.
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(DownloadRequest request) {
        // Removes at most one row, since URL is the primary key. An unknown URL deletes nothing.
        getDatabase().delete(TABLE, URL + " = ?", new String[]{request.getURLObject().getExternalUrl()});
    }

    private static class Helper extends SQLiteOpenHelper {

        /**
         * Kept so getDatabase can compare it with the current application context.
         */
        private final Context mContext;

        Helper(Context context) {
            // Schema version 1. Raising it runs onUpgrade on existing installs.
            super(context, DB_NAME, null, 1);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + URL + " TEXT PRIMARY KEY, " + IS_EXTERNAL + " INTEGER, "
                    + PRIORITY + " INTEGER, " + HEADER + " TEXT, " + CONTENT_ID + " TEXT, " + PARENT_ID + " TEXT, "
                    + ROOT_PKG_ID + " TEXT, " + NAME + " TEXT, " + TIME_STAMP + " INTEGER, " + NO_USER_ACTIONS + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table and recreates it empty, discarding every queued row.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
