/*
 * Lists the assessment's questions, each row with a web view for the question, a "Qn." label and a
 * flag checkbox. The question list comes from AssessmentManager once, at construction. Each row's
 * item view is tagged with its 0-based position, which the click listener reads to open that
 * question. Flag clicks update AssessmentManager and are announced on notifier 20001, except in
 * review mode, where the flag is read-only.
 */
package com.selterio.features.assessment.views.controllers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.selterio.R;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.features.assessment.notification.ROAssessmentNotifierFactory;
import com.selterio.features.assessment.views.QuestionsWebView;
import com.selterio.features.assessment.views.controllers.RecyclerViewItemClickListener;
import com.selterio.rodataprovider.data.models.QuestionInfo;
import com.evmevia.customfontviews.RobotoRegularTextView;

import java.util.ArrayList;

public class AssessmentQuestionsListAdapter
		extends RecyclerView.Adapter<AssessmentQuestionsListAdapter.ViewHolder> {
	private Context mContext;
	private ArrayList<QuestionInfo> mQuestionInfo = null;
	RecyclerViewItemClickListener mItemClickListener;

	public AssessmentQuestionsListAdapter(Context context
    , RecyclerViewItemClickListener itemClickListener) {
    	// The list is captured once here, so the rows reflect this list object and not any list
    	// the manager returns later.
    	mQuestionInfo = AssessmentManager.getInstance().getQuestionInfoList();
		mContext = context;
		mItemClickListener = itemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
		    .inflate(R.layout.question_list_item, parent, false);

		//Set click listener for the view
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the clicked item view, whose tag holds its position, to the listener.
				mItemClickListener.onItemClick(v);
			}
		});
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final QuestionInfo question = mQuestionInfo.get(position);

		// getData returns the position this holder last showed, or -1 for a new holder. A fresh
		// holder bound to row 0 gives -1 != 0, so the web view is fully initialized; a holder
		// rebound to the same row only reloads its content.
		if(holder.getData() != position) {
			holder.wvQuestion.initialize(mContext, question, position+1, mItemClickListener);
		}
		else {
			holder.wvQuestion.loadView(question);
		}
		// The position tag must be set after the check above, since it is what the next bind
		// compares against and what row clicks read.
		holder.setData(position);
		// The label is 1-based: position 4 shows "Q5. ".
		holder.tvQuestionId.setText("Q"+(position+1)+". ");
		holder.cbFlag.setChecked(question.isFlagged());
		holder.cbFlag.setTag(position);
		if (!AssessmentManager.getInstance().isReviewMode()) {
			holder.cbFlag.setEnabled(true);
			// A new listener is set on each bind so that it captures this row's question and
			// position and not those of an earlier row.
			holder.cbFlag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox has already toggled when onClick runs, so this reads the new
					// state.
					boolean isFlagChecked = holder.cbFlag.isChecked();
					AssessmentManager.getInstance().flagQuestion(question.getmQuestionId(), isFlagChecked);
					// Publishes event 20001 with the row position on notifier 20001 after the flag
					// is stored.
					ROAssessmentNotifierFactory.getInstance().getNotifier(20001)
							.eventNotify(20001, position);
				}
			});
		} else {
			// In review mode the checkbox shows the saved flag but cannot be changed.
			holder.cbFlag.setEnabled(false);
		}
	}

	@Override
	public int getItemCount() {
		if(mQuestionInfo != null) {
			return mQuestionInfo.size();
		}
		return 0;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public QuestionsWebView wvQuestion;
		public CheckBox cbFlag;
		public RobotoRegularTextView tvQuestionId;

		public ViewHolder(View v) {
			super(v);
			cbFlag = (CheckBox)v.findViewById(R.id.cb_flag);
			wvQuestion = (QuestionsWebView)v.findViewById(R.id.wv_question);
			tvQuestionId = (RobotoRegularTextView)v.findViewById(R.id.tv_question_id);
		}

		/**
		 * Tags both the row and its web view with the position, so each carries the row index.
		 */
		void setData(int data) {
			if(itemView != null) {
				itemView.setTag(data);
			}
			if(wvQuestion != null) {
				wvQuestion.setTag(data);
			}
		}

		int getData() {
			if(itemView.getTag() != null) {
				return (Integer) itemView.getTag();
			}
			// -1 never matches a real position, so an untagged holder always takes the initialize
			// path.
			return -1; //Invalid value
		}
	}

}
