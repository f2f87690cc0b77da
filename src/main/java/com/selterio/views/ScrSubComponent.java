/*
 * Hosts one drawer sub-screen in a single fragment container and acts as its toolbar manager.
 * onCreate sets the custom toolbar with the back arrow and adds the fragment chosen by the intent
 * extra, but only on first creation. Fragments set the title through setToolbarTitle, which writes
 * into the layout's toolbar_title view. The other toolbar hooks do nothing, and back-click
 * notifier, event category and type, and layouts come back as null or 0.
 */
package com.selterio.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.toolbarinterface.IToolbarManager;

/**
 * Shows one sub-screen opened from the drawer, picked by the extra SUBCOMPONENT_ID:
 * 0 settings, 1 about us, 2 profile, 3 my recordings.
 */
public class ScrSubComponent extends AppCompatActivity implements IToolbarManager {

    public static final String SUBCOMPONENT_ID = "SUBCOMPONENT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_component);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        // The action bar's own title is hidden; titles go into the toolbar_title view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment;
            // A missing extra reads as 0, and any number other than 1 to 3 falls to settings as
            // well.
            switch (getIntent().getIntExtra(SUBCOMPONENT_ID, 0)) {
                case 1:
                    fragment = new FrmBaseAboutUs();
                    break;
                case 2:
                    fragment = new FrmProfile();
                    break;
                case 3:
                    fragment = new FrmMyRecordings();
                    break;
                default:
                    fragment = new FrmSettings();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setToolbarTitle(String title) {
        ((TextView) getTitleView()).setText(title);
    }

    @Override
    public void setToolbarTitle(int resourceId) {
        ((TextView) getTitleView()).setText(resourceId);
    }

    @Override
    public Object getTitleView() {
        return findViewById(R.id.toolbar_title);
    }

    @Override
    public Object getAppBarView() {
        // The members from here on return null or 0 or do nothing, because this screen has no app
        // bar, back notifier or extra layouts.
        return null;
    }

    /**
     * There is no drawer here: the toolbar always shows the back arrow.
     */
    @Override
    public void showDrawerHideBackArrow() {
    }

    /**
     * FrmBaseAboutUs calls this; it has no effect here because onCreate already turned the up
     * arrow on.
     */
    @Override
    public void showBackArrowHideDrawer() {
    }

    @Override
    public Object getBackClickEventNotifier() {
        return null;
    }

    @Override
    public int getBackClickEventCategory() {
        return 0;
    }

    @Override
    public int getBackClickEventType() {
        return 0;
    }

    @Override
    public Object getLayoutForAddingCustomViews() {
        return null;
    }

    @Override
    public Object getLayoutForAddingExpandableViews() {
        return null;
    }
}
