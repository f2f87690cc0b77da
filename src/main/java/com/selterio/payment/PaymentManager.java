// Stand-in for the app's billing (payment gateway), which is not rebuilt: every transaction
// answers "not paid" on notifier 121.
package com.selterio.payment;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.selterio.notification.ROMainNotifierFactory;

public class PaymentManager {
    /** Payment result event on notifier 121; the data is a Boolean "paid". */
    public static final int EVENT_PAYMENT_RESULT = 1246;
    private static PaymentManager sInstance;

    public static synchronized PaymentManager getInstance() {
        if (sInstance == null) {
            sInstance = new PaymentManager();
        }
        return sInstance;
    }

    public void startTransaction(int[] mappingIds, String currency, long amount, WebView paymentView) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ROMainNotifierFactory.getInstance().getNotifier(121).eventNotify(EVENT_PAYMENT_RESULT, Boolean.FALSE);
            }
        });
    }
}
