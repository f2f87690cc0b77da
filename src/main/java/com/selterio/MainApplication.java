package com.selterio;

import android.app.Application;
import android.content.Context;

import com.evmevia.cachemanager.featurecontrollers.CMController;
import com.evmevia.networkcomponent.NetworkManager;

public class MainApplication extends Application {

    public static Context sContext;
    public static boolean mIsLoggerInitialised = false;
    private static int sLoginFlowType = 0;
    private static boolean sIsAppLiveAfterLogin = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        NetworkManager.init(this);
        CMController.watchAppVisibility(this);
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
