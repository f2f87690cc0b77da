package com.selterio.views;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selterio.R;
import com.selterio.data.models.Recording;
import com.selterio.featurecontrollers.RecordingManager;
import com.selterio.views.utils.ExpandableGroup;
import com.selterio.views.utils.ExpandableListPosition;
import com.selterio.views.utils.ExpandableRecyclerViewAdapter;

import java.util.List;

/**
 * Custom Adapter for 2 level expandable recycler view
 */

public class MyRecordingsAdapter extends ExpandableRecyclerViewAdapter<RecordingPackagesHolder, RecordingsHolder> {

    protected List<? extends ExpandableGroup> mGroups;

    private FragmentActivity mActivity;

    /**
     * Primary constructor. Sets up {@link #mGroups} and {@link #expandableList}.
     * @param mGroups Expandable Groups to be set
     * @param activity Reference to Activity class
     */
    public MyRecordingsAdapter(List<? extends ExpandableGroup> mGroups, FragmentActivity activity) {
        super(mGroups);
        // Holds the same list that was given to the parent adapter.
        this.mGroups = mGroups;
        mActivity = activity;
    }

    /**
     * Group View Holder
     * @param parent  Parent View Group
     * @param viewType View Type
     * @return Reference to RecordingPackagesHolder
     */
    @Override
    public RecordingPackagesHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_recording_packages, parent, false);
        return new RecordingPackagesHolder(view);
    }

    /**
     * Child View Holder
     * @param parent Parent View Group
     * @param viewType View Type
     * @return Reference to RecordingsHolder
     */
    @Override
    public RecordingsHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_recording, parent, false);
        return new RecordingsHolder(view);
    }

    /**
     * Child View Holder Binding with Content
     * @param holder Reference to Recordings Holder
     * @param flatPosition Flat position of the item in the list
     * @param group Reference to Expandable Group
     * @param childIndex Position of Child within the Group
     */
    @Override
    public void onBindChildViewHolder(RecordingsHolder holder, int flatPosition, ExpandableGroup group,
                                      int childIndex) {

        // Groups must be PackageRecordings whose items are Recording objects, otherwise these
        // casts throw.
        final Recording recording = (Recording) ((PackageRecordings) group).getItems().get(childIndex);
        holder.setRecordingName(recording.getName());
        holder.setDateTextView(recording.getRecDate());
        holder.setDescriptionTextview(recording.getDescription());
        // Status 0 is pending, 1 has an evaluation and 2 is rejected. onChildClicked opens nothing
        // for status 0.
        if(recording.getStatus() == 0) {
            holder.setStatusTextview(mActivity.getResources().getString(R.string.pending_eval));
            holder.setStatusTextColor(mActivity.getResources().getColor(R.color.status_pending_eval));
        } else if(recording.getStatus() == 2){
            holder.setStatusTextview(mActivity.getResources().getString(R.string.rejected));
            holder.setStatusTextColor(mActivity.getResources().getColor(R.color.white));
        } else if(recording.getStatus() == 1){
            holder.setStatusTextview(mActivity.getResources().getString(R.string.view_eval));
            holder.setStatusTextColor(mActivity.getResources().getColor(R.color.status_view_eval));
        }

    }

    /**
     * Group View Holder Binding with Content
     * @param holder Reference to Recordings Package Holder
     * @param flatPosition Flat position of the group in the list
     * @param group Reference to Expandable Group
     */
    @Override
    public void onBindGroupViewHolder(RecordingPackagesHolder holder, int flatPosition, ExpandableGroup group) {

        holder.setPackage(group);

    }

    /**
     * Used to load Evaluation report fragment
     * @param packageId Package Id associated with selected Recording
     * @param recId Recording id selected to open report
     */
    private void loadEvaluationFragment(String packageId, int recId) {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FrmEvaluationReport reportFrm = FrmEvaluationReport.newInstance(packageId, recId);
        fragmentTransaction.replace(R.id.fragment_container, reportFrm);
        // The back stack entry lets back return to this list from the report.
        fragmentTransaction.addToBackStack("FrmEvaluationReport");
        fragmentTransaction.commit();
    }

    /**
     * Expands Selected Group
     * @param pos Position of selected group
     */
    public void expandGroupByPosition(int pos) {
        toggleGroup(pos);
    }

    /**
     * notifies on parent(Expandable) click.
     * @param flatPos the flat ist position of the group that was clicked on as generated
     *                by the {@link ExpandableRecyclerViewAdapter#expandableList}.
     * @return the result of the parent implementation
     */
    @Override
    public boolean onGroupClick(int flatPos) {
        // The group index is stored rather than the flat position, since flat positions shift as
        // groups expand and collapse.
        ExpandableListPosition epos = expandableList.getUnflattenedPosition(flatPos);
        RecordingManager.getInstance().setLastViewedGroup(epos.groupPos);
        // The index is recorded before the parent handles the expand or collapse.
        return super.onGroupClick(flatPos);
    }

    /**
     * Opens the evaluation report of the clicked recording,
     * unless the recording is still pending evaluation.
     */
    @Override
    public void onChildClicked(int flatPos) {
        ExpandableListPosition epos = expandableList.getUnflattenedPosition(flatPos);
        ExpandableGroup parentGroup = expandableList.getExpandableGroup(epos);
        int i = 0;
        int childIndex = epos.childPos;
        // Walks the group's items up to childIndex. If childIndex is past the end, nothing is
        // opened.
        for(Recording recording : ((List<Recording>)parentGroup.getItems())) {
            if(i++ != childIndex)
                continue;
            // Pending recordings (status 0) have no report to open, so clicks on them are ignored.
            if(recording.getStatus() != 0) {
                loadEvaluationFragment(recording.getPackageId(), recording.getRecId());
            }
            break;
        }
    }

}
