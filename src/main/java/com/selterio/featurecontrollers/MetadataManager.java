/*
 * Singleton process with owner id 5. On execute it registers itself on MasterDataProvider's
 * notifier and asks the provider for the current package's data. When the provider sends either
 * the loaded or the error event, it unregisters and reports. Success is reported without an error;
 * failure carries the error event and the provider's code. getErrorMessage maps the provider's
 * network and format errors to their own strings and any other code to a generic one.
 */
package com.selterio.featurecontrollers;

import com.evmevia.notification.IEventListener;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.initializer.process.BaseProcess;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.rodataprovider.notification.RODataProviderNotifierFactory;

/**
 * Owner 5: loads the metadata of the current package through MasterDataProvider and reports
 * finished, or error 10104 with the provider's error code.
 */
public class MetadataManager extends BaseProcess implements IEventListener {

    private static MetadataManager sInstance;

    private MetadataManager() {
        super(5);
    }

    public static synchronized MetadataManager getInstance() {
        if (sInstance == null) {
            sInstance = new MetadataManager();
        }
        return sInstance;
    }

    @Override
    public void execute() {
        // Registered before getData, so an event raised during that call is still received.
        RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).registerListener(this, 2000);
        MasterDataProvider.getInstance(null).getData(LicenseSettings.getInstance().getCurrentPackageId());
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        if (eventType == MasterDataProvider.EVENT_METADATA_LOADED || eventType == MasterDataProvider.EVENT_METADATA_ERROR) {
            // Unregistering on the first result keeps a later load from reporting again.
            RODataProviderNotifierFactory.getInstance().getNotifier(MasterDataProvider.NOTIFIER_ID).unRegisterListener(this);
            if (eventType == MasterDataProvider.EVENT_METADATA_LOADED) {
                report(1, 0, null);
            } else {
                // data is cast to Integer, so the error event must carry the provider's code as an
                // Integer.
                report(2, MasterDataProvider.EVENT_METADATA_ERROR, (Integer) data);
            }
        }
        return 2;
    }

    public String getErrorMessage(int iErrorCode) {
        int message;
        switch (iErrorCode) {
            case MasterDataProvider.ERROR_NETWORK:
                message = R.string.err_metadata_network;
                break;
            case MasterDataProvider.ERROR_FORMAT:
                message = R.string.err_metadata_format;
                break;
            default:
                message = R.string.err_unknown_error_occurred;
        }
        return MasterDataProvider.getContext().getString(message);
    }
}
