/*
 * Supplies the view pager with one page per first level of the current package, and remembers the
 * selected page across init calls.
 */
package com.selterio.views.content.views.controllers.bottomUpUi;

import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.features.content.featurecontrollers.ContentTreeUIManager;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.views.content.views.bottomUpUi.FrmViewPager;

import java.util.ArrayList;

/**
 * Feeds the view pager one tab per first level of the current package.
 */
public class ViewPagerController {

    private FrmViewPager mFrmViewPager;
    private int mCurrentSelectedPage;

    public ViewPagerController(FrmViewPager frmViewPager) {
        mFrmViewPager = frmViewPager;
    }

    public void init() {
        String packageId = LicenseSettings.getInstance().getCurrentPackageId();
        ArrayList<Package> levels = new ContentTreeUIManager().getFirstLevels(packageId);
        // A remembered page that no longer exists resets to the first page. For example, page 4
        // becomes 0 when the package now has 3 levels; with no levels the index is also 0.
        if (mCurrentSelectedPage >= levels.size()) {
            mCurrentSelectedPage = 0;
        }
        mFrmViewPager.updateDataOnPager(levels, mCurrentSelectedPage);
    }

    public void deinit() {
    }

    public void setCurrentSelectedPage(int position) {
        mCurrentSelectedPage = position;
    }

    public int getCurrentSelectedPage() {
        return mCurrentSelectedPage;
    }
}
