/*
 * Sends the signed-in user's email and the chosen mapping ids, as a JSON array, to payment/init.
 */
package com.selterio.communication;

import com.evmevia.communication.IWSEventListener;
import com.selterio.data.dataproviders.UserSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a payment transaction for the chosen package/plan/price mappings; the data is the order id.
 */
public class InitTransaction extends WebServiceCall {

    private final int[] mMappingIds;

    /**
     * The array is kept by reference and read only when the request is built, so later changes to
     * it are sent.
     */
    public InitTransaction(int[] iMappingIds, IWSEventListener iListener) {
        super("payment/init", iListener);
        mMappingIds = iMappingIds;
    }

    @Override
    protected JSONObject getRequest() throws JSONException {
        JSONArray ids = new JSONArray();
        // Ids keep their given order; an empty array sends an empty mappingIds list.
        for (int id : mMappingIds) {
            ids.put(id);
        }
        return new JSONObject().put("userId", UserSettings.getInstance().getUserEmail()).put("mappingIds", ids);
    }
}
