/*
 * Hosts a tabbed ViewPager whose ViewPagerFragmentAdapter is both the page adapter and the
 * page-change listener. A ViewPagerController is created with the view on the first onCreateView
 * and started on each onCreateView. updateDataOnPager takes new pages, rebuilds the tabs and then
 * selects a page. While the fragment is resumed, the activity's shadow view is hidden and the app
 * bar elevation is zero; pausing restores both.
 */
package com.selterio.views.content.views.bottomUpUi;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selterio.R;
import com.selterio.features.content.views.utils.CrossfadePageTransformer;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.content.views.controllers.bottomUpUi.ViewPagerController;

import java.util.ArrayList;

public class FrmViewPager extends Fragment implements FragmentManager.OnBackStackChangedListener
{

	private View mView;
	private ViewPagerController mPagerController;
	private ViewPager mViewPager;
	private ViewPagerFragmentAdapter mPagerAdapter;

	/**
	 * Page to select after data arrives; onDestroyView overwrites it with the controller's current
	 * page.
	 */
	private int mCurrentPagerPosition;
	private View mShadow = null;
	private AppBarLayout mAppBar = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		// The controller acts as the created-once flag: the view, pager, transformer and adapter
		// are set up only on the first call.
		if (mPagerController == null)
		{
			mPagerController = new ViewPagerController(this);
			mView = inflater.inflate(R.layout.fragment_view_pager, null);
			mShadow = getActivity().findViewById(R.id.shadow);
			mAppBar = (AppBarLayout) getActivity().findViewById(R.id.app_bar);
			mViewPager = (ViewPager) mView.findViewById(R.id.content_view_pager);

			mViewPager.setPageTransformer(true, new CrossfadePageTransformer());
			mPagerAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), mPagerController, getActivity(), mView, getArguments());
			mViewPager.addOnPageChangeListener(mPagerAdapter);
			mViewPager.setAdapter(mPagerAdapter);
		}

		if (mPagerController != null)
		{
			mPagerController.init();
		}

		return mView;
	}

	@Override
	public void onPause()
	{
		// Restored before super.onPause so the screen underneath gets its shadow and app bar
		// elevation back.
		if(mShadow != null)
		{
			mShadow.setVisibility(View.VISIBLE);
		}
		setAppBarElevation(getResources().getDimensionPixelSize(R.dimen.drawer_shadow_height));

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Switches to the drawer icon only while the fragment is visible; the activity must
		// implement IToolbarManager here.
		if (this.isVisible())
		{
			((IToolbarManager) getActivity()).showDrawerHideBackArrow();
		}

		if(mShadow != null)
		{
			mShadow.setVisibility(View.GONE);
		}

		setAppBarElevation(0);

	}

	public void updateDataOnPager(final ArrayList<Package> contentPackages, int scrollToPosition)
	{
		mCurrentPagerPosition = scrollToPosition;
		mPagerAdapter.updateDataOnPage(contentPackages);

		TabLayout tabLayout = (TabLayout)mView.findViewById(R.id.tab_layout);
		// setupWithViewPager rebuilds the tabs from the adapter, so the adapter must already hold
		// the new data and supply one tab per package; otherwise getTabAt returns null.
		tabLayout.setupWithViewPager(mViewPager);

		for(int index = 0; index < contentPackages.size(); index++)
		{
			TabLayout.Tab tab =tabLayout.getTabAt(index);
			tab.setCustomView(mPagerAdapter.getTabView(tab, tab.isSelected()));
		}

		// Posted so the selection happens after the pager has taken in the new data. ViewPager
		// reports no page change when the requested page is already current, so onPageSelected is
		// called directly first. For scrollToPosition 2, the adapter gets onPageSelected(2) and
		// the pager then moves to page 2.
		mViewPager.post(new Runnable()
			{
				@Override
				public void run()
				{
					//Force Call as there might be fragments already selected
					mPagerAdapter.onPageSelected(mCurrentPagerPosition);

					mViewPager.setCurrentItem(mCurrentPagerPosition);
				}
		});
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (mPagerController != null)
		{
			//Set the Pager Position
			mCurrentPagerPosition = mPagerController.getCurrentSelectedPage();
			mPagerController.deinit();
		}
	}

	@Override
	public void onBackStackChanged()
	{

	}

	public void setAppBarElevation(int elevation)
	{
		// View.setElevation exists only from API 21, so older devices keep their elevation
		// unchanged. The value is in pixels.
		if(Build.VERSION.SDK_INT >= 21)
		{
			if(mAppBar != null)
			{
				mAppBar.setElevation(elevation);
			}
		}
	}
}
