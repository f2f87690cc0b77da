package com.selterio.rodataprovider.data.database;

import android.content.ContentValues;

import com.selterio.rodataprovider.data.models.License;

public class LicenseTable extends BaseTable {

    public static final String TABLE_NAME = "license";
    private static final int INACTIVE = -1;

    public LicenseTable() {
        super(TABLE_NAME, License.class);
    }

    /**
     * Marks the matching licences (all when iWhere is null) inactive, e.g. before a sync that
     * stores again those the server still knows.
     */
    public int updateAll(String iWhere, String[] iWhereArgs) {
        ContentValues values = new ContentValues();
        values.put("status", INACTIVE);
        return getDatabase().update(TABLE_NAME, values, iWhere, iWhereArgs);
    }
}
