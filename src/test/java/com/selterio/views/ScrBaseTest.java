/*
 * Checks ScrBase, the main screen with the navigation drawer. It covers which activity or fragment
 * each drawer item opens for signed-in and signed-out users, and the back-button order. It also
 * covers breadcrumb navigation, the dialog shown by launchHelpScreen, and the content and
 * assessment items that config adds. setUp starts StubServer and turns off the option screen
 * before any test opens ScrBase. open logs a user in first when asked, so the drawer is built for
 * that sign-in state. Helpers click items at the positions DrawerManager reports, then read the
 * started intent or the fragment in fragment_container.
 */
package com.selterio.views;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.selterio.R;
import com.selterio.data.models.ROSettings;
import com.selterio.featurecontrollers.DrawerManager;
import com.selterio.featurecontrollers.DrawerManager.DrawerMenuType;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.rodataprovider.data.models.AppConfig;
import com.selterio.rodataprovider.data.models.User;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.features.assessment.views.FrmAssessmentHome;
import com.selterio.stub.StubServer;
import com.selterio.views.content.views.merge.FrmContentList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.selterio.views.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrBaseTest {

    private ScrBase mBase;

    @Before
    public void setUp() throws Exception {
        startServer();
        ROSettings.getInstance().setShowOptionScreen(false);
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    private void open(boolean loggedIn) throws Exception {
        if (loggedIn) {
            new UserManager().loginUser(new User(addAccount("ana@example.com", "secret1", false)));
        }
        // Started only after any login, so the drawer and first fragment match the sign-in state.
        mBase = start(ScrBase.class, null);
    }

    private Intent clickItem(DrawerMenuType type) {
        ListView list = (ListView) mBase.findViewById(R.id.lvExp);
        // The position comes from DrawerManager, which returns -1 for an item the drawer does not
        // have.
        int position = DrawerManager.getInstance().getLocationOfDrawerItem(type);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idles 400 ms so delayed actions after the click run. The returned intent is consumed and
        // is null when the item swaps a fragment instead of starting an activity.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        return shadowOf(mBase).getNextStartedActivity();
    }

    /** Robolectric draws nothing, so the drawer's slide is finished by hand. */
    private void settleDrawer() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // computeScroll moves the drawer's scroller along so its visibility reflects the finished
        // slide.
        mBase.findViewById(R.id.navigation_drawer).computeScroll();
    }

    private Class<?> shownFragment() {
        Fragment fragment = mBase.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment == null ? null : fragment.getClass();
    }

    private static int subComponent(Intent intent) {
        assertEquals(ScrSubComponent.class.getName(), intent.getComponent().getClassName());
        // Asserts the intent targets ScrSubComponent and returns its sub-component id, or -1 when
        // the extra is missing.
        return intent.getIntExtra(ScrSubComponent.SUBCOMPONENT_ID, -1);
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        open(true);
        // Recordings, settings and about open ids 3, 0 and 1; the email header below opens 2.
        assertEquals(3, subComponent(clickItem(DrawerMenuType.MyRecordings)));
        assertEquals(0, subComponent(clickItem(DrawerMenuType.Settings)));
        assertEquals(1, subComponent(clickItem(DrawerMenuType.AboutUs)));
        assertEquals(ScrGetLicense.class.getName(), clickItem(DrawerMenuType.PackageActivation).getComponent().getClassName());
        // My packages starts no activity, only swaps in FrmMyPackage.
        assertNull(clickItem(DrawerMenuType.MyPackages));
        assertEquals(FrmMyPackage.class, shownFragment());
        clickItem(DrawerMenuType.Catalog);
        // The catalogue item may show either of the two fragments.
        assertTrue(shownFragment() == FrmCatalog.class || shownFragment() == FrmGroup.class);
        mBase.findViewById(R.id.rl_user_email).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(2, subComponent(shadowOf(mBase).getNextStartedActivity()));

        // The logout answer may come while clickItem idles; then clickItem has the login intent.
        Intent login = clickItem(DrawerMenuType.LoginLogout);
        if (login == null) {
            waitFor(() -> shadowOf(mBase).peekNextStartedActivity() != null);
            login = shadowOf(mBase).getNextStartedActivity();
        }
        assertEquals(ScrLogin.class.getName(), login.getComponent().getClassName());
        // Logging out finishes ScrBase and clears the stored user.
        assertTrue(mBase.isFinishing());
        assertNull(new UserManager().getUser());
    }

    @Test
    public void loggedOutDrawerOffersFreePackagesAndLogin() throws Exception {
        open(false);
        // With nobody signed in, My packages is absent from the drawer.
        assertEquals(-1, DrawerManager.getInstance().getLocationOfDrawerItem(DrawerMenuType.MyPackages));
        clickItem(DrawerMenuType.FreePackages);
        assertEquals(FrmFreePackage.class, shownFragment());
        assertEquals(ScrLogin.class.getName(), clickItem(DrawerMenuType.LoginLogout).getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerThenPopsThenExitsOnSecondPressWithin3s() throws Exception {
        open(false);
        DrawerManager.getInstance().openDrawer();
        settleDrawer();
        assertTrue(DrawerManager.getInstance().isDrawerVisible());
        // With the drawer open, back only closes it.
        mBase.onBackPressed();
        settleDrawer();
        assertFalse(DrawerManager.getInstance().isDrawerVisible());

        mBase.loadFragment(new Fragment(), true, "page", false);
        ShadowLooper.idleMainLooper();
        // A back-stack page is popped by back without finishing the activity.
        mBase.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(0, mBase.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(mBase.isFinishing());

        // At the root the first press shows the exit toast. After 3.1 s the window has passed, so
        // the next press counts as a first press again; the press right after it exits.
        mBase.onBackPressed();
        assertEquals(mBase.getString(R.string.msg_exit_dlg), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        mBase.onBackPressed();
        assertFalse(mBase.isFinishing());
        mBase.onBackPressed();
        assertTrue(mBase.isFinishing());
    }

    @Test
    public void breadcrumbClickGoesBackToThatLevel() throws Exception {
        // The config is set before open so the started screen is built with it.
        ConfigProvider.getInstance().initConfig(new AppConfig(new JSONObject().put("featureUiType", 1).put("licenseType", 1)));
        open(false);
        // Each load with the last argument true adds a crumb, giving the two rows asserted below.
        mBase.loadFragment(new Fragment(), true, "Level 1", true);
        mBase.loadFragment(new Fragment(), true, "Level 2", true);
        ShadowLooper.idleMainLooper();
        RecyclerView crumbs = (RecyclerView) mBase.findViewById(R.id.rv_breadcrumb);
        // Measured and laid out by hand so the RecyclerView creates its row views; without that
        // getChildAt(0) is null.
        crumbs.measure(1000, 100);
        crumbs.layout(0, 0, 1000, 100);
        assertEquals(2, crumbs.getAdapter().getItemCount());
        // Clicking the first crumb returns to that level, leaving one crumb and one back-stack
        // entry.
        crumbs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, mBase.getBreadcrumbsAdapter().getBreadcrumbsList().size());
        assertEquals(1, mBase.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void packageExpiredDialogLeadsToMyPackages() throws Exception {
        open(true);
        mBase.launchHelpScreen();
        ShadowLooper.idleMainLooper();
        // The OK button of the dialog shown for a signed-in user opens My packages and records
        // screen 2 as last viewed.
        ShadowDialog.getLatestDialog().findViewById(com.evmevia.contentviewer.R.id.btn_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(FrmMyPackage.class, shownFragment());
        assertEquals(2, ConfigProvider.getInstance().getLastViewedPackageScreen());
    }

    @Test
    public void contentAndAssessmentItemsLoadTheirModules() throws Exception {
        // The two keys are added to the server's config file so the drawer has Content and
        // Assessment items to click.
        JSONObject config = StubServer.get().readJson("config.json").put("drawerItemContent", 9).put("drawerItemAssessment", 10);
        ConfigProvider.getInstance().initConfig(new AppConfig(config));
        open(false);
        clickItem(DrawerMenuType.Content);
        assertEquals(FrmContentList.class, shownFragment());
        clickItem(DrawerMenuType.Assessment);
        assertEquals(FrmAssessmentHome.class, shownFragment());
    }
}
