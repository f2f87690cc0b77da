package com.selterio.features.assessment.views.controllers;

import android.view.View;

/** Click on a row of the questions list; the view's tag holds the question index. */
public interface RecyclerViewItemClickListener {

    void onItemClick(View view);
}
