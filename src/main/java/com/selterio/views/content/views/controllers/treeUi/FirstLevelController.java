/*
 * Drives the first-level screen of the tree content UI. init reads the first levels of the current
 * package and hands them to the fragment on the main thread. A tap on a tile picks the next
 * screen: leaf contents for the package's own tile or a leaf level, the single-pane level screen
 * on phones, and the two-pane level screen otherwise. The fragment is then asked to load that
 * screen. deinit removes the controller from the host toolbar's back notifier.
 */
package com.selterio.views.content.views.controllers.treeUi;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.features.content.featurecontrollers.ContentTreeUIManager;
import com.selterio.features.content.views.utils.RecyclerViewItemClickListener;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.content.views.treeUi.FrmBaseGenericLevel;
import com.selterio.views.content.views.treeUi.FrmFirstLevel;
import com.selterio.views.content.views.treeUi.FrmGenericLevel;
import com.selterio.views.content.views.treeUi.FrmTreeLeafContents;

import java.util.ArrayList;

/**
 * Shows the first levels of the current package and opens the tapped level: its contents for a
 * leaf level, otherwise its sub-levels (one pane on phones, two panes on tablets).
 */
public class FirstLevelController implements RecyclerViewItemClickListener, IEventListener {

    private FrmFirstLevel mFrmFirstLevel;

    public FirstLevelController(FrmFirstLevel frmFirstLevel) {
        mFrmFirstLevel = frmFirstLevel;
    }

    public void init() {
        // The levels are read on the calling thread; only handing them to the view is posted.
        final ArrayList<Package> levels = new ContentTreeUIManager().getFirstLevels(
                LicenseSettings.getInstance().getCurrentPackageId());
        // The grid exists only after onCreateView, so the levels are shown once it is laid out.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If the view was torn down before the posted task runs, the levels are dropped.
                if (mFrmFirstLevel.getView() != null) {
                    mFrmFirstLevel.showLevelsView(levels);
                }
            }
        });
    }

    public void deinit() {
        if (mFrmFirstLevel.getActivity() instanceof IToolbarManager) {
            ((EventNotifier) ((IToolbarManager) mFrmFirstLevel.getActivity()).getBackClickEventNotifier())
                    .unRegisterListener(this);
        }
    }

    @Override
    public void onItemClick(View view) {
        // Each tile carries its Package as the view tag, and the adapter has to set it for this
        // cast to work.
        Package level = (Package) view.getTag();
        Fragment fragment;
        // The package's own tile lists all its contents.
        if (level.getId().equals(LicenseSettings.getInstance().getCurrentPackageId())
                || new ContentTreeUIManager().isLeafLevel(level.getId())) {
            fragment = FrmTreeLeafContents.newInstance(level.getId(), level.getName(), null);
        } else if (mFrmFirstLevel.getResources().getBoolean(R.bool.is_phone)) {
            fragment = FrmGenericLevel.newInstance(level.getId(), level.getName(),
                    mFrmFirstLevel.getAdapter().getThumbnailPath());
        } else {
            fragment = FrmBaseGenericLevel.newInstance(level.getId(), level.getName(),
                    mFrmFirstLevel.getAdapter().getThumbnailPath(), false);
        }
        mFrmFirstLevel.loadFragment(fragment, true);
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // Only a visible first-level screen reacts to back.
        if (eventType == mFrmFirstLevel.getBackClickEventType() && mFrmFirstLevel.isVisible()) {
            mFrmFirstLevel.onBackPressed();
        }
        return 2;
    }
}
