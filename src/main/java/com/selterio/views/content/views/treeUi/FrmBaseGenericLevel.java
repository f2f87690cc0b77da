/*
 * Shows one level of a content tree as two panes. The given level's list goes into the activity's
 * left child container. A background task then loads this level's nodes and fills the right
 * container from the first entry, with either its leaf contents or another level list. Level id,
 * name and thumbnail path travel through the fragment's arguments bundle and are read back in
 * onCreateView, which also sets the toolbar title when the activity supports it. The task is
 * cancelled when the view is destroyed.
 */
package com.selterio.views.content.views.treeUi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.features.content.featurecontrollers.ContentTreeUIManager;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.toolbarinterface.IToolbarManager;

import java.util.ArrayList;

public class FrmBaseGenericLevel extends Fragment {

    private View baseFragmentLevel;
    private FragmentActivity mActivity;
    private String mLevelId;
    private String mLevelName;
    private String mLevelThumbnailPath;
    private boolean mIsFromGenericClass;
    /**
     * Stays null when the activity does not implement IToolbarManager, which turns setTitle into a
     * no-op.
     */
    private IToolbarManager mToolbarManager = null;
    /**
     * Kept so onDestroyView can cancel the load.
     */
    private FirstTimeLoadFragment mLoadTask;

    /**
     * Packs id, name and thumbnail path into the arguments bundle under the keys that onCreateView
     * reads back. Android restores the arguments bundle when it recreates the fragment.
     */
    public static FrmBaseGenericLevel newInstance(String levelId, String levelName, String levelThumbnailPath, boolean isFromGenericClass) {
        FrmBaseGenericLevel fragment = new FrmBaseGenericLevel();
        Bundle arguments = new Bundle();
        arguments.putString("Level Id", levelId);
        arguments.putString("Level name", levelName);
        arguments.putString("Level thumbnail path", levelThumbnailPath);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        baseFragmentLevel = inflater.inflate(R.layout.tree_ui_fragment_base, null);

        mActivity = getActivity();

        Bundle arguments = getArguments();

        mLevelId = arguments.getString("Level Id");
        mLevelName = arguments.getString("Level name");
        mLevelThumbnailPath = arguments.getString("Level thumbnail path");

        if (mActivity instanceof IToolbarManager) {
            mToolbarManager = (IToolbarManager) mActivity;
        }
        // The left pane is loaded as a first-time load, so it replaces whatever is in
        // left_child_fragment without adding a back-stack entry.
        loadFragment(FrmGenericTabletLevel.newInstance(mLevelId, mLevelName, mLevelThumbnailPath, R.layout.generic_level_item, true), true, mActivity, R.id.left_child_fragment);
        // A fresh task is created for each view, because an AsyncTask can be executed only once.
        mLoadTask = new FirstTimeLoadFragment();
        mLoadTask.execute();
        setTitle(mLevelName);
        return baseFragmentLevel;
    }

    @Override
    public void onDestroyView() {
        if (mLoadTask != null) {
            // cancel(false) lets a running doInBackground finish. AsyncTask then calls onCancelled
            // instead of onPostExecute, so no right-pane transaction runs after the view is gone.
            mLoadTask.cancel(false);
            mLoadTask = null;
        }
        super.onDestroyView();
    }

    private void setTitle(String levelName) {
        if (mToolbarManager != null)
            mToolbarManager.setToolbarTitle(levelName);
    }

    /**
     * Replaces the content of view_container in this fragment's manager, tagged with
     * fragment.toString(). For a load that is not the first, the fragment must implement
     * OnBackStackChangedListener, or the cast throws ClassCastException. It is then pushed on the
     * back stack under its simple class name. commitAllowingStateLoss does not throw after state
     * is saved, but the change may be lost on restore.
     */
    public void loadFragment(Fragment fragment, boolean isFirstTime) {
        final FragmentManager manager = getFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.view_container, fragment, fragment.toString());

        if (!isFirstTime) {
            manager.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) fragment);
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same as the method above, but it works in the activity's support fragment manager and
     * targets the container resultId. This is how the left and right panes are filled.
     */
    public void loadFragment(Fragment fragment, boolean isFirstTime, FragmentActivity activity, int resultId) {
        final FragmentManager manager = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(resultId, fragment, fragment.toString());

        if (!isFirstTime) {
            manager.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) fragment);
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Loads this level's nodes for the current package off the main thread, then picks the right
     * pane's fragment on the main thread.
     */
    private class FirstTimeLoadFragment extends AsyncTask<String, Void, ArrayList<Package>> {
        @Override
        protected void onPreExecute() {
            // Code here is run before background processing begins.
        }

        @Override
        protected ArrayList<Package> doInBackground(String... params) {
             return ContentManager.getInstance().loadLevelNode(mLevelId, LicenseSettings.getInstance().getCurrentPackageId());
        }

        @Override
        protected void onProgressUpdate(Void... params) {
            // Code here is run during background processing when publishProgress() is called.
        }

        /**
         * Only the first entry is used, and the list must hold at least one entry because get(0)
         * is read unconditionally. A leaf opens FrmTreeLeafContents with no thumbnail. Otherwise
         * FrmGenericTabletLevel opens with the card-less layout and a false flag. Both are
         * first-time loads, so neither adds a back-stack entry.
         */
        @Override
        protected void onPostExecute(ArrayList<Package> levelData) {
            // Code here is run after processing completes.
            if (new ContentTreeUIManager().isLeafLevel(levelData.get(0).getId())) {
                FrmTreeLeafContents fHomeFragment = FrmTreeLeafContents.newInstance(levelData.get(0).getId(), levelData.get(0).getName(), null);
                loadFragment(fHomeFragment, true, mActivity, R.id.right_child_fragment);
            } else {
                FrmGenericTabletLevel frmOldTreeUi = FrmGenericTabletLevel.newInstance(levelData.get(0).getId(), levelData.get(0).getName(), levelData.get(0).getThumbnailUrl(), R.layout.generic_level_without_card_item, false);
                loadFragment(frmOldTreeUi, true, mActivity, R.id.right_child_fragment);
            }
        }
    }
}
