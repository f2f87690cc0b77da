/*
 * Checks that Device reports a phone on the default screen and a tablet when the smallest width is
 * 600dp.
 */
package com.selterio.rodataprovider.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void phoneByDefault() {
        assertEquals(Device.TYPE_PHONE, new Device().getDeviceType(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletOnLargeScreens() {
        assertEquals(Device.TYPE_TABLET, new Device().getDeviceType(RuntimeEnvironment.getApplication()));
    }
}
