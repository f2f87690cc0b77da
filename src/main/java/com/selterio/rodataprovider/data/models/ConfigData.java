package com.selterio.rodataprovider.data.models;

/**
 * A row of ConfigDataTable: a package id and its whole {@link PackageConfig}.
 */
public class ConfigData extends JsonModel {

    private String mPackageId;
    private PackageConfig mConfigData;

    ConfigData() {
    }

    public ConfigData(String iPackageId, PackageConfig iConfigData) {
        mPackageId = iPackageId;
        mConfigData = iConfigData;
    }

    public PackageConfig getConfigData() {
        return mConfigData;
    }
}
