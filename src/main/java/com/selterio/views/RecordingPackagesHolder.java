/*
 * Holds the group row of the recordings list. setPackage writes a group's title and its item count
 * into the two TextViews.
 */
package com.selterio.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.views.utils.ExpandableGroup;

/** Group row of the recordings list: the package name and its number of recordings. */
public class RecordingPackagesHolder extends RecyclerView.ViewHolder {

    private final TextView mTvPackageName;
    private final TextView mTvCount;

    public RecordingPackagesHolder(View itemView) {
        super(itemView);
        mTvPackageName = (TextView) itemView.findViewById(R.id.tv_package_name);
        mTvCount = (TextView) itemView.findViewById(R.id.tv_package_count);
    }

    public void setPackage(ExpandableGroup group) {
        mTvPackageName.setText(group.getTitle());
        // The count is turned into a String so that setText does not read the int as a string
        // resource id.
        mTvCount.setText(String.valueOf(group.getItemCount()));
    }
}
