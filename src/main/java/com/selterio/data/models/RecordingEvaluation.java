/*
 * Model of a recording's evaluation read from JSON. The plain text fields are left to JsonModel,
 * while this constructor itself copies the "evalRating" object into an ordered map and the
 * "evalRemarks" array into a string array. Each of these two stays null when its key is missing or
 * holds the wrong JSON type.
 */
package com.selterio.data.models;

import com.selterio.rodataprovider.data.models.JsonModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The evaluation of a recording: ratings by criterion, remarks and a review.
 */
public class RecordingEvaluation extends JsonModel {

    private String mRecName;
    private String mDescription;
    private String mOverAllRating;
    private String mEvalReview;
    private transient Map<String, Object> mEvalRating;
    private transient String[] mEvalRemarks;

    public RecordingEvaluation(JSONObject iJson) {
        super(iJson);
        JSONObject ratings = iJson.optJSONObject("evalRating");
        if (ratings != null) {
            // LinkedHashMap keeps the ratings in the order the JSON object's keys are iterated.
            mEvalRating = new LinkedHashMap<String, Object>();
            for (Iterator<String> keys = ratings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mEvalRating.put(key, ratings.opt(key));
            }
        }
        JSONArray remarks = iJson.optJSONArray("evalRemarks");
        if (remarks != null) {
            mEvalRemarks = new String[remarks.length()];
            for (int i = 0; i < remarks.length(); i++) {
                // optString gives text for elements that are not strings, for example the number 3
                // becomes "3".
                mEvalRemarks[i] = remarks.optString(i);
            }
        }
    }

    public String getRecName() {
        return mRecName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getOverAllRating() {
        return mOverAllRating;
    }

    public String getEvalReview() {
        return mEvalReview;
    }

    public Map<String, Object> getEvalRating() {
        return mEvalRating;
    }

    public String[] getEvalRemarks() {
        return mEvalRemarks;
    }
}
