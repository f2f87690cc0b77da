/*
 * Handles the start button, the back key and the back-click notifier of the assessment info
 * screen, acting on FrmAssessmentInfo and the AssessmentManager singleton.
 * setIsAssessmentAttempted must be called before a click matters, since a true flag blocks
 * starting. registerListeners and unregisterListeners must be paired so the back-click notifier
 * does not keep holding this controller. readAssessmentById begins the attempt and opens the
 * questions view.
 */
package com.selterio.features.assessment.views.controllers;

import android.view.KeyEvent;
import android.view.View;

import com.selterio.R;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.views.FrmAssessmentInfo;
import com.evmevia.notification.IEventListener;

/** Start button, back key and back arrow of the assessment info screen. */
public class AssessmentInfoController implements View.OnClickListener, View.OnKeyListener, IEventListener {

    private final FrmAssessmentInfo mFrmAssessmentInfo;
    private final String mAssessmentId;
    private boolean mIsAssessmentAttempted;

    public AssessmentInfoController(FrmAssessmentInfo frmAssessmentInfo, String assessmentId) {
        mFrmAssessmentInfo = frmAssessmentInfo;
        mAssessmentId = assessmentId;
    }

    /**
     * Uses the passed screen and id rather than the stored fields, and hands the manager's attempt
     * list to the screen for display.
     */
    public void getAssessmentAttempts(FrmAssessmentInfo frmAssessmentInfo, String assessmentId) {
        frmAssessmentInfo.updateData(AssessmentManager.getInstance().getAssessmentAttempts(assessmentId));
    }

    public void setIsAssessmentAttempted(boolean isAssessmentAttempted) {
        mIsAssessmentAttempted = isAssessmentAttempted;
    }

    /** Starts a new attempt of the assessment and opens its questions. */
    public void readAssessmentById() {
        AssessmentManager manager = AssessmentManager.getInstance();
        manager.startAssessment(mAssessmentId);
        mFrmAssessmentInfo.dismissProgressDialog();
        // The attempt number is the size of the manager's attempt list plus one; for example, two
        // entries open the view as attempt 3.
        mFrmAssessmentInfo.loadAssessmentView(manager.getAssessmentAttempts(mAssessmentId).size() + 1);
    }

    public void registerListeners() {
        mFrmAssessmentInfo.getBackClickEventNotifier().registerListener(this, 500);
    }

    public void unregisterListeners() {
        mFrmAssessmentInfo.getBackClickEventNotifier().unRegisterListener(this);
    }

    @Override
    public void onClick(View v) {
        // An earlier attempt only shows the no-reattempt message. Otherwise permissions must pass
        // before the progress and instruction dialogs appear, and a failed check does nothing
        // here.
        if (mIsAssessmentAttempted) {
            mFrmAssessmentInfo.showDialog(mFrmAssessmentInfo.getString(R.string.msg_reattempt_not_allowed),
                    mFrmAssessmentInfo.getString(R.string.component_assessment));
        } else if (mFrmAssessmentInfo.verifyPermissions(mFrmAssessmentInfo.getActivity())) {
            mFrmAssessmentInfo.showProgressDialog();
            mFrmAssessmentInfo.instructionDialog();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mFrmAssessmentInfo.onBackPressed();
            return true;
        }
        // Key-down of back is consumed too, so only key-up runs onBackPressed, once per press;
        // other keys return false and pass on.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // Returns 1 after handling the back click and 3 for any other event type.
        if (eventType == mFrmAssessmentInfo.getBackClickEventType()) {
            mFrmAssessmentInfo.onBackPressed();
            return 1;
        }
        return 3;
    }
}
