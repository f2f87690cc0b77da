/*
 * Ties the table name price to the Price model class by handing both to the BaseTable constructor.
 */
package com.selterio.rodataprovider.data.database;

import com.selterio.rodataprovider.data.models.Price;

public class PriceTable extends BaseTable {

    public static final String TABLE_NAME = "price";

    public PriceTable() {
        super(TABLE_NAME, Price.class);
    }
}
