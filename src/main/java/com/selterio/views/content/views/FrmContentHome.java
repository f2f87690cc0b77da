/*
 * Acts as a container screen: when its view is built it picks one child screen from the
 * controller's UI type and swaps it into view_container through the hosting activity's fragment
 * manager. UI type 0 loads a view pager or a leaf list, depending on whether a view pager is in
 * the component list. UI type 1 loads the tree's base level, and any other value loads nothing.
 * The overload taking an activity and a container id does the same swap into a container the
 * caller names. The last viewed package screen, read at view creation, later decides whether the
 * options menu hides search.
 */
package com.selterio.views.content.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selterio.R;
import com.selterio.features.content.views.common.FrmBaseContentHome;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.ScrBase;
import com.selterio.views.content.views.bottomUpUi.FrmLeafContents;
import com.selterio.views.content.views.bottomUpUi.FrmViewPager;
import com.selterio.views.content.views.treeUi.FrmBaseLevel;
import com.selterio.views.content.views.treeUi.FrmTreeLeafContents;

/**
 * @Description It will work as parent for below contents
 */
public class FrmContentHome extends FrmBaseContentHome {
    /**
     * Set by casting the host activity in onCreateView, so a host that does not implement
     * IToolbarManager fails there with a ClassCastException.
     */
    private transient IToolbarManager mToolbarManager;
    public static final String NO_OF_COLUMNS = "No_of_columns";

    private ScrBase scrBase;
    /**
     * Read from ConfigProvider on each onCreateView; the values 0 and 1 make onCreateOptionsMenu
     * hide search.
     */
    public int mLastSelectedScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentHomeView = inflater.inflate(R.layout.fragment_content_home, null);
        mToolbarManager = (IToolbarManager) getActivity();
        // The same arguments Bundle is handed on to whichever child screen is created below.
        Bundle args = getArguments();

        mLastSelectedScreen = ConfigProvider.getInstance().getLastViewedPackageScreen();

        // UI type 0: bottom-up, UI type 1: tree
        if (mHomeController.getUiType() == 0) {
            // Bottom-up UI: a view pager is used only when the controller lists it among its
            // components, otherwise the plain leaf list.
            if (mHomeController.isViewPagerInComponentList()) {
                FrmViewPager fragment = new FrmViewPager();
                fragment.setArguments(args);
                // Passing true keeps the first child off the back stack, so pressing back does not
                // leave an empty container.
                loadFragment(fragment, true);
            } else {
                FrmLeafContents fragment = new FrmLeafContents();
                fragment.setArguments(args);
                loadFragment(fragment, true);
            }
        } else if (mHomeController.getUiType() == 1) {
            FrmBaseLevel fragment = new FrmBaseLevel();
            fragment.setArguments(args);
            loadFragment(fragment, true);
        }
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        // Cast the same way as the toolbar manager, so the host must also be a ScrBase.
        scrBase = (ScrBase) getActivity();

        return contentHomeView;

    }

    @Override
    public void onActivityCreated(FragmentActivity activity, int container, View view) {
        super.onActivityCreated(activity, container, view);
        if (mHomeController.getUiType() == 0) {
            FrmLeafContents fragment = new FrmLeafContents();
            loadFragment(fragment, true, activity, container);
        } else if (mHomeController.getUiType() == 1) {
            // The column count comes from resources, so it can differ by device configuration.
            int noOfColumns = activity.getResources().getInteger(R.integer.search_result_no_of_columns);
            Fragment fragment = FrmTreeLeafContents.newInstance(noOfColumns, null);
            loadFragment(fragment, true, activity, container);
        }
    }

    @Override
    public boolean onDataAvailable(Object receivedData) {
        return super.onDataAvailable(receivedData);
    }


    @Override
    public void loadFragment(Fragment fragmentObj, boolean skipBackStack) {
        // Uses the activity's manager, not getChildFragmentManager, so the child is held at
        // activity level; calling this while detached makes getActivity null.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.view_container, fragmentObj, fragmentObj.toString());
        if (!skipBackStack) {
            // When the back stack is used, the fragment must implement OnBackStackChangedListener
            // or this cast throws; the listener is added on each such call and not removed here.
            FragmentManager.OnBackStackChangedListener backStackListener = (FragmentManager.OnBackStackChangedListener) fragmentObj;
            fragmentManager.addOnBackStackChangedListener(backStackListener);
            transaction.addToBackStack(fragmentObj.getClass().getSimpleName());
        }
        // Allowing state loss avoids an exception when the activity state is already saved, but
        // such a transaction is not restored.
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void loadFragment(Fragment fragmentObj, boolean skipBackStack, FragmentActivity activity, int containerResId) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerResId, fragmentObj, fragmentObj.toString());
        if (!skipBackStack) {
            FragmentManager.OnBackStackChangedListener backStackListener = (FragmentManager.OnBackStackChangedListener) fragmentObj;
            fragmentManager.addOnBackStackChangedListener(backStackListener);
            transaction.addToBackStack(fragmentObj.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Last viewed screens 0 and 1 hide the search action once the menu is built.
        if (mLastSelectedScreen == 1 || mLastSelectedScreen == 0) {
            toggleSearchVisibility(false);
        }
    }

    @Override
    public void toggleMenuVisibility(boolean menuVisible) {
        super.toggleMenuVisibility(menuVisible);
    }

    @Override
    public void toggleSearchVisibility(boolean searchVisibility) {
        super.toggleSearchVisibility(searchVisibility);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }
}
