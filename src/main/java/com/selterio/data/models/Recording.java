/*
 * Model of a submitted recording with an id, a package id, a name, a description, a date as text
 * and a status code, read through getters only. Both constructors hand off to JsonModel. Nothing
 * here sets the fields, which keep Java defaults (0, null) unless JsonModel fills them.
 */
package com.selterio.data.models;

import com.selterio.rodataprovider.data.models.JsonModel;

import org.json.JSONObject;

/**
 * A submitted recording; status 0 submitted, 1 evaluated, 2 rejected.
 */
public class Recording extends JsonModel {

    private int mRecId;
    private String mPackageId;
    private String mName;
    private String mDescription;
    private String mRecDate;
    private int mStatus;

    public Recording() {
    }

    public Recording(JSONObject iJson) {
        super(iJson);
    }

    public int getRecId() {
        return mRecId;
    }

    public String getPackageId() {
        return mPackageId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getRecDate() {
        return mRecDate;
    }

    public int getStatus() {
        return mStatus;
    }
}
