/*
 * Builds the package info page and, when its button is pressed, starts a preview load of that
 * package's data and waits for the result. onClick registers this controller on the data
 * provider's notifier. eventNotify then handles the loaded or error event, removes that
 * registration and either opens the content home or shows an error. The same controller also takes
 * back-click events from the page's notifier, which registerListeners and unregisterListeners
 * attach and detach.
 */
package com.selterio.views.controllers;

import android.os.Bundle;
import android.view.View;

import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;
import com.selterio.R;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.Plan;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.rodataprovider.notification.RODataProviderNotifierFactory;
import com.selterio.views.FrmPackageInfo;
import com.selterio.views.content.views.FrmContentHome;

/**
 * Controller of FrmPackageInfo. Preview opens the content of a package: the package becomes the
 * current one (FrmPackageInfo restores the previous one), its metadata is loaded and the content
 * home is shown. Without a licence its items play their preview URL or stay locked.
 */
public class PackageInfoController implements View.OnClickListener, IEventListener {
    /**
     * The page this controller acts on; the package id, dialogs and navigation all come from it.
     */
    private final FrmPackageInfo mFrmPackageInfo;

    public PackageInfoController(FrmPackageInfo frmPackageInfo) {
        mFrmPackageInfo = frmPackageInfo;
    }

    /** The info page of pkg; the price is that of the first plan, if the package has one. */
    public static FrmPackageInfo newPackageInfo(Package pkg) {
        Bundle bundle = new Bundle();
        bundle.putString(FrmPackageInfo.PACKAGE_ID, pkg.getId());
        bundle.putString(FrmPackageInfo.PACKAGE_NAME, pkg.getName());
        bundle.putString(FrmPackageInfo.PACKAGE_DESC, pkg.getDescription());
        // Only the first price of the first plan is stored. With no plans, or a first plan with no
        // prices, the bundle gets no price or currency at all.
        if (pkg.getPlans() != null && pkg.getPlans().size() > 0) {
            Plan plan = pkg.getPlans().get(0);
            if (plan.getPriceDetails().size() > 0) {
                bundle.putDouble(FrmPackageInfo.PACKAGE_PRICE, plan.getPriceDetails().get(0).getPrice());
                bundle.putString(FrmPackageInfo.PACKAGE_CURRENCY, plan.getPriceDetails().get(0).getCurrency());
            }
        }
        FrmPackageInfo fragment = new FrmPackageInfo();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        String packageId = mFrmPackageInfo.getPackageId();
        mFrmPackageInfo.showProgressDialog();
        // Registering before getData means a load that completes quickly still reaches
        // eventNotify; the progress dialog shown above stays until that event arrives.
        RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).registerListener(this, 500);
        PackageManager.getInstance().setPreviewPackageId(packageId);
        MasterDataProvider.getInstance(mFrmPackageInfo.getActivity()).getData(packageId);
    }

    public void registerListeners() {
        EventNotifier backNotifier = mFrmPackageInfo.getBackClickEventNotifier();
        if (backNotifier != null) {
            backNotifier.registerListener(this, 500);
        }
    }

    public void unregisterListeners() {
        EventNotifier backNotifier = mFrmPackageInfo.getBackClickEventNotifier();
        if (backNotifier != null) {
            backNotifier.unRegisterListener(this);
        }
        // The data listener is dropped here as well, so a load still pending when the page goes
        // away cannot reach it.
        RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).unRegisterListener(this);
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // A back click is handled and answered with 1; every other event, whether handled or not,
        // returns 3.
        if (eventType == mFrmPackageInfo.getBackClickEventType()) {
            mFrmPackageInfo.onBackPressed();
            return 1;
        }
        if (eventType == MasterDataProvider.EVENT_METADATA_LOADED || eventType == MasterDataProvider.EVENT_METADATA_ERROR) {
            // Either result ends the wait, so the listener is removed at once and a later provider
            // event cannot navigate a second time.
            RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).unRegisterListener(this);
            mFrmPackageInfo.hideProgressDialog();
            if (eventType == MasterDataProvider.EVENT_METADATA_LOADED) {
                mFrmPackageInfo.loadFragment(new FrmContentHome(), true);
            } else {
                mFrmPackageInfo.showErrorDialog(mFrmPackageInfo.getString(R.string.failed_to_load_error_msg));
            }
        }
        return 3;
    }
}
