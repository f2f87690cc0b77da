/*
 * Hosts a content item picked from a list passed in the launching intent, and decides whether to
 * show it at once or only after a special Android permission is confirmed. onCreate reads the list
 * and position, builds the toolbar, registers for content viewer events and calls
 * loadFramentsIntoView. For epub or flash that call only stores the permission request, and the
 * inherited onResume then runs the check, whose answer comes back through onPermissionGranted.
 * Subclasses render the file in showFileInViewer, a content-loaded event updates the play count
 * and last visited content, and onDestroy deletes the decrypted temporary files and unregisters
 * the listener.
 */
package com.selterio.features.content.views.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.features.content.notification.ROContentNotifierFactory;
import com.selterio.features.content.utils.DeveloperSettings;
import com.selterio.features.content.views.utils.ContentViewerReflector;
import com.selterio.rodataprovider.data.models.SequencingInfo;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.rodataprovider.utils.Device;
import com.evmevia.contentviewer.data.models.ContentInfo;
import com.evmevia.contentviewer.notification.ROContentViewerNotifierFactory;
import com.evmevia.contentviewer.utils.FileUtils;
import com.evmevia.contentviewer.views.BackHandledFragment;
import com.evmevia.contentviewer.views.utils.SCTContentViewerLayout;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.logger.Log;
import com.evmevia.notification.IEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Base screen for viewing content. Epub and flash content require a permission check
 * before the file is shown.
 */

public abstract class ScrBaseContentViewer extends ScrPermissionRequester implements BackHandledFragment.BackHandlerInterface,
        IPermissionRequestListener, View.OnClickListener, IEventListener {

    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than this base
     * class.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Items passed through CONTENT_LIST; mItemPosition indexes the one being viewed, and the
     * accessors below read that element directly without a bounds check.
     */
    protected ArrayList<ContentInfo> mFileContents = null;
    public static final String CONTENT_ID = "ContentId";
    public static final String CONTENT_LIST = "ContentList";
    public static final String POSITION = "Position";
    protected int mItemPosition;

    private ProgressBar mProgressBar;
    protected BackHandledFragment selectedFragment;

    protected ContentViewerReflector mContentActivity;
    /**
     * Names of decrypted copies kept in the app's internal files directory, removed by
     * deleteSWFFile and deleteSCORMFile when the activity is destroyed.
     */
    private final String DECRYPTED_SWF_FILE_NAME = "decrypted_file.swf";
    private final String DECRYPTED_SCORM_FILE_NAME = "decrypted_file.zip";

    private Toolbar mToolbar;
    private ImageView mBackpress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so the superclass restores no saved state and
        // the screen is rebuilt from the intent each time.
        super.onCreate(null);
        setContentView(R.layout.content_activity_pager);
        // Hiding content from being shared on other apps
        if(ConfigProvider.getInstance().disableScreenSharing())
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        // getExtras() must be non-null, so the launching intent has to carry extras; a missing
        // POSITION reads as 0.
        mItemPosition = getIntent().getExtras().getInt(POSITION);
        mFileContents = (ArrayList<ContentInfo>) getIntent()
                .getSerializableExtra(CONTENT_LIST);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_title_strip);

        setSupportActionBar(mToolbar);
        mContentActivity = new ContentViewerReflector();
        mProgressBar = (ProgressBar) findViewById(R.id.pBar);
        mBackpress = (ImageView) findViewById(R.id.iv_backpress_image);
        mBackpress.setOnClickListener(this);

        ImageView iv_info = (ImageView) findViewById(R.id.iv_info);
        String contentDescription = null;
        // The info icon stays visible only when the current item has a non-empty description, and
        // a hidden icon cannot be tapped, so the listener set below only acts when a description
        // exists.
        if(mFileContents != null) {
            contentDescription = mFileContents.get(mItemPosition).getContentDescription();
        }
        if(contentDescription == null || contentDescription.isEmpty())
            iv_info.setVisibility(View.GONE);
        iv_info.setOnClickListener(this);

        // Listeners are registered before loadFramentsIntoView because for plain file types the
        // file is shown right away within that call.
        registerListeners();
        loadFramentsIntoView();
    }

    /**
     * Switches the toolbar to its translucent background; the null check covers a call made before
     * onCreate has found the toolbar.
     */
    public void onFullScreenPressed(boolean onFullScreenSelected)
    {
        if (mToolbar != null)
        {
            mToolbar.setBackgroundResource(R.drawable.background_toolbar_translucent);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    protected void toggleProgressBar(boolean showProgressBar) {
        if (showProgressBar) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Renders mFileContents.get(mItemPosition); called straight from loadFramentsIntoView for
     * plain types, or from onPermissionGranted once an epub or flash permission is confirmed.
     */
    public abstract void showFileInViewer();

    /**
     * Subscribes this activity to notifier 2001 so eventNotify receives its events; the matching
     * removal in onDestroy keeps the notifier from calling into a destroyed activity.
     */
    private void registerListeners() {
        // Registering the listener for content viewer events.
        ROContentViewerNotifierFactory
                .getInstance()
                .getNotifier(2001)
                .registerListener(this,
                        1000);
    }

    private void unregisterListeners() {
        // Unregistering the listener for content viewer events.
        ROContentViewerNotifierFactory
                .getInstance()
                .getNotifier(2001)
                .unRegisterListener(this);
    }

    /**
     * Opens ScrContentViewerInfo with the item's name as header, falling back to the file name
     * only when the name is null (an empty name is kept); for a null name and file name intro.pdf
     * the header is intro.pdf.
     */
    public void showInfoDialog() {
        Intent showInfoIntent = new Intent(getBaseContext(), ScrContentViewerInfo.class);
        String infoDialogHeader = mFileContents.get(mItemPosition).getContentName();

        infoDialogHeader = (infoDialogHeader == null) ? mFileContents.get(mItemPosition).getFileName() :
                                                                infoDialogHeader;
        String contentDescription = mFileContents.get(mItemPosition).getContentDescription();

        showInfoIntent.putExtra(ScrContentViewerInfo.DIALOG_HEADER, infoDialogHeader);
        showInfoIntent.putExtra(ScrContentViewerInfo.DIALOG_MESSAGE, contentDescription);
        startActivity(showInfoIntent);
    }

    @Override
    public void onBackPressed() {
        // The selected fragment gets the first chance to consume Back; only when none is set or it
        // returns false does the activity close and notifyContentUI post event 10015 on notifier
        // 10010 with no data.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
            notifyContentUI();
        }
    }

    public void notifyContentUI() {
        ROContentNotifierFactory.getInstance().getNotifier(
                10010)
                .eventNotify(10015, null);
    }

    /**
     * For epub or flash this only stores the permission name, message and listener, and nothing is
     * checked until the inherited onResume runs checkPermission; any other type turns the check
     * off and is shown immediately. The file type must be non-null and the list must be present.
     */
    public void loadFramentsIntoView() {

        String fileType = mFileContents.get(mItemPosition).getFileType();

        if (fileType.equalsIgnoreCase("epub"))
        {
            setIsPermissionCheckRequired(true);
            checkWriteSettingPermission();
        }
        else if (fileType.equalsIgnoreCase("flash"))
        {
            setIsPermissionCheckRequired(true);
            checkOverlayPermission();
        }
        else
        {
            setIsPermissionCheckRequired(false);
            showFileInViewer();
        }
    }

    private void checkWriteSettingPermission()
    {
        this.initPermissionListener("android.permission.WRITE_SETTINGS",
                getString(R.string.info_text_permission_write_setting), ScrBaseContentViewer.this);
    }

    private void checkOverlayPermission()
    {
        this.initPermissionListener("android.permission.SYSTEM_ALERT_WINDOW",
                getString(R.string.info_overlay_permission), ScrBaseContentViewer.this);
    }

    public String getContentType() {
        return mFileContents.get(mItemPosition).getFileType();
    }

    private void exitContentViewer() {
        finish();
    }

    /**
     * A null permission name is ignored; a refusal closes the viewer instead of showing the file.
     */
    @Override
    public void onPermissionGranted(String permissionName, boolean isGranted) {
        if (permissionName != null)
        {
            if (isGranted)
                showFileInViewer();
            else
                exitContentViewer();

        }
    }

    public void deleteSWFFile()
    {
        // Builds filesDir/decrypted_file.swf; deleteSCORMFile below differs only in the file name.
        String path = getFilesDir().getAbsolutePath() + File.separator
                + DECRYPTED_SWF_FILE_NAME;
        FileUtils.deleteFileOrDirectory(path);
    }

    public void deleteSCORMFile()
    {
        String path = getFilesDir().getAbsolutePath() + File.separator
                + DECRYPTED_SCORM_FILE_NAME;
        FileUtils.deleteFileOrDirectory(path);
    }



    /**
     * Returns 0 rather than failing when the intent carried no list.
     */
    public int getFileContentsListSize()
    {
        if (mFileContents != null)
        {
            return mFileContents.size();
        } else
            return 0;
    }

    /**
     * Returns the current item's file name, not its content name, or an empty string when no list
     * was passed.
     */
    public String getContentName()
    {
        String temp = "";
        if (mFileContents != null)
        {
            temp =  mFileContents.get(mItemPosition).getFileName();
        }
        return temp;
    }


    /**
     * Packs the activity, the list and the position, autoboxed to Integer, at indexes 0, 1 and 2
     * in that order.
     */
    public Vector<Object> getIntentDataInVectorObj() {
        Vector<Object> contentData = new Vector<Object>();
        contentData.add(this);
        contentData.add(mFileContents);
        contentData.add(mItemPosition);
        return contentData;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_backpress_image)
            onBackPressed();
        else if (v.getId() == R.id.iv_info)
            showInfoDialog();
    }

    /**
     * Looks the title view up on every call and needs the layout to contain tv_video_title_cv.
     */
    public void showTitle(String title)
    {
        final RobotoMediumTextView mTitle = (RobotoMediumTextView) findViewById(R.id.tv_video_title_cv);
        mTitle.setText(title);
    }


    @Override
    protected void onDestroy() {
        Log.log(4, TAG + " In onDestroy()");

        if (DeveloperSettings.isDontKeepActivitiesSet(this)) {
            finish();
        }
        ((SCTContentViewerLayout) findViewById(R.id.custompager)).cleanUp();

        deleteSWFFile();
        deleteSCORMFile();
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 111 and 222 close the viewer whatever the result code is.
        if (requestCode == 111 || requestCode == 222)
        {
            finish();
        }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    /**
     * Handles only event 11001, whose data must be the content id as a String. The current user is
     * the unique device id when the license type is 0 and the signed-in email otherwise; that
     * user's play count is updated for the current package, the id is saved as last visited
     * content, then read back for the log. Every event id gets 2 as return value.
     */
    @Override
    public int eventNotify(int eventId, Object data) {
        if (eventId == 11001) {
            // Increment the content play count
            String currentUser;

            if (LicenseSettings.getInstance().getLicenseType() == 0)
                currentUser = new Device().getUniqueDeviceId(this);
            else
                currentUser = new UserManager().getUserEmailId();

            ContentManager contentManager = new ContentManager();
            String id = (String) data;
            contentManager.updateContentPlayCount(id,
                    LicenseSettings.getInstance().getCurrentPackageId(),
                    currentUser);

            // Save and log the last visited content
            String currLoggedInUser;

            if (LicenseSettings.getInstance().getLicenseType() == 0)
                currLoggedInUser = new Device().getUniqueDeviceId(this);
            else
                currLoggedInUser = new UserManager().getUserEmailId();

            ContentManager.getInstance().saveLastVisitedContentId(
                    new SequencingInfo(currLoggedInUser, LicenseSettings
                            .getInstance().getCurrentPackageId(), id));

            Log.log(4,
                    "EVENT_CONTENT_LOADED: Last visited content id: "
                            + ContentManager
                            .getInstance()
                            .getLastVisitedContentId(currLoggedInUser,
                                    LicenseSettings.getInstance()
                                            .getCurrentPackageId()));
        }
        return 2;
    }


}
