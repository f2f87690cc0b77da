package com.selterio.features.assessment.data.models;

/** A question of a submitted attempt, as listed on the result screen. */
public class QuestionAnswer {

    private final String mQuestionId;

    public QuestionAnswer(String questionId) {
        mQuestionId = questionId;
    }

    public String getQuestionId() {
        return mQuestionId;
    }
}
