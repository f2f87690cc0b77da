package com.selterio.views.content.views.bottomUpUi;

import static org.junit.Assert.assertTrue;

import com.selterio.views.content.views.ContentTestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
