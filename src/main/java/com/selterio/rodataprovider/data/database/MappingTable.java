/*
 * Ties the table name package_plans_prices_mapping to the PackagePlansPricesMapping model class by
 * handing both to the BaseTable constructor.
 */
package com.selterio.rodataprovider.data.database;

import com.selterio.rodataprovider.data.models.PackagePlansPricesMapping;

public class MappingTable extends BaseTable {

    public static final String TABLE_NAME = "package_plans_prices_mapping";

    public MappingTable() {
        super(TABLE_NAME, PackagePlansPricesMapping.class);
    }
}
