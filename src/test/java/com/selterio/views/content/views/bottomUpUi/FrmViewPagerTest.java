/*
 * Robolectric tests of the bottom-up content fragments placed in ContentTestHost, with the seeded
 * package config reset after each test. Package 100 checks the tab-per-level view, and package 300
 * the item list of a package without levels. Package 400 checks the share action for an item whose
 * file is on disk.
 */
package com.selterio.views.content.views.bottomUpUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.ListView;

import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.views.content.views.ContentTestHost;
import com.selterio.views.content.views.treeUi.HalfScreenContentHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrmViewPagerTest {

    @After
    public void tearDown() {
        ContentTestHost.reset();
    }

    @Test
    public void tabPerLevelAndPageListsLevelsWithTheirItems() throws Exception {
        ContentTestHost.seed("100", 0);
        ContentTestHost host = ContentTestHost.show(new FrmViewPager());
        assertTrue(ContentTestHost.texts(host).toString(), ContentTestHost.texts(host).containsAll(Arrays.asList("Mathematics Basics", "Numbers",
                "Shapes", "Counting video", "Counting worksheet")));
    }

    @Test
    public void spinnerScreenOfPackageWithoutLevelsShowsItsItems() throws Exception {
        ContentTestHost.seed("300", 0);
        ContentTestHost host = ContentTestHost.show(new FrmLeafContents());
        assertTrue(ContentTestHost.texts(host).toString(), ContentTestHost.texts(host).containsAll(Arrays.asList("Plants", "Sounds of nature")));
    }

    /** Share on a downloaded grid item hands a URI of the manifest's FileProvider to the chooser. */
    @Test
    public void shareOfADownloadedItemGoesThroughTheAppsFileProvider() throws Exception {
        ContentTestHost.seed("400", 0);
        new LicenseTable().save(new License(new JSONObject("{\"ownerId\":\"400\",\"licenseKey\":\"K\",\"status\":1}")));
        // The file goes to the internal path the helper computes for package 412. Parent folders
        // are created first because the path may not exist yet.
        File song = new File(new HalfScreenContentHelper().getInternalPathOfContent(PackageManager.getInstance().getPackageByPackageId("412")));
        song.getParentFile().mkdirs();
        new FileWriter(song).append("song").close();
        ComponentName mail = new ComponentName("com.android.email", "com.android.email.SEND");
        ShadowPackageManager pm = Shadows.shadowOf(MainApplication.sContext.getPackageManager());
        // A made-up email activity with an ACTION_SEND filter for any type is registered, so the
        // share intent has an app to resolve to.
        pm.addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "*/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(mail, send);
        ContentTestHost host = ContentTestHost.show(new FrmLeafContents());
        // Called only to settle and lay out the screen before the drop-down is clicked.
        ContentTestHost.texts(host);
        host.findViewById(R.id.iv_leaf_drop_down_list).performClick();
        // The drop-down menu is read from the latest popup window, and every item whose id is
        // share is clicked through the list view.
        ListView menu = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.share) {
                menu.performItemClick(null, i, 0);
            }
        }
        Intent chooser = Shadows.shadowOf(host).getNextStartedActivity();
        // The chooser carries the send intent in EXTRA_INTENT, and the file URI is that intent's
        // EXTRA_STREAM; only its authority is checked.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.selterio.provider", shared.getAuthority());
    }
}
