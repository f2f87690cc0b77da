package com.selterio.views;

/**
 * Told the result of a runtime permission request made through ScrPermissionRequester.
 */
public interface IPermissionRequestListener {

    void onPermissionGranted(String permission, boolean result);
}
