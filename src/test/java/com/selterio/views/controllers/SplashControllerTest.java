/*
 * Robolectric tests of the splash start-up: each test prepares settings and either a loopback
 * StubServer or a configuration, builds ScrSplash, and checks which dialog shows or which activity
 * starts next. The listener on notifier 112 appends the owner of every type-0 event to mStages, so
 * the order in which start-up stages reported can be compared as text such as "[1, 3, 4]". setUp
 * nulls the settings singletons and registers that listener. splash() builds activities and
 * collects their controllers. tearDown waits out the splash timers, stops the server and
 * unregisters every collected controller.
 */
package com.selterio.views.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evmevia.notification.IEventListener;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.initializer.InitializerEventObject;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.database.UserTable;
import com.selterio.rodataprovider.data.models.AppConfig;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.User;
import com.selterio.rodataprovider.dataproviders.AppConfigSettings;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.stub.StubServer;
import com.selterio.views.ScrBase;
import com.selterio.views.ScrGetLicense;
import com.selterio.views.ScrLogin;
import com.selterio.views.ScrSplash;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashControllerTest {

    /**
     * Stage owners in the order they arrived; the tests compare it through List.toString, so "[1,
     * 3]" means stage 1 reported before stage 3 and nothing else reported.
     */
    private final List<String> mStages = new ArrayList<>();
    /**
     * Every controller that splash() produced, kept so that tearDown can unregister its listeners;
     * the last element is the one splash() just returned.
     */
    private final List<SplashController> mControllers = new ArrayList<>();
    /**
     * Wall-clock time of the latest built splash activity. tearDown sleeps until 2500 ms after it,
     * and setting it to 0 makes that wait zero.
     */
    private long mLastCreated;
    private final IEventListener mStageListener = new IEventListener() {
        @Override
        public int eventNotify(int eventType, Object data) {
            // Only type-0 events are recorded. The cast assumes their data is an
            // InitializerEventObject, so any other data on that event type would throw
            // ClassCastException inside the notifier.
            if (eventType == 0) {
                mStages.add("" + ((InitializerEventObject) data).getEventOwner());
            }
            return 3;
        }
    };

    /** The settings singletons keep the preferences of an earlier test's app: start each test afresh. */
    @Before
    public void setUp() throws Exception {
        // ConfigProvider keeps its instance in sConfigProvider and the other classes use
        // sInstance. If any of these fields is renamed, getDeclaredField throws
        // NoSuchFieldException and every test fails in setup.
        for (Class<?> type : new Class<?>[]{LicenseSettings.class, AppConfigSettings.class, ConfigProvider.class,
                com.selterio.data.dataproviders.UserSettings.class, com.selterio.data.models.ROSettings.class}) {
            java.lang.reflect.Field field = type.getDeclaredField(type == ConfigProvider.class ? "sConfigProvider" : "sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Clears a validation error code that the LicenseManager singleton would otherwise carry
        // over from an earlier test.
        LicenseManager.getInstance().setLicenseValidationErrorCode(0);
        // The UpdateController singleton outlives each test, so an upgrade response stored by an
        // earlier start is cleared here by reflection.
        java.lang.reflect.Field update = UpdateController.class.getDeclaredField("mUpgradeDetailsResponse");
        update.setAccessible(true);
        update.set(UpdateController.getInstance(), null);
        // tearDown unregisters this same listener instance, which is why it is a final field
        // rather than a new object per call.
        ROMainNotifierFactory.getInstance().getNotifier(112).registerListener(mStageListener, 1);
    }

    /** Lets the splash timers of this test's controllers run out before the next test grants permissions. */
    @After
    public void tearDown() throws InterruptedException {
        // For example, if the last splash was created 1000 ms ago, this sleeps 1500 ms. If more
        // than 2500 ms have passed, or mLastCreated is 0, Math.max gives 0 and there is no wait.
        Thread.sleep(Math.max(0, mLastCreated + 2500 - System.currentTimeMillis()));
        ROMainNotifierFactory.getInstance().getNotifier(112).unRegisterListener(mStageListener);
        // StubServer.stop does nothing when no server was started, so tests that never start one
        // are covered too.
        StubServer.stop();
        // This covers both kinds of controller: those read from a set-up activity and those built
        // with new SplashController.
        for (SplashController controller : mControllers) {
            controller.unregisterListeners();
            controller.unRegisterDateChangedListener();
        }
    }

    /** A splash screen, resumed (with its own controller) or only created (with a new one). */
    private SplashController splash(boolean resumed) throws Exception {
        // buildActivity only wraps the activity; no lifecycle method has run yet.
        ActivityController<ScrSplash> activity = Robolectric.buildActivity(ScrSplash.class);
        mLastCreated = System.currentTimeMillis();
        // With resumed set, setup() takes the activity through create, start and resume, and the
        // activity's own private mSplashController is read by reflection. Otherwise the activity
        // is only created, and the test works with a separate controller built on it, not with any
        // controller the activity made.
        if (resumed) {
            java.lang.reflect.Field field = ScrSplash.class.getDeclaredField("mSplashController");
            field.setAccessible(true);
            mControllers.add((SplashController) field.get(activity.setup().get()));
        } else {
            mControllers.add(new SplashController(activity.create().get()));
        }
        return mControllers.get(mControllers.size() - 1);
    }

    private ScrSplash startSplash(String configUrl) throws Exception {
        // Both the config URL and the storage permission are set before the activity exists, so
        // the start-up sees them from its first step.
        AppConfigSettings.getInstance().setConfigApiUrl(configUrl);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return splash(true).mScrSplash;
    }

    /**
     * Polls at most 300 times, 50 ms apart (about 15 s). Each pass idles the main looper so that
     * work posted from background threads, such as stub-server answers, can run. Only a dialog
     * that is still showing counts; otherwise it fails with AssertionError.
     */
    private static Dialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.evmevia.contentviewer.R.id.tv_dialog_title)).getText().toString();
    }

    @Test
    public void startRunsEachStageThenOffersUpdateThenOpensLogin() throws Exception {
        // StubServer.start(0) picks a free port and returns a base URL ending in /api, and
        // "/config" is the route that serves the configuration pointing back at this server.
        ScrSplash splash = startSplash(StubServer.start(0) + "/config");
        Dialog dialog = waitForDialog();
        assertEquals(splash.getString(R.string.update_dialog_title), title(dialog));
        assertEquals("[1, 3, 4]", mStages.toString());

        // The next activity starts only after the update dialog is cancelled. If nothing had
        // started, getNextStartedActivity would return null and the next line would throw.
        dialog.findViewById(com.evmevia.contentviewer.R.id.btn_dialog_cancel).performClick();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(ScrLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(SplashController.SHOW_SKIP, false));
        assertEquals(1, ConfigProvider.getInstance().getLicenseType());
    }

    @Test
    public void setBackDateStopsTheStartWithTheDateDialog() throws Exception {
        // The stored timestamp is set 86400000 ms (24 h) ahead of now, so the device clock looks
        // set back. The test expects the date dialog after stages 1 and 3, with stage 4 never
        // reported.
        LicenseSettings.getInstance().setCurrentTimeStamp(new com.selterio.utils.EncryptDecryptHelper()
                .encodeData(System.currentTimeMillis() + 86400000L));
        ScrSplash splash = startSplash(StubServer.start(0) + "/config");
        assertEquals(splash.getString(R.string.err_invalid_date), title(waitForDialog()));
        assertEquals("[1, 3]", mStages.toString());
    }

    @Test
    public void serverDownShowsTheConfigurationError() throws Exception {
        // Nothing listens on port 1 of localhost, so the configuration request fails and only
        // stage 1 reports.
        ScrSplash splash = startSplash("http://localhost:1/api/config");
        assertEquals(splash.getString(R.string.config_error_dialog_header), title(waitForDialog()));
        assertEquals("[1]", mStages.toString());
    }

    @Test
    public void failingMetadataStageShowsItsError() throws Exception {
        // The server is localhost:1, so the metadata request cannot connect and the metadata error
        // is what the test expects.
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject().put("dataProviderSource", 2)
                .put("serverProtocol", "http").put("serverIp", "localhost").put("serverPort", "1")));
        SplashController controller = splash(true);
        ScrSplash splash = controller.mScrSplash;
        // The controller has to be listening before the flow runs, or it would not hear the
        // failure. The error is read from the message view tv_dialog_msg, not from the title.
        controller.registerListeners();
        com.selterio.initializer.ApplicationInitializer.getInstance().executeMetadataFlow();
        Dialog dialog = waitForDialog();
        assertEquals(splash.getString(R.string.err_metadata_network),
                ((TextView) dialog.findViewById(com.evmevia.contentviewer.R.id.tv_dialog_msg)).getText().toString());
        assertEquals("[5]", mStages.toString());
    }

    @Test
    public void rootedDeviceGetsOnlyTheRootDialog() throws Exception {
        // The Build.TAGS value "test-keys" is what this test uses to make the device look rooted.
        // The activity is only created, and the root dialog is the one expected.
        org.robolectric.shadows.ShadowBuild.setTags("test-keys");
        ScrSplash splash = splash(false).mScrSplash;
        assertEquals(splash.getString(R.string.rooted_device_dialog_heading), title(waitForDialog()));
        // Zero makes tearDown skip its 2500 ms wait for this test.
        mLastCreated = 0;
    }

    /** The route once the start-up is done, by licence type, saved user and licences. */
    private Intent route(int licenseType, boolean savedUser, String licensedPackage) throws Exception {
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject().put("licenseType", licenseType)
                .put("dataProviderSource", 2).put("catalogEnabled", true).put("freePackageEnabled", true)));
        ConfigProvider.getInstance().setLastViewedPackageScreen(-1);
        if (savedUser) {
            // The saved user row and the stored e-mail use the same address as the licence's
            // userId.
            new UserTable().save(new User(new JSONObject().put("userId", "ana@example.com").put("firstName", "Ana")));
            com.selterio.data.dataproviders.UserSettings.getInstance().setUserEmail("ana@example.com");
        }
        if (licensedPackage != null) {
            new LicenseTable().save(new License(new JSONObject().put("ownerId", licensedPackage).put("purchasePackageId", licensedPackage)
                    .put("licenseKey", "KEY-" + licensedPackage).put("userId", "ana@example.com").put("status", 1).put("expiryDate", "0")));
        }
        SplashController controller = splash(false);
        controller.handleMetadataReadSuccess();
        return Shadows.shadowOf(controller.mScrSplash).getNextStartedActivity();
    }

    @Test
    public void deviceLicenceRoutes() throws Exception {
        // With dataProviderSource 2 the device licence leads to ScrBase and screen 0. With source
        // 1 it leads to ScrGetLicense. Because getBooleanExtra is given true as its default, the
        // Skip_Login check passes only if the extra is present and false.
        Intent next = route(0, false, null);
        assertEquals(ScrBase.class.getName(), next.getComponent().getClassName());
        assertEquals(0, ConfigProvider.getInstance().getLastViewedPackageScreen());
        // This replaces the first configuration entirely; the catalogue and free-package flags are
        // not set here.
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject().put("licenseType", 0).put("dataProviderSource", 1)));
        SplashController controller = splash(false);
        controller.handleMetadataReadSuccess();
        next = Shadows.shadowOf(controller.mScrSplash).getNextStartedActivity();
        assertEquals(ScrGetLicense.class.getName(), next.getComponent().getClassName());
        assertEquals(false, next.getBooleanExtra("Skip_Login", true));
    }

    @Test
    public void userLicenceRoutes() throws Exception {
        // Three routes for licence type 1: with no saved user it goes to login, with a saved user
        // it goes to ScrBase on screen 1, and with a licence for "100" as well it goes to ScrBase
        // on screen 2.
        assertEquals(ScrLogin.class.getName(), route(1, false, null).getComponent().getClassName());
        Intent next = route(1, true, null);
        assertEquals(ScrBase.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ConfigProvider.getInstance().getLastViewedPackageScreen());
        // The last collected controller is the one route() just built, so this checks that the
        // splash finished itself when it moved on.
        assertTrue(mControllers.get(mControllers.size() - 1).mScrSplash.isFinishing());
        next = route(1, true, "100");
        assertEquals(ScrBase.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ConfigProvider.getInstance().getLastViewedPackageScreen());
    }
}
