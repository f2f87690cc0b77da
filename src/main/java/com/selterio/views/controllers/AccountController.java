package com.selterio.views.controllers;

import android.app.Activity;
import android.text.TextWatcher;

import com.evmevia.communication.IWSEventListener;
import com.evmevia.communication.SCTWSResponse;
import com.evmevia.networkcomponent.NetworkManager;
import com.selterio.R;

/**
 * Base of the account form controllers: the answer of their AccountCall is handled on the UI
 * thread until the form unregisters; messages are shown on the form.
 */
public abstract class AccountController implements TextWatcher, IWSEventListener {

    private boolean mIsListening = true;

    protected abstract Activity getActivity();

    protected abstract void handleResponse(SCTWSResponse response);

    protected abstract void showMessage(int textId);

    /**
     * False, with the network error shown, when there is no network.
     */
    protected boolean checkNetwork() {
        if (NetworkManager.isNetworkAvailable()) {
            return true;
        }
        showMessage(R.string.str_network_error);
        return false;
    }

    @Override
    public void onServerDataReceived(final SCTWSResponse response) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsListening) {
                    handleResponse(response);
                }
            }
        });
    }

    /**
     * Answers that arrive after the form is gone are dropped.
     */
    public void unregisterListeners() {
        mIsListening = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
