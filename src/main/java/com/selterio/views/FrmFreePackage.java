/*
 * Shows the free packages that PackageManager returns in a grid, and hosts the dialogs and
 * navigation for a FreePackageController. onCreateView builds the controller and caches the host
 * activity, which must implement IToolbarManager. onViewCreated then sets up the toolbar and the
 * grid and loads the list. The public dialog and navigation methods wrap their work in
 * runOnUiThread on the cached activity, so they can be called from any thread. Controller
 * listeners are registered in onResume and removed in onPause.
 */
package com.selterio.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selterio.R;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.features.content.views.utils.GridViewItemSpacingDecoration;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.controllers.FreePackageController;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.dialogcomponent.dialog.MaterialProgressDialog;

import java.util.ArrayList;

public class FrmFreePackage extends Fragment {

    /**
     * The host activity cast to the toolbar interface; the cast in onCreateView throws
     * ClassCastException if the activity does not implement it.
     */
    private IToolbarManager mToolbarManager = null;
    private FreePackageController mFreePackageController;
    /**
     * Holds the most recent progress or error dialog built here, so the hide and show calls act on
     * whichever was created last.
     */
    private MaterialDialog mMaterialDialog = null;
    /**
     * Cached in onCreateView; every runOnUiThread call below goes through this reference rather
     * than getActivity().
     */
    private FragmentActivity mActivity = null;
    private RecyclerView mRvFreePackage = null;
    private FreePackageAdapter mFreePackageAdapter;
    private ArrayList<Package> mFreePackageList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mToolbarManager = (IToolbarManager) getActivity();

        // Created on every onCreateView, so a recreated view gets a fresh controller bound to this
        // fragment.
        mFreePackageController = new FreePackageController(this);

        mActivity = getActivity();

        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        return inflater.inflate(R.layout.fragment_free_package, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUi();
    }

    private void initUi() {
        /*Set Toolbar*/
        mToolbarManager.showDrawerHideBackArrow();
        mToolbarManager.setToolbarTitle(R.string.component_free_package);


        // Non-null here because initUi runs from onViewCreated.
        if (getView() != null) {
            mRvFreePackage = (RecyclerView) getView().findViewById(R.id.rv_free_package);

            //Set GridLayout
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), getActivity().getResources().getInteger(R.integer.mg_ui_no_of_columns));
            // The column count comes from an integer resource, so it can differ by screen
            // configuration.
            mRvFreePackage.setLayoutManager(mLayoutManager);
            GridViewItemSpacingDecoration deco = new GridViewItemSpacingDecoration(getActivity(), R.dimen.catalogue_grid_horizontal_margin);
            mRvFreePackage.addItemDecoration(deco);
            // On the first setup the adapter field is still null, so this attaches nothing and
            // showFreePackages creates and binds the adapter. When the same fragment instance
            // builds its view again, this reattaches the existing adapter.
            mRvFreePackage.setAdapter(mFreePackageAdapter);

            showFreePackages();
        }


    }

    /**
     * Re-reads the free list from PackageManager on each call. The first call creates the adapter
     * and binds it; later calls hand the new list to the existing adapter and redraw every item.
     * mRvFreePackage must already be set, so this has to follow initUi.
     */
    public void showFreePackages() {
        mFreePackageList = PackageManager.getInstance().getFreePackages();
        if (mFreePackageAdapter == null) {
            mFreePackageAdapter = new FreePackageAdapter(this, mFreePackageList);
            mRvFreePackage.setAdapter(mFreePackageAdapter);
        } else {
            mFreePackageAdapter.updatePackageList(mFreePackageList);
            mFreePackageAdapter.notifyDataSetChanged();
        }
    }

    public void showProgressDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Builds a new dialog only when none is tracked or the tracked one is no longer
                // showing, so repeated calls don't stack spinners.
                if (mMaterialDialog == null || !mMaterialDialog.isShowing()) {
                    MaterialProgressDialog materialProgressDialog = new MaterialProgressDialog(getActivity());
                    LinearLayout linearLayout = (LinearLayout) materialProgressDialog.showHorizontalProgressDialog("");
                    materialProgressDialog.setSpinnerColor(R.color.spinner_color);
                    mMaterialDialog = new MaterialDialog(getActivity());
                    mMaterialDialog.setContentView(linearLayout);
                    mMaterialDialog.setBackgroundColor(Color.TRANSPARENT);
                    // Touching outside does not close the spinner; it stays until
                    // hideProgressDialog or showErrorDialog dismisses it.
                    mMaterialDialog.setCanceledOnTouchOutside(false);
                    mMaterialDialog.show();
                }
            }
        });

    }

    public void hideProgressDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Dismisses whichever dialog the field holds; before any dialog exists it does
                // nothing.
                if (mMaterialDialog != null) {
                    mMaterialDialog.dismiss();
                }
            }
        });
    }

    public void showErrorDialog(String error) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Closes any open progress or error dialog first, so the error replaces it rather
                // than appearing on top.
                if (mMaterialDialog != null) {
                    mMaterialDialog.dismiss();
                }

                final FragmentActivity activity = getActivity();
                mMaterialDialog = new MaterialDialog(activity);
                mMaterialDialog.setTitle(getString(R.string.error_dialog_title), ContextCompat.getColor(activity,
                        R.color.black_solid));
                mMaterialDialog.setMessage(error, ContextCompat.getColor(activity, R.color.black_solid));
                mMaterialDialog.setPositiveButton(getString(R.string.ok),
                        ContextCompat.getColor(activity, R.color.colorPrimaryContent),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMaterialDialog.dismiss();
                    }
                });
                mMaterialDialog.show();
            }
        });
    }

    /**
     * Swaps the given fragment into the activity's fragment_container. When addToBackStack is
     * true, the entry is named after FrmPackageInfo. commitAllowingStateLoss lets the change go
     * through even after the activity has saved its state; in that case the change is not part of
     * the saved state.
     */
    public void loadFragment(final Fragment fragment, final boolean addToBackStack) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                if (addToBackStack) {
                    fragmentTransaction.addToBackStack(FrmPackageInfo.class.getSimpleName());
                }
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Returns null until showFreePackages has created the adapter.
     */
    public Package getSelectedPackage() {
        if (mFreePackageAdapter != null) {
            return mFreePackageAdapter.getSelectedPackage();
        } else {
            return null;
        }
    }

    public void showDescriptionDialog(Package pkg) {
        // A local dialog, separate from the mMaterialDialog field, so showing a description leaves
        // the tracked progress or error dialog untouched.
        final MaterialDialog mMaterialDialog = new MaterialDialog(getContext());
        mMaterialDialog.setTitle(pkg.getName(), ContextCompat.getColor(getContext(),
                R.color.black_solid));
        mMaterialDialog.setMessage(pkg.getDescription(), ContextCompat.getColor(getContext(),
                R.color.black_solid));
        mMaterialDialog.setPositiveButton(getString(R.string.button_str_ok),
                ContextCompat.getColor(getContext(), R.color.colorPrimaryContent), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.setPositiveListener(null);
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mToolbarManager != null) {
            mToolbarManager.showDrawerHideBackArrow();
        }

        // Pairs with unregisterListeners in onPause; onCreateView has already created the
        // controller by this point.
        mFreePackageController.registerListeners();
    }


    @Override
    public void onPause() {

        // Unregisters before super.onPause, mirroring the registration in onResume.
        mFreePackageController.unregisterListeners();
        super.onPause();
    }
}
