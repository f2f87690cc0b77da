/*
 * Inflates its layout and hands key handling to an AssessmentResultController, which registers its
 * listeners between onResume and onPause. It offers two exits, one to question review and one back
 * to the assessment home. Each exit removes this fragment with state loss allowed, then pops the
 * back stack inclusively to a named entry.
 */
package com.selterio.features.assessment.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selterio.R;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.views.controllers.AssessmentResultController;
import com.selterio.toolbarinterface.IToolbarManager;
import com.evmevia.notification.EventNotifier;

public class FrmAssessmentResult extends Fragment 
{
	private IToolbarManager mToolbarManager;
	private View mView;
	
	private RecyclerView mRvAssessmentResult;
    private RecyclerView.Adapter mAssessmentResultAdapter;
    private RecyclerView.LayoutManager mAssessmentResultLayoutManager;
	private int mAssessmentId;
	
	private AssessmentResultController mAssessmentResultController = null;
	private int mFragmentLayoutId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.activity_assessment_result, container, false);
		mToolbarManager = (IToolbarManager) getActivity();
        mAssessmentResultController = new AssessmentResultController(this);
        // Arguments must be present, since the container id is read without a null check.
        mFragmentLayoutId = getArguments().getInt("Layout Id");
		initUI();
		return mView;
	}

	private void initUI()
	{
	}

	/**
	 * Back always returns to the home entry rather than to the previous screen.
	 */
	public void onBackPressed()
	{
		loadAssessmentHomeFragment();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		mAssessmentResultController.registerListeners();

		mView.setFocusableInTouchMode(true);
		mView.requestFocus();
		// Key events on the focused root go to the controller until onPause clears the listener.
		mView.setOnKeyListener(mAssessmentResultController);
	}

	@Override
	public void onPause()
	{
		mAssessmentResultController.unregisterListeners();
		mView.setOnKeyListener(null);

		super.onPause();
	}

	public EventNotifier getBackClickEventNotifier()
	{
        return (EventNotifier) mToolbarManager.getBackClickEventNotifier();
    }

	public int getBackClickEventType()
	{
		return mToolbarManager.getBackClickEventType();
	}

	/**
	 * Review mode and question 0 are set before popping, so whatever shows next sees review mode
	 * from the first question. The inclusive pop removes the entry named after
	 * FrmAssessmentViewPager and every entry above it.
	 */
	public void loadAssessmentReviewFragment()
    {
        // Switch to review mode
        AssessmentManager.getInstance().setIsReviewMode(true);
        
      // Reset current question to 0 for review mode
        AssessmentManager.getInstance().setCurrentQuestionNo(0);
        
        // prepare fragment transaction
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Committed with state loss allowed, so the removal does not throw if the activity has
        // already saved its state.
        fragmentTransaction.remove(this);
        fragmentTransaction.commitAllowingStateLoss();

        // pop back stack
        fragmentManager.popBackStack(FrmAssessmentViewPager.class.getSimpleName(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
	/**
	 * Pops every entry above and including the one named after FrmAssessmentHome, so the screen
	 * below that entry is shown.
	 */
	public void loadAssessmentHomeFragment()
	{
	    // prepare fragment transaction
	    FragmentManager fragmentManager = getFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    fragmentTransaction.remove(this);
	    fragmentTransaction.commitAllowingStateLoss();
	
	    // pop back stack
	    fragmentManager.popBackStack(FrmAssessmentHome.class.getSimpleName(),
	            FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

}
