/*
 * Ties the table name config_data to the ConfigData model class by handing both to the BaseTable
 * constructor.
 */
package com.selterio.rodataprovider.data.database;

import com.selterio.rodataprovider.data.models.ConfigData;

public class ConfigDataTable extends BaseTable {

    public static final String TABLE_NAME = "config_data";

    public ConfigDataTable() {
        super(TABLE_NAME, ConfigData.class);
    }
}
