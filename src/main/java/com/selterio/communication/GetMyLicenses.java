package com.selterio.communication;

import com.evmevia.communication.IWSEventListener;

import org.json.JSONObject;

/**
 * Fetches one page of the user's licences; code 0 means no more pages.
 */
public class GetMyLicenses extends LicenseCall {

    private final GetMyLicensesRequest mRequest;

    public GetMyLicenses(IWSEventListener iListener, GetMyLicensesRequest iRequest) {
        super("license/my", iListener);
        mRequest = iRequest;
    }

    @Override
    protected JSONObject getRequest() {
        return mRequest.toJson();
    }
}
