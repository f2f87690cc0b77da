/*
 * Fills a horizontal list of breadcrumb labels from a string list that ScrBase can get and
 * replace. Each crumb is a padded TextView. Every crumb except the last gets a trailing arrow and
 * a click listener that reports its current position back to ScrBase.handleBreadcrumbClick.
 */
package com.selterio.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the breadcrumb trail of ScrBase; a click on a crumb goes back to that level.
 */
public class BreadcrumbsAdapter extends RecyclerView.Adapter<BreadcrumbsAdapter.ViewHolder> {

    private final ScrBase mScrBase;
    /**
     * getBreadcrumbsList hands out this very list, so changes made through it show up the next
     * time rows are bound.
     */
    private ArrayList<String> mBreadcrumbsList = new ArrayList<String>();

    public BreadcrumbsAdapter(ScrBase scrBase) {
        mScrBase = scrBase;
    }

    public ArrayList<String> getBreadcrumbsList() {
        return mBreadcrumbsList;
    }

    public void setBreadcrumbsList(ArrayList<String> breadcrumbsList) {
        mBreadcrumbsList = breadcrumbsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mScrBase);
        // 8dp in pixels: at density 2.0 this is 16px, used for left, top and bottom; right padding
        // is 0.
        int padding = (int) (8 * mScrBase.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, 0, padding);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The last crumb is the current level, so it gets no arrow and no click action.
        boolean isLast = position == mBreadcrumbsList.size() - 1;
        holder.mTvCrumb.setText(isLast ? mBreadcrumbsList.get(position) : mBreadcrumbsList.get(position) + "  >");
        // The listener is cleared on the last crumb so that a recycled view does not keep a
        // listener from an earlier binding.
        holder.mTvCrumb.setOnClickListener(isLast ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound one, so it stays right if
                // rows have shifted since binding.
                mScrBase.handleBreadcrumbClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBreadcrumbsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvCrumb;

        ViewHolder(TextView view) {
            super(view);
            mTvCrumb = view;
        }
    }
}
