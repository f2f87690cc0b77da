/*
 * Ties the table name user to the User model class through BaseTable.
 */
package com.selterio.rodataprovider.data.database;

import com.selterio.rodataprovider.data.models.User;

public class UserTable extends BaseTable {

    public static final String TABLE_NAME = "user";

    public UserTable() {
        super(TABLE_NAME, User.class);
    }
}
