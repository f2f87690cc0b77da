/*
 * Shows a login form whose email and password fields, sign-in, register, social login buttons and
 * forgot-password link all report to one LoginController, which calls back into this activity to
 * check the fields, toggle the sign-in button, show messages and lock the form. The controller is
 * created in onCreate and its listeners are released in onDestroy, so its callbacks into this
 * screen belong between those two points. Results of screens started from here come back through
 * onActivityResult, which either closes this screen or hands Facebook and Google login data to the
 * controller.
 */
package com.selterio.views;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.selterio.R;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.utils.SCTEmail;
import com.selterio.views.controllers.LoginController;
import com.evmevia.customfontviews.RobotoMediumButton;
import com.evmevia.customfontviews.RobotoRegularEditText;
import com.evmevia.customfontviews.RobotoRegularTextView;

/**
 * This is the Login Screen
 */

public class ScrLogin extends AppCompatActivity {

	/**
	 * Constants
	 */
	private static final String SHOW_SKIP = "Show skip";
	/**
	 * Created in onCreate before any view is wired, because it is the click, text and focus
	 * listener for the views that have listeners here.
	 */
	private LoginController mController;

	/**
	 * Variables
	 */

	private boolean mShowSkip, mIsMsgSet;

	/**
	 * 
	 * @param savedInstanceState
	 *            initialize the screen
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both flags are reset first, so skip stays hidden and no message counts as shown unless
		// later steps change them.
		mShowSkip = mIsMsgSet = false;
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(R.style.ScrBaseAnimationTransition);
		setContentView(R.layout.login);
		lockScreenOrientation();
		// Keeps the keyboard hidden when the screen opens, until the user taps a field.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mController = new LoginController(this);
		RobotoRegularEditText editText = (RobotoRegularEditText) findViewById(R.id.et_login_email);
		editText.addTextChangedListener(mController);
		editText.setOnFocusChangeListener(mController);

		// The password field gets only a text watcher; focus changes are tracked for the email
		// field alone.
		editText = (RobotoRegularEditText) findViewById(R.id.et_login_password);
		editText.addTextChangedListener(mController);

		((RobotoMediumButton) findViewById(R.id.btn_sign_in)).setOnClickListener(mController);
		// Register is shown and wired only when registration is not disabled; otherwise it is
		// removed from the layout with GONE.
		if (!ConfigProvider.getInstance().isRegistrationDisabled()) {
			((RobotoMediumButton) findViewById(R.id.btn_register)).setOnClickListener(mController);
			findViewById(R.id.btn_register).setVisibility(View.VISIBLE);
		} else
			findViewById(R.id.btn_register).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.btn_fb_login)).setOnClickListener(mController);
        ((LinearLayout) findViewById(R.id.btn_google_login)).setOnClickListener(mController);
        RobotoRegularTextView tvForgotpass = ((RobotoRegularTextView) findViewById(R.id.tv_forgot_passwrd));
		tvForgotpass.setText(R.string.forgot_passwrd);
		tvForgotpass.setOnClickListener(mController);

		Intent mIntent = getIntent();
		if (mIntent != null) {
			Bundle bundle = mIntent.getExtras();
			if (bundle != null) {
				// With no extras or no SHOW_SKIP key, mShowSkip stays false, so skip appears only
				// when the caller passes true.
				mShowSkip = bundle.getBoolean(SHOW_SKIP, false);
			}
		}

		TextView tvSkipDesc =  (TextView) findViewById(R.id.skip_desc);
		TextView tvSkip = (TextView) findViewById(R.id.tv_skip);
		// All three must hold: the caller asked for skip, skip login is enabled, and free package
		// or catalog is enabled; for example caller true, skip enabled, catalog off and free
		// package on shows the link.
		if (mShowSkip && ConfigProvider.getInstance().isSkipLoginEnabled() && (ConfigProvider.getInstance().isFreePackageEnabled() || ConfigProvider.getInstance().isCatelogEnabled())) {
			tvSkip.setVisibility(View.VISIBLE);
			tvSkip.setOnClickListener(mController);
		} else { //do not show anything on skip commands
			tvSkip.setVisibility(View.GONE);
			tvSkipDesc.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 closes this screen only when its result code is also 100. Facebook
		// codes are tested before code 1, so Google gets only a code 1 that is not a Facebook one.
		if (requestCode == 100 ) {
			if (resultCode == 100) {
				finish();
			}
		} else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
			mController.notifyFacebookLogin(requestCode, resultCode, data);
		}else if (requestCode == 1){
			mController.notifyGoogleLogin(requestCode, resultCode, data);
		}
	}

	/**
	 * 
	 * 
	 * sets the screen Orientation
	 */
	private void lockScreenOrientation() {
		// Device type 0 locks to sensor landscape; any other type locks to sensor portrait.
		if (new Device().getDeviceType(this) == 0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	/**
	 * Check if Emailid and password is present or not
	 */
	public void checkFieldsForEmptyValues() {
		String strEmailId = getUserEmail();
		String strPassword = getPassword();
		// Whitespace-only input counts as empty, but the untrimmed email is what goes to
		// validation.
		if (strEmailId.trim().isEmpty() || strPassword.trim().isEmpty()) {
			setButton(false);
		} else {
			// The email error shows only when both fields are filled and the email fails
			// validation; an empty field just disables the button.
			if (new SCTEmail().isEmailValid(strEmailId)) {
				SetUserEmailError(false);
				setButton(true);
			} else {
				SetUserEmailError(true);
				setButton(false);
			}
		}
	}

	/**
	 * 
	 * @return email_id
	 */
	public String getUserEmail() {
		return ((RobotoRegularEditText) findViewById(R.id.et_login_email)).getText().toString();
	}

	/**
	 * 
	 * @return password
	 */
	public String getPassword() {
		return ((RobotoRegularEditText) findViewById(R.id.et_login_password)).getText().toString();
	}

	public void SetUserEmailError(boolean err) {
		TextInputLayout edEmailId = ((TextInputLayout) findViewById(R.id.input_login_layout_email));
		// Passing false turns the error off and clears its text, so a fixed email removes the
		// earlier error.
		if (err) {
			edEmailId.setErrorEnabled(err);
			edEmailId.setError(getString(R.string.err_email_validation));
		} else {
			edEmailId.setErrorEnabled(err);
			edEmailId.setError(null);
		}
	}

	/**
	 * 
	 * 
	 * Enables or disables the sign in button, thread safe
	 */
	public void setButton(final boolean state) {
		// Posted to the UI thread so the controller can call it from another thread; the null
		// check skips the change if the button is not found.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RobotoMediumButton btn = (RobotoMediumButton) findViewById(R.id.btn_sign_in);
				if(null != btn){
					btn.setEnabled(state);
				}
			}
		});
	}

	public void setMessage(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((RobotoRegularTextView) findViewById(R.id.tv_login_display)).setText(msg);
				// Set on the UI thread once the text is shown; clearMessage reads it to decide
				// whether anything needs blanking.
				mIsMsgSet = true;
			}
		});
	}

	/**
	 * 
	 * 
	 * Enable the hint for the text box
	 */
	public void enableEditHintText() {
		TextInputLayout layout = (TextInputLayout) findViewById(R.id.input_login_layout_email);
		layout.setHintEnabled(true);
		layout.setHintAnimationEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mController.unregisterListeners();
	}

	/**
	 * 
	 * 
	 * Clear message Thread safe
	 */
	public void clearMessage() {
		// Blanks the display with a single space only when a message was set; otherwise it does
		// nothing.
		if (mIsMsgSet) {
			setMessage(" ");
			mIsMsgSet = false;
		}
	}

	/**
	 * 
	 * @param state
	 *            Enables or disables the login fields and the sign in button
	 */
	public void setUiState(final Boolean state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((RobotoRegularEditText) findViewById(R.id.et_login_email)).setEnabled(state);
				((RobotoRegularEditText) findViewById(R.id.et_login_password)).setEnabled(state);
				((RobotoMediumButton) findViewById(R.id.btn_sign_in)).setEnabled(state);
				((RobotoRegularTextView) findViewById(R.id.tv_forgot_passwrd)).setEnabled(state);
			}
		});
	}

	/**
	 * 
	 * 
	 * Set Text in text box
	 */
	public void setEditText(String password, int selection) {
		// The password field is rewritten only while it has focus; selection must lie between 0
		// and the new text length or setSelection throws.
		RobotoRegularEditText et_license_token = (RobotoRegularEditText) findViewById(R.id.et_login_password);
		if(et_license_token.hasFocus()){
			et_license_token.setText(password);
			et_license_token.setSelection(selection);
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		String strEmailId = getUserEmail();
		String strPassword = getPassword();
		// Only disables; a filled form leaves the button as it was, so enabling it still goes
		// through checkFieldsForEmptyValues.
		if (strEmailId.trim().isEmpty() || strPassword.trim().isEmpty()) {
			setButton(false);
		} 
	}
}
