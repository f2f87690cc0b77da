package com.selterio.views;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.views.controllers.GetLicenseController;
import com.evmevia.customfontviews.RobotoMediumButton;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.customfontviews.RobotoRegularEditText;
import com.evmevia.customfontviews.RobotoRegularTextView;

/**
 * this is the screen which get user input for license token
 * 
 * @see mGetLicenseController
 *      the controller of this screen
 */
public class ScrGetLicense extends AppCompatActivity {
	/**
	 * Intent extra read in onCreate; ScrLogin uses a different key, so an intent built for one
	 * screen does not set the skip flag of the other.
	 */
	public static final String SHOW_SKIP = "Skip_Login";
	private GetLicenseController mGetLicenseController;
	/**
	 * Stays true only when there is no intent or no extras; extras without SHOW_SKIP turn it
	 * false.
	 */
	private boolean mShow_Skip = true;

	/**
	 * 
	 * will called when back button is pressed
	 */
	@Override
	public void onBackPressed() {
		/* closing the screen */
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_license_activity);

		if (mGetLicenseController == null) {
			/* initializing the controller */
			mGetLicenseController = new GetLicenseController(this);
		}

		/* linking the controller with the Ui */
		RobotoMediumButton btn = ((RobotoMediumButton) findViewById(R.id.bt_activate));
		// Activate starts disabled; enableActivateButton is the only method here that turns it
		// back on.
		btn.setEnabled(false);
		// One controller instance serves as click, text-change and focus listener for several
		// views.
		btn.setOnClickListener(mGetLicenseController);

		RobotoRegularEditText editText = ((RobotoRegularEditText) findViewById(R.id.et_license_token));
		editText.addTextChangedListener(mGetLicenseController);
		editText.setOnFocusChangeListener(mGetLicenseController);

		/* Show logout link for license type 1 */
		if (LicenseSettings.getInstance()
				.getLicenseType() == 1) {
			RobotoMediumTextView logoutLinkView = (RobotoMediumTextView) findViewById(R.id.logout_link);
			logoutLinkView.setVisibility(View.VISIBLE);
			logoutLinkView.setOnClickListener(mGetLicenseController);
		}

		final Intent intent = getIntent();
		if (intent != null) {
			final Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A bundle without the key gives false, unlike the true default kept when there
				// are no extras.
				mShow_Skip = bundle.getBoolean(SHOW_SKIP, false);
			}
		}

		Button mSkip = (Button) findViewById(R.id.btn_skip);
		// Skip needs the flag plus either catalog or free package enabled; otherwise it is removed
		// from layout.
		if (mShow_Skip && (ConfigProvider.getInstance().isCatelogEnabled()
				|| ConfigProvider.getInstance().isFreePackageEnabled())) {
			mSkip.setOnClickListener(mGetLicenseController);
			mSkip.setEnabled(true);
			mSkip.setVisibility(View.VISIBLE);
		} else {
			mSkip.setVisibility(View.GONE);
		}
		// Without skip, the activate button gets its height and padding from integer resources,
		// which these setters take as pixels.
		if (!mShow_Skip) {
			btn.setMaxHeight(
					getResources().getInteger(R.integer.btn_height_for_activate));
			btn.setPadding(getResources().getInteger(R.integer.padding),
					getResources().getInteger(R.integer.padding),
					getResources().getInteger(R.integer.padding),
					getResources().getInteger(R.integer.padding));
		}
		lockScreenOrientation();
	}

	/**
	 * 
	 * 
	 * sets the screen Orientation
	 */
	private void lockScreenOrientation() {
		// Device type 0 locks to sensor landscape, any other value to sensor portrait.
		if (new Device().getDeviceType(this) == 0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Will be called everytime when the activity enters into the screen if the
	 * activity was partially or completely hidden
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 
	 * @param status
	 *            message to be displayed on the screen
	 */
	public void setStatus(final String status) {
		// May be called from any thread; the view is looked up on the UI thread and skipped if
		// absent.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
                final RobotoRegularTextView tvStatus = (RobotoRegularTextView) findViewById(R.id.tv_status);
                if(tvStatus!=null){
                    tvStatus.setText(status);
                }

			}
		});
	}

	/**
	 * 
	 * returns the license token provided by the user
	 */
	public String getLicenseToken() {
        final RobotoRegularEditText tLicenseToken =((RobotoRegularEditText) findViewById(R.id.et_license_token));
        if(tLicenseToken!=null){
            // The token is trimmed, and an empty string is returned when the field is missing.
            return tLicenseToken.getText().toString().trim();
        }

		return "";
	}

	/**
	 * 
	 * 
	 * enable the user to take any action with the activate button
	 */
	public void enableActivateButton(final boolean state) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				RobotoMediumButton btn = (RobotoMediumButton) findViewById(R.id.bt_activate);
				if(null != btn){
					btn.setEnabled(state);
				}
			}
		});
	}

	/**
	 * 
	 * 
	 * enable the user to take any action with the license token text box
	 */
	public void enableGetLicenseTextBox(final boolean state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RobotoRegularEditText et_license_token = (RobotoRegularEditText)
						findViewById(R.id.et_license_token);
				if(null != et_license_token){
					et_license_token.setEnabled(state);
				}
			}
		});
	}

	/**
	 * 
	 * 
	 * Enable the hint for the text box
	 */
	public void enableEditHintText() {
		TextInputLayout layout = (TextInputLayout) findViewById(R.id.text_input_layout);
		layout.setHintEnabled(true);
		layout.setHintAnimationEnabled(true);
	}

	/**
	 * 
	 * 
	 * Set Text in text box
	 */
	public void setEditText(String token, int selection) {
		RobotoRegularEditText et_license_token = (RobotoRegularEditText) findViewById(R.id.et_license_token);
		// Text is replaced only while the field has focus, so calls made without focus are
		// dropped. The selection must lie within the new text's length, or setSelection throws.
		if(et_license_token.hasFocus()){
			et_license_token.setText(token);
			et_license_token.setSelection(selection);
		}		
	}

	/**
	 * will be called when the activity is destroyed
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The controller's listener is unregistered after super.onDestroy, so the controller must
		// not need the live activity here.
		mGetLicenseController.unregisterLicenseEventListener();
	}

}
