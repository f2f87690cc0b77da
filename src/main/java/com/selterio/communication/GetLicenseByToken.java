/*
 * Builds the body of the licence/token call from the token and its type, this device's id and the
 * signed-in user's email as userId. LicenseCall then reads the answer into a list of licences.
 */
package com.selterio.communication;

import com.evmevia.communication.IWSEventListener;
import com.selterio.MainApplication;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.rodataprovider.utils.Device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the licence server for the licences that a token activates.
 */
public class GetLicenseByToken extends LicenseCall {

    private final String mToken;
    private final String mTokenType;

    public GetLicenseByToken(IWSEventListener iListener, String iToken, String iTokenType) {
        super("license/token", iListener);
        mToken = iToken;
        mTokenType = iTokenType;
    }

    @Override
    protected JSONObject getRequest() throws JSONException {
        // The device id and email are read each time the request is built, not when the call is
        // constructed.
        return new JSONObject().put("token", mToken).put("tokenType", mTokenType)
                .put("deviceId", new Device().getUniqueDeviceId(MainApplication.sContext))
                .put("userId", UserSettings.getInstance().getUserEmail());
    }
}
