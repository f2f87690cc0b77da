/*
 * Fills the merged content list with the child packages of one package and reports unsubscribe
 * results. getPackages reads the children through PackageManager, closes the progress dialog, and
 * then shows either the list or the error view. It also puts the controller on the master data
 * notifier, so a later metadata-loaded event clears the error view and runs getPackages again for
 * the fragment's package. unsubscribePackage sends an Unsubscribe call and shows the outcome in a
 * dialog. unregisterListeners detaches the controller from the toolbar back notifier and the
 * master data notifier.
 */
package com.selterio.views.content.views.controllers;

import com.evmevia.communication.IWSEventListener;
import com.evmevia.communication.SCTWSResponse;
import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;
import com.selterio.R;
import com.selterio.communication.Unsubscribe;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.rodataprovider.notification.RODataProviderNotifierFactory;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.content.views.merge.FrmContentList;

import java.util.ArrayList;

/**
 * Controllers of the merged content UI.
 */
public class ContentUi {

    /**
     * Feeds FrmContentList the children of a package (again when a package tree is stored) and
     * handles its back key and unsubscribe.
     */
    public static class ContentListController implements IEventListener {

        /**
         * The fragment this controller feeds; every result, error view and dialog goes through it.
         */
        private FrmContentList mFrmContentList;

        public ContentListController(FrmContentList frmContentList) {
            mFrmContentList = frmContentList;
        }

        public void getPackages(String packageId) {
            // A package's tree may still be loading (ContentListAdapter asks for it): once stored, the list is read again.
            RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).registerListener(this, 500);
            // A null result and an empty one both lead to the error view, so a package with no
            // children shows the error view rather than an empty list.
            ArrayList<Package> packages = PackageManager.getInstance().getPackagesByParentId(packageId);
            // The dialog is hidden before the branch, so it closes whether data was found or not.
            mFrmContentList.hideProgressDialog();
            if (packages == null || packages.isEmpty()) {
                mFrmContentList.showErrorView();
            } else {
                mFrmContentList.updateData(packages);
            }
        }

        public void unregisterListeners() {
            // The back notifier is reached through the host activity. When the fragment has no
            // activity, or the activity is not an IToolbarManager, only the master data listener
            // is removed.
            if (mFrmContentList.getActivity() instanceof IToolbarManager) {
                ((EventNotifier) ((IToolbarManager) mFrmContentList.getActivity()).getBackClickEventNotifier())
                        .unRegisterListener(this);
            }
            RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).unRegisterListener(this);
        }

        /**
         * Asks the server to end the subscription; on success the package's licence is marked
         * unsubscription-pending (status 3) until the next licence sync.
         */
        public void unsubscribePackage(final Package aPackage) {
            new Unsubscribe(aPackage.getId(), new IWSEventListener() {
                @Override
                public void onServerDataReceived(SCTWSResponse response) {
                    // Only response code 200 counts as success; any other code skips the licence
                    // update and shows the subscription error message.
                    boolean success = response.getResponseCode() == 200;
                    if (success) {
                        License license = LicenseManager.getInstance().getLicenseByPackageId(aPackage.getId());
                        // A package with no stored licence still reports success, only without a
                        // status change.
                        if (license != null) {
                            license.setStatus(3);
                            LicenseManager.getInstance().updateLicense(license);
                        }
                    }
                    // The answer can arrive after the fragment has left its activity. Then nothing
                    // is shown, since getString needs an attached fragment.
                    if (mFrmContentList.getActivity() != null) {
                        mFrmContentList.hideErrorView();
                        mFrmContentList.showDialog(mFrmContentList.getString(success
                                        ? R.string.msg_unsubscribe_success : R.string.msg_subscription_error),
                                mFrmContentList.getString(R.string.component_contents), success);
                    }
                }
            }).send();
        }

        @Override
        public int eventNotify(int eventType, Object data) {
            // Once metadata is stored, the error view left by an earlier empty read is cleared and
            // the list is read again for the same package.
            if (eventType == MasterDataProvider.EVENT_METADATA_LOADED) {
                mFrmContentList.hideErrorView();
                getPackages(mFrmContentList.getPackageId());
            }
            // Back is acted on only while the fragment is resumed, so a list hidden behind another
            // screen ignores it.
            if (eventType == mFrmContentList.getBackClickEventType() && mFrmContentList.isResumed()) {
                mFrmContentList.unregisterListenersForBackKey();
                mFrmContentList.onBackPressed();
            }
            return 2;
        }
    }
}
