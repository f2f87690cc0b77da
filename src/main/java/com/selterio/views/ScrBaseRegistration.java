package com.selterio.views;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selterio.R;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.toolbarinterface.IToolbarManager;
import com.evmevia.customfontviews.RobotoRegularTextView;

/**
 * Hosts the registration, forgot password and change password screens.
 */
public class ScrBaseRegistration extends AppCompatActivity implements IToolbarManager {

    /**
     * Intent extra key of the subcomponent to launch.
     */
    public static final String REGI_SUBCOMPONENT_ID = "REGI_SUBCOMPONENT_ID";

    /**
     * Start Registration Subcomponent.
     */
    public static final int SUBCOMPONENT_REGISTRATION = 0;

    /**
     * Start Forgot Password Subcomponent.
     */
    public static final int SUBCOMPONENT_FORGOT_PASSWORD = 1;

    /**
     * Start Change Password Subcomponent
     */
    public static final int SUBCOMPONENT_CHANGE_PASSWORD = 2;

    public static final int EXIT_APP = 100;

    /**
     * Reference to Toolbar Manager
     */
    IToolbarManager mToolbarManager =  null;

    /**
     * Sets up the layout, orientation, toolbar and the first fragment.
     * @param savedInstanceState  savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_base);
        // The orientation is locked before the first fragment is loaded.
        lockScreenOrientation();
        initializeActionBar();
        if (savedInstanceState == null)
            init();
    }

    /**
     * Initializes which subcomponent to be launched.
     */
    private void init()
    {
        Fragment fragmentToLoad = null;
        String userEmail = null;
        String password =null;
        Bundle extras = getIntent().getExtras() ;
        // Without extras, or with an unknown id, the registration screen is shown.
        int subComponentID = 0;
        if(extras!=null) {
            subComponentID = extras.getInt(REGI_SUBCOMPONENT_ID, SUBCOMPONENT_REGISTRATION) ;
            // The email and password are only passed on to the change password screen.
            userEmail = extras.getString("EmailId",null);
            password = extras.getString("Password",null);
        }

        switch (subComponentID) {
            case SUBCOMPONENT_REGISTRATION:
                fragmentToLoad = new FrmRegistration();
                break;

            case SUBCOMPONENT_FORGOT_PASSWORD:
                fragmentToLoad = new FrmForgotPassword();
                break;

            case SUBCOMPONENT_CHANGE_PASSWORD:
                fragmentToLoad = FrmChangePassword.newInstance(userEmail,password);
                break;

            default:
                fragmentToLoad = new FrmRegistration();
        }

        // Nothing is committed into an activity that is already finishing.
        if(this.isFinishing())
            return;

        loadFragment(fragmentToLoad);
    }

    /**
     * Lock orientation based on the Device type.
     * Device type 0 is held in landscape, any other in portrait.
     */
    private void lockScreenOrientation()
    {
        int deviceType = new Device().getDeviceType(this);
        if(deviceType == 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
    /**
     * Sets up the toolbar
     */
    private void initializeActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // This call goes to this activity's own empty implementation.
        mToolbarManager = this;
        mToolbarManager.showDrawerHideBackArrow();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Loads the provided fragment into the login fragment container
     * @param fragment The new fragment to be placed in the fragment container
     */
    public void loadFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.login_fragment_container, fragment);
        // Fragments are not added to the back stack, so back or up finishes the activity instead
        // of returning to a previous fragment.
        fragmentTransaction.commit();
    }
    /**
     * custom method to hide keyboard
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Goes back and hides the keyboard on any toolbar item, such as the back arrow
     * @return true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every toolbar item, not only the home arrow, is handled as back. The keyboard is hidden
        // afterwards.
        onBackPressed();
        hideKeyboard();
        return true;
    }

    /**
     * Mutator method to set the title of toolbar
     *
     * @param title the title to be displayed on the toolbar
     */
    @Override
    public void setToolbarTitle(String title) {
        // The layout must contain login_toolbar_title, or findViewById returns null and setText
        // throws.
        RobotoRegularTextView tvToolbar = (RobotoRegularTextView) findViewById(R.id.login_toolbar_title);
        tvToolbar.setText(title);
    }

    /**
     * Mutator method to set the Title of toolbar
     * @param resourceId Resource Id
     */
    @Override
    public void setToolbarTitle(int resourceId) {

        RobotoRegularTextView tvToolbar = (RobotoRegularTextView) findViewById(R.id.login_toolbar_title);
        tvToolbar.setText(resourceId);
    }

    /**
     * @return null, there is no title view here
     */
    @Override
    public Object getTitleView() {
        return null;
    }

    /**
     * @return null, there is no app bar view here
     */
    @Override
    public Object getAppBarView() {
        return null;
    }

    /**
     * Does nothing here
     */
    @Override
    public void showDrawerHideBackArrow() {

    }

    /**
     * Does nothing here
     */
    @Override
    public void showBackArrowHideDrawer() {

    }

    /**
     * @return null, there is no notifier here
     */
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

    /**
     * @return null, there is no layout for custom views here
     */
    @Override
    public Object getLayoutForAddingCustomViews() {
        return null;
    }

    /**
     * @return null, there is no layout for expandable views here
     */
    @Override
    public Object getLayoutForAddingExpandableViews() {
        return null;
    }
}
