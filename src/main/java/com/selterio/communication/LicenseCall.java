/*
 * Shared base of the licence calls: each subclass supplies its path and request body, and readData
 * turns the answer's array into License objects in order.
 */
package com.selterio.communication;

import com.evmevia.communication.IWSEventListener;
import com.selterio.rodataprovider.data.models.License;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * A call to the licence server whose data is a list of licences.
 */
abstract class LicenseCall extends WebServiceCall {

    LicenseCall(String iPath, IWSEventListener iListener) {
        super(iPath, iListener);
    }

    @Override
    protected Object readData(Object iData) throws JSONException {
        // Data that is not a JSONArray fails here with a ClassCastException rather than a
        // JSONException.
        JSONArray array = (JSONArray) iData;
        ArrayList<License> licenses = new ArrayList<License>();
        for (int i = 0; i < array.length(); i++) {
            licenses.add(new License(array.getJSONObject(i)));
        }
        return licenses;
    }
}
