/*
 * Fragment that lists the content packages under one package id, read from its arguments, and also
 * receives search callbacks. onCreateView builds the view and controller only once, so a recreated
 * view reuses them. For hierarchy types other than 2 and 4 it shows a spinner and asks
 * ContentListController for packages. updateData renders a package list and can reduce root
 * packages to purchased ones. onResume sets up the toolbar: back-arrow mode registers the
 * controller for back clicks, while drawer mode reloads the package's children from
 * PackageManager. Search data from onDataAvailable is posted as event 1230 on notifier 117, which
 * FrmSearchContentResult, loaded by onActivityCreated, listens to.
 */
package com.selterio.views.content.views.merge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.features.content.views.utils.SearchReflector;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.ScrBase;
import com.selterio.views.ScrLogin;
import com.selterio.views.content.views.controllers.ContentUi.ContentListController;
import com.evmevia.customsearch.views.controller.ISearchCallbacks;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.dialogcomponent.dialog.MaterialProgressDialog;
import com.evmevia.networkcomponent.NetworkManager;
import com.evmevia.notification.EventNotifier;

import java.util.ArrayList;

public class FrmContentList extends Fragment implements ISearchCallbacks {

    public static final String EXTRA_VIEW_ID = "extra_view_id";
    private transient View mView = null;
    private transient ContentListController mContentListController;
    private transient RecyclerView mRecyclerView;
    /**
     * These four values are read from the fragment arguments in onCreateView; mIsMenuBar chooses
     * between drawer mode and back-arrow mode in onResume.
     */
    private boolean mIsMenuBar;
    private String mPackageId;
    private int mHierarchyType;
    private transient IToolbarManager mToolbarManager = null;
    private transient ContentListAdapter mContentListAdapter;
    private transient Menu mMenu;
    private boolean mIsParentAdded;
    private transient Activity mActivity = null;
    private transient LinearLayout mLlBreacrumb;
    private transient View errorView;
    /**
     * mMaterialDialog holds the progress dialog, so at most one is shown; materialDialog holds the
     * latest message dialog from showDialog, so its OK handler can dismiss it.
     */
    private transient MaterialDialog mMaterialDialog;
    private transient MaterialDialog materialDialog;


    /**
     * Returns null until onCreateView has read the arguments.
     */
    public String getPackageId() {
        return mPackageId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The controller doubles as a build-once guard: when it is already set, the inflated mView
        // is returned with its adapter and state unchanged. onDestroy clears it, so a new instance
        // builds everything again.
        if (mContentListController == null) {

            mContentListController = new ContentListController(this);

            mView = inflater.inflate(R.layout.fragment_content_list, null);

            errorView = mView.findViewById(R.id.error_view);

            mLlBreacrumb = mView.findViewById(R.id.ll_breadcrumb);

           // The keep-screen-on flag is set on the activity's window, not on this view, so it
           // lasts for the whole window.
           getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mActivity = getActivity();
            // Only ScrBase activities are used as toolbar managers; any other activity leaves
            // mToolbarManager null, and onResume then skips all toolbar setup.
            if (mActivity instanceof ScrBase) {
                mToolbarManager = (IToolbarManager) mActivity;
            }

            // Arguments must be present. A missing hierarchyType reads as 0, not -1, and missing
            // booleans read as false.
            Bundle bundle = getArguments();

            mIsMenuBar = bundle.getBoolean("showDrawer");
            mPackageId = bundle.getString("packageId");
            mHierarchyType = bundle.getInt("hierarchyType");
            mIsParentAdded = bundle.getBoolean("isParentAdded");

            mRecyclerView = (RecyclerView) mView.findViewById(R.id.rv_content);
            mRecyclerView.setHasFixedSize(true);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
            mRecyclerView.setLayoutManager(linearLayoutManager);


            // Types 2 and 4 only reveal the breadcrumb bar and fetch nothing here. Any other type,
            // for example 1, hides the bar, shows a spinner with an empty message and starts the
            // controller's package request. A null package id or type -1 loads nothing.
            if (mPackageId != null && mHierarchyType != -1) {

                if (mHierarchyType == 2 || mHierarchyType == 4) {
                    mLlBreacrumb.setVisibility(View.VISIBLE);
                } else {
                    mLlBreacrumb.setVisibility(View.GONE);
                    showProgressDialog("");
                    mContentListController.getPackages(mPackageId);
                }
            }


            // Without this call, onCreateOptionsMenu is not invoked for this fragment.
            setHasOptionsMenu(true);
        }

        ((ScrBase) mActivity).showBreadcrumbs(true);
        return mView;
    }

    /**
     * Once a package id is known, puts FrmSearchContentResult into the given container and hands
     * it contentRootView, the layout its cart badge is added to.
     */
    @Override
    public void onActivityCreated(FragmentActivity activity, int conainerId, View contentRootView) {
        if (mPackageId != null) {
            FrmSearchContentResult frmContentResultList = new FrmSearchContentResult();
            frmContentResultList.setExtraView(contentRootView);

            loadFragment(frmContentResultList, true, activity, conainerId);
        }
    }

    /**
     * Posts the search data as event 1230 on notifier 117, where FrmSearchContentResult is
     * registered; false is what the search component gets back.
     */
    @Override
    public boolean onDataAvailable(Object o) {

        ROMainNotifierFactory.getInstance().getNotifier(117).eventNotify(1230, o);

        return false;
    }


    /**
     * The expanded menu item always starts hidden, and search is also hidden when the SHOW_SEARCH
     * boolean resource is false.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.choose_sub_layout, menu);
        mMenu = menu;
        toggleMenuVisibility(false);
        if (!MainApplication.sContext.getResources().getBoolean(R.bool.SHOW_SEARCH)) {

            toggleSearchVisibility(false);
        }


    }

    /**
     * Both toggles read mMenu, so they only work after onCreateOptionsMenu has run.
     */
    public void toggleMenuVisibility(boolean isVisible) {
        MenuItem menuItem;
        menuItem = mMenu.findItem(R.id.expanded_menu);
        if (isVisible)
            menuItem.setVisible(true);
        else
            menuItem.setVisible(false);
    }

    public void toggleSearchVisibility(boolean isVisible) {
        MenuItem menuItem;
        menuItem = mMenu.findItem(R.id.search_menu);
        if (isVisible)
            menuItem.setVisible(true);
        else
            menuItem.setVisible(false);
    }

    /**
     * Replaces the container's content and tags the fragment with its toString value;
     * commitAllowingStateLoss lets this run even after the activity has saved its state.
     */
    public void loadFragment(Fragment fragment, boolean addToBackStack, FragmentActivity activity, int containerId) {


        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, fragment.toString());


        if (!addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back-arrow mode registers the controller as a listener on the toolbar's back-click
        // notifier. Drawer mode instead reloads this package's children from PackageManager before
        // switching the toolbar icon.
        if (mToolbarManager != null) {
            if (!mIsMenuBar) {

                EventNotifier backPressEventNotifier = (EventNotifier) mToolbarManager.getBackClickEventNotifier();
                backPressEventNotifier.registerListener(mContentListController, 500);
                mToolbarManager.showBackArrowHideDrawer();
            } else {
                updateData(PackageManager.getInstance().getPackagesByParentId(mPackageId));
                mToolbarManager.showDrawerHideBackArrow();
            }


            mToolbarManager.setToolbarTitle(R.string.component_contents);
            if (mContentListAdapter != null)
                mContentListAdapter.notifyDataSetChanged();

        }

        // The adapter's download listeners are registered only when the first child package has
        // hierarchy type 2; onPause unregisters them.
        if(PackageManager.getInstance().getPackagesByParentId(mPackageId).size()>=1) {
            if (((Package) PackageManager.getInstance().getPackagesByParentId(mPackageId).get(0)).getHierarchyType() == 2) {
                mContentListAdapter.registerDownloadListeners();
            }
        }

        // The cart is hidden when SEARCH_IN_ALL_ONLY_PURCHASE is 1 and shown for any other value.
        // The cast requires a ScrBase activity.
        if(MainApplication.sContext.getResources().getInteger(R.integer.SEARCH_IN_ALL_ONLY_PURCHASE)==1){
            ((ScrBase)mActivity).showCart(false);
        }else {
            ((ScrBase)mActivity).showCart(true);
        }

    }

    /**
     * Undoes the back-click registration made in onResume and requires mToolbarManager to be set.
     */
    public void unregisterListenersForBackKey() {
        EventNotifier backPressEventNotifier = (EventNotifier) mToolbarManager.getBackClickEventNotifier();
        backPressEventNotifier.unRegisterListener(mContentListController);
    }


    /**
     * Show Dialog on this activity or fragment
     *
     * @param msg    : message to be shown, usually from string.xml
     * @param title : dialog title
     */
    public void showDialog(String msg, final String title, boolean isUnsubscriptionSuccess) {

        // The dialog is built on the UI thread, so this method can be called from any thread. The
        // flag is copied into a final local for use by the inner classes.
        final Activity activity = FrmContentList.this.getActivity();
        final boolean isUnsub = isUnsubscriptionSuccess;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                materialDialog = new MaterialDialog(activity);
                materialDialog.setMessage(msg, activity.getResources().getColor(R.color.black_solid));
                materialDialog.setTitle(title, activity.getResources().getColor(R.color.black_solid));
                materialDialog.setPositiveButton(activity.getString(R.string.button_str_ok), activity.getResources()
                        .getColor(R.color.black_solid), new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        // A refresh follows only after a successful unsubscribe, once the user
                        // taps OK.
                        if(isUnsub){
                            refreshContentUI();
                        }
                    }
                });
                materialDialog.show();
            }
        });

    }

    public void refreshContentUI(){
        // Posts event 1255 on notifier 121 with no payload; this fragment does not register on
        // that notifier itself.
        ROMainNotifierFactory.getInstance().getNotifier(121).eventNotify(1255, null);
    }

    public void showProgressDialog(String message) {

        // The null check keeps only one progress dialog at a time; hideProgressDialog clears the
        // field so the next call can show a new one.
        if (mMaterialDialog == null) {

            MaterialProgressDialog materialProgressDialog = new MaterialProgressDialog(getActivity());
            LinearLayout layout = (LinearLayout) materialProgressDialog.showHorizontalProgressDialog(message);
            materialProgressDialog.setSpinnerColor(R.color.spinner_color);
            mMaterialDialog = new MaterialDialog(getActivity());
            mMaterialDialog.setContentView(layout);
            mMaterialDialog.setBackgroundColor(Color.TRANSPARENT);
            mMaterialDialog.show();
        }
    }


    public void hideProgressDialog() {
        if (mMaterialDialog != null) {
            // If the dialog exists but is not showing, the field is kept, and showProgressDialog
            // will not show another until the field is cleared.
            if (mMaterialDialog.isShowing()) {
                mMaterialDialog.dismiss();
                mMaterialDialog = null;
            }
        }
    }

    public void updateData(ArrayList<Package> packageList) {

        ArrayList<Package> filteredPackages = packageList;

        // With filter type 1, only root packages (parent id "-1") that match a purchased package
        // by id are kept. Example: roots A, B and C with only B purchased give [B]. As soon as any
        // package has another parent, the loop stops and the unfiltered list is shown.
        if (ConfigProvider.getInstance().getPackageFiltertype() == 1) {

            final ArrayList<Package> tempPackages = new ArrayList<>();
            final ArrayList<Package> purchasedPackageList = PackageManager.getInstance().getAllPurchesedPacakges();
            // The purchase filter only applies when every package is a root package
            boolean isRootLevel = true;

            for (Package aPackage : packageList) {
                if(aPackage.getParentId().equals("-1")){
                    for (Package purchasedPackage : purchasedPackageList) {
                        if (purchasedPackage.getId().equals(aPackage.getId())) {
                            tempPackages.add(aPackage);
                        }
                    }
                }else {
                    isRootLevel = false;
                    break;
                }
            }

            if (isRootLevel) {
                filteredPackages = tempPackages;
            }
        }
        final ArrayList<Package> finalPackages = filteredPackages;
        final FrmContentList currentFragment = this;
        // Creating and binding the adapter is posted to the UI thread, so updateData may be called
        // from another thread; each call replaces the adapter with a new one.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mContentListAdapter = new ContentListAdapter(mActivity, currentFragment, finalPackages, mIsParentAdded, R.layout.content_list_item, -1);
                // Remove blink animation.
                RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
                if (animator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                }
                mRecyclerView.setAdapter(mContentListAdapter);

            }

        });
    }

    /**
     * Each pause drops the controller's listeners and the adapter's download listeners, and hides
     * both the spinner and the error view.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mActivity instanceof ScrBase) {
            IToolbarManager activity = (IToolbarManager) getActivity();
        }
        mContentListController.unregisterListeners();

        if (mContentListAdapter != null) {
            mContentListAdapter.unRegisterDownloadListeners();
        }

        hideProgressDialog();
        hideErrorView();
    }

    /**
     * Clearing the controller and adapter means onCreateView's guard would build fresh ones.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        mContentListController.unregisterListeners();
        mContentListAdapter = null;
        mContentListController = null;
    }

    public void onBackPressed() {
        mActivity.onBackPressed();
    }
    @Override
    public void onActivityDestroyed() {

    }

    /**
     * Returns -1 when the activity does not implement IToolbarManager.
     */
    public int getBackClickEventType(){
         if(getActivity() instanceof IToolbarManager)
             return ((IToolbarManager)getActivity()).getBackClickEventType();
             return -1;
    }

    /**
     * Does nothing before onCreateView has found errorView; the visibility changes run on the UI
     * thread.
     */
    public void showErrorView() {
        if (errorView != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            });

        }
    }

    public void hideErrorView() {
        if (errorView != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hiding the error view also dismisses any progress dialog that is showing.
                    hideProgressDialog();
                    errorView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item starts the search activity, passing this fragment as the
        // ISearchCallbacks; the item still falls through to the default handling.
        if (item.getItemId() == R.id.search_menu) {
            new SearchReflector().startSearchActivity(getActivity(), this, null, 2);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unsubscribing requires the network. Without it, an OK-only notice is shown, and because its
     * flag is false no refresh follows.
     */
    public void handleUnsubscribe(Package p) {

        if(NetworkManager.isNetworkAvailable()) {
            showProgressDialog(getActivity().getString(R.string.unsubscribing));
            mContentListController.unsubscribePackage(p);
        }else{
            showDialog(getActivity().getString(R.string.network_not_available),"",false);
        }
    }

    /**
     * Shown by the content list and its search results (ContentListAdapter) on an activity of
     * either.
     */
    public static void showLoginDialog(final Activity activity) {
        // The dialog is kept in the shared static ScrBase.mMaterialDialog, and both button
        // handlers dismiss that field; a later call replaces it. A touch outside does not close
        // it, so only Login or Cancel do.
        ScrBase.mMaterialDialog = new MaterialDialog(activity);
        ScrBase.mMaterialDialog.setTitle(activity.getString(R.string.component_login), ContextCompat.getColor(activity, R.color.black_solid));
        ScrBase.mMaterialDialog.setMessage(R.string.login_required_message, R.color.black_solid);
        ScrBase.mMaterialDialog.setPositiveButton(activity.getString(R.string.component_login),
                ContextCompat.getColor(activity, R.color.colorPrimaryContent), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ScrBase.mMaterialDialog.dismiss();
                        showLogin(activity);
                    }
                });

        ScrBase.mMaterialDialog.setNegativeButton(activity.getString(R.string.cancel),
                ContextCompat.getColor(activity, R.color.colorPrimaryContent), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScrBase.mMaterialDialog.dismiss();

                    }
                });

        ScrBase.mMaterialDialog.setCanceledOnTouchOutside(false);
        ScrBase.mMaterialDialog.show();
    }

    private static void showLogin(Activity activity) {
        Intent intent = new Intent(activity, ScrLogin.class);
        intent.putExtra("Show skip", false);
        activity.startActivity(intent);
    }

}
