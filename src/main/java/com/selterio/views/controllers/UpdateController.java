/*
 * Runs the update check as a start-up process and downloads a new app package on demand. execute
 * asks the server on a background thread and keeps the parsed reply in the shared singleton, which
 * isUpdateAvailable and getUpgradeDetailsResponse read afterwards. downloadAppUpdate streams the
 * file to app storage on another thread and reports its progress through notifyDownload.
 */
package com.selterio.views.controllers;

import android.content.Context;
import android.net.Uri;

import com.evmevia.networkcomponent.NetworkManager;
import com.lanmeria.components.versionchecker.UpgradeDetailsResponse;
import com.selterio.data.models.ROSettings;
import com.selterio.initializer.InitializerEventObject;
import com.selterio.initializer.process.BaseProcess;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Owner 4: asks the server's upgrade API whether a newer app version exists, and downloads it on
 * request, reporting on notifier 113: 1219 started, 1217 error (1 no Wi-Fi while downloads are Wi-Fi only, 2 no network or failed), 1218 done
 * with the file path.
 */
public class UpdateController extends BaseProcess {

    private static UpdateController sInstance;
    /**
     * The reply of the last check; null until a check succeeds and after any failed one.
     */
    private UpgradeDetailsResponse mUpgradeDetailsResponse;

    private UpdateController() {
        super(4);
    }

    public static synchronized UpdateController getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateController();
        }
        return sInstance;
    }

    public UpgradeDetailsResponse getUpgradeDetailsResponse() {
        return mUpgradeDetailsResponse;
    }

    public boolean isUpdateAvailable() {
        // Only reply types 1 and 2 count as an update; any other type, or no reply, means none.
        return mUpgradeDetailsResponse != null && (mUpgradeDetailsResponse.type == 1 || mUpgradeDetailsResponse.type == 2);
    }

    @Override
    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = MasterDataProvider.getContext();
                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // With a version code of 42, the request is the base URL, a slash and the
                    // upgrade path, followed by ?versionCode=42&os=Android.
                    String url = Uri.parse(ConfigProvider.getInstance().getCompleteBaseUrl() + "/" + ConfigProvider.getInstance().getUpgradeApiPath())
                            .buildUpon().appendQueryParameter("versionCode", String.valueOf(versionCode))
                            .appendQueryParameter("os", "Android").build().toString();
                    String text = MasterDataProvider.httpRequest("GET", url);
                    if (text == null) {
                        // A null body is turned into an exception so it takes the same failure
                        // path as a bad response or a parse error.
                        throw new java.io.IOException(url);
                    }
                    mUpgradeDetailsResponse = new UpgradeDetailsResponse(new JSONObject(text));
                    report(1, 0, null);
                } catch (Exception e) {
                    // Clearing the reply makes isUpdateAvailable false after any failure, so an
                    // older result is not kept.
                    mUpgradeDetailsResponse = null;
                    report(2, 0, 1);
                }
            }
        }).start();
    }

    /**
     * A failed check is no reason to stop the start-up: it finishes with no update known.
     */
    @Override
    public void handleError(InitializerEventObject eventObject) {
        report(1, 0, null);
    }

    public void downloadAppUpdate(final String iUrl) {
        boolean wifiOnly = ROSettings.getInstance().isDownloadOnlyOnWifi();
        // The network check runs on the calling thread before any thread starts; the setting
        // decides whether only Wi-Fi counts.
        if (!NetworkManager.isNetworkAvailable(wifiOnly ? NetworkManager.TYPE_WIFI : NetworkManager.TYPE_ANY)) {
            notifyDownload(1217, wifiOnly ? 1 : 2);
            return;
        }
        notifyDownload(1219, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same file name in the app's external files folder every time, so each
                // download overwrites the previous one.
                File file = new File(MasterDataProvider.getContext().getExternalFilesDir(null), "update.apk");
                HttpURLConnection connection = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    connection = (HttpURLConnection) new URL(iUrl).openConnection();
                    if (connection.getResponseCode() != 200) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    in = connection.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop; each chunk of
                    // up to 8192 bytes is written as it is read.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    // The output is closed before 1218 is sent, so the file is complete when
                    // listeners get its path.
                    out.close();
                    in.close();
                    notifyDownload(1218, file.getAbsolutePath());
                } catch (Exception e) {
                    // The stream is closed before the partial file is deleted; listeners then get
                    // 1217 with 2.
                    closeQuietly(out);
                    file.delete();
                    notifyDownload(1217, 2);
                } finally {
                    closeQuietly(out);
                    closeQuietly(in);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void closeQuietly(java.io.Closeable iCloseable) {
        if (iCloseable != null) {
            try {
                iCloseable.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    /**
     * The early 1217 and the 1219 are sent on the thread that called downloadAppUpdate. 1218 and
     * the later 1217 come from the download thread, so listeners may run on either thread.
     */
    private void notifyDownload(int iEvent, Object iData) {
        ROMainNotifierFactory.getInstance().getNotifier(113).eventNotify(iEvent, iData);
    }
}
