/*
 * While the screen is resumed, takes package clicks from notifier 116. If the config holds a free
 * package id, it also loads that package's tree with a progress dialog. eventNotify opens a
 * package's info page, shows a description dialog on the UI thread, or handles the single
 * load/error event by hiding progress and showing the list. unregisterListeners drops both
 * registrations.
 */
package com.selterio.views.controllers;

import android.app.Activity;

import com.evmevia.notification.IEventListener;
import com.selterio.R;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.AppConfigSettings;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.rodataprovider.notification.RODataProviderNotifierFactory;
import com.selterio.views.FrmFreePackage;

/**
 * Controller of FrmFreePackage. While resumed it refreshes the app's free package from the
 * server and takes the clicks FreePackageAdapter posts on notifier 116: a package opens its info
 * page, the info icon shows its description.
 */
public class FreePackageController implements IEventListener {
    public static final int NOTIFIER_ID = 116;
    /**
     * For both click events, the data must be a Package, because eventNotify casts it.
     */
    public static final int EVENT_OPEN_PACKAGE = 1270;
    public static final int EVENT_SHOW_DESCRIPTION = 1271;
    private final FrmFreePackage mFrmFreePackage;

    public FreePackageController(FrmFreePackage frmFreePackage) {
        mFrmFreePackage = frmFreePackage;
    }

    public void registerListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(NOTIFIER_ID).registerListener(this, 500);
        long freePackageId = AppConfigSettings.getInstance().getFreePackageId();
        // With an id of 0 or less, no load is made and no progress dialog is shown; only click
        // handling is set up.
        if (freePackageId > 0) {
            mFrmFreePackage.showProgressDialog();
            RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).registerListener(this, 500);
            // The provider takes the id as text, so 42 becomes "42".
            MasterDataProvider.getInstance(mFrmFreePackage.getActivity()).getData(String.valueOf(freePackageId));
        }
    }

    public void unregisterListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(NOTIFIER_ID).unRegisterListener(this);
        RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).unRegisterListener(this);
    }

    @Override
    public int eventNotify(int eventType, final Object data) {
        Activity activity = mFrmFreePackage.getActivity();
        // When the fragment is detached, every event returns 3 with no action, including a load
        // event, so the data-provider registration remains until unregisterListeners.
        if (activity == null) {
            return 3;
        }
        switch (eventType) {
            case EVENT_OPEN_PACKAGE:
                mFrmFreePackage.loadFragment(PackageInfoController.newPackageInfo((Package) data), true);
                return 1;
            case EVENT_SHOW_DESCRIPTION:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFrmFreePackage.showDescriptionDialog((Package) data);
                    }
                });
                return 1;
            case MasterDataProvider.EVENT_METADATA_LOADED:
            case MasterDataProvider.EVENT_METADATA_ERROR:
                // The handling is one-shot: later provider events are not handled until
                // registerListeners runs again.
                RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).unRegisterListener(this);
                mFrmFreePackage.hideProgressDialog();
                // The list is shown even after an error, from whatever data is stored, with the
                // error dialog on top.
                mFrmFreePackage.showFreePackages();
                if (eventType == MasterDataProvider.EVENT_METADATA_ERROR) {
                    mFrmFreePackage.showErrorDialog(mFrmFreePackage.getString(R.string.str_network_error));
                }
                break;
        }
        // Click events return 1. Load, error and unknown events reach this return of 3.
        return 3;
    }
}
