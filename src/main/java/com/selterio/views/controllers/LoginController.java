/*
 * Drives the sign-in screen. signIn locks the form and posts the credentials through AccountCall.
 * handleResponse either stores the user and restarts from the splash, opens the change-password
 * page when the server requires a new password, or shows the error text. The register and
 * forgot-password links open ScrBaseRegistration with a subcomponent id and the typed email. Skip
 * opens ScrBase without a user, and both social sign-in paths only show an unavailable message.
 */
package com.selterio.views.controllers;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;

import com.selterio.R;
import com.selterio.communication.AccountCall;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.rodataprovider.data.models.User;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.FrmChangePassword;
import com.selterio.views.ScrBase;
import com.selterio.views.ScrBaseRegistration;
import com.selterio.views.ScrLogin;
import com.selterio.views.ScrSplash;
import com.evmevia.communication.SCTWSResponse;

/**
 * Controller for ScrLogin: field events, sign in against the server, and the links to
 * registration, forgot password and skip.
 */
public class LoginController extends AccountController implements View.OnClickListener, View.OnFocusChangeListener {

    private final ScrLogin mScrLogin;

    public LoginController(ScrLogin scrLogin) {
        mScrLogin = scrLogin;
    }

    /**
     * Stores the signed-in user and restarts from the splash, which routes the user by licences.
     */
    private void onUserLoggedIn(User user) {
        new UserManager().loginUser(user);
        // Resetting the current package id to "-1" and the last screen to -1 clears any previous
        // user's selection before the splash routes the user.
        LicenseSettings.getInstance().setCurrentPackageId("-1");
        ConfigProvider.getInstance().setLastViewedPackageScreen(-1);
        Intent intent = new Intent(mScrLogin, ScrSplash.class);
        // Clearing the task means Back from the new flow cannot return to the sign-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mScrLogin.startActivity(intent);
        mScrLogin.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_in:
                signIn();
                break;
            case R.id.btn_register:
                launchRegistration(ScrBaseRegistration.SUBCOMPONENT_REGISTRATION, null);
                break;
            case R.id.tv_forgot_passwrd:
                launchRegistration(ScrBaseRegistration.SUBCOMPONENT_FORGOT_PASSWORD, null);
                break;
            case R.id.btn_fb_login:
            // Both social buttons, and both social result callbacks below, show the same
            // unavailable message and start nothing.
            case R.id.btn_google_login:
                // Neither sign-in service is part of this build.
                showMessage(R.string.err_social_login_unavailable);
                break;
            case R.id.tv_skip:
                skipLogin();
                break;
            default:
                break;
        }
    }

    private void signIn() {
        mScrLogin.clearMessage();
        if (!checkNetwork()) {
            return;
        }
        // The form stays locked until handleResponse unlocks it, whatever the result code.
        mScrLogin.setUiState(false);
        // The email is trimmed; the password is sent as typed, after afterTextChanged has already
        // removed its spaces.
        new AccountCall("user/login", this, "userId", mScrLogin.getUserEmail().trim(),
                "password", mScrLogin.getPassword()).send();
    }

    @Override
    protected void handleResponse(SCTWSResponse response) {
        int code = response.getResponseCode();
        mScrLogin.setUiState(true);
        if (code == 200) {
            onUserLoggedIn((User) response.getResponse());
        } else if (code == AccountCall.CODE_CHANGE_PASSWORD) {
            // The typed password travels with the email, so the change-password page can send it
            // as the current password.
            launchRegistration(ScrBaseRegistration.SUBCOMPONENT_CHANGE_PASSWORD, mScrLogin.getPassword());
        } else {
            showMessage(AccountCall.getErrorText(code));
        }
    }

    private void launchRegistration(int subComponentId, String password) {
        Intent intent = new Intent(mScrLogin, ScrBaseRegistration.class);
        intent.putExtra(ScrBaseRegistration.REGI_SUBCOMPONENT_ID, subComponentId);
        intent.putExtra(FrmChangePassword.USER_EMAIL_ID, mScrLogin.getUserEmail().trim());
        // The register and forgot-password links pass null here; only the change-password path
        // carries a password.
        intent.putExtra(FrmChangePassword.USER_PASSWORD, password);
        // The activity is started for a result, with request code 100.
        mScrLogin.startActivityForResult(intent, 100);
    }

    private void skipLogin() {
        ConfigProvider configProvider = ConfigProvider.getInstance();
        // The start screen is 0 when the free package is enabled and 1 otherwise. The package id
        // is reset and the sign-in screen is finished, but the task is not cleared.
        configProvider.setLastViewedPackageScreen(configProvider.isFreePackageEnabled() ? 0 : 1);
        LicenseSettings.getInstance().setCurrentPackageId("-1");
        mScrLogin.startActivity(new Intent(mScrLogin, ScrBase.class));
        mScrLogin.finish();
    }

    public void notifyFacebookLogin(int requestCode, int resultCode, Intent data) {
        showMessage(R.string.err_social_login_unavailable);
    }

    public void notifyGoogleLogin(int requestCode, int resultCode, Intent data) {
        showMessage(R.string.err_social_login_unavailable);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mScrLogin.enableEditHintText();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Passwords take no spaces: the focused password field is rewritten without them.
        if (text.contains(" ")) {
            String trimmed = text.replace(" ", "");
            // Example: "ab c" becomes "abc" with the cursor placed at 3, the end of the new text.
            mScrLogin.setEditText(trimmed, trimmed.length());
        }
        mScrLogin.clearMessage();
        mScrLogin.checkFieldsForEmptyValues();
    }

    @Override
    protected Activity getActivity() {
        // The screen is itself the activity, so AccountController's checks and calls use it
        // directly.
        return mScrLogin;
    }

    @Override
    protected void showMessage(int textId) {
        mScrLogin.setMessage(mScrLogin.getString(textId));
    }
}
