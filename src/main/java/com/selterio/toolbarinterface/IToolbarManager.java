package com.selterio.toolbarinterface;

/** What a screen's fragments may ask of the activity that holds the toolbar. */
public interface IToolbarManager {

    void setToolbarTitle(String title);

    void setToolbarTitle(int titleResId);

    void showBackArrowHideDrawer();

    void showDrawerHideBackArrow();

    Object getAppBarView();

    Object getTitleView();

    Object getLayoutForAddingCustomViews();

    Object getLayoutForAddingExpandableViews();

    Object getBackClickEventNotifier();

    int getBackClickEventCategory();

    int getBackClickEventType();
}
