/*
 * Shows a flat, scrollable list of packages supplied by a ListLeafController, with a progress
 * dialog until data arrives and an error card when there is none. The root view and controller are
 * built once and reused on later view creations. The controller is started in onCreateView and
 * onResume, and stopped in onPause and onDestroyView. updateData hides the dialog, keeps the new
 * map when the page title allows it, then shows either the list or the error card. When the last
 * viewed screen is 1, the controller is registered with the toolbar's back-click notifier while
 * the fragment is resumed.
 */
package com.selterio.views.content.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selterio.R;
import com.selterio.features.content.views.common.FrmBaseContentHome;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.toolbarinterface.IToolbarManager;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.dialogcomponent.dialog.MaterialProgressDialog;
import com.evmevia.notification.EventNotifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * @Description A fragment to display the all packages under the parent package
 */
public class FrmListLeafContent extends Fragment {

    /**
     * Inflated once and returned again on every later onCreateView.
     */
    public View mFrmListLeafContent = null;
    private RecyclerView mRecyclerView = null;
    private ListLeafController mListLeafController = null;
    private LinearLayoutManager mLinearLayoutManager = null;
    private ListLeafAdapter mListLeafAdapter;
    private String mCurrentPageTitle = null;
    /**
     * Maps each parent package to its children; only the child lists are shown, in the map's
     * insertion order.
     */
    private LinkedHashMap<Package, ArrayList<Package>> mCurrentPageData;
    private View mErrorMessageCardView;
    private int mLastselectedScreen;
    private MaterialDialog mMaterialDialog;

    /**
     * Toolbar manager object to get access of toolbar management interface.
     */
    private IToolbarManager mToolbarManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The controller is null only on the first call, so later calls skip inflation and reuse
        // the cached view and RecyclerView.
        if (mListLeafController == null) {
            mFrmListLeafContent = inflater.inflate(R.layout.frm_list_leaf_content, null);
            mListLeafController = new ListLeafController(this);

            // Linear Layout Manager
            mRecyclerView = (RecyclerView) mFrmListLeafContent.findViewById(R.id.rv_linear_contents_view);
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mRecyclerView.setHasFixedSize(true);

            mLinearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            mErrorMessageCardView = mFrmListLeafContent.findViewById(R.id.error_view);

        }

        if (mListLeafController != null) {
            // Runs here and again in onResume, so on first display init is called twice.
            mListLeafController.init();
        }

        mLastselectedScreen = ConfigProvider.getInstance().getLastViewedPackageScreen();
        // Show progress dialog
        if (!FrmBaseContentHome.sIsSearchVisible) {
            showProgressDialog();
        }

        return mFrmListLeafContent;
    }

    /**
     * This method shows the progress dialog on the UI
     */
    private void showProgressDialog() {
        // A non-null dialog blocks a second one, so repeated calls show at most one.
        if (mMaterialDialog == null) {
            // Showing hideProgressDialog on the center of the screen
            MaterialProgressDialog progressDialog = new MaterialProgressDialog(getActivity());
            LinearLayout linearLayout = (LinearLayout) progressDialog.showHorizontalProgressDialog("");
            progressDialog.setSpinnerColor(R.color.spinner_color);
            mMaterialDialog = new MaterialDialog(getActivity());
            mMaterialDialog.setContentView(linearLayout);
            mMaterialDialog.setBackgroundColor(Color.TRANSPARENT);
            mMaterialDialog.show();
        }
    }

    /**
     * This method hides the progress dialog on the UI
     */
    public void hideProgressDialog() {
        if (mMaterialDialog != null) {
            // A dialog that exists but is not showing keeps its reference, which also keeps
            // showProgressDialog from creating a new one.
            if (mMaterialDialog.isShowing()) {
                mMaterialDialog.dismiss();
                mMaterialDialog = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListLeafController != null) {
            mListLeafController.init();
        }

        if (getActivity() instanceof IToolbarManager) {
            mToolbarManager = (IToolbarManager) getActivity();
            // Screen 0 sets the free-package title; screen 1 registers for back clicks; any other
            // screen shows the drawer instead of the back arrow when visible.
            if (mLastselectedScreen == 0) {
                mToolbarManager.setToolbarTitle(getResources().getString(R.string.component_free_package));

            }
            if (mLastselectedScreen == 1) {
                ((EventNotifier) mToolbarManager.getBackClickEventNotifier()).registerListener(mListLeafController, 500);
            } else if (isVisible()) {
                mToolbarManager.showDrawerHideBackArrow();
            }
        }
    }

    public void loadFragment(Fragment fragmentObj) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adds to the child manager without replacing or using the back stack, so repeated calls
        // stack fragments in view_container.
        transaction.add(R.id.view_container, fragmentObj, fragmentObj.toString());

        transaction.commitAllowingStateLoss();
    }

    /**
     * Display the error messages
     */
    private void showErrorMessage() {
        mRecyclerView.setVisibility(View.GONE);
        mErrorMessageCardView.setVisibility(View.VISIBLE);
    }

    public void showContentsView() {
        // Shows the list first; a null map then switches straight back to the error card.
        mRecyclerView.setVisibility(View.VISIBLE);
        mErrorMessageCardView.setVisibility(View.GONE);
        if (mCurrentPageData == null) {
            showErrorMessage();
        } else {
            ArrayList<Package> contents = new ArrayList<>();
            // Flattens the child lists in order, for example {A:[a1,a2], B:[b1]} gives [a1,a2,b1];
            // the keys A and B are not shown.
            for (ArrayList<Package> levelContents : mCurrentPageData.values()) {
                contents.addAll(levelContents);
            }
            // A new adapter is built on every call rather than updating the old one.
            mListLeafAdapter = new ListLeafAdapter(this, contents);
            mRecyclerView.setAdapter(mListLeafAdapter);
            // Puts the list back at the top after the adapter is swapped.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollToPosition(0);
                }
            });
        }
    }

    public void updateData(String key, LinkedHashMap<Package, ArrayList<Package>> currentPageData) {
        hideProgressDialog();
        // New data is kept only when no page title is set or the title equals key; otherwise the
        // earlier map stays and is shown again.
        if (mCurrentPageTitle == null || (mCurrentPageTitle != null && mCurrentPageTitle.equals(key))) {
            mCurrentPageData = currentPageData;
        }
        // Both null and an empty map show the error card and skip the list.
        if (mCurrentPageData == null || mCurrentPageData.size() == 0) {
            showErrorMessage();
            return;
        }

        showContentsView();

    }


    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof IToolbarManager) {
            IToolbarManager toolbarManager = (IToolbarManager) getActivity();
            // Mirrors the registration in onResume so the controller gets no back clicks while
            // paused.
            if (mLastselectedScreen == 1) {
                ((EventNotifier) toolbarManager.getBackClickEventNotifier()).unRegisterListener(mListLeafController);
            }
        }
        if (mListLeafController != null) {
            mListLeafController.deinit();
        }

    }


    public void onBackPressed() {
        getActivity().onBackPressed();
    }

    /**
     * Returns -1 when the host does not implement IToolbarManager.
     */
    public int getBackClickEventType() {
        if (getActivity() instanceof IToolbarManager) {
            IToolbarManager toolbarManager = (IToolbarManager) getActivity();
            return toolbarManager.getBackClickEventType();
        }
        return -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses whether or not it is showing, unlike hideProgressDialog.
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
            mMaterialDialog = null;
        }
        if (mListLeafController != null) {
            mListLeafController.deinit();
        }
    }
}
