/*
 * Runs the licence stage of ApplicationInitializer against StubServer. start drops the licence and
 * user settings, loads configuration from the stub's /config, sets the login state and email,
 * stores licence KEY-100, then listens on notifier 112 while the validation flow runs.
 * runLicenceStage waits for event 4 and expects exactly events 0, 1, 4 and valid licence settings
 * afterwards; each test then reads what happened to the stored licence.
 */
package com.selterio.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evmevia.notification.IEventListener;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.models.AppConfig;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.User;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationInitializerTest {

    /**
     * Event types from notifier 112 in arrival order; cleared before each licence stage.
     */
    private final List<Integer> mEvents = new ArrayList<>();
    private final IEventListener mListener = new IEventListener() {
        @Override
        public int eventNotify(int eventType, Object data) {
            mEvents.add(eventType);
            return 3;
        }
    };

    @After
    public void tearDown() {
        // Unregistered and the stub stopped after every test, so a failing test does not leave the
        // listener or the server to the next one.
        ROMainNotifierFactory.getInstance().getNotifier(112).unRegisterListener(mListener);
        StubServer.stop();
    }

    private ApplicationInitializer start(boolean loggedIn, String expiry) throws Exception {
        // Both singletons are dropped so the settings written below start from a new object.
        for (Class<?> type : new Class<?>[]{LicenseSettings.class, UserSettings.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        String base = StubServer.start(0);
        ConfigProvider.getInstance().init(RuntimeEnvironment.getApplication());
        // The configuration comes from the stub itself, so its server address fields point at the
        // stub.
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject(MasterDataProvider.httpRequest("GET", base + "/config"))));
        UserSettings.getInstance().setIsUserLoggedIn(loggedIn);
        UserSettings.getInstance().setUserEmail("ana@example.com");
        new LicenseTable().save(new License(new JSONObject().put("ownerId", "100").put("purchasePackageId", "100")
                .put("licenseKey", "KEY-100").put("userId", "ana@example.com").put("status", 1).put("expiryDate", expiry)));
        ApplicationInitializer initializer = ApplicationInitializer.getInstance();
        // The settings are invalid before the flow, so the licence stage has work to do.
        assertFalse(initializer.isLicenseSettingsValid());

        // Registered only now, so the events recorded are those of the licence stage.
        ROMainNotifierFactory.getInstance().getNotifier(112).registerListener(mListener, 1);
        runLicenceStage(initializer);
        return initializer;
    }

    private void runLicenceStage(ApplicationInitializer initializer) throws Exception {
        mEvents.clear();
        initializer.executeLicenseValidationFlow();
        // Up to 800 rounds of 25 ms, about 20 seconds, idling the main looper so events posted
        // there arrive; it stops once event 4 is seen.
        for (int i = 0; i < 800 && !mEvents.contains(4); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Compared as a whole list, so an extra, missing or reordered event fails.
        assertEquals("[0, 1, 4]", mEvents.toString());
        assertTrue(initializer.isLicenseSettingsValid());
        assertFalse(initializer.isValidationTimeElapsed());
    }

    /** The licence stage asks the licence server again; it refuses, so a licence kept on the device is dropped. */
    @Test
    public void licenceStageSyncsWithTheRefusingServer() throws Exception {
        start(true, "0");
        assertEquals(null, LicenseManager.getInstance().getLicenseByKey("KEY-100"));
    }

    /** The server refuses to validate, so the device's own check runs and catches the expired licence. */
    @Test
    public void refusedValidationFallsBackToTheOfflineCheck() throws Exception {
        start(false, String.valueOf(System.currentTimeMillis() - 1000));
        // The licence is kept, with its status changed from 1 to 1002 by the offline check.
        assertEquals(1002, LicenseManager.getInstance().getLicenseByKey("KEY-100").getStatus());
    }

    /** A sign-in makes the licence settings invalid before the cycle ends, so the licence stage asks again for the new user. */
    @Test
    public void signInMakesTheLicenceSettingsInvalid() throws Exception {
        ApplicationInitializer initializer = start(false, "0");
        // The sign-in uses the same email the stored licence carries.
        new UserManager().loginUser(new User(new JSONObject().put("userId", "ana@example.com")));
        assertFalse(initializer.isLicenseSettingsValid());
        assertFalse(initializer.isValidationTimeElapsed());
        // The second run must again end with events 0, 1, 4 and valid settings.
        runLicenceStage(initializer);
        assertEquals(null, LicenseManager.getInstance().getLicenseByKey("KEY-100"));
    }
}
