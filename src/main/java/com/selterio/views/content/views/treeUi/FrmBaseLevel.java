/*
 * Hosts the top of the content tree, with the layout chosen by the is_phone boolean resource. On
 * phones the first-level grid fills view_container through this fragment's manager. On other
 * devices the package screen goes into the activity's left pane and the grid into the right pane.
 * Both loadFragment variants replace a container's content, and they add a back-stack entry only
 * when the load is not a first one.
 */
package com.selterio.views.content.views.treeUi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selterio.R;
import com.selterio.views.FrmMyPackage;

public class FrmBaseLevel extends Fragment {

    private View baseFragmentLevel;
    private boolean mIsPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        baseFragmentLevel = inflater.inflate(R.layout.tree_ui_fragment_base, null);

        // The resource value depends on the device configuration, so the pane layout follows the
        // qualifier that matches the device.
        mIsPhone = getResources().getBoolean(R.bool.is_phone);
        if (mIsPhone) {
            loadFragment(new FrmFirstLevel(), true);
        } else {
            loadFragment(new FrmMyPackage(),true,getActivity(),R.id.left_child_fragment);
            loadFragment(new FrmFirstLevel(), true,getActivity(),R.id.right_child_fragment);
        }
        return baseFragmentLevel;
    }

    /**
     * Uses the manager this fragment belongs to, so view_container is looked up in the host's
     * views. Loads that are not first require the fragment to implement
     * OnBackStackChangedListener.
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
     * i is the container id in the activity's view hierarchy; the fragment is tagged with its
     * toString value.
     */
    public void loadFragment(Fragment fragment, boolean isFirstTime, FragmentActivity activity, int i) {
        final FragmentManager manager = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(i, fragment, fragment.toString());

        if (!isFirstTime) {
            manager.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) fragment);
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }
}
