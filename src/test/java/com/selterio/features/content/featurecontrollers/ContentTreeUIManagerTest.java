/*
 * Seeds packages 200 and 100 through ContentTestHost and checks how ContentTreeUIManager splits
 * the content tree: which levels are leaves, which first levels a package shows and which items
 * sit directly under it. tearDown resets the host so seeded data does not reach other tests.
 */
package com.selterio.features.content.featurecontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selterio.rodataprovider.data.models.Package;
import com.selterio.views.content.views.ContentTestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContentTreeUIManagerTest {

    /**
     * Each name is followed by ';', so an empty list gives "" and the order of packages shows in
     * the string.
     */
    private static String names(ArrayList<Package> packages) {
        StringBuilder names = new StringBuilder();
        for (Package aPackage : packages) {
            names.append(aPackage.getName()).append(';');
        }
        return names.toString();
    }

    @After
    public void tearDown() {
        ContentTestHost.reset();
    }

    @Test
    public void levelsWithoutSubLevelsAreLeavesAndPackageLeadsWhenItHoldsItems() throws Exception {
        ContentTestHost.seed("200", 0);
        ContentTestHost.seed("100", 0);
        ContentTreeUIManager manager = new ContentTreeUIManager();
        // Level 101 has no sub-levels and counts as a leaf; package 100 does not.
        assertTrue(manager.isLeafLevel("101"));
        assertFalse(manager.isLeafLevel("100"));
        assertEquals("Mathematics Basics;Numbers;", names(manager.getFirstLevels("100")));
        // Shapes sits directly under package 100, not under one of its levels.
        assertEquals("Shapes;", names(manager.getDirectContents("100")));
        assertEquals("English Grammar;", names(manager.getFirstLevels("200")));
    }
}
