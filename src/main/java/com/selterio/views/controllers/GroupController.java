package com.selterio.views.controllers;

import com.selterio.featurecontrollers.PackageManager;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.views.FrmGroup;

import java.util.ArrayList;

/**
 * Controller of FrmGroup. The catalogue is the stored metadata tree CATALOG_ID: its groups are
 * the children of that root, the packages for sale are the children of a group.
 */
public class GroupController {
    public static final String CATALOG_ID = "0";
    private FrmGroup mFrmGroup;

    public GroupController() {
    }

    public GroupController(FrmGroup frmGroup) {
        mFrmGroup = frmGroup;
    }

    public ArrayList<Package> getAllGroupPackages() {
        return PackageManager.getInstance().getPackagesByParentId(CATALOG_ID);
    }

    public void init() {
        mFrmGroup.showGroups(getAllGroupPackages());
    }
}
