/*
 * Holds one NotifierFactory for the assessment feature, made by its private constructor and
 * reached through getInstance.
 */
package com.selterio.features.assessment.notification;

import com.evmevia.notification.NotifierFactory;

public class ROAssessmentNotifierFactory extends NotifierFactory {

    private static final ROAssessmentNotifierFactory sInstance = new ROAssessmentNotifierFactory();

    private ROAssessmentNotifierFactory() {
    }

    public static ROAssessmentNotifierFactory getInstance() {
        return sInstance;
    }
}
