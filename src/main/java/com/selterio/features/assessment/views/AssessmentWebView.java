/*
 * loadView builds the whole page as HTML from AssessmentManager's state each time it is called, so
 * it reflects the current answers and review mode. initialize enables JavaScript, exposes the
 * controller and loads the first page, so the tag must be set before it runs.
 */
package com.selterio.features.assessment.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.views.controllers.AssessmentViewController;
import com.selterio.rodataprovider.data.models.QuestionInfo;

import java.util.ArrayList;

/**
 * Shows the question whose index is this view's tag with its options as radio buttons; a choice
 * goes to the controller's "Assessment" JavaScript interface. In review the options are disabled,
 * the given answer stays checked and the right option is marked.
 */
public class AssessmentWebView extends WebView {

    public AssessmentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initialize(Activity activity, AssessmentViewController controller) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(controller, "Assessment");
        loadView();
    }

    public void loadView() {
        AssessmentManager manager = AssessmentManager.getInstance();
        // The tag must be an Integer question index; without one the unboxing throws.
        int questionNo = (Integer) getTag();
        QuestionInfo question = manager.getQuestionByIndex(questionNo);
        boolean isReview = manager.isReviewMode();
        int userAnswer = manager.getUserAnswer(question.getmQuestionId());
        StringBuilder html = new StringBuilder("<html><body><p>")
                .append(Html.escapeHtml(question.getQuestionText())).append("</p>");
        ArrayList<String> options = question.getOptions();
        for (int i = 0; options != null && i < options.size(); i++) {
            html.append("<p><label");
            // In review the right option is green whether or not it was chosen, and only a wrong
            // chosen option is red.
            if (isReview && i == question.getAnswer()) {
                html.append(" style=\"color:green\"");
            } else if (isReview && i == userAnswer) {
                html.append(" style=\"color:red\"");
            }
            // All radios share the name "o", so only one can be checked; each click passes the
            // question index and the option index to onAnswer.
            html.append("><input type=\"radio\" name=\"o\"")
                    .append(i == userAnswer ? " checked" : "")
                    .append(isReview ? " disabled" : " onclick=\"Assessment.onAnswer(" + questionNo + "," + i + ")\"")
                    .append("/>").append(Html.escapeHtml(options.get(i))).append("</label></p>");
        }
        html.append("</body></html>");
        // The page is loaded from a string with no base URL, as UTF-8 HTML.
        loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
    }
}
