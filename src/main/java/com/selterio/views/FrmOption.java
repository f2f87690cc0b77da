/*
 * Shows a screen of up to three options (catalogue, free packages, my packages), each shown or
 * left hidden according to ConfigProvider feature flags, the user's login state and the license
 * type. A click on any option button stores a screen number in ConfigProvider and may preselect
 * the current package. It then clears the show-option-screen setting, finishes the host activity
 * and starts ScrSplash. The host activity must implement IToolbarManager, because initView casts
 * it. The FrmOptionController built in initView has its listeners released in onDestroy.
 */
package com.selterio.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.data.models.ROSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.toolbarinterface.IToolbarManager;
import com.evmevia.logger.Log;

import java.util.ArrayList;

public class FrmOption extends Fragment implements View.OnClickListener {
	private FrmOptionController mFrmOptionController;
	/**
	 * Set in onAttach; used as the Intent context, to finish the host on a click and to forward
	 * back presses.
	 */
	private Activity scrBase;
	/**
	 * Assigned in initView by casting the host activity, so it is null until the view has been
	 * created.
	 */
	public IToolbarManager mToolbarManager = null;

	public FrmOption() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the hosting context to be an Activity; any other context throws
		// ClassCastException.
		scrBase = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = null;
		view = inflater.inflate(R.layout.frm_options, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after inflation, so every findViewById in initView resolves against the inflated
		// layout.
		initView(view);
	}

	@Override
	public void onDestroy() {
		// Releases the listeners of the controller created in initView, before the fragment itself
		// is torn down.
		mFrmOptionController.unRegisterListeners();
		super.onDestroy();
	}

    private void initView(View view) {
		RelativeLayout rl_options = (RelativeLayout) view.findViewById(R.id.ll_options_main);
		LinearLayout catalogueOption = (LinearLayout) view.findViewById(R.id.ll_catalogue_option);
		LinearLayout freePackageOption = (LinearLayout) view.findViewById(R.id.ll_free_package_option);
		LinearLayout myPackageOption = (LinearLayout) view.findViewById(R.id.ll_my_packages_option);
		View divider1 = rl_options.findViewById(R.id.div1);
		View divider2 = rl_options.findViewById(R.id.div2);

		ConfigProvider configProvider = ConfigProvider.getInstance();
		boolean isCatalogueEnabled = configProvider.isCatelogEnabled();
		boolean isFreepackageEnabled = configProvider.isFreePackageEnabled();
		boolean isPackagePurchasedByUser = false;
		boolean isFreepackageAvailable = false;
		// The free-package option is offered only when the feature is enabled and the user is not
		// logged in.
		if (isFreepackageEnabled && !UserSettings.getInstance().getIsUserLoggedIn()) {
			isFreepackageAvailable = true;
		}

		// My packages is offered to logged-in users, or whenever the stored license type equals 0.
		if (UserSettings.getInstance().getIsUserLoggedIn() || LicenseSettings.getInstance().getLicenseType() == 0) {
			isPackagePurchasedByUser = true;
		}

		// Options are only made visible here; when a condition is false, the view keeps whatever
		// visibility the layout gives it.
		if (isCatalogueEnabled) {
			catalogueOption.setVisibility(View.VISIBLE);
		}
		if (isFreepackageAvailable) {
			freePackageOption.setVisibility(View.VISIBLE);
		}
		if (isPackagePurchasedByUser) {
			myPackageOption.setVisibility(View.VISIBLE);
		}

		// divider1 shows only with the catalogue plus at least one other option, and divider2 only
		// when both package options show; e.g. catalogue enabled and user logged in gives divider1
		// visible and divider2 not.
		if (isCatalogueEnabled && (isFreepackageAvailable || isPackagePurchasedByUser)) {
			divider1.setVisibility(View.VISIBLE);
		}
		if (isFreepackageAvailable && isPackagePurchasedByUser) {
			divider2.setVisibility(View.VISIBLE);
		}

		// Getting views for each option
		View catalogueView = catalogueOption.findViewById(R.id.catalogue_option);
		View freePackageView = freePackageOption.findViewById(R.id.free_package_option);
		View myPackageView = myPackageOption.findViewById(R.id.my_package_option);

		// Getting option Buttons
		Button btnCatalogue = (Button) catalogueView.findViewById(R.id.btn_show_catalogue);
		Button btnFreePackage = (Button) freePackageView.findViewById(R.id.btn_show_free_packages);
		Button btnMyPackages = (Button) myPackageView.findViewById(R.id.btn_show_my_packages);

		// Setting option click listener
		btnCatalogue.setOnClickListener(this);
		btnFreePackage.setOnClickListener(this);
		btnMyPackages.setOnClickListener(this);

		// setting action bar title
		mToolbarManager = (IToolbarManager) scrBase;
		mToolbarManager.setToolbarTitle(R.string.options);

		// creating option controller instance
		mFrmOptionController = new FrmOptionController(this);
	}

	@Override
	public void onClick(View v) {
		ConfigProvider configProvider = ConfigProvider.getInstance();
		// Each button stores its own screen number: free packages 0, catalogue 1, my packages 2.
		switch (v.getId()) {
			case R.id.btn_show_catalogue:
				Log.log(4, " btn_show_catalogue clicked: ");
				configProvider.setLastViewedPackageScreen(1);
				break;

			case R.id.btn_show_my_packages:
				configProvider.setLastViewedPackageScreen(2);
				Log.log(4, " btn_show_my_packages clicked: ");

				// The current package is preselected only when exactly one active package exists;
				// with zero or several, none is set.
				if (LicenseManager.getInstance().getActivePackageByUserId().size() == 1) {
					License license = (License) LicenseManager.getInstance().getActivePackageByUserId().get(0);
					LicenseSettings.getInstance().setCurrentPackageId(license.getLicenseEntityId());
					LicenseSettings.getInstance().setCurrentPackageLicenseKey(license.getLicenseKey());
					ConfigProvider.getInstance().loadPackageConfig(license.getLicenseEntityId());
				}
				break;

			case R.id.btn_show_free_packages:
				Log.log(4, " btn_show_free_packages clicked: ");
				configProvider.setLastViewedPackageScreen(0);

				ArrayList<com.selterio.rodataprovider.data.models.Package> freePackages = PackageManager.getInstance().getFreePackages();
				// Preselection happens only for exactly one free package, and a null list counts
				// as none; its license key is looked up by that package's id.
				if (freePackages != null && freePackages.size() == 1) {
					LicenseSettings.getInstance().setCurrentPackageId(freePackages.get(0).getId());
					LicenseSettings.getInstance().setCurrentPackageLicenseKey(
							LicenseManager.getInstance().getLicenseByPackageId(freePackages.get(0).getId()).getLicenseKey());
					ConfigProvider.getInstance().loadPackageConfig(freePackages.get(0).getId());
				}
				break;
		}

		// Runs after every click, including an unmatched id: clears the setting, finishes the host
		// and starts ScrSplash.
		ROSettings.getInstance().setShowOptionScreen(false);
		final Intent mIntent = new Intent(scrBase, ScrSplash.class);
		scrBase.finish();
		startActivity(mIntent);
	}

	/**
	 * Delegates straight to the host activity's back handling.
	 */
	public void onBackPressed() {
		scrBase.onBackPressed();
	}

	/**
	 * Reads from the toolbar manager, which exists only after initView.
	 */
	public int getBackClickEventType() {
		return mToolbarManager.getBackClickEventType();
	}

}
