/*
 * Shows one assessment's description, duration and past attempts, and starts a new attempt.
 * onCreateView reads the id, name, package id and container id from the arguments, builds an
 * AssessmentInfoController and asks it to fetch attempts. The controller calls updateData back,
 * which fills the list and only then makes the Take Test button clickable, with the controller as
 * its listener. verifyPermissions checks storage, camera and microphone access; once all three are
 * granted, a progress dialog and the instructions dialog appear, and continuing hands control to
 * the controller's readAssessmentById. loadAssessmentView swaps this fragment for the question
 * pager and adds the change to the back stack.
 */
package com.selterio.features.assessment.views;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.utils.DateTimeUtility;
import com.selterio.features.assessment.views.controllers.AssessmentInfoController;
import com.selterio.features.assessment.views.controllers.adapter.AssessmentAttemptsAdapter;
import com.selterio.rodataprovider.data.models.AssessmentAttempts;
import com.selterio.rodataprovider.data.models.AssessmentInfo;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.toolbarinterface.IToolbarManager;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.notification.EventNotifier;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class FrmAssessmentInfo extends Fragment
{
	/**
	 * Request code shared by verifyPermissions and onRequestPermissionsResult; a result carrying
	 * any other code is treated as a denial.
	 */
	private final int ALL_PERMISSIONS_CODE = 1;
	/**
	 * Argument keys; loadAssessmentView writes the id, package id, name and attempt id under them
	 * for the next fragment.
	 */
	public static final String ASSESSMENT_ID = "Assessment Id";
	public static final String ASSESSMENT_PACKAGE_ID = "Assessment Package Id";
	public static final String ASSESSMENT_NAME = "Assessment Name";
	public static final String ASSESSMENT_ATTEMPT_ID = "Assessment Attempt Id";
	
	private View mView;
	private RecyclerView mRvAttempts;
    private RecyclerView.Adapter mAttemptsAdapter;
    private RecyclerView.LayoutManager mAttemptsLayoutManager;
    
    private IToolbarManager mToolbarManager;
    AssessmentInfo mAssessmentInfo;
    
    TextView mTvAttemptsTitle;
    Button btnTakeTest;
    private String mAssessmentId;
	private String mAssessmentName;
	private String mAssessmentPackId;
	/**
	 * Container view id from the "Layout Id" argument; loadAssessmentView replaces into this
	 * container and passes the id on.
	 */
	private int mFragmentLayoutId;
	private AssessmentInfoController mAssessmentInfoController = null;
	private transient Activity mActivity = null;
	/**
	 * Shared by showDialog and instructionDialog, so each OK or Continue click dismisses whichever
	 * of those two dialogs was created last.
	 */
	private transient MaterialDialog materialDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.assessment_info, container, false);
		mToolbarManager = (IToolbarManager) getActivity();
		mActivity = getActivity();
		// Get bundles arguments
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// The id arrives as an int and is kept as a string; a missing key gives 0, so the id
			// becomes "0". With no arguments at all, every field keeps its default and the
			// controller receives a null id.
			mAssessmentId = String.valueOf(bundle.getInt(ASSESSMENT_ID));
			mAssessmentPackId = bundle.getString(ASSESSMENT_PACKAGE_ID);
			mAssessmentName = bundle.getString(ASSESSMENT_NAME);
			mFragmentLayoutId = bundle.getInt("Layout Id");
		}
		// The controller must exist before initUI runs, because initUI asks it to load the
		// attempts.
		mAssessmentInfoController = new AssessmentInfoController(this, mAssessmentId);
		initUI();
		return mView;
	}

	private void initUI()
	{
		// Focus lets the root view receive the key events that onResume routes to the controller.
		mView.setFocusableInTouchMode(true);
		mView.requestFocus();
		
		Log.d("AssessmentId=====>:", ".."+mAssessmentId);
		// initUI reads this object without a null check, so the manager must already hold info for
		// this id when the view is built.
		mAssessmentInfo = AssessmentManager.getInstance()
				.getAssessmentInfoForId(mAssessmentId);
		
		// Set Assessment title
		mToolbarManager.setToolbarTitle(mAssessmentName);
		mToolbarManager.showBackArrowHideDrawer();
		
		 mTvAttemptsTitle = (TextView) mView.findViewById(R.id.tv_attempts_title);
		
		// Get views and init
		TextView tvDescription = (TextView) mView.findViewById(R.id.tv_assessment_desc);
		TextView tvDuration = (TextView) mView.findViewById(R.id.tv_duration);
		TextView tvDurationTitle = (TextView) mView.findViewById(R.id.tv_duration_title);
		
		
		btnTakeTest = (Button) mView.findViewById(R.id.btn_take_test);
		// Dimmed and given no click listener until updateData runs, so taps do nothing while
		// attempts are still loading.
		btnTakeTest.setAlpha(0.3f);
		
		// Populate views
		tvDescription.setText(mAssessmentInfo.getAssessmentDescription());
		// A duration of 0 or less hides the duration row and re-anchors the attempts title below
		// the description, closing the gap.
		if (mAssessmentInfo.getAssessmentDuration() > 0)
		{
			tvDuration.setText(new DateTimeUtility().getDurationStringFromMinutes(getActivity(),
					mAssessmentInfo.getAssessmentDuration()));
		}
		else
		{
			tvDuration.setVisibility(View.GONE);
			tvDurationTitle.setVisibility(View.GONE);
			((RelativeLayout.LayoutParams) mTvAttemptsTitle.getLayoutParams()).addRule(
					RelativeLayout.BELOW, R.id.tv_assessment_desc);
		}

		// Prepare recycler view
		mRvAttempts = (RecyclerView) mView.findViewById(R.id.rv_attempts);
		mRvAttempts.setNestedScrollingEnabled(false);
		// Prepare divider
		mRvAttempts.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
				.colorResId(R.color.attempts_divider_color)
				.sizeResId(R.dimen.attempts_divider_height).build());
		
		// Read Assessment attempts
		mAssessmentInfoController.getAssessmentAttempts(this, mAssessmentId);
	}
	
	// Updates UI after reading assessment attempts
	public void updateData(final ArrayList<AssessmentAttempts> assessmentAttemptsList)
	{
		// May be called from a background thread; runOnUiThread posts the update, or runs it at
		// once when already on the UI thread. It uses the activity captured in onCreateView.
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A null or empty list hides the attempts title and the list; either way, the
				// button is then enabled and wired to the controller.
				if(assessmentAttemptsList != null && !assessmentAttemptsList.isEmpty())
				{
					// The layout manager and adapter are set only when attempts exist, so an empty
					// result leaves the list without either.
					mAttemptsLayoutManager = new LinearLayoutManager(getActivity());
			        mRvAttempts.setLayoutManager(mAttemptsLayoutManager);       
			        // Prepare adapter
			        mAttemptsAdapter = new AssessmentAttemptsAdapter(mAssessmentInfo, assessmentAttemptsList, getActivity());
			        mRvAttempts.setAdapter(mAttemptsAdapter); 
			        mRvAttempts.setVisibility(View.VISIBLE);
			        
			        // If reattempts are not allowed, mark the assessment as attempted
			        if (ConfigProvider.getInstance().getAssessmentReattempt() == 0)
						mAssessmentInfoController.setIsAssessmentAttempted(true);
					    
				}
				else
				{
					mTvAttemptsTitle.setVisibility(View.GONE);
					mRvAttempts.setVisibility(View.GONE);
				}
				// Enable button after reading attempts
				btnTakeTest.setAlpha(1.0f);
				// Set on click listener
				btnTakeTest.setOnClickListener(mAssessmentInfoController);
			}
		});
	}
	
	@Override
	public void onResume()
	{
		// Listeners registered here are removed in onPause, so they are active only while the
		// fragment is resumed.
		super.onResume();
		// Register listeners
		mAssessmentInfoController.registerListeners();
		
		mView.setFocusableInTouchMode(true);
		mView.requestFocus();
		// Key events on the focused root go to the controller until onPause clears the listener.
		mView.setOnKeyListener(mAssessmentInfoController);
	}

	@Override
	public void onPause()
	{
		// Unregister listeners
		mAssessmentInfoController.unregisterListeners();
		mView.setOnKeyListener(null);
		super.onPause();
	}

	/**
	 * Restores the drawer icon, undoing showBackArrowHideDrawer from initUI, before the activity
	 * handles the back press.
	 */
	public void onBackPressed()
	{
		mToolbarManager.showDrawerHideBackArrow();
		getActivity().onBackPressed();
	}
	
	/**
	 * These back-click values come from the hosting activity, which onCreateView cast to
	 * IToolbarManager.
	 */
	public int getBackClickEventCategory()
	{
        return mToolbarManager.getBackClickEventCategory();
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
	 * Clears review mode before the pager is built, so the pages read review mode as off. The
	 * transaction is named after this class so it can later be popped by that name.
	 */
	public void loadAssessmentView(int attemptId)
	{
		// Replace with assessment view pager fragment, adding it to the back stack
		FrmAssessmentViewPager fragment = new FrmAssessmentViewPager();
		// Add assessment id to fragment args and replace fragment
		Bundle bundle = new Bundle();
		bundle.putString(ASSESSMENT_ID, mAssessmentId);
		bundle.putString(ASSESSMENT_PACKAGE_ID, mAssessmentPackId);
		bundle.putString(ASSESSMENT_NAME, mAssessmentName);
		bundle.putInt("Layout Id", mFragmentLayoutId);
		bundle.putInt(ASSESSMENT_ATTEMPT_ID, attemptId);
		// Set is review mode
		AssessmentManager.getInstance().setIsReviewMode(false);
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(mFragmentLayoutId, fragment);
		transaction.addToBackStack(FrmAssessmentInfo.class.getSimpleName());
		transaction.commit();
	}

	    
    /**
     * Returns true only when storage read, camera and microphone are all granted. If any is
     * missing, it requests all three together and returns false, and the answer arrives later in
     * onRequestPermissionsResult. The storage check uses the passed activity; the other two use
     * getActivity().
     */
    public boolean verifyPermissions(Activity mActivty) {

        int writePermission = ContextCompat.checkSelfPermission(mActivty, Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int microPhonePermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO);

        if (cameraPermission !=  PackageManager.PERMISSION_GRANTED
                || microPhonePermission !=  PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED)
        {

            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO},ALL_PERMISSIONS_CODE);
            return false;
        }

        // If all requested permission granted.
        return true;
    }
    
    /**
     * This is the callback for permission request part of the API
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        // All three results must be granted, in the order requested; a cancelled request yields an
        // empty array and so counts as denied. Example: {GRANTED, DENIED, GRANTED} shows the
        // denial dialog.
        if(requestCode == ALL_PERMISSIONS_CODE && grantResults.length == 3 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                && (grantResults[1] == PackageManager.PERMISSION_GRANTED) && (grantResults[2] == PackageManager.PERMISSION_GRANTED))
        {
            // The progress dialog stays open after instructionDialog runs; it closes only through
            // dismissProgressDialog.
            showProgressDialog();
            // permission granted:
            instructionDialog();
        }
        else
        {
            // permission was denied
            showDialog(getResources().getString(R.string.msg_permission_denied),getResources().getString(R.string.permission_dialog_heading));
        }
    }
    
	/**
	 * Posted to the UI thread; the single OK button dismisses the dialog.
	 */
	public void showDialog(final String msg, final String heading)
	{
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				materialDialog = new MaterialDialog(activity);
				materialDialog.setMessage(msg, activity.getResources().getColor(R.color.black_solid));
				materialDialog.setTitle(heading, activity.getResources().getColor(R.color.black_solid));
				materialDialog.setPositiveButton(activity.getString(R.string.button_str_ok), activity.getResources().getColor(R.color.black_solid), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialog.dismiss();
					}
				});
				materialDialog.show();

			}
		});
	}
	/**
	 * Kept apart from materialDialog so that dismissProgressDialog affects only the progress
	 * dialog.
	 */
	private MaterialDialog mMaterialDialog;

	/**
	 * Builds a text label above an indeterminate horizontal bar in a vertical layout. Unlike
	 * showDialog, it is not posted to the UI thread, so callers must already be on it.
	 */
	public void showProgressDialog() {
		final Activity activity = getActivity();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		RobotoMediumTextView progressBarText = new RobotoMediumTextView(activity);
		progressBarText.setText(activity.getString(R.string.configuring_assessment));

		ProgressBar progressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(true);

		mainLayout.addView(progressBarText, layoutParams);
		mainLayout.addView(progressBar, layoutParams);

		mMaterialDialog = new MaterialDialog(activity);
		mMaterialDialog.setContentView(mainLayout);
		mMaterialDialog.show();
	}
	public void dismissProgressDialog()
	{
		// The field is null until showProgressDialog first runs, so an earlier call does nothing.
		if(mMaterialDialog!=null)
		{
			mMaterialDialog.dismiss();
		}
	}
	public void instructionDialog()
	{
		final Activity activity = getActivity();
		// Null or empty instructions skip the dialog and go straight to loading the assessment.
		if(mAssessmentInfo.getAssessmentInstructions()==null ||mAssessmentInfo.getAssessmentInstructions().isEmpty())
		{
			mAssessmentInfoController.readAssessmentById();
		}else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					materialDialog = new MaterialDialog(activity);
					materialDialog.setMessage(mAssessmentInfo.getAssessmentInstructions(), activity.getResources().getColor(R.color.black_solid));

					materialDialog.setTitle(activity.getString(R.string.instructions), activity.getResources().getColor(R.color.primarygreen));

					materialDialog.setPositiveButton(activity.getString(R.string.str_continue), activity.getResources().getColor(R.color.primarygreen), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Continue is the only path from this dialog to readAssessmentById;
							// loading starts before the dialog is dismissed.
							mAssessmentInfoController.readAssessmentById();
							materialDialog.dismiss();
						}
					});
					materialDialog.show();

				}
			});
		}

	}
}
