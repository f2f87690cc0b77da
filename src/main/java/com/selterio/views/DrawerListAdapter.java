/*
 * Backs the navigation drawer's ListView with a fixed list of DrawerItem. getView reuses or
 * inflates a row, sets the item's icon and title from resource ids, and marks the row at
 * mSelectedItemPosition bold and activated. setSelectedItemPosition only stores the index, and
 * rows show it when they are next bound.
 */
package com.selterio.views;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.data.models.DrawerItem;

import java.util.List;

/**
 * Rows of the navigation drawer: icon and title of each item, the selected one in bold.
 */
public class DrawerListAdapter extends BaseAdapter {

    private final ScrBase mScrBase;
    private final List<DrawerItem> mDrawerItems;
    /**
     * -1 matches no position, so no row is highlighted until a selection is set.
     */
    private int mSelectedItemPosition = -1;

    public DrawerListAdapter(ScrBase scrBase, List<DrawerItem> drawerItems) {
        mScrBase = scrBase;
        mDrawerItems = drawerItems;
    }

    public void setSelectedItemPosition(int position) {
        mSelectedItemPosition = position;
    }

    @Override
    public int getCount() {
        return mDrawerItems.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return mDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are stable only while the list does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses the recycled row when there is one, and inflates only for new rows.
        if (view == null) {
            view = mScrBase.getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
        }
        DrawerItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.iv_drawer_icon)).setImageResource(item.getIconResId());
        TextView title = (TextView) view.findViewById(R.id.tv_drawer_title);
        title.setText(item.getTitleResId());
        // Bold and activated state are set on every bind, so a recycled row never keeps an earlier
        // row's highlight.
        title.setTypeface(null, position == mSelectedItemPosition ? Typeface.BOLD : Typeface.NORMAL);
        view.setActivated(position == mSelectedItemPosition);
        return view;
    }
}
