/*
 * Backs the cart screen FrmCart. Both total methods find the price each cart item has selected:
 * they walk its package's plans for the selected plan id, then that plan's prices for the selected
 * price id, and add up the matches. registerListeners first clears old registrations and then puts
 * the controller on the back notifier. eventNotify handles back, the payment result and event
 * 1247. The last two drop the listener on notifier 121, and on success they empty the stored and
 * on-screen cart and show the success dialog. onKey handles the hardware back key.
 */
package com.selterio.views.controllers;

import android.view.KeyEvent;
import android.view.View;

import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;
import com.selterio.R;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.payment.PaymentManager;
import com.selterio.rodataprovider.data.models.Plan;
import com.selterio.rodataprovider.data.models.Price;
import com.selterio.rodataprovider.data.models.ROCart;
import com.selterio.views.FrmCart;

import java.util.ArrayList;

/**
 * Controller of FrmCart: cart totals, back key and the payment/subscription results on notifier
 * 121.
 */
public class CartController implements View.OnKeyListener, IEventListener {
    private final FrmCart mFrmCart;
    /**
     * Only stored here for FrmCart to set and read; nothing else in this class changes it.
     */
    private boolean mPaymentInProgress;

    public CartController(FrmCart frmCart) {
        mFrmCart = frmCart;
    }

    /** Sum of the selected price of every cart item. */
    public float caculateCartTotal(ArrayList<ROCart> carts) {
        // An item whose selected plan or price is not found adds nothing. For example, items
        // priced 100 and 50 plus one with no matching price give 150.
        float total = 0;
        for (ROCart cart : carts) {
            Price price = getSelectedPrice(cart);
            if (price != null) {
                total += price.getPrice();
            }
        }
        return total;
    }

    /** Sum of the selected prices that are in rupees (INR). */
    public float calculateTotalInRupees(ArrayList<ROCart> carts) {
        float total = 0;
        for (ROCart cart : carts) {
            Price price = getSelectedPrice(cart);
            // Prices in any other currency, or with a null currency, are left out; 100 INR plus 5
            // USD gives 100.
            if (price != null && "INR".equals(price.getCurrency())) {
                total += price.getPrice();
            }
        }
        return total;
    }

    private Price getSelectedPrice(ROCart cart) {
        // The first price with the selected price id, inside any plan with the selected plan id,
        // is returned. Null means no match.
        for (Plan plan : cart.getPackage().getPlans()) {
            if (plan.getPurchasePlanId() == cart.getSelectedPlanId()) {
                for (Price price : plan.getPriceDetails()) {
                    if (price.getPriceID() == cart.getSelectedPriceId()) {
                        return price;
                    }
                }
            }
        }
        return null;
    }

    public boolean isPaymentInProgress() {
        return mPaymentInProgress;
    }

    public void setPaymentInProgress(boolean inProgress) {
        mPaymentInProgress = inProgress;
    }

    public void registerListeners() {
        // Each call starts by removing the controller from both notifiers, then registers it on
        // the back notifier alone.
        unregisterListeners();
        EventNotifier backNotifier = mFrmCart.getBackClickEventNotifier();
        if (backNotifier != null) {
            backNotifier.registerListener(this, 500);
        }
    }

    public void unregisterListeners() {
        EventNotifier backNotifier = mFrmCart.getBackClickEventNotifier();
        if (backNotifier != null) {
            backNotifier.unRegisterListener(this);
        }
        ROMainNotifierFactory.getInstance().getNotifier(121).unRegisterListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is acted on at key release. The back key-down is still consumed by returning true,
        // while every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mFrmCart.onBackPressed();
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        if (eventType == mFrmCart.getBackClickEventType()) {
            mFrmCart.onBackPressed();
            return 1;
        }
        switch (eventType) {
            case PaymentManager.EVENT_PAYMENT_RESULT:
                // The listener on notifier 121 is removed before acting, so this controller
                // handles only the first result that arrives.
                ROMainNotifierFactory.getInstance().getNotifier(121).unRegisterListener(this);
                // Only Boolean.TRUE counts as a completed payment; false, null or any other object
                // shows the payment-not-completed dialog.
                if (Boolean.TRUE.equals(data)) {
                    onPurchaseDone();
                } else {
                    mFrmCart.showDialog(mFrmCart.getString(R.string.error_dialog_title), mFrmCart.getString(R.string.msg_payment_not_completed), false);
                }
                return 1;
            // Event 1247 is treated as a finished purchase without looking at data.
            case 1247:
                ROMainNotifierFactory.getInstance().getNotifier(121).unRegisterListener(this);
                onPurchaseDone();
                return 1;
        }
        return 3;
    }

    private void onPurchaseDone() {
        // Both the stored cart and the fragment's in-memory list are cleared, so screen and
        // storage agree before the success dialog.
        PackageManager.getInstance().removeAllCart();
        mFrmCart.roCarts.clear();
        mFrmCart.showDialog(mFrmCart.getString(R.string.success_dialog_title), mFrmCart.getString(R.string.msg_purchase_done), true);
    }
}
