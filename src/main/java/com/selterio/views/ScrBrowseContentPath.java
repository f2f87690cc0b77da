package com.selterio.views;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.rodataprovider.utils.Device;

/**
 * Wrapper activity to get the activity result - metadata
 */
public class ScrBrowseContentPath extends AppCompatActivity implements IFragmentsDataExchange {

    /**
     * Result Code set when the back key is pressed
     */
    public static final int   EXIT=101;

    /**
     * the metadata folder path
     */
    private String mMetadataPath;

    /**
     * Check if back button is pressed twice
     */
    private boolean isDoubleBackToExitPressedOnce = false;

    /**
     * the context reference of Activity
     */
    private Activity mActivity = null;
    /*
    Override methods
    */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_content_path);
        lockScreenOrientation();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first fragment is put on the back stack, so a count of 1 in onBackPressed means only
        // this screen is showing. Back then asks for a second press instead of popping to an empty
        // container.
        fragmentTransaction.add(R.id.browse_path_fragment, new FrmBrowseContentPath());
        fragmentTransaction.addToBackStack(FrmBrowseContentPath.class.getName());
        fragmentTransaction.commit();
        // mActivity is this activity and is used by finishActivity.
        mActivity = this;
    }

    /**
     * On the last back stack entry, finishes only if back is pressed twice in a row
     */
    @Override
    public void onBackPressed() {
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        if (entryCount <= 1) {
            /**
             * If back is pressed a second time within 3 seconds it finishes the activity, otherwise shows a toast
             */
            if (isDoubleBackToExitPressedOnce) {
                finishActivity();
                return;
            }

            this.isDoubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.msg_exit_dlg), Toast.LENGTH_SHORT).show();

            // Clears the flag after 3000 ms, so a second press after that shows the toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    isDoubleBackToExitPressedOnce = false;
                }
            }, 3000);
        } else {
            super.onBackPressed();
        }
    }

    /*
     Lock orientation according to device Type,
     device type 0 is held in landscape, any other in portrait
   */
    private void lockScreenOrientation() {
        // The application context is used here rather than this activity.
        int deviceType = new Device().getDeviceType(MainApplication.sContext);
        if (deviceType == 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Sets the EXIT result when the back key is pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every back key sets EXIT, also when back only pops a fragment. This runs before
            // onBackPressed.
            setResult(EXIT);
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * Interface methods implementation
     */

    /**
     * get the MetadataFolder path
     */
    @Override
    public Object getData() {
        return mMetadataPath;
    }

    /**
     * sets the MetadataFolder path
     */
    @Override
    public void setData(Object o) {
        // o must not be null, since toString is called on it.
        mMetadataPath = o.toString();
    }

    /**
     * Finishes this activity.
     */
    public void finishActivity() {
        mActivity.finish();
    }

}
