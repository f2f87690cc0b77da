/*
 * Lists the user's active licenses from LicenseManager, or shows an error message when there are
 * none, with a floating button handled by MyPackageController. The license list is first read in
 * the constructor and bound when the view is built, once per instance. Every onResume re-reads the
 * list and switches between the list and the error view. Controller listeners are registered in
 * onResume and removed in onPause.
 */
package com.selterio.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.controllers.MyPackageController;
import com.evmevia.logger.Log;

import java.util.ArrayList;

public class FrmMyPackage extends Fragment {


    private IToolbarManager mToolbarManager = null;
    private View mErrorView = null;
    private FloatingActionButton mFab;
    private RecyclerView mRecyclerView;
    private View view;
    private MyPackageAdapter mAdapter;
    private MyPackageController mMyPackageController;
    private ArrayList<License> mLicenseList;
    private final String TAG = "FrmMyPackage: ";


    public FrmMyPackage() {
        Log.log(4, TAG + " FrmMyPackage: ");
        // Read at construction, before any view exists, so the adapter built in onCreateView
        // starts from this snapshot.
        mLicenseList = LicenseManager.getInstance().getActivePackageByUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view only on the first call for this instance; later calls return the
        // retained view.
        if (mMyPackageController == null) {
            mMyPackageController = new MyPackageController(this);

            view = inflater.inflate(R.layout.fragment_my_package, null);

            mFab = (FloatingActionButton) view.findViewById(R.id.add_package);
            // The controller itself receives the button's clicks.
            mFab.setOnClickListener(mMyPackageController);

            mErrorView = view.findViewById(R.id.error_view);

            mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_my_package);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Tells RecyclerView that item changes don't alter its own size, so it can skip a full
            // relayout for them.
            mRecyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            mToolbarManager = (IToolbarManager) getActivity();
            setTitle(getString(R.string.my_packages_title));
            // Binds the adapter now, so refreshPackageList in the following onResume finds
            // mAdapter set.
            showPackageView();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mToolbarManager != null) {
            mToolbarManager.showDrawerHideBackArrow();
        }
        ((ScrBase) getActivity()).showCart(false);

        mMyPackageController.registerListeners();
        refreshPackageList();
    }


    public void refreshPackageList() {
        Log.log(4, TAG + " refreshPackageList: mAdapter: " + mAdapter);
        // Does nothing before the adapter exists. A null or empty list hides the list and shows
        // the "not available" message; otherwise the list view is restored and the adapter
        // reloaded.
        if (mAdapter != null) {
            mLicenseList = LicenseManager.getInstance().getActivePackageByUserId();
            if (mLicenseList != null && mLicenseList.size() > 0) {
                mErrorView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.updateAdapter(mLicenseList);
                mAdapter.notifyDataSetChanged();
            } else {
                showErrorView(getString(R.string.msg_packages_not_available));
            }
        }
    }

    private void showErrorView(String errMessage) {
        mRecyclerView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        TextView txtErrorMessage = (TextView) mErrorView.findViewById(R.id.tv_error_msg);
        txtErrorMessage.setText(errMessage);
    }


    /*Shows packages information.*/
    public void showPackageView() {
        // Creates a new adapter from the current mLicenseList and replaces the one on the list.
        mAdapter = new MyPackageAdapter(this, mLicenseList);

        mRecyclerView.setAdapter(mAdapter);
    }

    private void setTitle(String title) {
        mToolbarManager.setToolbarTitle(title);
    }

    public void launchActivationScreen() {
        Intent intent = new Intent(getActivity(), ScrGetLicense.class);
        // Opens ScrGetLicense with "Skip_Login" set to false.
        intent.putExtra("Skip_Login", false);
        startActivity(intent);
    }

    public String getSelectedPackage() {
        // Null until showPackageView has created the adapter.
        return mAdapter != null ? mAdapter.getSelectedPackage() : null;
    }

    @Override
    public void onPause() {
        // Paired with registerListeners in onResume.
        mMyPackageController.unregisterListeners();
        super.onPause();
    }
}
