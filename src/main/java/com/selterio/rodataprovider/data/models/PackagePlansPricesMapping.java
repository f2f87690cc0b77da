package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

/**
 * One purchasable (package, plan, price) triple; its id is what the payment server charges.
 */
public class PackagePlansPricesMapping extends JsonModel {

    private String mId;
    private String mPackageId;
    private int mPlanId;
    private String mPlanName;
    private int mPriceId;

    public PackagePlansPricesMapping() {
    }

    public PackagePlansPricesMapping(JSONObject iJson) {
        super(iJson);
    }

    public String getId() {
        return mId;
    }

    public int getPlanId() {
        return mPlanId;
    }

    public String getPlanName() {
        return mPlanName;
    }

    public int getPriceId() {
        return mPriceId;
    }
}
