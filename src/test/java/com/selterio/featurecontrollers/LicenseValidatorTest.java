/*
 * Exercises the licence checks of LicenseManager and LicenseValidator against licence rows the
 * test writes into LicenseTable. setUp drops the LicenseSettings singleton, clears the validation
 * error code, stores licence 100 (expired a minute ago) and 200 (expiring in a day), and selects
 * KEY-100 as current. Each test then runs the validator, stores a later last-check time stamp,
 * broadcasts a device time change, or feeds a configuration with a free package licence, and reads
 * the outcome through the manager.
 */
package com.selterio.featurecontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.models.AppConfig;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.utils.EncryptDecryptHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseValidatorTest {

    /**
     * The manager is a shared singleton, so setUp resets its error code instead of relying on a
     * new object per test.
     */
    private final LicenseManager mManager = LicenseManager.getInstance();

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field field = LicenseSettings.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
        mManager.setLicenseValidationErrorCode(0);
        // Expiries are epoch milliseconds: now minus 60000 is one minute past, now plus 86400000
        // is one day ahead.
        store("100", System.currentTimeMillis() - 60000L);
        store("200", System.currentTimeMillis() + 86400000L);
        LicenseSettings.getInstance().setCurrentPackageLicenseKey("KEY-100");
    }

    /** Licence rows the test writes itself: the licence server stand-in refuses every licence. */
    private static void store(String packageId, long expiry) throws Exception {
        // The expiry is stored as a decimal string and the status starts at 1, the value the
        // expiry test later sees replaced.
        new LicenseTable().save(new License(new JSONObject().put("ownerId", packageId).put("purchasePackageId", packageId)
                .put("licenseKey", "KEY-" + packageId).put("status", 1).put("expiryDate", String.valueOf(expiry))));
    }

    @Test
    public void expiredLicenceIsCaught() {
        // KEY-100 still counts as valid before the validator runs, although its expiry has passed;
        // only execute marks it.
        assertTrue(mManager.isCurrentLicenseValid());
        new LicenseValidator().execute();
        assertEquals(LicenseValidator.STATUS_EXPIRED, mManager.getLicenseByKey("KEY-100").getStatus());
        assertFalse(mManager.isCurrentLicenseValid());
        assertEquals(LicenseValidator.STATUS_EXPIRED, mManager.getLicenseValidationErrorCode());
        // The licence expiring tomorrow stays valid after the same run.
        assertTrue(mManager.isLicenseValid(mManager.getLicenseByKey("KEY-200")));
    }

    @Test
    public void setBackDateIsCaught() {
        // A last check one day ahead of now makes the device clock look set back.
        long lastCheck = System.currentTimeMillis() + 86400000L;
        LicenseSettings.getInstance().setCurrentTimeStamp(new EncryptDecryptHelper().encodeData(lastCheck));
        new LicenseValidator().execute();
        assertEquals(LicenseValidator.ERROR_DATE_SET_BACK, mManager.getLicenseValidationErrorCode());
        // The validator reports the set-back error and leaves the expired KEY-100 at status 1.
        assertEquals(1, mManager.getLicenseByKey("KEY-100").getStatus());
        // A time stamp that is not an encoded value gives no formatted check date.
        LicenseSettings.getInstance().setCurrentTimeStamp("tampered");
        assertEquals(null, mManager.getFormattedLicCheckDate());
    }

    @Test
    public void dateChangeOnTheDeviceStoresTheCheckedDate() {
        mManager.init();
        // Emptied first, so a non-null date afterwards can only come from handling the time-change
        // broadcast registered by init.
        LicenseSettings.getInstance().setCurrentTimeStamp("");
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_TIME_CHANGED));
        // The broadcast is delivered on the main looper, which must be idled before the check.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(mManager.getFormattedLicCheckDate() != null);
    }

    /** The configured free package's licence arrives with the configuration; paid packages get none from it. */
    @Test
    public void configuredFreePackageLicenceIsStored() throws Exception {
        ConfigProvider.getInstance().init(RuntimeEnvironment.getApplication());
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject().put("freePackageId", 300).put("freePackageLicenseKey", "FREE-300")));
        assertEquals("FREE-300", mManager.getLicenseByPackageId("300").getLicenseKey());
        assertTrue(mManager.isLicenseValid(mManager.getLicenseByPackageId("300")));
        assertEquals(null, mManager.getLicenseByPackageId("400"));
    }
}
