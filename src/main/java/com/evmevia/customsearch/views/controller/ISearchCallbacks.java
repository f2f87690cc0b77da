package com.evmevia.customsearch.views.controller;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Callbacks from the search screen to the screen that opened it.
 */
public interface ISearchCallbacks {

    /**
     * The search screen is up; results are to be shown in containerId, toolbarView takes extra views.
     */
    void onActivityCreated(FragmentActivity activity, int containerId, View toolbarView);

    /**
     * A search finished; data is the list of matching packages.
     */
    boolean onDataAvailable(Object data);

    void onActivityDestroyed();
}
