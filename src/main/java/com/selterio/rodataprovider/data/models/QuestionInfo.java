/*
 * Holds one assessment question parsed from JSON, with its options as a list of strings and the
 * answer as an integer. The flagged mark is transient and exists only in memory.
 */
package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

import java.util.ArrayList;

public class QuestionInfo extends JsonModel {

    private String mQuestionId;
    private String mQuestionText;
    /**
     * Filled from a JSON array, or from text holding one, with each item turned into its text.
     */
    private ArrayList<String> mOptions;
    private int mAnswer;
    /**
     * Transient, so it is never parsed or written back; it starts false on every new instance.
     */
    private transient boolean mIsFlagged;

    public QuestionInfo() {
    }

    public QuestionInfo(JSONObject iJson) {
        super(iJson);
    }

    /**
     * Returns the value read from "questionId".
     */
    public String getmQuestionId() {
        return mQuestionId;
    }

    public String getQuestionText() {
        return mQuestionText;
    }

    public ArrayList<String> getOptions() {
        return mOptions;
    }

    /** Index of the correct option. */
    public int getAnswer() {
        return mAnswer;
    }

    public boolean isFlagged() {
        return mIsFlagged;
    }

    public void setFlagged(boolean iIsFlagged) {
        mIsFlagged = iIsFlagged;
    }
}
