/*
 * Validates and submits the registration form and shows the outcome on it. register checks the
 * phone number and the network, locks the form and sends the account call. handleResponse then
 * shows success, or unlocks the form and shows an error text. The click, focus and text handlers
 * keep the form's message and field state current.
 */
package com.selterio.views.controllers;

import android.app.Activity;
import android.text.Editable;
import android.view.View;

import com.selterio.R;
import com.selterio.communication.AccountCall;
import com.selterio.views.FrmRegistration;
import com.evmevia.communication.SCTWSResponse;

/**
 * Controller for FrmRegistration: field events, the registration call and its result.
 */
public class RegistrationController extends AccountController implements View.OnClickListener, View.OnFocusChangeListener {

    private final FrmRegistration mFrmRegistration;

    public RegistrationController(FrmRegistration frmRegistration) {
        mFrmRegistration = frmRegistration;
    }

    /**
     * A phone number is optional; when given it must hold exactly 10 digits.
     */
    public static boolean isPhoneNumberValid(String number) {
        // Whitespace-only input passes; otherwise only digits count, so "(555) 123-4567" gives 10
        // digits and passes while "12345" fails.
        return number.trim().isEmpty() || number.replaceAll("[^\\d]", "").length() == 10;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_registration_submit:
                register();
                break;
            case R.id.btn_registration_cancle:
                // Cancel closes the whole hosting activity, not just this form.
                mFrmRegistration.getActivity().finish();
                break;
            case R.id.address_info:
                mFrmRegistration.setAddressVisibility();
                break;
            default:
                break;
        }
    }

    private void register() {
        mFrmRegistration.clearMessage();
        if (!isPhoneNumberValid(mFrmRegistration.getPhnNumber())) {
            showMessage(R.string.err_phone_number_validation);
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        // The form is locked before sending so the request cannot be submitted twice; only a
        // failed response unlocks it.
        mFrmRegistration.setUiState(false);
        String gender = mFrmRegistration.getGender();
        // Gender is sent as "" when none is chosen, "M" when it equals the male label, and "F" for
        // any other value.
        new AccountCall("user/register", this, "userId", mFrmRegistration.getUserEmail().trim(),
                "firstName", mFrmRegistration.getFirstName().trim(), "lastName", mFrmRegistration.getLastName().trim(),
                "address", mFrmRegistration.getCity().trim(), "phnNumber", mFrmRegistration.getPhnNumber().trim(),
                "gender", gender.isEmpty() ? "" : gender.equals(mFrmRegistration.getString(R.string.gender_male)) ? "M" : "F").send();
    }

    @Override
    protected void handleResponse(SCTWSResponse response) {
        int code = response.getResponseCode();
        if (code == 200) {
            // The server mails the password; the form stays locked.
            mFrmRegistration.setMessage(mFrmRegistration.getString(R.string.msg_registration_success,
                    mFrmRegistration.getUserEmail().trim()));
        } else {
            mFrmRegistration.setUiState(true);
            showMessage(AccountCall.getErrorText(code));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The address field recolours on both gaining and losing focus; the other fields react
        // only when they gain focus.
        if (v.getId() == R.id.et_registration_address) {
            mFrmRegistration.setViewColor();
        } else if (hasFocus) {
            mFrmRegistration.enableEditHintText();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit clears the old message and rechecks the fields for empty values.
        mFrmRegistration.clearMessage();
        mFrmRegistration.checkFieldsForEmptyValues();
    }

    @Override
    protected Activity getActivity() {
        return mFrmRegistration.getActivity();
    }

    @Override
    protected void showMessage(int textId) {
        mFrmRegistration.setMessage(mFrmRegistration.getString(textId));
    }
}
