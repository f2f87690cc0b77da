/*
 * Shows recordings grouped by purchased package in an expandable list, with a menu action that
 * opens FrmSubmitAssignment. onCreateView reads the purchased packages from PackageManager.
 * onViewCreated then either sets up the list, spinner and a MyRecordingsController when there are
 * some, or shows a dialog whose OK sends the user back. Data reaches the screen through
 * updateRecordingsData, which swaps the spinner for the list, while showProgressBar and
 * showErrorMSg toggle the other states. The controller exists only in the non-empty case, so each
 * lifecycle hook checks it for null.
 */
package com.selterio.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.featurecontrollers.RecordingManager;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.controllers.MyRecordingsController;
import com.selterio.views.utils.EqualSpacingItemDecoration;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class FrmMyRecordings extends Fragment {

    private View mView;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    /**
     * Shared by the response dialog and the progress dialog; dismissProgressDialog closes
     * whichever was created last.
     */
    private MaterialDialog mMaterialDialog;
    /**
     * Stays null when no packages are purchased, so no listeners are ever registered in that case.
     */
    private MyRecordingsController mRecordingsController;
    private ArrayList<Package> mModuleList;
    private TextView mErrorMsg;

    @Override
    public void onResume() {
        super.onResume();
        if (mRecordingsController != null) {
            mRecordingsController.registerListeners();
        }

        ((IToolbarManager) getActivity()).setToolbarTitle(R.string.my_recordings_title);
        ((IToolbarManager) getActivity()).showBackArrowHideDrawer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRecordingsController != null) {
            mRecordingsController.unregisterListeners();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called to add the submit action.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_recordings, null);
        // Read while building the view; onViewCreated branches on whether this list is empty.
        mModuleList = PackageManager.getInstance().getAllPurchesedPacakges();
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the window resize, rather than pan, when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With a null or empty list, the views are never looked up and the controller is never
        // created. mRecyclerView, mProgressBar and mErrorMsg then stay null, so methods that use
        // them depend on this branch having run.
        if (mModuleList != null && mModuleList.size() != 0) {
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
            mErrorMsg = (TextView) mView.findViewById(R.id.tv_error_msg);
            // The list stays hidden behind the spinner until updateRecordingsData supplies data.
            mRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
            // Turns off change cross-fades on the default animator, so rows that are notified as
            // changed redraw in place.
            if (animator instanceof DefaultItemAnimator) {
                ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            mRecyclerView.addItemDecoration(new EqualSpacingItemDecoration((int)
                    getResources().getDimension(R.dimen.my_rec_bottom_padding), 1));
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecordingsController = new MyRecordingsController(this);
            mRecordingsController.registerListeners();

        } else {
            showResponseDialog(R.string.submit_my_rec_failure_no_packages_purchased, R.string.submit_assignment_network_dialog_title_failure);
        }
    }

    /**
     * result and title are string resource ids. The OK handler compares result against known ids:
     * for the no-packages message it also leaves this screen via onBackPressed, while any other id
     * only closes the dialog.
     */
    public void showResponseDialog(final int result, final int title) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMaterialDialog = new MaterialDialog(getActivity());
                mMaterialDialog.setMessage(getString(result), getResources().getColor(R.color.black_solid));
                mMaterialDialog.setPositiveButton(R.string.submit_assignment_dialog_ok,
                        R.color.colorPrimaryContent, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        if (result == R.string.submit_assignment_dialog_message_success) {
                        } else if (result == R.string.submit_my_rec_failure_no_packages_purchased) {
                            getActivity().onBackPressed();
                        }
                    }
                });
                mMaterialDialog.setTitle(title, R.color.black);
                mMaterialDialog.show();
            }
        });
    }

    /**
     * Posts to the UI thread, so callers may be off it. Each call builds a fresh adapter for the
     * given list and expands the group that RecordingManager last recorded as viewed. It then
     * shows the list and hides the spinner.
     */
    public void updateRecordingsData(List<PackageRecordings> mRecordingsList) {
        final List<PackageRecordings> packageRecordings = mRecordingsList;
        // The activity is captured now for the adapter; the post below calls getActivity() again.
        final FragmentActivity activity = getActivity();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

                MyRecordingsAdapter mRecordingsAdapter = new MyRecordingsAdapter(packageRecordings, activity);
                mRecordingsAdapter.expandGroupByPosition(RecordingManager.getInstance().getLastViewedGroup());
                mRecyclerView.setAdapter(mRecordingsAdapter);
                mRecordingsAdapter.notifyDataSetChanged();
            }
        });
    }

    // To show progressbar while fetching the data
    public void showProgressBar(boolean value) {
        // Does nothing when the list was never set up, since the bar is only looked up in the
        // non-empty branch of onViewCreated.
        if (mProgressBar != null) {
            if (value) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.submit_recording, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the submit screen. super's result is still returned, which is false by default in
        // Fragment.
        if (id == R.id.it_submit_recording) {
            loadSubmitRecFragment();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadSubmitRecFragment() {
        FragmentTransaction frag = getActivity().getSupportFragmentManager().beginTransaction();
        FrmSubmitAssignment submitAssignmentFrag = new FrmSubmitAssignment();
        frag.replace(R.id.fragment_container, submitAssignmentFrag);
        // Added to the back stack under "FrmSubmitAssignment", so Back returns to the recordings.
        frag.addToBackStack("FrmSubmitAssignment");
        frag.commit();
    }

    /**
     * Builds the dialog content in code: a vertical layout with the configuring text above an
     * indeterminate horizontal bar, both full width. Unlike showResponseDialog, it runs on the
     * calling thread, so callers must already be on the UI thread.
     */
    public void showProgressDialog() {
        Activity activity = getActivity();
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tvProgressText = new RobotoMediumTextView(activity);
        tvProgressText.setText(activity.getString(R.string.configuring_assessment));

        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(tvProgressText, layoutParams);
        linearLayout.addView(progressBar, layoutParams);

        mMaterialDialog = new MaterialDialog(activity);
        mMaterialDialog.setContentView(linearLayout);
        mMaterialDialog.show();
    }

    public void dismissProgressDialog() {
        // Closes whatever dialog the field holds; before any dialog has been created it does
        // nothing.
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
        }
    }

    /**
     * Needs mErrorMsg from the non-empty setup branch. true shows the no-recording text; false
     * hides the view.
     */
    public void showErrorMSg(boolean visibility) {
        if (visibility) {
            mErrorMsg.setVisibility(View.VISIBLE);
            mErrorMsg.setText(getResources().getString(R.string.no_recording));
        } else {
            mErrorMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the onPause unregister; runs only when the controller was created.
        if (mRecordingsController != null) {
            mRecordingsController.unregisterListeners();
        }
    }
}
