/*
 * Checks that licences saved through the table come back from load with their key, status and
 * expiry, and that a sync sequence keeps only the licence confirmed again. That sequence marks
 * every row, sets one row back to status 1 and then deletes the remaining rows.
 */
package com.selterio.rodataprovider.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.selterio.rodataprovider.data.models.License;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LicenseTableTest {

    @Test
    public void licenceIsReadBackWithStatusAndExpiry() throws Exception {
        LicenseTable table = new LicenseTable();
        table.save(new License(new JSONObject("{\"ownerId\":\"10\",\"purchasePackageId\":\"10\",\"licenseKey\":\"K1\","
                + "\"status\":1,\"expiryDate\":\"1893456000000\"}")));
        // The second licence has expiry "0"; the first test later expects no formatted date for
        // it.
        table.save(new License(new JSONObject("{\"ownerId\":\"20\",\"licenseKey\":\"K2\",\"status\":1,\"expiryDate\":\"0\"}")));

        // Only the row saved with ownerId "10" matches this selection, so index 0 is licence K1.
        ArrayList<Object> rows = table.load("ownerId = ?", new String[]{"10"}, null, null, null, null);
        License license = (License) rows.get(0);
        assertEquals("K1", license.getLicenseKey());
        assertEquals(1, license.getStatus());
        assertEquals("1893456000000", license.getExpiryDate());
        // A nonzero expiry yields a formatted date, while "0" yields null, which is how a licence
        // with no expiry is told apart.
        assertNotNull(license.getFormatedExpiryDate());
        License noExpiry = (License) table.load("licenseKey = ?", new String[]{"K2"}, null, null, null, null).get(0);
        assertNull(noExpiry.getFormatedExpiryDate());
    }

    @Test
    public void syncMarksAllInactiveAndDeletesTheUnconfirmed() throws Exception {
        LicenseTable table = new LicenseTable();
        table.save(new License(new JSONObject("{\"ownerId\":\"10\",\"licenseKey\":\"K1\",\"status\":1}")));
        table.save(new License(new JSONObject("{\"ownerId\":\"20\",\"licenseKey\":\"K2\",\"status\":1}")));
        // With no selection, updateAll touches every row; the delete of status -1 below relies on
        // it having given both licences that status.
        table.updateAll(null, null);
        License confirmed = (License) table.load("ownerId = ?", new String[]{"10"}, null, null, null, null).get(0);
        confirmed.setStatus(1);
        // Setting owner 10 back to status 1 keeps it out of the delete, so only K2 is removed and
        // one row is left.
        table.update(confirmed, "ownerId = ?", new String[]{"10"});
        table.delete("status = ?", new String[]{"-1"});
        ArrayList<Object> rows = table.load(null, null, null, null, null, null);
        assertEquals(1, rows.size());
        // The licence entity id read back equals the ownerId it was saved with.
        assertEquals("10", ((License) rows.get(0)).getLicenseEntityId());
    }
}
