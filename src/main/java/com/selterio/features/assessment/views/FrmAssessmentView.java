/*
 * Shows one question page, with a web view for the question plus either a flag icon or, in review
 * mode, an explain button, both handled by an AssessmentViewController. The question number comes
 * from the arguments and tags the root view. Setup runs in InitUI, from onCreateView and again
 * whenever setUserVisibleHint reports the page visible after its view exists. The first run
 * initialises the web view; later runs only reload it.
 */
package com.selterio.features.assessment.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.selterio.R;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.views.controllers.AssessmentViewController;
import com.selterio.rodataprovider.data.models.AssessmentInfo;

public class FrmAssessmentView extends Fragment
{
	public static final String QUESTION_NO = "Question no";
	private Activity mActivity = null;
	private View mView = null;
	private AssessmentWebView mWebView = null;
	private AssessmentViewController mAssessmentViewController = null;
	private AssessmentInfo mAssessmentInfo = null;
    private int mQuestionNo;
	private String mAssessmentId;
	private ImageView mIvFlag;
	private boolean mIsReview;
	/**
	 * Set when the page becomes visible after its view exists; if the view is rebuilt while this
	 * is still true, onCreateView skips InitUI.
	 */
	private boolean isViewShown;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.assessment_view, container, false);
		mActivity = getActivity();
		mAssessmentViewController = new AssessmentViewController(this);
        Bundle bundle = getArguments();
        mAssessmentId = bundle.getString(FrmAssessmentInfo.ASSESSMENT_ID);
		mQuestionNo = bundle.getInt(QUESTION_NO);
		mView.setTag(mQuestionNo);
		
		// Initialise here unless setUserVisibleHint already did
		if(!isViewShown)	
			InitUI();	
		
		return mView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Before onCreateView, mView is null, so an early visible hint only clears the flag and
		// onCreateView does the setup. Example: a page created off screen runs InitUI in
		// onCreateView, then again when swiped to, and on that second run the tagged web view only
		// reloads.
		if(isVisibleToUser && mView!=null)
		{
			isViewShown = true;
			InitUI();
		}
		else
			isViewShown = false;
	}

    private void InitUI()
	{
		
		mIsReview = AssessmentManager.getInstance().isReviewMode();
		mAssessmentInfo = AssessmentManager.getInstance().getAssessmentInfoForId(mAssessmentId);

		mWebView = (AssessmentWebView) mView.findViewById(R.id.wv_question);
		Button btnExplain = (Button) mView.findViewById(R.id.btn_explain);
		// Explain is shown and wired only in review mode; the flag reacts to taps only outside
		// review mode.
		if (mIsReview)
		{
			btnExplain.setVisibility(View.VISIBLE);
			btnExplain.setOnClickListener(mAssessmentViewController);
		}
		mIvFlag = (ImageView) mView.findViewById(R.id.iv_flag);
		if(!mIsReview)
			mIvFlag.setOnClickListener(mAssessmentViewController);
		setFlagImage();
		
		// First time: tag and initialise the web view, otherwise just reload it
		if (mWebView.getTag() == null)
		{
			mWebView.setTag(mQuestionNo);
			 mWebView.initialize(mActivity, mAssessmentViewController);
		}
		else
			mWebView.loadView();
	}
	
	
	public AssessmentInfo getAssessmentInfo()
	{
		return mAssessmentInfo;
	}
	
	/**
	 * Reflects the manager's current question, not this page's mQuestionNo, and does nothing
	 * before InitUI has found the icon.
	 */
	public void setFlagImage()
	{
		if(mIvFlag!=null)
		{
			if (AssessmentManager.getInstance().getCurrentQuestion().isFlagged())
			{
				mIvFlag.setImageResource(R.drawable.ic_flag);
				
			}
			else
			{
				mIvFlag.setImageResource(R.drawable.ic_unflag);

			}
		}
	}

	public Activity getFragmentActivity()
	{
		return mActivity;
	}
}
