/*
 * Runs an Android screen that shows one item from a content list in a split layout: a top player
 * area and a bottom fragment pane that full-screen mode collapses. onCreate reads the position,
 * content list, level and content ids and URL from the launching intent, then init picks the first
 * layout from device and content type, and loadLeafFragment fills the bottom pane. The inherited
 * mFileContents and mItemPosition are shared state that the next-item and completion callbacks
 * change, and showFileInViewer reads the item at mItemPosition. mIsFullScreen holds the last
 * layout set by showFullScreen and steers back presses and breadcrumb text. Player notifications
 * are driven by events from a notifier listener that onResume registers.
 */
package com.selterio.views.content.views.treeUi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.NotificationDestroyService;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.featurecontrollers.RONotificationManager;
import com.selterio.features.content.notification.ROContentNotifierFactory;
import com.selterio.features.content.views.common.ContentViewerListener;
import com.selterio.features.content.views.common.ScrBaseContentViewer;
import com.selterio.features.content.views.utils.ContentViewerReflector;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.views.content.views.FrmVideoPlayerTabs;
import com.evmevia.cachemanager.notification.CMNotifierFactory;
import com.evmevia.contentviewer.data.models.ContentInfo;
import com.evmevia.contentviewer.utils.SimpleOrientationListener;
import com.evmevia.contentviewer.views.controllers.IPlayerListener;
import com.evmevia.contentviewer.views.controllers.IVideoPlayerListeners;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.notification.IEventListener;

import java.util.ArrayList;

/**
 * Serves as the player, listener and notifier callback target for its own fragments and content
 * modules, so most public methods here are entered from outside code rather than from this class.
 */
public class ScrHalfScreenContentViewer extends ScrBaseContentViewer implements IVideoPlayerListeners, ContentViewerListener, IPlayerListener, IEventListener {

    /**
     * Created only for video or audio content, so it stays null otherwise; it is enabled only
     * while the system auto-rotate setting is on.
     */
    private transient SimpleOrientationListener mOrientationListener;
    private transient LinearLayout mBottomLayout;
    private transient LinearLayout mTopLayout;
    private transient RONotificationManager mRONotificationManager;
    transient ImageView infoView;
    private transient ImageView mBackpress;

    /**
     * Filled from intent extras in onCreate; mUrl is passed to isYoutubeLink, which calls contains
     * on it, so any video path needs the URL extra.
     */
    private String mLevelId, mContentId, mLevelName, mUrl;

    /**
     * Keys under which the launching intent carries its extras.
     */
    public static final String LEVEL_ID = "LevelId";
    public static final String LEVEL_NAME = "LevelName";
    /**
     * Parsed to an int both when the player notification is created and when it is removed, so
     * both use one notification id.
     */
    public static final String NOTIFICATION_ID = "2";
    public static final String CONTENT_ID = "ContentId";
    public static final String URL = "url";
    private ContentInfo currentContent = null;
    private boolean mIsPhone;
    /**
     * Read from the application context at construction, before onCreate, so the pixel values
     * below exist as soon as the object does.
     */
    transient Resources resources = MainApplication.sContext.getResources();
    /**
     * Converts 30 dp to pixels; on a display with density 2.0 this gives 60, which becomes the
     * side margins of full-screen video.
     */
    final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, resources.getDisplayMetrics());
    /**
     * Zero dp converts to 0 px at any density, giving flat top and bottom margins.
     */
    final int pxZero = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, resources.getDisplayMetrics());
    /**
     * Last value passed to showFullScreen; read by onBackPressed and the breadcrumb title.
     */
    private boolean mIsFullScreen;
    /**
     * Cached by showPlayerNotification so event 1301 can rebuild the notification with the last
     * status and id.
     */
    private String mContentIdForNotification;
    private String mStatusForNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null rather than the saved state, so the base class restores nothing and the
        // screen is always rebuilt from the intent extras.
        super.onCreate(null);
        setContentView(R.layout.content_viewer_non_fullscreen);
        mIsPhone = getResources().getBoolean(R.bool.is_phone);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title_strip);
        setSupportActionBar(toolbar);
        mBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_layout);
        mTopLayout = (LinearLayout) findViewById(R.id.rl_top_layout);
        // The launching intent must carry extras, a Position index inside ContentList, and the
        // keys above; a missing bundle or bad index throws here or at the get below.
        mItemPosition = getIntent().getExtras().getInt("Position");
        mFileContents = (ArrayList<ContentInfo>) getIntent().getSerializableExtra("ContentList");
        mLevelId = getIntent().getExtras().getString(LEVEL_ID);
        mLevelName = getIntent().getExtras().getString(LEVEL_NAME);
        mContentId = getIntent().getExtras().getString(CONTENT_ID);
        mUrl = getIntent().getExtras().getString(URL);
        mContentActivity = new ContentViewerReflector();
        mBackpress = (ImageView) findViewById(R.id.iv_backpress_image);
        mBackpress.setOnClickListener(this);
        infoView = (ImageView) findViewById(R.id.iv_info);
        // The info icon is hidden when there is no description or the content is audio; otherwise
        // it keeps its layout visibility.
        String description = mFileContents.get(mItemPosition).getContentDescription();
        if (description == null || description.isEmpty()) {
            infoView.setVisibility(View.GONE);
        } else if (getContentType().equalsIgnoreCase("audio")) {
            infoView.setVisibility(View.GONE);
        }
        infoView.setOnClickListener(this);

        if (getContentType().equalsIgnoreCase("video")
                || getContentType().equalsIgnoreCase("audio")) {
            mOrientationListener = new SimpleOrientationListener(this) {
                @Override
                public void onSimpleOrientationChanged(int orientation, int previousOrientation) {
                    // On phones a non-YouTube video follows the device: landscape goes full
                    // screen, portrait returns to the split layout.
                    if (getContentType().equalsIgnoreCase("video")
                            && !isYoutubeLink(mUrl) && mIsPhone) {
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            showFullScreen(true);
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            showFullScreen(false);
                        }
                    } else if (getContentType().equalsIgnoreCase("audio")
                            && mIsPhone) {
                        // Phone audio is held in portrait whatever way the device turns.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        // Tablets and phone YouTube video land here and are forced to landscape
                        // full screen on any rotation.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        showFullScreen(true);
                    }
                }
            };
        }

        // On phones the level name is the title when given; tablets and phones without a level
        // name show the item's own name.
        if (mIsPhone && mLevelName != null) {
            showTitle(mLevelName);
        } else {
            showTitle(getContentName());
        }
        // init must run after the layouts are found, since showFullScreen sets their parameters;
        // the notification manager must exist before onResume uses it.
        init();
        loadLeafFragment();
        mRONotificationManager = new RONotificationManager();
    }

    public void loadLeafFragment() {
        // When the config flag is set the bottom pane gets the tabbed fragment with the package
        // id; otherwise it gets the leaf content list from HalfScreenContentHelper.
        if (ConfigProvider.getInstance().isFbCommentsEnabled()) {
            String mPackageId = LicenseSettings.getInstance().getCurrentPackageId();
            loadFragment(FrmVideoPlayerTabs.newInstance(mLevelId, mLevelName, this,
                    mContentId, mPackageId, mItemPosition), true);
        } else {
            loadFragment(FrmTreeLeafContents.newInstance(mLevelId, mLevelName, this, HalfScreenContentHelper.getContentList(), mContentId, mItemPosition), true);
        }
    }

    /**
     * Replaces whatever is in the bottom pane. For a non-first fragment the cast requires it to
     * implement OnBackStackChangedListener or a ClassCastException is thrown, and the entry goes
     * on the back stack under its class name. commitAllowingStateLoss lets the commit go ahead
     * even after state has been saved.
     */
    public void loadFragment(Fragment fragment, boolean isFirst) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.ll_bottom_layout, fragment, fragment.toString());
        if (!isFirst) {
            fragmentManager.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) fragment);
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Looks up the parent level name for mLevelId within the current package.
     */
    public String getBreadCrumbName() {
        return ContentManager.getInstance().getParentLevelName(mLevelId, LicenseSettings.
                getInstance().getCurrentPackageId());
    }

    /**
     * Picks the first layout. Phone: a non-YouTube "video" gets the split layout, audio locks
     * orientation and splits, anything else (a PDF, a YouTube link) goes full screen. The video
     * test here is case-sensitive, so a type of "Video" takes the full-screen branch. Tablet:
     * always landscape, video or audio split, others full screen, then the breadcrumb matches.
     */
    public void init() {
        if (mIsPhone) {
            if (getContentType().equals("video") && !isYoutubeLink(mUrl)) {
                showFullScreen(false);
            } else if (getContentType().equalsIgnoreCase("audio")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                showFullScreen(false);
            } else {
                showFullScreen(true);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (getContentType().equals("video") ||
                    getContentType().equalsIgnoreCase("audio"))
                showFullScreen(false);
            else
                showFullScreen(true);
            setBreadCrumbtitle(mIsFullScreen);
        }
    }

    @Override
    public void showFileInViewer() {
        // Shows the item at mItemPosition: title and info icon first, progress bar off, then the
        // content module starts from the intent data.
        ContentInfo contentObj = mFileContents.get(mItemPosition);
        setTitleBarInfo(contentObj);
        toggleProgressBar(false);
        if (ConfigProvider.getInstance().isFbCommentsEnabled())
            ROContentNotifierFactory.getInstance().getNotifier(10003).
                    eventNotify(10014, contentObj);
        mContentActivity.initContentModule(getIntentDataInVectorObj());
    }

    /**
     * Tablets only: the split layout shows the parent level name, full screen shows the item's
     * name.
     */
    public void setBreadCrumbtitle(boolean complete) {
        if (!mIsPhone) {
            RobotoMediumTextView title = (RobotoMediumTextView) findViewById(R.id.tv_breadcrump_title);
            if (!complete) {
                title.setText(getBreadCrumbName());
            } else {
                title.setText(getContentName());
            }
        }
    }

    @Override
    public void showTitle(String fileHeader) {
        RobotoMediumTextView tv = (RobotoMediumTextView) findViewById(R.id.tv_video_title_cv);
        tv.setText(fileHeader);
        // Selecting the text view enables its marquee, so long titles scroll.
        tv.setSelected(true);
    }

    @Override
    public String getContentName() {
        // Falls back to the file name when the content name is null or blank; returns an empty
        // string when there is no list.
        if (mFileContents != null) {
            String contentName = mFileContents.get(mItemPosition).getContentName();
            if (contentName != null && contentName.trim().length() > 0) {
                return contentName;
            }
            return mFileContents.get(mItemPosition).getFileName();
        }
        return "";
    }

    @Override
    public void onBackPressed() {

        // For non-YouTube video in full screen, back only returns to the split layout (portrait on
        // phones, breadcrumb refresh on tablets) and returns early, so the screen stays open and
        // the listener stays registered.
        if (getContentType().equalsIgnoreCase("video") &&
                !isYoutubeLink(mUrl)) {
            if (!mIsFullScreen) {
                // Otherwise the selected fragment gets first refusal; the activity handles back
                // only if the fragment does not consume it.
                if (selectedFragment == null || !selectedFragment.onBackPressed()) {
                    super.onBackPressed();
                }
            } else {
                showFullScreen(false);
                if (mIsPhone) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setBreadCrumbtitle(mIsFullScreen);
                }
                return;
            }
        } else {
            if (selectedFragment == null || !selectedFragment.onBackPressed()) {
                super.onBackPressed();
            }
        }
        // This runs on every back press except one that only leaves full screen.
        unregisterListenerForNotification();
    }

    public void showFullScreen(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
        if (isFullScreen) {
            // Full screen: the top area fills the parent, with 30 dp side margins for video only.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            if (getContentType().equalsIgnoreCase("video")) {
                params.setMargins(px, pxZero, px, pxZero);
            }
            mTopLayout.setLayoutParams(params);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Weight 0 plus GONE removes the bottom pane from the layout entirely.
            params.weight = 0;
            mBottomLayout.setLayoutParams(params);
            mBottomLayout.setVisibility(View.GONE);
            if (!mIsPhone) {
                // Tablets also hide the inner title bar, if the layout has one.
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_inner_titlebar);
                if (layout != null)
                    layout.setVisibility(View.GONE);
            }
        } else {
            if (mIsPhone) {
                // Phone split: heights of 0 let the weights divide the height, so the top takes
                // 1.1 / 3.0, about 37 percent, and the bottom about 63 percent.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        0);
                params.weight = 1.1f;
                mTopLayout.setLayoutParams(params);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        0);
                params.weight = 1.9f;
                mBottomLayout.setLayoutParams(params);
                mBottomLayout.setVisibility(View.VISIBLE);
            } else {
                // Tablet split: widths of 0 divide the width the other way, top 1.9 / 3.0, about
                // 63 percent, bottom about 37 percent.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.9f;
                mTopLayout.setLayoutParams(params);
                params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.1f;
                mBottomLayout.setLayoutParams(params);
                mBottomLayout.setVisibility(View.VISIBLE);
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_inner_titlebar);
                layout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onNextVideoPressed(ArrayList<ContentInfo> contents, int position) {
        // Takes the fragment's list and position as the new state; the item's name becomes the
        // phone title before showing it.
        mFileContents = contents;
        currentContent = mFileContents.get(position);
        mItemPosition = position;
        mLevelName = currentContent.getContentName();
        showFileInViewer();
        // Unlike the audio path, switching videos drops the notification listener.
        unregisterListenerForNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mContentId is parsed as an int, so a non-numeric content id throws here; the listener is
        // registered again on each resume.
        mRONotificationManager.removeNotification(Integer.parseInt(mContentId), this);
        registerListenerForNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The sensor listener is stopped while paused; onWindowFocusChanged starts it again.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    public void onNextPdfPressed(ArrayList<ContentInfo> contents, int position) {
        // Forces full screen before showing; mLevelName is left unchanged, so a phone title keeps
        // the previous level name.
        mFileContents = contents;
        mItemPosition = position;
        showFullScreen(true);
        showFileInViewer();
    }

    @Override
    public void onNextAudioPressed(ArrayList<ContentInfo> contents, int position) {
        mFileContents = contents;
        mItemPosition = position;
        currentContent = mFileContents.get(position);
        mLevelName = currentContent.getContentName();
        showFileInViewer();
        // Audio keeps the notification listener registered for the new item.
        registerListenerForNotification();
    }

    /**
     * May be called off the main thread, so each branch posts its layout and orientation change
     * through runOnUiThread. Phones rotate to match; tablets refresh the breadcrumb from the new
     * mIsFullScreen.
     */
    @Override
    public void onFullScreenPressed(boolean isFullScreen) {
        if (isFullScreen) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFullScreen(true);
                    if (mIsPhone) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setBreadCrumbtitle(mIsFullScreen);
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFullScreen(false);
                    if (mIsPhone) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setBreadCrumbtitle(mIsFullScreen);
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reads the system auto-rotate setting, defaulting to 0 when absent; only a value of 1
            // lets the sensor listener drive orientation.
            int auto = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            if (auto == 1) {
                if (mOrientationListener != null) {
                    mOrientationListener.enable();
                }
            } else {
                if (mOrientationListener != null) {
                    mOrientationListener.disable();
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_backpress_image) {
            // For media the back icon goes through a dispatched key event, so views such as the
            // player see it; other content calls onBackPressed directly.
            if ((getContentType().equalsIgnoreCase("video"))
                    || (getContentType().equalsIgnoreCase("audio"))) {
                generateBackPressEvent();
            } else {
                onBackPressed();
            }
        } else if (id == R.id.iv_info) {
            showInfoDialog();
        }
    }

    public void generateBackPressEvent() {
        // Only an ACTION_UP event is dispatched, with no matching ACTION_DOWN.
        KeyEvent backButtonEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        dispatchKeyEvent(backButtonEvent);
    }

    /**
     * Plain substring match, so any URL containing youtube.com or youtu.be counts, wherever it
     * appears; a null URL throws.
     */
    boolean isYoutubeLink(String playUrl) {
        return playUrl.contains("youtube.com") ||
                playUrl.contains("youtu.be");
    }

    private void registerListenerForNotification() {
        // The two numbers are passed as given to the cache manager notifier.
        CMNotifierFactory.getInstance().getNotifier(500).registerListener(this, 1000);
    }

    private void unregisterListenerForNotification() {
        CMNotifierFactory.getInstance().getNotifier(500).unRegisterListener(this);
    }

    @Override
    public int eventNotify(int event, Object data) {
        // Event 1301 re-shows the notification from the cached status and id, 1302 removes it,
        // 11001 goes to the base class, and other events are ignored.
        switch (event) {
            case 1301:
                showPlayerNotification(mStatusForNotification, mContentIdForNotification);
                break;

            case 1302:
                removePlayerNotification(ScrHalfScreenContentViewer.NOTIFICATION_ID);
                break;

            case 11001:
                super.eventNotify(event, data);
                break;

        }
        // Returns 2 for every event, handled or not.
        return 2;
    }

    @Override
    public void showPlayerNotification(String status, String contentId) {
        // Caches the arguments for later 1301 events, then starts NotificationDestroyService
        // before posting.
        mContentIdForNotification = contentId;
        mStatusForNotification = status;
        startService(new Intent(this, NotificationDestroyService.class));
        // The content id argument is used as a package id, and that package's name becomes the
        // notification text.
        com.selterio.rodataprovider.data.models.Package package1 = PackageManager.getInstance().getPackageByPackageId(contentId);
        // Tapping the notification opens this activity; the notification id is always
        // NOTIFICATION_ID.
        Intent intent = new Intent(this, ScrHalfScreenContentViewer.class);


        mRONotificationManager.createNotification(intent, MainApplication.sContext, status, package1.getName(), Integer.parseInt(NOTIFICATION_ID));
    }

    @Override
    public void removePlayerNotification(String contentId) {
        // Stops the service started by showPlayerNotification and removes the notification whose
        // id the argument parses to.
        stopService(new Intent(this, NotificationDestroyService.class));
        mRONotificationManager.removeNotification(Integer.parseInt(contentId), this);
    }

    @Override
    public void onCompletionOfAudio() {
        // getNextItemPositionInSeq also moves mItemPosition. Only when that item is video or audio
        // does the progress bar show and event 1261 go out with its index. With [pdf, video,
        // audio] at position 2 it wraps to 0, a PDF, so nothing is sent but the position is now 0.
        int item = getNextItemPositionInSeq();
        String contentType = mFileContents.get(item).getFileType();
        if (contentType.equalsIgnoreCase("video") || contentType.equalsIgnoreCase("audio")) {
            toggleProgressBar(true);
            ROMainNotifierFactory.getInstance().getNotifier(128).eventNotify(
                    1261, item);
        }
    }

    // Moves to the next video or audio item; wraps to the first item when none follows.
    private int getNextItemPositionInSeq() {
        // Scans forward from the next index for the first video or audio item. With [video, pdf,
        // audio] at 0 it skips the PDF and returns 2; with [video, audio, pdf] at 1 the scan
        // passes the end and returns 0 without checking that item's type.
        if (mItemPosition < mFileContents.size() - 1) {
            int i = mItemPosition + 1;
            while (i < mFileContents.size()) {
                if (mFileContents.get(i).getFileType().equalsIgnoreCase("video") ||
                        mFileContents.get(i).getFileType().equalsIgnoreCase("audio")) {
                    mItemPosition = i;
                    break;
                }
                i++;
                if (i == mFileContents.size()) {
                    mItemPosition = 0;
                }
            }
        } else {
            mItemPosition = 0;
        }
        return mItemPosition;
    }

    private void setTitleBarInfo(ContentInfo contentObj) {
        // Gives the content object a reference to this activity before the title and info icon are
        // refreshed.
        contentObj.setExtraInfo(this);

        if (mIsPhone && mLevelName != null) {
            showTitle(mLevelName);
        } else {
            showTitle(getContentName());
        }
        // Unlike onCreate, shows the icon again when the new item has a description and is not
        // audio, so moving between items keeps it in step.
        infoView = (ImageView) findViewById(R.id.iv_info);
        infoView.setVisibility(View.INVISIBLE);
        String description = contentObj.getContentDescription();
        if (description == null || description.isEmpty()) {
            infoView.setVisibility(View.GONE);
        } else if (getContentType().equalsIgnoreCase("audio")) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompletionOfVideo() {
        // Same as the audio completion path, but sends event 1260; it also advances mItemPosition
        // even when no event goes out.
        int item = getNextItemPositionInSeq();
        String contentType = mFileContents.get(item).getFileType();
        if (contentType.equalsIgnoreCase("video") || contentType.equalsIgnoreCase("audio")) {
            toggleProgressBar(true);
            ROMainNotifierFactory.getInstance().getNotifier(128).eventNotify(1260, item);
        }
    }
}
