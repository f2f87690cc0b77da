/*
 * Lays a list of groups over a flat RecyclerView: each group is one row and, while expanded, is
 * followed by one row per child. ExpandableList holds the expanded flags and converts flat
 * positions; the adapter uses these to pick the row type and the binder for each row. A click on a
 * group row toggles its flag and rebinds the whole list. Subclasses create and bind the two kinds
 * of holder.
 */
package com.selterio.views.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Two-level list on a RecyclerView: group rows that expand to show their children. Rows are
 * addressed by flat position; expandableList maps them back to group and child.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    /**
     * Shared by binding and toggling; its expanded flags are the only state that changes.
     */
    protected ExpandableList expandableList;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = viewType == TYPE_GROUP
                ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
        final boolean isGroup = viewType == TYPE_GROUP;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, since the holder may have moved since it was
                // created; NO_POSITION means it currently has none.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (isGroup) {
                    onGroupClick(position);
                } else {
                    onChildClicked(position);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPosition = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.getExpandableGroup(listPosition);
        if (listPosition.childPos < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, listPosition.childPos);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getUnflattenedPosition(position).childPos < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    /** Expands or collapses the group at the given flat position. */
    public boolean onGroupClick(int flatPos) {
        toggleGroup(expandableList.getUnflattenedPosition(flatPos).groupPos);
        return true;
    }

    public void onChildClicked(int flatPos) {
    }

    /** Expands or collapses the group with the given index; an index out of range is ignored. */
    public void toggleGroup(int groupIndex) {
        if (groupIndex >= 0 && groupIndex < expandableList.mExpanded.length) {
            expandableList.mExpanded[groupIndex] = !expandableList.mExpanded[groupIndex];
            // The whole list is rebound because every flat position after the group shifts.
            notifyDataSetChanged();
        }
    }


    public static class ExpandableList {

        private final List<? extends ExpandableGroup> mGroups;
        /**
         * One flag per group, all false at first, so every group begins collapsed; the array
         * length is fixed to the group count at construction.
         */
        private final boolean[] mExpanded;

        ExpandableList(List<? extends ExpandableGroup> groups) {
            mGroups = groups;
            mExpanded = new boolean[groups.size()];
        }

        int getVisibleItemCount() {
            int count = 0;
            for (int i = 0; i < mGroups.size(); i++) {
                // Each group adds its own row, plus its children when expanded: sizes 2 and 3 with
                // only the first expanded give 1+2+1 = 4 rows.
                count += 1 + (mExpanded[i] ? mGroups.get(i).getItemCount() : 0);
            }
            return count;
        }

        public ExpandableListPosition getUnflattenedPosition(int flatPos) {
            int position = flatPos;
            for (int i = 0; i < mGroups.size(); i++) {
                // With the same groups, flat 0 is the first group row, 1 and 2 are its children, 3
                // is the second group row, and 4 throws below.
                if (position == 0) {
                    return new ExpandableListPosition(i, -1);
                }
                position--;
                int children = mExpanded[i] ? mGroups.get(i).getItemCount() : 0;
                if (position < children) {
                    return new ExpandableListPosition(i, position);
                }
                position -= children;
            }
            // A position past the last visible row has no group or child.
            throw new IndexOutOfBoundsException("flat position " + flatPos);
        }

        public ExpandableGroup getExpandableGroup(ExpandableListPosition listPosition) {
            return mGroups.get(listPosition.groupPos);
        }
    }
}
