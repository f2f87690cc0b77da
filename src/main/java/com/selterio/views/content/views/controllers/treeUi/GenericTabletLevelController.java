/*
 * Drives one pane of the tablet level screen. fireEventForActivityCreated fills the pane with the
 * sub-levels of its level. On a tap, the pane's left flag decides the target. From the left pane,
 * the tapped level replaces whatever is in the right child container; from the right pane, a whole
 * new screen is loaded. A leaf level opens the leaf contents screen in both cases, and init and
 * deinit do nothing.
 */
package com.selterio.views.content.views.controllers.treeUi;

import android.support.v4.app.Fragment;
import android.view.View;

import com.selterio.R;
import com.selterio.features.content.featurecontrollers.ContentTreeUIManager;
import com.selterio.features.content.views.utils.RecyclerViewItemClickListener;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.views.content.views.treeUi.FrmBaseGenericLevel;
import com.selterio.views.content.views.treeUi.FrmGenericTabletLevel;
import com.selterio.views.content.views.treeUi.FrmTreeLeafContents;

/**
 * Tablet level pane. A tap in the left pane shows the level in the right pane; a tap in the right
 * pane opens the level as a new two-pane screen (or its contents for a leaf level).
 */
public class GenericTabletLevelController implements RecyclerViewItemClickListener {

    private FrmGenericTabletLevel mFrmGenericTabletLevel;

    public GenericTabletLevelController(FrmGenericTabletLevel frmGenericTabletLevel) {
        mFrmGenericTabletLevel = frmGenericTabletLevel;
    }

    public void init() {
    }

    public void deinit() {
    }

    public void fireEventForActivityCreated(String levelId) {
        mFrmGenericTabletLevel.updateLevelsData(new ContentTreeUIManager().getSubLevels(levelId));
    }

    @Override
    public void onItemClick(View view) {
        Package level = (Package) view.getTag();
        // Leaf status and the thumbnail path are read once and used by both branches.
        boolean isLeaf = new ContentTreeUIManager().isLeafLevel(level.getId());
        String thumbnailPath = mFrmGenericTabletLevel.getAdapter().getThumbnailPath();
        if (mFrmGenericTabletLevel.isFromLeftFragemnt()) {
            // In the right pane a non-leaf level is listed with the card-less item layout.
            Fragment fragment = isLeaf
                    ? FrmTreeLeafContents.newInstance(level.getId(), level.getName(), null)
                    : FrmGenericTabletLevel.newInstance(level.getId(), level.getName(), thumbnailPath,
                    R.layout.generic_level_without_card_item, false);
            // Only the right_child_fragment container is replaced, so the left list stays in
            // place. commitAllowingStateLoss lets the swap go through even after the activity's
            // state has been saved.
            mFrmGenericTabletLevel.getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.right_child_fragment, fragment).commitAllowingStateLoss();
        } else {
            mFrmGenericTabletLevel.loadFragment(isLeaf
                    ? FrmTreeLeafContents.newInstance(level.getId(), level.getName(), null)
                    : FrmBaseGenericLevel.newInstance(level.getId(), level.getName(), thumbnailPath, false), true);
        }
    }
}
