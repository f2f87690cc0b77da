package com.selterio.featurecontrollers;

import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.models.License;

/**
 * Checks the stored licences without the server: a clock set back before the last check gives
 * error -1005; a licence past its expiry date gets status 1002 (and error 1002 if it is the
 * current package's). Ends the licence check with 1214 on notifier 102.
 */
public class LicenseValidator {

    public static final int STATUS_EXPIRED = 1002;
    public static final int ERROR_DATE_SET_BACK = -1005;

    public void execute() {
        LicenseManager licenseManager = LicenseManager.getInstance();
        if (!licenseManager.compareAndSetCurrentDateToSystemSettings()) {
            licenseManager.setLicenseValidationErrorCode(ERROR_DATE_SET_BACK);
        } else {
            String currentKey = LicenseSettings.getInstance().getCurrentPackageLicenseKey();
            long now = System.currentTimeMillis();
            for (License license : licenseManager.getLicensesForPurchesedPackages()) {
                if (license.getStatus() != STATUS_EXPIRED && isExpired(license, now)) {
                    license.setStatus(STATUS_EXPIRED);
                    license.setValidateDate(String.valueOf(now));
                    licenseManager.updateLicense(license);
                    if (license.getLicenseKey() != null && license.getLicenseKey().equals(currentKey)) {
                        licenseManager.setLicenseValidationErrorCode(STATUS_EXPIRED);
                    }
                }
            }
        }
        ROMainNotifierFactory.getInstance().getNotifier(102).eventNotify(1214, Boolean.TRUE);
    }

    private boolean isExpired(License iLicense, long iNow) {
        try {
            long expiry = Long.parseLong(iLicense.getExpiryDate());
            return expiry > 0 && expiry < iNow;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
