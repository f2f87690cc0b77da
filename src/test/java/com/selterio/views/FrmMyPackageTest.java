/*
 * Tests the My packages list with a signed-in user and package 100 loaded. Licences are stored
 * with various statuses and expiries, or synced from the stub, and the tests check which packages
 * are listed and what their rows show. Tapping a valid row stores the package and key and starts
 * ScrSplash; an errored licence shows its error and opens nothing.
 */
package com.selterio.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selterio.R;
import com.evmevia.notification.IEventListener;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.selterio.views.AccountTestSupport.waitFor;
import static com.selterio.views.PackageTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrmMyPackageTest {

    private ScrBase mBase;

    @Before
    public void setUp() throws Exception {
        start(true);
        load("100");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Builds ScrBase, opens My packages, and waits for the list to be visible with rows. It
     * returns the first row, or null when the wait ran out.
     */
    private View openMyPackages() throws Exception {
        mBase = Robolectric.buildActivity(ScrBase.class).setup().get();
        mBase.loadMyPackages();
        waitFor(() -> shown(mBase) instanceof FrmMyPackage);
        RecyclerView list = (RecyclerView) shown(mBase).getView().findViewById(R.id.rv_my_package);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0 ? list.getChildAt(0) : null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void validStoredLicenceOpensItsPackage() throws Exception {
        // Status 1 with expiry "0": a valid licence with no expiry.
        storeLicence("100", 1, "0");
        View row = openMyPackages();
        assertEquals("Mathematics Basics", text(row, R.id.tv_package_name));
        // An expiry of "0" shows the no-expiry text instead of a date.
        assertEquals(mBase.getString(R.string.str_license_has_no_expiry), text(row, R.id.tv_expiryDate));
        row.performClick();
        assertEquals("100", LicenseSettings.getInstance().getCurrentPackageId());
        assertEquals("KEY-100", LicenseSettings.getInstance().getCurrentPackageLicenseKey());
        // Opening a package stores it as current with its licence key and restarts through
        // ScrSplash.
        assertEquals(ScrSplash.class.getName(), shadowOf(mBase).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredLicenceIsNotOffered() throws Exception {
        // Status 202 keeps package 100 off the list.
        storeLicence("100", 202, "0");
        load("300");
        View row = openMyPackages();
        // Only the configured free package, whose licence comes with the configuration, is offered.
        assertEquals("Science Sampler", text(row, R.id.tv_package_name));
        // The list holds this one row.
        assertEquals(1, ((RecyclerView) row.getParent()).getChildCount());
    }

    @Test
    public void configuredFreePackageIsListedAfterTheLicenceSyncOfASignIn() throws Exception {
        // No free package tree is stored, as after a sign-in; the licence server stand-in refuses every licence.
        final boolean[] synced = new boolean[1];
        // Records whether event 1228 arrives on notifier 102, which the wait below needs before it
        // reads the licence table.
        IEventListener listener = (eventType, data) -> {
            synced[0] |= eventType == 1228;
            return 3;
        };
        ROMainNotifierFactory.getInstance().getNotifier(102).registerListener(listener, 1);
        LicenseManager.getInstance().getMylicenses("ana@example.com", 1);
        // The sync is done once the event has arrived and no row with status -1 is left.
        waitFor(() -> synced[0] && new LicenseTable().load("status = ?", new String[]{"-1"}, null, null, null, null).isEmpty());
        // Unregistering keeps this listener from receiving events in later tests.
        ROMainNotifierFactory.getInstance().getNotifier(102).unRegisterListener(listener);
        // ScrBase starts on My packages, not on the free package list that loads the free tree itself.
        ConfigProvider.getInstance().setLastViewedPackageScreen(2);
        View row = openMyPackages();
        assertEquals("Science Sampler", text(row, R.id.tv_package_name));
    }

    /** The tree layout of package 300 has no cart badge; My packages opens from it all the same. */
    @Test
    public void myPackagesOpenFromATreeLayoutPackage() throws Exception {
        load("300");
        LicenseSettings.getInstance().setCurrentPackageId("300");
        // Makes 300 current and loads its package configuration, so ScrBase is built with that
        // package's layout.
        ConfigProvider.getInstance().loadPackageConfig("300");
        assertEquals("Science Sampler", text(openMyPackages(), R.id.tv_package_name));
    }

    @Test
    public void licenceOfAnotherDeviceShowsItsErrorAndDoesNotOpen() throws Exception {
        // An expiry of "0" would show "no expiry" first.
        storeLicence("100", 201, "4102444800000");
        View row = openMyPackages();
        // The expected text joins the device-mismatch message and the error text formatted with
        // code 201.
        String error = mBase.getString(R.string.err_deviceid_mismatch) + mBase.getString(R.string.error, 201);
        assertEquals(error, text(row, R.id.tv_expiryDate));
        row.performClick();
        // Tapping the row shows the same error as a toast.
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mBase).getNextStartedActivity());
        // The package is not made current, and no screen is started.
        assertNotEquals("100", LicenseSettings.getInstance().getCurrentPackageId());
    }
}
