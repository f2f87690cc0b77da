/*
 * Refreshes the purchased-package list whenever licences change or the free package's tree
 * finishes loading. registerListeners joins notifier 102 and, if a free package id is configured,
 * the master data notifier, and requests that tree. eventNotify posts a list refresh to the UI
 * thread for events 1206, 1228 and a successful load. unregisterListeners drops both
 * registrations.
 */
package com.selterio.views.controllers;

import android.app.Activity;
import android.view.View;

import com.evmevia.notification.IEventListener;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.dataproviders.AppConfigSettings;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.rodataprovider.notification.RODataProviderNotifierFactory;
import com.selterio.views.FrmMyPackage;

/**
 * Controller of FrmMyPackage: the add-package button opens the activation screen, and a licence
 * change on notifier 102 (token licence 1206, licence sync 1228) refreshes the list, as does the
 * app's free package tree, loaded while resumed as on the free package list.
 */
public class MyPackageController implements View.OnClickListener, IEventListener {
    private final FrmMyPackage mFrmMyPackage;

    public MyPackageController(FrmMyPackage frmMyPackage) {
        mFrmMyPackage = frmMyPackage;
    }

    @Override
    public void onClick(View v) {
        // Every click routed to this listener opens the activation screen, whatever view was
        // clicked.
        mFrmMyPackage.launchActivationScreen();
    }

    public void registerListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(102).registerListener(this, 500);
        long freePackageId = AppConfigSettings.getInstance().getFreePackageId();
        // With an id of 0 or less, only licence events refresh the list.
        if (freePackageId > 0) {
            RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).registerListener(this, 500);
            MasterDataProvider.getInstance(mFrmMyPackage.getActivity()).getData(String.valueOf(freePackageId));
        }
    }

    public void unregisterListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(102).unRegisterListener(this);
        RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).unRegisterListener(this);
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        Activity activity = mFrmMyPackage.getActivity();
        // A load error changes nothing here. The data-provider registration is not dropped after a
        // load, so every later load event while resumed also refreshes the list. A detached
        // fragment ignores all events.
        if ((eventType == 1206 || eventType == 1228 || eventType == MasterDataProvider.EVENT_METADATA_LOADED) && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFrmMyPackage.refreshPackageList();
                }
            });
        }
        // Every event returns 3, whether or not it was handled.
        return 3;
    }
}
