/*
 * Shows one question's text in a web view inside a questions-list row and passes taps on to the
 * row's click listener. initialize stores the listener, labels the view "Q" plus the question
 * number for accessibility, and loads the text. loadView can also be called on its own to reload
 * the text.
 */
package com.selterio.features.assessment.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.selterio.features.assessment.views.controllers.RecyclerViewItemClickListener;
import com.selterio.rodataprovider.data.models.QuestionInfo;

/** The text of one question in the questions list; a tap on it counts as a tap on the row. */
public class QuestionsWebView extends WebView {

    private RecyclerViewItemClickListener mItemClickListener;

    public QuestionsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(Context context, QuestionInfo question, int questionNumber,
                           RecyclerViewItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
        setContentDescription("Q" + questionNumber);
        loadView(question);
    }

    public void loadView(QuestionInfo question) {
        // The question text is HTML-escaped, so any tags in it show as literal characters instead
        // of being rendered.
        loadDataWithBaseURL(null, "<html><body>" + Html.escapeHtml(question.getQuestionText())
                + "</body></html>", "text/html", "utf-8", null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift fires the click, so one tap gives one onItemClick; with no listener
        // set, the tap is still swallowed.
        if (event.getAction() == MotionEvent.ACTION_UP && mItemClickListener != null) {
            mItemClickListener.onItemClick(this);
        }
        // super.onTouchEvent is never called, so the WebView's own touch handling (scrolling,
        // selection, links) never runs and every touch is consumed.
        return true;
    }
}
