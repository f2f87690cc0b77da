/*
 * Shared steps for the account and main-screen tests: starting screens, running the stub server
 * with the configuration read from it, adding accounts and polling for asynchronous results. A
 * test calls startServer before its screens and stopServer afterwards. stopServer tears down every
 * screen opened through start and resets the singletons, so state does not leak between tests.
 */
package com.selterio.views;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selterio.data.dataproviders.UserSettings;
import com.selterio.rodataprovider.data.models.AppConfig;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.stub.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the account and main-screen tests: the back-end stand-in and waiting for its answers. */
final class AccountTestSupport {

    /**
     * Controllers of every screen opened through start, kept so stopServer can take each through
     * pause, stop and destroy; cleared there.
     */
    private static final List<ActivityController<?>> sStarted = new ArrayList<>();

    private AccountTestSupport() {
    }

    /** Starts a screen; stopServer ends it, so its listeners leave the shared notifiers. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sStarted.add(controller);
        return controller.get();
    }

    /** Starts the stand-in and points the configuration at it, as the splash's config step does. */
    static void startServer() throws Exception {
        // The address returned by the stub is the base for the config request below.
        String base = StubServer.start(0);
        ConfigProvider.getInstance().init(RuntimeEnvironment.getApplication());
        // The configuration comes from the stub's /config answer over HTTP, so the app under test
        // talks to the stub for later calls.
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject(MasterDataProvider.httpRequest("GET", base + "/config"))));
        ConfigProvider.getInstance().loadPackageConfig(ConfigProvider.DEFAULT_PACKAGE_ID);
    }

    /** Stops the stand-in and drops the configuration and user settings these tests set, so later tests start clean. */
    static void stopServer() throws Exception {
        StubServer.stop();
        for (ActivityController<?> controller : sStarted) {
            // Destroying each screen removes its listeners from the shared notifiers before the
            // next test registers its own.
            controller.pause().stop().destroy();
        }
        sStarted.clear();
        // Each static field whose type is the class itself holds its single instance; setting it
        // to null makes the next getInstance build a fresh one. field.set(null, ...) addresses
        // static fields.
        for (Class<?> singleton : new Class<?>[]{ConfigProvider.class, UserSettings.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Builds an account with fixed profile fields and registers it in the stub under its email;
     * the returned object lets the caller change it further.
     */
    static JSONObject addAccount(String email, String password, boolean mustChange) throws Exception {
        JSONObject account = new JSONObject().put("userId", email).put("password", password).put("mustChange", mustChange)
                .put("firstName", "Ana").put("lastName", "Ray").put("address", "Lisbon").put("phnNumber", "").put("gender", "F");
        StubServer.get().accounts.put(email, account);
        return account;
    }

    /**
     * Polls up to 800 times at 25 ms, about 20 seconds, idling the main looper each round so
     * posted callbacks run. It returns quietly on timeout, so the caller's next assertion reports
     * the failure.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // Idling lets work posted by text watchers run before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
