/*
 * Each time the screen shows, fetches the recordings of the purchased packages and groups them by
 * package for the list. mIsRegistered lets only one request go out per show and drops replies that
 * come after the screen is hidden. A failed reply hides the progress bar and shows a failure
 * dialog. A good reply is grouped, handed to the fragment, and toggles the empty message on the UI
 * thread.
 */
package com.selterio.views.controllers;

import android.support.v4.app.FragmentActivity;

import com.evmevia.communication.IWSEventListener;
import com.evmevia.communication.SCTWSResponse;
import com.selterio.R;
import com.selterio.data.models.Recording;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.featurecontrollers.RecordingManager;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.views.FrmMyRecordings;
import com.selterio.views.PackageRecordings;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Fetches the recordings of the purchased packages each time the screen shows and groups them per package. */
public class MyRecordingsController implements IWSEventListener {

    private final FrmMyRecordings mFrmMyRecordings;
    private boolean mIsRegistered;

    public MyRecordingsController(FrmMyRecordings frmMyRecordings) {
        mFrmMyRecordings = frmMyRecordings;
    }

    public void registerListeners() {
        // The flag is set before the request, so a second call before unregisterListeners sends
        // nothing.
        if (!mIsRegistered) {
            mIsRegistered = true;
            RecordingManager.getInstance().getRecordings(PackageManager.getInstance().getAllPurchesedPacakges(), this);
        }
    }

    public void unregisterListeners() {
        // A reply still in flight is discarded by the check in onServerDataReceived.
        mIsRegistered = false;
    }

    @Override
    public void onServerDataReceived(SCTWSResponse response) {
        final FragmentActivity activity = mFrmMyRecordings.getActivity();
        if (!mIsRegistered || activity == null) {
            return;
        }
        // Failure means either a code other than 200 or a body that is not a JSON array.
        if (response.getResponseCode() != 200 || !(response.getResponse() instanceof JSONArray)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFrmMyRecordings.showProgressBar(false);
                }
            });
            mFrmMyRecordings.showResponseDialog(R.string.network_connection_failure,
                    R.string.submit_assignment_network_dialog_title_failure);
            return;
        }
        JSONArray data = (JSONArray) response.getResponse();
        final List<PackageRecordings> groups = new ArrayList<>();
        // The purchased list is read again here and sets the order of the groups. Example:
        // packages A and B with recordings for A, B and A give group A with two recordings and
        // group B with one.
        for (Package pack : PackageManager.getInstance().getAllPurchesedPacakges()) {
            ArrayList<Recording> recordings = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                // Each recording is parsed again for every package, so the work grows with
                // packages times recordings.
                Recording recording = new Recording(data.optJSONObject(i));
                // A recording whose package id matches no purchased package is dropped.
                if (pack.getId().equals(recording.getPackageId())) {
                    recordings.add(recording);
                }
            }
            // Packages with no recordings get no group.
            if (!recordings.isEmpty()) {
                groups.add(new PackageRecordings(pack.getName(), recordings));
            }
        }
        mFrmMyRecordings.updateRecordingsData(groups);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The empty message is shown when no package has recordings, and hidden otherwise.
                mFrmMyRecordings.showErrorMSg(groups.isEmpty());
            }
        });
    }
}
