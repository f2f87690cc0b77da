/*
 * Backs the tabbed pager of first-level packages. updateDataOnPage replaces the list and forces
 * every page to be rebuilt. getItem makes each page a leaf fragment whose arguments copy the
 * shared ones and add that package's level id. As the page listener, it tells ViewPagerController
 * the selected page and marks only that tab's custom title as selected.
 */
package com.selterio.views.content.views.bottomUpUi;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.content.views.FrmListLeafContent;
import com.selterio.views.content.views.controllers.bottomUpUi.LeafContentController;
import com.selterio.views.content.views.controllers.bottomUpUi.ViewPagerController;

import java.util.ArrayList;

/**
 * One page per first level: a leaf screen of that level (a list screen for column style 3).
 */
public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    private ViewPagerController mController;
    private FragmentActivity mActivity;
    private View mPagerView;
    private Bundle mArguments;
    /**
     * Empty until updateDataOnPage, so the pager shows no pages at first.
     */
    private ArrayList<Package> mPackages = new ArrayList<>();

    public ViewPagerFragmentAdapter(FragmentManager fragmentManager, ViewPagerController controller,
                                    FragmentActivity activity, View pagerView, Bundle arguments) {
        super(fragmentManager);
        mController = controller;
        mActivity = activity;
        mPagerView = pagerView;
        mArguments = arguments;
    }

    public void updateDataOnPage(ArrayList<Package> packages) {
        mPackages = packages;
        // Together with POSITION_NONE, this refresh makes the pager drop and recreate its pages
        // from the new list.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // The column style is read on every getItem, so pages built after a style change use the
        // new screen type.
        Fragment fragment = ConfigProvider.getInstance().getColumnUIsTyle() == 3
                ? new FrmListLeafContent() : new FrmLeafContents();
        // Copies the shared arguments, so setting LEVEL_ID for page 2 cannot overwrite the
        // LEVEL_ID of page 1.
        Bundle arguments = mArguments != null ? new Bundle(mArguments) : new Bundle();
        arguments.putString(LeafContentController.LEVEL_ID, mPackages.get(position).getId());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return mPackages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so all pages are recreated after any refresh, even when
        // the list is the same.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPackages.get(position).getName();
    }

    public View getTabView(TabLayout.Tab tab, boolean isSelected) {
        // Inflated with no parent; the TabLayout attaches it when it is set as the tab's custom
        // view.
        View tabView = mActivity.getLayoutInflater().inflate(R.layout.tab_layout, null);
        TextView title = (TextView) tabView.findViewById(R.id.tv_title);
        title.setText(tab.getText());
        title.setSelected(isSelected);
        return tabView;
    }

    @Override
    public void onPageSelected(int position) {
        // The controller hears of the new page before the tab titles are updated.
        mController.setCurrentSelectedPage(position);
        // The tab layout is looked up in the pager view on each selection.
        TabLayout tabLayout = (TabLayout) mPagerView.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = tabLayout.getTabAt(i).getCustomView();
            // Tabs without a custom view are skipped; only the selected tab's title is marked.
            if (tabView != null) {
                tabView.findViewById(R.id.tv_title).setSelected(i == position);
            }
        }
    }

    /**
     * Scroll progress and state changes need no handling here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
