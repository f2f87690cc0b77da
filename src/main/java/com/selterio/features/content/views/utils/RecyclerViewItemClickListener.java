package com.selterio.features.content.views.utils;

import android.view.View;

/**
 * Click on a recycler view row; the row's model is the view's tag.
 */
public interface RecyclerViewItemClickListener {
    void onItemClick(View view);
}
