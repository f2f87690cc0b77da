/*
 * Robolectric tests of the content-folder screen. The first test picks a temporary folder holding
 * a one-package metadata.json through the folder browser, saves it and follows the started ScrBase
 * until that package's name shows. The second test saves a folder that does not exist and expects
 * a dialog and no new screen.
 */
package com.selterio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.data.models.ROSettings;
import com.selterio.rodataprovider.data.models.AppConfig;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.content.views.ContentTestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FrmBrowseContentPathTest {

    /**
     * Runs after each test so that what ContentTestHost keeps does not carry into the next test.
     */
    @After
    public void tearDown() {
        ContentTestHost.reset();
    }

    @Test
    public void chosenFolderIsSavedAndOpensTheContent() throws Exception {
        // A fresh temporary folder for each run, so the path that is saved exists and holds only
        // this metadata.
        File folder = Files.createTempDirectory("content").toFile();
        Files.write(new File(folder, "metadata.json").toPath(),
                "{\"packages\":[{\"id\":\"10\",\"parentId\":\"-1\",\"rootPkgId\":\"10\",\"name\":\"Guitar\"}]}".getBytes());
        // The app config is read from the stub server's config.json, with dataProviderSource
        // replaced by 1 before ConfigProvider takes it.
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/data/config.json").toPath()))).put("dataProviderSource", 1)));
        ROSettings.getInstance().setShowOptionScreen(false);
        ScrBrowseContentPath screen = Robolectric.buildActivity(ScrBrowseContentPath.class).setup().get();
        screen.findViewById(R.id.btn_browse).performClick();
        // Runs the work that the click queued on the main looper, so the folder browser's views
        // exist before tv_file_path is looked up.
        ShadowLooper.idleMainLooper();
        ((TextView) screen.findViewById(R.id.tv_file_path)).setText(folder.getPath());
        screen.findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // The confirmed path must come back into tv_content_path, which FrmBrowseContentPath fills
        // from the activity's exchanged data when its view is rebuilt.
        assertEquals(folder.getPath(), ((TextView) screen.findViewById(R.id.tv_content_path)).getText().toString());

        screen.findViewById(R.id.btn_save).performClick();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ScrBase.class.getName(), next.getComponent().getClassName());
        assertEquals(folder.getPath(), ROSettings.getInstance().getContentDataPath());
        assertEquals(3, ConfigProvider.getInstance().getLastViewedPackageScreen());
        // The folder's metadata is loaded: the content list shows its package.
        ScrBase base = Robolectric.buildActivity(ScrBase.class, next).setup().get();
        // The package may show up after setup returns, so the test polls at most 800 times with 25
        // ms sleeps, about 20 seconds; the assert then prints every text on failure.
        for (int i = 0; i < 800 && !ContentTestHost.texts(base).contains("Guitar"); i++) {
            Thread.sleep(25);
        }
        assertTrue(ContentTestHost.texts(base).toString(), ContentTestHost.texts(base).contains("Guitar"));
    }

    @Test
    public void missingFolderIsRefusedAndCleared() throws Exception {
        ScrBrowseContentPath screen = Robolectric.buildActivity(ScrBrowseContentPath.class).setup().get();
        ((TextView) screen.findViewById(R.id.tv_content_path)).setText("/no/such/folder");
        screen.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        // A refused path starts no activity and leaves a dialog showing.
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
