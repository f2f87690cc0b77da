package com.lanmeria.components.versionchecker;

import org.json.JSONObject;

/**
 * Answer of the upgrade check: type 0 none, 1 mandatory, 2 optional; upgradeUrlType 1 download in
 * the app, 2 open the link.
 */
public class UpgradeDetailsResponse {

    public int type;
    public String upgradeUrl;
    public int upgradeUrlType;

    public UpgradeDetailsResponse(JSONObject iJson) {
        type = iJson.optInt("type");
        upgradeUrl = iJson.optString("upgradeUrl");
        upgradeUrlType = iJson.optInt("upgradeUrlType");
    }
}
