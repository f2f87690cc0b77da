/*
 * Builds an unsubscribe call from the stored user e-mail and the given package id, handed to
 * AccountCall as key/value pairs.
 */
package com.selterio.communication;

import com.evmevia.communication.IWSEventListener;
import com.selterio.data.dataproviders.UserSettings;

/**
 * Ends the user's subscription to a package.
 */
public class Unsubscribe extends AccountCall {

    public Unsubscribe(String iPackageId, IWSEventListener iListener) {
        super("payment/unsubscribe", iListener, "userId", UserSettings.getInstance().getUserEmail(), "packageId", iPackageId);
    }
}
