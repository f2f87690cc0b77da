package com.selterio.features.content.views.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around grid cells: half the given dimension on each side of every cell.
 */
public class GridViewItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int mHalfSpacing;

    public GridViewItemSpacingDecoration(Context context, int spacingDimenId) {
        mHalfSpacing = context.getResources().getDimensionPixelSize(spacingDimenId) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHalfSpacing, mHalfSpacing, mHalfSpacing, mHalfSpacing);
    }
}
