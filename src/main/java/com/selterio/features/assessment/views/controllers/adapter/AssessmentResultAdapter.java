/*
 * Shows one row per question answer, currently filling only the question number text from each
 * entry's question id. The answer list is given at construction, and a null list counts as empty.
 * Each row also holds three image views for answer marks, which binding leaves as inflated.
 */
package com.selterio.features.assessment.views.controllers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selterio.R;
import com.selterio.features.assessment.data.models.QuestionAnswer;
import com.evmevia.customfontviews.RobotoRegularTextView;

import java.util.ArrayList;

public class AssessmentResultAdapter extends RecyclerView.Adapter<AssessmentResultAdapter.ViewHolder> {
	/**
	 * Entries are bound in list order, one row per entry.
	 */
	private ArrayList<QuestionAnswer> mUserSelectedAnswers;
	private Context mContext;

	public AssessmentResultAdapter(Context context, ArrayList<QuestionAnswer> questionAnswer) {
		mContext = context;
		mUserSelectedAnswers = questionAnswer;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.assessment_result_list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		QuestionAnswer questionAnswer = mUserSelectedAnswers.get(position);
		// Only the question id text is set; the three image views keep whatever the layout or an
		// earlier bind gave them.
		holder.tvQuestionNumber.setText(questionAnswer.getQuestionId());
	}

	private int getImageResource(String value){
		if (value.equalsIgnoreCase("a")) {
			return R.drawable.a_gray;
		} else if (value.equalsIgnoreCase("b")) {
			return R.drawable.b_gray;
		} else if (value.equalsIgnoreCase("c")) {
			return R.drawable.c_gray;
		} else if (value.equalsIgnoreCase("d")) {
			return R.drawable.d_gray;
		} else if (value.equalsIgnoreCase("e")) {
			return R.drawable.e_gray;
		} else {
			return R.drawable.a_gray;
		}
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows.
		if(mUserSelectedAnswers != null) {
			return mUserSelectedAnswers.size();
		}
		return 0;
	}

	private String getCharForNumber(int i) {
		return i > 0 && i < 27 ? String.valueOf((char)(i + 97 - 1)) : null;
	}

	/**
	 * Caches the question number text and the three answer image views of
	 * assessment_result_list_item.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public RobotoRegularTextView tvQuestionNumber;
		public ImageView ivUserAns;
		public ImageView ivCorrectAns;
		public ImageView ivIsCorrect;

		public ViewHolder(View v) {
			super(v);
			tvQuestionNumber = (RobotoRegularTextView)v.findViewById(R.id.tv_question_number);
			ivUserAns = (ImageView)v.findViewById(R.id.iv_user_ans);
			ivCorrectAns = (ImageView)v.findViewById(R.id.iv_correct_ans);
			ivIsCorrect = (ImageView)v.findViewById(R.id.iv_is_correct);
		}
	}
}
