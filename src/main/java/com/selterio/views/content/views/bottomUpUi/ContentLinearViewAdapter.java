/*
 * Shows one section per key of an ordered map of packages. Each row gets the key package's name as
 * a heading and a nested grid listing that key's child packages, or an error view when the child
 * list is null or empty. The nested grid's adapter and column count are chosen on each bind from
 * the column UI style and a resource flag. Each holder adds a fresh vertical-spacing decoration to
 * its nested grid when it is created.
 */
package com.selterio.views.content.views.bottomUpUi;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.features.content.views.utils.GridRecyclerView;
import com.selterio.features.content.views.utils.VerticalSpaceItemDecoration;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.content.views.ListLeafAdapter;
import com.evmevia.customfontviews.RobotoMediumTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ContentLinearViewAdapter extends RecyclerView.Adapter<ContentLinearViewAdapter.ViewHolder>
{

	/**
	 * Key order is the row order, and the LinkedHashMap keeps keys in insertion order.
	 */
	private LinkedHashMap<Package, ArrayList<Package>> mPageData;
	private Fragment mFragment;

	/**
	 * All holders share this field, so once several holders exist it refers to the decoration made
	 * by the most recently created one.
	 */
	private VerticalSpaceItemDecoration verticalSpaceItemDecoration;


	public ContentLinearViewAdapter(Fragment fragment, LinkedHashMap<Package, ArrayList<Package>> pageData)
	{
		this.mFragment = fragment;
		this.mPageData = pageData;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.content_linear_view_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		// Finds the key at this position by walking the keys in insertion order; for position 2
		// the loop skips two keys and binds the third. Each bind takes time proportional to
		// position, and a position past the last key binds nothing.
		int index = 0;
		for(Package packageData : mPageData.keySet())
		{
			if(index != position)
			{
				index++;
				continue;
			}

			String moduleTitle = packageData.getName();

			// Set Module Name
			holder.mTvModuleName.setText(moduleTitle);

			// Set Module Contents
			ArrayList<Package> contentPackages = mPageData.get(packageData);

			// Set the Recycler View
			holder.mRecyclerView.setHasFixedSize(true);

			if(contentPackages == null || contentPackages.size() == 0)
			{
				// In Case of Content Not Loading Show Error Message
				showErrorMessage(holder);
			}
			else
			{
				// Show Proper Content Type
				showContentsView(holder, contentPackages);
			}

			// Stops after the matching key so the remaining keys are not visited.
			break;
		}
	}

	private void showErrorMessage(ViewHolder holder)
	{
		// In the case of no content available show Error Message
		holder.mRecyclerView.setVisibility(View.GONE);
		holder.mErrorMessage.setVisibility(View.VISIBLE);
	}

	private void showContentsView(ViewHolder holder, final ArrayList<Package> packages)
	{
		holder.mRecyclerView.setVisibility(View.VISIBLE);
		holder.mErrorMessage.setVisibility(View.GONE);
		// Style 3 gives a single-column list. Otherwise the show_new_content_home flag picks the
		// newer grid or the default card grid, and each reads its own column-count resource.
		if(ConfigProvider.getInstance().getColumnUIsTyle() == 3)
		{
			// Show Content List
			ListLeafAdapter listHighLatAdapter = new ListLeafAdapter(mFragment, packages);
			holder.mRecyclerView.setAdapter(listHighLatAdapter);
			GridLayoutManager layoutManager = new GridLayoutManager(mFragment.getActivity(), 1);
			holder.mRecyclerView.setLayoutManager(layoutManager);
		}
		else if(MainApplication.sContext.getResources()
				.getInteger(R.integer.show_new_content_home) == 1)
		{

			// Disable change animations
			RecyclerView.ItemAnimator animator = holder.mRecyclerView.getItemAnimator();
			// With change animations off, item change notifications redraw rows in place instead
			// of cross-fading them.
			if (animator instanceof SimpleItemAnimator) {
				((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
			}

			// Show New UI
			ContentViewAdapter adapter = new ContentViewAdapter(mFragment, packages);
			holder.mRecyclerView.setAdapter(adapter);
			GridLayoutManager layoutManager = new GridLayoutManager(mFragment.getActivity(), mFragment.getActivity().getResources()
					.getInteger(R.integer.no_of_columns_for_new_UI));
			holder.mRecyclerView.setLayoutManager(layoutManager);

		}
		else
		{
			// Show Default Card View
			ContentGridViewAdapter adapter = new ContentGridViewAdapter(mFragment, packages);
			holder.mRecyclerView.setAdapter(adapter);

			GridLayoutManager layoutManager = new GridLayoutManager(mFragment.getActivity(), mFragment.getActivity().getResources().getInteger(R.integer.no_of_columns));
			holder.mRecyclerView.setLayoutManager(layoutManager);
		}
	}

	@Override
	public int getItemCount()
	{
		// A null map gives zero rows, so the adapter can be attached before any data arrives.
		return mPageData == null ? 0 : mPageData.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		private RobotoMediumTextView mTvModuleName;
		private GridRecyclerView mRecyclerView;
		private View mErrorMessage;

		public ViewHolder(View itemView)
		{
			super(itemView);

			mTvModuleName = (RobotoMediumTextView) itemView.findViewById(R.id.tv_module_title);
			mRecyclerView = (GridRecyclerView) itemView.findViewById(R.id.rv_contents_grid_view);
			mErrorMessage = itemView.findViewById(R.id.error_view);

			// Remove the Cached ItemDecoration
			if(verticalSpaceItemDecoration != null)
			{
				mRecyclerView.removeItemDecoration(verticalSpaceItemDecoration);
			}

			verticalSpaceItemDecoration = new VerticalSpaceItemDecoration((int) mFragment.getResources()
					.getDimension(R.dimen.card_view_spacing));
			mRecyclerView.addItemDecoration(verticalSpaceItemDecoration);
		}
	}
}
