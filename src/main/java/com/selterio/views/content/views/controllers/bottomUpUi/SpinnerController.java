/*
 * Fills the level spinner of a leaf screen and reacts to its selection. init asks
 * ContentTreeUIManager for the first levels under the level that LeafContentController.getLevelId
 * finds on the parent fragment. It keeps that list, whose order matches the spinner positions.
 * onItemSelected maps a position back to that list and shows, in the parent FrmLeafContents, all
 * contents under the chosen level within the current package.
 */
package com.selterio.views.content.views.controllers.bottomUpUi;

import android.view.View;
import android.widget.AdapterView;

import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.features.content.featurecontrollers.ContentTreeUIManager;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.views.content.views.bottomUpUi.FrmLeafContents;
import com.selterio.views.content.views.bottomUpUi.FrmSpinner;

import java.util.ArrayList;

/**
 * Fills the level spinner of a leaf screen with the levels of its level (led by the level itself when
 * it holds contents); choosing one shows all contents under it in the parent FrmLeafContents.
 */
public class SpinnerController implements AdapterView.OnItemSelectedListener {

    private FrmSpinner mFrmSpinner;
    /**
     * Starts empty so that getLevelList and onItemSelected work before init runs.
     */
    private ArrayList<Package> mLevelList = new ArrayList<>();

    public SpinnerController(FrmSpinner frmSpinner) {
        mFrmSpinner = frmSpinner;
    }

    public void init() {
        mLevelList = new ContentTreeUIManager().getFirstLevels(
                LeafContentController.getLevelId(mFrmSpinner.getParentFragment()));
        mFrmSpinner.updateSpinner(mLevelList);
    }

    public void deinit() {
    }

    public ArrayList<Package> getLevelList() {
        return mLevelList;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The size check drops a position past the end of the list, for example a stale selection
        // after init replaced the list with a shorter one. A parent that is not FrmLeafContents is
        // ignored.
        if (position < mLevelList.size() && mFrmSpinner.getParentFragment() instanceof FrmLeafContents) {
            ArrayList<Package> contents = ContentManager.getInstance().loadAllContents(
                    mLevelList.get(position).getId(), LicenseSettings.getInstance().getCurrentPackageId());
            ((FrmLeafContents) mFrmSpinner.getParentFragment()).showContentsView(contents);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
