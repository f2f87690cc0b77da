/*
 * Static helpers for the package, catalogue and cart tests. start starts StubServer, resets values
 * that singletons keep between tests and can log a user in. load blocks until MasterDataProvider
 * reports on one package tree. storeLicence writes a licence row straight to the local table.
 * shown and dialogMessage read what the screen currently displays.
 */
package com.selterio.views;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.models.ROSettings;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;

import com.evmevia.notification.IEventListener;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.database.LicenseTable;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.rodataprovider.notification.RODataProviderNotifierFactory;
import com.selterio.rodataprovider.data.models.User;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the package, catalogue and cart tests. */
final class PackageTestSupport {

    /**
     * Private so the class is used only through its static methods.
     */
    private PackageTestSupport() {
    }

    /** The stand-in, the locale the splash would have set and, if asked, a signed-in user. */
    static void start(boolean loggedIn) throws Exception {
        AccountTestSupport.startServer();
        ROSettings.getInstance().setUserLocale("en");
        // Settings kept by singletons across tests: ScrBase starts on the free packages, no cart.
        ROSettings.getInstance().setShowOptionScreen(false);
        ConfigProvider.getInstance().setLastViewedPackageScreen(0);
        LicenseSettings.getInstance().setCurrentPackageId("-1");
        PackageManager.getInstance().removeAllCart();
        // The account is added after the server has started, and logged in only when the test asks
        // for it.
        if (loggedIn) {
            new UserManager().loginUser(new User(AccountTestSupport.addAccount("ana@example.com", "secret1", false)));
        }
    }

    static Fragment shown(FragmentActivity activity) {
        // Idling first lets pending fragment transactions commit. The result is null if the
        // container holds no fragment.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Loads and stores the metadata of one package tree from the stand-in. */
    static void load(String packageId) throws Exception {
        // A one-element array, so the anonymous listener can write the event type. It stays 0
        // until an event arrives, and any non-zero type, success or failure, ends the wait.
        final int[] event = new int[1];
        IEventListener listener = new IEventListener() {
            @Override
            public int eventNotify(int eventType, Object data) {
                event[0] = eventType;
                return 3;
            }
        };
        // Registered before getData so a quick answer is not missed. It is unregistered afterwards
        // so later notifications do not reach this test's listener.
        RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).registerListener(listener, 1);
        MasterDataProvider.getInstance(null).getData(packageId);
        AccountTestSupport.waitFor(() -> event[0] != 0);
        RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).unRegisterListener(listener);
    }

    /** A licence row the test writes itself (the licence server stand-in refuses every call). */
    static void storeLicence(String packageId, int status, String expiryDate) throws Exception {
        // Start date "0", a key built as "KEY-" plus the id, and the same user that start logs in.
        // ownerId and purchasePackageId are both the given package.
        new LicenseTable().save(new License(new JSONObject().put("ownerId", packageId).put("purchasePackageId", packageId)
                .put("licenseKey", "KEY-" + packageId).put("userId", "ana@example.com").put("status", status)
                .put("startDate", "0").put("expiryDate", expiryDate)));
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, it is not showing, or it has no tv_dialog_msg view, so
        // callers can poll until this turns non-null.
        TextView message = dialog == null || !dialog.isShowing() ? null
                : (TextView) dialog.findViewById(com.evmevia.contentviewer.R.id.tv_dialog_msg);
        return message == null ? null : message.getText().toString();
    }
}
