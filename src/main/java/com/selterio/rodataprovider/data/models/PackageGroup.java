package com.selterio.rodataprovider.data.models;

/**
 * A catalogue group. FrmGroup only declares a field of this type: the groups are shown as
 * {@link Package} rows (see GroupViewAdapter), so nothing more is needed here.
 */
public class PackageGroup {
}
