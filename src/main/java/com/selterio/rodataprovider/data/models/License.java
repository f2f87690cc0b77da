/*
 * Represents a user's licence for a package, parsed by JsonModel from keys such as "licenseKey",
 * "status" and "expiryDate". The JSON constructor also keeps an error code when the server
 * response carries one. Dates are held as text and formatted only on request, and two licences are
 * equal exactly when their keys match.
 */
package com.selterio.rodataprovider.data.models;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A licence of a package (ownerId) for a user. Dates are milliseconds as text; expiry "0" means
 * no expiry.
 */
public class License extends JsonModel {

    private String mOwnerId;
    private String mPurchasePackageId;
    private String mLicenseKey;
    private String mUserId;
    private int mStatus;
    private String mStartDate;
    private String mExpiryDate;
    private String mValidateDate;
    /**
     * Transient, so it is neither read by fromJson nor written by toJson; it exists only on
     * objects built from a response.
     */
    private transient LicenseError mLicenseError;

    public static class LicenseError {
        private int mErrorCode;

        public LicenseError(int iErrorCode) {
            mErrorCode = iErrorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }

    public License() {
    }

    public License(JSONObject iJson) {
        super(iJson);
        // optInt yields 0 when "errorCode" is present but not a number.
        if (iJson.has("errorCode")) {
            mLicenseError = new LicenseError(iJson.optInt("errorCode"));
        }
    }

    /**
     * Returns the owner id.
     */
    public String getLicenseEntityId() {
        return mOwnerId;
    }

    public String getLicenseKey() {
        return mLicenseKey;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int iStatus) {
        mStatus = iStatus;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getExpiryDate() {
        return mExpiryDate;
    }

    public void setExpiryDate(String iExpiryDate) {
        mExpiryDate = iExpiryDate;
    }

    public void setValidateDate(String iValidateDate) {
        mValidateDate = iValidateDate;
    }

    public LicenseError getLicenseError() {
        return mLicenseError;
    }

    /**
     * @return the expiry as "dd MMM yyyy", or null when there is none
     */
    public String getFormatedExpiryDate() {
        try {
            // A null, empty or non-numeric date makes parseLong throw, which the catch turns into
            // null; "0" or any negative value also gives null.
            long millis = Long.parseLong(mExpiryDate);
            // Month names follow the device's default locale.
            return millis <= 0 ? null : new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(millis));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object iOther) {
        // Equality rests on the licence key alone; a licence with a null key equals nothing, not
        // even itself.
        return iOther instanceof License && mLicenseKey != null && mLicenseKey.equals(((License) iOther).mLicenseKey);
    }

    @Override
    public int hashCode() {
        // Matches equals: same key, same hash, and 0 for a null key.
        return mLicenseKey == null ? 0 : mLicenseKey.hashCode();
    }
}
