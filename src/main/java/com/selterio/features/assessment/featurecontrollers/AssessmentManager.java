/*
 * Keeps a single running attempt in one shared instance. startAssessment loads the assessment's
 * questions and resets answers, flags, position, review and submitted state, so it must run before
 * any question is read. Answers go into a map keyed by question id until submitAssessment scores
 * them and appends the attempt to a JSON array stored under the assessment id in the
 * "AssessmentAttempts" preferences. Screens read the current question, the answers and the review
 * mode through the getters.
 */
package com.selterio.features.assessment.featurecontrollers;

import android.content.Context;
import android.content.SharedPreferences;

import com.selterio.features.assessment.data.models.QuestionAnswer;
import com.selterio.rodataprovider.data.models.AssessmentAttempts;
import com.selterio.rodataprovider.data.models.AssessmentInfo;
import com.selterio.rodataprovider.data.models.QuestionInfo;
import com.selterio.rodataprovider.dataproviders.AssessmentFileDataProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the assessments read from assets, the questions and answers of the running attempt, the
 * past attempts of each assessment (kept in shared preferences) and the review mode.
 */
public class AssessmentManager {

    private static final AssessmentManager sInstance = new AssessmentManager();

    /**
     * Question id to chosen option index; a second answer to the same question replaces the first,
     * so the size counts answered questions, not clicks.
     */
    private final Map<String, Integer> mUserAnswers = new HashMap<>();
    /**
     * Empty until startAssessment runs, so index lookups made before then throw.
     */
    private ArrayList<QuestionInfo> mQuestionInfoList = new ArrayList<>();
    /**
     * The preferences key under which submitAssessment stores this assessment's attempts.
     */
    private String mAssessmentId;
    private int mCurrentQuestionNo;
    private boolean mIsReviewMode;
    /**
     * Set by submitAssessment and cleared only by startAssessment; while set, answers are refused
     * and the score is not counted again.
     */
    private boolean mIsSubmitted;
    private int mScore;

    public static AssessmentManager getInstance() {
        return sInstance;
    }

    /** The assessments of the assets file, read here if no screen has read it yet. */
    public ArrayList<AssessmentInfo> getAssessmentList() {
        Context context = MasterDataProvider.getContext();
        // The file is read only while the shared list is empty, and without a context the empty
        // list is returned as is.
        if (AssessmentFileDataProvider.getAssessments().isEmpty() && context != null) {
            new AssessmentFileDataProvider(context, "1").readAssessmentFileFromAssets(context);
        }
        return AssessmentFileDataProvider.getAssessments();
    }

    public AssessmentInfo getAssessmentInfoForId(String assessmentId) {
        for (AssessmentInfo info : getAssessmentList()) {
            // The id is compared as text, so an info whose id is 7 matches "7"; the first match
            // wins.
            if (String.valueOf(info.getAssessmentId()).equals(assessmentId)) {
                return info;
            }
        }
        return null;
    }

    /** Starts a new attempt: questions of the assessment, no answers, no flags, first question. */
    public void startAssessment(String assessmentId) {
        mAssessmentId = assessmentId;
        AssessmentInfo info = getAssessmentInfoForId(assessmentId);
        // A missing assessment or question list gives an empty list, so the loops below do nothing
        // and the score stays 0.
        mQuestionInfoList = info != null && info.getQuestions() != null
                ? info.getQuestions() : new ArrayList<QuestionInfo>();
        for (QuestionInfo question : mQuestionInfoList) {
            // Flags live on the question objects themselves, so without this a previous attempt's
            // flags would show again.
            question.setFlagged(false);
        }
        mUserAnswers.clear();
        mCurrentQuestionNo = 0;
        mIsReviewMode = false;
        mIsSubmitted = false;
        mScore = 0;
    }

    public ArrayList<QuestionInfo> getQuestionInfoList() {
        return mQuestionInfoList;
    }

    public QuestionInfo getQuestionByIndex(int index) {
        // Throws for an index outside the list; callers pass the view's tag.
        return mQuestionInfoList.get(index);
    }

    public int getCurrentQuestionNo() {
        return mCurrentQuestionNo;
    }

    public void setCurrentQuestionNo(int questionNo) {
        // Not range-checked, so getCurrentQuestion throws if this is set outside the list.
        mCurrentQuestionNo = questionNo;
    }

    public QuestionInfo getCurrentQuestion() {
        return mQuestionInfoList.get(mCurrentQuestionNo);
    }

    public void flagQuestion(String questionId, boolean isFlagged) {
        for (QuestionInfo question : mQuestionInfoList) {
            // Every question with a matching id is changed, not only the first.
            if (question.getmQuestionId().equals(questionId)) {
                question.setFlagged(isFlagged);
            }
        }
    }

    /** Records the chosen option; refused once the attempt is submitted or in review. */
    public boolean setUserAnswer(String questionId, int option) {
        if (mIsSubmitted || mIsReviewMode) {
            return false;
        }
        mUserAnswers.put(questionId, option);
        return true;
    }

    /** The chosen option index, or -1 when the question is unanswered. */
    public int getUserAnswer(String questionId) {
        Integer option = mUserAnswers.get(questionId);
        // -1 can never equal a valid option index, which submitAssessment relies on.
        return option != null ? option : -1;
    }

    public boolean isUserAnswerAvailableForQuestion(String questionId) {
        return mUserAnswers.containsKey(questionId);
    }

    public int getNumberOfAttemptedQuestions() {
        return mUserAnswers.size();
    }

    /**
     * Ends the running attempt once: one mark per right answer (an unanswered question is wrong)
     * and the attempt is added to the assessment's attempts. Returns the score.
     */
    public int submitAssessment() {
        // A second call returns the stored score without adding another attempt.
        if (!mIsSubmitted) {
            mIsSubmitted = true;
            mScore = 0;
            for (QuestionInfo question : mQuestionInfoList) {
                // Example: three questions, two answered correctly and one unanswered, give
                // getUserAnswer -1 for the third, so the score is 2.
                if (getUserAnswer(question.getmQuestionId()) == question.getAnswer()) {
                    mScore++;
                }
            }
            ArrayList<AssessmentAttempts> attempts = getAssessmentAttempts(mAssessmentId);
            // The attempt records the submit time in milliseconds and the score.
            attempts.add(new AssessmentAttempts(System.currentTimeMillis(), mScore));
            JSONArray array = new JSONArray();
            for (AssessmentAttempts attempt : attempts) {
                array.put(attempt.toJson());
            }
            // The whole list, old attempts plus the new one, is rewritten as one string; apply
            // stores it without waiting.
            getAttemptPreferences().edit().putString(mAssessmentId, array.toString()).apply();
        }
        return mScore;
    }

    public boolean isSubmitted() {
        return mIsSubmitted;
    }

    public int getScore() {
        return mScore;
    }

    public ArrayList<QuestionAnswer> getQuestionAnswers() {
        ArrayList<QuestionAnswer> answers = new ArrayList<>();
        for (QuestionInfo question : mQuestionInfoList) {
            // Carries only the question ids, in question order.
            answers.add(new QuestionAnswer(question.getmQuestionId()));
        }
        return answers;
    }

    private SharedPreferences getAttemptPreferences() {
        return MasterDataProvider.getContext().getSharedPreferences("AssessmentAttempts", Context.MODE_PRIVATE);
    }

    /** Past attempts of the assessment, in the order they were taken. */
    public ArrayList<AssessmentAttempts> getAssessmentAttempts(String assessmentId) {
        ArrayList<AssessmentAttempts> attempts = new ArrayList<>();
        try {
            // A key with no stored attempts reads as "[]", giving an empty list.
            JSONArray array = new JSONArray(getAttemptPreferences().getString(assessmentId, "[]"));
            for (int i = 0; i < array.length(); i++) {
                attempts.add(new AssessmentAttempts(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A stored string that fails to parse gives no attempts at all, and the next submit
            // then stores only the new attempt.
            attempts.clear();
        }
        return attempts;
    }

    public boolean isReviewMode() {
        return mIsReviewMode;
    }

    public void setIsReviewMode(boolean isReviewMode) {
        // While true, setUserAnswer refuses answers and AssessmentWebView renders the options
        // disabled with the right answer marked.
        mIsReviewMode = isReviewMode;
    }
}
