package com.selterio.features.assessment.data.models;

/** A question of a submitted attempt with the chosen option (-1: none) and the right one. */
public class QuestionAnswer {

    private String mQuestionId;
    private int mUserAnswer;
    private int mCorrectAnswer;

    public QuestionAnswer(String questionId, int userAnswer, int correctAnswer) {
        mQuestionId = questionId;
        mUserAnswer = userAnswer;
        mCorrectAnswer = correctAnswer;
    }

    public String getQuestionId() {
        return mQuestionId;
    }

    public int getUserAnswer() {
        return mUserAnswer;
    }

    public boolean isCorrect() {
        return mUserAnswer == mCorrectAnswer;
    }
}
