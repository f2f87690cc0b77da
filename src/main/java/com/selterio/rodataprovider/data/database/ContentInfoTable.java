/*
 * Ties the table name content_info to the ContentInfo model class by handing both to the BaseTable
 * constructor.
 */
package com.selterio.rodataprovider.data.database;

import com.selterio.rodataprovider.data.models.ContentInfo;

public class ContentInfoTable extends BaseTable {

    public static final String TABLE_NAME = "content_info";

    public ContentInfoTable() {
        super(TABLE_NAME, ContentInfo.class);
    }
}
