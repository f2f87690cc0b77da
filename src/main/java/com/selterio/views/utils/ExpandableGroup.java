/*
 * Holds a group title and its child list as given; the adapter asks it for the child count when
 * the group is expanded.
 */
package com.selterio.views.utils;

import java.util.List;

/** A titled group of child items in an ExpandableRecyclerViewAdapter. */
public class ExpandableGroup<T> {

    private final String mTitle;
    private final List<T> mItems;

    public ExpandableGroup(String title, List<T> items) {
        mTitle = title;
        mItems = items;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<T> getItems() {
        return mItems;
    }

    public int getItemCount() {
        // A null list counts as no children.
        return mItems == null ? 0 : mItems.size();
    }
}
