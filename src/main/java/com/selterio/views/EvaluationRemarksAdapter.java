package com.selterio.views;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The evaluator's remarks, one line each, the review last. */
public class EvaluationRemarksAdapter extends ArrayAdapter<String> {

    public EvaluationRemarksAdapter(Context context, ArrayList<String> remarks) {
        super(context, android.R.layout.simple_list_item_1, remarks);
    }
}
