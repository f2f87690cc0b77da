/*
 * Drives the license-token screen under Robolectric with a token that is refused. The activate
 * button is enabled only once a token is typed. After the click the test waits for the
 * invalid-token message in the status view. It then checks that the button is usable again, that
 * no license row outside owner 300 was stored and that no next screen was started. StubServer is
 * stopped after each test.
 */
package com.selterio.views;

import android.view.View;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.selterio.views.AccountTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrGetLicenseTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void refusedTokenShowsTheErrorAndActivatesNothing() throws Exception {
        PackageTestSupport.start(true);
        final ScrGetLicense screen = Robolectric.buildActivity(ScrGetLicense.class).setup().get();
        View activate = screen.findViewById(R.id.bt_activate);
        assertFalse(activate.isEnabled());
        AccountTestSupport.type(screen, R.id.et_license_token, "ABCD-1234");
        assertTrue(activate.isEnabled());
        activate.performClick();
        final String refused = screen.getString(R.string.err_invalid_license_token);
        // The refusal text is compared inside waitFor and then asserted again, so a timeout still
        // reports both the expected and the actual text.
        waitFor(() -> refused.equals(AccountTestSupport.text(screen, R.id.tv_status)));
        assertEquals(refused, ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
        assertTrue(activate.isEnabled());
        assertEquals(0, new LicenseTable().load("ownerId != ?", new String[]{"300"}, null, null, null, null).size()); // 300: the configured free package
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
