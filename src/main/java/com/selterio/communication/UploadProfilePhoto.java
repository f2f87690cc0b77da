/*
 * Reads a photo file, Base64-encodes it into a JSON request with the user's e-mail and the file
 * name, and POSTs it to the user/photo path as soon as the object is built. The reply goes to a
 * built-in listener. A response code of 200 becomes event 1235 carrying the reply data. Any other
 * code, including the -1 of a failed call, becomes 1234.
 */
package com.selterio.communication;

import android.util.Base64;

import com.evmevia.communication.IWSEventListener;
import com.evmevia.communication.SCTWSResponse;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.notification.ROMainNotifierFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads the user's profile photo as soon as it is made; reports on notifier 122: 1235 with the
 * photo URL on success, 1234 on failure.
 */
public class UploadProfilePhoto extends WebServiceCall {

    private final File mFile;

    public UploadProfilePhoto(File iFile) {
        super("user/photo", new IWSEventListener() {
            @Override
            public void onServerDataReceived(SCTWSResponse sctwsResponse) {
                if (sctwsResponse.getResponseCode() == 200) {
                    ROMainNotifierFactory.getInstance().getNotifier(122).eventNotify(1235, sctwsResponse.getResponse());
                } else {
                    ROMainNotifierFactory.getInstance().getNotifier(122).eventNotify(1234, null);
                }
            }
        });
        mFile = iFile;
        // send starts the background thread at once, so mFile must already be set; getRequest
        // reads it on that thread.
        send();
    }

    @Override
    protected JSONObject getRequest() throws JSONException {
        byte[] bytes = new byte[(int) mFile.length()];
        try {
            FileInputStream in = new FileInputStream(mFile);
            try {
                // Loops because one read may fill only part of the buffer. It stops when the
                // buffer is full or read returns -1 at end of stream.
                for (int read = 0, n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; read += n) ;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Rethrown as JSONException to match getRequest's signature; call() catches it, logs
            // it and returns code -1.
            throw new JSONException(e.toString());
        }
        return new JSONObject().put("userId", UserSettings.getInstance().getUserEmail())
                .put("fileName", mFile.getName()).put("photo", Base64.encodeToString(bytes, Base64.NO_WRAP));
    }
}
