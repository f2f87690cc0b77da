/*
 * Tests the catalogue against the stub server. The screen opens on a list of groups; tapping a
 * group opens its packages with plan choices and an add-to-cart button. The tests check the listed
 * packages, the plan description format, the cart badge, and the login redirect when no user is
 * signed in.
 */
package com.selterio.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selterio.R;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.selterio.views.AccountTestSupport.waitFor;
import static com.selterio.views.PackageTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrmCatalogTest {

    private ScrBase mBase;

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Opens the catalogue: its groups, then the packages of group groupIndex. */
    private RecyclerView openGroup(boolean loggedIn, int groupIndex) throws Exception {
        // loggedIn chooses whether a user is signed in when the stub starts.
        start(loggedIn);
        mBase = Robolectric.buildActivity(ScrBase.class).setup().get();
        mBase.loadCatalog();
        waitFor(() -> shown(mBase) instanceof FrmGroup && shown(mBase).getView() != null);
        RecyclerView groups = (RecyclerView) shown(mBase).getView().findViewById(R.id.rv_group);
        // The stub's catalogue has two groups, so groupIndex is 0 or 1.
        assertEquals(2, groups.getAdapter().getItemCount());
        // The tap goes to iv_dummy inside the group row, which is the view this test clicks to
        // open the group.
        groups.getChildAt(groupIndex).findViewById(R.id.iv_dummy).performClick();
        waitFor(() -> shown(mBase) instanceof FrmCatalog && ((FrmCatalog) shown(mBase)).getAdapter() != null);
        final RecyclerView packages = (RecyclerView) shown(mBase).getView().findViewById(R.id.rv_catalog);
        // Rows bind asynchronously; the wait lasts until the first row's plan selector is shown.
        waitFor(() -> packages.getChildCount() > 0
                && packages.getChildAt(0).findViewById(R.id.rl_select_plan).getVisibility() == View.VISIBLE);
        return packages;
    }

    @Test
    public void groupListsItsPackagesWithPlansAndAddsToTheCart() throws Exception {
        RecyclerView packages = openGroup(true, 1);
        // The free Science Sampler (300) has no plan to buy, so only 200 is listed.
        assertEquals(1, packages.getAdapter().getItemCount());
        View item = packages.getChildAt(0);
        // Package 200 has a monthly and a yearly plan.
        assertEquals(2, ((android.view.ViewGroup) ((android.view.ViewGroup) item.findViewById(R.id.radiogroup)).getChildAt(0)).getChildCount());
        String desc = ((android.widget.TextView) item.findViewById(R.id.tv_plan_desc)).getText().toString();
        // Expects text, a space, a dollar sign, a space and an amount with two decimals, as in
        // "Monthly $ 4.99".
        assertTrue(desc, desc.matches(".+ \\$ \\d+\\.\\d\\d.*"));
        item.findViewById(R.id.btn_add).performClick();
        assertEquals("200", PackageManager.getInstance().getCartList().get(0).getPackage().getId());
        // Once the package is in the cart, its add button is disabled.
        assertFalse(item.findViewById(R.id.btn_add).isEnabled());
        // The cart badge pads the count with a space on each side.
        assertEquals(" 1 ", ((android.widget.TextView) mBase.findViewById(R.id.tv_package_count)).getText().toString());
    }

    @Test
    public void addingWhenLoggedOutSendsToLogin() throws Exception {
        // Group 0 opened with no user signed in.
        RecyclerView packages = openGroup(false, 0);
        packages.getChildAt(0).findViewById(R.id.btn_add).performClick();
        assertEquals(mBase.getString(R.string.login_required_message), dialogMessage());
        // Confirming the dialog opens the login screen, and the package is not added.
        ShadowDialog.getLatestDialog().findViewById(com.evmevia.contentviewer.R.id.btn_dialog_ok).performClick();
        assertEquals(ScrLogin.class.getName(), shadowOf(mBase).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PackageManager.getInstance().getCartList().isEmpty());
    }
}
