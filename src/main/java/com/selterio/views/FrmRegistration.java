/*
 * Registration form fragment whose inputs are all wired to one RegistrationController, acting as
 * click, text-change and focus listener. The public getters and setters here are how the
 * controller reads the form and drives its state. The submit button starts disabled;
 * checkFieldsForEmptyValues enables it only when first name, last name, email and address are
 * non-blank and the email passes SCTEmail. The gender spinner holds the genders plus a trailing
 * prompt item, which GenderSpinnerAdapter hides from the list while it stays selectable as the
 * initial value.
 */
package com.selterio.views;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.utils.SCTEmail;
import com.selterio.views.controllers.RegistrationController;
import com.evmevia.customfontviews.RobotoMediumButton;
import com.evmevia.customfontviews.RobotoRegularEditText;
import com.evmevia.customfontviews.RobotoRegularTextView;

/**
 * Fragment holding the registration form and the spinner adapter for its gender field.
 */
public class FrmRegistration extends Fragment {

    /**
     * Created in onCreateView and used as the listener for every wired view; unregistered in
     * onDestroy.
     */
    private RegistrationController mRegistration;
    private Spinner mEditGender;
    /**
     * Only the real gender entries, without the prompt; the dropdown reads row text from here by
     * position.
     */
    private String[] mGenderArray;
    private View mRegistrationView;
    /**
     * True once setMessage has written text, so clearMessage only clears when something was shown.
     */
    private Boolean mIsMsgSet = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mRegistrationView = inflater.inflate(R.layout.registration, container, false);
        mRegistration = new RegistrationController(this);
        RobotoMediumButton mSubmit = (RobotoMediumButton) mRegistrationView.findViewById(R.id.btn_registration_submit);
        // The soft-input mode is set to visible again at the end of this method.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Stays disabled until checkFieldsForEmptyValues finds the required fields valid.
        mSubmit.setEnabled(false);
        TextView addressInfo = (TextView) mRegistrationView.findViewById(R.id.tv_address_info);
        // The address info text starts hidden; setAddressVisibility toggles it.
        addressInfo.setVisibility(View.GONE);
        RobotoMediumButton cancle = (RobotoMediumButton) mRegistrationView.findViewById(R.id.btn_registration_cancle);
        cancle.setOnClickListener(mRegistration);
        ImageView img = (ImageView) mRegistrationView.findViewById(R.id.address_info);
        img.setOnClickListener(mRegistration);
        RobotoRegularEditText et_email = (RobotoRegularEditText) mRegistrationView.findViewById(R.id.et_registration_email_id);
        et_email.addTextChangedListener(mRegistration);
        RobotoRegularEditText et_address = (RobotoRegularEditText) mRegistrationView.findViewById(R.id.et_registration_address);
        et_address.addTextChangedListener(mRegistration);
        et_address.setOnFocusChangeListener(mRegistration);
        RobotoRegularEditText et_first_name = (RobotoRegularEditText) mRegistrationView.findViewById(R.id.et_registration_first_name);
        et_first_name.addTextChangedListener(mRegistration);
        et_first_name.setOnFocusChangeListener(mRegistration);
        RobotoRegularEditText et_last_name = (RobotoRegularEditText) mRegistrationView.findViewById(R.id.et_registration_last_name);
        et_last_name.addTextChangedListener(mRegistration);
        RobotoRegularEditText et_contact_number = (RobotoRegularEditText) mRegistrationView.findViewById(R.id.et_phone_no);
        et_contact_number.addTextChangedListener(mRegistration);
        mEditGender = (Spinner) mRegistrationView.findViewById(R.id.et_registration_gender);
        mGenderArray = getResources().getStringArray(R.array.genders_array);
        GenderSpinnerAdapter adapter = new GenderSpinnerAdapter(getActivity(), R.layout.spinner_item);
        adapter.addAll(mGenderArray);
        // The prompt is appended after the genders, so its index equals the number of genders.
        adapter.add(getString(R.string.plz_select_gender));
        mEditGender.setAdapter(adapter);
        // getCount excludes the prompt, so this index selects it. For example, with two genders
        // the items are [g0, g1, prompt], getCount returns 2 and index 2 is the prompt.
        mEditGender.setSelection(adapter.getCount());
        mSubmit.setOnClickListener(mRegistration);
        ((IToolbarManager) getActivity()).setToolbarTitle(getString(R.string.title_registration));
        ((IToolbarManager) getActivity()).showBackArrowHideDrawer();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return mRegistrationView;
    }

    public String getUserEmail() {
        return ((RobotoRegularEditText) mRegistrationView.findViewById(R.id.et_registration_email_id)).getText().toString();
    }

    /**
     * The prompt text maps to an empty string, meaning no gender was chosen.
     */
    public String getGender() {
        String gender = mEditGender.getSelectedItem().toString();
        if (gender.equals(getString(R.string.plz_select_gender))) {
            gender = "";
        }
        return gender;

    }

    public String getCity() {
        return ((RobotoRegularEditText) mRegistrationView.findViewById(R.id.et_registration_address)).getText().toString();

    }

    public String getFirstName() {
        return ((RobotoRegularEditText) mRegistrationView.findViewById(R.id.et_registration_first_name)).getText().toString();
    }

    public String getLastName() {
        return ((RobotoRegularEditText) mRegistrationView.findViewById(R.id.et_registration_last_name)).getText().toString();
    }

    public String getPhnNumber() {
        return ((RobotoRegularEditText) mRegistrationView.findViewById(R.id.et_phone_no)).getText().toString();
    }

    /**
     * Shows or clears the phone-number error on its TextInputLayout.
     */
    private void SetPhoneNumberError(final boolean error) {
        TextInputLayout inputlayoutPhnNumber = (TextInputLayout) mRegistrationView.findViewById(R.id.registration_input_layout_phone_no);
        if (error) {
            inputlayoutPhnNumber.setErrorEnabled(true);
            inputlayoutPhnNumber.setError(getString(R.string.err_phone_number_validation));
        } else {
            inputlayoutPhnNumber.setErrorEnabled(false);
            inputlayoutPhnNumber.setError(null);
        }
    }

    /**
     * The address underline switches to the selected drawable while the address field has focus.
     */
    public void setViewColor() {
        RobotoRegularEditText et_address = (RobotoRegularEditText) mRegistrationView.findViewById(R.id.et_registration_address);
        View viewAddress = mRegistrationView.findViewById(R.id.view_address_info);
        if (et_address.hasFocus()) {
            viewAddress.setBackground(getResources().getDrawable(R.drawable.selected_bottom_line));
        } else {
            viewAddress.setBackground(getResources().getDrawable(R.drawable.default_bottom_line));
        }
    }

    private void SetUserEmailError(final boolean error) {
        TextInputLayout inputlayoutEmail = (TextInputLayout) mRegistrationView.findViewById(R.id.registration_input_layout_email);
        if (error) {
            inputlayoutEmail.setErrorEnabled(true);
            inputlayoutEmail.setError(getString(R.string.err_email_validation));
        } else {
            inputlayoutEmail.setErrorEnabled(false);
            inputlayoutEmail.setError(null);
        }
    }

    /**
     * Posted to the UI thread; the null check skips the change when the button is not found.
     */
    public void setRegistrationButton(final boolean button_state) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RobotoMediumButton mRegistrationButton = (RobotoMediumButton) mRegistrationView.findViewById(R.id.btn_registration_submit);
                if (mRegistrationButton != null) {
                    mRegistrationButton.setEnabled(button_state);
                }
            }
        });
    }

    /**
     * Whitespace-only input counts as empty because of trim; phone and gender are not checked. The
     * email error is only shown or cleared once the other required fields are filled.
     */
    public void checkFieldsForEmptyValues() {
        String first_name = getFirstName();
        String last_name = getLastName();
        String userEmail = getUserEmail();
        String city = getCity();
        if (userEmail.trim().isEmpty() || city.trim().isEmpty() || first_name.trim().isEmpty() || last_name.trim().isEmpty()) {
            setRegistrationButton(false);
        } else {
            SCTEmail scteMail = new SCTEmail();
            if (scteMail.isEmailValid(userEmail)) {
                SetUserEmailError(false);
                setRegistrationButton(true);
            } else {
                SetUserEmailError(true);
                setRegistrationButton(false);

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRegistration.unregisterListeners();
    }

    /**
     * The view is looked up on the calling thread. The text and mIsMsgSet are set on the UI
     * thread.
     */
    public void setMessage(final String msg) {
        final RobotoRegularTextView tvmessage = (RobotoRegularTextView) mRegistrationView.findViewById(R.id.tv_display);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvmessage.setText(msg);
                mIsMsgSet = true;
            }
        });
    }

    /**
     * Overwrites the message with a single space, and only when one was set.
     */
    public void clearMessage() {
        if (mIsMsgSet) {
            setMessage(" ");
            mIsMsgSet = false;
        }

    }

    /**
     * Replaces the content of login_fragment_container without adding to the back stack.
     */
    public void loadFragment(final Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.login_fragment_container, fragment);
        transaction.commit();
    }

    /**
     * Looked up through the activity's view tree rather than mRegistrationView.
     */
    public void enableEditHintText() {
        TextInputLayout inputLayout = (TextInputLayout) getActivity().findViewById(R.id.registration_input_layout_first_name);
        inputLayout.setHintEnabled(true);
        inputLayout.setHintAnimationEnabled(true);
    }

    /**
     * Toggles only the submit button, the email field and the gender spinner.
     */
    public void setUiState(final Boolean isEnabled) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((RobotoMediumButton) mRegistrationView
                        .findViewById(R.id.btn_registration_submit)).setEnabled(isEnabled);
                ((RobotoRegularEditText) mRegistrationView
                        .findViewById(R.id.et_registration_email_id)).setEnabled(isEnabled);
                ((Spinner) mRegistrationView
                        .findViewById(R.id.et_registration_gender)).setEnabled(isEnabled);
            }
        });

    }

    /**
     * Returns true when the input does not hold exactly 10 digits, so true means invalid. For
     * example, "(012) 345-6789" strips to "0123456789", length 10, giving false.
     */
    private boolean validatePhnNumber(final String number) {
        return number.replaceAll("[^\\d]", "").length() != 10;
    }

    /**
     * Toggles the address info text between visible and gone.
     */
    public void setAddressVisibility() {
        TextView addressInfo = (TextView) mRegistrationView.findViewById(R.id.tv_address_info);
        if(addressInfo.getVisibility() == View.GONE){
            addressInfo.setVisibility(View.VISIBLE);
        }else{
            addressInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the last item, the prompt, from the dropdown by reporting one less than the real
     * count.
     */
    public class GenderSpinnerAdapter extends ArrayAdapter<String> {

        public GenderSpinnerAdapter(final Context context, final int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            // One item fewer hides the prompt; an empty adapter stays at 0 rather than going
            // negative.
            return count > 0 ? count - 1 : count;
        }

        @Override
        public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
            // Row text comes from mGenderArray, not from the adapter items. Positions line up
            // because the prompt comes after the genders. The selected row uses the primary color
            // and the others use the hint color.
            View view = getActivity().getLayoutInflater().inflate(R.layout.gender_spinner_items, null);
            TextView txt_spinner_dropdown_item = (TextView) view.findViewById(R.id.tv_spinner_dropdown_item);
            txt_spinner_dropdown_item.setText(mGenderArray[position]);
            txt_spinner_dropdown_item.setTextColor(getActivity().getResources().getColor(R.color.hinttextColorPrimaryRegister));
            if (position == mEditGender.getSelectedItemPosition()) {
                txt_spinner_dropdown_item.setTextColor(getActivity().getResources().getColor(R.color.textColorPrimaryRegister));
            }
            return view;
        }
    }
}
