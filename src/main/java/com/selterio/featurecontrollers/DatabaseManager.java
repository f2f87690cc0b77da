/*
 * SQLiteOpenHelper singleton for rodata.db. On first open it creates the eight tables from each
 * BaseTable's create SQL; on a version change it drops and recreates them all, losing their rows.
 * When MasterDataProvider's application context changes, the old instance is closed and replaced.
 * dropConfigDataTable empties just the configuration table by dropping and recreating it.
 */
package com.selterio.featurecontrollers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selterio.rodataprovider.data.database.BaseTable;
import com.selterio.rodataprovider.data.database.ConfigDataTable;
import com.selterio.rodataprovider.data.database.ContentInfoTable;
import com.selterio.rodataprovider.data.database.LastVisitedLevelInfoTable;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.database.MappingTable;
import com.selterio.rodataprovider.data.database.PackageTable;
import com.selterio.rodataprovider.data.database.PriceTable;
import com.selterio.rodataprovider.data.database.UserTable;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;

/**
 * The app's database of metadata, licences and the user.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "rodata.db";
    /**
     * Raising this makes onUpgrade run, which deletes the data of every table.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseManager sInstance;
    private final Context mContext;

    private DatabaseManager(Context iContext) {
        super(iContext, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = iContext;
    }

    public static synchronized DatabaseManager getInstance() {
        Context context = MasterDataProvider.getContext().getApplicationContext();
        if (sInstance == null || sInstance.mContext != context) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new DatabaseManager(context);
        }
        return sInstance;
    }

    private static BaseTable[] getTables() {
        // Returns new table objects on each call. onCreate and onUpgrade share this list, so a
        // table added here is both created and dropped.
        return new BaseTable[]{new ConfigDataTable(), new ContentInfoTable(), new LastVisitedLevelInfoTable(),
                new LicenseTable(), new MappingTable(), new PackageTable(), new PriceTable(), new UserTable()};
    }

    public SQLiteDatabase getDatabase() {
        // getWritableDatabase creates or upgrades the database on its first call, running onCreate
        // or onUpgrade.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase iDatabase) {
        for (BaseTable table : getTables()) {
            iDatabase.execSQL(table.getCreateSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase iDatabase, int iOldVersion, int iNewVersion) {
        for (BaseTable table : getTables()) {
            iDatabase.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
        }
        onCreate(iDatabase);
    }

    /**
     * Empties the package configurations, so that they are fetched again (after an app update).
     */
    public void dropConfigDataTable() {
        ConfigDataTable table = new ConfigDataTable();
        // Drop, then create, so the table ends up empty with the current schema.
        getDatabase().execSQL("DROP TABLE IF EXISTS " + table.getTableName());
        getDatabase().execSQL(table.getCreateSql());
    }
}
