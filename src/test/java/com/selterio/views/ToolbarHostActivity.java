package com.selterio.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selterio.R;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.toolbarinterface.IToolbarManager;

/** A bare host for one screen's fragments: the toolbar calls of ScrBase without its start-up. */
public class ToolbarHostActivity extends FragmentActivity implements IToolbarManager {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout extraViews = new LinearLayout(this);
        extraViews.setId(R.id.ll_add_extra_views);
        root.addView(extraViews);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        root.addView(container, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    public void show(Fragment fragment) {
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putInt("Layout Id", R.id.fragment_container);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
    }

    public void setToolbarTitle(String title) { setTitle(title); }

    public void setToolbarTitle(int titleResId) { setTitle(titleResId); }

    public void showBackArrowHideDrawer() { }

    public void showDrawerHideBackArrow() { }

    public Object getAppBarView() { return null; }

    public Object getTitleView() { return null; }

    public Object getLayoutForAddingCustomViews() { return findViewById(R.id.ll_add_extra_views); }

    public Object getLayoutForAddingExpandableViews() { return null; }

    public Object getBackClickEventNotifier() { return ROMainNotifierFactory.getInstance().getNotifier(100); }

    public int getBackClickEventCategory() { return 100; }

    public int getBackClickEventType() { return 1201; }
}
