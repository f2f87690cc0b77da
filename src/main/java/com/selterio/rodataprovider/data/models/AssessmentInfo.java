/*
 * Describes one assessment of a package, parsed by JsonModel from keys such as "assessmentId" and
 * "questions". The questions array becomes a list of QuestionInfo, each built from its own JSON
 * object.
 */
package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

import java.util.ArrayList;

public class AssessmentInfo extends JsonModel {

    private int mAssessmentId;
    private String mPackageId;
    private String mAssessmentName;
    private String mAssessmentDescription;
    private String mAssessmentInstructions;
    private int mAssessmentDuration;
    private int mAssessmentTotalQuestions;
    private ArrayList<QuestionInfo> mQuestions;

    public AssessmentInfo() {
    }

    public AssessmentInfo(JSONObject iJson) {
        super(iJson);
    }

    public int getAssessmentId() {
        return mAssessmentId;
    }

    public String getPackageId() {
        return mPackageId;
    }

    public String getAssessmentName() {
        return mAssessmentName;
    }

    public String getAssessmentDescription() {
        return mAssessmentDescription;
    }

    public String getAssessmentInstructions() {
        return mAssessmentInstructions;
    }

    public int getAssessmentDuration() {
        return mAssessmentDuration;
    }

    public int getAssessmentTotalQuestions() {
        // Falls back to the list size only when the stored count is 0 and a list exists: a count
        // of 0 with 5 questions gives 5, and a count of 10 with 5 questions still gives 10. No
        // list with count 0 gives 0.
        return mQuestions != null && mAssessmentTotalQuestions == 0 ? mQuestions.size() : mAssessmentTotalQuestions;
    }

    public ArrayList<QuestionInfo> getQuestions() {
        return mQuestions;
    }
}
