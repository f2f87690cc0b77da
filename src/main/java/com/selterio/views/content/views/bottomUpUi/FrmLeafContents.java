/*
 * Hosts a leaf content page that a LeafContentController feeds through updateData. The page
 * arrives as an ordered map from each section package to its child packages and is shown as a
 * vertical list of ContentLinearViewAdapter sections, or as an error card when it is null or
 * empty. A separate entry point, showContentsView with a package list, fills a single grid using
 * the same adapter choice rules. A progress dialog opens when the view is created unless a search
 * flag is set. It closes when data arrives, on resume for screens other than 1, and when the view
 * is destroyed. The controller is started on view creation and resume and stopped on pause and
 * view destruction; for screen 1 it is also registered as a back-click listener between resume and
 * pause.
 */
package com.selterio.views.content.views.bottomUpUi;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.features.content.views.common.FrmBaseContentHome;
import com.selterio.features.content.views.utils.GridRecyclerView;
import com.selterio.features.content.views.utils.VerticalSpaceItemDecoration;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.content.views.ListLeafAdapter;
import com.selterio.views.content.views.controllers.bottomUpUi.LeafContentController;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.dialogcomponent.dialog.MaterialProgressDialog;
import com.evmevia.notification.EventNotifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FrmLeafContents extends Fragment implements
        FragmentManager.OnBackStackChangedListener {
    /**
     * Inflated once per fragment instance and returned again on later onCreateView calls.
     */
    private View mLeafContntView;
    private LeafContentController mLeafContentController;
    private MaterialDialog mMaterialDialog;
    private VerticalSpaceItemDecoration mVerticalSpaceDecor;
    /**
     * Last accepted page data; null until updateData accepts a map.
     */
    private LinkedHashMap<Package, ArrayList<Package>> mCurrentPageData;
    /**
     * Compared with incoming titles in updateData; while it is null every update is accepted.
     */
    private String mCurrentPageTitle = null;

    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mLinearRecyclerView;

    private GridRecyclerView mRecyclerView;
    private View mErrorMessageCardView;
    /**
     * Kept across grid updates in the new-UI mode, so later calls only swap its data.
     */
    private ContentViewAdapter mAdapterc;
    private IToolbarManager mToolbarManager;

    // This var stores the last selected screen
    private int mLastselectedScreen;

    private ContentLinearViewAdapter mContentLinearViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The controller also acts as a created-once flag. Inflation, view lookups and the spinner
        // child happen only the first time, and a recreated view reuses the same hierarchy.
        if (mLeafContentController == null) {
            mLeafContentController = new LeafContentController(this);

            mLeafContntView = inflater
                    .inflate(R.layout.fragment_leaf_content, null);
            mLinearRecyclerView = (RecyclerView) mLeafContntView.findViewById(R.id.rv_contents_linear_view);

            mRecyclerView = (GridRecyclerView) mLeafContntView.findViewById(R.id.rv_contents_grid_view);

            mLinearRecyclerView.setHasFixedSize(true);
            mLinearLayoutManager = new LinearLayoutManager(getActivity());
            mLinearRecyclerView.setLayoutManager(mLinearLayoutManager);

            mErrorMessageCardView = mLeafContntView.findViewById(R.id.error_view);

            // Adds no spinner when the child manager already holds a fragment in the container,
            // which prevents a second spinner after restored state.
            if (mLeafContentController.isSpinnerInComponentList()
                    && getChildFragmentManager().findFragmentById(R.id.view_container) == null) {
                FrmSpinner frmSpinner = new FrmSpinner();
                loadFragment(frmSpinner);
            }
        }
        // Runs on each view creation, and onResume runs it again.
        if (mLeafContentController != null) {
            mLeafContentController.init();
        }

        //get the last screen
        mLastselectedScreen = ConfigProvider.getInstance().getLastViewedPackageScreen();

        // No progress dialog is shown while search is visible or active.
        if (!(FrmBaseContentHome.sIsSearchVisible || FrmBaseContentHome.sIsInSearch)) {
            showProgressDialog();
        }

        return mLeafContntView;
    }

    private void showProgressDialog() {
        // Only one dialog is built at a time; a call while one exists does nothing.
        if (mMaterialDialog == null) {
            MaterialProgressDialog progressDialog = new MaterialProgressDialog(getActivity());

            LinearLayout linearHorizontal = (LinearLayout) progressDialog.showHorizontalProgressDialog("");
            progressDialog.setSpinnerColor(R.color.spinner_color);

            mMaterialDialog = new MaterialDialog(getActivity());
            mMaterialDialog.setContentView(linearHorizontal);
            mMaterialDialog.setBackgroundColor(Color.TRANSPARENT);
            mMaterialDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
            mMaterialDialog.dismiss();
            // Clearing the field lets the next showProgressDialog build and show a new dialog.
            mMaterialDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLeafContentController != null) {
            mLeafContentController.init();
        }

        if (getActivity() instanceof IToolbarManager) {
            mToolbarManager = (IToolbarManager) getActivity();

            // Screen 0 sets the free-package title. Screen 1 switches to a back arrow and routes
            // back clicks to the controller. Any other value, including 0, shows the drawer when
            // the fragment is visible and closes the progress dialog.
            if(mLastselectedScreen == 0)
            {
                mToolbarManager.setToolbarTitle(getResources().getString(R.string.component_free_package));
            }

            if(mLastselectedScreen == 1)
            {
                EventNotifier mBackClickEventNotifier = (EventNotifier) mToolbarManager
                        .getBackClickEventNotifier();
                // Registered with 500 as the second argument. onPause unregisters under the same
                // screen check, so each resume is paired with one removal.
                mBackClickEventNotifier.registerListener(mLeafContentController, 500);

                mToolbarManager.showBackArrowHideDrawer();
            }
            else
            {
                if (isVisible()) {
                    mToolbarManager.showDrawerHideBackArrow();
                }
                hideProgressDialog();
            }
        }
    }

    public void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        transaction.add(R.id.view_container, fragment, fragment.toString());
        // Commits even after the activity has saved its state, so the add does not throw; the add
        // may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void showErrorMessage() {
        mLinearRecyclerView.setVisibility(View.GONE);
        mErrorMessageCardView.setVisibility(View.VISIBLE);
    }

    private void showContentsView() {
        mLinearRecyclerView.setVisibility(View.VISIBLE);
        mErrorMessageCardView.setVisibility(View.GONE);

        // Null data falls back to the error card right after the list was made visible.
        if(mCurrentPageData == null)
        {
            showErrorMessage();
            return;
        }

        // A new adapter on each refresh rebuilds every section from the current map.
        mContentLinearViewAdapter = new ContentLinearViewAdapter(this, mCurrentPageData);

        mLinearRecyclerView.setAdapter(mContentLinearViewAdapter);

        // Activity.runOnUiThread runs the scroll at once when called on the UI thread and queues
        // it otherwise. Either way, the list starts at its first section after new data.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLinearRecyclerView.scrollToPosition(0);
            }
        });
    }

    public void showContentsView(ArrayList<Package> packages)
    {
        mRecyclerView.setVisibility(View.VISIBLE);
        // Removing the previous decoration before adding the new one keeps the spacing from
        // stacking up over repeated calls.
        mRecyclerView.removeItemDecoration(mVerticalSpaceDecor);
        mVerticalSpaceDecor = new VerticalSpaceItemDecoration((int) getActivity().getResources().getDimension(R.dimen.card_view_spacing));
        mRecyclerView.addItemDecoration(mVerticalSpaceDecor);

        mRecyclerView.setVisibility(View.VISIBLE);
        if (ConfigProvider.getInstance().getColumnUIsTyle() == 3)
        {
            ListLeafAdapter listHighLatAdapter = new ListLeafAdapter(this, packages);
            mRecyclerView.setAdapter(listHighLatAdapter);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setLayoutManager(layoutManager);
        }
        else if (MainApplication.sContext.getResources().getInteger(
                R.integer.show_new_content_home) == 1)
        {
            // The first call creates and installs the adapter and turns off change animations.
            // Later calls push the new packages into it and refresh all items.
            if (mAdapterc == null) {
                mAdapterc = new ContentViewAdapter(this, packages);

                mRecyclerView.setAdapter(mAdapterc);
                RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
                if (animator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                }
            } else {
                mAdapterc.updateAdapter(packages);
                mAdapterc.notifyDataSetChanged();

            }
            // Every branch replaces the layout manager on every call.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getActivity().getResources()
                    .getInteger(R.integer.no_of_columns_for_new_UI));
            mRecyclerView.setLayoutManager(layoutManager);

        }
        else {
            ContentGridViewAdapter adapter = new ContentGridViewAdapter(this, packages);
            mRecyclerView.setAdapter(adapter);

            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getActivity().getResources().getInteger(R.integer.no_of_columns));
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setLayoutManager(layoutManager);
        }
    }

    public void updateData(String title, LinkedHashMap<Package, ArrayList<Package>> pageData) {
        hideProgressDialog();

        // Accepts the data when no title is stored or when the incoming title equals it; otherwise
        // the earlier map stays and is shown again.
        if (mCurrentPageTitle == null
                || (mCurrentPageTitle != null && mCurrentPageTitle.equals(title))) {
            mCurrentPageData = pageData;
        }

        // An empty map, with zero sections, shows the error card; a map of three sections shows
        // three list rows.
        if (mCurrentPageData == null || mCurrentPageData.size() == 0) {
            showErrorMessage();
        } else {
            showContentsView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() instanceof IToolbarManager) {
            IToolbarManager mToolbarManager = (IToolbarManager) getActivity();
            // Mirrors the registration in onResume.
            if(mLastselectedScreen == 1) {
                EventNotifier mBackClickEventNotifier = (EventNotifier) mToolbarManager
                        .getBackClickEventNotifier();
                mBackClickEventNotifier.unRegisterListener(mLeafContentController);
            }
        }

        // Stops the controller on each pause; onResume starts it again.
        if (mLeafContentController != null) {
            mLeafContentController.deinit();
        }
    }

    @Override
    public void onBackStackChanged()
    {

    }

    public void onBackPressed() {

        getActivity().onBackPressed();
    }

    /**
     * Returns the activity's back-click event type, or -1 when the activity does not manage the
     * toolbar.
     */
    public int getBackClickEventType() {
        if (getActivity() instanceof IToolbarManager) {
            IToolbarManager mToolbarManager = (IToolbarManager) getActivity();
            return mToolbarManager.getBackClickEventType();
        }

        return -1;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Closes a dialog that is still open when the view goes away.
        hideProgressDialog();
        if (mLeafContentController != null)
        {
            mLeafContentController.deinit();
        }
    }
}
