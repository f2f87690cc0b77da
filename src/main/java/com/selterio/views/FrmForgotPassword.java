/*
 * Lets a user enter an email address to request a password reset. A ForgotPasswordController
 * serves as the text watcher on the email field and as the submit button's click listener. It
 * calls back into the fragment's public methods to validate, show errors and messages, and enable
 * or disable the inputs. The submit button starts disabled and is enabled only after the email
 * passes SCTEmail validation. The setters that change views post through runOnUiThread, so they
 * may be called off the main thread.
 */
package com.selterio.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selterio.R;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.utils.SCTEmail;
import com.selterio.views.controllers.ForgotPasswordController;
import com.evmevia.customfontviews.RobotoMediumButton;
import com.evmevia.customfontviews.RobotoRegularEditText;
import com.evmevia.customfontviews.RobotoRegularTextView;

public class FrmForgotPassword extends Fragment {

    private ForgotPasswordController mForgotPasswordController;
    private View mForgotView;
    private boolean mIsMsgSet = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mForgotView = inflater.inflate(R.layout.forgot_password, container, false);
        mForgotPasswordController = new ForgotPasswordController(this);
        final Activity myActivity = getActivity();
        // Keeps the keyboard from opening by itself when the screen appears.
        myActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((RobotoRegularEditText) mForgotView.findViewById(R.id.et_fp_username)).addTextChangedListener(mForgotPasswordController);
        RobotoMediumButton submit = (RobotoMediumButton) mForgotView.findViewById(R.id.btn_forgot_psswrd_submit);
        // Starts disabled; checkFieldsForEmptyValues enables it once the email is valid.
        setSubmitButton(false);
        submit.setOnClickListener(mForgotPasswordController);
        ((IToolbarManager) getActivity()).setToolbarTitle(getString(R.string.title_forgot_password));
        ((IToolbarManager) getActivity()).showBackArrowHideDrawer();
        return mForgotView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mForgotPasswordController.unregisterListeners();
    }

    public String getUserEmail() {
        RobotoRegularEditText userEmail = (RobotoRegularEditText) mForgotView.findViewById(R.id.et_fp_username);
        return userEmail.getText().toString();
    }

    public void SetUserEmailError(boolean visible) {
        TextInputLayout input_layout = ((TextInputLayout) mForgotView.findViewById(R.id.fp_input_layout_username));
        if (visible) {
            input_layout.setErrorEnabled(true);
            input_layout.setError(getString(R.string.err_email_validation));
        } else {
            input_layout.setErrorEnabled(false);
            input_layout.setError(null);
        }
    }

    /**
     * Enables submit only for a valid email. The first line disables it for blank input. Then
     * check() either clears the error and enables submit, or the error is shown and submit is
     * disabled.
     */
    public void checkFieldsForEmptyValues() {
        if (getUserEmail().trim().isEmpty()) setSubmitButton(false);
        if (!check()) {
            SetUserEmailError(true);
            setSubmitButton(false);
        }
    }

    /**
     * Has side effects on success: it clears the error and enables submit before returning true.
     */
    private Boolean check() {
        String emai = getUserEmail();
        SCTEmail sctEmail = new SCTEmail();
        boolean isVaild = sctEmail.isEmailValid(emai);
        if (isVaild) {
            this.SetUserEmailError(false);
            setSubmitButton(true);
            return true;
        }
        return false;
    }

    public void setSubmitButton(final boolean active) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                RobotoMediumButton submitBtn = (RobotoMediumButton) mForgotView.findViewById(R.id.btn_forgot_psswrd_submit);
                // The null check skips the change when the layout has no such button.
                if (submitBtn != null) submitBtn.setEnabled(active);
            }
        });
    }

    public void setMessage(final String msg) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ((RobotoRegularTextView) mForgotView.findViewById(R.id.tv_fp_display)).setText(msg);
                mIsMsgSet = true;
            }
        });
    }

    public void setUiState(final Boolean enable) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ((RobotoRegularEditText) mForgotView.findViewById(R.id.et_fp_username)).setEnabled(enable);
                ((RobotoMediumButton) mForgotView.findViewById(R.id.btn_forgot_psswrd_submit)).setEnabled(enable);
            }
        });
    }

    /**
     * Blanks a shown message with a single space. Does nothing when no message has been set since
     * the last clear.
     */
    public void clearMessage() {
        if (mIsMsgSet) {
            setMessage(" ");
            mIsMsgSet = false;
        }
    }
}
