/*
 * Drives the assessment screen of ScrBase under Robolectric. setUp grants storage, camera and
 * audio permissions, sets reattempts to 0, builds the activity, loads the assessment module, picks
 * the second list row and presses Take test. Answers go through the "Assessment" JavaScript
 * interface of the question web view; submit presses Submit and then the dialog's OK and reads the
 * score text; AssessmentManager is queried for stored attempts and submitted and review state.
 * Each step idles the main looper so UI work posted by the previous one has run.
 */
package com.selterio.features.assessment.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.views.controllers.AssessmentViewController;
import com.selterio.rodataprovider.dataproviders.AppConfigSettings;
import com.selterio.views.ScrBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Takes the "Grammar check" assessment of the assets file (3 questions, 5 minutes, answers 0, 1, 0). */
@RunWith(RobolectricTestRunner.class)
public class FrmAssessmentViewPagerTest {

    /**
     * Kept so a test can drive the activity through pause, stop and restart.
     */
    private ActivityController<ScrBase> mController;
    private ScrBase mActivity;
    private final AssessmentManager mManager = AssessmentManager.getInstance();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The settings singleton outlives a test: one reattempt test must not allow them in the others.
        AppConfigSettings.getInstance().setAssessmentReAttempt(0);
        mController = Robolectric.buildActivity(ScrBase.class).setup();
        mActivity = mController.get();
        // Idled after loading so the list fragment is in the container before takeTest looks it
        // up.
        mActivity.loadAssessmentModule();
        ShadowLooper.idleMainLooper();
        takeTest();
    }

    private void takeTest() {
        // The list must be the first direct child of fragment_container for this lookup to work.
        ListView list = (ListView) ((ViewGroup) mActivity.findViewById(R.id.fragment_container)).getChildAt(0);
        // Position 1 is the second row; the attempts the tests read are stored under id "2".
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        mActivity.findViewById(R.id.btn_take_test).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void answer(int questionNo, int option) {
        AssessmentWebView webView = (AssessmentWebView) mActivity.findViewById(R.id.wv_question);
        ((AssessmentViewController) shadowOf(webView).getJavascriptInterface("Assessment")).onAnswer(questionNo, option);
        ShadowLooper.idleMainLooper();
    }

    private String submit() {
        mActivity.findViewById(R.id.btn_submit).performClick();
        // Submit only opens a confirmation dialog; its OK button ends the attempt and shows the
        // score.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        return ((TextView) mActivity.findViewById(R.id.tv_score)).getText().toString();
    }

    @Test
    public void fullAttemptScoresRightAndBlocksAReattempt() {
        answer(0, 0);
        answer(1, 1);
        answer(2, 0);
        assertEquals("Answered 3/3", ((TextView) mActivity.findViewById(R.id.tv_answered_count)).getText().toString());
        // Answers 0, 1, 0 match the three right options, so all three score.
        assertEquals("Your score: 3 of 3", submit());
        assertEquals(3, mManager.getAssessmentAttempts("2").get(0).getAssmtAttemptObtainedMarks());
        mActivity.findViewById(R.id.btn_done).performClick();
        ShadowLooper.idleMainLooper();
        // With reattempts at 0, reopening shows the attempts list and the reattempt-not-allowed
        // dialog.
        takeTest();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.rv_attempts).getVisibility());
        assertEquals(mActivity.getString(R.string.msg_reattempt_not_allowed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
    }

    /** Attempt 1, the first row, is the first attempt taken. */
    @Test
    public void attemptsAreKeptInTheOrderTheyWereTaken() {
        // Set after the first attempt has opened; the second takeTest must see it to allow a new
        // attempt.
        AppConfigSettings.getInstance().setAssessmentReAttempt(1);
        answer(0, 0);
        submit();
        mActivity.findViewById(R.id.btn_done).performClick();
        ShadowLooper.idleMainLooper();
        takeTest();
        submit();
        // The first attempt, with question 1 right, scored 1; the second, unanswered, scored 0, so
        // row order is the order taken.
        assertEquals(1, mManager.getAssessmentAttempts("2").get(0).getAssmtAttemptObtainedMarks());
        assertEquals(0, mManager.getAssessmentAttempts("2").get(1).getAssmtAttemptObtainedMarks());
    }

    @Test
    public void leavingTheScreenEndsTheAttemptWithItsOwnTitle() {
        // Leaving the screen mid-attempt through a full pause-to-resume cycle submits the attempt.
        mController.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(mManager.isSubmitted());
        assertEquals(mActivity.getString(R.string.title_assessment_left),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
    }

    @Test
    public void unansweredQuestionCountsAsWrong() {
        answer(0, 0);
        // Option 1 on question 3 is wrong and question 2 is unanswered, so only question 1 scores:
        // 1 of 3.
        answer(2, 1);
        assertEquals("Your score: 1 of 3", submit());
    }

    @Test
    public void timerEndsTheAttempt() {
        answer(0, 0);
        // Five minutes plus a two-second margin so the five-minute timer has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
        assertTrue(mManager.isSubmitted());
        assertEquals(1, mManager.getAssessmentAttempts("2").get(0).getAssmtAttemptObtainedMarks());
        // After the timed submit, setUserAnswer refuses further answers and returns false.
        assertFalse(mManager.setUserAnswer("2-2", 1));
    }

    /** A review after Submit on question 3 opens on question 1: the page shown, and its Explain, are question 1's. */
    @Test
    public void reviewAfterSubmitElsewhereOpensOnTheFirstQuestion() {
        ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // One second lets the tab switch move the pager to question 3 before Submit.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        submit();
        mActivity.findViewById(R.id.btn_review).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.assessment_view_pager);
        // Twenty frames of 50 ms give the pager one second of simulated scrolling back to page 0.
        for (int frame = 0; frame < 20; frame++) {
            // The frames a device draws, which move the pager's scroll on.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        assertEquals(0, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the scroll offset is the one on screen, so only its
            // Explain is clicked and a neighbour's cannot set the dialog title.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).findViewById(R.id.btn_explain).performClick();
            }
        }
        assertEquals("Which word is a noun?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
    }

    @Test
    public void reviewShowsTheGivenAnswers() {
        // Option 2 on question 1 is a wrong answer, which review should mark.
        answer(0, 2);
        submit();
        mActivity.findViewById(R.id.btn_review).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mManager.isReviewMode());
        AssessmentWebView webView = (AssessmentWebView) mActivity.findViewById(R.id.wv_question);
        // The HTML last loaded into the web view is the reviewed question's page.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The given choice, "quickly", is shown checked, disabled and in red.
        assertTrue(html, html.contains("color:red\"><input type=\"radio\" name=\"o\" checked disabled/>quickly"));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.btn_explain).getVisibility());
    }
}
