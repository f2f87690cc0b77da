/*
 * Checks that content in a level opens in sequence: a package can be viewed only after the one
 * before it has been played. It stores two child packages of level "10", records a play of the
 * first, and reads back play counts, file-type flags and the last visited content id.
 */
package com.selterio.rodataprovider.dataproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.rodataprovider.data.database.ContentInfoTable;
import com.selterio.rodataprovider.data.database.PackageTable;
import com.selterio.rodataprovider.data.models.ContentInfo;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.SequencingInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

    @Test
    public void nextContentOpensOnlyAfterThePreviousWasPlayed() throws Exception {
        // i=1 stores package "11" with sequenceNumber 1 and i=2 stores "12" with sequenceNumber 2,
        // both under parent "10" and each with one pdf content.
        for (int i = 1; i <= 2; i++) {
            new PackageTable().save(new Package(new JSONObject("{\"id\":\"1" + i + "\",\"parentId\":\"10\",\"sequenceNumber\":" + i + "}")));
            new ContentInfoTable().save(new ContentInfo(new JSONObject("{\"packageId\":\"1" + i + "\",\"contentType\":\"pdf\"}")));
        }
        // The current package id is set before the manager loads the level.
        LicenseSettings.getInstance().setCurrentPackageId("10");
        ContentManager manager = ContentManager.getInstance();
        // Index 1 is the second package, "12", which follows "11" in sequence.
        Package second = manager.loadAllContents("10", "10").get(1);
        assertFalse(manager.isContentViewingAllowed(second, "u@x"));

        // One recorded play of "11" for this user raises its count to 1 and unlocks "12".
        manager.updateContentPlayCount("11", "10", "u@x");
        assertEquals(1, manager.getContentPlayCount("11", "10", "u@x"));
        assertTrue(manager.isContentViewingAllowed(second, "u@x"));
        // The test expects flag 4 of the level's file-type array to be set once its pdf contents
        // are stored.
        assertTrue(manager.getFileTypesAvailableinLevel("10", "10")[4]);

        manager.saveLastVisitedContentId(new SequencingInfo("u@x", "10", "11"));
        // A second save for the same user and level replaces the first, so "12" is read back.
        manager.saveLastVisitedContentId(new SequencingInfo("u@x", "10", "12"));
        assertEquals("12", manager.getLastVisitedContentId("u@x", "10"));
    }
}
