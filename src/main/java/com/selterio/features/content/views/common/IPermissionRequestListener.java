/*
 * Reports a permission request's outcome: the permission name and whether it was granted.
 */
package com.selterio.features.content.views.common;

public interface IPermissionRequestListener {

    void onPermissionGranted(String permissionName, boolean isGranted);
}
