/*
 * Sets item offsets so every gap in the list, including both ends, is one spacing wide.
 */
package com.selterio.views.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The same spacing around every row; display mode 0 is a horizontal list, 1 a vertical one. */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;
    private final int mDisplayMode;

    public EqualSpacingItemDecoration(int spacing, int displayMode) {
        mSpacing = spacing;
        mDisplayMode = displayMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean isLast = parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
        if (mDisplayMode == 0) {
            // Only the last item gets the trailing gap, so there is one spacing between items, not
            // two: with spacing 8, each gap is 8 pixels.
            outRect.set(mSpacing, mSpacing, isLast ? mSpacing : 0, mSpacing);
        } else {
            outRect.set(mSpacing, mSpacing, mSpacing, isLast ? mSpacing : 0);
        }
    }
}
