/*
 * Base of the app's server calls. A subclass supplies the JSON request and may convert the reply's
 * data, and send runs the exchange on a new thread and passes the result to the listener, if one
 * was given. call opens a POST to the configured base URL plus the path and writes the request as
 * UTF-8. It parses the reply body as JSON, reading the error body for HTTP codes of 400 and up,
 * and builds an SCTWSResponse from it. Any exception along the way is logged and becomes code -1
 * with empty data.
 */
package com.selterio.communication;

import com.evmevia.communication.IWSEventListener;
import com.evmevia.communication.SCTWSResponse;
import com.evmevia.logger.Log;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One call to the app's server: POSTs a JSON request to the base URL of the configuration plus
 * a path, on a background thread, and hands the reply {"code", "data" | "message"} to the listener.
 */
abstract class WebServiceCall {

    /**
     * Milliseconds, used both for connecting and for each read.
     */
    private static final int TIMEOUT = 15000;
    private final String mPath;
    private final IWSEventListener mListener;

    WebServiceCall(String iPath, IWSEventListener iListener) {
        mPath = iPath;
        mListener = iListener;
    }

    protected abstract JSONObject getRequest() throws JSONException;

    /** Turns the reply's "data" into what the listener reads; by default its text. */
    protected Object readData(Object iData) throws JSONException {
        return String.valueOf(iData);
    }

    public void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // call catches exceptions itself, so a failed exchange still reaches the listener,
                // as code -1.
                SCTWSResponse response = call();
                if (mListener != null) {
                    mListener.onServerDataReceived(response);
                }
            }
        }).start();
    }

    SCTWSResponse call() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ConfigProvider.getInstance().getCompleteBaseUrl() + "/" + mPath).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(getRequest().toString().getBytes("UTF-8"));
            out.close();
            JSONObject reply = new JSONObject(readText(connection));
            // A "code" in the JSON body takes precedence over the HTTP status. For example, HTTP
            // 200 with {"code":401} gives 401, and a body without "code" gives the HTTP status.
            int code = reply.optInt("code", connection.getResponseCode());
            // Without "data", the "message" text, or "" when there is none, becomes the data and
            // does not pass through readData.
            Object data = reply.has("data") ? readData(reply.get("data")) : reply.optString("message", "");
            return new SCTWSResponse(code, data);
        } catch (Exception e) {
            Log.log(6, "WebServiceCall: " + mPath + ": " + e);
            return new SCTWSResponse(-1, "");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static String readText(HttpURLConnection iConnection) throws java.io.IOException {
        // Codes from 400 up carry their body on the error stream. getErrorStream can return null,
        // which the null checks below turn into an empty result.
        InputStream in = iConnection.getResponseCode() < 400 ? iConnection.getInputStream() : iConnection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        if (in != null) {
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
