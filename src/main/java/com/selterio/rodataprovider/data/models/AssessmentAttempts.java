/*
 * Holds one assessment attempt: a time stored as a long and the marks obtained, filled either from
 * the JSON keys assmtAttemptDateTime and assmtAttemptObtainedMarks or directly by value.
 */
package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

public class AssessmentAttempts extends JsonModel {

    private long mAssmtAttemptDateTime;
    private int mAssmtAttemptObtainedMarks;

    public AssessmentAttempts() {
    }

    public AssessmentAttempts(JSONObject iJson) {
        super(iJson);
    }

    /**
     * Builds an attempt without JSON.
     */
    public AssessmentAttempts(long iDateTime, int iObtainedMarks) {
        mAssmtAttemptDateTime = iDateTime;
        mAssmtAttemptObtainedMarks = iObtainedMarks;
    }

    public long getAssmtAttemptDateTime() {
        return mAssmtAttemptDateTime;
    }

    public int getAssmtAttemptObtainedMarks() {
        return mAssmtAttemptObtainedMarks;
    }
}
