/*
 * Requests the evaluation of one recording and shows it on the report screen, using two flags.
 * mIsRegistered drops replies that arrive while the screen is not active. mIsLoaded stops a new
 * request once a load has succeeded. A failed load leaves mIsLoaded false, so the next
 * registerListeners asks again. UI work is posted to the activity's UI thread.
 */
package com.selterio.views.controllers;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.evmevia.communication.IWSEventListener;
import com.evmevia.communication.SCTWSResponse;
import com.selterio.R;
import com.selterio.data.models.RecordingEvaluation;
import com.selterio.featurecontrollers.RecordingManager;
import com.selterio.views.FrmEvaluationReport;

import org.json.JSONObject;

/** Fetches the evaluation of one recording and hands it to the report screen. */
public class EvaluationReportController implements IWSEventListener {

    private final FrmEvaluationReport mFrmEvaluationReport;
    private final int mRecId;
    private boolean mIsRegistered;
    private boolean mIsLoaded;

    public EvaluationReportController(FrmEvaluationReport frmEvaluationReport, int recId) {
        mFrmEvaluationReport = frmEvaluationReport;
        mRecId = recId;
    }

    public void registerListeners() {
        // Repeated calls without unregisterListeners in between send only one request.
        if (!mIsRegistered && !mIsLoaded) {
            RecordingManager.getInstance().getEvaluation(mRecId, this);
        }
        mIsRegistered = true;
    }

    public void unregisterListeners() {
        // The pending request is not cancelled; its reply is simply ignored by the check in
        // onServerDataReceived.
        mIsRegistered = false;
    }

    @Override
    public void onServerDataReceived(final SCTWSResponse response) {
        FragmentActivity activity = mFrmEvaluationReport.getActivity();
        if (!mIsRegistered || activity == null) {
            return;
        }
        // Success needs both code 200 and a JSON object body. A 200 reply carrying an array counts
        // as a failure.
        final boolean isOk = response.getResponseCode() == 200 && response.getResponse() instanceof JSONObject;
        mIsLoaded = isOk;
        final FragmentActivity context = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOk) {
                    mFrmEvaluationReport.updateUI(new RecordingEvaluation((JSONObject) response.getResponse()));
                } else {
                    mFrmEvaluationReport.mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(context, R.string.network_connection_failure, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
