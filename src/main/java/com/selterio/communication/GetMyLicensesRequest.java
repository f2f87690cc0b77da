/*
 * Builds the page request's JSON once, in the constructor; GetMyLicenses sends that same object
 * through the package-private toJson.
 */
package com.selterio.communication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the "my licences" request.
 */
public class GetMyLicensesRequest {

    private final JSONObject mJson = new JSONObject();

    public GetMyLicensesRequest(int iAppId, String iOs, String iVersion, String iUserId, long iTimestamp,
                                String iDeviceId, int iPageNumber, int iPageSize, int iStatusOption) {
        try {
            mJson.put("appId", iAppId).put("os", iOs).put("version", iVersion).put("userId", iUserId)
                    .put("timestamp", iTimestamp).put("deviceId", iDeviceId).put("pageNumber", iPageNumber)
                    .put("pageSize", iPageSize).put("statusOption", iStatusOption);
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one so callers need no handler.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the stored object itself, so changes made to it by a caller show up in later sends.
     */
    JSONObject toJson() {
        return mJson;
    }
}
