/*
 * Robolectric tests of FrmSettings, hosted in a minimal activity that supplies the toolbar
 * interface the fragment needs. Each test opens a host, clicks settings rows, and checks both
 * ROSettings and the state the download components read. The cases cover Wi-Fi-only and background
 * downloads, refusing the SD-card switch while a request is queued, emptying the content cache,
 * and the cache size limit. Stored settings outlive a host, so a newly opened screen shows values
 * set through an earlier one.
 */
package com.selterio.views.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmevia.cachemanager.data.models.DownloadRequest;
import com.evmevia.cachemanager.utils.DownloadSchedular;
import com.evmevia.downloadcomponent.controller.DownloadController;
import com.selterio.R;
import com.selterio.data.models.ROSettings;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.FrmSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {

    /** Holds the settings screen the way the sub-component screen does. */
    public static class Host extends AppCompatActivity implements IToolbarManager {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the AppCompat views inflate with the app
            // theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The container gets the fragment_container id so the transaction can target it;
            // commitNow adds FrmSettings synchronously, before onCreate returns.
            container.setId(R.id.fragment_container);
            setContentView(container);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FrmSettings()).commitNow();
        }

        /**
         * Every toolbar callback is a no-op and every getter returns null or 0, so the fragment's
         * toolbar calls have no effect here.
         */
        public void setToolbarTitle(String title) { }
        public void setToolbarTitle(int titleResId) { }
        public void showBackArrowHideDrawer() { }
        public void showDrawerHideBackArrow() { }
        public Object getAppBarView() { return null; }
        public Object getTitleView() { return null; }
        public Object getLayoutForAddingCustomViews() { return null; }
        public Object getLayoutForAddingExpandableViews() { return null; }
        public Object getBackClickEventNotifier() { return null; }
        public int getBackClickEventCategory() { return 0; }
        public int getBackClickEventType() { return 0; }
    }

    private Host open() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        // Idles the main looper so work posted during setup runs before the test reads any views.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void wifiOnlyIsStoredGovernsDownloadsAndShowsAgain() {
        Host host = open();
        // One click on the row must store Wi-Fi-only in ROSettings, pass it to DownloadController,
        // and show as checked on a newly opened screen.
        host.findViewById(R.id.rl_download_on_wifi_parent).performClick();
        assertTrue(ROSettings.getInstance().isDownloadOnlyOnWifi());
        assertTrue(DownloadController.getInstance().isDownloadOnlyOnWifi());
        assertTrue(((CheckBox) open().findViewById(R.id.cb_Download_on_wifi)).isChecked());

        // One click on the background-download row must leave background downloading off.
        host.findViewById(R.id.rl_background_download_parent).performClick();
        assertFalse(ROSettings.getInstance().isBackgroundDownload());
    }

    @Test
    public void sdCardSwitchIsRefusedWhileADownloadIsQueued() {
        // A request added straight to the scheduler's list counts as a queued download; the
        // finally block removes it so later tests see an empty queue.
        DownloadRequest request = new DownloadRequest(true, "http://127.0.0.1/x.bin", 1, "c", "p", "r", "x");
        DownloadSchedular.getInstance().getDownloadRequestList().add(request);
        try {
            CheckBox sdCard = (CheckBox) open().findViewById(R.id.cb_save_to_sdcard);
            sdCard.performClick();
            // The switch is refused: the box is left unchecked, the setting stays off, and a
            // dialog names the downloads in progress.
            assertFalse(sdCard.isChecked());
            assertFalse(ROSettings.getInstance().isSdCardEnabled());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(dialog.getContext().getString(R.string.contents_downloading_currently),
                    ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        } finally {
            DownloadSchedular.getInstance().getDownloadRequestList().remove(request);
        }
    }

    @Test
    public void freeingTheCacheEmptiesIt() throws Exception {
        // Creates a package folder holding one empty file under the content path; confirming the
        // free-cache dialog must leave the content directory with no entries at all.
        File folder = new File(ROSettings.getInstance().getContentPath(), "pkg");
        folder.mkdirs();
        new FileOutputStream(new File(folder, "a.mp4")).close();
        open().findViewById(R.id.rl_free_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals(0, new File(ROSettings.getInstance().getContentPath()).list().length);
    }

    @Test
    public void cacheSizeScreenSetsTheLimitDownloadsKeepTo() {
        // Registers external storage with 1 << 20 blocks, of which 1 << 18 are free and available,
        // so the cache size screen has space to offer.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        Host host = open();
        host.findViewById(R.id.img_set_cache).performClick();
        ShadowLooper.idleMainLooper();
        ((SeekBar) host.findViewById(R.id.seekbar)).setProgress(2);
        host.findViewById(R.id.btn_SetCacheSize).performClick();
        assertEquals(2L * 1024 * 1024, ROSettings.getInstance().getCacheSize());
        assertFalse(DownloadController.getInstance().hasRoomFor(3L * 1024 * 1024));
        assertTrue(DownloadController.getInstance().hasRoomFor(1024 * 1024));
    }
}
