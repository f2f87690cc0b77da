/*
 * Lists the packages that can be bought from the catalogue tree, after first refreshing that tree
 * from the server. init records the group, shows progress, registers with the master data notifier
 * and then asks the provider for the tree. eventNotify handles the load or error event only once,
 * then either opens the group list or shows the purchasable packages. After
 * registerListenersForBackKey, back-key events reach the same eventNotify. deinit drops both
 * registrations.
 */
package com.selterio.views.controllers;

import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;
import com.selterio.R;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.rodataprovider.notification.RODataProviderNotifierFactory;
import com.selterio.views.FrmCatalog;
import com.selterio.views.FrmGroup;

import java.util.ArrayList;

/**
 * Controller of FrmCatalog: refreshes the catalogue metadata (tree GroupController.CATALOG_ID)
 * from the server, lists the packages of a group (or of the only group) with their plans and prices, hides the licensed ones, opens a
 * package's info page and handles the back key.
 */
public class CatalogController implements IEventListener {
    private final FrmCatalog mFrmCatalog;
    /**
     * Null means no group was chosen. In that case getCatalogPackages gathers packages from every
     * group, and eventNotify may open the group list instead.
     */
    private String mGroupId;

    public CatalogController(FrmCatalog frmCatalog) {
        mFrmCatalog = frmCatalog;
    }

    public void init(String groupId) {
        mGroupId = groupId;
        mFrmCatalog.showProgressDialog();
        // Registering before getData means a load or error event raised during that call still
        // reaches this listener.
        RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).registerListener(this, 500);
        MasterDataProvider.getInstance(mFrmCatalog.getActivity()).getData(GroupController.CATALOG_ID);
    }

    /** The packages of the group(s) that can be bought: CatalogWebviewAdapter needs a plan with a price for each. */
    private ArrayList<Package> getCatalogPackages() {
        PackageManager packageManager = PackageManager.getInstance();
        ArrayList<Package> packages = new ArrayList<>();
        // Example: with mGroupId "5", only the children of package 5 are read. With null and
        // groups A and B under CATALOG_ID, the children of A are added first, then those of B.
        if (mGroupId != null) {
            addPurchasable(packages, packageManager.getPackagesByParentId(mGroupId));
        } else {
            for (Package group : packageManager.getPackagesByParentId(GroupController.CATALOG_ID)) {
                addPurchasable(packages, packageManager.getPackagesByParentId(group.getId()));
            }
        }
        return packages;
    }

    private void addPurchasable(ArrayList<Package> packages, ArrayList<Package> candidates) {
        for (Package pkg : candidates) {
            // Only the first plan's price details are checked. A package with null plans, no
            // plans, or a first plan with an empty price list is skipped.
            if (pkg.getPlans() != null && !pkg.getPlans().isEmpty() && !pkg.getPlans().get(0).getPriceDetails().isEmpty()) {
                packages.add(pkg);
            }
        }
    }

    /** The packages without a valid licence; null gives an empty list. */
    public ArrayList<Package> getUnsubscribedPackages(ArrayList<Package> packages) {
        ArrayList<Package> unsubscribed = new ArrayList<>();
        if (packages != null) {
            LicenseManager licenseManager = LicenseManager.getInstance();
            for (Package pkg : packages) {
                // The licence is found by package id, so a package is listed unless isLicenseValid
                // accepts the licence stored for its id.
                if (!licenseManager.isLicenseValid(licenseManager.getLicenseByPackageId(pkg.getId()))) {
                    unsubscribed.add(pkg);
                }
            }
        }
        return unsubscribed;
    }

    public void handlePreviewClick(Package pkg) {
        mFrmCatalog.loadFragment(PackageInfoController.newPackageInfo(pkg), true);
    }

    public void registerListenersForBackKey() {
        EventNotifier backNotifier = mFrmCatalog.getBackClickEventNotifier();
        if (backNotifier != null) {
            backNotifier.registerListener(this, 500);
        }
    }

    public void unregisterListenersForBackKey() {
        EventNotifier backNotifier = mFrmCatalog.getBackClickEventNotifier();
        if (backNotifier != null) {
            backNotifier.unRegisterListener(this);
        }
    }

    public void deinit() {
        // Unregistering from the master data notifier here covers the case where the screen closes
        // before the load or error event arrives.
        unregisterListenersForBackKey();
        RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).unRegisterListener(this);
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // The back-key type is checked first and returns 1. Every other event returns 3.
        if (eventType == mFrmCatalog.getBackClickEventType()) {
            mFrmCatalog.onBackPressed();
            return 1;
        }
        if (eventType == MasterDataProvider.EVENT_METADATA_LOADED || eventType == MasterDataProvider.EVENT_METADATA_ERROR) {
            // The handling is one-shot: later provider events no longer reach this controller
            // until init registers it again.
            RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).unRegisterListener(this);
            mFrmCatalog.hideProgressDialog();
            // If the fragment is detached, the code stops after hiding progress and touches no
            // views.
            if (mFrmCatalog.getActivity() == null) {
                return 3;
            }
            // Example: no chosen group and three groups opens FrmGroup. No chosen group and
            // exactly one group lists that group's packages through the loop in
            // getCatalogPackages. A chosen group always lists its own packages.
            if (mGroupId == null && new GroupController().getAllGroupPackages().size() > 1) {
                // Several groups: the group list comes first, as in ScrBase.loadCatalog.
                mFrmCatalog.loadFragment(new FrmGroup(), false);
            } else {
                mFrmCatalog.showPackages(getCatalogPackages());
                // On error, the packages already stored are still shown, and the network error
                // dialog appears over them.
                if (eventType == MasterDataProvider.EVENT_METADATA_ERROR) {
                    mFrmCatalog.showErrorDialog(mFrmCatalog.getString(R.string.str_network_error));
                }
            }
        }
        return 3;
    }
}
