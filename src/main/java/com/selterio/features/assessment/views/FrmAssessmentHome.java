/*
 * Shows the names of the assessments from AssessmentManager in a plain list built in code. A tap
 * passes the assessment's id, package id and name, together with the container id this fragment
 * got, to a new FrmAssessmentInfo, which replaces this fragment in that container on the back
 * stack.
 */
package com.selterio.features.assessment.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selterio.R;
import com.selterio.features.assessment.featurecontrollers.AssessmentManager;
import com.selterio.rodataprovider.data.models.AssessmentInfo;
import com.selterio.toolbarinterface.IToolbarManager;

import java.util.ArrayList;

/** Lists the assessments read from assets; a tap opens its info screen. */
public class FrmAssessmentHome extends Fragment implements AdapterView.OnItemClickListener {

    private ArrayList<AssessmentInfo> mAssessmentList;
    /**
     * The container id read from the "Layout Id" argument; it stays 0 when the fragment has no
     * arguments.
     */
    private int mFragmentLayoutId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mFragmentLayoutId = getArguments().getInt("Layout Id");
        }
        // The names below are added in the same order as this list, so a tapped position indexes
        // both.
        mAssessmentList = AssessmentManager.getInstance().getAssessmentList();
        ArrayList<String> names = new ArrayList<>();
        for (AssessmentInfo info : mAssessmentList) {
            names.add(info.getAssessmentName());
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((IToolbarManager) getActivity()).setToolbarTitle(R.string.component_assessment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AssessmentInfo info = mAssessmentList.get(position);
        Bundle bundle = new Bundle();
        // The info screen reads these values under its own key constants.
        bundle.putInt(FrmAssessmentInfo.ASSESSMENT_ID, info.getAssessmentId());
        bundle.putString(FrmAssessmentInfo.ASSESSMENT_PACKAGE_ID, info.getPackageId());
        bundle.putString(FrmAssessmentInfo.ASSESSMENT_NAME, info.getAssessmentName());
        // Passed on so the info screen can put its own next screen into the same container.
        bundle.putInt("Layout Id", mFragmentLayoutId);
        FrmAssessmentInfo frmAssessmentInfo = new FrmAssessmentInfo();
        frmAssessmentInfo.setArguments(bundle);
        // Adding the transaction to the back stack lets the back button return to this list.
        getFragmentManager().beginTransaction().replace(mFragmentLayoutId, frmAssessmentInfo)
                .addToBackStack(FrmAssessmentHome.class.getSimpleName()).commit();
    }
}
