/*
 * Robolectric tests of HalfScreenContentHelper and ScrHalfScreenContentViewer. setUp saves two
 * package trees: licensed package 500 with three items whose files are written locally, and
 * package 600 with no license. It then shows an empty fragment that acts as the list from which
 * viewers are started. open asks the helper to start the viewer for a position in a level, takes
 * the started intent from the fragment's activity and builds the viewer from it. Each viewer is
 * recorded in sViewers so closeViewers can pause it. settle and the polling loops mix real sleeps
 * with main-looper idling because players and downloads finish their work on background threads.
 */
package com.selterio.views.content.views.treeUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.widget.VideoView;

import com.evmevia.contentviewer.views.FrmAudioPlayer;
import com.evmevia.contentviewer.views.FrmTSVideoPlayer;
import com.evmevia.contentviewer.views.FrmVideoPlayer;
import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.models.ROSettings;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.features.content.views.common.ScrContentViewerInfo;
import com.selterio.rodataprovider.data.database.ContentInfoTable;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.database.PackageTable;
import com.selterio.rodataprovider.data.models.AppConfig;
import com.selterio.rodataprovider.data.models.ContentInfo;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.PackageConfig;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.stub.StubServer;
import com.selterio.views.FrmFacebookComments;
import com.selterio.views.content.views.ContentTestHost;
import com.selterio.views.content.views.bottomUpUi.FullScreenContentHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HalfScreenContentHelperTest {

    /**
     * The list fragment the helper starts viewers from; setUp must show it before getActivity
     * returns a host activity.
     */
    private final Fragment mList = new Fragment();

    /** Viewers left open would keep answering the end-of-track event in later tests. */
    private static final ArrayList<ActivityController<ScrHalfScreenContentViewer>> sViewers = new ArrayList<>();

    /** Package 500 (licensed) holds a video, a TS video and an audio item already on the device. */
    @Before
    public void setUp() throws Exception {
        // The tests rely on positions in level 500 following this order: 0 is the video, 1 the TS
        // video and 2 the audio item.
        save("500", "-1", "Music", null, null);
        save("501", "500", "Scales video", "video", file("scales.mp4"));
        save("502", "500", "Chords stream", "video", file("chords.ts"));
        save("503", "500", "Rhythm audio", "audio", file("rhythm.mp3"));
        save("600", "-1", "Locked", null, null);
        save("601", "600", "Locked video", "video", "http://localhost:1/locked.mp4");
        // Only package 500 is licensed, so package 600 stays locked for the refusal test.
        new LicenseTable().save(new License(new JSONObject("{\"ownerId\":\"500\",\"licenseKey\":\"K\",\"status\":1}")));
        LicenseSettings.getInstance().setCurrentPackageId("500");
        ConfigProvider.getInstance().init(MainApplication.sContext);
        // The config is loaded with licenseType 0 before the list fragment is shown.
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject().put("licenseType", 0)));
        ContentTestHost.show(mList);
    }

    @After
    public void closeViewers() {
        // Viewers that are already destroyed are skipped, such as the one
        // tsVideoOpensInTheTsPlayer takes through destroy itself.
        for (ActivityController<ScrHalfScreenContentViewer> viewer : sViewers) {
            if (!viewer.get().isDestroyed()) {
                viewer.pause();
            }
        }
        sViewers.clear();
    }

    /**
     * Writes the five characters "media" into a file in the app's files directory and returns its
     * absolute path, so the item's file exists and is not empty.
     */
    private String file(String name) throws Exception {
        File file = new File(MainApplication.sContext.getFilesDir(), name);
        new FileWriter(file).append("media").close();
        return file.getAbsolutePath();
    }

    /**
     * rootPkgId is the package's own id for a root ("-1" parent) and its parent's id otherwise,
     * which matches the root in these two-level trees. For example, save("501", "500", ...) gives
     * rootPkgId "500". A content row is saved only when a type is given, and it always has
     * contentUrlType 1.
     */
    private void save(String id, String parent, String name, String type, String url) throws Exception {
        new PackageTable().save(new Package(new JSONObject().put("id", id).put("parentId", parent)
                .put("rootPkgId", parent.equals("-1") ? id : parent).put("name", name).put("description", "About " + name)));
        if (type != null) {
            new ContentInfoTable().save(new ContentInfo(new JSONObject().put("packageId", id)
                    .put("contentType", type).put("contentUrl", url).put("contentUrlType", 1)));
        }
    }

    /** Item 504 under 500, its file on the stand-in only, with Wi-Fi up and the default settings. */
    private void saveItemOnlyOnTheServer(String base) throws Exception {
        // base is the address StubServer.start returned, so item 504's file can only be obtained
        // by downloading it.
        save("504", "500", "Counting", "video", base + "/files/content/counting.mp4");
        ConnectivityManager network = (ConnectivityManager) MainApplication.sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ROSettings.getInstance().writeDefaultSettings();
    }

    private ActivityController<ScrHalfScreenContentViewer> open(String parentId, int position) {
        new HalfScreenContentHelper().startContentViewer(mList, position, null,
                PackageManager.getInstance().getPackagesByParentId(parentId));
        // getNextStartedActivity consumes the intent, so each open reads only what this helper
        // call started, or null when nothing was started.
        return viewer(Shadows.shadowOf(mList.getActivity()).getNextStartedActivity());
    }

    private static ActivityController<ScrHalfScreenContentViewer> viewer(Intent intent) {
        if (intent == null) {
            return null;
        }
        // setup drives the activity through create, start and resume, and idling the looper
        // afterwards runs the posted work that attaches the player fragment.
        ActivityController<ScrHalfScreenContentViewer> viewer =
                Robolectric.buildActivity(ScrHalfScreenContentViewer.class, intent).setup();
        sViewers.add(viewer);
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    /** Opens the 60 s audio item, which takes preparationMs to prepare. */
    private ActivityController<ScrHalfScreenContentViewer> openAudio(int preparationMs) {
        // Registers a 60000 ms duration for this file path, with preparationMs of preparation
        // delay, so ShadowMediaPlayer can play the audio item at position 2.
        String path = new File(MainApplication.sContext.getFilesDir(), "rhythm.mp3").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MainApplication.sContext, android.net.Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(60000, preparationMs));
        return open("500", 2);
    }

    private static Fragment player(ActivityController<ScrHalfScreenContentViewer> viewer) {
        // The viewer shows its current player in the custompager container, so this returns
        // whichever player is active at the time of the call.
        return viewer.get().getSupportFragmentManager().findFragmentById(R.id.custompager);
    }

    /** Waits for the player's loader thread to hand the source to the view. */
    private static void settle() throws Exception {
        // Fifty rounds of 20 ms give background work about one second, and each round idles the
        // main looper so results posted back are handled.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String user() {
        // Play history is keyed by this device id, so the ContentManager assertions pass it as the
        // user.
        return new Device().getUniqueDeviceId(MainApplication.sContext);
    }

    @Test
    public void videoOpensInTheVideoPlayerAndItsPlayIsRecorded() throws Exception {
        Fragment player = player(open("500", 0));
        assertTrue(player instanceof FrmVideoPlayer);
        settle();
        VideoView view = (VideoView) player.getView().findViewById(com.evmevia.contentviewer.R.id.vv_player);
        assertTrue(Shadows.shadowOf(view).getVideoURIString().endsWith("scales.mp4"));
        // The prepared callback is fired by hand so the view starts playing; item 501 must then be
        // recorded as last visited with exactly one play.
        Shadows.shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertTrue(view.isPlaying());
        assertEquals("501", ContentManager.getInstance().getLastVisitedContentId(user(), "500"));
        assertEquals(1, ContentManager.getInstance().getContentPlayCount("501", "500", user()));
    }

    /** A tap on a video playing past its first second shows the controls, whose progress ticks once a second. */
    @Test
    public void tapOnAPlayingVideoShowsItsControls() throws Exception {
        Fragment player = player(open("500", 0));
        settle();
        VideoView view = (VideoView) player.getView().findViewById(com.evmevia.contentviewer.R.id.vv_player);
        Shadows.shadowOf(view).getOnPreparedListener().onPrepared(null);
        // Seeking to 1500 ms puts playback past the first second; idling one second after the tap
        // lets one progress tick run.
        view.seekTo(1500);
        player.getView().findViewById(com.evmevia.contentviewer.R.id.rl_content_player).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, player.getView().findViewById(com.evmevia.contentviewer.R.id.rl_playerControl).getVisibility());
    }

    /** Each video player offers its replay button once its video has ended. */
    @Test
    public void endOfAVideoShowsTheReplayButton() throws Exception {
        // Positions 0 and 1 cover the plain video player and the TS video player.
        for (int position = 0; position < 2; position++) {
            Fragment player = player(open("500", position));
            settle();
            VideoView view = (VideoView) player.getView().findViewById(com.evmevia.contentviewer.R.id.vv_player);
            Shadows.shadowOf(view).getOnPreparedListener().onPrepared(null);
            ((MediaPlayer.OnCompletionListener) player).onCompletion(null);
            assertEquals(View.VISIBLE, player.getView().findViewById(com.evmevia.contentviewer.R.id.iv_replay).getVisibility());
        }
    }

    /** When a video ends the viewer hands the next position to the leaf list, which plays that item. */
    @Test
    public void endOfAVideoPlaysTheNextItem() throws Exception {
        ActivityController<ScrHalfScreenContentViewer> viewer = open("500", 0);
        // Ending position 0 moves the viewer to position 1, the TS item, so the player slot must
        // then hold FrmTSVideoPlayer.
        viewer.get().onCompletionOfVideo();
        ShadowLooper.idleMainLooper();
        assertTrue(player(viewer) instanceof FrmTSVideoPlayer);
    }

    @Test
    public void tsVideoOpensInTheTsPlayer() throws Exception {
        ActivityController<ScrHalfScreenContentViewer> viewer = open("500", 1);
        Fragment player = player(viewer);
        assertTrue(player instanceof FrmTSVideoPlayer);
        settle();
        VideoView view = (VideoView) player.getView().findViewById(com.evmevia.contentviewer.R.id.vv_player);
        assertTrue(Shadows.shadowOf(view).getVideoURIString().endsWith("chords.ts"));
        // This viewer is destroyed here, which is why closeViewers checks isDestroyed before
        // pausing.
        viewer.pause().stop().destroy();
    }

    /** The full-screen helper hands on the level's list, so the viewer's next item and contents pane follow it. */
    @Test
    public void fullScreenHelperHandsOnTheLevelAndPosition() throws Exception {
        ArrayList<Package> level = PackageManager.getInstance().getPackagesByParentId("500");
        // Started at position 1 of the three-item level: the intent carries the whole level as
        // "ContentList", and the helper's static content list is set to the same level.
        new FullScreenContentHelper().startContentViewer(mList, 1, null, level);
        Intent intent = Shadows.shadowOf(mList.getActivity()).getNextStartedActivity();
        assertEquals(3, ((ArrayList<?>) intent.getSerializableExtra("ContentList")).size());
        assertEquals(level, HalfScreenContentHelper.getContentList());
        ActivityController<ScrHalfScreenContentViewer> viewer = viewer(intent);
        assertTrue(player(viewer) instanceof FrmTSVideoPlayer);
        // Media info is registered first because the item after position 1 is the audio track at
        // position 2.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MainApplication.sContext, android.net.Uri.parse(
                new File(MainApplication.sContext.getFilesDir(), "rhythm.mp3").getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(60000, 0));
        viewer.get().onCompletionOfVideo();
        ShadowLooper.idleMainLooper();
        assertTrue(player(viewer) instanceof FrmAudioPlayer);
    }

    @Test
    public void youtubeLinkOpensOutsideTheApp() throws Exception {
        // Saved after setUp, item 505 becomes position 3 of level 500, and its link must be handed
        // to an ACTION_VIEW intent started by the viewer instead of a player.
        save("505", "500", "Tutorial", "video", "https://youtu.be/abc");
        Intent view = Shadows.shadowOf(open("500", 3).get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://youtu.be/abc", view.getDataString());
    }

    @Test
    public void infoButtonShowsTheDescription() throws Exception {
        ScrHalfScreenContentViewer viewer = open("500", 0).get();
        // The info button starts ScrContentViewerInfo; built from that intent, it shows a dialog
        // that must contain the saved description, "About " plus the item name.
        viewer.findViewById(R.id.iv_info).performClick();
        Intent info = Shadows.shadowOf(viewer).getNextStartedActivity();
        Robolectric.buildActivity(ScrContentViewerInfo.class, info).setup();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "About Scales video"));
    }

    @Test
    public void audioIsPreparedAndPlayed() throws Exception {
        ActivityController<ScrHalfScreenContentViewer> viewer = openAudio(0);
        assertTrue(player(viewer) instanceof FrmAudioPlayer);
        settle();
        assertEquals("503", ContentManager.getInstance().getLastVisitedContentId(user(), "500"));

        viewer.pause();
        // After pause, notification id 2 must carry the item name as its title and "Now Playing"
        // as its text.
        Notification shown = Shadows.shadowOf((NotificationManager) MainApplication.sContext
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("Rhythm audio", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Now Playing", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    /** Focus lost while the track still prepares (a call comes in) pauses nothing and leaves the player working. */
    @Test
    public void focusLossWhileTheTrackPreparesIsHarmless() throws Exception {
        ActivityController<ScrHalfScreenContentViewer> viewer = openAudio(5000);
        settle();
        ((FrmAudioPlayer) player(viewer)).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("01:00", ((TextView) player(viewer).getView().findViewById(R.id.tv_total_time)).getText().toString());
    }

    @Test
    public void commentsTabLoadsThePageOfTheItem() throws Exception {
        // Comments are enabled for package 500 so the viewer offers its comments page.
        ConfigProvider.getInstance().initPackageConfig(new PackageConfig(new JSONObject()
                .put("packageId", "500").put("fbCommentsEnabled", true)));
        // Another item's comments page, made visible before its view exists, loads once shown.
        FrmFacebookComments other = FrmFacebookComments.newInstance("777", "500");
        // The hint is set before the fragment has a view; once shown, it must still load a page
        // keyed by package 500 and item 777.
        other.setUserVisibleHint(true);
        ActivityController<ScrHalfScreenContentViewer> viewer = open("500", 0);
        String otherPage = Shadows.shadowOf((WebView) ContentTestHost.show(other).findViewById(R.id.wv_comments))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(otherPage, otherPage.contains("_500_777\""));
        ((ViewPager) viewer.get().findViewById(R.id.vp_video_player)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        String page = Shadows.shadowOf((WebView) viewer.get().findViewById(R.id.wv_comments))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("data-href=\"http://localhost:18080/comments/"
                + ConfigProvider.getInstance().getAppId() + "_500_501\""));
        assertTrue(page, page.contains("js.src = \"https://connect.facebook.net/"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void itemNotOnTheDeviceIsDownloadedFirst() throws Exception {
        // start(0) returns the server's base address, and the finally block stops the server even
        // when an assertion fails.
        String base = StubServer.start(0);
        try {
            saveItemOnlyOnTheServer(base);
            ArrayList<Package> items = PackageManager.getInstance().getPackagesByParentId("500");
            // The last position is item 504, which has no local file, so the viewer can only start
            // after its download.
            new HalfScreenContentHelper().startContentViewer(mList, items.size() - 1, null, items);
            Intent intent = null;
            // Polls up to 800 times at 25 ms, about 20 s, idling the main looper each time until
            // the viewer's intent appears.
            for (int i = 0; i < 800 && intent == null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
                intent = Shadows.shadowOf(mList.getActivity()).getNextStartedActivity();
            }
            ArrayList<com.evmevia.contentviewer.data.models.ContentInfo> list =
                    (ArrayList<com.evmevia.contentviewer.data.models.ContentInfo>) intent.getSerializableExtra("ContentList");
            // The intent's list uses the content viewer's own ContentInfo model, and its entry at
            // the same position must point to a non-empty downloaded file.
            assertTrue(new File(list.get(items.size() - 1).getFilePath()).length() > 0);
        } finally {
            StubServer.stop();
        }
    }

    @Test
    public void queuedDownloadIsRecordedWithoutOpeningTheViewerAndNotTwice() throws Exception {
        String base = StubServer.start(0);
        try {
            saveItemOnlyOnTheServer(base);
            // The silent download returns true once queued. The item's content path stays null
            // until the download finishes, so the loop polls for it for about 20 s.
            assertTrue(new HalfScreenContentHelper().startSilentDownload(mList, 0,
                    PackageManager.getInstance().getPackageByPackageId("504"), true));
            String path = null;
            for (int i = 0; i < 800 && path == null; i++) {
                Thread.sleep(25);
                path = PackageManager.getInstance().getPackageByPackageId("504").getContentInfo().getContentPath();
            }
            settle();
            assertTrue(new File(path).length() > 0);
            // A silent download must never start the viewer.
            assertNull(Shadows.shadowOf(mList.getActivity()).getNextStartedActivity());
            // Asked again, the download tells that the item is already there.
            assertFalse(new HalfScreenContentHelper().startSilentDownload(mList, 0,
                    PackageManager.getInstance().getPackageByPackageId("504"), true));
            // The toast reports the count of items already present, here one.
            assertEquals("1 Contents already downloaded", ShadowToast.getTextOfLatestToast());
        } finally {
            StubServer.stop();
        }
    }

    @Test
    public void itemWithoutLicenceOrPreviewIsRefused() throws Exception {
        // open returns null because the helper started no activity; a dialog is shown instead.
        assertNull(open("600", 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), mList.getString(R.string.msg_preview_not_available)));
    }

    /**
     * Recursively searches a view tree for a TextView whose text equals text exactly.
     * contentEquals compares against any CharSequence, so styled text matches too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
