/*
 * Drives one list-style leaf screen. init reads the screen's level id, loads that level's page
 * data through LeafContentController and hands both to the fragment. As an event listener it sends
 * back-click events to the fragment, but only while the fragment is visible.
 */
package com.selterio.views.content.views;

import com.evmevia.notification.IEventListener;
import com.selterio.views.content.views.controllers.bottomUpUi.LeafContentController;

/**
 * Loads the list screen of one level: a section per child level with its contents.
 */
public class ListLeafController implements IEventListener {

    private FrmListLeafContent mFrmListLeafContent;

    public ListLeafController(FrmListLeafContent frmListLeafContent) {
        mFrmListLeafContent = frmListLeafContent;
    }

    /**
     * Calls must follow this order: the level id is read first, and then the data for that id is
     * loaded.
     */
    public void init() {
        String levelId = LeafContentController.getLevelId(mFrmListLeafContent);
        mFrmListLeafContent.updateData(levelId, LeafContentController.loadPageData(levelId));
    }

    public void deinit() {
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // Back is acted on only while this page is visible, so hidden pages that receive the same
        // event do nothing.
        if (eventType == mFrmListLeafContent.getBackClickEventType() && mFrmListLeafContent.isVisible()) {
            mFrmListLeafContent.onBackPressed();
        }
        // Returns 2 whether or not the back was acted on.
        return 2;
    }
}
