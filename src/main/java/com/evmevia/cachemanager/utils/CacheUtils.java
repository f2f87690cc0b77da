package com.evmevia.cachemanager.utils;

import android.app.Activity;
import android.util.Base64;

import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.rodataprovider.utils.Device;

import java.nio.charset.StandardCharsets;

public class CacheUtils {

    /**
     * The header the app's content server checks: "Authorization: Basic base64(deviceId:licenseKey)",
     * naming the device and the licence of the current package.
     */
    public String getRequestHeader(String url, Activity activity) {
        String credentials = new Device().getUniqueDeviceId(activity) + ":"
                + LicenseSettings.getInstance().getCurrentPackageLicenseKey();
        return "Authorization: Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
