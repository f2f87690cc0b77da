/*
 * Coordinates a running attempt across the view pager, the tab strip and the dialogs of
 * FrmAssessmentViewPager, with AssessmentManager holding the attempt's state. A tab selection
 * moves the pager, and onPageSelected stores the current question, restyles the old and new tabs,
 * and selects the matching tab. The constructor registers for notifier 20001 and
 * unregisterListeners removes it, while network notifier 41 has its own register and unregister
 * pair. Submission goes through showSubmitDialog and loadResult, which stops the timer, submits,
 * and loads the result screen.
 */
package com.selterio.features.assessment.views.controllers;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.selterio.R;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.notification.ROAssessmentNotifierFactory;
import com.selterio.features.assessment.views.FrmAssessmentInfo;
import com.selterio.features.assessment.views.FrmAssessmentResult;
import com.selterio.features.assessment.views.FrmAssessmentViewPager;
import com.selterio.features.assessment.views.FrmQuestionsView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.networkcomponent.notification.NetworkComponentNotifierFactory;
import com.evmevia.notification.IEventListener;

import java.text.MessageFormat;

/**
 * Paging, tabs, submit/exit dialogs and the questions list of a running attempt. Notifier 20001
 * brings a question chosen in the list (event 20000) or flagged there (event 20001).
 */
public class AssessmentViewPagerController implements TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener, View.OnClickListener, View.OnKeyListener, IEventListener {

    private final FrmAssessmentViewPager mFrmAssessmentViewPager;
    /**
     * Only one dialog is kept. Button callbacks dismiss whatever mDialog holds at the moment they
     * fire.
     */
    private MaterialDialog mDialog;

    public AssessmentViewPagerController(FrmAssessmentViewPager frmAssessmentViewPager, String assessmentId,
                                         int attemptId) {
        mFrmAssessmentViewPager = frmAssessmentViewPager;
        // Registration happens at construction, so each controller created needs a matching
        // unregisterListeners call, or the notifier keeps it.
        ROAssessmentNotifierFactory.getInstance().getNotifier(20001).registerListener(this, 1000);
    }

    public int getQuestionCountForAssessment(String assessmentId) {
        // Counts the questions of the attempt the manager currently has loaded.
        return AssessmentManager.getInstance().getQuestionInfoList().size();
    }

    /** The screen-share call itself is the separate group-call program; it reads the stored room. */
    public void initGroupCall() {
    }

    public void performEndCall() {
    }

    public void registerNetworkListener() {
        // Event 0 from this notifier is the one eventNotify turns into the network error toast.
        NetworkComponentNotifierFactory.getInstance().getNotifier(41).registerListener(this, 500);
    }

    public void unRegisterNetworkListener() {
        NetworkComponentNotifierFactory.getInstance().getNotifier(41).unRegisterListener(this);
    }

    public void unregisterListeners() {
        ROAssessmentNotifierFactory.getInstance().getNotifier(20001).unRegisterListener(this);
    }

    public boolean isDialogOpen() {
        // False before the first dialog is made and after the last one is dismissed.
        return mDialog != null && mDialog.isShowing();
    }

    private MaterialDialog newDialog(String title, String message) {
        // Dismissing first keeps dialogs from stacking; for example, time running out while the
        // submit confirmation is open replaces it with the forced dialog.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        FragmentActivity activity = mFrmAssessmentViewPager.getActivity();
        mDialog = new MaterialDialog(activity);
        mDialog.setTitle(title, ContextCompat.getColor(activity, R.color.dialog_title_color));
        mDialog.setMessage(message, ContextCompat.getColor(activity, R.color.dialog_text_color));
        return mDialog;
    }

    private void addCancelButton() {
        // Acts on whichever dialog newDialog last created, so it must be called after newDialog.
        mDialog.setNegativeButton(mFrmAssessmentViewPager.getString(R.string.cancel),
                ContextCompat.getColor(mFrmAssessmentViewPager.getActivity(), R.color.colorPrimaryContent),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
    }

    public void showExitDialog() {
        newDialog(mFrmAssessmentViewPager.getString(R.string.btn_exit),
                mFrmAssessmentViewPager.getString(R.string.msg_exit_assessment)).setPositiveButton(
                mFrmAssessmentViewPager.getString(R.string.btn_exit),
                ContextCompat.getColor(mFrmAssessmentViewPager.getActivity(), R.color.colorPrimaryContent),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exit stops the timer without submitting. POP_BACK_STACK_INCLUSIVE
                        // removes the info screen's entry along with everything above it, so the
                        // user lands on the screen before the info screen.
                        mDialog.dismiss();
                        mFrmAssessmentViewPager.stopTimer();
                        mFrmAssessmentViewPager.getFragmentManager().popBackStack(
                                FrmAssessmentInfo.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                });
        addCancelButton();
        mDialog.show();
    }

    /**
     * When the time is up or the screen was left, the attempt ends at once and the dialog only
     * leads to the result; otherwise the user confirms or cancels the submission.
     */
    public void showSubmitDialog(boolean isTimeUp, boolean isPageExit) {
        AssessmentManager manager = AssessmentManager.getInstance();
        // Either cause forces the submit. For example, isTimeUp false with isPageExit true still
        // submits at once and uses the assessment-left texts.
        boolean isForced = isTimeUp || isPageExit;
        if (isForced) {
            mFrmAssessmentViewPager.stopTimer();
            manager.submitAssessment();
            newDialog(mFrmAssessmentViewPager.getString(isTimeUp ? R.string.timer_elapsed_dialog_title
                            : R.string.title_assessment_left),
                    mFrmAssessmentViewPager.getString(isTimeUp ? R.string.timer_elapsed_dialog_content
                            : R.string.msg_assessment_left));
            // The forced dialog gets no cancel button, and outside taps do not close it.
            mDialog.setCanceledOnTouchOutside(false);
        } else {
            // The confirmation shows the number of attempted questions against the total; for
            // example, 6 and 10.
            newDialog(mFrmAssessmentViewPager.getString(R.string.submit), MessageFormat.format(
                    mFrmAssessmentViewPager.getString(R.string.msg_submit_assessment),
                    manager.getNumberOfAttemptedQuestions(), manager.getQuestionInfoList().size()));
            addCancelButton();
        }
        // Both branches share this submit button, which always goes through loadResult.
        mDialog.setPositiveButton(mFrmAssessmentViewPager.getString(R.string.submit),
                ContextCompat.getColor(mFrmAssessmentViewPager.getActivity(), R.color.colorPrimaryContent),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        loadResult();
                    }
                });
        mDialog.show();
    }

    private void loadResult() {
        AssessmentManager manager = AssessmentManager.getInstance();
        mFrmAssessmentViewPager.stopTimer();
        manager.submitAssessment();
        manager.setCurrentQuestionNo(0);
        mFrmAssessmentViewPager.isAssessmentSubmitted = true;
        // Going to the result is not leaving the assessment (see onStop).
        mFrmAssessmentViewPager.isQuestionListShown = true;
        FrmAssessmentResult frmAssessmentResult = new FrmAssessmentResult();
        Bundle args = new Bundle();
        // The result screen gets the pager's container id under "Layout Id", as the questions list
        // does in onClick.
        args.putInt("Layout Id", mFrmAssessmentViewPager.getFragmentLayoutId());
        frmAssessmentResult.setArguments(args);
        mFrmAssessmentViewPager.loadFragment(frmAssessmentResult, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Submit only opens the confirmation dialog, while pause and play act only on the timer.
        if (id == R.id.btn_submit) {
            showSubmitDialog(false, false);
        } else if (id == R.id.iv_questions_list) {
            FrmQuestionsView frmQuestionsView = new FrmQuestionsView();
            Bundle args = new Bundle();
            args.putString(FrmAssessmentInfo.ASSESSMENT_ID, mFrmAssessmentViewPager.getAssessmentId());
            args.putInt("Layout Id", mFrmAssessmentViewPager.getFragmentLayoutId());
            frmQuestionsView.setArguments(args);
            // Marked before loading the list, as in loadResult, so moving to the list is not
            // treated as leaving the assessment.
            mFrmAssessmentViewPager.isQuestionListShown = true;
            mFrmAssessmentViewPager.loadFragment(frmQuestionsView, true);
        } else if (id == R.id.iv_pause) {
            mFrmAssessmentViewPager.pauseTimer();
        } else if (id == R.id.iv_play) {
            mFrmAssessmentViewPager.resumeTimer();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mFrmAssessmentViewPager.onBackPressed();
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // Only the back click returns 1; the page jump, flag refresh and network toast all fall
        // through to return 3.
        if (eventType == mFrmAssessmentViewPager.getBackClickEventType()) {
            mFrmAssessmentViewPager.onBackPressed();
            return 1;
        } else if (eventType == 20000) {
            // data is the question index picked in the list; anything other than an Integer fails
            // the cast.
            mFrmAssessmentViewPager.setViewPagerCurrentItem((Integer) data);
        } else if (eventType == 20001 && mFrmAssessmentViewPager.getHandler() != null) {
            // The flag icon refresh is sent as a message through the pager's handler rather than
            // called directly, and is skipped when no handler exists.
            mFrmAssessmentViewPager.getHandler().sendEmptyMessage(mFrmAssessmentViewPager.UPDATE_FLAG_ICON);
        } else if (eventType == 0 && mFrmAssessmentViewPager.getActivity() != null) {
            // The toast is posted with runOnUiThread so it shows on the main thread whichever
            // thread delivers the event; a detached fragment with no activity shows nothing.
            final FragmentActivity activity = mFrmAssessmentViewPager.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.str_network_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return 3;
    }

    @Override
    public void onPageSelected(int position) {
        AssessmentManager manager = AssessmentManager.getInstance();
        // previous is read before the update so its tab can be restyled: 1 if it has an answer, 0
        // if not, and 2 for the newly selected tab.
        int previous = manager.getCurrentQuestionNo();
        manager.setCurrentQuestionNo(position);
        // The size check skips a stale index, for example previous 9 with a 5-question list. When
        // previous equals position, only the new tab is styled.
        if (previous != position && previous < manager.getQuestionInfoList().size()) {
            mFrmAssessmentViewPager.updateTabView(previous, manager.isUserAnswerAvailableForQuestion(
                    manager.getQuestionByIndex(previous).getmQuestionId()) ? 1 : 0);
        }
        mFrmAssessmentViewPager.updateTabView(position, 2);
        // Keeps the tab strip in step when the page changed by swiping or by a pick in the
        // questions list.
        mFrmAssessmentViewPager.setTabLayoutCurrentItem(position);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions and pager positions are the same question index.
        mFrmAssessmentViewPager.setViewPagerCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
