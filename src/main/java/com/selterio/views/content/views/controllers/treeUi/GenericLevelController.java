/*
 * Runs the phone level screen. It lists the sub-levels of one level and, on a tap, opens either
 * the leaf contents screen or another level screen for the tapped level, so deeper levels stack
 * one screen at a time. init and deinit add the controller to, and remove it from, the fragment's
 * back notifier, when that notifier exists.
 */
package com.selterio.views.content.views.controllers.treeUi;

import android.support.v4.app.Fragment;
import android.view.View;

import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;
import com.selterio.features.content.featurecontrollers.ContentTreeUIManager;
import com.selterio.features.content.views.utils.RecyclerViewItemClickListener;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.views.content.views.treeUi.FrmGenericLevel;
import com.selterio.views.content.views.treeUi.FrmTreeLeafContents;

/**
 * Phone level screen: lists the sub-levels of a level and opens the tapped one.
 */
public class GenericLevelController implements RecyclerViewItemClickListener, IEventListener {

    private FrmGenericLevel mFrmGenericLevel;

    public GenericLevelController(FrmGenericLevel frmGenericLevel) {
        mFrmGenericLevel = frmGenericLevel;
    }

    public void init() {
        EventNotifier notifier = mFrmGenericLevel.getBackClickEventNotifier();
        if (notifier != null) {
            notifier.registerListener(this, 500);
        }
    }

    public void deinit() {
        EventNotifier notifier = mFrmGenericLevel.getBackClickEventNotifier();
        if (notifier != null) {
            notifier.unRegisterListener(this);
        }
    }

    /**
     * Called with the level this screen shows; its sub-levels go straight to the fragment.
     */
    public void fireEventForActivityCreated(String levelId) {
        mFrmGenericLevel.updateLevelsData(new ContentTreeUIManager().getSubLevels(levelId));
    }

    @Override
    public void onItemClick(View view) {
        Package level = (Package) view.getTag();
        Fragment fragment;
        // A leaf level opens its contents; any other level opens a new level screen that reuses
        // this adapter's thumbnail path.
        if (new ContentTreeUIManager().isLeafLevel(level.getId())) {
            fragment = FrmTreeLeafContents.newInstance(level.getId(), level.getName(), null);
        } else {
            fragment = FrmGenericLevel.newInstance(level.getId(), level.getName(),
                    mFrmGenericLevel.getAdapter().getThumbnailPath());
        }
        mFrmGenericLevel.loadFragment(fragment, true);
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // Back is handled only while this screen is resumed, so screens lower in the stack ignore
        // it.
        if (eventType == mFrmGenericLevel.getBackClickEventType() && mFrmGenericLevel.isResumed()) {
            mFrmGenericLevel.onBackPressed();
        }
        return 2;
    }
}
