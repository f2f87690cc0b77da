/*
 * Tests the cart screen against the stub server with a signed-in user and the catalogue loaded.
 * Items are added to ScrBase, the cart fragment is opened and purchase is pressed. The tests then
 * check the dialog message, the stored licences and the cart list. Further cases cover what
 * reaches the payment step, keeping the cart after the manager is rebuilt, removing the last item
 * and recreating the screen.
 */
package com.selterio.views;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selterio.R;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.payment.PaymentManager;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.ROCart;
import com.selterio.stub.StubServer;
import com.selterio.views.controllers.GroupController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static com.selterio.views.PackageTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FrmCartTest {

    private ScrBase mBase;

    @Before
    public void setUp() throws Exception {
        // A signed-in start; the catalogue's packages must be stored before the screen is built.
        start(true);
        load(GroupController.CATALOG_ID);
        mBase = Robolectric.buildActivity(ScrBase.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Adds the package with the given plan and price ids to the cart, opens the cart screen and
     * returns the fragment it shows.
     */
    private FrmCart openCart(String packageId, int planId, int priceId) {
        Package pkg = PackageManager.getInstance().getPackageByPackageId(packageId);
        mBase.addCart(new ROCart(pkg, null, planId, priceId));
        mBase.loadCartScreen();
        return (FrmCart) shown(mBase);
    }

    private void pay(FrmCart cart) throws Exception {
        cart.getView().findViewById(R.id.purchase).performClick();
        // Purchase ends in a dialog; waiting for a non-empty message lets the asynchronous payment
        // finish first.
        AccountTestSupport.waitFor(() -> dialogMessage() != null && !dialogMessage().isEmpty());
    }

    @Test
    public void unpaidCardPaymentLeavesNoLicence() throws Exception {
        // Plan 1 with price 1 goes through the card payment, which the stub leaves unpaid.
        pay(openCart("100", 1, 1));
        assertEquals(mBase.getString(R.string.msg_payment_not_completed), dialogMessage());
        // Only the licence of package 300 may exist, so any other row would mean the unpaid
        // purchase stored one.
        assertEquals(0, new LicenseTable().load("ownerId != ?", new String[]{"300"}, null, null, null, null).size()); // 300: the configured free package
        assertNull(LicenseManager.getInstance().getLicenseByPackageId("100"));
        // The item stays in the cart after a failed payment.
        assertEquals(1, PackageManager.getInstance().getCartList().size());
    }

    /** Proceed pays the card section alone: its items' mapping ids and its own total. */
    @Test
    public void proceedPaysTheCardSectionsItemsAndTotal() throws Exception {
        // Holds the mapping ids and then the amount, in call order, so index 0 and index 1 are
        // read below.
        final ArrayList<Object> asked = new ArrayList<>();
        java.lang.reflect.Field instance = PaymentManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Swaps in a PaymentManager that records its arguments and then delegates, so the real
        // flow still runs.
        instance.set(null, new PaymentManager() {
            @Override
            public void startTransaction(int[] mappingIds, String currency, long amount, WebView paymentView) {
                asked.add(mappingIds);
                asked.add(amount);
                super.startTransaction(mappingIds, currency, amount, paymentView);
            }
        });
        try {
            // Package 100 on plan 2 is added first. The test expects only package 200's item, with
            // mapping id 3, and a total of 4 to reach startTransaction.
            mBase.addCart(new ROCart(PackageManager.getInstance().getPackageByPackageId("100"), null, 2, 2));
            pay(openCart("200", 1, 3));
            assertArrayEquals(new int[]{3}, (int[]) asked.get(0));
            assertEquals(4L, asked.get(1));
        } finally {
            // Clearing the field makes later tests build a normal PaymentManager.
            instance.set(null, null);
        }
    }

    @Test
    public void unpaidSubscriptionShowsTheSubscriptionError() throws Exception {
        // Plan 2 with price 2 goes through the subscription path, whose failure shows its own
        // message.
        pay(openCart("100", 2, 2));
        assertEquals(mBase.getString(R.string.msg_subscription_error), dialogMessage());
        assertEquals(0, new LicenseTable().load("ownerId != ?", new String[]{"300"}, null, null, null, null).size()); // 300: the configured free package
    }

    @Test
    public void cartSurvivesARestart() throws Exception {
        mBase.addCart(new ROCart(PackageManager.getInstance().getPackageByPackageId("200"), null, 2, 4));
        java.lang.reflect.Field instance = PackageManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Dropping the manager's instance forces getInstance to rebuild it, so the cart must come
        // back from storage rather than memory.
        instance.set(null, null);
        ArrayList<ROCart> carts = PackageManager.getInstance().getCartList();
        assertEquals(1, carts.size());
        assertEquals("200", carts.get(0).getPackage().getId());
        // The selected price id 4 also survives the rebuild.
        assertEquals(4, carts.get(0).getSelectedPriceId());
    }

    @Test
    public void removingTheLastItemEmptiesTheCart() throws Exception {
        FrmCart cart = openCart("200", 2, 4);
        ViewGroup list = (ViewGroup) cart.getView().findViewById(R.id.ll_cart);
        assertTrue(list.getChildCount() > 0);
        // Closing an item asks for confirmation; the dialog's OK button carries out the removal.
        cart.getView().findViewById(R.id.rl_close).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(com.evmevia.contentviewer.R.id.btn_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PackageManager.getInstance().getCartList().isEmpty());
        // With no items left, the empty-cart view is shown.
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.empty_cart_view).getVisibility());
    }

    /** A screen rebuilt by the system (after a language or font change) shows the cart again. */
    @Test
    public void cartShowsAgainWhenItsScreenIsRecreated() throws Exception {
        ActivityController<ScrBase> screen = Robolectric.buildActivity(ScrBase.class).setup();
        screen.get().addCart(new ROCart(PackageManager.getInstance().getPackageByPackageId("100"), null, 1, 1));
        screen.get().loadCartScreen();
        ShadowLooper.idleMainLooper();
        // recreate replaces the activity, so screen.get() below returns the new instance and its
        // cart fragment.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(((ViewGroup) ((FrmCart) shown(screen.get())).getView().findViewById(R.id.ll_cart)).getChildCount() > 0);
    }
}
