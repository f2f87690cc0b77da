/*
 * Shows a map of rating names to values as two-line rows. The constructor takes a snapshot of the
 * map's keys, and positions index into that snapshot. notifyDataSetChanged refreshes it from the
 * same map before the base refresh, so changes to the map appear only after that call.
 */
package com.selterio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/** Grid cells of an evaluation: each rating's name and value. */
public class EvaluationRatingsAdapter extends BaseAdapter {

    private final Context mContext;
    private final Map<String, Object> mRatings;
    /**
     * Positions index this key list; its order is the map's own iteration order.
     */
    private final ArrayList<String> mNames = new ArrayList<>();

    public EvaluationRatingsAdapter(Context context, Map<String, Object> ratings) {
        mContext = context;
        mRatings = ratings;
        mNames.addAll(ratings.keySet());
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the key list before the base notify, so getCount and getView already see the
        // new keys when the list redraws.
        mNames.clear();
        mNames.addAll(mRatings.keySet());
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        // Looks up the value by the name at that position; a null value shows as the text "null"
        // in getView.
        return mRatings.get(mNames.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row or inflates the platform two-line layout, with the name on the
        // first line and the value on the second.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(mNames.get(position));
        ((TextView) view.findViewById(android.R.id.text2)).setText(String.valueOf(getItem(position)));
        return view;
    }
}
