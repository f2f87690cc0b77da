/*
 * Closes itself at once, so opening it never shows any screen.
 */
package com.selterio.views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ScrManageSpace extends FragmentActivity {

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		finish();
	}
}
