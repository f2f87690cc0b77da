/*
 * Holds an icon resource id, a title resource id and a DrawerManager.DrawerMenuType for one drawer
 * entry. The fields are set only in the constructor and are read through getters.
 */
package com.selterio.data.models;

import com.selterio.featurecontrollers.DrawerManager;

public class DrawerItem {

    private int mIconResId;
    private int mTitleResId;
    private DrawerManager.DrawerMenuType mDrawerMenu;

    public DrawerItem(int iIconResId, int iTitleResId, DrawerManager.DrawerMenuType iDrawerMenu) {
        mIconResId = iIconResId;
        mTitleResId = iTitleResId;
        mDrawerMenu = iDrawerMenu;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public DrawerManager.DrawerMenuType getDrawerMenu() {
        return mDrawerMenu;
    }
}
