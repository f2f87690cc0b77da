/*
 * Answers whether a connection of a requested kind is active and broadcasts changes of kind.
 * isNetworkAvailable turns the active network into the Wi-Fi bit (Wi-Fi or Ethernet) or the mobile
 * bit and tests it against the requested mask. init registers a connectivity receiver that
 * remembers the last kind in sLastType and notifies only when the kind differs from the one
 * before.
 */
package com.evmevia.networkcomponent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.evmevia.networkcomponent.notification.NetworkComponentNotifierFactory;
import com.selterio.MainApplication;

/**
 * Connectivity queries. Network types are a mask: 1 Wi-Fi, 2 mobile, 3 any. Changes are sent on
 * notifier 41: event 1 when a (new kind of) connection is up, 0 when the device goes offline.
 */
public class NetworkManager {

    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_ANY = TYPE_WIFI | TYPE_MOBILE;

    /**
     * Null until the first broadcast, so that broadcast only records the kind and sends no event.
     */
    private static Integer sLastType;

    public static void init(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = isNetworkAvailable(TYPE_WIFI) ? TYPE_WIFI : isNetworkAvailable(TYPE_MOBILE) ? TYPE_MOBILE : 0;
                // Comparing the Integer with an int unboxes it, so values are compared; e.g. Wi-Fi
                // to mobile goes from 1 to 2 and sends event 1.
                boolean changed = sLastType != null && sLastType != type;
                sLastType = type;
                if (changed) {
                    NetworkComponentNotifierFactory.getInstance().getNotifier(41).eventNotify(type != 0 ? 1 : 0, null);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // API 33 and later take an explicit export flag when registering a receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(TYPE_ANY);
    }

    public static boolean isNetworkAvailable(int networkType) {
        // Before the application has stored its context, every query answers false.
        if (MainApplication.sContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) MainApplication.sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Every connected type other than Wi-Fi or Ethernet counts as mobile.
        int type = info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET ? TYPE_WIFI : TYPE_MOBILE;
        return (networkType & type) != 0;
    }
}
