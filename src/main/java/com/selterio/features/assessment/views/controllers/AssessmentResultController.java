/*
 * Drives the result screen of an attempt. The constructor submits the current attempt through
 * AssessmentManager. registerListeners then fills the score text and the answers list and wires
 * the review and done buttons. The views are looked up from getView(), so registerListeners needs
 * the fragment's view to exist. The back key, the back-click notifier and the done button all
 * leave through onBackPressed, and unregisterListeners undoes only the notifier registration.
 */
package com.selterio.features.assessment.views.controllers;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.views.FrmAssessmentResult;
import com.selterio.features.assessment.views.controllers.adapter.AssessmentResultAdapter;
import com.evmevia.notification.IEventListener;

import java.text.MessageFormat;

/** Ends the attempt if still running, shows its score and answers, and leads to review or home. */
public class AssessmentResultController implements View.OnKeyListener, View.OnClickListener, IEventListener {

    private final FrmAssessmentResult mFrmAssessmentResult;

    public AssessmentResultController(FrmAssessmentResult frmAssessmentResult) {
        mFrmAssessmentResult = frmAssessmentResult;
        // Runs at construction, before any view work, so the score and answers read in
        // registerListeners come from the submitted attempt.
        AssessmentManager.getInstance().submitAssessment();
    }

    public void registerListeners() {
        mFrmAssessmentResult.getBackClickEventNotifier().registerListener(this, 500);
        AssessmentManager manager = AssessmentManager.getInstance();
        // The score message gets the manager's score and the question count as its first and
        // second arguments; for example, 7 and 10 for seven right out of ten.
        View view = mFrmAssessmentResult.getView();
        ((TextView) view.findViewById(R.id.tv_score)).setText(MessageFormat.format(
                mFrmAssessmentResult.getString(R.string.msg_assessment_score), manager.getScore(),
                manager.getQuestionInfoList().size()));
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_assessment_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(mFrmAssessmentResult.getActivity()));
        // The adapter receives the manager's question answers directly and builds one row per
        // entry.
        recyclerView.setAdapter(new AssessmentResultAdapter(mFrmAssessmentResult.getActivity(),
                manager.getQuestionAnswers()));
        view.findViewById(R.id.btn_review).setOnClickListener(this);
        view.findViewById(R.id.btn_done).setOnClickListener(this);
    }

    public void unregisterListeners() {
        mFrmAssessmentResult.getBackClickEventNotifier().unRegisterListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than review, which here is the done button, goes back the same way as
        // the back key.
        if (v.getId() == R.id.btn_review) {
            mFrmAssessmentResult.loadAssessmentReviewFragment();
        } else {
            mFrmAssessmentResult.onBackPressed();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mFrmAssessmentResult.onBackPressed();
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // Returns 1 when the back click was handled here and 3 for every other event type.
        if (eventType == mFrmAssessmentResult.getBackClickEventType()) {
            mFrmAssessmentResult.onBackPressed();
            return 1;
        }
        return 3;
    }
}
