/*
 * Holds one package's display settings, parsed together with the inherited DrawerConfig fields
 * from a single JSON object. Integer fields without an initialiser become 0 when their key is
 * missing, while mDrawerItemMyPackagePosition and the drawer items stay -1. The JSON constructor
 * calls fromJson in its body so those defaults are already set before parsing. All members after
 * construction are getters.
 */
package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

/**
 * Configuration of one package (UI type, drawer positions...), kept in ConfigDataTable.
 */
public class PackageConfig extends DrawerConfig {

    private String mPackageId;
    private int mUiType;
    private int mColumnStyle;
    private int mAssessmentsComponent;
    private int mContentsComponent;
    /**
     * Remains -1 unless "drawerItemMyPackagePosition" holds a parsable integer.
     */
    private int mDrawerItemMyPackagePosition = -1;
    private int mFirstLevelSelector;
    private int mSecondLevelSelector;
    private int mGridViewContent;
    private int mGridViewHeader;
    private int mShowBottomBarOnContentGridItem;
    private int mShowContentTypeIconOnThumbnail;
    private int mSpinner;
    private int mViewPager;
    private int mVideoScreenType;

    public PackageConfig() {
    }

    public PackageConfig(JSONObject iJson) {
        // Runs after the field initialisers, so a parsed value replaces -1 rather than being reset
        // to it.
        fromJson(iJson);
    }

    public String getPackageId() {
        return mPackageId;
    }

    public int getUiType() {
        return mUiType;
    }

    public int getColumnStyle() {
        return mColumnStyle;
    }

    public int getAssessmentsComponent() {
        return mAssessmentsComponent;
    }

    public int getContentsComponent() {
        return mContentsComponent;
    }

    public int getDrawerItemMyPackagePosition() {
        return mDrawerItemMyPackagePosition;
    }

    public int getFirstLevelSelector() {
        return mFirstLevelSelector;
    }

    public int getSecondLevelSelector() {
        return mSecondLevelSelector;
    }

    public int getGridViewContent() {
        return mGridViewContent;
    }

    public int getGridViewHeader() {
        return mGridViewHeader;
    }

    public int getShowBottomBarOnContentGridItem() {
        return mShowBottomBarOnContentGridItem;
    }

    public int getShowContentTypeIconOnThumbnail() {
        return mShowContentTypeIconOnThumbnail;
    }

    public int getSpinner() {
        return mSpinner;
    }

    public int getViewPager() {
        return mViewPager;
    }

    public int getVideoScreenType() {
        return mVideoScreenType;
    }
}
