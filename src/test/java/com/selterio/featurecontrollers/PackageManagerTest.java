/*
 * Loads package metadata through MasterDataProvider, either from a metadata.json written into the
 * app's files directory (source 1) or from StubServer over HTTP (source 2). The tests then check
 * what PackageManager and ConfigProvider expose: children by parent, content info, plans with
 * prices and package config. getData registers on notifier 10011, requests a package id and polls
 * until an event arrives; the tests expect 10103 after a good load and 10104 with the error code
 * as data after a bad one. The cart test uses PackageManager alone.
 */
package com.selterio.featurecontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evmevia.notification.IEventListener;
import com.selterio.MainApplication;
import android.net.Uri;

import com.selterio.rodataprovider.data.models.AppConfig;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.ROCart;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.rodataprovider.notification.RODataProviderNotifierFactory;
import com.selterio.stub.StubServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerTest {

    /**
     * Slot 0 holds the last event type from notifier 10011, slot 1 its Integer data or 0 for null;
     * an array lets the anonymous listener write them.
     */
    private final int[] mEvent = new int[2];

    /** ConfigProvider is a process-wide singleton: each test starts and leaves it fresh. */
    @Before
    @After
    public void resetConfig() throws Exception {
        // The static field must be named exactly sConfigProvider, or getDeclaredField throws
        // before the test starts.
        java.lang.reflect.Field field = ConfigProvider.class.getDeclaredField("sConfigProvider");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Data source 1: metadata.json of the content folder, as MasterDataProvider stores it. */
    private void load(String iJson) throws Exception {
        File dir = MainApplication.sContext.getFilesDir();
        FileWriter writer = new FileWriter(new File(dir, "metadata.json"));
        writer.write(iJson);
        writer.close();
        // Source 1 makes MasterDataProvider read the metadata file from the path set on the next
        // line.
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject().put("dataProviderSource", 1)));
        MasterDataProvider.getInstance(MainApplication.sContext).setMetadataPath(dir.getPath());
        // Always requests root "10", so every JSON passed to load must describe that package.
        getData("10");
    }

    private void getData(String iPackageId) throws Exception {
        // Cleared so the poll below waits for this request's event rather than stopping on the
        // previous one.
        mEvent[0] = 0;
        IEventListener listener = new IEventListener() {
            @Override
            public int eventNotify(int iEvent, Object iData) {
                mEvent[0] = iEvent;
                // Non-null data is cast to Integer; any other payload type would throw
                // ClassCastException inside the notifier call.
                mEvent[1] = iData == null ? 0 : (Integer) iData;
                return 0;
            }
        };
        // Registered before the request so an event raised quickly is still caught.
        RODataProviderNotifierFactory.getInstance().getNotifier(10011).registerListener(listener, 1);
        MasterDataProvider.getInstance(null).getData(iPackageId);
        // Up to 400 rounds of 50 ms, about 20 seconds, idling the main looper each round so events
        // posted there are delivered; if none comes, mEvent[0] stays 0 and the caller's assertion
        // fails.
        for (int i = 0; i < 400 && mEvent[0] == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Unregistered so later requests do not leave several listeners writing into the array.
        RODataProviderNotifierFactory.getInstance().getNotifier(10011).unRegisterListener(listener);
    }

    @Test
    public void savedPackageIsFoundByItsParent() throws Exception {
        // The JSON lists Lesson 2 before Lesson 1 on purpose.
        load("{\"packages\":[{\"id\":\"10\",\"parentId\":\"-1\",\"rootPkgId\":\"10\",\"name\":\"Guitar\",\"purchaseType\":1},"
                + "{\"id\":\"12\",\"parentId\":\"10\",\"rootPkgId\":\"10\",\"name\":\"Lesson 2\",\"sequenceNumber\":2},"
                + "{\"id\":\"11\",\"parentId\":\"10\",\"rootPkgId\":\"10\",\"name\":\"Lesson 1\",\"sequenceNumber\":1}],"
                + "\"contentInfos\":[{\"packageId\":\"11\",\"contentType\":\"video\",\"contentMaxCount\":3}],"
                + "\"prices\":[{\"priceID\":5,\"price\":99.5,\"currency\":\"INR\",\"paymentOption\":1}],"
                + "\"mappings\":[{\"id\":\"77\",\"packageId\":\"10\",\"planId\":2,\"planName\":\"Year\",\"priceId\":5}],"
                + "\"packageConfig\":{\"packageId\":\"10\",\"uiType\":1}}");
        assertEquals(10103, mEvent[0]);
        ArrayList<Package> children = PackageManager.getInstance().getPackagesByParentId("10");
        assertEquals(2, children.size());
        // Lesson 1 (sequence 1, id 11) comes first although the file lists it second.
        assertEquals("Lesson 1", children.get(0).getName());
        assertEquals(3, children.get(0).getContentInfo().getContentMaxCount());
        // Only package 11 has a contentInfos entry, so one content package is found under 10.
        assertEquals(1, PackageManager.getInstance().getAllContentTypePackages("10", new ArrayList<Package>()).size());
        Package root = PackageManager.getInstance().getPackageByPackageId("10");
        assertEquals("Year", root.getPlans().get(0).getName());
        // Plan "Year" is mapping 77, linked through priceId 5 to price 99.5; a delta of 0 demands
        // exact equality.
        assertEquals(99.5, root.getPlans().get(0).getPriceDetails().get(0).getPrice(), 0);
        // Root 10, with purchaseType 1, is not reported free.
        assertFalse(PackageManager.getInstance().isFreePackage("10"));
        assertEquals(1, ConfigProvider.getInstance().getPackageConfig("10").getUiType());
    }

    @Test
    public void packageTreeIsLoadedFromTheServer() throws Exception {
        // The stub's base URL supplies the host and port written into the server configuration.
        Uri base = Uri.parse(StubServer.start(0));
        try {
            ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject().put("dataProviderSource", 2)
                    .put("serverProtocol", "http").put("serverIp", base.getHost())
                    .put("serverPort", String.valueOf(base.getPort())).put("serverMappingUrl", "api")));
            // The root "-1" and package 100 are requested and awaited one after the other.
            getData("-1");
            assertEquals(10103, mEvent[0]);
            getData("100");
            assertEquals(10103, mEvent[0]);
            assertEquals(2, PackageManager.getInstance().getPackagesByParentId("101").size());
            Package content = PackageManager.getInstance().getPackagesByParentId("101").get(0);
            // Content URLs are built on the configured server address, so each starts with the
            // stub's base.
            assertTrue(content.getContentInfo().getContentUrl().startsWith(base.toString()));
            assertEquals(2, PackageManager.getInstance().getPackageByPackageId("100").getPlans().size());
        } finally {
            // Stopped in finally so a failed assertion does not leave the stub running for the
            // next test.
            StubServer.stop();
        }
    }

    @Test
    public void badMetadataIsReportedAndKeepsNothing() throws Exception {
        // Truncated JSON, which the provider reports as ERROR_FORMAT.
        load("{\"packages\":");
        assertEquals(10104, mEvent[0]);
        assertEquals(MasterDataProvider.ERROR_FORMAT, mEvent[1]);
        // Nothing from the failed load remains under package 10.
        assertTrue(PackageManager.getInstance().getPackagesByParentId("10").isEmpty());
    }

    @Test
    public void cartItemIsAddedUpdatedAndRemoved() throws Exception {
        PackageManager manager = PackageManager.getInstance();
        manager.removeAllCart();
        Package pkg = new Package(new JSONObject("{\"id\":\"10\"}"));
        // The first add of package 10 returns false and adding an equal item again returns true;
        // the test depends on that order.
        assertFalse(manager.addCart(new ROCart(pkg, null, 1, 5)));
        assertTrue(manager.addCart(new ROCart(pkg, null, 1, 5)));
        // The update replaces the existing entry instead of adding one, so the list keeps size 1
        // with plan 2.
        manager.updateCart(new ROCart(pkg, null, 2, 6));
        assertEquals(1, manager.getCartList().size());
        assertEquals(2, manager.getCartList().get(0).getSelectedPlanId());
        // Removes the entry although plan id 0 differs from the stored 2.
        manager.removeCart(new ROCart(pkg, null, 0, 0));
        assertTrue(manager.getCartList().isEmpty());
    }
}
