package com.evmevia.communication;

/**
 * Answer of a web-service call: the "code" of the server's reply (-1 when the server could not be
 * reached or answered no JSON) and its data, already read into models by the call.
 */
public class SCTWSResponse {

    private int mResponseCode;
    private Object mResponse;

    public SCTWSResponse(int iResponseCode, Object iResponse) {
        mResponseCode = iResponseCode;
        mResponse = iResponse;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public Object getResponse() {
        return mResponse;
    }

    public void setResponse(Object iResponse) {
        mResponse = iResponse;
    }
}
