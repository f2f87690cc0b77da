/*
 * Checks the refusal path of license activation against StubServer. The config is fetched from the
 * server's /config endpoint and loaded into ConfigProvider before the screen is built. The token
 * is then typed and the activate button clicked, and the test polls until the status text shows
 * the invalid-token error. tearDown stops the server after each test even when an assertion fails.
 */
package com.selterio.views.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selterio.R;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.models.AppConfig;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.stub.StubServer;
import com.selterio.views.ScrGetLicense;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GetLicenseControllerTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void refusedTokenShowsTheAppError() throws Exception {
        String base = StubServer.start(0);
        ConfigProvider.getInstance().init(RuntimeEnvironment.getApplication());
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject(MasterDataProvider.httpRequest("GET", base + "/config"))));
        ScrGetLicense screen = Robolectric.buildActivity(ScrGetLicense.class).setup().get();
        ((TextView) screen.findViewById(R.id.et_license_token)).setText("ABCD-1234");
        assertTrue(screen.findViewById(R.id.bt_activate).isEnabled());
        screen.findViewById(R.id.bt_activate).performClick();

        String expected = screen.getString(R.string.err_invalid_license_token);
        TextView status = (TextView) screen.findViewById(R.id.tv_status);
        // Polls up to 800 times at 25 ms, about 20 s, idling the main looper so the request's
        // result reaches the status view.
        for (int i = 0; i < 800 && !expected.contentEquals(status.getText()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, status.getText().toString());
        // After the refusal the button must be usable again, and no license other than the
        // configured free one may have been stored.
        assertTrue(screen.findViewById(R.id.bt_activate).isEnabled());
        assertEquals(0, new LicenseTable().load("ownerId != ?", new String[]{"300"}, null, null, null, null).size()); // 300: the configured free package
    }
}
