/*
 * A change-password form with old, new and confirm fields and a submit button; text changes and
 * clicks go to a ChangePasswordController, which reads the values and pushes state back through
 * this fragment's getters and setters. newInstance puts the email and an optional password into
 * the arguments. When a password is given, the old-password field is hidden and getPassword
 * returns that value. setSubmitButton, setMessage, setUiState and resetUi post their view work
 * with runOnUiThread. The controller's listeners are unregistered in onDestroy.
 */
package com.selterio.views;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selterio.R;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.controllers.ChangePasswordController;
import com.evmevia.customfontviews.RobotoMediumButton;
import com.evmevia.customfontviews.RobotoRegularEditText;
import com.evmevia.customfontviews.RobotoRegularTextView;

public class FrmChangePassword extends Fragment
{
    public static final String USER_EMAIL_ID = "EmailId";
    public static final String USER_PASSWORD = "Password";
    private String mEmailId;
    private String mPassword;
    /**
     * Set once a password argument is present; it then hides the old-password field and makes
     * getPassword return the argument.
     */
    private boolean isShowOldPasswordField = false;
    /**
     * Lets clearMessage overwrite the message only once after each setMessage.
     */
    private boolean mIsMsgSet;
    private ChangePasswordController mChangePasswordController;

    View mChangePswrdView;

    public FrmChangePassword()
    {
    }

    /**
     * The password may be null, and the user then types the old password in the visible field.
     */
    public static FrmChangePassword newInstance(String email, String password)
    {
        FrmChangePassword fragment = new FrmChangePassword();

        Bundle args = new Bundle();
        args.putString(USER_EMAIL_ID, email);
        args.putString(USER_PASSWORD, password);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // On a tablet whose host activity's simple class name is ScrSubComponent, the profile
        // layout is used and the toolbar title is left alone; otherwise the standalone layout sets
        // the title. Both cases show the back arrow.
        if (this.getResources().getBoolean(R.bool.isTablet)
                && this.getActivity().getClass().getSimpleName().equals("ScrSubComponent")) // Check if its embedded in the tablet view.
        {
            mChangePswrdView = inflater.inflate(R.layout.profile_change_password, container, false);
        }
        else
        {
            mChangePswrdView = inflater.inflate(R.layout.change_password, container, false);
            IToolbarManager toolBarManager = (IToolbarManager) this.getActivity();
            toolBarManager.setToolbarTitle(getString(R.string.title_change_password));
        }

        IToolbarManager toolBarManager = (IToolbarManager) this.getActivity();
        toolBarManager.showBackArrowHideDrawer();

        // Keeps the soft keyboard from opening when the screen appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // read the arguments
        Bundle bundle = getArguments();

        if (bundle != null)
        {
            mEmailId = bundle.getString(USER_EMAIL_ID);
            mPassword = bundle.getString(USER_PASSWORD);
        }

        // Any non-null password, even an empty one, hides the old-password field.
        if (mPassword != null)
        {
            isShowOldPasswordField = true;
        }

        mChangePasswordController = new ChangePasswordController(this);

        RobotoRegularEditText mOldPassword = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_password);

        // Only a visible old-password field is watched by the controller.
        if (isShowOldPasswordField)
            mOldPassword.setVisibility(View.GONE);
        else
        {
            mOldPassword.addTextChangedListener(mChangePasswordController);
        }

        RobotoRegularEditText mNewPassword = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_new_passwrd);
        mNewPassword.addTextChangedListener(mChangePasswordController);

        RobotoRegularEditText mConfirmPassword = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_cnfrm_passwrd);
        mConfirmPassword.addTextChangedListener(mChangePasswordController);

        RobotoMediumButton mBtnSubmit = (RobotoMediumButton) mChangePswrdView.findViewById(R.id.btn_change_psswrd_submit);
        mBtnSubmit.setOnClickListener(mChangePasswordController);
        // Stays disabled until checkFieldsForEmptyValues finds all three values non-blank.
        mBtnSubmit.setEnabled(false);

        return mChangePswrdView;
    }

    public String getUserEmail()
    {
        return mEmailId;
    }

    public String getPassword()
    {

        if (isShowOldPasswordField)
            return mPassword;
        else
        {
            RobotoRegularEditText editText = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_password);
            return editText.getText().toString();
        }
    }

    public String getNewPassword()
    {
        RobotoRegularEditText mNewPassword = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_new_passwrd);
        return mNewPassword.getText().toString();
    }

    public String getConfirmPassword()
    {
        RobotoRegularEditText mConfirmPassword = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_cnfrm_passwrd);
        return mConfirmPassword.getText().toString();
    }

    /**
     * An error shows the invalid-password text; otherwise setErrorEnabled(false) removes the
     * error.
     */
    public void SetNewPasswordError(boolean bError)
    {
        TextInputLayout mNewPasswordErrorText = (TextInputLayout) mChangePswrdView.findViewById(R.id.change_psswrd_input_layout_new_password);

        if (bError == true)
            mNewPasswordErrorText.setError(getString(R.string.err_enter_valid_password));
        else
            mNewPasswordErrorText.setErrorEnabled(false);
    }

    public void SetConfirmPasswordError(boolean bError)
    {
        TextInputLayout mConfirmPasswordErrorText = (TextInputLayout) mChangePswrdView.findViewById(R.id.change_psswrd_input_layout_cnfrm_passwrd);

        if (bError == true)
        {
            mConfirmPasswordErrorText.setErrorEnabled(true);
            mConfirmPasswordErrorText.setError(getString(R.string.err_does_not_match_new_password));
        }
        else
        {
            mConfirmPasswordErrorText.setErrorEnabled(false);
            mConfirmPasswordErrorText.setError(null);
        }
    }

    public void setSubmitButton(final boolean state)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                RobotoMediumButton mBtnSubmit = (RobotoMediumButton) mChangePswrdView.findViewById(R.id.btn_change_psswrd_submit);
                if (mBtnSubmit != null)
                    mBtnSubmit.setEnabled(state);
            }
        });
    }

    /**
     * Whitespace-only values count as empty. With "abc", "  " and "x", the trimmed new password is
     * empty, so submit is disabled. When the old field is hidden, the first value is the argument
     * password.
     */
    public void checkFieldsForEmptyValues()
    {
        String mPassword = getPassword();
        String sNewPassword = getNewPassword();
        String sConfirmPassword = getConfirmPassword();

        if (mPassword.trim().isEmpty() || sNewPassword.trim().isEmpty() || sConfirmPassword.trim().isEmpty())
        {
            setSubmitButton(false);
        }
        else
        {
            setSubmitButton(true);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        mChangePasswordController.unregisterListeners();
    }

    /**
     * The view lookup runs on the calling thread, and the text and mIsMsgSet change only when the
     * posted task runs.
     */
    public void setMessage(final String msg)
    {
        final RobotoRegularTextView tvmessage = (RobotoRegularTextView) mChangePswrdView.findViewById(R.id.tv_change_password_display);

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                tvmessage.setText(msg);
                mIsMsgSet = true;
            }
        });

    }

    /**
     * Writes a single space instead of an empty string. The flag clears at once, before the posted
     * setText runs.
     */
    public void clearMessage()
    {
        if (mIsMsgSet)
        {
            setMessage(" ");
            mIsMsgSet = false;
        }
    }

    /**
     * Writes the value into whichever of the three fields has focus and puts the cursor at
     * position. position must lie within the value's length, or setSelection throws
     * IndexOutOfBoundsException.
     */
    public void setEditText(String value, int position)
    {
        RobotoRegularEditText focusedEditText = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_new_passwrd);
        if (focusedEditText.hasFocus())
        {
            focusedEditText.setText(value);
            focusedEditText.setSelection(position);
        }

        focusedEditText = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_cnfrm_passwrd);
        if (focusedEditText.hasFocus())
        {
            focusedEditText.setText(value);
            focusedEditText.setSelection(position);
        }

        focusedEditText = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_password);
        if (focusedEditText.hasFocus())
        {
            focusedEditText.setText(value);
            focusedEditText.setSelection(position);
        }

    }

    /**
     * Enables or disables the three text fields only; the submit button is handled by
     * setSubmitButton.
     */
    public void setUiState(final Boolean state)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                RobotoRegularEditText mPassword = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_password);
                RobotoRegularEditText mNewPassword = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_new_passwrd);
                RobotoRegularEditText mConfirmPassword = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_cnfrm_passwrd);

                mPassword.setEnabled(state);
                mNewPassword.setEnabled(state);
                mConfirmPassword.setEnabled(state);
            }
        });
    }

    /**
     * Empties all three fields and clears the confirm field's activated state.
     */
    public void resetUi()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                RobotoRegularEditText mPassword = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_password);
                RobotoRegularEditText mNewPassword = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_new_passwrd);
                RobotoRegularEditText mConfirmPassword = (RobotoRegularEditText) mChangePswrdView.findViewById(R.id.et_change_psswrd_cnfrm_passwrd);

                mPassword.setText("");
                mNewPassword.setText("");
                mConfirmPassword.setText("");
                mConfirmPassword.setActivated(false);
            }
        });
    }

    /**
     * An empty confirm value returns false without an error. Otherwise the comparison is exact,
     * with no trimming: "abc" against "abd" sets the mismatch error and returns false, and a match
     * clears it and returns true.
     */
    public Boolean matchPassword()
    {
        String sNewPassword = getNewPassword();
        String sConfirmPassword = getConfirmPassword();

        if (sConfirmPassword.trim().isEmpty() && sConfirmPassword.equals(""))
        {
            return false;
        }

        if (!sNewPassword.equals(sConfirmPassword))
        {
            SetConfirmPasswordError(true);
            return false;
        }
        else
        {
            SetConfirmPasswordError(false);
            return true;
        }
    }
}
