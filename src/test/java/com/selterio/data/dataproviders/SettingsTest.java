/*
 * Checks that licence, user and RO settings written through their singletons come back after each
 * cached singleton is dropped, so a new getInstance must read the values from outside the
 * discarded object. The test writes through all three, clears each static instance with forget,
 * then reads through the new instances.
 */
package com.selterio.data.dataproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.selterio.data.models.ROSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Sets the private static sInstance to null so the next getInstance builds a new object; a
     * class without a field of exactly that name makes getDeclaredField throw
     * NoSuchFieldException.
     */
    private static void forget(Class<?> iClass) throws Exception {
        Field field = iClass.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void settingsAreKeptAcrossInstances() throws Exception {
        LicenseSettings licenseSettings = LicenseSettings.getInstance();
        // Before anything is written, the current package id reads as "-1".
        assertEquals("-1", licenseSettings.getCurrentPackageId());
        licenseSettings.setCurrentPackageId("10");
        licenseSettings.setCurrentPackageLicenseKey("K1");
        UserSettings.getInstance().setIsUserLoggedIn(true);
        ROSettings.getInstance().setCacheSize(42L);
        forget(LicenseSettings.class);
        forget(UserSettings.class);
        forget(ROSettings.class);

        // A different object that still returns the written values shows they were not held only
        // in memory.
        assertNotSame(licenseSettings, LicenseSettings.getInstance());
        assertEquals("10", LicenseSettings.getInstance().getCurrentPackageId());
        assertEquals("K1", LicenseSettings.getInstance().getCurrentPackageLicenseKey());
        assertTrue(UserSettings.getInstance().getIsUserLoggedIn());
        assertEquals(42L, ROSettings.getInstance().getCacheSize());
    }
}
