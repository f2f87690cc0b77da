/*
 * Holds the child row of a recordings list. It looks up four TextViews once, and its setters write
 * a recording's name, date, description, status text and status color into them.
 */
package com.selterio.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selterio.R;

/** Child row of the recordings list: one recording with its evaluation status. */
public class RecordingsHolder extends RecyclerView.ViewHolder {

    private final TextView mTvName;
    private final TextView mTvDate;
    private final TextView mTvDescription;
    private final TextView mTvStatus;

    public RecordingsHolder(View itemView) {
        super(itemView);
        mTvName = (TextView) itemView.findViewById(R.id.recording_title);
        mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
        mTvDescription = (TextView) itemView.findViewById(R.id.tv_description);
        mTvStatus = (TextView) itemView.findViewById(R.id.tv_status);
    }

    public void setRecordingName(String name) {
        mTvName.setText(name);
    }

    public void setDateTextView(String date) {
        mTvDate.setText(date);
    }

    public void setDescriptionTextview(String description) {
        mTvDescription.setText(description);
    }

    public void setStatusTextview(String status) {
        mTvStatus.setText(status);
    }

    /**
     * Takes a color value, not a color resource id.
     */
    public void setStatusTextColor(int color) {
        mTvStatus.setTextColor(color);
    }
}
