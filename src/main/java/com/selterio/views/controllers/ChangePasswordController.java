package com.selterio.views.controllers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.selterio.R;
import com.selterio.communication.AccountCall;
import com.selterio.views.FrmChangePassword;
import com.selterio.views.ScrBaseRegistration;
import com.evmevia.communication.IWSEventListener;
import com.evmevia.communication.SCTWSResponse;
import com.evmevia.networkcomponent.NetworkManager;

/**
 * Controller for FrmChangePassword: password rules, the change call and its result.
 */
public class ChangePasswordController implements View.OnClickListener, TextWatcher, IWSEventListener {

    public static final int MIN_PASSWORD_LENGTH = 6;

    private final FrmChangePassword mFrmChangePassword;
    private boolean mIsListening = true;

    public ChangePasswordController(FrmChangePassword frmChangePassword) {
        mFrmChangePassword = frmChangePassword;
    }

    @Override
    public void onClick(View v) {
        mFrmChangePassword.clearMessage();
        String newPassword = mFrmChangePassword.getNewPassword();
        if (newPassword.length() < MIN_PASSWORD_LENGTH) {
            mFrmChangePassword.SetNewPasswordError(true);
            return;
        }
        if (!mFrmChangePassword.matchPassword()) {
            return;
        }
        if (!NetworkManager.isNetworkAvailable()) {
            mFrmChangePassword.setMessage(mFrmChangePassword.getString(R.string.str_network_error));
            return;
        }
        mFrmChangePassword.setUiState(false);
        mFrmChangePassword.setSubmitButton(false);
        new AccountCall("user/changePassword", this, "userId", mFrmChangePassword.getUserEmail(),
                "password", mFrmChangePassword.getPassword(), "newPassword", newPassword).send();
    }

    @Override
    public void onServerDataReceived(final SCTWSResponse response) {
        mFrmChangePassword.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsListening) {
                    handleResponse(response.getResponseCode());
                }
            }
        });
    }

    private void handleResponse(int code) {
        mFrmChangePassword.setUiState(true);
        if (code != 200) {
            mFrmChangePassword.setSubmitButton(true);
            mFrmChangePassword.setMessage(mFrmChangePassword.getString(code == AccountCall.CODE_WRONG_CREDENTIALS
                    ? R.string.err_wrong_old_password : AccountCall.getErrorText(code)));
        } else if (mFrmChangePassword.getActivity() instanceof ScrBaseRegistration) {
            // Reached from sign in with an issued password: back to sign in with the new one.
            Toast.makeText(mFrmChangePassword.getActivity(), R.string.msg_change_password_success, Toast.LENGTH_LONG).show();
            mFrmChangePassword.getActivity().finish();
        } else {
            mFrmChangePassword.resetUi();
            mFrmChangePassword.setMessage(mFrmChangePassword.getString(R.string.msg_change_password_success));
        }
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
        String text = s.toString();
        // Passwords take no spaces: the focused field is rewritten without them.
        if (text.contains(" ")) {
            String trimmed = text.replace(" ", "");
            mFrmChangePassword.setEditText(trimmed, trimmed.length());
        }
        mFrmChangePassword.clearMessage();
        String newPassword = mFrmChangePassword.getNewPassword();
        mFrmChangePassword.SetNewPasswordError(!newPassword.isEmpty() && newPassword.length() < MIN_PASSWORD_LENGTH);
        mFrmChangePassword.matchPassword();
        mFrmChangePassword.checkFieldsForEmptyValues();
    }
}
