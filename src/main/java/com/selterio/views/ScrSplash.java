package com.selterio.views;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.selterio.R;
import com.selterio.initializer.ApplicationInitializer;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.views.controllers.SplashController;

/**
 * Shows the splash screen
 */

public class ScrSplash extends ScrPermissionRequester {
	/**
	 * Constants
	 */
	public final int SPLASH_TIMER = 2000;

	/**
	 * Variables
	 */
	private SplashController mSplashController = null;
	/* flag for checking whether the app is in foreground or background */
	private boolean isAppInForeground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null discards saved state, so the splash always starts fresh.
		super.onCreate(null);
		setContentView(R.layout.splash);
		lockScreenOrientation();
	}

	/**
	 * Sets the screen Orientation
	 */
	private void lockScreenOrientation() {
		if (new Device().getDeviceType(this) == 0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

	}

	/**
	 * Will be called everytime when the activity enters into the screen if the
	 * activity was partially or completely hidden
	 */
	@Override
	protected void onResume() {
		super.onResume();

        /*Set the foreground flag as true*/
		isAppInForeground = true;

		// The controller is created on the first resume. Later resumes either call
		// handleActivityResume when the initializer state is 4 or re-register listeners.
		if (mSplashController == null) {
			mSplashController = new SplashController(this);
		} else {
			/*When the splash activity comes into foreground back from background*/
            /*Check the current initializer state*/
			if (ApplicationInitializer.getInstance().getCurrentState() == 4) {
				mSplashController.handleActivityResume();
			} else {
				mSplashController.registerListeners();
			}
		}
		// The date-change listener is registered on every resume, including the first.
		mSplashController.registerDateChangedListener();
	}

	/**
	 * will be called when the activity is destroyed
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSplashController != null)
			mSplashController.unregisterListeners();
		// Cleared after unregistering so a destroyed instance holds no controller.
		mSplashController = null;
	}


	/**
	 * will be called when a started activity returns its result
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/* transfers the result to SplashController */
		
		if (mSplashController != null)
			mSplashController.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/*Set the foreground flag as false*/
		isAppInForeground = false;
	}

	/**
	 * @return true-Splash activity is in foreground. false-Splash activity is in background.
	 */
    public boolean isAppInForground() {
        // True only between onResume and onPause.
        return isAppInForeground;
    }
}
