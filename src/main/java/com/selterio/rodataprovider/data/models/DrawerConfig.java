/*
 * Holds the fields that AppConfig and PackageConfig share: the positions of drawer items, the free
 * package id and keys, and a comments flag. It has no JSON constructor of its own; because
 * fieldsOf walks up the superclass chain, a subclass's fromJson also fills these fields. Their
 * initial values are in place before any subclass constructor body runs, so they serve as defaults
 * for keys the JSON lacks. Only getters are exposed.
 */
package com.selterio.rodataprovider.data.models;

/**
 * Drawer positions and free package fields shared by AppConfig and PackageConfig.
 */
public abstract class DrawerConfig extends JsonModel {

    /**
     * Each drawer item stays -1 when its key, such as "drawerItemContent", is absent or null.
     */
    private int mDrawerItemContent = -1;
    private int mDrawerItemAssessment = -1;
    private int mDrawerItemAboutUs = -1;
    private int mDrawerItemLogout = -1;
    private int mDrawerItemHelp = -1;
    private int mDrawerItemSettings = -1;
    private int mDrawerItemCatalog = -1;
    private int mDrawerItemFreePackage = -1;
    private int mDrawerItemSubmitRecording = -1;
    private int mDrawerItemMyEvents = -1;
    private int mDrawerItemPackageActivation = -1;
    /**
     * Kept at -100 unless "freePackageId" holds a number or numeric text; a fractional number is
     * truncated by longValue.
     */
    private long mFreePackageId = -100;
    /**
     * Both keys default to an empty string rather than null.
     */
    private String mFreePackageLicenseKey = "";
    private String mFreePackageLicUniqueId = "";
    private boolean mFbCommentsEnabled;

    public int getDrawerItemContent() {
        return mDrawerItemContent;
    }

    public int getDrawerItemAssessment() {
        return mDrawerItemAssessment;
    }

    public int getDrawerItemAboutUs() {
        return mDrawerItemAboutUs;
    }

    public int getDrawerItemLogout() {
        return mDrawerItemLogout;
    }

    public int getDrawerItemHelp() {
        return mDrawerItemHelp;
    }

    public int getDrawerItemSettings() {
        return mDrawerItemSettings;
    }

    public int getDrawerItemCatalog() {
        return mDrawerItemCatalog;
    }

    public int getDrawerItemFreePackage() {
        return mDrawerItemFreePackage;
    }

    public int getDrawerItemSubmitRecording() {
        return mDrawerItemSubmitRecording;
    }

    public int getDrawerItemMyEvents() {
        return mDrawerItemMyEvents;
    }

    public int getDrawerItemPackageActivation() {
        return mDrawerItemPackageActivation;
    }

    public long getFreePackageId() {
        return mFreePackageId;
    }

    public String getFreePackageLicenseKey() {
        return mFreePackageLicenseKey;
    }

    public String getFreePackageLicUniqueId() {
        return mFreePackageLicUniqueId;
    }

    public boolean isFbCommentsEnabled() {
        return mFbCommentsEnabled;
    }
}
