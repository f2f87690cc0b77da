/*
 * Application entry point. It stores itself in the static sContext that NetworkManager queries
 * need, then starts the connectivity and app-visibility watchers. A receiver turns system time and
 * date changes into event 1202 on notifier 104. The class also keeps static login-flow and
 * after-login values and forwards a network check.
 */
package com.selterio;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evmevia.cachemanager.featurecontrollers.CMController;
import com.evmevia.networkcomponent.NetworkManager;
import com.selterio.notification.ROMainNotifierFactory;

public class MainApplication extends Application {

    public static Context sContext;
    public static boolean mIsLoggerInitialised = false;
    private static int sLoginFlowType = 0;
    private static boolean sIsAppLiveAfterLogin = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the setup below and every later NetworkManager query can reach a context;
        // until then those queries answer false.
        sContext = this;
        NetworkManager.init(this);
        CMController.watchAppVisibility(this);
        IntentFilter dateFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        dateFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // Registered for both time-set and date-change broadcasts; the intent is not inspected, so
        // both send the same event.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The licence check compares the new date with the one it stored (date-change bus 104).
                ROMainNotifierFactory.getInstance().getNotifier(104).eventNotify(1202, null);
            }
        }, dateFilter);
    }

    public static int getLoginFlowType() {
        return sLoginFlowType;
    }

    public static void setLoginFlowType(int loginFlowType) {
        sLoginFlowType = loginFlowType;
    }

    public static void setIsAppLiveAfterLogin(boolean isAppLiveAfterLogin) {
        sIsAppLiveAfterLogin = isAppLiveAfterLogin;
    }

    public static boolean isNetworkAvailable() {
        return NetworkManager.isNetworkAvailable();
    }
}
