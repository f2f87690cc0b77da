package com.selterio.views.controllers;

import android.app.Activity;
import android.view.View;

import com.evmevia.notification.IEventListener;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.views.FrmMyPackage;

/**
 * Controller of FrmMyPackage: the add-package button opens the activation screen, and a licence
 * change on notifier 102 (token licence 1206, licence sync 1228) refreshes the list.
 */
public class MyPackageController implements View.OnClickListener, IEventListener {
    private final FrmMyPackage mFrmMyPackage;

    public MyPackageController(FrmMyPackage frmMyPackage) {
        mFrmMyPackage = frmMyPackage;
    }

    @Override
    public void onClick(View v) {
        mFrmMyPackage.launchActivationScreen();
    }

    public void registerListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(102).registerListener(this, 500);
    }

    public void unregisterListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(102).unRegisterListener(this);
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        Activity activity = mFrmMyPackage.getActivity();
        if ((eventType == 1206 || eventType == 1228) && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFrmMyPackage.refreshPackageList();
                }
            });
        }
        return 3;
    }
}
