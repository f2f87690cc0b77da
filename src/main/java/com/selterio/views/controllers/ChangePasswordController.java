/*
 * Validates a new password while the user types and again on submit, then asks the account server
 * to change it and shows the outcome in the form. onClick checks length, then match, then network,
 * locks the UI and sends the call. handleResponse unlocks the UI and then shows an error, returns
 * to sign-in with a toast, or resets the form.
 */
package com.selterio.views.controllers;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import com.selterio.R;
import com.selterio.communication.AccountCall;
import com.selterio.views.FrmChangePassword;
import com.selterio.views.ScrBaseRegistration;
import com.evmevia.communication.SCTWSResponse;

/**
 * Controller for FrmChangePassword: password rules, the change call and its result.
 */
public class ChangePasswordController extends AccountController implements View.OnClickListener {

    /**
     * Example: a 5-character password is rejected and a 6-character one is accepted, both on
     * submit and while typing.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;

    private final FrmChangePassword mFrmChangePassword;

    public ChangePasswordController(FrmChangePassword frmChangePassword) {
        mFrmChangePassword = frmChangePassword;
    }

    @Override
    public void onClick(View v) {
        mFrmChangePassword.clearMessage();
        String newPassword = mFrmChangePassword.getNewPassword();
        // A too-short password stops here, before the match check, so only the length error is
        // shown.
        if (newPassword.length() < MIN_PASSWORD_LENGTH) {
            mFrmChangePassword.SetNewPasswordError(true);
            return;
        }
        if (!mFrmChangePassword.matchPassword()) {
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        // The UI and submit button stay disabled until handleResponse re-enables them.
        mFrmChangePassword.setUiState(false);
        mFrmChangePassword.setSubmitButton(false);
        // Arguments are key/value pairs: userId carries the email, password carries the current
        // password, and newPassword carries the validated one.
        new AccountCall("user/changePassword", this, "userId", mFrmChangePassword.getUserEmail(),
                "password", mFrmChangePassword.getPassword(), "newPassword", newPassword).send();
    }

    @Override
    protected void handleResponse(SCTWSResponse response) {
        int code = response.getResponseCode();
        mFrmChangePassword.setUiState(true);
        // Any code other than 200 re-enables submit. The wrong-credentials code means the old
        // password was wrong; other codes use the generic error text.
        if (code != 200) {
            mFrmChangePassword.setSubmitButton(true);
            showMessage(code == AccountCall.CODE_WRONG_CREDENTIALS
                    ? R.string.err_wrong_old_password : AccountCall.getErrorText(code));
        } else if (mFrmChangePassword.getActivity() instanceof ScrBaseRegistration) {
            // Reached from sign in with an issued password: back to sign in with the new one.
            Toast.makeText(mFrmChangePassword.getActivity(), R.string.msg_change_password_success, Toast.LENGTH_LONG).show();
            mFrmChangePassword.getActivity().finish();
        } else {
            // In the normal settings flow, the form is cleared and the success text is shown in
            // place.
            mFrmChangePassword.resetUi();
            showMessage(R.string.msg_change_password_success);
        }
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
        // An empty field raises no error, so clearing the form does not flag it. Example: "abc"
        // sets the error and "abcdef" clears it.
        mFrmChangePassword.SetNewPasswordError(!newPassword.isEmpty() && newPassword.length() < MIN_PASSWORD_LENGTH);
        // An emptied confirm field (e.g. after resetUi) drops a mismatch error matchPassword leaves.
        mFrmChangePassword.SetConfirmPasswordError(false);
        mFrmChangePassword.matchPassword();
        // Runs after the error updates, so it sees the fields as they are after any space removal.
        mFrmChangePassword.checkFieldsForEmptyValues();
    }

    @Override
    protected Activity getActivity() {
        return mFrmChangePassword.getActivity();
    }

    @Override
    protected void showMessage(int textId) {
        mFrmChangePassword.setMessage(mFrmChangePassword.getString(textId));
    }
}
