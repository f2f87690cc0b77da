package com.selterio.views.controllers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.selterio.R;
import com.selterio.communication.AccountCall;
import com.selterio.views.FrmForgotPassword;
import com.evmevia.communication.IWSEventListener;
import com.evmevia.communication.SCTWSResponse;
import com.evmevia.networkcomponent.NetworkManager;

/**
 * Controller for FrmForgotPassword: asks the server to mail a new password.
 */
public class ForgotPasswordController implements View.OnClickListener, TextWatcher, IWSEventListener {

    private final FrmForgotPassword mFrmForgotPassword;
    private boolean mIsListening = true;

    public ForgotPasswordController(FrmForgotPassword frmForgotPassword) {
        mFrmForgotPassword = frmForgotPassword;
    }

    @Override
    public void onClick(View v) {
        mFrmForgotPassword.clearMessage();
        if (!NetworkManager.isNetworkAvailable()) {
            mFrmForgotPassword.setMessage(mFrmForgotPassword.getString(R.string.str_network_error));
            return;
        }
        mFrmForgotPassword.setUiState(false);
        new AccountCall("user/forgotPassword", this, "userId", mFrmForgotPassword.getUserEmail().trim()).send();
    }

    @Override
    public void onServerDataReceived(final SCTWSResponse response) {
        mFrmForgotPassword.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mIsListening) {
                    return;
                }
                int code = response.getResponseCode();
                mFrmForgotPassword.setUiState(true);
                mFrmForgotPassword.setMessage(code == 200
                        ? mFrmForgotPassword.getString(R.string.msg_forgot_password_success, mFrmForgotPassword.getUserEmail().trim())
                        : mFrmForgotPassword.getString(AccountCall.getErrorText(code)));
            }
        });
    }

    public void unregisterListeners() {
        mIsListening = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mFrmForgotPassword.clearMessage();
        mFrmForgotPassword.checkFieldsForEmptyValues();
    }
}
