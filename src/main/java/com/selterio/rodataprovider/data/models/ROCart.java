/*
 * Holds one cart entry: a package, a list of paths, and the chosen plan and price ids. It is a
 * plain holder, not a JsonModel, built in code. The plan, price and paths can each be replaced
 * later.
 */
package com.selterio.rodataprovider.data.models;

import java.util.ArrayList;

public class ROCart {

    private Package mPackage;
    private ArrayList<String> mPackagePaths;
    private int mSelectedPlanId;
    private int mSelectedPriceId;

    public ROCart(Package iPackage, ArrayList<String> iPackagePaths, int iSelectedPlanId, int iSelectedPriceId) {
        mPackage = iPackage;
        // The list is stored by reference, so later changes to the caller's list show here.
        mPackagePaths = iPackagePaths;
        mSelectedPlanId = iSelectedPlanId;
        mSelectedPriceId = iSelectedPriceId;
    }

    public Package getPackage() {
        return mPackage;
    }

    public ArrayList<String> getPackagePaths() {
        return mPackagePaths;
    }

    public void setPackagePaths(ArrayList<String> iPackagePaths) {
        mPackagePaths = iPackagePaths;
    }

    public int getSelectedPlanId() {
        return mSelectedPlanId;
    }

    public void setSelectedPlanId(int iSelectedPlanId) {
        mSelectedPlanId = iSelectedPlanId;
    }

    public int getSelectedPriceId() {
        return mSelectedPriceId;
    }

    public void setSelectedPriceId(int iSelectedPriceId) {
        mSelectedPriceId = iSelectedPriceId;
    }
}
