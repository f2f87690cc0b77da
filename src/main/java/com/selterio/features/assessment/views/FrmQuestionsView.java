/*
 * Lists an assessment's questions in a RecyclerView whose adapter is given a
 * QuestionsViewController. The arguments supply the assessment id and the container id, and the
 * assessment info is looked up in the AssessmentManager singleton. On phones, the toolbar gets a
 * fixed title and a back arrow; on tablets, it is left alone. onPause only unregisters the
 * controller from the back-click notifier, while the controller's own unregisterListeners waits
 * for onDestroy.
 */
package com.selterio.features.assessment.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.selterio.R;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.views.controllers.QuestionsViewController;
import com.selterio.features.assessment.views.controllers.adapter.AssessmentQuestionsListAdapter;
import com.selterio.rodataprovider.data.models.AssessmentInfo;
import com.selterio.rodataprovider.data.models.QuestionInfo;
import com.selterio.toolbarinterface.IToolbarManager;
import com.evmevia.notification.EventNotifier;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class FrmQuestionsView extends Fragment
{
	public static final String IS_REVIEW = "Is review";
	private Activity mActivity = null;
	private View mView = null;
	private QuestionsViewController mQuestionsViewController = null;

	private RecyclerView mRvAssessmentResult;

	private int mFragmentLayoutId;
	private String mAssessmentId;
	private AssessmentInfo mAssessmentInfo;
    private IToolbarManager mToolbarManager;

	public int getFragmentLayoutId()
	{
	    return mFragmentLayoutId;
    }
	public AssessmentInfo getAssessmentInfo()
	{
		return mAssessmentInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.activity_assessment_questions_list, container, false);
		mActivity = getActivity();
		mQuestionsViewController = new QuestionsViewController(this);

		Bundle bundle = getArguments();
		// Without arguments, the id stays null and the container id stays 0.
		if (bundle != null) {
			mAssessmentId = bundle.getString(FrmAssessmentInfo.ASSESSMENT_ID);
			mFragmentLayoutId = bundle.getInt("Layout Id");
		}
		InitUI();

		return mView;
	}

	private void InitUI()
	{
		// The hosting activity must implement IToolbarManager; onPause and the back-click getters
		// use this reference, so InitUI has to have run first.
		mToolbarManager = (IToolbarManager) mActivity;
		mAssessmentInfo = AssessmentManager.getInstance().getAssessmentInfoForId(mAssessmentId);
        if (!getResources().getBoolean(R.bool.isTablet))
        {
            // Set custom toolbar title
            String title =  getString(R.string.frm_questions_view_title);
            mToolbarManager.setToolbarTitle(title);
            mToolbarManager.showBackArrowHideDrawer();
        }

		// Prepare recycler view
		mRvAssessmentResult = (RecyclerView) mView.findViewById(R.id.rv_questions_list);
		// A fixed size lets RecyclerView skip re-measuring itself when the adapter content
		// changes.
		mRvAssessmentResult.setHasFixedSize(true);
		
		// Prepare divider
		mRvAssessmentResult.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
				.colorResId(R.color.attempts_divider_color)
				.sizeResId(R.dimen.attempts_divider_height).build());
		
	    // Prepare layout manager
		RecyclerView.LayoutManager assessmentResultLayoutManager = new LinearLayoutManager(mActivity);
		mRvAssessmentResult.setLayoutManager(assessmentResultLayoutManager);
		
		// Prepare adapter
		RecyclerView.Adapter assessmentResultAdapter = new AssessmentQuestionsListAdapter(mActivity , mQuestionsViewController);
		mRvAssessmentResult.setAdapter(assessmentResultAdapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Register listeners
		mQuestionsViewController.registerListeners();
		
		mView.setFocusableInTouchMode(true);
		mView.requestFocus();
		// Key events on the focused root go to the controller while the fragment is resumed.
		mView.setOnKeyListener(mQuestionsViewController);
	}

	@Override
	public void onPause()
	{
		getBackClickEventNotifier().unRegisterListener(mQuestionsViewController);
		
		mView.setOnKeyListener(null);
		
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
	    // Whatever registerListeners adds in each onResume stays registered across pauses until
	    // the fragment is destroyed.
	    mQuestionsViewController.unregisterListeners();
	    super.onDestroy();
	}

	/**
	 * Back goes straight to the activity without touching the toolbar, unlike FrmAssessmentInfo.
	 */
	public void onBackPressed()
	{
		mActivity.onBackPressed();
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
	 * The row position is taken to equal the current question number. Example: when the current
	 * question is 3, the fourth row's checkbox is updated if that row is on screen.
	 */
	public void updateFlaggedQuestion()
	{
		AssessmentManager assessmentManager = AssessmentManager.getInstance();
		QuestionInfo currentQuestion = assessmentManager.getCurrentQuestion();
		// Look up the row by adapter position; it is null when the row is off screen
		View currentView = mRvAssessmentResult.getLayoutManager()
				.findViewByPosition(assessmentManager.getCurrentQuestionNo());
		if (currentView != null)
		{
			CheckBox cbFlag = (CheckBox) currentView.findViewById(R.id.cb_flag);
			cbFlag.setChecked(currentQuestion.isFlagged());
		}
	}
	
	public void loadFragment(Fragment fragment)
    {
        // prepare fragment transaction
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The tag is the fragment's full class name; since nothing calls addToBackStack, back does
        // not return to this list through this transaction.
        fragmentTransaction.replace(mFragmentLayoutId, fragment, fragment.getClass().getName());
        fragmentTransaction.commit();
    }
}
