/*
 * Holds the user profile parsed from JSON keys such as "userId", "firstName" and "photoUrl". Every
 * field except the user id has a setter, so the profile can be edited in place. toJson then writes
 * out only the fields that are not null.
 */
package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

/**
 * The logged-in user's profile (the single row of UserTable); userId is the e-mail.
 */
public class User extends JsonModel {

    private String mUserId;
    private String mFirstName;
    private String mLastName;
    private String mAddress;
    private String mPhnNumber;
    private String mGender;
    private String mPhotoUrl;
    private String mUserPhotoPath;

    public User() {
    }

    public User(JSONObject iJson) {
        super(iJson);
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Returns the first name only, not a combined name.
     */
    public String getUsername() {
        return mFirstName;
    }

    public void setFirstName(String iFirstName) {
        mFirstName = iFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String iLastName) {
        mLastName = iLastName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String iAddress) {
        mAddress = iAddress;
    }

    public String getPhnNumber() {
        return mPhnNumber;
    }

    public void setPhnNumber(String iPhnNumber) {
        mPhnNumber = iPhnNumber;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String iGender) {
        mGender = iGender;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    /**
     * Sets the value written under "photoUrl"; the local copy lives in mUserPhotoPath.
     */
    public void setPhoto(String iPhotoUrl) {
        mPhotoUrl = iPhotoUrl;
    }

    public String getUserPhotoPath() {
        return mUserPhotoPath;
    }

    public void setUserPhotoPath(String iUserPhotoPath) {
        mUserPhotoPath = iUserPhotoPath;
    }
}
