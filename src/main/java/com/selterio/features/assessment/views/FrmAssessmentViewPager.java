/*
 * Runs one assessment attempt as a fragment: questions are paged in a ViewPager, a TabLayout shows
 * one tab per question, and a top bar shows the answered count, a countdown and a submit button.
 * onCreateView reads the arguments, creates the controller, stores the group-call user and room
 * ids, and starts the call and network listener. onResume rebuilds the Handler before InitUI,
 * because all view updates (page and tab selection, flag icon, answered count, timer text) are
 * posted through it and are dropped once the fragment is detached. Timer ticks post the remaining
 * time, and the finish posts -1. onStop and onResume share the flags that decide which dialog
 * reopens.
 */
package com.selterio.features.assessment.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.notification.ROAssessmentNotifierFactory;
import com.selterio.features.assessment.utils.DateTimeUtility;
import com.selterio.features.assessment.views.controllers.AssessmentViewPagerController;
import com.selterio.features.assessment.views.controllers.adapter.AssessmentViewPagerAdapter;
import com.selterio.rodataprovider.data.models.AssessmentInfo;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.toolbarinterface.IToolbarManager;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.notification.EventNotifier;
import com.webrtc.groupcall.call.GroupCallSharedPreferences;

import java.text.MessageFormat;

/**
 * @ScreenDetails- Fragment to display Tabs for viewing assessment questions that are loaded
 * separately in an individual page controlled by ViewPager
 */
public class FrmAssessmentViewPager extends Fragment {
    View mView;
    /**
     * Back-stack entry name that showDialog pops, inclusively, when popFragmentOff is true.
     */
    public static final String ASSESSMENT_INFO = "FrmAssessmentInfo";
    private AssessmentViewPagerController mAssessmentViewPagerController;
    private AssessmentViewPagerAdapter mPagerAdapter;
    private IToolbarManager mToolbarManager;
    /**
     * Set in onStop unless the question list was opened; onResume then reopens either the
     * submitted dialog or the submit dialog.
     */
    public boolean isQuestionViewAlreadyShown;
    /**
     * Cleared on every resume, so it only affects the next onStop.
     */
    public boolean isQuestionListShown;
    /**
     * Chooses between the submitted-successfully dialog and the submit dialog on resume, and stops
     * showDialog from reopening the submit dialog.
     */
    public boolean isAssessmentSubmitted;
    private String mAssessmentId;
    private String mAssessmentName;
    private String mAssessmentPackId;
    private boolean mIsReview;
    /**
     * Container id whose contents loadFragment replaces.
     */
    private int mFragmentLayoutId;
    /**
     * Milliseconds left, refreshed on each tick; resumeTimer starts a new countdown from this
     * value.
     */
    private long mRemainingTime;

    private int mAssessmentAttemptId;
    private Dialog mPauseDialog;
    private BroadcastReceiver mCallInterruptReceiver;
    /**
     * True only between onResume and onPause; gates sendNotification on each tick.
     */
    private boolean mIsInForeground;

    /**
     * One slot shared by the retry, info and progress dialogs, so whichever was created last is
     * the one that dismiss calls reach.
     */
    private transient MaterialDialog materialDialog;
    /**
     * One-second tick, so the text changes once per second.
     */
    private final long TIMER_INTERVAL = 1000; // Timer interval
    /**
     * Message codes for mHandler; each one matches a case in initializeHandler.
     */
    private final int SET_VIEW_PAGER_CURRENT_ITEM = 0;
    private final int SET_TAB_LAYOUT_CURRENT_ITEM = 1;
    public final int UPDATE_FLAG_ICON = 2;
    private final int UPDATE_ANSWERED_COUNT_VIEW = 3;
    public final int UPDATE_DURATION_TEXT = 4;
    /**
     * Created in onResume, so the message-sending methods must only be called after the first
     * resume.
     */
    private Handler mHandler;
    /**
     * Separators for the group-call room id; for user u1, package p2 and assessment a3 the id
     * becomes u1::PACKAGE=p2::ASSESSMENT=a3.
     */
    private final String PACKAGE = "::PACKAGE=";
    private final String ASSESSMENT = "::ASSESSMENT=";
    Activity mActivity = null;
    TextView mTvAnsweredCount;
    TextView mTvAssessmentDuration;
    ImageView mIvAssessmentDurationIcon;
    TabLayout mTabLayout;

    private AssessmentInfo mAssessmentInfo = null;
    /**
     * Replaced on each startTimer, and canceled by stopTimer and pauseTimer.
     */
    private CountDownTimer cdt = null;
    /**
     * Makes InitUI start the countdown only on the first resume, so later resumes keep the running
     * timer instead of restarting from the full duration.
     */
    private boolean mIsTimerStarted = false;

    public String getAssessmentId() {
        return mAssessmentId;
    }

    public int getFragmentLayoutId() {
        return mFragmentLayoutId;
    }

    public AssessmentInfo getAssessmentInfo() {
        return mAssessmentInfo;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * state starts cleared.
     */
    public FrmAssessmentViewPager() {
        isQuestionViewAlreadyShown = false;
        isQuestionListShown = false;
        isAssessmentSubmitted = false;
        timeIsUp = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the container is not used for layout params.
        mView = inflater.inflate(R.layout.assessment_view_pager, null);
        mActivity = getActivity();
        mToolbarManager = (IToolbarManager) getActivity();
        // When config disables screen sharing, FLAG_SECURE blocks screenshots and screen capture
        // and the screen is kept on; onDestroy clears both flags.
        boolean isScreenShareDisabled = ConfigProvider.getInstance().disableScreenSharing();
        if (isScreenShareDisabled) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The arguments bundle is required; a missing int key reads as 0 and a missing string key
        // reads as null.
        Bundle bundle = getArguments();
        mFragmentLayoutId = bundle.getInt("Layout Id");
        mAssessmentId = bundle.getString("Assessment Id");
        mAssessmentPackId = bundle.getString("Assessment Package Id");
        mAssessmentName = bundle.getString("Assessment Name");
        mAssessmentAttemptId = bundle.getInt("Assessment Attempt Id");

        // The controller is the listener for clicks, keys, page changes, tab selection and back
        // events throughout this fragment.
        mAssessmentViewPagerController = new AssessmentViewPagerController(this, mAssessmentId, mAssessmentAttemptId);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // On tablets the question list is a child fragment shown beside the pager.
        if (isTablet) {
            addQuestionsView();
        }

        // Screen share call id setting
        String callId;
        GroupCallSharedPreferences.getInstance();
        // Preferences are initialised with a context before the user id, room id and socket url
        // are stored.
        GroupCallSharedPreferences.initPrefController(getContext());
        UserManager userManager = new UserManager();
        String userId = userManager.getUserId();
        GroupCallSharedPreferences.getInstance().setUserId(userId);
        callId = userId + PACKAGE + mAssessmentPackId + ASSESSMENT + mAssessmentId;
        GroupCallSharedPreferences.getInstance().setRoomid(callId);
        GroupCallSharedPreferences.getInstance().setKmsSocketUrl(ConfigProvider.getInstance().getKMSSocketUrl());
        Log.i("User id and roomid:", userId + ":" + callId);
        // Called only after the room id and socket url are stored above; the network listener is
        // paired with onDestroyView.
        mAssessmentViewPagerController.initGroupCall();
        mAssessmentViewPagerController.registerNetworkListener();
        return mView;
    }

    /**
     * Adds the question list as a child fragment, passing the assessment id and the current review
     * flag as arguments.
     */
    private void addQuestionsView() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The child fragment manager restores existing children when the view is recreated, so
        // this check keeps a second copy from being added.
        if (fragmentManager.findFragmentById(R.id.fragment_questions_view) == null) {
            FrmQuestionsView fragmentQuestion = new FrmQuestionsView();

            Bundle bundle = new Bundle();
            bundle.putString("Assessment Id", mAssessmentId);
            bundle.putBoolean("Is review", mIsReview);

            fragmentQuestion.setArguments(bundle);
            fragmentManager.beginTransaction().add(R.id.fragment_questions_view, fragmentQuestion).commit();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The controller receives back-click events only while resumed; onPause unregisters it.
        getBackClickEventNotifier().registerListener(mAssessmentViewPagerController, 500);
        mIsInForeground = true;
        // Must come before InitUI, because InitUI and setupViewPager post messages to the handler.
        initializeHandler();
        InitUI();
        setViewFocus();

        if (isQuestionListShown) {
            isQuestionListShown = false;
        }
        // Set when the fragment was stopped while on the question view, so on return the user sees
        // the submitted result or is asked to submit.
        if (isQuestionViewAlreadyShown) {
            if (isAssessmentSubmitted) {
                showDialog(getActivity().getString(R.string.msg_assessment_submitted_successfully),
                        getActivity().getString(R.string.title_assessment_submitted_successfully), true,false);
            } else {
                mAssessmentViewPagerController.showSubmitDialog(false, true);
            }
        }
        // Together with setViewFocus, this lets the root view receive key events while resumed.
        mView.setOnKeyListener(mAssessmentViewPagerController);
    }

   /**
    * Posted to the UI thread; making the root focusable in touch mode lets it take focus, so the
    * key listener set in onResume gets key presses.
    */
   public void setViewFocus() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.setFocusableInTouchMode(true);
                    mView.requestFocus();
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Undoes what onResume and InitUI set up; clearing the toolbar custom views stops the
        // tablet top bar from being added twice on the next resume.
        mView.setOnKeyListener(null);
        getBackClickEventNotifier().unRegisterListener(mAssessmentViewPagerController);
        mIsInForeground = false;
        LinearLayout layout = (LinearLayout) mToolbarManager.getLayoutForAddingCustomViews();
        layout.removeAllViews();
        View shadowView = mActivity.findViewById(R.id.shadow);
        if (shadowView != null) {
            shadowView.setVisibility(View.GONE);
        }
        super.onPause();
    }

    /**
     * Rebuilds the screen on each resume. It reloads the assessment info and review mode, sets the
     * toolbar, fills the top bar (unless reviewing), starts the timer once, and sets up the pager
     * unless the controller has a dialog open.
     */
    private void InitUI() {

        final AssessmentManager assessmentManager = AssessmentManager.getInstance();
        // Read again on each resume; the answered-count and timer code below use it.
        mAssessmentInfo = assessmentManager.getAssessmentInfoForId(mAssessmentId);
        mIsReview = assessmentManager.isReviewMode();
        mToolbarManager.setToolbarTitle(mAssessmentName);
        mToolbarManager.showBackArrowHideDrawer();
        View shadowView = mActivity.findViewById(R.id.shadow);
        if (shadowView != null) {
            shadowView.setVisibility(View.GONE);
        }
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Review mode hides the whole top bar, so there is no timer, answered count or submit
        // button.
        if (mIsReview) {
            final RelativeLayout relativeLayout = (RelativeLayout) mView.findViewById(R.id.rl_top_bar);
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
        } else {
            Button btnSubmit;
            ImageView ivPause;
            // On tablets the top bar is inflated into the toolbar's custom-view layout; on phones
            // the bar inside this fragment's layout is used.
            if (isTablet) {
                LinearLayout layout = (LinearLayout) mToolbarManager.getLayoutForAddingCustomViews();
                LayoutInflater inflater = mActivity.getLayoutInflater();
                layout.addView(inflater.inflate(R.layout.assessment_top_bar, null));
                mTvAnsweredCount = (TextView) layout.findViewById(R.id.tv_answered_count);
                btnSubmit = (Button) layout.findViewById(R.id.btn_submit);
                mTvAssessmentDuration = (TextView) layout.findViewById(R.id.tv_assessment_duration);
                mIvAssessmentDurationIcon = (ImageView) layout.findViewById(R.id.iv_duration_icon);
                ivPause = (ImageView) layout.findViewById(R.id.iv_pause);
            } else {
                mTvAnsweredCount = (TextView) mView.findViewById(R.id.tv_answered_count);
                btnSubmit = (Button) mView.findViewById(R.id.btn_submit);
                mTvAssessmentDuration = (TextView) mView.findViewById(R.id.tv_assessment_duration);
                mIvAssessmentDurationIcon = (ImageView) mView.findViewById(R.id.iv_duration_icon);
                ivPause = (ImageView) mView.findViewById(R.id.iv_pause);
            }
            // The pause icon is tinted and then hidden, so pausing is not reachable from this bar.
            ivPause.setColorFilter(ContextCompat.getColor(mActivity, R.color.pause_icon_color));
            btnSubmit.setOnClickListener(mAssessmentViewPagerController);
            ivPause.setVisibility(View.GONE);

            // Duration is in minutes; for example, 45 becomes 45 × 60 × 1000 = 2,700,000 ms.
            if (mAssessmentInfo.getAssessmentDuration() > 0) {
                if (!mIsTimerStarted) {
                    mIsTimerStarted = true;
                    mRemainingTime = mAssessmentInfo.getAssessmentDuration() * 60 * 1000;
                    startTimer(mRemainingTime, TIMER_INTERVAL);
                }
                DateTimeUtility dateTimeUtility = new DateTimeUtility();
                String durationStr = dateTimeUtility.getDurationStr(mRemainingTime);
                // The width is fixed to the placeholder's width plus padding, so the text does not
                // shift as the digits change.
                String durationPlaceholderString = "00:00:00";//set the placeholder with length of 8 characters.
                float remainingTextWidth = mTvAssessmentDuration.getPaint().measureText(durationPlaceholderString);
                mTvAssessmentDuration.setWidth(mTvAssessmentDuration.getPaddingLeft() + mTvAssessmentDuration.getPaddingRight() + (int) remainingTextWidth);
                mTvAssessmentDuration.setText(durationStr);
                // Restores the last-30-seconds colour at once on resume instead of waiting for the
                // next tick.
                boolean inLast30Seconds = mRemainingTime <= 30 * 1000 ? true : false;
                if (inLast30Seconds) {
                    mTvAssessmentDuration.setTextColor(ContextCompat.getColor(mActivity, R.color.timer_10_percent));
                    mIvAssessmentDurationIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.timer_10_percent));
                }
            } else {
                // If duration is 0 then no timer is required, hide view
                mIvAssessmentDurationIcon.setVisibility(View.GONE);
                mTvAssessmentDuration.setVisibility(View.GONE);
            }
            updateAnsweredCountView();
        }


        ImageView ivQuestionsListIcon = (ImageView) mView.findViewById(R.id.iv_questions_list);
        if (ivQuestionsListIcon != null) {
            ivQuestionsListIcon.setOnClickListener(mAssessmentViewPagerController);
        }

        // Pager setup is skipped while a controller dialog is open.
        if (!mAssessmentViewPagerController.isDialogOpen()) {
            setupViewPager();
        }
    }

    /**
     * Each tick posts the milliseconds left to the handler. onFinish posts the sentinel -1, which
     * updateDurationText treats as time up, and then raises an event through the notifier factory.
     */
    public void startTimer(long mRemainingTimeInMiliseconds , long timeInterval){
        cdt = new CountDownTimer(mRemainingTimeInMiliseconds , timeInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                Message msg = new Message();
                msg.what = UPDATE_DURATION_TEXT;
                msg.obj = millisUntilFinished;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFinish() {
                Message msg = new Message();
                msg.what = UPDATE_DURATION_TEXT;
                msg.obj = -1L;
                mHandler.sendMessage(msg);
                ROAssessmentNotifierFactory.getInstance()
                        .getNotifier(20004)
                        .eventNotify(20005,null);

            }
        };
        cdt.start();
    }

    @Override
    public void onStop() {
        // Opening the question list also stops this fragment, so that case is excluded from the
        // flag onResume reads.
        if (!isQuestionListShown) {
            isQuestionViewAlreadyShown = true;
        }
        // Dismissed here so no dialog window stays attached after the activity stops.
        if(null!=materialDialog) {
            materialDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The timer is stopped early so no tick posts to the handler after teardown, and the pause
        // dialog is dismissed before the call ends.
        mAssessmentViewPagerController.unregisterListeners();
        stopTimer();
        if (mPauseDialog != null) {
            mPauseDialog.dismiss();
            mPauseDialog = null;
        }
        mAssessmentViewPagerController.performEndCall();
        super.onDestroy();
        boolean isScreenShareDisabled = ConfigProvider.getInstance().disableScreenSharing();
        // Clears the window flags set in onCreateView under the same config check.
        if (isScreenShareDisabled) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void stopTimer(){
        if (cdt != null) {
            cdt.cancel();
        }
    }

    /**
     * Binds the pager to the question count, links the tabs, styles each tab by state and selects
     * the current question; it runs on each resume.
     */
    public void setupViewPager() {
        ViewPager mViewPager = (ViewPager) mView.findViewById(R.id.assessment_view_pager);
        // ViewPager raises limits below 1 to its default of 1, so neighbouring pages are still
        // kept.
        mViewPager.setOffscreenPageLimit(0);
        final int totalQuestions = mAssessmentViewPagerController.getQuestionCountForAssessment(mAssessmentId);
        mPagerAdapter = new AssessmentViewPagerAdapter(getChildFragmentManager(), totalQuestions, mAssessmentId, getActivity());
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout = (TabLayout) mView.findViewById(R.id.tab_layout);
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.bg_white));
        // Indicator height 0 hides the underline; the custom tab views show which tab is selected.
        mTabLayout.setSelectedTabIndicatorHeight(0);
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabs();
        // Removing before adding keeps repeated setups from registering the controller twice.
        mViewPager.removeOnPageChangeListener(mAssessmentViewPagerController);
        mViewPager.addOnPageChangeListener(mAssessmentViewPagerController);
        mTabLayout.setOnTabSelectedListener(mAssessmentViewPagerController);
        final AssessmentManager assessmentManager = AssessmentManager.getInstance();
        final int currentQuestionNo = assessmentManager.getCurrentQuestionNo();
        // The selection is posted, so it is applied after the adapter and tabs are in place.
        setViewPagerCurrentItem(currentQuestionNo);
    }

    /**
     * Posted to the handler, which skips the change when the pager is already on that page.
     */
    public void setViewPagerCurrentItem(int currentItem) {
        Message msg = new Message();
        msg.what = SET_VIEW_PAGER_CURRENT_ITEM;
        msg.arg1 = currentItem;
        mHandler.sendMessage(msg);
    }

    /**
     * The handler selects the tab only if a different tab is selected, which avoids firing the tab
     * listener again.
     */
    public void setTabLayoutCurrentItem(int currentItem) {
        Message msg = new Message();
        msg.what = SET_TAB_LAYOUT_CURRENT_ITEM;
        msg.arg1 = currentItem;
        mHandler.sendMessage(msg);
    }


    /**
     * Replaces the whole container with the given fragment, tagged by its class name; the
     * back-stack entry is named after this class.
     */
    public void loadFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(mFragmentLayoutId, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(FrmAssessmentViewPager.class.getSimpleName());
        }
        transaction.commit();
    }

    public EventNotifier getBackClickEventNotifier() {
        return (EventNotifier) mToolbarManager.getBackClickEventNotifier();
    }

    public int getBackClickEventType() {
        return mToolbarManager.getBackClickEventType();
    }

    /**
     * Review mode pops back to and including the home entry; otherwise the controller asks the
     * user to confirm exit.
     */
    public void onBackPressed() {
        final FragmentManager fragmentManager = getFragmentManager();
        if (mIsReview) {
            fragmentManager.popBackStack(FrmAssessmentHome.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            mAssessmentViewPagerController.showExitDialog();
        }
    }

    /**
     * Latched true when the timer reports -1; the retry dialog then reopens submit in time-up
     * mode.
     */
    private boolean timeIsUp = false;

    /**
     * Runs on the UI thread, so it can be called from any thread. OK reopens the submit dialog in
     * time-up mode only if time has already run out.
     */
    public void showSubmissionRetryDialog(final String msg, final String title) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {

                materialDialog = new MaterialDialog(activity);
                materialDialog.setMessage(msg, activity.getResources().getColor(R.color.black_solid));
                materialDialog.setTitle(title, activity.getResources().getColor(R.color.black_solid));
                materialDialog.setPositiveButton(activity.getString(R.string.button_str_ok), activity.getResources().getColor(R.color.black_solid),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                materialDialog.dismiss();
                                if (timeIsUp) {
                                    mAssessmentViewPagerController.showSubmitDialog(true, false);
                                } else {
                                    mAssessmentViewPagerController.showSubmitDialog(false, false);
                                }

                            }
                        });
                materialDialog.show();
            }
        });
    }

    /**
     * Dismisses any current dialog before showing this one. The OK handler runs three independent
     * checks, so one click can trigger more than one of them.
     */
    public void showDialog(final String msg, final String title, final boolean popFragmentOff, boolean isTimerElapsed) {
        final Activity activity = getActivity();
        final boolean isTimerElapsePageExit = isTimerElapsed;
        activity.runOnUiThread(new Runnable() {
            public void run() {

                if(materialDialog!=null){
                    materialDialog.dismiss();
                }
                materialDialog = new MaterialDialog(activity);
                materialDialog.setMessage(msg, activity.getResources().getColor(R.color.black_solid));
                materialDialog.setTitle(title, activity.getResources().getColor(R.color.black_solid));
                materialDialog.setPositiveButton(activity.getString(R.string.button_str_ok), activity.getResources().getColor(R.color.black_solid),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                materialDialog.dismiss();
                                // Only when this dialog was raised for an elapsed timer and
                                // nothing has been submitted yet.
                                if(isTimerElapsePageExit && !isAssessmentSubmitted) {
                                        mAssessmentViewPagerController.showSubmitDialog(true, false);
                                }

                                if (isQuestionViewAlreadyShown && !isAssessmentSubmitted) {
                                    mAssessmentViewPagerController.showSubmitDialog(false, true);
                                }

                                if (popFragmentOff) {
                                    getFragmentManager().popBackStack(ASSESSMENT_INFO, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }

                            }
                        });
                materialDialog.show();
            }
        });
    }

    /**
     * Pager children are tagged with their question number as an Integer; only attached pages are
     * searched, so nothing changes if the current question is not among them.
     */
    public void updateFlagIcon() {
        final AssessmentManager assessmentManager = AssessmentManager.getInstance();
        final ViewPager mViewPager = (ViewPager) mView.findViewById(R.id.assessment_view_pager);
        View mViewPagerView = null;
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            final View pagerView = mViewPager.getChildAt(i);
            int questionNo = (int) pagerView.getTag();
            if (questionNo == assessmentManager.getCurrentQuestionNo()) {
                mViewPagerView = pagerView;
            }
        }
        if (mViewPagerView != null) {
            final ImageView ivFlag = (ImageView) mViewPagerView.findViewById(R.id.iv_flag);
            if (assessmentManager.getCurrentQuestion().isFlagged()) {
                ivFlag.setImageResource(R.drawable.ic_flag);
            } else {
                ivFlag.setImageResource(R.drawable.ic_unflag);
            }
        }

    }

    /**
     * The answered check looks up the question at the tab's position and tests its id.
     */
    private void setupTabs() {
        final AssessmentManager assessmentManager = AssessmentManager.getInstance();
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // Tab view types: 2 = current, 1 = answered, 0 = unanswered
            if (i == assessmentManager.getCurrentQuestionNo()) {
                mPagerAdapter.setTabCustomView(tab, 2);
            } else {
                if (assessmentManager.isUserAnswerAvailableForQuestion(
                        assessmentManager.getQuestionByIndex(tab.getPosition()).getmQuestionId())) {
                    mPagerAdapter.setTabCustomView(tab, 1);
                } else {
                    mPagerAdapter.setTabCustomView(tab, 0);
                }
            }
        }
    }

    /**
     * Gives one tab a new style using the same type codes as setupTabs.
     */
    public void updateTabView(int postion, int tabType) {
        final TabLayout.Tab tab = mTabLayout.getTabAt(postion);
        mPagerAdapter.setTabCustomView(tab, tabType);
    }

    /**
     * Posted to the handler, so it is safe to call from callbacks off the UI thread once mHandler
     * exists.
     */
    public void updateAnsweredCountView() {
        Message msg = new Message();
        msg.what = UPDATE_ANSWERED_COUNT_VIEW;
        mHandler.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the calling thread's looper; onResume runs on the main
     * thread, so every case touches views on that thread.
     */
    private void initializeHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Drops messages that arrive after the fragment is detached, such as late timer
                // ticks.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                switch (msg.what) {
                    case SET_VIEW_PAGER_CURRENT_ITEM:
                        int position = msg.arg1;
                        ViewPager viewPager = (ViewPager) mView.findViewById(R.id.assessment_view_pager);
                        int currentViewPagerPosition = viewPager.getCurrentItem();
                        if (currentViewPagerPosition != position) {
                            viewPager.setCurrentItem(position);
                        }
                        break;
                    case SET_TAB_LAYOUT_CURRENT_ITEM:
                        position = msg.arg1;
                        TabLayout tabLayout = (TabLayout) mView.findViewById(R.id.tab_layout);
                        int currentTabLayoutPosition = tabLayout.getSelectedTabPosition();
                        if (currentTabLayoutPosition != position) {
                            TabLayout.Tab tab = tabLayout.getTabAt(position);
                            tab.select();
                        }
                        break;
                    case UPDATE_FLAG_ICON:
                        updateFlagIcon();
                        break;
                    case UPDATE_ANSWERED_COUNT_VIEW:
                        final AssessmentManager assessmentManager = AssessmentManager.getInstance();
                        int answeredQuestionsCount = assessmentManager.getNumberOfAttemptedQuestions();
                        int totalQuestions = mAssessmentInfo.getAssessmentTotalQuestions();
                        // Fills the resource pattern's two placeholders with the answered count
                        // and the total questions.
                        mTvAnsweredCount.setText(MessageFormat.format(getString(R.string.answered_questions_text), answeredQuestionsCount, totalQuestions));
                        break;
                    case UPDATE_DURATION_TEXT:
                        // The value is boxed as a Long; -1 means the countdown finished.
                        long remainingTime = (long) msg.obj;
                        updateDurationText(remainingTime);
                        if (mIsInForeground) {
                            sendNotification(remainingTime);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Lets other classes post the public codes UPDATE_FLAG_ICON and UPDATE_DURATION_TEXT; returns
     * null before the first resume.
     */
    public Handler getHandler() {
        return mHandler;
    }


    /**
     * Shows the time left and colours it by share of the total. For 10 minutes, one percent is
     * 600,000 / 100 = 6,000 ms, so 20% is 120,000 and 10% is 60,000. At 90,000 ms the 20% colour
     * applies; at 25,000 ms the 10% colour applies and the text also blinks.
     */
    private void updateDurationText(final long pRemainingTime) {
        mRemainingTime = pRemainingTime;
        DateTimeUtility dateTimeUtility = new DateTimeUtility();
        // The -1 sentinel is shown as zero.
        String durationStr = pRemainingTime != -1L ? dateTimeUtility.getDurationStr(pRemainingTime) : dateTimeUtility.getDurationStr(0);
        mTvAssessmentDuration.setText(durationStr);

        // Integer division is done in milliseconds, so a 1-minute duration gives 600 ms per
        // percent.
        final long oneThPercent = mAssessmentInfo.getAssessmentDuration() * 60 * 1000 / 100L;
        final long twentyPercent = 20 * oneThPercent;
        final long tenPercent = 10 * oneThPercent;
        boolean notInLast20Percent = pRemainingTime >= twentyPercent ? true : false;
        boolean inLast20Percent = pRemainingTime < twentyPercent && pRemainingTime >= tenPercent ? true : false;
        boolean inLast10Percent = pRemainingTime < tenPercent ? true : false;
        boolean inLast30Seconds = pRemainingTime <= 30 * 1000 ? true : false;
        boolean TimeIsUp = pRemainingTime == -1L ? true : false;
        // Clears the blink and latches timeIsUp before the controller opens the submit dialog in
        // time-up mode.
        if (TimeIsUp) {
            mTvAssessmentDuration.clearAnimation();
            timeIsUp = true;
            mAssessmentViewPagerController.showSubmitDialog(true, false);
        } else if (inLast10Percent) {

            mTvAssessmentDuration.setTextColor(ContextCompat.getColor(mActivity, R.color.timer_10_percent));
            mIvAssessmentDurationIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.timer_10_percent));
        } else if (inLast20Percent) {
            mTvAssessmentDuration.setTextColor(ContextCompat.getColor(mActivity, R.color.timer_20_percent));
            mIvAssessmentDurationIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.timer_20_percent));
        } else if (notInLast20Percent) {
            mTvAssessmentDuration.setTextColor(ContextCompat.getColor(mActivity, R.color.white_solid));
            mIvAssessmentDurationIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.white_solid));
        }


        // Runs on every tick in the last 30 seconds, so the blink animation is restarted each
        // second.
        if (inLast30Seconds && !TimeIsUp) {
            mTvAssessmentDuration.setTextColor(ContextCompat.getColor(mActivity, R.color.timer_10_percent));
            mIvAssessmentDurationIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.timer_10_percent));
            // Alpha fades 0 to 1 over 200 ms and reverses, repeating until cleared when time is
            // up.
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(200); //You can manage the blinking time with this parameter
            anim.setStartOffset(0);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            mTvAssessmentDuration.startAnimation(anim);
        }
    }

    /**
     * Requires pauseTimer to have run first, since it dismisses mPauseDialog. It starts a new
     * countdown from the last ticked value.
     */
    public void resumeTimer() {
        mPauseDialog.dismiss();
        mPauseDialog = null;
        startTimer(mRemainingTime, TIMER_INTERVAL);
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerNetworkListener in onCreateView, so the listener lives only as long
        // as the view.
        mAssessmentViewPagerController.unRegisterNetworkListener();
        super.onDestroyView();
    }

    /**
     * Stops the countdown and covers the screen with a non-cancelable full-screen dialog. Its play
     * icon goes to the controller, and mRemainingTime keeps the value that resumeTimer restarts
     * from.
     */
    public void pauseTimer() {
        cdt.cancel();

        mPauseDialog = new Dialog(mActivity);
        mPauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPauseDialog.setContentView(R.layout.dialog_assessment_pause);
        mPauseDialog.setCancelable(false);

        ImageView ivPlay = (ImageView) mPauseDialog.findViewById(R.id.iv_play);
        ivPlay.setOnClickListener(mAssessmentViewPagerController);

        Window window = mPauseDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Dimming is cleared because the window background is coloured instead.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mActivity, R.color.bg_pause)));


        mPauseDialog.show();
    }

    private void sendNotification(long pRemainingTime) {
    }


    /**
     * Builds a vertical layout with the submitting text over an indeterminate horizontal bar. It
     * is not posted to the UI thread, so it must be called there. It is stored in materialDialog
     * so that dismissProgressDialog and onStop close it.
     */
    public void showProgressDialog() {
        Activity context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        RobotoMediumTextView text = new RobotoMediumTextView(context);
        text.setText(context.getString(R.string.submitting_assessment));
        ProgressBar mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(true);
        LinearLayout.LayoutParams defaultLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(text, defaultLayoutParams);
        layout.addView(mProgressBar, defaultLayoutParams);
        materialDialog = new MaterialDialog(context);
        materialDialog.setContentView(layout);
        materialDialog.show();
    }



    /**
     * Dismisses whatever dialog materialDialog holds at the time, which may not be the progress
     * dialog if another was shown later.
     */
    public void dismissProgressDialog(){
        if(null!=materialDialog){
            materialDialog.dismiss();
        }
    }

    private void registerCallInterruptReceiver() {
    }
}
