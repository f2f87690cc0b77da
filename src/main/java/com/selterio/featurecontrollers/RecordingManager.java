package com.selterio.featurecontrollers;

import com.evmevia.communication.IWSEventListener;
import com.selterio.communication.RecordingCall;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.rodataprovider.data.models.Package;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's recordings on the server: list per package, submit, evaluation report; and the
 * group last opened in the recordings list.
 */
public class RecordingManager {

    private static final RecordingManager sInstance = new RecordingManager();
    private int mLastViewedGroup;

    public static RecordingManager getInstance() {
        return sInstance;
    }

    public int getLastViewedGroup() {
        return mLastViewedGroup;
    }

    public void setLastViewedGroup(int lastViewedGroup) {
        mLastViewedGroup = lastViewedGroup;
    }

    /** Replies with an array of recordings of the given packages. */
    public void getRecordings(ArrayList<Package> packages, IWSEventListener listener) {
        JSONArray packageIds = new JSONArray();
        for (Package pack : packages) {
            packageIds.put(pack.getId());
        }
        send("recordings", listener, "packageIds", packageIds);
    }

    /** Replies with the new recording. */
    public void submitRecording(String packageId, String name, String url, String description,
                                IWSEventListener listener) {
        send("recordings/submit", listener, "packageId", packageId, "name", name, "url", url,
                "description", description);
    }

    /** Replies with the evaluation of the recording. */
    public void getEvaluation(int recId, IWSEventListener listener) {
        send("recordings/evaluation", listener, "recId", recId);
    }

    private void send(String path, IWSEventListener listener, Object... keyValues) {
        JSONObject request = new JSONObject();
        try {
            request.put("userId", UserSettings.getInstance().getUserEmail());
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                request.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        new RecordingCall(path, listener, request).send();
    }
}
