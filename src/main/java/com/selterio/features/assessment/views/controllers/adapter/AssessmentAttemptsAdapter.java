/*
 * Shows one row per past attempt of an assessment, with its 1-based number and the attempt's date
 * and time split into two text views. The list and context come in through the constructor. A null
 * list counts as empty. Each row also fills and styles a score view, which is set to GONE on every
 * bind.
 */
package com.selterio.features.assessment.views.controllers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selterio.R;
import com.selterio.rodataprovider.data.models.AssessmentAttempts;
import com.selterio.rodataprovider.data.models.AssessmentInfo;
import com.evmevia.customfontviews.RobotoRegularTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AssessmentAttemptsAdapter extends RecyclerView.Adapter<AssessmentAttemptsAdapter.ViewHolder> {
	private Context mContext;
	private ArrayList<AssessmentAttempts> mAssessmentAttempts;
	private AssessmentInfo mAssessmentInfo;

	public AssessmentAttemptsAdapter(AssessmentInfo assessmentInfo, ArrayList<AssessmentAttempts> assessmentAttemptses, Context context) {
		mAssessmentInfo = assessmentInfo;
		mAssessmentAttempts = assessmentAttemptses;
		mContext = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attempt_list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The score is hidden before each bind, so a recycled row never shows it even though its
		// text and font are set below.
		holder.tvAttemptScore.setVisibility(View.GONE);
		AssessmentAttempts attempts = mAssessmentAttempts.get(position);
		// Attempt numbers are 1-based: position 0 shows "1".
		holder.tvAttemptNo.setText("" + (position + 1));
		// The stored value is used as milliseconds since the epoch and formatted in the device's
		// default time zone and locale.
		Date date = new Date(attempts.getAssmtAttemptDateTime());
		String dateString = new SimpleDateFormat("dd/MM/yyyy").format(date).toString();
		// Uses a 12-hour clock with an AM/PM marker and a dot separator, so 14:05 becomes "02.05
		// PM".
		String timeString = new SimpleDateFormat("hh.mm aa").format(date).toString();
		holder.tvAttemptDate.setText(dateString);
		holder.tvAttemptTime.setText(timeString);
		String score = String.valueOf(attempts.getAssmtAttemptObtainedMarks());
		holder.tvAttemptScore.setText(score);
		// Loads the Roboto Regular font from assets and a size in pixels from resources for the
		// score view on every bind.
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf");
		float fontSize = mContext.getResources().getDimension(R.dimen.assessment_score_font_size);
		holder.tvAttemptScore.setTypeface(tf);
		holder.tvAttemptScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}

	@Override
	public int getItemCount() {
		// A null attempts list gives zero rows rather than an exception.
		if(mAssessmentAttempts != null) {
			return mAssessmentAttempts.size();
		}
		return 0;
	}

	/**
	 * Caches the four text views of attempt_list_item so that binding does no view lookups.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public RobotoRegularTextView tvAttemptNo;
		public RobotoRegularTextView tvAttemptDate;
		public RobotoRegularTextView tvAttemptTime;
		public RobotoRegularTextView tvAttemptScore;

		public ViewHolder(View v) {
			super(v);
			tvAttemptNo = (RobotoRegularTextView)v.findViewById(R.id.tv_attempt_no);
			tvAttemptDate = (RobotoRegularTextView)v.findViewById(R.id.tv_attempt_date);
			tvAttemptTime = (RobotoRegularTextView)v.findViewById(R.id.tv_attempt_time);
			tvAttemptScore = (RobotoRegularTextView)v.findViewById(R.id.tv_attempt_score);
		}
	}
}
