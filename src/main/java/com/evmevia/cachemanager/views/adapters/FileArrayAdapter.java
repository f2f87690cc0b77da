/*
 * Fills list rows with directory and file entries, each row showing the entry's icon, name, size
 * text and date. The row layout is chosen by the caller. The same list is given to ArrayAdapter
 * and kept here, and getItem and getView read it directly by position.
 */
package com.evmevia.cachemanager.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evmevia.cachemanager.R;
import com.evmevia.cachemanager.data.models.BrowsePathListItems;
import com.evmevia.customfontviews.RobotoRegularTextView;

import java.util.List;

/**
 * This Adapter is used for displaying List of Directories and Files inside User selected Path
 */
public class FileArrayAdapter extends ArrayAdapter<BrowsePathListItems> {

    private Context mContext;
    private int mId;
    private List<BrowsePathListItems> mBrowsePathListItemses;


    /**
     * textViewResourceId is used as the whole row layout and is inflated in getView.
     */
    public FileArrayAdapter(Context context, int textViewResourceId, List<BrowsePathListItems> objects) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        this.mId = textViewResourceId;
        mBrowsePathListItemses = objects;
    }

    @Override
    public BrowsePathListItems getItem(int i) {
        return mBrowsePathListItemses.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused as it is; a new layout is inflated only when there is
        // none.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(mId, null);
        }
        BrowsePathListItems browsePathListItems = mBrowsePathListItemses.get(position);
        // A null entry leaves the row untouched, so a recycled view keeps the content of its
        // previous entry.
        if (browsePathListItems != null) {
            RobotoRegularTextView tvName = (RobotoRegularTextView) view.findViewById(R.id.tv_file_name);
            RobotoRegularTextView tvData = (RobotoRegularTextView) view.findViewById(R.id.tv_size_Of_content);
            RobotoRegularTextView tvDate = (RobotoRegularTextView) view.findViewById(R.id.tv_date);

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_file_icon);
            imageView.setImageResource(browsePathListItems.getImage());
            // The text views are null-checked, so a row layout may leave out any of them.
            if (tvName != null) {
                tvName.setText(browsePathListItems.getName());
            }
            if (tvData != null) {
                tvData.setText(browsePathListItems.getData());
            }
            if (tvDate != null) {
                tvDate.setText(browsePathListItems.getDate());
            }
        }
        return view;
    }
}
