/*
 * Tests the totals CartController computes over carts. Each cart is built with one plan, id 7,
 * holding a single price, so the selected price id picks either that price or nothing.
 * caculateCartTotal adds amounts across currencies: 9.99 + 399 + 99 + 101 = 608.99.
 * calculateTotalInRupees keeps only the INR carts: 399 + 101 = 500.
 */
package com.selterio.views.controllers;

import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.Plan;
import com.selterio.rodataprovider.data.models.Price;
import com.selterio.rodataprovider.data.models.ROCart;
import com.selterio.views.FrmCart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CartControllerTest {

    private static ROCart cart(String id, int priceId, double amount, String currency, int option) throws Exception {
        Package pkg = new Package(new JSONObject().put("id", id).put("name", "P" + id));
        Plan plan = new Plan(7, "Monthly");
        plan.getPriceDetails().add(new Price(new JSONObject().put("priceID", priceId).put("price", amount)
                .put("currency", currency).put("paymentOption", option)));
        pkg.setPlans(new ArrayList<>(Arrays.asList(plan)));
        // The cart selects plan 7 and the given price id, which matches the only price added
        // above.
        return new ROCart(pkg, null, 7, priceId);
    }

    @Test
    public void totalsOfAMixedCart() throws Exception {
        ArrayList<ROCart> carts = new ArrayList<>(Arrays.asList(cart("1", 1, 9.99, "USD", 1),
                cart("2", 4, 399, "INR", 2), cart("3", 2, 99, "USD", 3), cart("4", 5, 101, "INR", 1)));
        CartController controller = new CartController(FrmCart.newInstance(carts, null));
        assertEquals(608.99f, controller.caculateCartTotal(carts), 0.001f);
        assertEquals(500f, controller.calculateTotalInRupees(carts), 0.001f);
        // A cart whose price id matches no price of its plan adds nothing.
        carts.get(0).setSelectedPriceId(99);
        // Dropping the first cart's 9.99 gives 608.99 - 9.99 = 599.
        assertEquals(599f, controller.caculateCartTotal(carts), 0.001f);
        // Per payment option: the card-gateway group alone.
        assertEquals(101f, controller.caculateCartTotal(new ArrayList<>(carts.subList(3, 4))), 0.001f);
    }
}
