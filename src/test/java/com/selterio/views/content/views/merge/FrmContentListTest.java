/*
 * Robolectric tests of the content list in ScrBase and of the search screen it opens. Each test
 * seeds packages, or loads one from a StubServer started on demand, then sets the last viewed
 * screen to 3 and builds ScrBase. Search is reached by sending the search menu item to the
 * fragment in fragment_container and building ScrSearch from the intent it started. The tests
 * cover drilling into packages, searches with and without hits, Add to cart when signed out,
 * unsubscribing and cancelling a download. The package config is reset after each test.
 */
package com.selterio.views.content.views.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evmevia.customsearch.views.ScrSearch;
import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.models.AppConfig;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.data.models.ROSettings;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.rodataprovider.notification.RODataProviderNotifierFactory;
import com.selterio.stub.StubServer;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.ScrBase;
import com.selterio.views.content.views.ContentTestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FrmContentListTest {

    @After
    public void tearDown() {
        ContentTestHost.reset();
    }

    @Test
    public void listsPackagesOpensChildrenAndSearchFindsAnItemByName() throws Exception {
        // Package 100 is seeded last, so it ends as the current package, while both packages
        // appear in the list.
        ContentTestHost.seed("200", 0);
        ContentTestHost.seed("100", 0);
        ConfigProvider.getInstance().setLastViewedPackageScreen(3);
        ActivityController<ScrBase> screen = Robolectric.buildActivity(ScrBase.class).setup();
        ScrBase base = screen.get();
        assertTrue(ContentTestHost.texts(base).toString(),
                ContentTestHost.texts(base).containsAll(Arrays.asList("Mathematics Basics", "English Grammar")));
        // Opening English Grammar shows its children Nouns and Verbs.
        ContentTestHost.click(base, "English Grammar");
        assertTrue(ContentTestHost.texts(base).toString(), ContentTestHost.texts(base).containsAll(Arrays.asList("Nouns", "Verbs")));

        Fragment list = base.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.search_menu));
        Intent intent = Shadows.shadowOf(base).getNextStartedActivity();
        assertEquals(ScrSearch.class.getName(), intent.getComponent().getClassName());
        ActivityController<ScrSearch> controller = Robolectric.buildActivity(ScrSearch.class, intent).setup();
        ScrSearch search = controller.get();
        EditText query = (EditText) search.findViewById(R.id.et_search);
        // The lower-case query verb finds Verbs and not its sibling Nouns.
        query.setText("verb");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(ContentTestHost.texts(search).contains("Verbs"));
        assertFalse(ContentTestHost.texts(search).contains("Nouns"));
        // The cart badge added beside the field leaves it its width, so a next word can be typed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Compared against half the display width in pixels, after the 100 ms idle has let the
        // badge be laid out.
        assertTrue(query.getWidth() > search.getResources().getDisplayMetrics().widthPixels / 2);
        controller.destroy();
        screen.destroy();
    }

    /** A search with no hit shows the result screen's error view; the next search with a hit hides it. */
    @Test
    public void searchWithNoHitShowsTheErrorView() throws Exception {
        ContentTestHost.seed("200", 0);
        ConfigProvider.getInstance().setLastViewedPackageScreen(3);
        ActivityController<ScrBase> screen = Robolectric.buildActivity(ScrBase.class).setup();
        ContentTestHost.click(screen.get(), "English Grammar");
        screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container).onOptionsItemSelected(new RoboMenuItem(R.id.search_menu));
        ActivityController<ScrSearch> controller = Robolectric.buildActivity(ScrSearch.class, Shadows.shadowOf(screen.get()).getNextStartedActivity()).setup();
        // search is called directly here instead of typing into the field and sending the IME
        // action.
        controller.get().search("xyz");
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.error_view).getVisibility());
        controller.get().search("verb");
        assertEquals(View.GONE, controller.get().findViewById(R.id.error_view).getVisibility());
        controller.destroy();
        screen.destroy();
    }

    /** Signed out, Add to cart in the search results asks to log in, as in the content list. */
    @Test
    public void addToCartInSearchResultsAsksASignedOutUserToLogIn() throws Exception {
        // The package with its plans, from the stand-in: Add to cart shows for a package with plans.
        String server = StubServer.start(0);
        // The config is fetched from the server's /config and installed before any package data is
        // requested.
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject(MasterDataProvider.httpRequest("GET", server + "/config"))));
        final boolean[] loaded = new boolean[1];
        // The listener only flags that the notifier fired; the loop below waits on that flag.
        RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).registerListener((type, data) -> {
            loaded[0] = true;
            return 3;
        }, 1);
        MasterDataProvider.getInstance(null).getData("100");
        // Polls up to 800 times at 25 ms, about 20 s, running main-thread work each turn so
        // notifications posted there are delivered.
        for (int i = 0; i < 800 && !loaded[0]; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // As the splash leaves them: the user's locale, no options screen.
        ROSettings.getInstance().setUserLocale("en");
        ROSettings.getInstance().setShowOptionScreen(false);
        ConfigProvider.getInstance().setLastViewedPackageScreen(3);
        // ScrBase is built only after the data has arrived and the settings have been written.
        ActivityController<ScrBase> screen = Robolectric.buildActivity(ScrBase.class).setup();
        screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container).onOptionsItemSelected(new RoboMenuItem(R.id.search_menu));
        ActivityController<ScrSearch> controller = Robolectric.buildActivity(ScrSearch.class, Shadows.shadowOf(screen.get()).getNextStartedActivity()).setup();
        // The query basics is meant to hit the package loaded above, whose result row is then
        // clicked by its Add to cart text.
        controller.get().search("basics");
        ContentTestHost.click(controller.get(), "Add to cart");
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(com.evmevia.contentviewer.R.id.tv_dialog_msg);
        assertEquals(controller.get().getString(R.string.login_required_message), message.getText().toString());
        // The dialog is cancelled before the activities are destroyed.
        ShadowDialog.getLatestDialog().findViewById(com.evmevia.contentviewer.R.id.btn_dialog_cancel).performClick();
        controller.destroy();
        screen.destroy();
        StubServer.stop();
    }

    @Test
    public void unsubscribeMarksTheLicenceUnsubscriptionPending() throws Exception {
        String server = StubServer.start(0);
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject(MasterDataProvider.httpRequest("GET", server + "/config"))));
        ContentTestHost.seed("100", 0);
        // The license starts with status 1, and handleUnsubscribe is called directly with package
        // 100 rather than through the menu.
        new LicenseTable().save(new License(new JSONObject().put("ownerId", "100").put("licenseKey", "K100").put("status", 1)));
        ConfigProvider.getInstance().setLastViewedPackageScreen(3);
        ActivityController<ScrBase> screen = Robolectric.buildActivity(ScrBase.class).setup();
        FrmContentList list = (FrmContentList) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        list.handleUnsubscribe(PackageManager.getInstance().getPackageByPackageId("100"));
        // Polls up to 800 times at 25 ms, about 20 s, for status 3, then asserts so a timeout
        // fails with the actual status.
        for (int i = 0; i < 800 && LicenseManager.getInstance().getLicenseByPackageId("100").getStatus() != 3; i++) {
            Thread.sleep(25);
        }
        assertEquals(3, LicenseManager.getInstance().getLicenseByPackageId("100").getStatus());
        screen.destroy();
        StubServer.stop();
    }

    /** A row shown again while its item downloads still cancels the download from its button. */
    @Test
    public void rowShownAgainDuringItsDownloadCancelsIt() throws Exception {
        // Set before StubServer.start and cleared in finally, so the property does not leak into
        // later tests; the finally block also stops the server on failure.
        System.setProperty("downloadSeconds", "30");
        String server = StubServer.start(0);
        try {
            ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject(MasterDataProvider.httpRequest("GET", server + "/config"))));
            ContentTestHost.seed("300", 0);
            new LicenseTable().save(new License(new JSONObject().put("ownerId", "300").put("licenseKey", "K300").put("status", 1)));
            ConnectivityManager network = (ConnectivityManager) MainApplication.sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reports a connected Wi-Fi network as active before the download is queued.
            Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            ROSettings.getInstance().writeDefaultSettings();
            ConfigProvider.getInstance().setLastViewedPackageScreen(3);
            ScrBase base = Robolectric.buildActivity(ScrBase.class).setup().get();
            // Clicks down through the levels to Animals, whose rows carry the download button.
            for (String level : new String[]{"Science Sampler", "Living things", "Animals"}) {
                ContentTestHost.click(base, level);
            }
            ContentTestHost.click(base, base.getString(R.string.add_to_q));
            // The test waits for the button to show its cancel text before it leaves the level.
            assertEquals(base.getString(R.string.cancle_dwnld), label(base, base.getString(R.string.cancle_dwnld)));
            // Back leaves Animals, and clicking it again builds its row anew while the download is
            // still running.
            base.onBackPressed();
            ContentTestHost.click(base, "Animals");
            ContentTestHost.click(base, base.getString(R.string.cancle_dwnld));
            assertEquals(base.getString(R.string.add_to_q), label(base, base.getString(R.string.add_to_q)));
            // After the cancel, the button reads add to queue again and the cache manager holds no
            // current download request.
            assertEquals(null, com.evmevia.cachemanager.featurecontrollers.CMController.getInstance().getCurrentDownloadRequest());
        } finally {
            System.clearProperty("downloadSeconds");
            StubServer.stop();
        }
    }

    /** The first row's download button label, once it reads as expected or after 10 s. */
    private static String label(ScrBase base, String expected) throws Exception {
        for (int i = 0; i < 400 && !ContentTestHost.texts(base).contains(expected); i++) {
            Thread.sleep(25);
        }
        // Returns the fifth shown text even when the wait timed out, so the caller's assertEquals
        // reports what the row shows instead.
        return ContentTestHost.texts(base).get(4);
    }
}
