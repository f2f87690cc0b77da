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
 * Fills the level spinner of a leaf screen with the child levels of its level; choosing one shows
 * that level's contents in the parent FrmLeafContents.
 */
public class SpinnerController implements AdapterView.OnItemSelectedListener {

    private FrmSpinner mFrmSpinner;
    private ArrayList<Package> mLevelList = new ArrayList<>();

    public SpinnerController(FrmSpinner frmSpinner) {
        mFrmSpinner = frmSpinner;
    }

    public void init() {
        String levelId = LeafContentController.getLevelId(mFrmSpinner.getParentFragment());
        mLevelList = new ContentTreeUIManager().getSubLevels(levelId);
        mFrmSpinner.updateSpinner(mLevelList);
        if (mLevelList.isEmpty() && mFrmSpinner.getParentFragment() instanceof FrmLeafContents) {
            // A level without sub-levels shows its own contents.
            ((FrmLeafContents) mFrmSpinner.getParentFragment()).showContentsView(ContentManager.getInstance()
                    .loadAllContents(levelId, LicenseSettings.getInstance().getCurrentPackageId()));
        }
    }

    public void deinit() {
    }

    public ArrayList<Package> getLevelList() {
        return mLevelList;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
