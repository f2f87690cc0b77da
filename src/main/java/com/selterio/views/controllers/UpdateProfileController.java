/*
 * Validates and sends the profile edit form and, on success, writes the returned user to the local
 * database and leaves the form. updateProfile checks the phone number and the network, locks the
 * form under a progress dialog and sends the account call. handleResponse always removes the
 * dialog and unlocks the form, then signs the user out, shows an error or stores the update. The
 * text and spinner handlers keep the message and empty-field state current.
 */
package com.selterio.views.controllers;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.selterio.R;
import com.selterio.communication.AccountCall;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.rodataprovider.data.models.User;
import com.selterio.views.FrmUpdateProfile;
import com.selterio.views.ScrAutoLogoutDialog;
import com.evmevia.communication.SCTWSResponse;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.dialogcomponent.dialog.MaterialProgressDialog;

/**
 * Controller for FrmUpdateProfile: field rules, the update call, and the stored profile.
 */
public class UpdateProfileController extends AccountController implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private final FrmUpdateProfile mFrmUpdateProfile;
    /**
     * The progress dialog while a request runs; null when none is shown.
     */
    private MaterialDialog mProgressDialog;

    public UpdateProfileController(FrmUpdateProfile frmUpdateProfile) {
        mFrmUpdateProfile = frmUpdateProfile;
    }

    public User getProfileFromDb() {
        // A new UserManager on each call; returns the user row as currently stored.
        return new UserManager().getUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prof_update_btn:
                updateProfile();
                break;
            case R.id.tv_change_password:
                mFrmUpdateProfile.loadChangePwdFragment();
                break;
            default:
                break;
        }
    }

    private void updateProfile() {
        mFrmUpdateProfile.clearMessage();
        User user = mFrmUpdateProfile.getUserInfo();
        // Uses the same phone rule as registration: empty passes, otherwise the number needs
        // exactly 10 digits.
        if (!RegistrationController.isPhoneNumberValid(user.getPhnNumber())) {
            showMessage(R.string.err_phone_number_validation);
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        mFrmUpdateProfile.setUiState(false);
        mProgressDialog = new MaterialDialog(mFrmUpdateProfile.getActivity());
        mProgressDialog.setContentView(new MaterialProgressDialog(mFrmUpdateProfile.getActivity())
                .showHorizontalProgressDialog(mFrmUpdateProfile.getString(R.string.msg_please_wait)));
        mProgressDialog.show();
        // The first name is sent from the user's getUsername value, and the user id is sent
        // untrimmed.
        new AccountCall("user/update", this, "userId", user.getUserId(), "firstName", user.getUsername().trim(),
                "lastName", user.getLastName().trim(), "address", user.getAddress().trim(),
                "phnNumber", user.getPhnNumber().trim(), "gender", user.getGender()).send();
    }

    @Override
    protected void handleResponse(SCTWSResponse response) {
        // The dialog and form are restored first, so every branch below, including sign-out,
        // leaves them unlocked.
        hideProgressBar();
        mFrmUpdateProfile.setUiState(true);
        if (response.getResponseCode() == AccountCall.CODE_EMAIL_NOT_REGISTERED) {
            // The account is gone at the server: the user is signed out here too.
            new UserManager().forgetUser();
            Intent intent = new Intent(mFrmUpdateProfile.getActivity(), ScrAutoLogoutDialog.class);
            // Clearing the task removes the current screens, so back cannot return to the profile
            // of a signed-out user.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mFrmUpdateProfile.startActivity(intent);
            return;
        }
        if (response.getResponseCode() != 200) {
            showMessage(AccountCall.getErrorText(response.getResponseCode()));
            return;
        }
        User user = (User) response.getResponse();
        User stored = getProfileFromDb();
        // The stored photo path is copied onto the returned user before the row is replaced, so
        // the update keeps the local photo.
        user.setUserPhotoPath(stored.getUserPhotoPath());
        new UserManager().updateUserTable(user);
        Toast.makeText(mFrmUpdateProfile.getActivity(), R.string.msg_profile_updated, Toast.LENGTH_SHORT).show();
        // Back to the profile, which shows the stored user again.
        mFrmUpdateProfile.getActivity().onBackPressed();
    }

    public void hideProgressBar() {
        if (mProgressDialog != null) {
            // Nulling the field makes a second call do nothing.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mFrmUpdateProfile.clearMessage();
        // A spinner change is handled like a text edit.
        mFrmUpdateProfile.checkFieldsForEmptyValues();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // No leading spaces in the name and city fields.
        if (text.startsWith(" ")) {
            // Only input that starts with a space is trimmed, but then all leading whitespace
            // goes: "  Ann" becomes "Ann" with the cursor at 3.
            String trimmed = text.replaceFirst("^\\s+", "");
            mFrmUpdateProfile.setEditText(trimmed, trimmed.length());
        }
        mFrmUpdateProfile.clearMessage();
        mFrmUpdateProfile.checkFieldsForEmptyValues();
    }

    @Override
    protected Activity getActivity() {
        return mFrmUpdateProfile.getActivity();
    }

    @Override
    protected void showMessage(int textId) {
        mFrmUpdateProfile.setMessage(mFrmUpdateProfile.getString(textId));
    }
}
