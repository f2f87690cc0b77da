/*
 * Robolectric tests of the first-level tree fragment, driven through ContentTestHost, which seeds
 * package data, shows a fragment, reads the visible texts and clicks rows by their label. One test
 * walks from the package view into the "Numbers" level and checks that only that level's items are
 * then listed. The other saves a license for owner "100" before showing the tree, opens a leaf
 * row's drop-down menu and chooses its first entry.
 */
package com.selterio.views.content.views.treeUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selterio.R;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.models.License;

import com.selterio.views.content.views.ContentTestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrmFirstLevelTest {

    @After
    public void tearDown() {
        ContentTestHost.reset();
    }

    @Test
    public void treeListsPackageAndLevelsAndLeafLevelShowsItsItems() throws Exception {
        ContentTestHost.seed("100", 1);
        ContentTestHost host = ContentTestHost.show(new FrmFirstLevel());
        assertTrue(ContentTestHost.texts(host).toString(), ContentTestHost.texts(host).containsAll(Arrays.asList("Mathematics Basics", "Numbers")));

        // After the click the leaf items must be listed and "Shapes" must be gone, which shows the
        // list was replaced rather than expanded in place.
        ContentTestHost.click(host, "Numbers");
        assertTrue(ContentTestHost.texts(host).toString(), ContentTestHost.texts(host).containsAll(Arrays.asList("Counting video", "Counting worksheet")));
        assertTrue(!ContentTestHost.texts(host).contains("Shapes"));
    }

    /** A licensed item's row menu offers its download, and choosing it queues the item. */
    @Test
    public void rowMenuOfLicensedItemQueuesItsDownload() throws Exception {
        ContentTestHost.seed("100", 1);
        // The license for owner "100" with status 1 makes the seeded leaf items count as licensed,
        // so the row menu offers the queue entry.
        new LicenseTable().save(new License(new JSONObject().put("ownerId", "100").put("licenseKey", "K100").put("status", 1)));
        ContentTestHost host = ContentTestHost.show(new FrmFirstLevel());
        ContentTestHost.click(host, "Numbers");
        ContentTestHost.texts(host);
        host.findViewById(R.id.iv_leaf_drop_down_list).performClick();
        // The popup menu is added as a separate window, so the main looper is idled to attach it
        // before the window list is read.
        ShadowLooper.idleMainLooper();
        // ShadowWindowManagerImpl lists every view added to the window manager, and the last one
        // is taken as the popup that was just shown.
        java.util.List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        assertEquals(host.getString(R.string.add_to_q), ((android.view.MenuItem) menu.getItemAtPosition(0)).getTitle());
        // Choosing position 0, the add-to-queue entry checked above, must raise the download
        // toast.
        menu.performItemClick(null, 0, 0);
        assertEquals(host.getString(R.string.msg_content_download_toast), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search for the first ListView in a view tree: returns the view itself when it is
     * a ListView, and null when none is found. The loop stops descending once the view is a
     * ListView or is not a ViewGroup.
     */
    private static ListView listIn(View view) {
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }
}
