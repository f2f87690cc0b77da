/*
 * Tests the free package list, package info and preview against the stub server with no user
 * signed in. It also checks that free packages are stored once each, that the content list of a
 * free package shows its levels, and that a paid package shows its price and previews like a free
 * one.
 */
package com.selterio.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.stub.StubServer;
import com.selterio.views.content.views.ContentTestHost;
import com.selterio.views.content.views.FrmContentHome;
import com.selterio.views.content.views.merge.FrmContentList;
import com.selterio.views.controllers.PackageInfoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.selterio.views.AccountTestSupport.waitFor;
import static com.selterio.views.PackageTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FrmFreePackageTest {

    private ScrBase mBase;

    @Before
    public void setUp() throws Exception {
        start(false);
        mBase = Robolectric.buildActivity(ScrBase.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Reads the text of the TextView with the given id inside view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void freePackagesListAndOpenTheirInfoAndPreview() throws Exception {
        mBase.loadFreePackageModule();
        // The list fills asynchronously; the wait lasts until the fragment is shown and has a row.
        waitFor(() -> shown(mBase) instanceof FrmFreePackage
                && ((RecyclerView) shown(mBase).getView().findViewById(R.id.rv_free_package)).getChildCount() > 0);
        View item = ((RecyclerView) shown(mBase).getView().findViewById(R.id.rv_free_package)).getChildAt(0);
        assertEquals("Science Sampler", text(item, R.id.tv_package_name));
        item.performClick();
        waitFor(() -> shown(mBase) instanceof FrmPackageInfo);
        View info = shown(mBase).getView();
        assertEquals("A free taste of science.", text(info, R.id.tv_package_desc));
        // A free package shows no price block.
        assertEquals(View.GONE, info.findViewById(R.id.ll_price).getVisibility());
        // Going back must return to the populated list, from which the package is opened a second
        // time.
        mBase.onBackPressed();
        waitFor(() -> shown(mBase) instanceof FrmFreePackage
                && ((RecyclerView) shown(mBase).getView().findViewById(R.id.rv_free_package)).getChildCount() > 0);
        ((RecyclerView) shown(mBase).getView().findViewById(R.id.rv_free_package)).getChildAt(0).performClick();
        waitFor(() -> shown(mBase) instanceof FrmPackageInfo);
        info = shown(mBase).getView();
        info.findViewById(R.id.btn_preview).performClick();
        // Preview opens the content home and makes 300 the current package.
        waitFor(() -> shown(mBase) instanceof FrmContentHome);
        // waitFor does not fail on timeout, so the condition is asserted again.
        assertTrue(shown(mBase) instanceof FrmContentHome);
        assertEquals("300", LicenseSettings.getInstance().getCurrentPackageId());
    }

    /** Each free tree's answer also names the other free roots: a package is still stored once. */
    @Test
    public void freePackageIsStoredOnceWhenAnotherFreeTreeNamesIt() throws Exception {
        load("300");
        load("400");
        // Two free roots, 300 and 400; a count above 2 would mean a package named in the other
        // tree's answer was stored again.
        assertEquals(2, PackageManager.getInstance().getFreePackages().size());
    }

    /** Contents: a free package whose tree is not stored yet (the free list stores its root only) shows its levels on the first tap. */
    @Test
    public void contentsShowsTheLevelsOfAPackageWhoseTreeIsNotStored() throws Exception {
        load("300");
        mBase.loadContent();
        waitFor(() -> shown(mBase) instanceof FrmContentList);
        // Tapping the parent level must load its children, "Songs" and "Stories", on the first
        // tap.
        ContentTestHost.click(mBase, "Songs and Stories");
        waitFor(() -> ContentTestHost.texts(mBase).contains("Stories"));
        assertTrue(ContentTestHost.texts(mBase).contains("Songs"));
    }

    /** Preview of a paid package loads and opens its content as for a free one. */
    @Test
    public void paidPackageInfoShowsPriceAndPreviewsItsContent() throws Exception {
        load("100");
        // The info fragment is opened directly rather than from a list, added with the tag "info".
        mBase.loadFragment(PackageInfoController.newPackageInfo(PackageManager.getInstance().getPackageByPackageId("100")), true, "info", false);
        waitFor(() -> shown(mBase) instanceof FrmPackageInfo);
        View info = shown(mBase).getView();
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_price).getVisibility());
        // A paid package shows its price block, with the amount formatted as "$ 9.99".
        assertEquals("$ 9.99", text(info, R.id.tv_package_price));
        info.findViewById(R.id.btn_preview).performClick();
        waitFor(() -> shown(mBase) instanceof FrmContentHome);
        assertTrue(shown(mBase) instanceof FrmContentHome);
        // Preview makes the paid package current, as it does for a free one.
        assertEquals("100", LicenseSettings.getInstance().getCurrentPackageId());
    }
}
