/*
 * Handles the flag and explain buttons of one question page and receives answers from the page's
 * JavaScript. The question index is read from the fragment root view's tag and resolved through
 * the AssessmentManager singleton, so that tag must be an Integer set before any click. Flag
 * changes go to the manager and are then announced on notifier 20002. When setUserAnswer returns
 * true, onAnswer also refreshes the answered count of the enclosing pager.
 */
package com.selterio.features.assessment.views.controllers;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.selterio.R;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.notification.ROAssessmentNotifierFactory;
import com.selterio.features.assessment.views.FrmAssessmentView;
import com.selterio.features.assessment.views.FrmAssessmentViewPager;
import com.selterio.rodataprovider.data.models.QuestionInfo;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;

import java.text.MessageFormat;

/** Flag and explain buttons of one question page, and the answers chosen in its web view. */
public class AssessmentViewController implements View.OnClickListener {

    private final FrmAssessmentView mFrmAssessmentView;

    public AssessmentViewController(FrmAssessmentView frmAssessmentView) {
        mFrmAssessmentView = frmAssessmentView;
    }

    private QuestionInfo getQuestion() {
        // A missing tag fails on unboxing, and a tag of another type fails the cast; neither case
        // is converted.
        return AssessmentManager.getInstance().getQuestionByIndex((Integer) mFrmAssessmentView.getView().getTag());
    }

    @Override
    public void onClick(View v) {
        AssessmentManager manager = AssessmentManager.getInstance();
        QuestionInfo question = getQuestion();
        if (v.getId() == R.id.iv_flag) {
            // Toggles the flag by passing the opposite of the current state, then redraws the icon
            // from the new state.
            manager.flagQuestion(question.getmQuestionId(), !question.isFlagged());
            mFrmAssessmentView.setFlagImage();
            // Listeners of notifier 20002 get event 20002 with the manager's current question
            // number as data, not this page's tag.
            ROAssessmentNotifierFactory.getInstance().getNotifier(20002).eventNotify(20002, manager.getCurrentQuestionNo());
        } else if (v.getId() == R.id.btn_explain) {
            Activity activity = mFrmAssessmentView.getFragmentActivity();
            int userAnswer = manager.getUserAnswer(question.getmQuestionId());
            // A negative stored answer means unanswered and shows the not-answered text. Otherwise
            // the answer is an option index; for example, 2 shows the third option.
            String given = userAnswer >= 0 ? question.getOptions().get(userAnswer) : activity.getString(R.string.msg_not_answered);
            final MaterialDialog dialog = new MaterialDialog(activity);
            dialog.setTitle(question.getQuestionText(), ContextCompat.getColor(activity, R.color.dialog_title_color));
            // The correct answer text is found by using question.getAnswer() as an index into the
            // same options list.
            dialog.setMessage(MessageFormat.format(activity.getString(R.string.msg_review_answer), given,
                    question.getOptions().get(question.getAnswer())), ContextCompat.getColor(activity, R.color.dialog_text_color));
            dialog.setPositiveButton(activity.getString(R.string.button_str_ok),
                    ContextCompat.getColor(activity, R.color.colorPrimaryContent), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    /** Called from the question's web view when an option is chosen. */
    @JavascriptInterface
    public void onAnswer(int questionNo, int option) {
        // JavaScript interface calls arrive on a WebView background thread. questionNo indexes the
        // manager's list the same way the view tag does.
        QuestionInfo question = AssessmentManager.getInstance().getQuestionByIndex(questionNo);
        if (AssessmentManager.getInstance().setUserAnswer(question.getmQuestionId(), option)) {
            Fragment parent = mFrmAssessmentView.getParentFragment();
            // The answered count is refreshed only when this fragment is nested in a
            // FrmAssessmentViewPager; any other parent gets nothing.
            if (parent instanceof FrmAssessmentViewPager) {
                ((FrmAssessmentViewPager) parent).updateAnsweredCountView();
            }
        }
    }
}
