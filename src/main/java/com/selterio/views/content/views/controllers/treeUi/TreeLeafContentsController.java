/*
 * Feeds a leaf contents screen of the tree UI. init signs the controller up for back clicks, for
 * search results when the screen opened in search mode, and for track-end events from notifier
 * 128; deinit removes all three. fireEventForActivityCreated shows every content under the given
 * level within the current package. With no level, it shows the last search results the controller
 * holds. Search results are shown on the UI thread together with their count, and track-end events
 * pass a position on to autoPlayContentByPosition.
 */
package com.selterio.views.content.views.controllers.treeUi;

import com.evmevia.customsearch.notifiers.SearchNotifierFactory;
import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.features.content.views.common.FrmBaseContentHome;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.views.content.views.treeUi.FrmTreeLeafContents;

import java.util.ArrayList;

/**
 * Shows the contents of a leaf level; in the search screen (no level) it shows the search results.
 */
public class TreeLeafContentsController implements IEventListener {

    private FrmTreeLeafContents mFrmTreeLeafContents;
    /**
     * Fixed at construction from the static search flag.
     */
    private final boolean mIsSearch;
    /**
     * The last search results received; null until the first result event.
     */
    private ArrayList<Package> mSearchResults;

    public TreeLeafContentsController(FrmTreeLeafContents frmTreeLeafContents) {
        mFrmTreeLeafContents = frmTreeLeafContents;
        mIsSearch = FrmBaseContentHome.sIsSearchVisible;
    }

    public void init() {
        EventNotifier notifier = mFrmTreeLeafContents.getBackClickEventNotifier();
        if (notifier != null) {
            notifier.registerListener(this, 500);
        }
        if (mIsSearch) {
            SearchNotifierFactory.getInstance().getNotifier(100).registerListener(this, 1000);
        }
        // The viewer asks for the next item when a track ends (1260 video, 1261 audio).
        ROMainNotifierFactory.getInstance().getNotifier(128).registerListener(this, 500);
    }

    public void deinit() {
        EventNotifier notifier = mFrmTreeLeafContents.getBackClickEventNotifier();
        if (notifier != null) {
            notifier.unRegisterListener(this);
        }
        SearchNotifierFactory.getInstance().getNotifier(100).unRegisterListener(this);
        ROMainNotifierFactory.getInstance().getNotifier(128).unRegisterListener(this);
    }

    public void fireEventForActivityCreated(String levelId) {
        // A null level marks the search screen; before any result has come, nothing is shown.
        if (levelId == null) {
            if (mSearchResults != null) {
                mFrmTreeLeafContents.showContentsView(mSearchResults);
            }
            return;
        }
        ArrayList<Package> contents = ContentManager.getInstance().loadAllContents(levelId,
                LicenseSettings.getInstance().getCurrentPackageId());
        // A null contents list becomes an empty one, so the view always gets a list.
        mFrmTreeLeafContents.showContentsView(contents != null ? contents : new ArrayList<Package>());
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // Results are taken only in search mode and when data is non-null; data is cast to a list
        // of Package.
        if (eventType == FrmBaseContentHome.EVENT_SEARCH_RESULT && mIsSearch && data != null) {
            mSearchResults = (ArrayList<Package>) data;
            mFrmTreeLeafContents.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFrmTreeLeafContents.showContentsView(mSearchResults);
                    mFrmTreeLeafContents.showResultCount(mSearchResults.size());
                }
            });
        } else if (eventType == 1260 || eventType == 1261) {
            // Both track-end events carry the position as an Integer in data.
            mFrmTreeLeafContents.autoPlayContentByPosition((Integer) data);
        } else if (eventType == mFrmTreeLeafContents.getBackClickEventType() && mFrmTreeLeafContents.isResumed()) {
            mFrmTreeLeafContents.onBackPressed();
        }
        return 2;
    }
}
