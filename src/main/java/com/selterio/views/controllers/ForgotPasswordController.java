/*
 * Asks the account server to mail a new password to the entered address, locking the form while
 * the call runs and showing the server's answer as the form message.
 */
package com.selterio.views.controllers;

import android.app.Activity;
import android.text.Editable;
import android.view.View;

import com.selterio.R;
import com.selterio.communication.AccountCall;
import com.selterio.views.FrmForgotPassword;
import com.evmevia.communication.SCTWSResponse;

/**
 * Controller for FrmForgotPassword: asks the server to mail a new password.
 */
public class ForgotPasswordController extends AccountController implements View.OnClickListener {

    private final FrmForgotPassword mFrmForgotPassword;

    public ForgotPasswordController(FrmForgotPassword frmForgotPassword) {
        mFrmForgotPassword = frmForgotPassword;
    }

    @Override
    public void onClick(View v) {
        mFrmForgotPassword.clearMessage();
        // Without a network, the form stays enabled and no call is made.
        if (!checkNetwork()) {
            return;
        }
        mFrmForgotPassword.setUiState(false);
        // The email is trimmed before sending, and handleResponse trims it the same way, so the
        // success text names the address that was sent.
        new AccountCall("user/forgotPassword", this, "userId", mFrmForgotPassword.getUserEmail().trim()).send();
    }

    @Override
    protected void handleResponse(SCTWSResponse response) {
        int code = response.getResponseCode();
        // The form is unlocked before the message is set, whatever the result code.
        mFrmForgotPassword.setUiState(true);
        // Code 200 formats the success text with the email. Any other code shows the error text
        // AccountCall maps for that code.
        mFrmForgotPassword.setMessage(code == 200
                ? mFrmForgotPassword.getString(R.string.msg_forgot_password_success, mFrmForgotPassword.getUserEmail().trim())
                : mFrmForgotPassword.getString(AccountCall.getErrorText(code)));
    }

    @Override
    public void afterTextChanged(Editable s) {
        mFrmForgotPassword.clearMessage();
        mFrmForgotPassword.checkFieldsForEmptyValues();
    }

    @Override
    protected Activity getActivity() {
        return mFrmForgotPassword.getActivity();
    }

    @Override
    protected void showMessage(int textId) {
        mFrmForgotPassword.setMessage(mFrmForgotPassword.getString(textId));
    }
}
