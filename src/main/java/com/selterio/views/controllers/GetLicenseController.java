/*
 * Drives the licence activation screen. The constructor registers on notifier 102 at once, so
 * unregisterLicenseEventListener must be called to stop events. onClick routes activate, skip and
 * logout. activate locks the input and asks LicenseManager for a licence. eventNotify answers 1206
 * by opening the base screen on the UI thread, and 1207 by showing a status and unlocking the
 * input. While typing, the activate button is enabled only for a non-blank token.
 */
package com.selterio.views.controllers;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evmevia.communication.SCTWSResponse;
import com.evmevia.networkcomponent.NetworkManager;
import com.evmevia.notification.IEventListener;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.ScrBase;
import com.selterio.views.ScrGetLicense;
import com.selterio.views.ScrLogin;

/**
 * Activates a package with a licence token: sends it to the licence server through
 * LicenseManager and waits for 1206 (licences stored) or 1207 (refused) on notifier 102.
 */
public class GetLicenseController implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, IEventListener {

    private ScrGetLicense mScrGetLicense;

    public GetLicenseController(ScrGetLicense iScrGetLicense) {
        mScrGetLicense = iScrGetLicense;
        // Each new controller registers itself here; without the matching unregister call, it
        // keeps receiving licence events.
        ROMainNotifierFactory.getInstance().getNotifier(102).registerListener(this, 1000);
    }

    public void unregisterLicenseEventListener() {
        ROMainNotifierFactory.getInstance().getNotifier(102).unRegisterListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_activate) {
            activate();
        } else if (id == R.id.btn_skip) {
            // The stored screen is 1 when the catalogue is enabled and 0 otherwise; ScrBase is
            // then opened with that value set.
            openBase(ConfigProvider.getInstance().isCatelogEnabled() ? 1 : 0);
        } else if (id == R.id.logout_link) {
            new UserManager().logoutUser();
            Intent intent = new Intent(mScrGetLicense, ScrLogin.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back from the login
            // screen cannot return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mScrGetLicense.startActivity(intent);
            mScrGetLicense.finish();
        }
    }

    private void activate() {
        // With no network, only the status changes, and the input stays enabled for a retry.
        if (!NetworkManager.isNetworkAvailable()) {
            mScrGetLicense.setStatus(mScrGetLicense.getString(R.string.str_network_error));
            return;
        }
        mScrGetLicense.enableActivateButton(false);
        mScrGetLicense.enableGetLicenseTextBox(false);
        mScrGetLicense.setStatus(mScrGetLicense.getString(R.string.license_activating));
        // The licence type is sent as its decimal string.
        LicenseManager.getInstance().getLicense(mScrGetLicense.getLicenseToken(),
                String.valueOf(LicenseSettings.getInstance().getLicenseType()));
    }

    private void openBase(int iScreen) {
        ConfigProvider.getInstance().setLastViewedPackageScreen(iScreen);
        Intent intent = new Intent(mScrGetLicense, ScrBase.class);
        // CLEAR_TOP finishes any activities above an existing ScrBase in the task instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mScrGetLicense.startActivity(intent);
        mScrGetLicense.finish();
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        if (eventType == 1206) {
            // The screen change is posted with runOnUiThread, so it runs on the UI thread even if
            // the event comes from another thread.
            mScrGetLicense.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openBase(2);
                }
            });
            return 2;
        } else if (eventType == 1207) {
            // Data that is not an SCTWSResponse gives -1, which selects the server-not-available
            // text. A response with any other code, for example 401, selects the invalid-token
            // text.
            int code = data instanceof SCTWSResponse ? ((SCTWSResponse) data).getResponseCode() : -1;
            mScrGetLicense.setStatus(mScrGetLicense.getString(code == -1 ? R.string.err_server_not_available : R.string.err_invalid_license_token));
            mScrGetLicense.enableGetLicenseTextBox(true);
            mScrGetLicense.enableActivateButton(true);
            return 2;
        }
        return 3;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mScrGetLicense.enableEditHintText();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit clears the last status.
        mScrGetLicense.setStatus("");
        // Example: "   " disables the button, while " ab " enables it.
        mScrGetLicense.enableActivateButton(s.toString().trim().length() > 0);
    }
}
