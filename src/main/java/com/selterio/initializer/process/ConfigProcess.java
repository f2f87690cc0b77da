/*
 * Downloads the configuration JSON on a thread of its own and stores the app config and each entry
 * of its packageConfigs array in ConfigProvider. It then reports finished on notifier 112, or
 * reports an error with code 1211 when nothing came back and 1209 when the text is not valid JSON.
 */
package com.selterio.initializer.process;

import com.evmevia.logger.Log;
import com.selterio.rodataprovider.data.models.AppConfig;
import com.selterio.rodataprovider.data.models.PackageConfig;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owner 1: fetches the app configuration from the config URL of the app's settings and stores it
 * with its package configs. Errors: 1211 server not answering, 1209 configuration not readable.
 */
public class ConfigProcess extends BaseProcess {

    public static final int ERROR_PARSE = 1209;
    public static final int ERROR_NETWORK = 1211;

    public ConfigProcess() {
        super(1);
    }

    @Override
    public void execute() {
        // A new thread is started, so execute returns at once and the initializer's executor is
        // free while the request runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    text = MasterDataProvider.httpRequest("GET", ConfigProvider.getInstance().getConfigUrl());
                } catch (Exception e) {
                    text = null;
                }
                // A thrown request and a null body both count as the server not answering.
                if (text == null) {
                    report(2, 0, ERROR_NETWORK);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(text);
                    ConfigProvider.getInstance().initConfig(new AppConfig(json));
                    // A missing packageConfigs array ends the loop at once and still leads to
                    // finished. A bad entry stops it, with the app config and any earlier entries
                    // already stored.
                    JSONArray packageConfigs = json.optJSONArray("packageConfigs");
                    for (int i = 0; packageConfigs != null && i < packageConfigs.length(); i++) {
                        ConfigProvider.getInstance().initPackageConfig(new PackageConfig(packageConfigs.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    Log.log(6, "ConfigProcess: " + e);
                    report(2, 0, ERROR_PARSE);
                    return;
                }
                report(1, 0, null);
            }
        }).start();
    }
}
