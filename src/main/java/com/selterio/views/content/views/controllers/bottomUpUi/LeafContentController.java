/*
 * Builds the data for a leaf content screen, FrmLeafContents. Outside search, init turns the level
 * id (from the fragment argument, else the current package) into an ordered map through
 * loadPageData: each key is a section header package and each value is that section's contents.
 * When a level spinner is configured, init skips this and the spinner's selection fills the list
 * instead. In the search screen the controller listens on search notifier 100 and shows each
 * result list on the UI thread. It keeps the last list so a later init can show it again; deinit
 * drops the search listener that init added.
 */
package com.selterio.views.content.views.controllers.bottomUpUi;

import android.support.v4.app.Fragment;

import com.evmevia.customsearch.notifiers.SearchNotifierFactory;
import com.evmevia.notification.IEventListener;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.features.content.featurecontrollers.ContentTreeUIManager;
import com.selterio.features.content.views.common.FrmBaseContentHome;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.views.content.views.bottomUpUi.FrmLeafContents;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Loads one level for FrmLeafContents: a section with the level's own contents, then a section per
 * sub-level with its contents. In the search screen it shows the search results instead.
 */
public class LeafContentController implements IEventListener {

    public static final String LEVEL_ID = "Level Id";

    private FrmLeafContents mFrmLeafContents;
    /**
     * Read once from the static search flag at construction, so a controller keeps its mode even
     * if the flag changes later.
     */
    private final boolean mIsSearch;
    /**
     * The last search results received; null until the first result event.
     */
    private ArrayList<Package> mSearchResults;

    public LeafContentController(FrmLeafContents frmLeafContents) {
        mFrmLeafContents = frmLeafContents;
        mIsSearch = FrmBaseContentHome.sIsSearchVisible;
    }

    public void init() {
        if (mIsSearch) {
            SearchNotifierFactory.getInstance().getNotifier(100).registerListener(this, 1000);
            // Results kept from an earlier event are shown at once, for example when the fragment
            // is initialised again while search stays open.
            if (mSearchResults != null) {
                mFrmLeafContents.showContentsView(mSearchResults);
            }
            return;
        }
        if (isSpinnerInComponentList()) {
            // The spinner picks the level whose contents are shown.
            mFrmLeafContents.hideProgressDialog();
            return;
        }
        mFrmLeafContents.updateData(null, loadPageData(getLevelId(mFrmLeafContents)));
    }

    public void deinit() {
        SearchNotifierFactory.getInstance().getNotifier(100).unRegisterListener(this);
    }

    public boolean isSpinnerInComponentList() {
        // The search screen never uses the spinner; otherwise any configured spinner value other
        // than -1 turns it on.
        return !mIsSearch && ConfigProvider.getInstance().getSpinner() != -1;
    }

    /**
     * The level a leaf screen shows: its "Level Id" argument, else the current package's root.
     */
    public static String getLevelId(Fragment fragment) {
        // A missing bundle or missing key falls back to the package root, so the top leaf screen
        // needs no argument.
        if (fragment.getArguments() != null && fragment.getArguments().getString(LEVEL_ID) != null) {
            return fragment.getArguments().getString(LEVEL_ID);
        }
        return LicenseSettings.getInstance().getCurrentPackageId();
    }

    /**
     * The level itself with the contents placed directly under it (if any), then one entry per
     * sub-level with all contents under that sub-level.
     */
    public static LinkedHashMap<Package, ArrayList<Package>> loadPageData(String levelId) {
        // Contents are always loaded within the current package, which differs from levelId
        // whenever a sub-level is shown.
        String packageId = LicenseSettings.getInstance().getCurrentPackageId();
        ContentTreeUIManager treeUIManager = new ContentTreeUIManager();
        LinkedHashMap<Package, ArrayList<Package>> pageData = new LinkedHashMap<>();
        ArrayList<Package> directContents = treeUIManager.getDirectContents(levelId);
        Package level = PackageManager.getInstance().getPackageByPackageId(levelId);
        // A level with no direct contents gets no section of its own, and neither does an unknown
        // levelId (null package); sub-levels are still added in both cases.
        if (level != null && !directContents.isEmpty()) {
            pageData.put(level, directContents);
        }
        // LinkedHashMap keeps insertion order, so the sections come out as the level first, then
        // the sub-levels in the order getSubLevels returns them.
        for (Package subLevel : treeUIManager.getSubLevels(levelId)) {
            pageData.put(subLevel, ContentManager.getInstance().loadAllContents(subLevel.getId(), packageId));
        }
        return pageData;
    }

    @Override
    public int eventNotify(int eventType, Object data) {
        // Results are taken only in search mode and only when data is non-null; data is cast to a
        // list of Package.
        if (eventType == FrmBaseContentHome.EVENT_SEARCH_RESULT && mIsSearch && data != null) {
            mSearchResults = (ArrayList<Package>) data;
            // The list is shown through runOnUiThread and only while the fragment is attached. The
            // results are kept either way for the next init.
            if (mFrmLeafContents.getActivity() != null) {
                mFrmLeafContents.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFrmLeafContents.showContentsView(mSearchResults);
                    }
                });
            }
        } else if (eventType == mFrmLeafContents.getBackClickEventType() && mFrmLeafContents.isVisible()) {
            mFrmLeafContents.onBackPressed();
        }
        return 2;
    }
}
