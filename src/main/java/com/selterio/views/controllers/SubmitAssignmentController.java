/*
 * Drives the assignment submission form. onClick reads the trimmed title, link and description
 * from the fragment's views, checks them in order, and hands a valid submission to
 * RecordingManager with this controller as the callback. onServerDataReceived then reports the
 * result, and the text watcher reruns the empty-field check after every edit.
 */
package com.selterio.views.controllers;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.evmevia.communication.IWSEventListener;
import com.evmevia.communication.SCTWSResponse;
import com.selterio.R;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.featurecontrollers.RecordingManager;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.FrmSubmitAssignment;

/**
 * Submit button and fields of the assignment form: a title and an http(s) link are required,
 * the licence of the package must still be in its evaluation period, and a guest is sent to login.
 */
public class SubmitAssignmentController implements View.OnClickListener, TextWatcher, IWSEventListener {

    private final FrmSubmitAssignment mFrmSubmitAssignment;

    public SubmitAssignmentController(FrmSubmitAssignment frmSubmitAssignment) {
        mFrmSubmitAssignment = frmSubmitAssignment;
    }

    /** Opens the page on how to record and share a song. */
    public void displayWebView() {
        String url = ConfigProvider.getInstance().getWebsiteUrl();
        // A null website URL becomes an empty Uri. resolveActivity returns null when no app can
        // handle the intent, so nothing starts instead of startActivity throwing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : url));
        if (intent.resolveActivity(mFrmSubmitAssignment.getActivity().getPackageManager()) != null) {
            mFrmSubmitAssignment.startActivity(intent);
        }
    }

    private String getText(int id) {
        // Needs the fragment's view to exist. The value is trimmed, so a title of only spaces
        // counts as empty.
        return ((TextView) mFrmSubmitAssignment.getView().findViewById(id)).getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (!UserSettings.getInstance().getIsUserLoggedIn()) {
            // The login screen is started by class name; the form is left as it is and the click
            // does nothing more.
            mFrmSubmitAssignment.startActivity(new Intent().setClassName(mFrmSubmitAssignment.getActivity(),
                    "com.selterio.views.ScrLogin"));
            return;
        }
        String title = getText(R.id.fileTitle_et);
        String url = getText(R.id.fileURL_et);
        if (title.isEmpty()) {
            mFrmSubmitAssignment.showResponseDialog(R.string.submit_assignment_empty_title,
                    R.string.submit_assignment_network_dialog_title_failure);
        } else if (!url.matches("(?i)https?://.+") || !Patterns.WEB_URL.matcher(url).matches()) {
            mFrmSubmitAssignment.showResponseDialog(R.string.submit_assignment_bad_link,
                    R.string.submit_assignment_network_dialog_title_failure);
        } else if (mFrmSubmitAssignment.getSelectedPackage() != null
                && !mFrmSubmitAssignment.checkForSubmissionValidity()) {
            // The button is disabled before the request so a second tap cannot submit again; only
            // a failed response enables it.
            mFrmSubmitAssignment.setSubmitAssignmentButtonEnabled(false);
            RecordingManager.getInstance().submitRecording(mFrmSubmitAssignment.getSelectedPackage().getId(),
                    title, url, getText(R.id.description_et), this);
        }
    }

    @Override
    public void onServerDataReceived(SCTWSResponse response) {
        // No activity means the fragment was detached while the request ran, so the response is
        // dropped rather than touching its views.
        if (mFrmSubmitAssignment.getActivity() == null) {
            return;
        }
        if (response.getResponseCode() == 200) {
            mFrmSubmitAssignment.showResponseDialog(R.string.submit_assignment_dialog_message_success,
                    R.string.submit_assignment_title);
        } else {
            mFrmSubmitAssignment.setSubmitAssignmentButtonEnabled(true);
            mFrmSubmitAssignment.showResponseDialog(R.string.network_connection_failure,
                    R.string.submit_assignment_network_dialog_title_failure);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mFrmSubmitAssignment.checkForEmptyFields();
    }
}
