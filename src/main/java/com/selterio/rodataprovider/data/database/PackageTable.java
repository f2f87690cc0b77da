/*
 * Ties the table name packages to the Package model class by handing both to the BaseTable
 * constructor.
 */
package com.selterio.rodataprovider.data.database;

import com.selterio.rodataprovider.data.models.Package;

public class PackageTable extends BaseTable {

    public static final String TABLE_NAME = "packages";

    public PackageTable() {
        super(TABLE_NAME, Package.class);
    }
}
