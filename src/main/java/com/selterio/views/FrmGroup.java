/*
 * Shows package groups in a grid and opens a catalog for the group the user picks, with a
 * GroupController supplying the data. The view, grid, controller and a spinner dialog are built
 * once per fragment instance, on the first onCreateView. Later calls return the same view and only
 * redraw the adapter. The controller's init runs during that first build, and the grid fills once
 * showGroups receives a non-empty list. Choosing a group replaces this fragment with FrmCatalog on
 * the back stack.
 */
package com.selterio.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selterio.R;
import com.selterio.features.content.views.utils.GridViewItemSpacingDecoration;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.PackageGroup;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.controllers.GroupController;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.dialogcomponent.dialog.MaterialProgressDialog;
import com.evmevia.logger.Log;

import java.util.ArrayList;

public class FrmGroup extends Fragment {

    private GroupController mGroupController = null;
    /**
     * The fixed toolbar title applied in onResume; it is a literal, not a string resource.
     */
    public static final String CATALOG_TITLE = "What will you learn?";
    private View mView = null;
    private RecyclerView mRecyclerView = null;
    private IToolbarManager mToolbarManager = null;
    private GroupViewAdapter mGroupAdapter;
    private MaterialDialog mMaterialDialog;
    private ArrayList<Package> mPackages;
    private ArrayList<PackageGroup> mPackageGroups;
    private ScrBase mScrBase;

    private final String TAG = "FrmGroup: ";

    public FrmGroup() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Log.log(4, TAG + " FrmGroup: onCreateView mGroupController: " + mGroupController);
        // A null controller marks the first call on this instance. On later calls the retained
        // mView is returned instead of being inflated again.
        if (mGroupController == null) {
            mGroupController = new GroupController(this);
            mToolbarManager = (IToolbarManager) getActivity();
            // Inflated against the container without attaching, so the root gets the container's
            // layout params.
            mView = inflater.inflate(R.layout.fragment_group, container, false);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.rv_group);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.catalog_ui_no_of_columns));
            mRecyclerView.setLayoutManager(mLayoutManager);
            GridViewItemSpacingDecoration deco = new GridViewItemSpacingDecoration(getActivity(), R.dimen.catalogue_grid_horizontal_margin);
            mRecyclerView.addItemDecoration(deco);

            MaterialProgressDialog materialProgressDialog = new MaterialProgressDialog(getActivity());
            LinearLayout linearLayout = (LinearLayout) materialProgressDialog.showHorizontalProgressDialog("");
            materialProgressDialog.setSpinnerColor(R.color.spinner_color);
            // The spinner dialog is prepared and kept in mMaterialDialog here but is not shown.
            mMaterialDialog = new MaterialDialog(getActivity());
            mMaterialDialog.setContentView(linearLayout);
            mMaterialDialog.setBackgroundColor(Color.TRANSPARENT);
            // Runs after the grid is set up, so a showGroups call made during init finds
            // mRecyclerView ready.
            mGroupController.init();
        } else if (mGroupAdapter != null) {
            mGroupAdapter.notifyDataSetChanged();
        }

        // The same activity as mToolbarManager; onResume uses this reference for the drawer and
        // mToolbarManager for the title.
        mScrBase = (ScrBase) getActivity();

        setHasOptionsMenu(true);

        return mView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        /*Set Toolbar*/
        mScrBase.showDrawerHideBackArrow();
        mToolbarManager.setToolbarTitle(CATALOG_TITLE);
    }

    /**
     * Replaces the content of fragment_container with frm. When requested, the back stack entry is
     * named FrmGroup. commitAllowingStateLoss lets the commit happen after state is saved, leaving
     * the change out of that saved state.
     */
    public void loadFragment(Fragment frm, boolean addTobackstack) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, frm);
        if (addTobackstack) {
            fragmentTransaction.addToBackStack(FrmGroup.class.getSimpleName());
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showGroups(ArrayList<Package> moduleList) {
        // Only the first non-empty list takes effect. Null or empty lists are ignored, and once an
        // adapter exists, later lists are dropped.
        if (moduleList != null && moduleList.size() > 0 && mGroupAdapter == null) {
            mGroupAdapter = new GroupViewAdapter(this, moduleList);
            mRecyclerView.setAdapter(mGroupAdapter);
        }

    }

    /**
     * Opens FrmCatalog for the chosen package, passing pkg.getId() under the key "GroupId" in its
     * arguments, and adds it to the back stack.
     */
    public void handleChildPackageView(Package pkg) {
        Fragment frmcatalog = new FrmCatalog();
        String groupName = pkg.getId();
        Bundle bundle = new Bundle();
        frmcatalog.setArguments(bundle);
        bundle.putString("GroupId", groupName);

        loadFragment(frmcatalog, true);
    }

}
