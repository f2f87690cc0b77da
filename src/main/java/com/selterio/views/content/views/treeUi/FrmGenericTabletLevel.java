/*
 * Tablet form of the level list: shows one level of the content tree as a vertical list with a
 * caller-chosen row layout and no toolbar handling. The view, controller and adapter are built on
 * the first onCreateView and reused on later calls. Each resume starts the controller and fires
 * the request for the level id; each pause stops it. Rows arrive through updateLevelsData, which
 * attaches the adapter.
 */
package com.selterio.views.content.views.treeUi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.views.content.views.controllers.treeUi.GenericTabletLevelController;

import java.util.ArrayList;

public class FrmGenericTabletLevel extends Fragment {

    private View mView = null;
    private Activity mActivity = null;
    private GenericTabletLevelController mGenericLevelController = null;
    private RecyclerView mRvLevels = null;
    GenericLevelLinearViewAdapter mAdapter;

    private boolean mIsTheTitleVisible = false;
    private TextView mTvToolbarTitle = null;
    private LinearLayout mLlExpandedActionBar = null;

    private String mLevelId;
    private String mLevelName;
    private String mLevelThumbnailPath;

    private int mAdapterLayoutId;

    /**
     * Read from the arguments and only handed back through isFromLeftFragemnt; this class does not
     * act on it itself.
     */
    private boolean mIsFromLeftFragment;

    public GenericLevelLinearViewAdapter getAdapter() {
        return mAdapter;
    }

    public FrmGenericTabletLevel() {
    }

    /**
     * Besides the level fields, the bundle carries the row layout id for the adapter and the
     * left-fragment flag.
     */
    public static FrmGenericTabletLevel newInstance(String levelId, String levelName, String thumbnailPath, int layoutId, boolean isFromLeftFragment) {
        FrmGenericTabletLevel tree = new FrmGenericTabletLevel();
        Bundle bundle = new Bundle();
        bundle.putString("Level Id", levelId);
        bundle.putString("Level name", levelName);
        bundle.putString("Level thumbnail path", thumbnailPath);
        bundle.putInt("Layout Id", layoutId);
        bundle.putBoolean("Is from left fragment", isFromLeftFragment);
        tree.setArguments(bundle);
        return tree;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The controller doubles as a built-once marker: when the fragment's view is requested
        // again, such as on return from the back stack, the same cached view is returned instead
        // of a new inflation.
        if (mGenericLevelController == null) {
            mGenericLevelController = new GenericTabletLevelController(FrmGenericTabletLevel.this);
            mView = inflater.inflate(R.layout.fragment_generic_level, container, false);
            mActivity = getActivity();
            Bundle bundle = getArguments();
            mLevelId = bundle.getString("Level Id");
            mLevelName = bundle.getString("Level name");
            mLevelThumbnailPath = bundle.getString("Level thumbnail path");
            // getInt yields 0 for a missing key, so the fragment must be created through
            // newInstance to get a row layout id.
            mAdapterLayoutId = bundle.getInt("Layout Id");
            mIsFromLeftFragment = bundle.getBoolean("Is from left fragment");
            mRvLevels = (RecyclerView) mView.findViewById(R.id.rv_generic_levels);
            mRvLevels.setHasFixedSize(true);
            LinearLayoutManager mLlManager = new LinearLayoutManager(mActivity);
            mRvLevels.setLayoutManager(mLlManager);
            mAdapter = new GenericLevelLinearViewAdapter(this, mGenericLevelController, mAdapterLayoutId);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this fragment fires the level request again.
        if (mGenericLevelController != null) {
            mGenericLevelController.init();
            mGenericLevelController.fireEventForActivityCreated(mLevelId);
        }
    }

    public boolean isFromLeftFragemnt() {
        return mIsFromLeftFragment;
    }

    public void onBackPressed() {
        mActivity.onBackPressed();
    }

    @Override
    public void onPause() {
        // Pairs with init in onResume; the controller is non-null here because onCreateView
        // creates it before any resume.
        mGenericLevelController.deinit();
        super.onPause();
    }

    public void updateLevelsData(final ArrayList<Package> levels) {
        // Posted to the UI thread so any thread may call it; the list stays empty until the first
        // update attaches the adapter.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mAdapter.updateAdapterData(levels);
                mRvLevels.setAdapter(mAdapter);
            }
        });
    }

    /**
     * Replaces the view_container contents, optionally stacked under FrmFirstLevel's simple name,
     * and commits even after the activity has saved its state.
     */
    public void loadFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.view_container, fragment);
        if (addToBackStack)
            fragmentTransaction.addToBackStack(FrmFirstLevel.class.getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }
}
