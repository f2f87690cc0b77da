package com.selterio.communication;

import com.evmevia.communication.IWSEventListener;
import com.selterio.data.dataproviders.UserSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ends the user's subscription to a package.
 */
public class Unsubscribe extends WebServiceCall {

    private final String mPackageId;

    public Unsubscribe(String iPackageId, IWSEventListener iListener) {
        super("payment/unsubscribe", iListener);
        mPackageId = iPackageId;
    }

    @Override
    protected JSONObject getRequest() throws JSONException {
        return new JSONObject().put("userId", UserSettings.getInstance().getUserEmail()).put("packageId", mPackageId);
    }
}
