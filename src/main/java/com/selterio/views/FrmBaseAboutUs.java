/*
 * Shows the about-us screen. It fills the phone, e-mail and address from the ConfigProvider
 * singleton. It sends clicks on six views to one AboutUsBaseFragmentController and sets the host's
 * toolbar title and back arrow through IToolbarManager. The controller's listeners are
 * unregistered in onDestroy.
 */
package com.selterio.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.controllers.AboutUsBaseFragmentController;

/**
 * About us: the provider's phone, e-mail and address, its website, terms of use and privacy policy.
 */
public class FrmBaseAboutUs extends Fragment {

    /**
     * Kept beyond onCreateView so onDestroy can unregister the same controller that was given the
     * click listeners.
     */
    private AboutUsBaseFragmentController mController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_us, container, false);
        mController = new AboutUsBaseFragmentController(this);
        ConfigProvider configProvider = ConfigProvider.getInstance();
        ((TextView) view.findViewById(R.id.tv_about_phone)).setText(configProvider.getContactPhoneNumber());
        ((TextView) view.findViewById(R.id.tv_about_email)).setText(configProvider.getContactEmail());
        ((TextView) view.findViewById(R.id.tv_about_address)).setText(configProvider.getContactAddress());
        // One controller listens to all six views, so it tells the clicks apart by the View it is
        // given.
        int[] clickIds = {R.id.ll_call, R.id.ll_email, R.id.ll_address, R.id.ll_terms_of_use,
                R.id.ll_privacy_policy, R.id.img_app_name};
        for (int id : clickIds) {
            view.findViewById(id).setOnClickListener(mController);
        }
        ((IToolbarManager) getActivity()).setToolbarTitle(R.string.component_aboutus);
        ((IToolbarManager) getActivity()).showBackArrowHideDrawer();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after the base onDestroy, using the controller made in onCreateView.
        mController.unregisterListeners();
    }
}
