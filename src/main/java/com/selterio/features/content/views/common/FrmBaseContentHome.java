/*
 * Base fragment of the content home. It builds the options menu with search and expanded items,
 * starts the search screen, and sends search results to listeners of search notifier 100.
 * Subclasses supply both loadFragment variants. The static flags sIsInSearch and sIsSearchVisible
 * are shared by every instance. They are set by the menu tap and by the search screen's lifecycle
 * callbacks, so any reader sees the state of the last search.
 */
package com.selterio.features.content.views.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.evmevia.customsearch.notifiers.SearchNotifierFactory;
import com.evmevia.customsearch.views.controller.ISearchCallbacks;
import com.selterio.R;
import com.selterio.features.content.views.utils.SearchReflector;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;

/**
 * Base of the content home: owns the search menu and hands search results to the leaf screen
 * shown in the search screen's container.
 */
public abstract class FrmBaseContentHome extends Fragment implements ISearchCallbacks {

    /**
     * Search results go out on search notifier 100 with this event.
     */
    public static final int EVENT_SEARCH_RESULT = 1230;

    /**
     * True from the search menu tap until results arrive.
     */
    public static boolean sIsInSearch = false;

    /**
     * True while the search screen is shown.
     */
    public static boolean sIsSearchVisible = false;

    /**
     * Created in onCreate, so it is null before then.
     */
    protected HomeController mHomeController;
    /**
     * Kept from onCreateOptionsMenu; until the menu exists, both toggle methods do nothing.
     */
    private Menu mMenu;

    public abstract void loadFragment(Fragment fragment, boolean skipBackStack);

    public abstract void loadFragment(Fragment fragment, boolean skipBackStack, FragmentActivity activity, int containerResId);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeController = new HomeController();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.choose_sub_layout, menu);
        mMenu = menu;
        // The expanded item starts hidden, and search visibility follows the SHOW_SEARCH boolean
        // resource.
        toggleMenuVisibility(false);
        toggleSearchVisibility(getResources().getBoolean(R.bool.SHOW_SEARCH));
    }

    public void toggleMenuVisibility(boolean menuVisible) {
        if (mMenu != null) {
            mMenu.findItem(R.id.expanded_menu).setVisible(menuVisible);
        }
    }

    public void toggleSearchVisibility(boolean searchVisibility) {
        if (mMenu != null) {
            mMenu.findItem(R.id.search_menu).setVisible(searchVisibility);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.search_menu) {
            sIsInSearch = true;
            // Passes this fragment as the ISearchCallbacks receiver, so the search screen's
            // lifecycle and result callbacks come back here.
            new SearchReflector().startSearchActivity(getActivity(), this, null, 1);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityCreated(FragmentActivity activity, int container, View view) {
        sIsSearchVisible = true;
    }

    @Override
    public boolean onDataAvailable(Object receivedData) {
        sIsInSearch = false;
        SearchNotifierFactory.getInstance().getNotifier(100).eventNotify(EVENT_SEARCH_RESULT, receivedData);
        // A null result is still broadcast and still ends the search state; only the return value
        // marks that no data came back.
        return receivedData != null;
    }

    @Override
    public void onActivityDestroyed() {
        sIsSearchVisible = false;
        // Closing the search screen also clears sIsInSearch, which covers a search left without
        // results.
        sIsInSearch = false;
    }

    /**
     * Reads the current package's UI settings.
     */
    public static class HomeController {

        /**
         * @return 0 bottom-up UI, 1 tree UI
         */
        public int getUiType() {
            return ConfigProvider.getInstance().getUiType();
        }

        public boolean isViewPagerInComponentList() {
            // A config value of -1 means the component list has no view pager.
            return ConfigProvider.getInstance().getViewPager() != -1;
        }
    }
}
