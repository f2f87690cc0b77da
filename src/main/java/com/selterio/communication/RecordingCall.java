package com.selterio.communication;

import com.evmevia.communication.IWSEventListener;

import org.json.JSONObject;

/** A call of the recordings service; the listener gets the reply's data as JSON. */
public class RecordingCall extends WebServiceCall {

    private final JSONObject mRequest;

    public RecordingCall(String iPath, IWSEventListener iListener, JSONObject iRequest) {
        super(iPath, iListener);
        mRequest = iRequest;
    }

    @Override
    protected JSONObject getRequest() {
        return mRequest;
    }

    @Override
    protected Object readData(Object iData) {
        return iData;
    }
}
