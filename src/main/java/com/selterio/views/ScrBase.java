/*
 * Hosts one fragment container under a toolbar that carries a drawer toggle, and in the standard
 * layout an optional cart badge and breadcrumb strip. onCreate initialises ConfigProvider, picks
 * the layout by UI type and builds the toolbar. It then routes to a first fragment using the saved
 * last-viewed screen, the current package id and the user's licenses. Fragments are swapped
 * through the two loadFragment overloads. The name of the top back stack entry drives
 * onBackPressed, and mBreadcrumbsList is trimmed as entries are popped. The cart badge mirrors
 * PackageManager's cart list and is refreshed on resume, on cart edits and on notifier event 1255.
 * Listeners are registered in onCreate and onResume and removed in onPause and onDestroy.
 */
package com.selterio.views;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.models.DrawerItem;
import com.selterio.data.models.ROSettings;
import com.selterio.featurecontrollers.DrawerManager;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.features.assessment.views.FrmAssessmentHome;
import com.selterio.features.assessment.views.FrmAssessmentInfo;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.ROCart;
import com.selterio.rodataprovider.dataproviders.AssessmentFileDataProvider;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.content.views.FrmContentHome;
import com.selterio.views.content.views.merge.FrmContentList;
import com.selterio.views.controllers.BaseController;
import com.selterio.views.controllers.GroupController;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.logger.Log;
import com.evmevia.notification.IEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the toolbar manager for its fragments and as the click listener for the cart area. It
 * also receives cart replacements through onDataChanged and events from the notifier registered in
 * onCreate.
 */
public class ScrBase extends AppCompatActivity
        implements IToolbarManager, View.OnClickListener, IDataChangeListener, IEventListener {

    // Prefix for log messages
    private final String TAG = "ScrBase: ";

    /** The s activity visible. */
    private boolean activityVisible;
    /**
     * Used both as the intent extra key (the literal read in onCreate has the same text) and as
     * the back stack name for a cart screen opened through that extra.
     */
    public static final String SEARCH_CART = "searchcart";
    /**
     * These flags select a screen in loadPrimaryComponentUI. CONTENT and MY_PACKAGES are also
     * compared with the saved last-viewed screen in onCreate and onResume.
     */
    public static final int PRIMARY_COMPONENT_CONTENT = 0;
    public static final int PRIMARY_COMPONENT_ASSESSMENT = 1;
    public static final int PRIMARY_COMPONENT_CATALOG = 2;
    public static final int PRIMARY_COMPONENT_MY_PACKAGES = 3;
    public static final int PRIMARY_COMPONENT_FREE_PACKAGE = 4;
    public static final int PRIMARY_COMPONENT_CART = 5;

    /**
     * Recreated on every initializeActionBar call, so once in onCreate and again on each onResume.
     */
    private transient ActionBarDrawerToggle mActionBarDrawerToggle;
    /**
     * Progress 0 draws the hamburger and 1 draws the back arrow; showDrawerHideBackArrow and
     * showBackArrowHideDrawer animate between them.
     */
    private transient DrawerArrowDrawable mDrawerArrowDrawable;
    /**
     * The linear layout in which we can add custom views in the toolbar.
     */
    private transient LinearLayout llActionBar;
    private transient RobotoMediumTextView mTvTitle;
    /**
     * Inflated only for the standard layout and stays null in the tree UI, which is why onResume,
     * showCart and eventNotify test it for null first.
     */
    private transient View mCartView;
    /**
     * Found only in the standard layout; in the tree UI it is never assigned.
     */
    private transient RecyclerView mRecyclerView;
    /**
     * Labels for the breadcrumb strip, with the last entry standing for the current screen;
     * updateBreadcrumb drops one entry per back step but always keeps the first.
     */
    private ArrayList<String> mBreadcrumbsList = new ArrayList<String>();
    /**
     * Together with mIvCartIcon, assigned only when the SHOW_CART resource is true in the standard
     * layout; setCartIcon and setPackageCount dereference both.
     */
    private transient TextView mTvPackageCount;
    private transient ImageView mIvCartIcon;
    /**
     * Show drawer at application launch.
     */
    public static final String SHOW_DRAWER = "showDrawer";

    /**
     * Any activity that comes from drawer is a primary activity and it starts
     * with a package id.
     */
    public static final String PACKAGE_ID = "packageId";

    /**
     * Any layout created can have any id, we are allowing following layout id
     * to be used.
     */
    public static final String CONTAINER_LAYOUT_ID = "Layout Id";

    /**
     * Each of these is compared, ignoring case, with the name of the top back stack entry in
     * onBackPressed; CART is also the back stack name onClick uses when it opens the cart.
     */
    public static final String GROUP = "FrmGroup";
    public static final String QUESTION_PAGE = "FrmAssessmentViewPager";
    public static final String ASSESSMENT_INFO = "FrmAssessmentInfo";
    public static final String CART = "cart";
    private BreadcrumbsAdapter mBreadcrumbsAdapter;
    private BaseController mBaseController;
    /**
     * Becomes true for three seconds after the first back press at the root; a second press inside
     * that window calls finishAffinity.
     */
    private boolean mIsExitApp = false;

    /**
     * Read once in onCreate and never updated afterwards, even when onCreate stores a new value in
     * ConfigProvider. onResume checks it to decide whether to run the license checks.
     */
    private int mLastViewedPackageScreen;

    // we will use this layout id for all loading our fragments
    private int mFragmentLayoutId;

    /**
     * Static, so one dialog reference is shared by every instance. onResume dismisses and clears
     * it, and the date-error path replaces it.
     */
    public static MaterialDialog mMaterialDialog;

    /**
     * Returns the shared dialog.
     */
    public MaterialDialog getDialog() {
        // Returns null when no dialog is open, since every dismiss path also clears the field.
        return mMaterialDialog;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that notifier 126 can reach eventNotify as soon as the activity
        // exists; unRegisterListeners in onDestroy undoes it.
        registerListeners();
        final ROSettings mROSettings = ROSettings.getInstance();

        getWindow().setWindowAnimations(R.style.ScrBaseAnimationTransition);
        final ConfigProvider configProvider = ConfigProvider.getInstance();
        // Must run before any ConfigProvider getter below, because the layout choice, breadcrumb
        // visibility and routing all read from it.
        configProvider.init(this);

        mFragmentLayoutId = R.id.fragment_container;
        // UI type 1 uses the tree layout, which has no breadcrumb list or cart badge, so
        // mRecyclerView, llActionBar and mCartView stay null for the life of the activity.
        if (configProvider.getUiType() == 1) {
            setContentView(R.layout.base_tree_ui);
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and above, the shadow view is hidden when the tree layout contains
                // one.
                View mShadowView = findViewById(R.id.shadow);
                if (mShadowView != null) {
                    mShadowView.setVisibility(View.GONE);
                }
            }
        } else {
            setContentView(R.layout.base);
            mRecyclerView = (RecyclerView) findViewById(R.id.rv_breadcrumb);

            /** Get the toolbar layout for custom views and add cart */
            llActionBar = (LinearLayout) getLayoutForAddingCustomViews();

            // Inflated without a parent, so it appears only after the explicit addView into
            // llActionBar below.
            mCartView = getLayoutInflater().inflate(R.layout.action_bar_badge_layout, null);
            if(MainApplication.sContext.getResources().getBoolean(R.bool.SHOW_CART)) {
                mTvPackageCount = (TextView) mCartView.findViewById(R.id.tv_package_count);
                mIvCartIcon = (ImageView) mCartView.findViewById(R.id.cart_img);
                // Sets the badge count, icon and click listener from the current cart before the
                // view is attached. An empty cart leaves the action bar unclickable.
                setCartUI(PackageManager.getInstance().getCartList());
                llActionBar.addView(mCartView);
            } else {
                mCartView.setVisibility(View.GONE);
            }

            // Breadcrumbs are shown only when the feature UI type is 1; fillBreadcrumbData and
            // showBreadcrumbs apply the same test.
            if (configProvider.getFeatureUiType() == 1) {
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
            }
        }

        // Must come before any routing call that uses showDrawerHideBackArrow, because
        // mDrawerArrowDrawable is created here.
        initializeActionBar();
        lockScreenOrientation();

        // Created before onResume runs, which registers its listeners and calls
        // handleActivityResume on it.
        mBaseController = new BaseController(this);

        if (mBreadcrumbsAdapter == null) {
            mBreadcrumbsAdapter = new BreadcrumbsAdapter(this);
        }

        /**
         * if current Package Id is saved, then use it
         */
        final String currentPackageId = LicenseSettings.getInstance().getCurrentPackageId();
        mLastViewedPackageScreen = ConfigProvider.getInstance().getLastViewedPackageScreen();
        // A value of 1 means the activity was opened only to show the cart; any other value, or a
        // missing extra (default 0), goes through normal routing.
        final int SHOW_CART = getIntent().getIntExtra("searchcart", 0);


        // Cart mode hides the breadcrumbs and badge, loads the cart screen, and skips both the
        // screen routing and the delayed login-flow launch.
        if (SHOW_CART == 1) {
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.GONE);
            }
            if (mCartView != null) {
                mCartView.setVisibility(View.GONE);
            }
            loadCartScreen();
        } else if (!mROSettings.isOptionEnabled()) {
            // Value 1 opens the catalog, 3 reopens the last drawer component, and 0 chooses
            // between free packages and content. -1 decides from the licenses, and any other value
            // decides from the current package id.
            if (mLastViewedPackageScreen == 1) {
                Log.log(4, TAG + " onCreate: load catalog");
                loadCatalog();
            } else if (mLastViewedPackageScreen == PRIMARY_COMPONENT_MY_PACKAGES) {
                Log.log(4, TAG + " onCreate: load content");
                loadLastSelectedFragment();
            } else if (mLastViewedPackageScreen == PRIMARY_COMPONENT_CONTENT) {
                Log.log(4,
                        TAG + " onCreate: load free : "
                                +
                                PackageManager.getInstance().getFreePackages()
                                        .size());
                // "-1" means no current package. For example, last screen 0 with package "12" that
                // is free opens content home with the drawer unlocked; "12" that is not free, or
                // "-1", opens the free package list.
                if (currentPackageId.equalsIgnoreCase("-1")) {
                    loadFreePackageModule();
                } else {
                    if (PackageManager.getInstance().isFreePackage(currentPackageId)) {
                        loadContentModule();
                        showDrawerHideBackArrow();
                    } else {
                        loadFreePackageModule();
                    }
                }
            } else if (mLastViewedPackageScreen == -1) {
                Log.log(4, TAG + " onCreate: last selected unknown: "
                        + LicenseManager.getInstance().getUsersPaidLicenses().size());
                // With no paid licenses, the catalog opens if it is enabled. Otherwise the
                // last-viewed screen is saved as 2, and the app opens content home when exactly
                // one active package exists and My Packages in every other case.
                if (LicenseManager.getInstance().getUsersPaidLicenses().size() == 0) {
                    if (configProvider.isCatelogEnabled()) {
                        Log.log(4, TAG + " onCreate: last selected unknown load cat");
                        loadCatalog();
                    } else {
                        configProvider.setLastViewedPackageScreen(2);
                        if (LicenseManager.getInstance().getActivePackageByUserId().size() == 1) {
                            Log.log(4, TAG + " onCreate: last selected unknown load content module");
                            loadContentModule();
                            showDrawerHideBackArrow();
                        } else {
                            Log.log(4, TAG + " onCreate: last selected unknown load my package");
                            loadMyPackages();
                        }
                    }
                } else {
                    // With at least one paid license the catalog is skipped; one active package
                    // opens content home, any other count opens My Packages.
                    configProvider.setLastViewedPackageScreen(2);
                    if (LicenseManager.getInstance().getActivePackageByUserId().size() == 1) {
                        Log.log(4, TAG + " onCreate: last selected unknown load content module");
                        loadContentModule();
                        showDrawerHideBackArrow();
                    } else {
                        Log.log(4, TAG + " onCreate: last selected unknown load my package");
                        loadMyPackages();
                    }
                }
            } else {
                Log.log(4, TAG + " onCreate: else");
                // With no current package, the count of active packages decides as above. With a
                // current package, content opens only when a license exists for that id.
                if (LicenseSettings.getInstance().getCurrentPackageId()
                        .equalsIgnoreCase("-1")) {
                    Log.log(4, TAG + " onCreate: else if");
                    if (LicenseManager.getInstance().getActivePackageByUserId().size() == 1) {
                        loadContentModule();
                        showDrawerHideBackArrow();
                    } else {
                        loadMyPackages();
                    }
                } else {
                    Log.log(4, TAG + " onCreate: else else");
                    if (LicenseManager.getInstance().getLicenseByPackageId(currentPackageId) != null) {
                        loadContentModule();
                        showDrawerHideBackArrow();
                    } else {
                        loadMyPackages();
                    }
                }
            }
            Log.log(4, TAG + " onCreate:" + " currentPackageId: " + currentPackageId
                    + " mLastViewedPackageScreen: " + mLastViewedPackageScreen + " options enabled: "
                    + mROSettings.isOptionEnabled());
            // Login flow type 1 opens the sub component screen after a short delay
            if (MainApplication.getLoginFlowType() == 1) {
                // Cleared before posting, so a later onCreate no longer sees flow type 1 and does
                // not launch the screen again.
                MainApplication.setLoginFlowType(0);
                // The Handler is bound to the main looper that runs onCreate, and the runnable
                // starts the sub component screen 300 ms later with SUBCOMPONENT_ID 3.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Intent intent = new Intent(ScrBase.this, ScrSubComponent.class);
                        intent.putExtra("SUBCOMPONENT_ID", 3);
                        startActivity(intent);
                    }
                }, 300);
            }
        }

    }

    private void registerListeners() {
        // Registers this activity as a listener on notifier 126, with 500 as the second argument;
        // eventNotify receives its events.
        ROMainNotifierFactory.getInstance().getNotifier(126)
                .registerListener(this, 500);
    }
    private void unRegisterListeners(){
        // Must pair with registerListeners; onDestroy calls it so the notifier drops this
        // activity.
        ROMainNotifierFactory.getInstance().getNotifier(126)
                .unRegisterListener(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the activity visible for isActivityVisible until onPause clears it.
        activityResumed();
        // Rebuilds the toolbar, toggle and drawer on every resume, so mTvTitle and
        // mDrawerArrowDrawable are replaced by fresh references each time.
        initializeActionBar();
        // The tree UI layout has no cart badge.
        if (mCartView == null) {
        } else if(MainApplication.sContext.getResources().getBoolean(R.bool.SHOW_CART)) {
            // Refreshes the badge because the cart may have changed while another screen was in
            // front.
            setCartUI(PackageManager.getInstance().getCartList());
        } else
            mCartView.setVisibility(View.GONE);

        MainApplication.setIsAppLiveAfterLogin(true);

        // The update listeners registered here are removed in onPause; the other controller
        // listeners live until onDestroy.
        mBaseController.registerListeners();
        mBaseController.registerUpdateListeners();
        final ROSettings mROSettings = ROSettings.getInstance();
        // In options mode, each resume locks the drawer behind a back arrow and asks for
        // FrmOption. loadFragment skips the replace if a FrmOption tagged with its class name is
        // already present.
        if (mROSettings.isOptionEnabled()) {
            showBackArrowHideDrawer();
            mFragmentLayoutId = R.id.fragment_container;
            loadOptions();
        } else {
            if (LicenseSettings.getInstance().getLicenseType() == 1) {
                DrawerManager.getInstance().setProfilePhoto();
            }
            mBaseController.handleActivityResume();
            // Any dialog left open from an earlier resume is closed before the license checks can
            // open a new one.
            if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                mMaterialDialog.dismiss();
                mMaterialDialog = null;
            }

            // License checks are skipped when the last screen was the catalog (1) or content (0);
            // every other value, including -1, runs them.
            if (mLastViewedPackageScreen != 1
                    && mLastViewedPackageScreen != PRIMARY_COMPONENT_CONTENT) {
                final String currentPackageId = LicenseSettings.getInstance().getCurrentPackageId();
                final License mLicense = LicenseManager.getInstance()
                        .getLicenseByPackageId(currentPackageId);
                // Shows the expired-package dialog when a license exists but is invalid, and the
                // package is neither "-1" nor free. parseInt throws NumberFormatException if the
                // id is not numeric.
                if (mLicense != null && !LicenseManager.getInstance().isCurrentLicenseValid() && Integer.parseInt(currentPackageId) != Integer.parseInt("-1") && !PackageManager.getInstance().isFreePackage(currentPackageId)) {
                    launchHelpScreen();
                } else {
                    // Falls back to the manager's validation code, and uses the license's own
                    // status instead when a license was found.
                    int licenseResultCode = LicenseManager.getInstance()
                            .getLicenseValidationErrorCode();
                    if (mLicense != null) {
                        licenseResultCode = mLicense.getStatus();
                    }
                    // Date or clock related license errors
                    if (licenseResultCode == -1005
                            || licenseResultCode == -1002
                            || licenseResultCode == 410) {

                        // Called on the main thread here, so runOnUiThread runs the block at once
                        // rather than queueing it.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                                    mMaterialDialog.dismiss();
                                    mMaterialDialog = null;
                                }
                                // Kept in the static field so that the next onResume, and
                                // getDialog, can see and dismiss it.
                                mMaterialDialog = new MaterialDialog(ScrBase.this);
                                mMaterialDialog.setTitle(getString(R.string.err_invalid_date),
                                        ContextCompat.getColor(ScrBase.this, R.color.dialog_title_color));
                                String msg = getString(R.string.err_date_tampering_defualt);
                                String formattedLicCheckDate = LicenseManager.getInstance()
                                        .getFormattedLicCheckDate();

                                // When a formatted check date is available, the message includes
                                // it; otherwise the default text is used.
                                if (formattedLicCheckDate != null) {
                                    msg = getString(R.string.err_date_tampering_with_date,
                                            formattedLicCheckDate);
                                }

                                mMaterialDialog.setMessage(msg, ContextCompat.getColor(ScrBase.this, R.color.dialog_text_color));
                                mMaterialDialog.setPositiveButton(getString(R.string.ok),
                                        getResources().getColor(R.color.colorPrimaryContent), new View.OnClickListener() {

                                            @Override
                                            public void onClick(final View view) {

                                                // OK closes the dialog and then finishes the
                                                // activity, so a date error leaves no way back into
                                                // this screen.
                                                mMaterialDialog.dismiss();
                                                mMaterialDialog = null;
                                                ScrBase.this.finish();

                                            }
                                        });

                                mMaterialDialog.show();
                            }
                        });

                    }
                }
            }
        }

    }

    /**
     * Load last selected drawer fragment.
     */
    private void loadLastSelectedFragment() {
        // The last viewed component is an index into the drawer list and must be in range, or get
        // throws IndexOutOfBoundsException. Items that are neither Content nor Assessment load
        // nothing.
        final int component = DrawerManager.getInstance().getLastViewedComponent();
        final List<DrawerItem> drawerList = DrawerManager.getInstance().getDrawerList();
        if (drawerList.get(component).getDrawerMenu() == DrawerManager.DrawerMenuType.Content) {
            new ArrayList<>();
            // Content appends a Home breadcrumb and loads the content list; Assessment clears the
            // breadcrumbs, reads assessment data from assets, loads the assessment home and
            // unlocks the drawer.
            mBreadcrumbsList.add("Home");
            fillBreadcrumbData();

            loadContent();
        } else if (drawerList.get(component).getDrawerMenu() == DrawerManager.DrawerMenuType.Assessment) {
            new AssessmentFileDataProvider(this, "1").readAssessmentFileFromAssets(this);
            mBreadcrumbsList.clear();
            fillBreadcrumbData();
            loadAssessmentModule();
            showDrawerHideBackArrow();
        }
    }

    /**
     * Start assessment feature from here
     */
    public void loadAssessmentModule() {
        FrmAssessmentHome mFrmAssessmentHome = new FrmAssessmentHome();
        final Bundle args = new Bundle();
        // The container id travels in the arguments so the fragment can load its own children into
        // the same container; loadFreePackageModule, loadOptions, loadCatalog and loadMyPackages
        // do the same.
        args.putInt(CONTAINER_LAYOUT_ID, mFragmentLayoutId);
        mFrmAssessmentHome.setArguments(args);
        loadFragment(mFrmAssessmentHome);
    }

    /**
     * Start free package feature from here
     */
    public void loadFreePackageModule() {
        FrmFreePackage mFrmFreePackage = new FrmFreePackage();
        final Bundle args = new Bundle();
        args.putInt(CONTAINER_LAYOUT_ID, mFragmentLayoutId);
        mFrmFreePackage.setArguments(args);
        loadFragment(mFrmFreePackage);
    }

    /**
     * Options UI
     */
    public void loadOptions() {
        FrmOption mFrmOption = new FrmOption();
        final Bundle args = new Bundle();
        args.putInt(CONTAINER_LAYOUT_ID, mFragmentLayoutId);
        mFrmOption.setArguments(args);
        loadFragment(mFrmOption);
    }

    /**
     * Start content feature from here
     */
    public void loadContentModule() {
        Log.log(4, TAG + " locd Content module");
        // Loaded without container arguments, unlike the other modules.
        loadFragment(new FrmContentHome());
    }

    /**
     * Start catalog feature from here
     */
    public void loadCatalog() {
        GroupController mGrpController = new GroupController();
        // More than one group opens the group list; one group or none opens the catalog directly.
        // For example, 2 groups give FrmGroup and 1 gives FrmCatalog.
        if (mGrpController.getAllGroupPackages().size() > 1) {
            Log.log(4, TAG + " load groupCatalog");

            /** Launch FrmGroup when there are several groups */
            FrmGroup mGroup = new FrmGroup();
            final Bundle args = new Bundle();
            args.putInt(CONTAINER_LAYOUT_ID, mFragmentLayoutId);
            mGroup.setArguments(args);
            loadFragment(mGroup);
        } else {
            Log.log(4, TAG + " load Catalog");

            FrmCatalog mCatalog = new FrmCatalog();
            final Bundle args = new Bundle();
            args.putInt(CONTAINER_LAYOUT_ID, mFragmentLayoutId);
            mCatalog.setArguments(args);
            loadFragment(mCatalog);
        }
    }

    /**
     * Start my packages list from here
     */
    public void loadMyPackages() {
        Log.log(4, TAG + " locd my package");
        // Posted through runOnUiThread, so callers on other threads can use it; on the main thread
        // it runs immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrmMyPackage fmp = new FrmMyPackage();
                final Bundle args = new Bundle();
                args.putInt(CONTAINER_LAYOUT_ID, mFragmentLayoutId);
                fmp.setArguments(args);
                loadFragment(fmp);
            }
        });
    }

    public void loadCartScreen() {
        Log.log(4, TAG + " loadCartScreen");
        // Pushes the cart under SEARCH_CART with no breadcrumb. Back then finishes the activity,
        // and the toolbar navigation also finishes it because that entry is at the bottom of the
        // stack.
        loadFragment(FrmCart.newInstance(PackageManager.getInstance().getCartList(), this), true, SEARCH_CART, false);
    }


    /**
     * Start merge feature from here
     */
    public void loadContent() {
        Log.log(4, TAG + " load merge");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment;
                if (ConfigProvider.getInstance().getAppId() == 3102) {
                    // Dashboard UI for this app id
                    fragment = new FrmDashboard();
                } else {
                    fragment = new FrmContentList();
                }
                final Bundle args = new Bundle();
                // The content fragment gets SHOW_DRAWER true and package id "-1" whichever class
                // is chosen.
                args.putBoolean(SHOW_DRAWER, true);
                args.putString(PACKAGE_ID, "-1");
                fragment.setArguments(args);

                loadFragment(fragment);
            }
        });
    }

    private void initializeActionBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar must become the support action bar before getSupportActionBar is used on the
        // next line.
        setSupportActionBar(mToolbar);
        //Remove default title from actionbar
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        /**
         * get custom title textview, we will be setting our component name in this.
         */
        mTvTitle = (RobotoMediumTextView) mToolbar.findViewById(R.id.toolbar_title);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);

        // Passing the toolbar ties the toggle to its navigation button, whose clicks reach the
        // listener set below.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                mToolbar,
                R.string.drawer_open,
                R.string.drawer_close);


        mDrawerArrowDrawable = new DrawerArrowDrawable(this);
        mDrawerArrowDrawable.setColor(getResources().getColor(R.color.white_solid));

        mActionBarDrawerToggle.setHomeAsUpIndicator(mDrawerArrowDrawable);
        // With the drawer indicator off, the toggle shows mDrawerArrowDrawable and sends
        // navigation clicks to the toolbar navigation listener instead of toggling the drawer
        // itself.
        mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        // DrawerManager binds to this activity on every call, so a resume rebinds the drawer too.
        DrawerManager.getInstance().setUpDrawer(this);

        mActionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A locked drawer means the back arrow is showing. It finishes the activity when
                // the bottom back stack entry is the intent-opened cart; otherwise it sends event
                // 1201 on notifier 100 for fragments to handle. An unlocked drawer is simply
                // toggled.
                if (DrawerManager.getInstance().isDrawerLocked()) {
                    if (getSupportFragmentManager().getBackStackEntryCount() != 0 && getSupportFragmentManager().getBackStackEntryAt(0).getName().equals(SEARCH_CART)) {
                        finish();
                    } else {
                        ROMainNotifierFactory.getInstance().getNotifier(100).eventNotify(1201, null);
                    }
                } else {
                    if (DrawerManager.getInstance().isDrawerVisible()) {
                        DrawerManager.getInstance().closeDrawer();
                    } else {
                        DrawerManager.getInstance().openDrawer();
                    }
                }
            }
        });

    }

    private void lockScreenOrientation() {
        int orientaion = new Device().getDeviceType(this);
        // Device type 0 is locked to landscape, others to portrait
        if (orientaion == 0) {
            // Sensor orientations still allow both rotations within the chosen landscape or
            // portrait family.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled on key up and consumed with true, so the event goes no further.
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press; only a closed drawer lets back reach the
        // fragment logic.
        if (DrawerManager.getInstance().isDrawerVisible()) {
            DrawerManager.getInstance().closeDrawer();
        } else {

            final String currentFragmentTag = getCurrentFragmentTag();

            // Leaving the cart pops it and restores the badge, the breadcrumbs and the cart click
            // target from the current cart list, then returns without touching the breadcrumb
            // list.
            if (currentFragmentTag.equalsIgnoreCase(CART)) {
                super.onBackPressed();
                mCartView.setVisibility(View.VISIBLE);
                if (ConfigProvider.getInstance().getFeatureUiType() == 1) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                ArrayList<ROCart> cartList = PackageManager.getInstance().getCartList();
                if (cartList.size() != 0) {
                    llActionBar.setOnClickListener(this);
                    setCartIcon(true);
                    setPackageCount(cartList.size());
                } else {
                    llActionBar.setOnClickListener(null);
                    mTvPackageCount.setVisibility(View.GONE);
                    setCartIcon(false);
                }
                return;
            }

            if (currentFragmentTag.equalsIgnoreCase(SEARCH_CART)) {
                finish();
            }

            // Group, question page and assessment info entries are popped without removing a
            // breadcrumb, because none was added for them here.
            if (currentFragmentTag.equalsIgnoreCase(GROUP)) {
                super.onBackPressed();
                return;
            }

            if (currentFragmentTag.equalsIgnoreCase(QUESTION_PAGE)) {
                super.onBackPressed();
                return;
            }

            if (currentFragmentTag.equalsIgnoreCase(ASSESSMENT_INFO)) {
                super.onBackPressed();
                return;
            }

            // Any other stacked entry removes its breadcrumb and is popped. An empty stack means
            // the root screen, where the two-press exit applies.
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                updateBreadcrumb();
                super.onBackPressed();
            } else {
                if (mIsExitApp) {
                    finishAffinity();
                } else {
                    Toast.makeText(this, getString(R.string.msg_exit_dlg), Toast.LENGTH_SHORT)
                            .show();
                    mIsExitApp = true;
                    // For example, a press at 0 s shows the toast and sets the flag; a press at 2
                    // s exits. If the second press waits until 4 s, the flag has reset and the
                    // toast shows again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsExitApp = false;
                        }
                    }, 3000);
                }
            }
        }
    }

    /**
     * If user presses back, we need to go to previous fragment and in case of
     * assessment we are showing questions in fragment, breadcrumb will be
     * changing its items those need to be removed.
     */
    private void updateBreadcrumb() {
        // For example, ["Home","A","B"] becomes ["Home","A"], while ["Home"] stays unchanged, so
        // the first label is never removed.
        if (mBreadcrumbsList.size() > 1) {
            mBreadcrumbsList.remove(mBreadcrumbsList.size() - 1);
            fillBreadcrumbData();
        }
    }

    /**
     * Set rotate drawer to move from back button to drawer and wise versa.
     */
    public void showDrawerHideBackArrow() {
        // Animates from the drawable's current progress to 0, showing the hamburger, and lets the
        // drawer open again.
        ObjectAnimator.ofFloat(mDrawerArrowDrawable, "progress", 0.0f).start();
        DrawerManager.getInstance().unlockDrawer();
    }

    /**
     * Show the back arrow and lock the drawer.
     */
    public void showBackArrowHideDrawer() {
        // Animates to progress 1, showing the back arrow. Locking the drawer also switches
        // navigation clicks to back handling.
        ObjectAnimator.ofFloat(mDrawerArrowDrawable, "progress", 1.0f).start();
        DrawerManager.getInstance().lockDrawer();
    }

    /**
     * Update label for the toolbar.
     *
     * @param titleString
     */
    @Override
    public void setToolbarTitle(String titleString) {
        // Writes to the title view found in the latest initializeActionBar call.
        mTvTitle.setText(titleString);
    }

    /**
     * Update label for the tool bar.
     *
     * @param labelResId
     */
    @Override
    public void setToolbarTitle(int labelResId) {
        mTvTitle.setText(labelResId);
    }

    /**
     * This method provides the click event notifier. Fragments that wants to
     * notify it self on back key press will use this notifier
     *
     * @return IEventNotifier
     */
    @Override
    public Object getBackClickEventNotifier() {
        // This is the notifier that the toolbar navigation click uses; its category and event type
        // match getBackClickEventCategory and getBackClickEventType.
        return ROMainNotifierFactory.getInstance().getNotifier(100);
    }

    /**
     * tbAssessment expansion mechanism : Layout which we will give for
     * requesting component to add views in ActionBar
     */

    @Override
    public Object getLayoutForAddingCustomViews() {
        // onClick handles clicks on this id, so setting this activity as the layout's click
        // listener makes the whole area open the cart.
        return (LinearLayout) findViewById(R.id.ll_add_extra_views);
    }

    /**
     * tbAssessment expansion mechanism : Layout which we will give for
     * requesting component to add views right below ActionBar
     */
    @Override
    public Object getLayoutForAddingExpandableViews() {
        // Looked up on each call, so the result follows the current layout; the tree UI may not
        // contain it.
        return (LinearLayout) findViewById(R.id.ll_expanded_view);
    }

    /**
     * Expansion mechanism : App bar layout view which we will give to
     * requesting component to change visibility settings
     */
    @Override
    public Object getAppBarView() {
        // Returned as Object to match the interface; callers cast it back to AppBarLayout.
        return (AppBarLayout) findViewById(R.id.app_bar);
    }

    /**
     * Get title view: which we will give for requesting component to change
     * title settings
     *
     * @return
     */
    @Override
    public Object getTitleView() {
        // Returns the same view as mTvTitle, found again by id.
        return (TextView) findViewById(R.id.toolbar_title);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
     * )
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Only the superclass handles configuration changes, so orientation still follows
        // lockScreenOrientation.
        super.onConfigurationChanged(newConfig);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        // After finishing, the drawer's last viewed component is saved, so the next
        // loadLastSelectedFragment knows what to open. Assessment is saved when that component is
        // added and the launcher module is 1, and Content otherwise.
        super.finish();
        if (ConfigProvider.getInstance().isAssessmentComponentAdded()
                && ConfigProvider.getInstance().getLauncharModule() == 1) {
            DrawerManager.getInstance()
                    .setLastViewedComponent(
                            DrawerManager.getInstance().getLocationOfDrawerItem(
                                    DrawerManager.DrawerMenuType.Assessment));
        } else {
            DrawerManager.getInstance()
                    .setLastViewedComponent(
                            DrawerManager.getInstance().getLocationOfDrawerItem(
                                    DrawerManager.DrawerMenuType.Content));
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from notifier 126 and from the controller's listeners, pairing with
        // registerListeners in onCreate.
        unRegisterListeners();
        mBaseController.unregisterListeners();
        // Clears the flag that onResume set, so other code no longer sees the app as live.
        MainApplication.setIsAppLiveAfterLogin(false);
    }

    /**
     * Load primary screen components, which will be
     * 0 - LastViewedScreen,
     * 1 - Assessment,
     * 2 - Catalog,
     * 3 - My package,
     * 4 - Free package,
     * 5 - Cart
     *
     * @param componentLoadFlag int.
     */
    public void loadPrimaryComponentUI(final int componentLoadFlag) {
        // Flags 0 and 1 both defer to loadLastSelectedFragment, which chooses content or
        // assessment itself. For example, 2 opens the catalog and 5 the cart; values outside 0 to
        // 5 do nothing.
        if (componentLoadFlag == PRIMARY_COMPONENT_CONTENT || componentLoadFlag == PRIMARY_COMPONENT_ASSESSMENT) {
            loadLastSelectedFragment();
        } else if (componentLoadFlag == PRIMARY_COMPONENT_CATALOG) {
            loadCatalog();
        } else if (componentLoadFlag == PRIMARY_COMPONENT_FREE_PACKAGE) {
            loadFreePackageModule();
        } else if (componentLoadFlag == PRIMARY_COMPONENT_MY_PACKAGES) {
            loadMyPackages();
        } else if (componentLoadFlag == PRIMARY_COMPONENT_CART) {
            loadCartScreen();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.FragmentActivity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Finishes only when both the request code and the result code are 100; other results are
        // ignored without calling the superclass.
        if (requestCode == 100 && resultCode == 100) {
            finish();
        }
    }

    public void launchHelpScreen() {
        // The help screen is the controller's package-expired dialog.
        mBaseController.showPackageExpiredDialog();
    }

    /**
     * Gets the checks if is activity visible.
     *
     * @return the s activity visible
     */
    public boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Activity resumed.
     */
    public void activityResumed() {
        // Called from onResume; together with activityPaused in onPause, it keeps activityVisible
        // true only between those two callbacks.
        activityVisible = true;
    }

    /**
     * Activity paused.
     */
    public void activityPaused() {
        activityVisible = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Update listeners are removed on pause and registered again in onResume, so they are only
        // active while the activity is in the foreground.
        mBaseController.unRegisterUpdateListeners();
        activityPaused();
    }

    /**
     * Replace the container with the given fragment unless a fragment tagged
     * with its class name is already present.
     *
     * @param fragment Fragment object.
     */
    private void loadFragment(Fragment fragment) {
        // A new fragment has no tag yet, so this usually logs null.
        Log.log(4, TAG + " locd Fragment" + fragment.getTag());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag is the class's simple name, for example "FrmCatalog". If a fragment with that
        // tag is already attached, the call does nothing, which stops a second resume from
        // stacking a duplicate.
        if (fragmentManager.findFragmentByTag(fragment.getClass().getSimpleName()) == null) {
            transaction.replace(mFragmentLayoutId, fragment, fragment.getClass().getSimpleName());
            // No back stack entry is added, and commitAllowingStateLoss lets the commit run even
            // after state is saved. The cost is that the change can be lost if the activity is
            // restored.
            transaction.commitAllowingStateLoss();
        }
    }

    public void loadFragment(final Fragment fragment, final boolean addToBackStack, final String tag,
                             final boolean showBreadcrumb) {
        if (showBreadcrumb) {
            // The back stack name doubles as the breadcrumb label, so a later back press removes
            // both together.
            mBreadcrumbsList.add(tag);
            fillBreadcrumbData();
        }
        if (fragment instanceof FrmAssessmentInfo) {
            // Assessment info hides the breadcrumb strip; showBreadcrumbs(true) shows it again.
            showBreadcrumbs(false);
        }
        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(mFragmentLayoutId, fragment);
        if (addToBackStack) {
            // Only stacked transactions are reached by onBackPressed and getCurrentFragmentTag;
            // without one, back at this screen goes to the root exit logic.
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public void showBreadcrumbs(Boolean show) {
        if (show) {
            // Shows the strip only when it is hidden and the feature UI type is 1, so showing it
            // never overrides a layout without breadcrumbs.
            if (mRecyclerView.getVisibility() == View.GONE
                    && ConfigProvider.getInstance().getFeatureUiType() == 1) {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Fill data in adapter and notify adapter of changes
     */
    private void fillBreadcrumbData() {
        // With breadcrumbs disabled, nothing is bound. Otherwise each call sets a new horizontal
        // layout manager and rebinds the adapter to the same list.
        if (ConfigProvider.getInstance().getFeatureUiType() == 1) {
            mRecyclerView.setHasFixedSize(true);
            mBreadcrumbsAdapter.setBreadcrumbsList(mBreadcrumbsList);
            final LinearLayoutManager llm = new LinearLayoutManager(ScrBase.this,
                    LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(llm);
            mRecyclerView.setAdapter(mBreadcrumbsAdapter);
            mBreadcrumbsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Method to handle breadcrumb on click
     *
     * @param position
     */
    public void handleBreadcrumbClick(int position) {
        // For example, with ["Home","A","B","C"] and position 1, the last index is 3. The loop
        // runs for 1 and 2, so it makes two pops and two breadcrumb removals, leaving
        // ["Home","A"].
        final int lastFragmentPosition = mBreadcrumbsList.size() - 1;

        final FragmentManager manager = getSupportFragmentManager();

        if (mBreadcrumbsList.size() > 1) {
            for (; position < lastFragmentPosition; position++) {
                // Run on the main thread, the removal happens at once, while popBackStack is only
                // queued and takes effect later.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBreadcrumb();
                    }
                });
                manager.popBackStack();
            }
        }
        // Refreshes the badge after the pops, because a popped cart screen may have hidden or
        // changed it.
        if(MainApplication.sContext.getResources().getBoolean(R.bool.SHOW_CART)) {
            ArrayList<ROCart> cartList = PackageManager.getInstance().getCartList();
            if (cartList.size() != 0) {
                setCartIcon(true);
                setPackageCount(cartList.size());
            } else {
                mTvPackageCount.setVisibility(View.GONE);
                setCartIcon(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public ArrayList<String> getBreadcrumbsList() {

        // Returns the live list, so changes by callers show in the breadcrumbs after the next
        // fillBreadcrumbData.
        return mBreadcrumbsList;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ll_add_extra_views:
                // An empty cart ignores the click. Otherwise the badge and breadcrumbs are hidden
                // and the cart is pushed under CART, so onBackPressed restores them.
                if (PackageManager.getInstance().getCartList().size() > 0) {
                    mCartView.setVisibility(View.GONE);
                    if(ConfigProvider.getInstance().getFeatureUiType() == 1) {
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    loadFragment(FrmCart.newInstance(PackageManager.getInstance().getCartList(), this), true, CART, false);
                }
                break;

            default:
                break;
        }
    }

    public void removeCartItem(ROCart cart) {
        ArrayList<ROCart> cartList = PackageManager.getInstance().getCartList();
        // A non-empty cart removes the item and redraws the badge from the updated list. A null or
        // empty cart only resets the badge to its disabled state.
        if (cartList != null && cartList.size() > 0) {
            PackageManager.getInstance().removeCart(cart);
            setCartUI(PackageManager.getInstance().getCartList());
        } else {
            llActionBar.setOnClickListener(null);
            mTvPackageCount.setVisibility(View.GONE);
            setCartIcon(false);
        }
    }

    public void addCart(ROCart cart) {

        // When addCart reports false, the cart image is tagged "disabled" and the badge redrawn.
        // setCartUI then sets the tag again from the list size, so the tag always ends up matching
        // the cart.
        boolean status = PackageManager.getInstance().addCart(cart);
        final ArrayList<ROCart> cartList = PackageManager.getInstance().getCartList();

        if (!status) {
            final ImageView cartView = (ImageView) mCartView.findViewById(R.id.cart_img);
            if (cartView != null) {
                cartView.setTag("disabled");
                setCartUI(cartList);
            }
        }

    }

    public void setCartUI(final ArrayList<ROCart> cartList) {
        // A non-empty list shows the count and makes the action bar open the cart. A null or empty
        // list hides the count and removes the click listener.
        if (cartList != null && cartList.size() > 0) {
            llActionBar.setOnClickListener(this);
            setCartIcon(true);
            setPackageCount(cartList.size());
        } else {
            llActionBar.setOnClickListener(null);
            mTvPackageCount.setVisibility(View.GONE);
            setCartIcon(false);
        }
    }

    public void setCartIcon(boolean isCartEnabled) {
        // The count view's background must be a GradientDrawable, or the cast throws
        // ClassCastException.
        GradientDrawable bgShape = (GradientDrawable) mTvPackageCount.getBackground();
        RelativeLayout.LayoutParams layoutParams;
        // Starts from a copy of the icon's current parameters, so only the margins and the
        // right-alignment rule change.
        layoutParams= new RelativeLayout.LayoutParams(mIvCartIcon.getLayoutParams());
        if(isCartEnabled) {
            mIvCartIcon.setImageResource(R.drawable.ic_cart);
            mIvCartIcon.setTag("enabled");
            mTvPackageCount.setVisibility(View.VISIBLE);
            // The enabled icon gets an extra top margin that the disabled icon does not.
            layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.catalogue_cart_margin_top), (int) getResources().getDimension(R.dimen.catalogue_cart_margin_end), 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bgShape.setColor(getResources().getColor(R.color.spinner_color));
        } else {
            layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.catalogue_cart_margin_end), 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mIvCartIcon.setImageResource(R.drawable.ic_cart_disabled);
            mIvCartIcon.setTag("disabled");
            mTvPackageCount.setVisibility(View.GONE);
            bgShape.setColor(getResources().getColor(R.color.notification_badge_disable));
            // Also writes " 0 " into the hidden count view, so a stale number is never shown when
            // it reappears.
            setPackageCount(0);
        }

        mIvCartIcon.setLayoutParams(layoutParams);
    }

    public void setPackageCount(int cartSize) {
        // The spaces pad the badge text; for example, 3 becomes " 3 ".
        mTvPackageCount.setText(" " + cartSize + " ");
    }

    @Override
    public void onDataChanged(Object listObj) {
        // listObj must be an ArrayList of ROCart, or the cast fails. The copy keeps the items
        // through removeAllCart, even when listObj is the manager's own list.
        final ArrayList<ROCart> carts = new ArrayList<>();
        carts.addAll((ArrayList<ROCart>) listObj);

        PackageManager.getInstance().removeAllCart();
        PackageManager.getInstance().addCart(carts);
    }

    /**
     * Method to get current displaying fragment tag
     *
     * @return
     */
    private String getCurrentFragmentTag() {
        // The top entry's name is the tag given to addToBackStack. An empty stack gives "", which
        // matches none of the tags checked in onBackPressed.
        final FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() != 0) {
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            return backEntry.getName();
        }
        return "";
    }

    public BreadcrumbsAdapter getBreadcrumbsAdapter() {
        return mBreadcrumbsAdapter;
    }


    public void showCart(boolean show) {
        // The tree UI layout has no cart badge.
        if (mCartView == null) {
        } else if (show) {
            mCartView.setVisibility(View.VISIBLE);
        } else {
            mCartView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getBackClickEventCategory() {
        // Together with getBackClickEventType, matches the notifier and event that the toolbar
        // navigation click sends.
        return 100;
    }

    @Override
    public int getBackClickEventType() {
        return 1201;
    }

    @Override
    public int eventNotify(int eventId, Object eventData) {
        // Event 1255 redraws the badge on the UI thread of the fragment's activity. It is skipped
        // when the container holds no fragment or the fragment is detached, and also when there is
        // no badge view or SHOW_CART is false.
        if (eventId == 1255) {
            final Fragment fmt = getSupportFragmentManager().findFragmentById(mFragmentLayoutId);
            if(fmt != null) {
                Activity activity = fmt.getActivity();
                if(activity != null) {
                    fmt.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The tree UI layout and a hidden cart have no badge views.
                            if (mCartView != null && MainApplication.sContext.getResources().getBoolean(R.bool.SHOW_CART)) {
                                ArrayList<ROCart> cartList =  PackageManager.getInstance().getCartList();
                                setCartUI(cartList);
                            }
                        }
                    });
                }
            }

        }
        // Returns 2 for every event, whether or not it was handled.
        return 2;
    }
}
