/*
 * Holds one price option parsed from JSON; the id is read from the key "priceID", because keyOf
 * lower-cases only the letter after the "m".
 */
package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

public class Price extends JsonModel {

    private int mPriceID;
    private double mPrice;
    private String mCurrency;
    private int mPaymentOption;

    public Price() {
    }

    public Price(JSONObject iJson) {
        super(iJson);
    }

    public int getPriceID() {
        return mPriceID;
    }

    public double getPrice() {
        return mPrice;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public int getPaymentOption() {
        return mPaymentOption;
    }
}
