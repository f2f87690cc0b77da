package com.selterio.views.content.views.treeUi;

import static org.junit.Assert.assertTrue;

import com.selterio.views.content.views.ContentTestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        ContentTestHost.click(host, "Numbers");
        assertTrue(ContentTestHost.texts(host).toString(), ContentTestHost.texts(host).containsAll(Arrays.asList("Counting video", "Counting worksheet")));
        assertTrue(!ContentTestHost.texts(host).contains("Shapes"));
    }
}
