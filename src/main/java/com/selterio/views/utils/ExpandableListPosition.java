package com.selterio.views.utils;

/** A row of an expandable list as group index and child index (-1 for the group row itself). */
public class ExpandableListPosition {

    public int groupPos;
    public int childPos;

    public ExpandableListPosition(int groupPos, int childPos) {
        this.groupPos = groupPos;
        this.childPos = childPos;
    }
}
