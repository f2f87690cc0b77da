/*
 * Builds the request for the license/validate path from the device id, the time stamp, the user id
 * and each given licence in its own JSON form, in list order, under "licenses". The list is kept
 * by reference and only read in getRequest, so changes made to it before then are what gets sent.
 */
package com.selterio.communication;

import com.evmevia.communication.IWSEventListener;
import com.selterio.rodataprovider.data.models.License;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the licence server to validate a chunk of stored licences.
 */
public class ValidateLicenses extends LicenseCall {

    private final String mDeviceId;
    private final long mTimestamp;
    private final String mUserId;
    private final ArrayList<License> mLicenses;

    public ValidateLicenses(String iDeviceId, long iTimestamp, String iUserId, ArrayList<License> iLicenses,
                            IWSEventListener iListener) {
        super("license/validate", iListener);
        mDeviceId = iDeviceId;
        mTimestamp = iTimestamp;
        mUserId = iUserId;
        mLicenses = iLicenses;
    }

    @Override
    protected JSONObject getRequest() throws JSONException {
        JSONArray licenses = new JSONArray();
        for (License license : mLicenses) {
            // An empty list still sends an empty "licenses" array rather than leaving the key out.
            licenses.put(license.toJson());
        }
        return new JSONObject().put("deviceId", mDeviceId).put("timestamp", mTimestamp)
                .put("userId", mUserId).put("licenses", licenses);
    }
}
