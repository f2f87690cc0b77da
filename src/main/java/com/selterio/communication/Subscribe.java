package com.selterio.communication;

import com.evmevia.communication.IWSEventListener;
import com.selterio.data.dataproviders.UserSettings;

/**
 * Subscribes the user to the packages of an order opened by InitTransaction.
 */
public class Subscribe extends AccountCall {

    public Subscribe(String iOrderId, IWSEventListener iListener) {
        super("payment/subscribe", iListener, "userId", UserSettings.getInstance().getUserEmail(), "orderId", iOrderId);
    }
}
