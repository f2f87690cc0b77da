/*
 * Drives the question list screen and reacts to its events: row taps pick the current question,
 * notifier events close the list, refresh flags or raise a submit dialog, and the hardware back
 * key closes the list on phones. Call registerListeners when the screen becomes active and
 * unregisterListeners when it stops, with the same tablet and review-mode state at both times.
 * Tablets and phones differ: on a tablet the list stays open after a tap and ignores the back key.
 */
package com.selterio.features.assessment.views.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import com.selterio.R;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.notification.ROAssessmentNotifierFactory;
import com.selterio.features.assessment.views.FrmAssessmentInfo;
import com.selterio.features.assessment.views.FrmAssessmentResult;
import com.selterio.features.assessment.views.FrmQuestionsView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.notification.IEventListener;

public class QuestionsViewController implements RecyclerViewItemClickListener, IEventListener, View.OnKeyListener {

	/**
	 * The screen this controller drives; every method reads it, so it must be non-null from
	 * construction on.
	 */
	FrmQuestionsView mFrmQuestionsView = null;
	private final String DATE_FORMAT = "dd/MM/yy H:mm a";

	public QuestionsViewController(FrmQuestionsView view) {
		mFrmQuestionsView = view;
	}

	public void registerListeners() {
		// Subscribes to the screen's back-click notifier with priority 500 and to notifier 20002
		// with 1000.
		mFrmQuestionsView.getBackClickEventNotifier().registerListener(this
				, 500);
		ROAssessmentNotifierFactory.getInstance().getNotifier(20002)
				.registerListener(this, 1000);

		boolean isTablet = mFrmQuestionsView.getResources().getBoolean(R.bool.isTablet);
		boolean isReviewMode = AssessmentManager.getInstance().isReviewMode();
		// Notifier 20004 is joined only on a phone outside review mode, so both checks must give
		// the same answer here and in unregisterListeners.
		if (!(isTablet || isReviewMode)) {
			ROAssessmentNotifierFactory.getInstance().getNotifier(20004)
					.registerListener(this, 1000);
		}
	}

	public void unregisterListeners() {
		mFrmQuestionsView.getBackClickEventNotifier().unRegisterListener(this);
		ROAssessmentNotifierFactory.getInstance().getNotifier(20002)
				.unRegisterListener(this);
		// Repeats the tablet and review-mode check from registerListeners so that only a listener
		// that was added is removed; if review mode changes in between, the 20004 listener can be
		// left registered.
		boolean isTablet = mFrmQuestionsView.getResources().getBoolean(R.bool.isTablet);
		boolean isReviewMode = AssessmentManager.getInstance().isReviewMode();
		if (!(isTablet || isReviewMode)) {
			ROAssessmentNotifierFactory.getInstance().getNotifier(20004)
					.unRegisterListener(this);
		}
	}

	@Override
	public void onItemClick(View view) {
		// The tag is the 0-based row position that AssessmentQuestionsListAdapter stores on each
		// item view, so the third row gives 2.
		int currentQuestionNo = (Integer)view.getTag();
		AssessmentManager.getInstance().setCurrentQuestionNo(currentQuestionNo);
		// Publishes event 20000 with the chosen number on notifier 20001 so that other listeners
		// can move to that question.
		ROAssessmentNotifierFactory.getInstance().getNotifier(20001)
				.eventNotify(20000, currentQuestionNo);
		// On a phone the list covers the question, so it is closed after a pick; on a tablet the
		// list stays visible.
		if(!mFrmQuestionsView.getResources().getBoolean(R.bool.isTablet)) {
			mFrmQuestionsView.onBackPressed();
		}
	}

	@Override
	public int eventNotify(int i, Object o) {
		// Returns 1 only for the back-click event; events 20005 and 20002, and any other type,
		// fall through to return 3.
		if (i == mFrmQuestionsView.getBackClickEventType()) {
			mFrmQuestionsView.onBackPressed();
			return 1;
		} else if (i == 20005) {
			// The notifier may call in off the UI thread, so the dialog is posted with
			// runOnUiThread; if the screen is detached there is no activity and nothing is shown.
			Activity activity = mFrmQuestionsView.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showSubmitDialog();
					}
				});
			}
		} else if (i == 20002) {
			// Event 20002 only redraws the flag state, with no other side effect.
			mFrmQuestionsView.updateFlaggedQuestion();
		}
		return 3;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isTablet = mFrmQuestionsView.getResources().getBoolean(R.bool.isTablet);
		// Acts only on ACTION_UP, so one back press closes the list once even though both the down
		// and up events arrive; tablets and hidden screens are skipped and false is returned.
		if (mFrmQuestionsView.isVisible() &&
				!isTablet && event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				mFrmQuestionsView.onBackPressed();
				// Returning true consumes the key so the activity does not handle the same back
				// press again.
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a two-button dialog with the timer-elapsed title and text; it must run on the UI
	 * thread, as eventNotify ensures.
	 */
	public void showSubmitDialog(){
		final AssessmentManager assessmentManager = AssessmentManager.getInstance();
		String dialog_title = mFrmQuestionsView.getString(R.string.timer_elapsed_dialog_title);
		String dialog_content = mFrmQuestionsView.getString(R.string.timer_elapsed_dialog_content);
		FragmentActivity activity = mFrmQuestionsView.getActivity();
		final MaterialDialog dialog = new MaterialDialog(activity);
		dialog.setTitle(dialog_title, ContextCompat.getColor(activity, R.color.dialog_title_color));
		dialog.setMessage(dialog_content, ContextCompat.getColor(activity, R.color.dialog_text_color));
		dialog.setPositiveButton(
				mFrmQuestionsView.getString(R.string.submit),
				mFrmQuestionsView.getResources().getColor(R.color.colorPrimaryContent),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Resets the current question to 0 before the result screen opens.
						assessmentManager.setCurrentQuestionNo(0);
						FrmAssessmentResult fmAssessmentResult = new FrmAssessmentResult();
						Bundle args = new Bundle();
						// The result screen receives the same layout id under the "Layout Id" key,
						// so it loads into the container this screen uses.
						args.putInt("Layout Id", mFrmQuestionsView.getFragmentLayoutId());
						fmAssessmentResult.setArguments(args);
						mFrmQuestionsView.loadFragment(fmAssessmentResult);
					}
				});
		dialog.setNegativeButton(mFrmQuestionsView.getString(R.string.discard), ContextCompat.getColor(mFrmQuestionsView.getActivity(), R.color.colorPrimaryContent), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				FragmentManager fManager = mFrmQuestionsView.getFragmentManager();
				// Flag 1 is the inclusive pop, so the back stack unwinds down to and including the
				// entry named after FrmAssessmentInfo; if that entry does not exist, nothing is
				// popped.
				fManager.popBackStack(FrmAssessmentInfo.class.getSimpleName(), 1);
			}
		});
		dialog.show();
	}

}
