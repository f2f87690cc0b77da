/*
 * Shows the first level of the content tree as a grid of level cards, working with a
 * FirstLevelController created for this fragment. showLevelsView installs a fresh adapter over the
 * given list, with the controller as its click listener. onResume shows the toolbar's back arrow
 * or drawer according to the last viewed package screen, read once during first setup, and asks
 * ContentTreeUIManager to refresh its data. The argument key constants hold the same strings
 * FrmBaseGenericLevel uses for its arguments.
 */
package com.selterio.views.content.views.treeUi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selterio.R;
import com.selterio.features.content.featurecontrollers.ContentTreeUIManager;
import com.selterio.features.content.views.utils.GridViewItemSpacingDecoration;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.content.views.controllers.treeUi.FirstLevelController;
import com.evmevia.notification.EventNotifier;

import java.util.ArrayList;

public class FrmFirstLevel extends Fragment {

    public static final String LAYOUT_ID = "Layout Id";
    public static final String LEVEL_ID = "Level Id";
    public static final String POSITION = "position";
    public static final String IS_FROM_LEFT_FRAGMENT = "Is from left fragment";
    /**
     * Replaced on every showLevelsView call and null before the first one.
     */
    FirstLevelGridViewAdapter mAdapter;
    IToolbarManager mToolbarManager = null;
    private RecyclerView mGridRecyclerView;
    public static final String LEVEL_NAME = "Level name";
    private View mFirstLevelView;
    public static final String LEVEL_THUMBNAIL_PATH = "Level thumbnail path";
    private FirstLevelController mFirstLevelController;
    /**
     * A value of 1 selects the back arrow in onResume; any other value shows the drawer.
     */
    private int mLastselectedScreen;

    public FirstLevelGridViewAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs once per fragment instance. Later calls initialise the controller again and
        // return the view built the first time, with the same grid and adapter.
        if (mFirstLevelController == null) {
            mFirstLevelController = new FirstLevelController(this);
            mFirstLevelController.init();

            mFirstLevelView = inflater.inflate(R.layout.fragment_first_level,
                    null);

            // This cast throws if the activity does not implement IToolbarManager.
            // getBackClickEventType checks the type before casting.
            mToolbarManager = (IToolbarManager) getActivity();

            mGridRecyclerView = (RecyclerView) mFirstLevelView.findViewById(R.id.rv_first_level);
            mGridRecyclerView.setVisibility(View.VISIBLE);

            // The column count comes from an integer resource, so it can vary with the device
            // configuration.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), getActivity().getResources().getInteger(R.integer.tree_ui_no_of_columns));

            mGridRecyclerView.setLayoutManager(gridLayoutManager);

            GridViewItemSpacingDecoration itemDecoration = new GridViewItemSpacingDecoration(getActivity(), R.dimen.grid_item_spacing);
            mGridRecyclerView.addItemDecoration(itemDecoration);

            // Read only on first setup, so a recreated view keeps the value from the first
            // creation.
            mLastselectedScreen = ConfigProvider.getInstance()
                    .getLastViewedPackageScreen();
        } else {
            mFirstLevelController.init();
        }
        return mFirstLevelView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mToolbarManager != null) {
            if (mLastselectedScreen == 1) {
                ((EventNotifier) mToolbarManager.getBackClickEventNotifier())
                        .registerListener(mFirstLevelController, 500);
                mToolbarManager.showBackArrowHideDrawer();
            } else {
                mToolbarManager.showDrawerHideBackArrow();
            }
            mToolbarManager.setToolbarTitle(R.string.title_content);
        }

        // The controller exists once onCreateView has run, so the refresh happens on every resume
        // after that.
        if (mFirstLevelController != null) {
            ContentTreeUIManager mContentTreeUIManager = new ContentTreeUIManager();
            mContentTreeUIManager.updateUIData();
        }
    }

    public void showLevelsView(final ArrayList<Package> levelList) {
        mAdapter = new FirstLevelGridViewAdapter(getActivity(),
                levelList, mFirstLevelController);
        mGridRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Paired with the init call in onCreateView, so each created view gets one init and one
        // deinit.
        if (mFirstLevelController != null)
            mFirstLevelController.deinit();
    }

    /**
     * Unlike the base fragments, this variant adds a back-stack entry when isFirstTime is true,
     * under this class's simple name. The fragment is added without a tag.
     */
    public void loadFragment(Fragment fragment, boolean isFirstTime) {
        final FragmentManager manager = getFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.view_container, fragment);

        if (isFirstTime) {
            transaction.addToBackStack(FrmFirstLevel.class.getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    public void onBackPressed() {
        final Activity ownerActivity = this.getActivity();
        ownerActivity.onBackPressed();
    }

    /**
     * Returns -1 when the activity is not an IToolbarManager; otherwise it returns the toolbar's
     * back-click event type.
     */
    public int getBackClickEventType() {
        int eventType = -1;

        if (this.getActivity() instanceof IToolbarManager) {
            final IToolbarManager toolbarManager = (IToolbarManager) this
                    .getActivity();
            eventType = toolbarManager.getBackClickEventType();
        }
        return eventType;
    }

}
