/*
 * Robolectric tests that drive the shared DownloadSchedular through CMController against a local
 * HTTP server on a free loopback port. The server sends one fixed 300 KiB body, in chunks and with
 * Range support. Each test queues a request and blocks until its listener on notifier 100 hears
 * given event codes. It then checks the file written under the content path's root folder, or the
 * scheduler's list and status, or the posted notifications. The scheduler is one instance shared
 * by every test, so setUp and tearDown both cancel whatever is left and wait for it to go idle.
 */
package com.evmevia.cachemanager.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.evmevia.cachemanager.R;

import com.evmevia.cachemanager.data.models.DownloadRequest;
import com.evmevia.cachemanager.featurecontrollers.CMController;
import com.evmevia.cachemanager.notification.CMNotifierFactory;
import com.evmevia.cachemanager.views.ScrDownloadQueue;
import com.evmevia.downloadcomponent.common.Constants;
import com.evmevia.notification.IEventListener;
import com.selterio.data.models.ROSettings;
import com.selterio.rodataprovider.dataproviders.AppConfigSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadSchedularTest implements IEventListener {

    /**
     * 300 × 1024 = 307200 bytes, written by serve in 16 KiB chunks: 18 full chunks and a last one
     * of 12288 bytes, which is 19 writes. A "slow" file therefore takes about 19 × 60 ms ≈ 1.1 s
     * to serve.
     */
    private static final byte[] BODY = new byte[300 * 1024];
    private HttpServer mServer;
    private String mBase;
    /**
     * Filled by eventNotify, which may run on another thread, and drained by await; it is
     * unbounded, so no event is dropped.
     */
    private final BlockingQueue<Integer> mEvents = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Runs before anything is queued, so a request left over from an earlier test cannot send
        // events this test would match.
        emptyQueue();
        // The fixed seed fills BODY with the same bytes on every run; the byte-for-byte
        // comparisons then check both order and completeness.
        new Random(1).nextBytes(BODY);
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // mBase is built from the port actually bound.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/files/";
        // Tests start on Wi-Fi, so a Wi-Fi-only setting does not hold their downloads back unless
        // a test switches networks.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        AppConfigSettings.getInstance().setCacheManagerModule(true);
        ROSettings.getInstance().writeDefaultSettings();
        // Subscribes this test to the cache manager's notifier 100, so eventNotify receives its
        // events; tearDown unsubscribes before the server stops.
        CMNotifierFactory.getInstance().getNotifier(100).registerListener(this, 1);
    }

    @After
    public void tearDown() throws InterruptedException {
        CMNotifierFactory.getInstance().getNotifier(100).unRegisterListener(this);
        emptyQueue();
        mServer.stop(0);
    }

    /** Leaves the shared scheduler empty and idle. */
    private static void emptyQueue() throws InterruptedException {
        // Iterates over a copy, because cancelling may remove entries from the scheduler's own
        // list while the loop runs.
        for (DownloadRequest request : new ArrayList<>(DownloadSchedular.getInstance().getDownloadRequestList())) {
            DownloadSchedular.getInstance().cancelDownload(request);
        }
        // Polls for at most 400 × 20 ms = 8 s; if the scheduler is still not idle after that, it
        // goes on without failing.
        for (int i = 0; i < 400 && DownloadSchedular.getInstance().getDownloadStatus() != Constants.DownloadStatus.DOWNLOAD_STATE_IDLE; i++) {
            Thread.sleep(20);
        }
    }

    /** Serves BODY (with Range); "slow" files trickle, "broken" ones answer 500. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.contains("broken")) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Keeps only the digits of the header, so "bytes=1000-" resumes at offset 1000, and the
        // response is the remaining 306200 bytes.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        // The declared length is the bytes left from the offset; range requests get 206 and plain
        // ones get 200.
        exchange.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // Each chunk is flushed at once, so the client sees the download progress while the
            // slow files sleep between chunks.
            for (int i = from; i < BODY.length; i += 16 * 1024) {
                out.write(BODY, i, Math.min(16 * 1024, BODY.length - i));
                out.flush();
                if (path.contains("slow")) {
                    Thread.sleep(60);
                }
            }
        } catch (InterruptedException | IOException e) {
            // the client went away
        }
    }

    /** Switches the active network and tells the app, as the system does. */
    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Installs a connected network of the given type as the active one in the shadow
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast makes the app's connectivity receivers react; idling the main looper
        // delivers it before setNetwork returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // Records only the event type; the data is ignored.
        mEvents.add(eventType);
        return 2;
    }

    private DownloadRequest queue(String name) {
        // The request names the folder "root" and the file name, which file() uses to find where
        // the download lands.
        DownloadRequest request = new DownloadRequest(true, mBase + name, 1, "c-" + name, "p", "root", name);
        // The request is handed over inside a mutable ArrayList holding just this one request.
        CMController.getInstance().scheduleForDownload(new ArrayList<>(Collections.singletonList(request)));
        return request;
    }

    private void await(int event) throws InterruptedException {
        List<Integer> seen = new ArrayList<>();
        // Waits up to 10 s for each next event. Non-matching events are consumed and kept only for
        // the failure message. A later await therefore sees only events after the match, so
        // await(907) then await(905) requires 905 to come after 907.
        for (Integer e; (e = mEvents.poll(10, TimeUnit.SECONDS)) != null; seen.add(e)) {
            if (e == event) {
                return;
            }
        }
        throw new AssertionError("no event " + event + " in " + seen);
    }

    private File file(String name) {
        return new File(ROSettings.getInstance().getContentPath() + "/root/" + name);
    }

    @Test
    public void queuedFileArrivesWhole() throws Exception {
        queue("a.bin");
        await(1007);
        // Compares the whole file with BODY, so a truncated or reordered download fails.
        assertArrayEquals(BODY, Files.readAllBytes(file("a.bin").toPath()));
        // A finished download leaves the scheduler's list empty.
        assertTrue(DownloadSchedular.getInstance().getDownloadRequestList().isEmpty());
    }

    @Test
    public void serverErrorReportsDownloadError() throws Exception {
        DownloadRequest request = queue("broken.bin");
        await(907);
        await(905);
        // After event 907 and then 905, the request carries error code 912, and no file is left on
        // disk for the 500 answer.
        assertEquals(912, request.getErrorCode());
        assertFalse(file("broken.bin").exists());
    }

    /** Cancelling the last download empties the queue and takes its progress notification away. */
    @Test
    public void cancelStopsTheDownloadAndItsNotification() throws Exception {
        DownloadRequest request = queue("slow1.bin");
        // Event 902 comes while the slow file is still being served, so the cancel lands in the
        // middle of the transfer.
        await(902);
        CMController.getInstance().cancelDownload(request);
        // Gives the scheduler's own threads 300 ms to act on the cancel before the checks below.
        Thread.sleep(300);
        assertTrue(DownloadSchedular.getInstance().getDownloadRequestList().isEmpty());
        assertFalse(file("slow1.bin").exists());
        // The shadow NotificationManager must hold no notification once the last download is
        // cancelled.
        assertTrue(shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void wifiOnlyWaitsOffWifiAndGoesOnWithIt() throws Exception {
        queue("slow2.bin");
        await(902);
        // The switch to mobile happens mid-download, then the Wi-Fi-only setting is turned on and
        // the controller is told that settings changed.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ROSettings.getInstance().setIsDownloadOnlyOnWIFI(true);
        CMController.getInstance().notifySettingsChanged(1);
        await(1008);
        // After event 1008 the scheduler is in DOWNLOAD_AUTO_PAUSE, and the partial file is not
        // yet at its final path.
        assertEquals(Constants.DownloadStatus.DOWNLOAD_AUTO_PAUSE, DownloadSchedular.getInstance().getDownloadStatus());
        assertFalse(file("slow2.bin").exists());

        // Cleared so that the next await sees only events caused by queueing other.bin while
        // paused.
        mEvents.clear();
        queue("other.bin");
        await(814);

        // Returning to Wi-Fi lets the paused download go on; its file must then match BODY
        // completely.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        await(1007);
        assertArrayEquals(BODY, Files.readAllBytes(file("slow2.bin").toPath()));
        // Resets the setting only when every assertion above has passed.
        ROSettings.getInstance().setIsDownloadOnlyOnWIFI(false);
    }

    @Test
    public void cacheSizeLimitsDownloads() throws Exception {
        // A 100 KiB cache is smaller than the 300 KiB body, so the download must fail with error
        // code 910 after events 907 and 905.
        ROSettings.getInstance().setCacheSize(100 * 1024);
        CMController.getInstance().notifySettingsChanged(3);
        DownloadRequest request = queue("big.bin");
        await(907);
        await(905);
        assertEquals(910, request.getErrorCode());
        // Restores a 500 MiB cache, again only when the assertions above hold.
        ROSettings.getInstance().setCacheSize(500L * 1024 * 1024);
        CMController.getInstance().notifySettingsChanged(3);
    }

    @Test
    public void progressNotificationOpensTheQueueToPauseAndResume() throws Exception {
        ActivityController<ScrDownloadQueue> empty = Robolectric.buildActivity(ScrDownloadQueue.class).setup();
        // With nothing queued, the queue screen's title shows the queue-empty string.
        assertEquals(empty.get().getString(R.string.ttl_download_queue_empty),
                ((TextView) empty.get().findViewById(R.id.tv_title)).getText().toString());
        empty.pause().stop().destroy();
        queue("slow3.bin");
        await(902);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification's content intent and recovers the Intent it wraps,
        // so the screen opens exactly as a tap on it would.
        Intent intent = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        ActivityController<ScrDownloadQueue> controller = Robolectric.buildActivity(ScrDownloadQueue.class, intent).setup();
        ScrDownloadQueue screen = controller.get();
        assertEquals("slow3.bin", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        // The same button pauses the download (event 1008, DOWNLOAD_MANUAL_PAUSE) and, clicked
        // again, resumes it until event 1007.
        screen.findViewById(R.id.ib_pause).performClick();
        await(1008);
        assertEquals(Constants.DownloadStatus.DOWNLOAD_MANUAL_PAUSE, DownloadSchedular.getInstance().getDownloadStatus());
        screen.findViewById(R.id.ib_pause).performClick();
        await(1007);
        assertArrayEquals(BODY, Files.readAllBytes(file("slow3.bin").toPath()));
        controller.pause().stop().destroy();
    }

    @Test
    public void backgroundDownloadOffPausesWhileTheAppIsHidden() throws Exception {
        // With background downloads off, stopping the only visible screen should auto-pause the
        // download, and showing a new screen should resume it.
        ROSettings.getInstance().setIsBackgroundDownload(false);
        ActivityController<ScrDownloadQueue> screen = Robolectric.buildActivity(ScrDownloadQueue.class).setup();
        queue("slow4.bin");
        await(902);
        screen.pause().stop();
        await(1008);
        assertEquals(Constants.DownloadStatus.DOWNLOAD_AUTO_PAUSE, DownloadSchedular.getInstance().getDownloadStatus());
        ActivityController<ScrDownloadQueue> back = Robolectric.buildActivity(ScrDownloadQueue.class).setup();
        await(1007);
        assertArrayEquals(BODY, Files.readAllBytes(file("slow4.bin").toPath()));
        back.pause().stop().destroy();
        screen.destroy();
    }
}
