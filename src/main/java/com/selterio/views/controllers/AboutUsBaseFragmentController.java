/*
 * Handles taps on an About Us fragment's views and turns each one into an outgoing intent. A tap
 * can dial the configured phone number, compose an email to the configured address, open a map app
 * on the configured address, or open one of three web links. Web links open only after a
 * connectivity check; when offline, a dialog with an OK button reports the network error instead.
 * The constructor registers the controller with notifier 102, and unregisterListeners undoes that;
 * event 1208 from that notifier finishes the hosting activity. All UI work goes through the
 * fragment's activity, so calls assume the fragment is attached.
 */
package com.selterio.views.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.selterio.R;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.FrmBaseAboutUs;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.notification.IEventListener;

/**
 * Set as the click listener on views whose ids match the cases in onClick; clicks from any other
 * id fall through and are ignored.
 */
public class AboutUsBaseFragmentController implements View.OnClickListener,IEventListener {
    private FrmBaseAboutUs mFrmBaseAboutUs;
    private final String EMAIL_URI_SCHEME = "mailto";
    private final String EMAIL_SUBJECT = "User queries/ feedback";
    private final String PHONE_URI_SCHEME = "tel";
    /**
     * Action codes passed to viewWebPage, which getIdentifierUri maps to string resource links.
     */
    public final int TERMS_OF_SERVICE = 1;
    public final int PRIVACY_POLICY = 3;
    public final int CLIENT_INFO = 4;

    private final String TAG = getClass().getSimpleName() + ": ";

    // Constructor
    public AboutUsBaseFragmentController(FrmBaseAboutUs frmBaseAboutUs) {
        mFrmBaseAboutUs = frmBaseAboutUs;
        // Registration happens on construction, so each instance stays on notifier 102 until
        // unregisterListeners is called.
        registerListeners();
    }

    /**
     * Launch dialer application for calling.
     */
    private void launchDialer() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts(PHONE_URI_SCHEME, ConfigProvider.getInstance().getContactPhoneNumber(), null));
        // check whether any app exists to open the intent
        if (callIntent.resolveActivity(mFrmBaseAboutUs.getActivity().getPackageManager()) == null) {
            Toast.makeText(mFrmBaseAboutUs.getActivity(),
                    mFrmBaseAboutUs.getResources().getString(R.string.noAppExistsToCompleteAction), Toast.LENGTH_LONG).show();
        } else {
            mFrmBaseAboutUs.getActivity().startActivity(callIntent);
        }
    }

    private void launchEmailChooserActivity() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts(EMAIL_URI_SCHEME, ConfigProvider.getInstance().getContactEmail(), null));
        // Uri.fromParts puts the address in the scheme-specific part of the mailto URI, and the
        // fixed subject goes in as an extra.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, EMAIL_SUBJECT);
        // check whether any app exists to open the intent
        if (emailIntent.resolveActivity(mFrmBaseAboutUs.getActivity().getPackageManager()) == null) {
            Toast.makeText(mFrmBaseAboutUs.getActivity(),
                    mFrmBaseAboutUs.getResources().getString(R.string.noAppExistsToCompleteAction), Toast.LENGTH_LONG).show();
        } else {
            mFrmBaseAboutUs.getActivity().startActivity(emailIntent);
        }
    }

    private void registerListeners() {
        // unregisterListeners must use the same notifier id so that the removal matches this
        // registration.
        ROMainNotifierFactory.getInstance().getNotifier(102).
                registerListener(this, 1000);
    }

    public void unregisterListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(102).
                unRegisterListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_call:
                launchDialer();
                break;
            case R.id.ll_email:
                launchEmailChooserActivity();
                break;
            case R.id.ll_address:
                // The map URI is the string resource prefix joined directly to the configured
                // address. The intent is pinned to the Google Maps package, so if that app is
                // missing, startActivity throws and the catch shows a toast.
                String geoLocation = mFrmBaseAboutUs.getString(R.string.map_address_latitude)
                        +ConfigProvider.getInstance().getContactAddress();
                Uri gmmIntentUri = Uri.parse(geoLocation);
                try{
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                mFrmBaseAboutUs.getActivity().startActivity(mapIntent);
                }catch (Exception e){

                    Toast.makeText(mFrmBaseAboutUs.getActivity(), mFrmBaseAboutUs.getString(R.string.map_error_msg), Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.ll_terms_of_use:
                viewWebPage(TERMS_OF_SERVICE);
                break;
            case R.id.ll_privacy_policy:
                viewWebPage(PRIVACY_POLICY);
                break;
            case R.id.img_app_name:
                viewWebPage(CLIENT_INFO);
                break;
            default:
                break;
        }
    }


   private void viewWebPage(int action) {
        // Only checks for an active connection, not whether the link itself is reachable.
        if (isOnline()) {
            displayWebPage(action);
        } else {
            // Declared final so the anonymous button listener can dismiss this same dialog.
            final MaterialDialog mMaterialDialog = new MaterialDialog(mFrmBaseAboutUs.getActivity());
            mMaterialDialog.setTitle(mFrmBaseAboutUs.getActivity().getString(R.string.network_connection_failure),
                    mFrmBaseAboutUs.getResources().getColor(R.color.black_solid));
            mMaterialDialog.setMessage(mFrmBaseAboutUs.getActivity().getString(R.string.str_network_error),
                    mFrmBaseAboutUs.getResources().getColor(R.color.black_solid));
            mMaterialDialog.setPositiveButton(mFrmBaseAboutUs.getActivity().getString(R.string.button_str_ok),
                    mFrmBaseAboutUs.getResources().getColor(R.color.colorPrimaryContent), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMaterialDialog.dismiss();
                        }
                    });
            mMaterialDialog.show();
        }
    }

    private void displayWebPage(int action) {
        String strPath = getIdentifierUri(action);
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(strPath));
        mFrmBaseAboutUs.getActivity().startActivity(intent);
    }

    private String getIdentifierUri(int action) {
        // Stays empty when action matches none of the three codes.
        String uri = "";
        if (action == TERMS_OF_SERVICE)
            uri = mFrmBaseAboutUs.getActivity().getString(R.string.terms_of_service_link);
        else if (action == PRIVACY_POLICY)
            uri = mFrmBaseAboutUs.getActivity().getString(R.string.privacy_policy_link);
        else if (action == CLIENT_INFO)
            uri = mFrmBaseAboutUs.getActivity().getString(R.string.client_info_link);
        return uri;
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mFrmBaseAboutUs.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that case counts
        // as offline.
        return activeNetwork != null && activeNetwork.isConnected();

    }

    @Override
    public int eventNotify(int eventId, Object o) {
        switch (eventId) {
            // Event 1208 closes the hosting activity and returns 1; every other event id returns
            // 3.
            case 1208:
                mFrmBaseAboutUs.getActivity().finish();
                return 1;
            default:
                return 3;
        }

    }
}
