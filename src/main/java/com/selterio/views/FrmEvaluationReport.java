/*
 * Shows a finished evaluation of one recording: the package name, the recording title and
 * description, a grid of ratings and a list of remarks. The fragment gets a package id and a
 * record id and hands the record id to an EvaluationReportController. It shows a progress bar
 * until updateUI is called with the RecordingEvaluation. The controller's listeners are registered
 * while the view is built and again on each resume, and unregistered on pause. updateUI reads
 * views from the layout inflated in onCreateView, so that step must have run first.
 */
package com.selterio.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.data.models.RecordingEvaluation;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.controllers.EvaluationReportController;
import com.selterio.views.utils.ExpandableHeightGridView;
import com.selterio.views.utils.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class FrmEvaluationReport extends Fragment {

    /**
     * Argument keys. onCreateView reads the ids from these arguments when present, else keeps
     * the fields set by the constructor.
     */
    public static final String RECORD_ID = "record name";
    public static final String PACKAGE_ID = "package Id";
    public ScrollView mLlmainSection;
    public ProgressBar mProgressBar;
    private View mView;
    private EvaluationReportController mEvaluationReportController;
    private int mRecId;
    private String mPackageId;

    /**
     * Sets the ids both on the new instance and in its arguments. When the system recreates the
     * fragment through the empty constructor, only the arguments bundle still carries them.
     */
    public static FrmEvaluationReport newInstance(String packageId, int recordId) {
        FrmEvaluationReport frmEvaluationReport = new FrmEvaluationReport(packageId, recordId);
        Bundle bundle = new Bundle();
        bundle.putString(PACKAGE_ID, packageId);
        bundle.putInt(RECORD_ID, recordId);
        frmEvaluationReport.setArguments(bundle);
        return frmEvaluationReport;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the ids then
     * come from the arguments in onCreateView.
     */
    public FrmEvaluationReport() {
    }

    public FrmEvaluationReport(String packageId, int recId) {
        mRecId = recId;
        mPackageId = packageId;
    }

    /**
     * The host activity must implement IToolbarManager, or the casts below throw
     * ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mEvaluationReportController != null) {
            mEvaluationReportController.registerListeners();
        }

        ((IToolbarManager) getActivity()).setToolbarTitle(R.string.evaluation_title);
        ((IToolbarManager) getActivity()).showBackArrowHideDrawer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEvaluationReportController != null) {
            mEvaluationReportController.unregisterListeners();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            mRecId = args.getInt(RECORD_ID, mRecId);
            mPackageId = args.getString(PACKAGE_ID, mPackageId);
        }
        mView = inflater.inflate(R.layout.fragment_evaluation_report, null);
        mEvaluationReportController = new EvaluationReportController(this, mRecId);
        mEvaluationReportController.registerListeners();
        mLlmainSection = (ScrollView) mView.findViewById(R.id.ll_main_section);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        // The report stays hidden behind the progress bar until updateUI swaps the two
        // visibilities.
        mLlmainSection.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        return mView;
    }

    /**
     * Fills the report from a loaded evaluation. The package name is looked up by mPackageId
     * through the PackageManager singleton.
     */
    public void updateUI(RecordingEvaluation recEvaluation) {
        mLlmainSection.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.tv_pack_name)).setText(PackageManager.getInstance().getPackageByPackageId(mPackageId).getName());
        ((TextView) mView.findViewById(R.id.recording_title)).setText(recEvaluation.getRecName());
        ((TextView) mView.findViewById(R.id.recording_desc)).setText(recEvaluation.getDescription());
        Map<String, Object> eval = recEvaluation.getEvalRating();
        if (eval != null) {
            // Adds the overall rating to the same map under the localized "overall" label, so the
            // grid shows it as one more rating cell beside the per-criterion ones. An entry
            // already under that label is replaced.
            eval.put(getActivity().getString(R.string.overall), recEvaluation.getOverAllRating());
            TextView tvEval = (TextView) mView.findViewById(R.id.tv_eval);
            if (eval.size() == 0)
                tvEval.setVisibility(View.GONE);
            else
                tvEval.setVisibility(View.VISIBLE);
            ExpandableHeightGridView gridView = (ExpandableHeightGridView) mView.findViewById(R.id.grid_ratings);
            EvaluationRatingsAdapter evalAdapter = new EvaluationRatingsAdapter(getContext(), eval);
            gridView.setAdapter(evalAdapter);
            gridView.setExpanded(true);
            evalAdapter.notifyDataSetChanged();
        }

        ArrayList<String> feedbackItems;
        // Missing remarks become an empty list, so the review alone can still fill the list.
        String[] feedbackItemsArray = recEvaluation.getEvalRemarks();
        if (feedbackItemsArray != null) {
            feedbackItems = new ArrayList<>(Arrays.asList(feedbackItemsArray));
        } else {
            feedbackItems = new ArrayList<>();
        }

        String feedback = recEvaluation.getEvalReview();
        // The free-text review goes after the remarks. With three remarks, size is 3 and the
        // review is inserted at index 3, the end; with none, it goes in at index 0 as the only
        // item.
        if (feedback != null && !feedback.isEmpty()) {
            int size = feedbackItems.size();
            feedbackItems.add(size > 0 ? size : 0, feedback);
        }

        TextView tvRemarks = (TextView) mView.findViewById(R.id.tv_remarks);
        // The heading is hidden only when there are neither remarks nor a review.
        if (feedbackItems.size() == 0)
            tvRemarks.setVisibility(View.GONE);
        else
            tvRemarks.setVisibility(View.VISIBLE);
        ExpandableHeightListView listView = (ExpandableHeightListView) mView.findViewById(R.id.list_remarks);
        EvaluationRemarksAdapter remarkAdapter = new EvaluationRemarksAdapter(getContext(), feedbackItems);
        remarkAdapter.notifyDataSetChanged();
        listView.setAdapter(remarkAdapter);
        listView.setExpanded(true);
        remarkAdapter.notifyDataSetChanged();
    }
}
