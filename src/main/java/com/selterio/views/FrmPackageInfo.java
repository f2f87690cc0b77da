/*
 * Displays a package's name, description and price, read from the fragment arguments under the
 * PACKAGE_* keys. Clicks on the Preview button go to PackageInfoController, whose listeners are
 * registered in onResume and unregistered in onPause. The progress-dialog, error-dialog and
 * fragment-loading helpers post their work to the UI thread, so they can be called from any
 * thread. A single MaterialDialog field is shared between the progress and error dialogs.
 * PackageManager restores the current package id both on back press and on destroy.
 */
package com.selterio.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.controllers.PackageInfoController;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.notification.EventNotifier;

/**
 * <p>
 * A {@link Fragment} subclass to show the information about a package.
 * </p>
 */
public class FrmPackageInfo extends Fragment {
	/**
	 * Argument keys the creator of this fragment fills in; initUI uses defaults for any that are
	 * missing.
	 */
	public static final String PACKAGE_ID = "Package id";
	public static final String PACKAGE_NAME = "Package name";
	public static final String PACKAGE_DESC = "Package description";
	public static final String PACKAGE_PRICE = "Package price";
	public static final String PACKAGE_CURRENCY = "Package currency";

	private View mView = null;
	private PackageInfoController mPackageInfoController = null;
	private IToolbarManager mToolbarManager = null;
	/**
	 * One slot shared by the progress and error dialogs; showing an error replaces a progress
	 * dialog that is still open.
	 */
	private MaterialDialog mMaterialDialog = null;
	/**
	 * Read from the arguments, falling back to "-1" when absent; exposed through getPackageId.
	 */
	private String mPackageId;
	private Activity mActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Create View
		mView = inflater.inflate(R.layout.fragment_package_info, container, false);

		// Get Toolbar manager
		mToolbarManager = (IToolbarManager) getActivity();

		// Initialize package info controller
		mPackageInfoController = new PackageInfoController(this);

		// Kept so the runOnUiThread helpers have an Activity to post to.
		mActivity = getActivity();

		initUI();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Toolbar setup and listener registration are both skipped when there is no toolbar
		// manager.
		if (mToolbarManager != null) {
			mToolbarManager.showBackArrowHideDrawer();
			mToolbarManager.setToolbarTitle(R.string.title_catalogue_info);
			mPackageInfoController.registerListeners();
		}
	}

	private void initUI() {
		// Initialize Views
		TextView packageName = (TextView) mView.findViewById(R.id.tv_package_name);
		TextView packageDesc = (TextView) mView.findViewById(R.id.tv_package_desc);
		TextView packagePrice = (TextView) mView.findViewById(R.id.tv_package_price);
		LinearLayout linearLayout = (LinearLayout) mView.findViewById(R.id.ll_price);

		Button btnPreview = (Button) mView.findViewById(R.id.btn_preview);
		btnPreview.setOnClickListener(mPackageInfoController);

		// getArguments must not be null, so this fragment must be given an arguments bundle before
		// display.
		Bundle bundle = getArguments();
		mPackageId = bundle.getString(PACKAGE_ID, "-1");
		String name = bundle.getString(PACKAGE_NAME, "");
		String desc = bundle.getString(PACKAGE_DESC, "");
		// -1 marks a missing price.
		double price = bundle.getDouble(PACKAGE_PRICE, -1);

		packageName.setText(name);
		packageDesc.setText(desc);

		// hide price container if price is not available
		if (price == -1) {
			linearLayout.setVisibility(View.GONE);
		} else {
			// For INR the price is cast to long and formatted with R.string.price, so 499.99 shows
			// as 499. Any other or missing currency formats the double with R.string.dollar_price.
			packagePrice.setText("INR".equals(bundle.getString(PACKAGE_CURRENCY)) ? String.format(getString(R.string.price), (long) price) : String.format(getString(R.string.dollar_price), price));
		}
	}

	public void showProgressDialog() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new progress dialog is built only if the slot is empty or not showing, so
				// repeated calls do not stack dialogs; a showing error dialog also blocks it.
				if (mMaterialDialog == null || !mMaterialDialog.isShowing()) {
					LinearLayout layout = new LinearLayout(mActivity);
					layout.setOrientation(LinearLayout.VERTICAL);
					TextView tv = new RobotoMediumTextView(mActivity);
					tv.setText(getString(R.string.loading_contents));
					ProgressBar pb = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
					pb.setIndeterminate(true);
					LinearLayout.LayoutParams layoutParams =
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layout.addView(tv, layoutParams);
					layout.addView(pb, layoutParams);

					mMaterialDialog = new MaterialDialog(mActivity);
					mMaterialDialog.setContentView(layout);
					// Touches outside do not close it; it goes away through hideProgressDialog or
					// when showErrorDialog replaces it.
					mMaterialDialog.setCanceledOnTouchOutside(false);
					mMaterialDialog.show();
				}
			}
		});
	}

	public void hideProgressDialog() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Dismisses whatever dialog occupies the slot, progress or error.
				if (mMaterialDialog != null) {
					mMaterialDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Restores the current package id on destroy as well as on back press.
		PackageManager.getInstance().restoreCurrentPackageId();
		super.onDestroy();
	}

	public void showErrorDialog(final String errorMessage) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any existing dialog is dismissed before the slot is reused for the error dialog.
				if (mMaterialDialog != null) {
					mMaterialDialog.dismiss();
				}
				// Uses the activity current at run time, not mActivity.
				final FragmentActivity context = getActivity();
				mMaterialDialog = new MaterialDialog(context);
				mMaterialDialog.setTitle(getString(R.string.error_dialog_title),
						ContextCompat.getColor(context, R.color.black_solid));
				mMaterialDialog.setMessage(errorMessage,
						ContextCompat.getColor(context, R.color.black_solid));
				mMaterialDialog.setPositiveButton(getString(R.string.ok), ContextCompat.getColor(context, R.color.colorPrimaryContent), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// OK only dismisses the dialog; nothing else happens.
						mMaterialDialog.dismiss();
					}
				});
				mMaterialDialog.show();
			}
		});
	}

	public String getPackageId() {
		return mPackageId;
	}

	public void loadFragment(final Fragment fragment, final boolean isAddToBackStack) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces whatever fragment is in fragment_container with the given one.
				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragment_container, fragment);

				if (isAddToBackStack) {
					// The back-stack entry is named after this class.
					fragmentTransaction.addToBackStack(FrmPackageInfo.class.getSimpleName());
				}

				// Lets the commit go through even after the activity state is saved; the
				// transaction may then be lost if the activity is restored.
				fragmentTransaction.commitAllowingStateLoss();
			}
		});
	}

	public void onBackPressed() {
		// The package id is restored before the activity handles the back press; onDestroy
		// restores it again later.
		PackageManager.getInstance().restoreCurrentPackageId();
		getActivity().onBackPressed();
	}

	public EventNotifier getBackClickEventNotifier() {
		// Casts the notifier from the toolbar manager to EventNotifier.
		return (EventNotifier) mToolbarManager.getBackClickEventNotifier();
	}

	public int getBackClickEventType() {
		return mToolbarManager.getBackClickEventType();
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume, though this call runs even when onResume
		// skipped registering.
		mPackageInfoController.unregisterListeners();
		super.onPause();
	}
}
