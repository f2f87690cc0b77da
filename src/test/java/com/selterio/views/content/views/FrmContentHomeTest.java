/*
 * Robolectric tests of the content home inside ScrBase, with package 300 seeded under UI types 0
 * and 1. startContentHome seeds the package, sets the last viewed screen to 0 and builds ScrBase.
 * It keeps the controller so the @After step can destroy it and reset the package config. search
 * follows the home's search menu item into ScrSearch and checks matching by item name.
 */
package com.selterio.views.content.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evmevia.customsearch.views.ScrSearch;
import com.selterio.R;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.ScrBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrmContentHomeTest {

    private ActivityController<ScrBase> mScreen;

    private ScrBase startContentHome(String packageId, int uiType) throws Exception {
        ContentTestHost.seed(packageId, uiType);
        ConfigProvider.getInstance().setLastViewedPackageScreen(0);
        mScreen = Robolectric.buildActivity(ScrBase.class).setup();
        return mScreen.get();
    }

    @After
    public void closeScreen() {
        mScreen.destroy();
        ContentTestHost.reset();
    }

    @Test
    public void bottomUpHomeShowsItemsOfPackageWithoutLevels() throws Exception {
        ScrBase base = startContentHome("300", 0);
        // The shown texts are passed as the failure message, so a failed containsAll lists what
        // was on screen.
        assertTrue(ContentTestHost.texts(base).toString(),
                ContentTestHost.texts(base).containsAll(Arrays.asList("Plants", "Sounds of nature")));
    }

    @Test
    public void treeHomeListsPackageAndLevels() throws Exception {
        ScrBase base = startContentHome("300", 1);
        assertTrue(ContentTestHost.texts(base).toString(),
                ContentTestHost.texts(base).contains("Science Sampler"));
    }

    @Test
    public void searchFromHomeFindsItemsByName() throws Exception {
        search(0);
    }

    @Test
    public void searchFromTreeHomeFindsItemsByName() throws Exception {
        search(1);
    }

    private void search(int uiType) throws Exception {
        ScrBase base = startContentHome("300", uiType);
        FrmContentHome home = (FrmContentHome) base.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.search_menu));
        // The intent the home started is used to build ScrSearch directly, since Robolectric does
        // not launch started activities itself.
        ActivityController<ScrSearch> controller = Robolectric.buildActivity(ScrSearch.class,
                Shadows.shadowOf(base).getNextStartedActivity()).setup();
        ScrSearch search = controller.get();
        EditText query = (EditText) search.findViewById(R.id.et_search);
        // The upper-case query PLANT finds Plants but not Sounds of nature, so the assertion
        // requires matching by name regardless of case.
        query.setText("PLANT");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(ContentTestHost.texts(search).toString(),
                ContentTestHost.texts(search).contains("Plants"));
        assertFalse(ContentTestHost.texts(search).contains("Sounds of nature"));
        // Only the search controller is destroyed here; ScrBase is destroyed by closeScreen.
        controller.destroy();
    }
}
