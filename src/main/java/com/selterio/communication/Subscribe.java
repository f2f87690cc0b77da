package com.selterio.communication;

import com.evmevia.communication.IWSEventListener;
import com.selterio.data.dataproviders.UserSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes the user to the packages of an order opened by InitTransaction.
 */
public class Subscribe extends WebServiceCall {

    private final String mOrderId;

    public Subscribe(String iOrderId, IWSEventListener iListener) {
        super("payment/subscribe", iListener);
        mOrderId = iOrderId;
    }

    @Override
    protected JSONObject getRequest() throws JSONException {
        return new JSONObject().put("userId", UserSettings.getInstance().getUserEmail()).put("orderId", mOrderId);
    }
}
