/*
 * Groups the prices offered under one purchase plan. It is a plain holder rather than a JsonModel,
 * so it is always built in code from a plan id and name.
 */
package com.selterio.rodataprovider.data.models;

import java.util.ArrayList;

public class Plan {

    private int mPurchasePlanId;
    private String mName;
    private ArrayList<Price> mPriceDetails = new ArrayList<Price>();

    public Plan(int iPurchasePlanId, String iName) {
        mPurchasePlanId = iPurchasePlanId;
        mName = iName;
    }

    public int getPurchasePlanId() {
        return mPurchasePlanId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the live list, starting empty, so callers add prices straight into it.
     */
    public ArrayList<Price> getPriceDetails() {
        return mPriceDetails;
    }
}
