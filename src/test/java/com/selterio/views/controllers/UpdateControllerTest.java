/*
 * Robolectric tests of UpdateController.downloadAppUpdate that watch the events it sends on
 * notifier 113. Each event is recorded as "type:data". download() registers the listener, starts
 * the download and waits until two events arrive or about 20 s pass. One test covers the
 * Wi-Fi-only setting and the other covers a download served by StubServer that writes a file.
 */
package com.selterio.views.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evmevia.notification.IEventListener;
import com.selterio.data.models.ROSettings;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {

    /**
     * The data is joined by string concatenation, so a null payload appears as "null", as in
     * "1219:null".
     */
    private final List<String> mEvents = new ArrayList<>();
    private final IEventListener mListener = new IEventListener() {
        @Override
        public int eventNotify(int eventType, Object data) {
            mEvents.add(eventType + ":" + data);
            return 3;
        }
    };

    @After
    public void tearDown() {
        ROMainNotifierFactory.getInstance().getNotifier(113).unRegisterListener(mListener);
        StubServer.stop();
    }

    private void download(String url) throws Exception {
        // Registering before the download starts ensures the first event is not missed.
        ROMainNotifierFactory.getInstance().getNotifier(113).registerListener(mListener, 1);
        UpdateController.getInstance().downloadAppUpdate(url);
        // The wait is at most 800 × 25 ms = 20 s and ends early once two events are in. A case
        // that produces only one event, such as the Wi-Fi-only case, always waits the full 20 s.
        for (int i = 0; i < 800 && mEvents.size() < 2; i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void downloadWaitsForWifiOnlyWhenSettingsSaySo() throws Exception {
        // No Wi-Fi network is set up in this test, so with the setting on the test expects a
        // single 1217 event with data 1. With it off, the download is tried against port 1, where
        // nothing listens, and the test expects 1219 followed by 1217 with data 2.
        ROSettings.getInstance().setIsDownloadOnlyOnWIFI(true);
        download("http://localhost:1/api/files/app/selterio-1.1.apk");
        assertEquals("[1217:1]", mEvents.toString());
        ROSettings.getInstance().setIsDownloadOnlyOnWIFI(false);
        mEvents.clear();
        download("http://localhost:1/api/files/app/selterio-1.1.apk");
        assertEquals("[1219:null, 1217:2]", mEvents.toString());
    }

    @Test
    public void downloadOverWifiReportsStartThenTheFile() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active, so the Wi-Fi-only setting, whatever its value,
        // does not hold the download back.
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A path under /files/ is served by StubServer from its data folder rather than through a
        // route.
        download(StubServer.start(0) + "/files/app/selterio-1.1.apk");
        assertEquals("1219:null", mEvents.get(0));
        assertTrue(mEvents.get(1).startsWith("1218:"));
        // substring(5) removes the "1218:" prefix, so "1218:/tmp/a.apk" gives the path
        // "/tmp/a.apk" of the downloaded file.
        String text = new String(Files.readAllBytes(new File(mEvents.get(1).substring(5)).toPath()));
        assertTrue(text.contains("1.1"));
        mEvents.clear();
        // A URL that cannot connect ends with the same event pair as the failing download without
        // Wi-Fi.
        download("http://localhost:1/none.apk");
        assertEquals("[1219:null, 1217:2]", mEvents.toString());
    }
}
