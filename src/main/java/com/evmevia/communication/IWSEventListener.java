package com.evmevia.communication;

/**
 * Receives the answer of a web-service call, on the caller's background thread.
 */
public interface IWSEventListener {

    void onServerDataReceived(SCTWSResponse sctwsResponse);
}
