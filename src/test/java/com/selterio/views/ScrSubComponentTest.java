/*
 * Robolectric tests of the screens reached by subcomponent id and of the first-visit options
 * screen, with a server started and stopped around each test. open starts ScrSubComponent with an
 * id in its intent. shown returns the class of the fragment in fragment_container, so a test can
 * check which screen an id selects.
 */
package com.selterio.views;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.selterio.R;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.data.models.ROSettings;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.selterio.views.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrSubComponentTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    private static ScrSubComponent open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrSubComponent.class).putExtra(ScrSubComponent.SUBCOMPONENT_ID, id);
        return start(ScrSubComponent.class, intent);
    }

    private static Class<?> shown(ScrSubComponent screen) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Throws NullPointerException when no fragment is in the container.
        return fragment.getClass();
    }

    @Test
    public void subComponentIdPicksTheScreen() {
        // Id 0 selects the settings fragment and id 3 the recordings fragment; each open builds a
        // new activity.
        assertEquals(FrmSettings.class, shown(open(0)));
        assertEquals(FrmMyRecordings.class, shown(open(3)));
    }

    @Test
    public void aboutUsShowsContactsAndOpensTerms() {
        ScrSubComponent screen = open(1);
        assertEquals(FrmBaseAboutUs.class, shown(screen));
        assertEquals(ConfigProvider.getInstance().getContactPhoneNumber(), text(screen, R.id.tv_about_phone));
        assertEquals(screen.getString(R.string.component_aboutus), text(screen, R.id.toolbar_title));
        screen.findViewById(R.id.ll_terms_of_use).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Terms of use starts an ACTION_VIEW intent whose data is the parsed terms link string.
        assertEquals(Uri.parse(screen.getString(R.string.terms_of_service_link)), web.getData());
    }

    /** The first visit shows the options; free packages opens the free package list (two in the stand-in), the configured one licensed. */
    @Test
    public void optionsScreenRecordsChoiceAndRestarts() throws Exception {
        PackageTestSupport.load("300");
        ScrBase base = start(ScrBase.class, null);
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FrmOption);
        // Category 100 and type 1201 are the same numbers ContentTestHost reports for back clicks;
        // on the options screen this event shows the exit message as a toast.
        ROMainNotifierFactory.getInstance().getNotifier(100).eventNotify(1201, null);
        assertEquals(base.getString(R.string.msg_exit_dlg), ShadowToast.getTextOfLatestToast());
        base.findViewById(R.id.btn_show_free_packages).performClick();
        // Besides the finish and the ScrSplash restart, the choice is checked in three singletons:
        // last viewed screen 0, a FREE-300 license for package 300, and the options screen turned
        // off.
        assertEquals(0, ConfigProvider.getInstance().getLastViewedPackageScreen());
        assertEquals("FREE-300", LicenseManager.getInstance().getLicenseByPackageId("300").getLicenseKey());
        assertFalse(ROSettings.getInstance().isOptionEnabled());
        assertTrue(base.isFinishing());
        assertEquals(ScrSplash.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
    }
}
