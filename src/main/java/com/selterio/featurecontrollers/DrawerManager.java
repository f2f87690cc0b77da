/*
 * Builds and drives the app's navigation drawer through a single shared instance. setUpDrawer
 * binds it to an activity, fills the header with the user's email and photo, builds the item list
 * from configured slot positions and highlights the screen stored in ConfigProvider. The inner
 * DrawerController receives list clicks and either swaps the activity's primary component after a
 * short delay or starts a separate sub-component, login or activation screen. The drawer field,
 * the list data and the last-viewed position are shared by the manager and the controller, so
 * setUpDrawer must run before the open, close and query methods are used.
 */
package com.selterio.featurecontrollers;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.data.models.DrawerItem;
import com.selterio.rodataprovider.data.models.User;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.views.DrawerListAdapter;
import com.selterio.views.ScrBase;
import com.selterio.views.ScrGetLicense;
import com.selterio.views.ScrLogin;
import com.selterio.views.ScrSubComponent;
import com.selterio.views.utils.ThumbnailUtil;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.networkcomponent.NetworkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roanalytics.ROAnalyticsEvent;
import roanalytics.ROAnalyticsManager;

/**
 * One instance serves every activity; each setUpDrawer call rebinds mActivity and mDrawerLayout to
 * the latest activity and rebuilds the list.
 */
public class DrawerManager {

    /**
     * Intent extra key passed to the login screen; launchLoginScreen sets it to false.
     */
    public static final String SHOW_SKIP = "Show skip";
    private static DrawerManager sDrawerManager;
    private DrawerLayout mDrawerLayout;
    private DrawerListAdapter mListAdapter;
    /**
     * Reused across setUpDrawer calls: getListData clears and refills this same list object and
     * hands it to the adapter.
     */
    private List<DrawerItem> mListData = new ArrayList<>();
    private DrawerController mDrawerController = new DrawerController();
    private ScrBase mActivity;
    /**
     * Position in the filtered drawer list, not a DrawerMenuType value; it can be -1 when the
     * looked-up item is absent from the list.
     */
    private int mLastViewedComponent;

    private DrawerManager() {
    }

    /**
     * Lazily creates the instance; synchronized so two threads calling at once cannot each create
     * one.
     */
    public synchronized static DrawerManager getInstance() {

        if (sDrawerManager == null) {
            sDrawerManager = new DrawerManager();
        }

        return sDrawerManager;
    }

    /**
     * The same controller is attached as the list's click, long-click and touch listener in
     * setUpDrawer; callers can also register it as a drawer listener.
     */
    public DrawerController getListener() {
        return mDrawerController;
    }

    /**
     * Must be called with an activity whose layout contains navigation_drawer and lvExp, since
     * every later view lookup goes through these.
     */
    public void setUpDrawer(ScrBase activity) {
        mActivity = activity;
        mDrawerLayout = (DrawerLayout) mActivity.findViewById(R.id.navigation_drawer);

        TextView mUserEmailAddress = (TextView) mDrawerLayout.findViewById(R.id.tv_useremail);
        // Email and profile header are filled only for a user-bound licence (licence type 1);
        // otherwise the header views keep their layout defaults.
        if (isUserBoundLicense()) {

            String strEmailId = new UserManager().getUserEmailId();

            if (strEmailId != null && !strEmailId.equalsIgnoreCase("")) {
                mUserEmailAddress.setText(strEmailId);

                ImageView profileView = (ImageView) mDrawerLayout.findViewById(R.id.view_profile);
                profileView.setVisibility(View.VISIBLE);
                if (profileView != null) {
                    mDrawerLayout.findViewById(R.id.rl_user_email).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the email row opens sub-component 2 through the same delayed
                            // path the drawer items use.
                            mDrawerController.loadSubComponent(2);
                        }
                    });
                }
                setProfilePhoto();

            } else {
                mDrawerLayout.findViewById(R.id.view_profile).setVisibility(View.GONE);
                mDrawerLayout.findViewById(R.id.user_image).setVisibility(View.GONE);
            }
        }

        TextView tvPackageVersionInformation = (TextView) mDrawerLayout.findViewById(R.id.tv_package_info);
        // The package info text is always cleared here.
        tvPackageVersionInformation.setText("");

        ListView mListView = (ListView) mActivity.findViewById(R.id.lvExp);
        // getListData must run before the highlight lookups below, because getLocationOfDrawerItem
        // searches the list it fills.
        mListAdapter = new DrawerListAdapter(mActivity, getListData());
        mListView.setAdapter(mListAdapter);

        // Listeners
        mListView.setOnItemClickListener(mDrawerController);
        mListView.setOnItemLongClickListener(mDrawerController);
        mListView.setOnTouchListener(mDrawerController);

        // Stored screen codes map to items: 0 free packages, 1 catalogue, 3 content; any other
        // value, including 2 and -1, falls back to My Packages. If the chosen item is not in the
        // list the stored position becomes -1.
        if (ConfigProvider.getInstance().getLastViewedPackageScreen() == 0) {
            mLastViewedComponent = getLocationOfDrawerItem(DrawerMenuType.FreePackages);
            highlightSelectedItem(mLastViewedComponent);
        }else if (ConfigProvider.getInstance().getLastViewedPackageScreen() == 1) {
            mLastViewedComponent = getLocationOfDrawerItem(DrawerMenuType.Catalog);
            highlightSelectedItem(mLastViewedComponent);
        }else if (ConfigProvider.getInstance().getLastViewedPackageScreen() == 3) {
            mLastViewedComponent = getLocationOfDrawerItem(DrawerMenuType.Content);
            highlightSelectedItem(mLastViewedComponent);
        } else {
            mLastViewedComponent = getLocationOfDrawerItem(DrawerMenuType.MyPackages);
            highlightSelectedItem(mLastViewedComponent);
        }
    }

    /**
     * Shows the stored photo file if it exists, otherwise asks ThumbnailUtil to fetch it from the
     * user's photo URL into the view, and falls back to a gender icon when no path is stored or
     * the fetch returns an empty path.
     */
    public void setProfilePhoto() {

        CircularImageView imageView = ((CircularImageView) mDrawerLayout.findViewById(R.id.user_image));

        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            String profilePhotoPath = new UserManager().getProfilePhotoPath();
            if(profilePhotoPath != null && !profilePhotoPath.isEmpty()) {
                File profilePhoto = new File(profilePhotoPath);
                if (profilePhoto.exists()) {
                    // Disk and memory caching are both off, so a new file written at the same path
                    // is shown instead of a cached bitmap.
                    Glide.with(MainApplication.sContext).
                            load(Uri.fromFile(profilePhoto))
                            .asBitmap()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
                } else if (!new File(new UserManager().getProfilePhotoPath()).exists()) {
                    User user = new UserManager().getUser();
                    // Uses the image view as its target, so the photo can appear later; an empty
                    // return means nothing is available and the default icon is shown now.
                    String localFilePath = new ThumbnailUtil().getProfilePhotoFromServer(user.getPhotoUrl(), user, imageView);
                    if (localFilePath.isEmpty()) {
                        showDefaultPhoto(imageView);
                    }
                }
            }else{
                showDefaultPhoto(imageView);
            }
        }
    }

    /**
     * "M" selects the male icon, any other non-empty value the female icon, and null or empty the
     * neutral icon.
     */
    private void showDefaultPhoto(CircularImageView imageView) {

        String genderValue = new UserManager().getUserGender();
        if (genderValue != null && !genderValue.isEmpty()) {
            if (genderValue.equals("M")) {
                imageView.setImageResource(R.drawable.ic_male);
            } else {
                imageView.setImageResource(R.drawable.ic_female);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_gender);
        }
    }

    /**
     * Identifies each drawer entry; the int value -1 of None serves throughout as the "not
     * present" marker for configured positions and for getLocationOfDrawerItem.
     */
    public enum DrawerMenuType {
        None("DRAWER_ITEM_NONE", -1),
        Content("DRAWER_ITEM_CONTENTS", 0),
        Assessment("DRAWER_ITEM_ASSESSMENT", 1),
        Settings("DRAWER_ITEM_SETTINGS", 2),
        Help("DRAWER_ITEM_HELP", 3),
        MyPackages("DRAWER_ITEM_MY_PACKAGES", 4),
        FreePackages("DRAWER_ITEM_FREE_PACKAGE", 5),
        Catalog("DRAWER_ITEM_CATALOG", 6),
        MyRecordings("DRAWER_ITEM_MY_RECORDINGS", 7),
        LoginLogout("DRAWER_ITEM_LOGIN_LOGOUT", 8),
        AboutUs("DRAWER_ITEM_ABOUT_US", 9),
        PackageActivation("DRAWER_ITEM_ACTIVATION", 10),
        MyEvents("DRAWER_ITEM_MY_EVENTS", 11);

        private String stringValue;
        private int intValue;

        /**
         * The string label is only exposed through toString; the int value through getValue.
         */
        private DrawerMenuType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        public int getValue() {
            return intValue;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Builds the visible items from slot positions read from ConfigProvider. It first creates one
     * null slot per menu type except None (13 types, so 12 slots), writes each enabled item into
     * its configured slot, then removes the unused nulls so the list closes up. Example: Content
     * at 0, Assessment disabled (-1), Settings at 2 gives slots [Content, null, Settings], which
     * becomes [Content, Settings], so Settings ends at index 1. A position outside 0 to 11 makes
     * ArrayList.set throw; two items configured to one slot leave only the one written later.
     */
    private List<DrawerItem> getListData() {

        int nDrawerItemCount = DrawerMenuType.values().length;

        ConfigProvider configProvider = ConfigProvider.getInstance();

        mListData.clear();

        // Slots must exist before set can be used at arbitrary positions, since set cannot grow
        // the list.
        for (int i = 0; i < (nDrawerItemCount - 1); i++) {
            mListData.add(null);
        }

        int eDrawerItemContent = configProvider.getDrawerItemContentPosition();


        if (eDrawerItemContent != DrawerMenuType.None.getValue()) {
            mListData.set(eDrawerItemContent, new DrawerItem(R.drawable.ic_dashboard, R.string.component_content, DrawerMenuType.Content));
        }

        int drawerItemAssessmentPosition = configProvider.getDrawerItemAssessmentPosition();
        if (drawerItemAssessmentPosition != DrawerMenuType.None.getValue()) {
            mListData.set(drawerItemAssessmentPosition, new DrawerItem(R.drawable.ic_assessment, R.string.component_assessment, DrawerMenuType.Assessment));
        }

        int drawerItemSettingsPosition = configProvider.getDrawerItemSettingsPosition();
        if (drawerItemSettingsPosition != DrawerMenuType.None.getValue()) {
            mListData.set(drawerItemSettingsPosition, new DrawerItem(R.drawable.ic_settings, R.string.component_settings, DrawerMenuType.Settings));
        }

        int drawerItemHelpPosition = configProvider.getDrawerItemHelpPosition();
        if (drawerItemHelpPosition != DrawerMenuType.None.getValue()) {
            mListData.set(drawerItemHelpPosition, new DrawerItem(R.drawable.ic_help, R.string.component_help, DrawerMenuType.Help));
        }

        int drawerItemAboutUsPosition = configProvider.getDrawerItemAboutUsPosition();
        if (drawerItemAboutUsPosition != DrawerMenuType.None.getValue()) {
            mListData.set(drawerItemAboutUsPosition, new DrawerItem(R.drawable.ic_aboutus, R.string.component_aboutus, DrawerMenuType.AboutUs));
        }

        int drawerItemMyPackagePosition = configProvider.getDrawerItemMyPackagePosition();
        int drawerItemNone = DrawerMenuType.None.getValue();
        // My Packages appears for a logged-in user or for licence type 0, provided a slot is
        // configured.
        if (UserSettings.getInstance().getIsUserLoggedIn() && drawerItemMyPackagePosition != drawerItemNone
                || LicenseSettings.getInstance().getLicenseType() == 0 && drawerItemMyPackagePosition != drawerItemNone) {
            mListData.set(drawerItemMyPackagePosition, new DrawerItem(R.drawable.ic_mypackage, R.string.component_my_packages, DrawerMenuType.MyPackages));
        }

        int drawerItemCatalogPosition = configProvider.getDrawerItemCatalogPosition();
        if (drawerItemCatalogPosition != DrawerMenuType.None.getValue()) {
            mListData.set(drawerItemCatalogPosition, new DrawerItem(R.drawable.ic_drawer_catalouge, R.string.component_catalogue, DrawerMenuType.Catalog));
        }

        int drawerItemFreePackagePosition = configProvider.getDrawerItemFreePackagePosition();
        // Free Packages is only offered while no user is logged in.
        if (drawerItemFreePackagePosition != DrawerMenuType.None.getValue() && !UserSettings.getInstance().getIsUserLoggedIn()) {
            mListData.set(drawerItemFreePackagePosition, new DrawerItem(R.drawable.ic_free_package, R.string.component_free_package, DrawerMenuType.FreePackages));
        }

        int drawerItemSubmitRecording = configProvider.getDrawerItemSubmitRecordingPosition();
        if (drawerItemSubmitRecording != DrawerMenuType.None.getValue()) {
            mListData.set(drawerItemSubmitRecording, new DrawerItem(R.drawable.ic_assignment, R.string.component_my_recordings, DrawerMenuType.MyRecordings));
        }

        int drawerItemMyEvents = configProvider.getDrawerItemMyEvents();
        if (drawerItemMyEvents != DrawerMenuType.None.getValue()) {
            mListData.set(drawerItemMyEvents, new DrawerItem(R.drawable.ic_assignment, R.string.component_my_events, DrawerMenuType.MyEvents));
        }

        int drawerItemPackageActivationPoistion = configProvider.getDrawerItemPackageActivationPoistion();
        if (drawerItemPackageActivationPoistion != DrawerMenuType.None.getValue()) {
            mListData.set(drawerItemPackageActivationPoistion, new DrawerItem(R.drawable.ic_assignment, R.string.component_package_activation, DrawerMenuType.PackageActivation));
        }

        // The login/logout entry exists only for user-bound licences; its icon and label depend on
        // the current login state, but both share the LoginLogout type.
        if (isUserBoundLicense()) {
            int drawerItemLogoutPosition = configProvider.getDrawerItemLogoutPosition();
            if (drawerItemLogoutPosition != DrawerMenuType.None.getValue() && UserSettings.getInstance().getIsUserLoggedIn()) {
                mListData.set(drawerItemLogoutPosition, new DrawerItem(R.drawable.ic_logout, R.string.component_logout, DrawerMenuType.LoginLogout));
            } else if (drawerItemLogoutPosition != DrawerMenuType.None.getValue()) {
                mListData.set(drawerItemLogoutPosition, new DrawerItem(R.drawable.ic_drawer_login, R.string.component_login, DrawerMenuType.LoginLogout));
            }
        }

        // Drops every unused slot; positions used afterwards refer to this compacted list, not to
        // configured slot numbers.
        mListData.removeAll(Collections.singleton(null));

        return mListData;
    }


    /**
     * Only this method tolerates a call before setUpDrawer; the other drawer methods below
     * dereference mDrawerLayout directly.
     */
    public void lockDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void unlockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    public boolean isDrawerVisible() {
        return mDrawerLayout.isDrawerVisible(Gravity.START);
    }

    public boolean isDrawerLocked() {
        // Any mode other than unlocked counts as locked, so locked-open also returns true.
        return mDrawerLayout.getDrawerLockMode(Gravity.START) != DrawerLayout.LOCK_MODE_UNLOCKED;
    }

    public int getLastViewedComponent() {
        return mLastViewedComponent;
    }

    public List<DrawerItem> getDrawerList() {
        // Returns the manager's own list object, the one getListData fills, not a copy.
        return mListData;
    }

    /**
     * Linear scan of the compacted list; returns the index of the first item with this type, or -1
     * (None's value) when it is absent.
     */
    public int getLocationOfDrawerItem(DrawerMenuType drawerMenuType) {
        int drawerItemId = 0;
        for (DrawerItem item : mListData) {
            if (drawerMenuType.equals(item.getDrawerMenu())) {
                return drawerItemId;
            }
            drawerItemId++;
        }
        return DrawerMenuType.None.getValue();
    }

    public void setLastViewedComponent(int position) {
        mLastViewedComponent = position;
    }

    /**
     * Does nothing before setUpDrawer has created the adapter; -1 is passed through unchanged.
     */
    public void highlightSelectedItem(int position) {
        if (mListAdapter != null) {
            mListAdapter.setSelectedItemPosition(position);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes drawer list input; the DrawerLayout callbacks are left empty.
     */
    class DrawerController implements DrawerLayout.DrawerListener, View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        /**
         * Milliseconds between closing the drawer and starting the new screen, with the
         * primary-component swap waiting slightly longer.
         */
        private final int DELAY_BEFORE_LAUNCHING_SUBCOMPONENT = 300;
        private final int DELAY_BEFORE_LAUNCHING_PRIMARY_COMPONENT = 350;

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

            // The drawer is closed first; the screen change is posted with a delay so it runs
            // after this call has returned.
            closeDrawer();
            //ui component parent drawer item selection
            if (mListData.get(position).getDrawerMenu() == DrawerMenuType.Content) {
                // Re-tapping the already shown content item does nothing, so the component is not
                // reloaded.
                if (mLastViewedComponent == position) {
                    return;
                }

                mLastViewedComponent = position;
                highlightSelectedItem(position);
                loadPrimaryComponent(0);

                // Code 3 is read back by setUpDrawer to reselect Content.
                ConfigProvider.getInstance().setLastViewedPackageScreen(3);

                ROAnalyticsEvent analyticsEvent = new ROAnalyticsEvent("content", "clicked", "drawer_item_clicked");
                ROAnalyticsManager.getInstance().reportEvent(analyticsEvent);

            } else if (mListData.get(position).getDrawerMenu() == DrawerMenuType.Assessment) {
                if (mLastViewedComponent == position) {
                    return;
                }

                mLastViewedComponent = position;
                highlightSelectedItem(position);
                loadPrimaryComponent(1);

                ROAnalyticsEvent analyticsEvent = new ROAnalyticsEvent("assessments", "clicked", "drawer_item_clicked");
                ROAnalyticsManager.getInstance().reportEvent(analyticsEvent);
            }
            //sub Component on drawer item selection
            else if (mListData.get(position).getDrawerMenu() == DrawerMenuType.Settings) {
                loadSubComponent(0);

                ROAnalyticsEvent analyticsEvent = new ROAnalyticsEvent("settings", "clicked", "drawer_item_clicked");
                ROAnalyticsManager.getInstance().reportEvent(analyticsEvent);
            } else if (mListData.get(position).getDrawerMenu() == DrawerMenuType.AboutUs) {
                loadSubComponent(1);

                ROAnalyticsEvent analyticsEvent = new ROAnalyticsEvent("aboutus", "clicked", "drawer_item_clicked");
                ROAnalyticsManager.getInstance().reportEvent(analyticsEvent);

            } else if (mListData.get(position).getDrawerMenu() == DrawerMenuType.MyPackages) {
                // Unlike content, tapping the current packages item still reloads; package data is
                // reset only when switching from another item.
                if (mLastViewedComponent != position) {
                    LicenseManager.getInstance().resetPackageData();
                    mLastViewedComponent = position;
                }
                highlightSelectedItem(position);
                loadPrimaryComponent(3);

                // Code 2 has no branch in setUpDrawer and therefore reselects My Packages through
                // its fallback.
                ConfigProvider.getInstance().setLastViewedPackageScreen(2);

                ROAnalyticsEvent analyticsEvent = new ROAnalyticsEvent("my_packages", "clicked", "drawer_item_clicked");
                ROAnalyticsManager.getInstance().reportEvent(analyticsEvent);

            } else if (mListData.get(position).getDrawerMenu() == DrawerMenuType.FreePackages) {
                if (mLastViewedComponent != position) {
                    LicenseManager.getInstance().resetPackageData();
                    mLastViewedComponent = position;
                }

                highlightSelectedItem(position);

                ConfigProvider.getInstance().setLastViewedPackageScreen(0);
                loadPrimaryComponent(4);

                ROAnalyticsEvent analyticsEvent = new ROAnalyticsEvent("free_packages", "clicked", "drawer_item_clicked");
                ROAnalyticsManager.getInstance().reportEvent(analyticsEvent);

            } else if (mListData.get(position).getDrawerMenu() == DrawerMenuType.MyRecordings) {
                loadSubComponent(3);

                ROAnalyticsEvent analyticsEvent = new ROAnalyticsEvent("submit_recording", "clicked", "drawer_item_clicked");
                ROAnalyticsManager.getInstance().reportEvent(analyticsEvent);

            } else if (mListData.get(position).getDrawerMenu() == DrawerMenuType.MyEvents) {
                // Only shows a toast and reports the event; no screen is opened.
                Toast.makeText(MainApplication.sContext, "My Events", Toast.LENGTH_LONG).show();

                ROAnalyticsEvent analyticsEvent = new ROAnalyticsEvent("my_events", "clicked", "drawer_item_clicked");
                ROAnalyticsManager.getInstance().reportEvent(analyticsEvent);

            } else if (mListData.get(position).getDrawerMenu() == DrawerMenuType.LoginLogout) {

                // Acts only for a user-bound licence and only with a network connection; otherwise
                // an error dialog is shown.
                if (isUserBoundLicense()) {
                    if (NetworkManager.isNetworkAvailable()) {
                        if (UserSettings.getInstance().getIsUserLoggedIn()) {
                            new UserManager().logoutUser();

                            // The email is read after logoutUser has run.
                            ROAnalyticsEvent analyticsEvent = new ROAnalyticsEvent("user", new UserManager().getUserEmailId(), "logout");
                            ROAnalyticsManager.getInstance().reportEvent(analyticsEvent);
                        } else {
                            // Clears the stored screen (-1 maps to My Packages on the next
                            // setUpDrawer) and the current package id before the login screen
                            // opens.
                            ConfigProvider.getInstance().setLastViewedPackageScreen(-1);

                            LicenseSettings.getInstance().setCurrentPackageId("-1");
                            launchLoginScreen();
                        }
                    } else {
                        showErrorDialog();
                    }
                }
            } else if (mListData.get(position).getDrawerMenu() == DrawerMenuType.Catalog) {
                // Same reset rule as the packages items; stored screen code 1 reselects Catalogue
                // on the next setup.
                if (mLastViewedComponent != position) {
                    LicenseManager.getInstance().resetPackageData();
                    mLastViewedComponent = position;
                }

                highlightSelectedItem(position);
                ConfigProvider.getInstance().setLastViewedPackageScreen(1);

                loadPrimaryComponent(2);

                ROAnalyticsEvent analyticsEvent = new ROAnalyticsEvent("lessons", "clicked", "drawer_item_clicked");
                ROAnalyticsManager.getInstance().reportEvent(analyticsEvent);

            } else if (mListData.get(position).getDrawerMenu() == DrawerMenuType.PackageActivation) {
                // Highlights the item but leaves mLastViewedComponent unchanged.
                highlightSelectedItem(position);

                loadActivationScreen();

                ROAnalyticsEvent analyticsEvent = new ROAnalyticsEvent("activate_package", "clicked", "drawer_item_clicked");
                ROAnalyticsManager.getInstance().reportEvent(analyticsEvent);
            }
        }

        /**
         * Simple one-button dialog using the activity's resources; OK only dismisses it.
         */
        private void showErrorDialog() {

            final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
            mMaterialDialog.setTitle(mActivity.getString(R.string.msg_error), mActivity.getResources().getColor(R.color.black_solid));
            mMaterialDialog.setMessage(mActivity.getString(R.string.str_network_error),
                    mActivity.getResources().getColor(R.color.black_solid));

            mMaterialDialog.setPositiveButton(mActivity.getString(R.string.button_str_ok), mActivity.getResources().getColor(R.color.colorPrimaryLogin),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMaterialDialog.dismiss();
                        }
                    });
            mMaterialDialog.show();

        }

        /**
         * Treats a long press exactly like a tap; returning true consumes the long press.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            onItemClick(adapterView, view, i, l);
            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Refreshes the adapter on every move event during a drag; returning false lets the
            // ListView still scroll and deliver clicks.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                mListAdapter.notifyDataSetChanged();
            }

            return false;
        }

        /**
         * Primary types used by onItemClick: 0 content, 1 assessment, 2 catalogue, 3 My Packages,
         * 4 free packages. The Handler is bound to the calling thread's looper, which here is the
         * UI thread delivering the click.
         */
        private void loadPrimaryComponent(final int primaryComponentType) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.loadPrimaryComponentUI(primaryComponentType);
                }
            }, DELAY_BEFORE_LAUNCHING_PRIMARY_COMPONENT);
        }

        /**
         * Sub-component ids: 0 settings, 1 about us, 2 profile, 3 recordings. Started for result
         * with request code 100, so the answer arrives in the activity's onActivityResult.
         */
        private void loadSubComponent(final int subComponentToBeLoded) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent subComponentIntent = new Intent(mActivity, ScrSubComponent.class);
                    subComponentIntent.putExtra("SUBCOMPONENT_ID", subComponentToBeLoded);
                    mActivity.startActivityForResult(subComponentIntent, 100);
                }
            }, DELAY_BEFORE_LAUNCHING_SUBCOMPONENT);
        }
    }

    /**
     * Licence type 1 marks a user-bound licence; type 0 is checked separately in getListData for
     * My Packages.
     */
    private boolean isUserBoundLicense() {
        return (LicenseSettings.getInstance().getLicenseType() == 1);
    }


    /**
     * Posted without delay, so the activation screen starts after the current click handling
     * finishes; login is not skipped on it.
     */
    private void loadActivationScreen() {
        final Handler uiHandler = new Handler();

        uiHandler.post(new Runnable() {

            public void run() {

                Intent loginIntent = new Intent(mActivity, ScrGetLicense.class);
                loginIntent.putExtra("Skip_Login", false);
                mActivity.startActivity(loginIntent);
            }
        });
    }

    /**
     * Starts login directly, with no delay, and with the skip option hidden.
     */
    private void launchLoginScreen() {
        Intent loginIntent = new Intent(mActivity, ScrLogin.class);
        loginIntent.putExtra(DrawerManager.SHOW_SKIP, false);
        mActivity.startActivity(loginIntent);
    }

}
