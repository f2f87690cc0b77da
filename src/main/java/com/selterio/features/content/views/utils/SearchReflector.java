package com.selterio.features.content.views.utils;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.evmevia.customsearch.views.controller.ISearchCallbacks;
import com.evmevia.logger.Log;
import com.selterio.R;

import java.lang.reflect.Method;

/**
 * Opens the search module's screen by reflection, so the app does not link against the module.
 * The module's screen reports back through ISearchCallbacks.
 */
public class SearchReflector {

    private static final String SEARCH_SCREEN = "com.evmevia.customsearch.views.ScrSearch";

    /**
     * @param data       optional scope handed to the search screen
     * @param searchType 1 contents of the current package, 2 all packages and contents
     */
    public void startSearchActivity(FragmentActivity activity, ISearchCallbacks callbacks, Object data, int searchType) {
        try {
            Method start = Class.forName(SEARCH_SCREEN).getMethod("start", FragmentActivity.class,
                    ISearchCallbacks.class, Object.class, int.class);
            start.invoke(null, activity, callbacks, data, searchType);
        } catch (Exception e) {
            Log.log(4, "startSearchActivity() search module not available: " + e);
            Toast.makeText(activity, R.string.search_not_available, Toast.LENGTH_SHORT).show();
        }
    }
}
