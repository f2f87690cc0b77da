/*
 * Shows two swipeable tabs under a video player: the first lists the level's content, the second
 * shows Facebook comments for the content and package. newInstance stores level, content, package
 * and position in the argument Bundle, and onViewCreated reads them back before the pager is
 * built. The content viewer listener is passed only through the constructor into a field, not
 * through the arguments. The sliding tab strip is bound to the pager after the adapter is set.
 */
package com.selterio.views.content.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selterio.R;
import com.selterio.features.content.views.common.ContentViewerListener;
import com.selterio.views.FrmFacebookComments;
import com.selterio.views.SlidingTabLayout;
import com.selterio.views.content.views.treeUi.FrmTreeLeafContents;
import com.selterio.views.content.views.treeUi.HalfScreenContentHelper;

public class FrmVideoPlayerTabs extends Fragment {

    /**
     * Must match the pages getItem builds and have a title at that index in
     * video_player_tab_titles.
     */
    private static final int TABS_COUNT = 2;
    private String mLevelId;
    private String mLevelName;
    private ContentViewerListener mItsContentViewerListener;
    private String mContentId;
    private String mPackageId;
    /**
     * Index of the chosen item, handed to the first tab's content list.
     */
    private int position;

    public FrmVideoPlayerTabs(ContentViewerListener mItsContentViewerListener) {
        this.mItsContentViewerListener = mItsContentViewerListener;
    }

    /**
     * Used when the fragment is created without the listener; mItsContentViewerListener stays null
     * then.
     */
    public FrmVideoPlayerTabs() {
    }



    public static FrmVideoPlayerTabs newInstance(String levelId,
                                                 String levelName, ContentViewerListener mItsListener,
                                                 String mContentId, String packageId, int position) {

        FrmVideoPlayerTabs fragment = new FrmVideoPlayerTabs(mItsListener);
        Bundle args = new Bundle();
        // These keys must match the ones read in initDataFromBundle.
        args.putString("Level Id", levelId);
        args.putString("Level name", levelName);
        args.putInt("position",position);
        args.putString("contentId", mContentId);
        args.putString("packageId", packageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player_tabs, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields are filled before initUi so the pages the adapter builds get the stored values.
        initDataFromBundle();
        initUi();
    }

    private void initDataFromBundle() {
        Bundle arguments = getArguments();
        // Without arguments all strings stay null and position stays 0.
        if (arguments != null) {
            mLevelId = arguments.getString("Level Id");
            mLevelName = arguments.getString("Level name");
            mContentId = arguments.getString("contentId");
            mPackageId = arguments.getString("packageId");
            position = arguments.getInt("position");
        }
    }

    private void initUi() {
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.vp_video_player);
        // Pages go into this fragment's child manager.
        viewPager.setAdapter(new VideoPlayerTabsAdapter(getChildFragmentManager()));
        initSlidingTab(viewPager);
    }

    private void initSlidingTab(ViewPager viewPager) {
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) getView().findViewById(R.id.slidingTabLayout);
        slidingTabLayout.setCustomTabView(R.layout.tab_layout, R.id.tv_title);
        slidingTabLayout.setBackgroundColor(getResources().getColor(R.color.background_color));
        slidingTabLayout.setDistributeEvenly(true);
        // Every tab uses the same indicator color.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(getContext(), R.color.colorPrimaryContent);
            }
        });
        slidingTabLayout.setViewPager(viewPager);
    }


    private class VideoPlayerTabsAdapter extends FragmentPagerAdapter {

        /**
         * Loaded when the adapter is built; getPageTitle indexes it directly, so fewer than
         * TABS_COUNT entries throw.
         */
        String[] titleList = getResources().getStringArray(R.array.video_player_tab_titles);
        public VideoPlayerTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // FrmVideoPlayerTabs.this.position is the stored item index, not the page
                    // index parameter.
                    return FrmTreeLeafContents.newInstance(mLevelId, mLevelName, mItsContentViewerListener, HalfScreenContentHelper.getContentList(), mContentId, FrmVideoPlayerTabs.this.position);
                case 1:
                    return FrmFacebookComments.newInstance(mContentId, mPackageId);
            }
            // Any page index other than 1 gets the same content list as page 0.
            return FrmTreeLeafContents.newInstance(mLevelId, mLevelName, mItsContentViewerListener, HalfScreenContentHelper.getContentList(), mContentId, FrmVideoPlayerTabs.this.position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList[position];
        }

        @Override
        public int getCount() {
            return TABS_COUNT;
        }
    }
}
