package com.selterio.rodataprovider.data.database;

import com.selterio.rodataprovider.data.models.SequencingInfo;

/**
 * The last content each user visited per package.
 */
public class LastVisitedLevelInfoTable extends BaseTable {

    public static final String TABLE_NAME = "last_visited_level_info";

    public LastVisitedLevelInfoTable() {
        super(TABLE_NAME, SequencingInfo.class);
    }

    /**
     * After new metadata of a package: drops its last visited entries whose content is gone.
     */
    public void init(String iPackageId) {
        getDatabase().delete(TABLE_NAME, "packageId = ? AND contentId NOT IN (SELECT id FROM "
                + PackageTable.TABLE_NAME + ")", new String[]{iPackageId});
    }
}
