package com.selterio.features.content.views.common;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.models.ROSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.features.content.notification.ROContentNotifierFactory;
import com.selterio.rodataprovider.data.models.ContentInfo;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.utils.DateTimeUtils;
import com.selterio.utils.MemoryUtils;
import com.evmevia.cachemanager.data.models.DownloadRequest;
import com.evmevia.cachemanager.featurecontrollers.CMController;
import com.evmevia.cachemanager.notification.CMNotifierFactory;
import com.evmevia.cachemanager.utils.CacheUtils;
import com.evmevia.cachemanager.utils.DownloadSchedular;
import com.evmevia.contentviewer.communication.HttpServer;
import com.evmevia.contentviewer.data.constants.Constants;
import com.evmevia.contentviewer.utils.ContentUtils;
import com.evmevia.contentviewerhelper.utils.ContentViewerHelper;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.dialogcomponent.dialog.MaterialProgressDialog;
import com.evmevia.logger.Log;
import com.evmevia.networkcomponent.NetworkManager;
import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.PriorityBlockingQueue;

import roanalytics.ROAnalyticsEvent;
import roanalytics.ROAnalyticsManager;

public abstract class BaseContentHelper implements IEventListener {

    /**
     * Holds the same text as mTag (class simple name plus ": ") and is used as the log prefix in
     * getInternalPathOfContentByPackage and eventNotify.
     */
    protected String TAG = getClass().getSimpleName() + ": ";

    /**
     * Static, so it is shared by all helper instances; each start call overwrites it with the
     * fragment's activity, and dialogs, toasts and runOnUiThread all go through it.
     */
    protected static Activity mContext;
    protected Package mCurrentPackage;
    /**
     * Percent-encoded space that is replaced by a literal space before local paths are checked,
     * e.g. "My%20Clip.mp4" becomes "My Clip.mp4".
     */
    private final String ENCODED_SPACE_SPACE = "%20";

    /**
     * Static, so one server instance is shared by all helpers, and setEncrypted replaces it for
     * all of them.
     */
    private static transient HttpServer mHttpServer;

    protected ContentViewerListener mItsContentViewerListener;

    /**
     * Passed into every viewer ContentInfo built by getFileContentList; it starts as FULLSCREEN
     * and nothing in this class changes it.
     */
    protected Constants.VideoType mVideotype = Constants.VideoType.FULLSCREEN;

    protected int mPosition;
    /**
     * Local error code outside the range of the numeric codes that showErrorDialog(int) handles;
     * it selects the "switch on Wi-Fi or change app settings" message.
     */
    private final int SWITCH_ON_WIFI_OR_CHANGE_SETTINGS = 1000000;
    /**
     * Set to true only by startSilentDownload and reset to false by validateAndPrepare;
     * eventNotify reads it when a download finishes to decide whether to open the viewer.
     */
    private boolean mIsSilentDownload = false;

    public abstract void startActivity();

    /**
     * Called once content is confirmed available, directly or after a finished download on the UI
     * thread; this body does nothing, so subclasses must override it to open anything.
     */
    protected void startContentViewing() {

    }

    /**
     * Writes the local path into the package's content info and stores the package node under
     * LicenseSettings' current package id, so later checks find a stored path.
     */
    private void updateDownloadedDatabaseEntries(String contentPath) {

        mCurrentPackage.getContentInfo().setContentPath(contentPath);

        ContentManager.getInstance().updateContentNode(mCurrentPackage, LicenseSettings.getInstance().getCurrentPackageId());
    }

    /**
     * Shared by the error dialog and the confirmation dialog, so opening one replaces the
     * reference to the other.
     */
    private MaterialDialog mMaterialDialog;

    MaterialProgressDialog mMaterialProgressDialog;


    /**
     * Wraps the vertical progress layout; dismissProgressDialog hides it but keeps the reference,
     * and showProgressDialog then rebuilds it.
     */
    private MaterialDialog mMaterialProgressWrapperDialog;
    ProgressBar progressBar;
    RobotoMediumTextView tvProgress;

    public final String mTag = getClass().getSimpleName() + ": ";


    /**
     * Maps a numeric error code to a message string. Codes 910 and 915 show their own dialogs and
     * return early: 910 has the cache title, 915 has no title. Every other code falls through to
     * the default "Error" title. An unknown code leaves the message as "", so an empty error
     * dialog appears.
     */
    private void showErrorDialog(int errorCode) {
        String message = "";

        switch (errorCode) {

            case 911:
                message = mContext.getString(R.string.msg_timeout);
                break;

            case 912:
                message = mContext.getString(R.string.msg_unknown_error);
                break;

            case 910:
                String cacheMessage = mContext.getString(R.string.msg_cache_full);
                showErrorDialog(mContext.getString(R.string.cache_title), cacheMessage);
                return;

            case 915:
                showErrorDialog(null, mContext.getString(R.string.msg_preview_not_available));
                return;

            case 812:
                message = mContext.getString(R.string.msg_download_network_unavailable);
                break;

            case 814:
                message = mContext.getString(R.string.msg_download_wifi_unavailable);
                break;

            case 914:
                message = mContext.getString(R.string.msg_content_not_available);
                break;

            case SWITCH_ON_WIFI_OR_CHANGE_SETTINGS:
                message = mContext.getString(R.string.msg_switch_on_wifi_or_change_app_settings);
                break;

            default:
                break;

        }
        // Reached for every code except 910 and 915, so the dialog uses the standard error title.
        showErrorDialog(message);
    }

    /**
     * Dismisses any dialog that is still showing before building a new one, so at most one dialog
     * held by mMaterialDialog is on screen. A null title leaves the dialog untitled. Pressing OK
     * closes it and calls notifyContentUI.
     */
    private void showErrorDialog(String title, String message) {
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
            mMaterialDialog.dismiss();
            mMaterialDialog = null;
        }

        mMaterialDialog = new MaterialDialog(mContext);
        if (title != null)
            mMaterialDialog.setTitle(title, mContext.getResources().getColor(R.color.navigationBarColor));

        mMaterialDialog.setMessage(message, mContext.getResources().getColor(R.color.content_video_color));

        mMaterialDialog.setPositiveButton(mContext.getString(R.string.msg_ok),
                mContext.getResources().getColor(R.color.colorPrimaryContent),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mMaterialDialog != null)
                            mMaterialDialog.dismiss();
                        notifyContentUI();
                    }
                }
        );
        mMaterialDialog.show();

    }

    /**
     * Sends event 10015 with a null payload through content notifier 10010, so content screens
     * listening there can react after the user closes an error dialog.
     */
    public void notifyContentUI() {
        ROContentNotifierFactory
                .getInstance()
                .getNotifier(10010)
                .eventNotify(10015, null);
    }

    private void showErrorDialog(String message) {
        showErrorDialog(mContext.getString(R.string.msg_error), message);
    }

    /**
     * Returns early if the wrapper dialog is already showing; a wrapper that exists but is hidden
     * is thrown away and rebuilt, which creates a fresh progress layout each time the dialog
     * reappears.
     */
    private void showProgressDialog() {
        if (mMaterialProgressWrapperDialog != null && mMaterialProgressWrapperDialog.isShowing()) {
            return;
        }

        if (mMaterialProgressWrapperDialog != null && !mMaterialProgressWrapperDialog.isShowing()) {
            mMaterialProgressWrapperDialog = null;
        }

        if (mMaterialProgressWrapperDialog == null) {

            mMaterialProgressDialog = new MaterialProgressDialog(mContext);
            // The click listener passed with the vertical progress layout opens the
            // cancel-confirmation dialog instead of closing the progress dialog.
            LinearLayout layout = (LinearLayout) mMaterialProgressDialog.showVerticalProgressDialog(mContext.getString(R.string.download_progress), false, ContextCompat.getColor(mContext, R.color.colorPrimaryContent), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showConfirmationDialog();
                }
            });


            mMaterialProgressWrapperDialog = new MaterialDialog(mContext);
            mMaterialProgressWrapperDialog.setContentView(layout);

        }

        mMaterialProgressWrapperDialog.show();

    }


    /**
     * Assigns mMaterialDialog without dismissing an earlier dialog. "Yes" cancels whatever request
     * the cache manager reports as current, which is not necessarily this helper's package; "No"
     * only closes the dialog.
     */
    private void showConfirmationDialog() {
        mMaterialDialog = new MaterialDialog(mContext);
        mMaterialDialog.setTitle(mContext.getString(R.string.confirmation_dialog_title), mContext.getResources().getColor(R.color.navigationBarColor));
        mMaterialDialog.setMessage(mContext.getString(R.string.msg_download_cancel_confirmation), mContext.getResources().getColor(R.color.content_video_color));

        mMaterialDialog.setPositiveButton(mContext.getString(R.string.yes), ContextCompat.getColor(mContext, R.color.colorPrimaryContent), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissConfirmationDialog();
                CMController.getInstance().cancelDownload(CMController.getInstance().getCurrentDownloadRequest());
                dismissConfirmationDialog();
            }
        });

        mMaterialDialog.setNegativeButton(mContext.getString(R.string.no), ContextCompat.getColor(mContext, R.color.colorPrimaryContent), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissConfirmationDialog();
            }
        });

        mMaterialDialog.show();

    }

    private void dismissConfirmationDialog() {
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
            mMaterialDialog = null;
        }
    }

    /**
     * Only hides the wrapper; the reference stays, so the next showProgressDialog sees a hidden
     * dialog and builds a new one.
     */
    private void dismissProgressDialog() {

        if (mMaterialProgressWrapperDialog != null) {
            mMaterialProgressWrapperDialog.dismiss();
        }
    }

    /**
     * Entry point for viewing: the fields must be set here before validateAndPrepare, because
     * every later step reads them, including the event handling after a download.
     */
    public void startContentViewer(Fragment fragment, int position, final Package currentPackage, ContentViewerListener contentViewerListener) {
        mContext = fragment.getActivity();
        mPosition = position;
        mCurrentPackage = currentPackage;
        mItsContentViewerListener = contentViewerListener;

        validateAndPrepare();
    }

    /**
     * A root purchase level of 1 means the licence is looked up by the package's own id; any other
     * level uses the root package's id. Returns null when the root package is not found or no
     * licence exists. getDecryptorString applies the same rule to pick its package id.
     */
    private License getLicense(Package currentPackage) {
        PackageManager packageManager = PackageManager.getInstance();
        LicenseManager licenseManager = LicenseManager.getInstance();
        Package currentRootPackage = packageManager.getPackageByPackageId(currentPackage.getRootPkgId());
        License license = null;
        if (currentRootPackage != null) {
            if (currentRootPackage.getPurchaseLevel() == 1) { // Content Purchase Level
                license = licenseManager.getLicenseByPackageId(currentPackage.getId());
            } else {
                license = licenseManager.getLicenseByPackageId(currentRootPackage.getId());
            }
        }

        return license;

    }

    /**
     * Chooses one outcome: open now, download, or show an error. A valid licence selects the full
     * content URL, otherwise the preview URL is used, with null turned into "". YouTube links open
     * directly. URL types 3 and 4 are never downloaded and either open locally or fail. Other
     * types open when a local copy exists and otherwise start a download if the network check
     * passes.
     */
    protected void validateAndPrepare() {
        // Resetting here makes a completion event for a download requested by this call open the
        // viewer, even if an earlier silent download set the flag.
        mIsSilentDownload = false;

        License license = getLicense(mCurrentPackage);
        ContentInfo contentInfo = mCurrentPackage.getContentInfo();
        String url;
        if (license != null && LicenseManager.getInstance().isLicenseValid(license)) {
            url = contentInfo.getContentUrl();
        } else {
            if (contentInfo.getPreviewUrl() == null) {
                url = "";
            } else {
                url = contentInfo.getPreviewUrl();
            }
        }

        // The null check is needed because getContentUrl is used as is on the licensed branch,
        // unlike the preview URL.
        if (url != null && (url.contains("youtube.com") || url.contains("youtu.be"))) {
            startContentViewing();

        } else {
            if (contentInfo.getContentUrlType() == 3
                    || contentInfo.getContentUrlType() == 4) {

                // The raw URL is tried first; only if that fails is a local package path built and
                // checked.
                if (ContentUtils.isContentOffline(url, mContext)) {
                    startContentViewing();
                } else {
                    String packagePath;

                    // For type 4 the computed local path is written back into the package: into
                    // the preview URL when no licence was found, otherwise into the content path,
                    // even when the licence is not valid.
                    if (contentInfo.getContentUrlType() == 4) {
                        packagePath = getInternalPathOfContentByPackage(mCurrentPackage);
                        Log.log(4, mTag + "Content Path =" + packagePath);

                        if (license == null) {
                            contentInfo.setPreviewUrl(packagePath);
                        } else {
                            contentInfo.setContentPath(packagePath);
                        }
                    } else {
                        // For type 3 the URL itself is used as the local path after decoding %20,
                        // e.g. "a%20b.pdf" becomes "a b.pdf".
                        packagePath = url.replaceAll(ENCODED_SPACE_SPACE, " ");
                    }


                    if (ContentUtils.isContentOffline(packagePath, mContext)) {
                        startContentViewing();
                    } else {
                        // The message depends only on whether a licence object exists, not on
                        // whether it is valid.
                        if (license == null) {
                            showErrorDialog(mContext.getString(R.string.msg_preview_not_available));
                        } else {
                            showErrorDialog(mContext.getString(R.string.msg_content_not_available));
                        }
                    }
                }
            } else {
                // With no URL, the preview message is shown with no title, while the content
                // message gets the standard error title.
                if (url.isEmpty()) {
                    if (license == null) {
                        showErrorDialog(null, mContext.getString(R.string.msg_preview_not_available));
                    } else {
                        showErrorDialog(mContext.getString(R.string.msg_content_not_available));
                    }

                } else {
                    //Report the stats
                    ROAnalyticsEvent roAnalyticsEvent = new ROAnalyticsEvent(
                            "viewing",
                            mCurrentPackage.getName().toLowerCase().replace(' ', '_'),
                            "content_viewing",
                            contentInfo.getContentType()

                    );
                    // The event label is the package name lowercased with spaces replaced by
                    // underscores, e.g. "Intro Video" becomes "intro_video"; it is reported before
                    // the local copy is checked, so it is sent whether the content opens or a
                    // download starts.
                    ROAnalyticsManager.getInstance().reportContentEvent(
                            roAnalyticsEvent
                    );

                    // A download is needed when no path is stored, or when a path is stored but
                    // the file at the recomputed local path is missing; the stored path itself is
                    // never tested.
                    String path = contentInfo.getContentPath();
                    boolean isContentToBeDownloaded = false;
                    if (!TextUtils.isEmpty(url)) {
                        if (TextUtils.isEmpty(path)) {
                            isContentToBeDownloaded = true;
                        } else if (!TextUtils.isEmpty(path)) {
                            if (!new File(getInternalPathOfContentByPackage(mCurrentPackage)).exists()) {
                                isContentToBeDownloaded = true;
                            }
                        }
                    }

                    if (isContentToBeDownloaded) {
                        String actualSelectionPath = getInternalPathOfContentByPackage(mCurrentPackage);
                        // If the file already sits at the computed path, the database entry is
                        // refreshed and viewing starts without any network use.
                        if (new File(actualSelectionPath).exists()) {
                            updateDownloadedDatabaseEntries(actualSelectionPath);
                            startContentViewing();
                        } else {
                            // Only when the cache manager is enabled and the
                            // download-only-on-Wi-Fi setting is on is the type-1 network check
                            // used, with its own settings message on failure; every other case
                            // uses the type-3 check and error 812.
                            if (CMController.getInstance().isCacheManagerEnabled()) {
                                if (ROSettings.getInstance().isDownloadOnlyOnWifi()) {
                                    if (NetworkManager.isNetworkAvailable(1)) {
                                        downloadContent(2);
                                    } else {
                                        showErrorDialog(SWITCH_ON_WIFI_OR_CHANGE_SETTINGS);
                                    }
                                } else {
                                    if (NetworkManager.isNetworkAvailable(3)) {
                                        downloadContent(2);
                                    } else {
                                        showErrorDialog(812);
                                    }
                                }
                            } else {
                                if (NetworkManager.isNetworkAvailable(3)) {
                                    downloadContent(2);
                                } else {
                                    showErrorDialog(812);
                                }
                            }
                        }
                    } else {
                        startContentViewing();
                    }
                }

            }

        }
    }

    /**
     * Downloads content in the background without opening the viewer, since mIsSilentDownload is
     * set to true. Returns true only when the network check passed and downloadContent was called.
     * downloadContent builds no request for URL types 3 and 4, yet this still returns true for
     * them. An existing local file only refreshes the database entry, with a toast when
     * isInputByUser is true.
     */
    public boolean startSilentDownload(Fragment fragment, int position, final Package currentPackage, boolean isInputByUser) {
        mContext = fragment.getActivity();
        mPosition = position;
        mCurrentPackage = currentPackage;
        mIsSilentDownload = true;

        boolean toReturn = false;
        // Uses the folder-based path from getInternalPathOfContent, not the YouTube, offline or
        // type-4 handling of getInternalPathOfContentByPackage.
        String actualPathOfContent = getInternalPathOfContent(mCurrentPackage);
        if (new File(actualPathOfContent).exists()) {
            updateDownloadedDatabaseEntries(actualPathOfContent);
            if (isInputByUser) {
                // The quantity and the format argument are both 1, so the singular "already
                // downloaded" text is shown.
                String content = mContext.getResources().getQuantityString(R.plurals.msg_contents_already_downloaded, 1, 1);
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (NetworkManager.isNetworkAvailable()) {
                toReturn = true;
                downloadContent(2);
            } else {
                // Error 814 appears only when the cache manager is enabled and downloads are
                // limited to Wi-Fi; otherwise 812 is shown.
                if (!CMController.getInstance().isCacheManagerEnabled())
                    showErrorDialog(812);
                else {
                    if (!ROSettings.getInstance().isDownloadOnlyOnWifi())
                        showErrorDialog(812);
                    else
                        showErrorDialog(814);
                }

            }
        }
        return toReturn;
    }

    /**
     * Builds one DownloadRequest for URL types 0, 1 and 2, using the same licence-based URL choice
     * as validateAndPrepare, stamps it with the current time in seconds and hands it to the cache
     * manager.
     */
    private void downloadContent(int downloadType) {


        // validateAndPrepare and startSilentDownload set mIsSilentDownload; both pass 2.

        DownloadRequest downloadRequest = null;
        final ArrayList<DownloadRequest> downloadRequestList = new ArrayList<>();

        String remoteURL = "";
        License license = getLicense(mCurrentPackage);
        ContentInfo contentInfo = mCurrentPackage.getContentInfo();

        if (license != null && LicenseManager.getInstance().isLicenseValid(license)) {
            remoteURL = contentInfo.getContentUrl();
        } else {
            if (contentInfo.getPreviewUrl() == null) {
                remoteURL = "";
            } else {
                remoteURL = contentInfo.getPreviewUrl();
            }
        }


        int packageContentType = contentInfo.getContentUrlType();


        switch (packageContentType) {
            // Type 1 has no statements and falls through, so types 1 and 2 build the same request:
            // first flag true and no header.
            case 1:

            case 2:
                downloadRequest = new DownloadRequest(true, remoteURL,
                        downloadType,
                        mCurrentPackage.getId(),
                        mCurrentPackage.getParentId(),
                        mCurrentPackage.getRootPkgId(),
                        mCurrentPackage.getName());
                break;

            // Type 0 sets the first flag to false and adds a request header that CacheUtils
            // derives from the URL and activity.
            case 0:
                String header = new CacheUtils().getRequestHeader(remoteURL, mContext);
                downloadRequest = new DownloadRequest(false, remoteURL,
                        downloadType,
                        header,
                        mCurrentPackage.getId(),
                        mCurrentPackage.getParentId(),
                        mCurrentPackage.getRootPkgId(),
                        mCurrentPackage.getName());
                break;
        }


        // URL types 3 and 4 are never downloaded, so no request is built for them.
        if (downloadRequest == null) {
            return;
        }

        // Seconds since the epoch from getCurrentTimeStamp.
        downloadRequest.setTimeStamp(getCurrentTimeStamp());
        downloadRequestList.add(downloadRequest);
        // Registration happens before scheduling, so events raised once the request is scheduled
        // can reach eventNotify; if the cache manager reports the list as already scheduled, no
        // new registration is made, but the list is still passed to scheduleForDownload.
        if (!CMController.getInstance().isAlreadyScheduledForDownload(downloadRequestList)) {
            registerListeners();
        }
        CMController.getInstance().scheduleForDownload(downloadRequestList);
    }


    /**
     * Whole seconds; the milliseconds are dropped by integer division, e.g. 1234567 ms gives 1234.
     */
    public long getCurrentTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }


    /**
     * Prefers a folder named after the root package id under the configured content path. If that
     * folder does not exist, it falls back to a folder named after LicenseSettings' current
     * package id and calls mkdir, which creates only that last level. The returned File is the
     * same whether or not mkdir succeeds.
     */
    private File getContentFolder(Package currentPackage) {
        File contentFolder = new File(
                ROSettings.getInstance().getContentPath()
                        + File.separator
                        + currentPackage.getRootPkgId()
        );
        if (!contentFolder.exists()) {
            contentFolder = new File(
                    ROSettings.getInstance().getContentPath()
                            + File.separator
                            + LicenseSettings.getInstance().getCurrentPackageId()
            );
            contentFolder.mkdir();
        }

        File nomediaFolder = new File(contentFolder, ".nomedia");

        return contentFolder;
    }

    /**
     * Returns the SECONDARY_STORAGE environment value only when it is set and lists at least one
     * entry. listFiles returns null for a missing or unreadable directory, which the catch turns
     * into a null result.
     */
    public String getExternalPath() {

        String secondaryStorageMountPath = System.getenv("SECONDARY_STORAGE");
        if (secondaryStorageMountPath == null) {
            return null;
        }
        File secondaryStorageMountPathFile = new File(secondaryStorageMountPath);
        try {
            if (secondaryStorageMountPathFile.listFiles().length > 0) {
                return secondaryStorageMountPath;
            } else {
                return null;
            }
        } catch (NullPointerException ignored) {

        }
        return null;
    }

    /**
     * Resolves where content should be read from. A YouTube URL is returned unchanged, and an
     * empty URL gives "". A URL that ContentUtils reports offline is returned as is. Type 4 with a
     * non-blank content data path gives that prefix joined with the URL, decoded. Anything else
     * gives content folder plus derived name and extension. It needs mContext set for the offline
     * check.
     */
    public String getInternalPathOfContentByPackage(Package currentPackage) {

        String content = "";
        License license = getLicense(currentPackage);
        String url;
        ContentInfo contentInfo = currentPackage.getContentInfo();
        if (license != null && LicenseManager.getInstance().isLicenseValid(license)) {
            url = contentInfo.getContentUrl();
        } else {
            if (contentInfo.getPreviewUrl() == null) {
                url = "";
            } else {
                url = contentInfo.getPreviewUrl();
            }
        }

        if (url.contains("youtube.com") || url.contains("youtu.be")) {
            return url;
        }

        if (!(url.isEmpty())) {
            if (ContentUtils.isContentOffline(url, mContext)) {
                Log.log(4, TAG + "Content present at URL:  " + url);
                content = url;
            } else {
                // The prefix and URL are joined with no separator, e.g. "base/" + "a%20b.pdf"
                // becomes "base/a b.pdf".
                String localContentDataPath = ROSettings.getInstance().getContentDataPath().trim();
                if (contentInfo.getContentUrlType() == 4 && localContentDataPath.length() > 0) {
                    content = localContentDataPath + url;
                    content = content.replace(ENCODED_SPACE_SPACE, " ");
                    Log.log(4, TAG + "Local SDCARD file updated path " + content);
                } else {
                    File contentFolder = getContentFolder(currentPackage);
                    content = contentFolder.getAbsolutePath()
                            + File.separator
                            + ContentViewerHelper.getContentName(url)
                            + ContentViewerHelper.getExtension(url);
                    // Everything from the first '?' in the joined path is dropped, e.g.
                    // ".../clip.mp4?t=1" becomes ".../clip.mp4".
                    if (content.contains("?")) {
                        content = content.substring(0, content.indexOf('?'));
                    }
                }
            }

        }
        return content;
    }

    /**
     * Always builds the folder path from content name and extension, with the query cut off.
     * getContentFolder runs before the URL is checked, so the fallback folder may be created even
     * when the result is "".
     */
    public String getInternalPathOfContent(Package currentPackage) {
        File contentFolder = getContentFolder(currentPackage);
        License license = getLicense(currentPackage);
        ContentInfo contentInfo = currentPackage.getContentInfo();
        String url;
        if (license != null && LicenseManager.getInstance().isLicenseValid(license)) {
            url = contentInfo.getContentUrl();
        } else {
            if (contentInfo.getPreviewUrl() == null) {
                url = "";
            } else {
                url = contentInfo.getPreviewUrl();
            }
        }

        String content = "";
        if (!(url.isEmpty())) {
            content = contentFolder.getAbsolutePath()
                    + File.separator
                    + ContentViewerHelper.getContentName(url)
                    + ContentViewerHelper.getExtension(url);
            if (content.contains("?")) {
                content = content.substring(0, content.indexOf('?'));
            }
        }
        return content;
    }


    /**
     * Turns each package into a viewer ContentInfo carrying a local path or URL, the encryption
     * flag for the chosen source, the shared video type and a decryptor key. The whole result
     * becomes null if any package yields a null decryptor.
     */
    protected ArrayList<com.evmevia.contentviewer.data.models.ContentInfo> getFileContentList(ArrayList<Package> audioPackage) {

        ArrayList<com.evmevia.contentviewer.data.models.ContentInfo> fileList = new ArrayList<>();

        for (Package currentPackage : audioPackage) {
            String contentURL = "";
            ContentInfo localVariable = currentPackage.getContentInfo();
            String url = getInternalPathOfContentByPackage(currentPackage);

            License license = getLicense(currentPackage);

            int packageContentType = localVariable.getContentUrlType();
            // For types 3 and 4 the internal path is replaced by the stored content path
            // (licensed) or the preview URL, with %20 decoded. A null stored path stays null and
            // is passed on as the URL.
            if (packageContentType == 3 || packageContentType == 4) {

                if (license != null && LicenseManager.getInstance().isLicenseValid(license)) {
                    contentURL = localVariable.getContentPath();
                } else {
                    if (localVariable.getPreviewUrl() == null) {
                        contentURL = "";
                    } else {
                        contentURL = localVariable.getPreviewUrl();
                    }
                }

                url = contentURL;
                if (url != null && !url.isEmpty()) {
                    url = url.replaceAll(ENCODED_SPACE_SPACE, " ");
                }
            }

            boolean isEncrypted = false;

            if (url != null && !url.isEmpty()) {
                String name = ContentViewerHelper.getContentName(url);
            }

            // A valid licence selects the content encryption flag, otherwise the preview one,
            // matching the URL choice above.
            if (license != null && LicenseManager.getInstance().isLicenseValid(license)) {
                isEncrypted = currentPackage.getContentInfo().isContentEncrypted();
            } else {
                isEncrypted = currentPackage.getContentInfo().isPreviewEncrypted();
            }
            String decryptor = getDecryptorString(currentPackage.getId());
            if (decryptor != null) {
                fileList.add(
                        new com.evmevia.contentviewer.data.models.ContentInfo(currentPackage.getName(),
                                url,
                                currentPackage.getContentInfo().getContentType(),
                                isEncrypted,
                                null,
                                mVideotype,
                                currentPackage.getDescription(),
                                decryptor,
                                currentPackage.getId())

                );
            } else
                return null;
        }

        return fileList;
    }

    /**
     * Builds the key string the viewer uses for decryption. The unique id is the device id when
     * the licence type is 0, otherwise the value of UserManager.getMD5UserName. The date comes
     * from DateTimeUtils. For example, app id 7, package "P1", key "K", date D and id "X" give
     * "appid:7;pkgid:P1;licensekey:K;current_date:D;uniqueid:X".
     */
    private String getDecryptorString(String packageId) {

        // Read system information (device id or hashed user name, depending on the licence type)
        ConfigProvider configProvider = ConfigProvider.getInstance();
        String deviceId;

        if ((LicenseSettings.getInstance().getLicenseType() == 0)) {
            deviceId = new Device().getUniqueDeviceId(MainApplication.sContext);
        } else {
            UserManager manager = new UserManager();
            deviceId = manager.getMD5UserName();
        }

        int app_id = configProvider.getAppId();
        String deviceTimeStamp = new DateTimeUtils().setNativeDateFormat(new Date());

        /**
         * Get purchase level from package
         */
        PackageManager packageManager = PackageManager.getInstance();
        LicenseManager licenseManager = LicenseManager.getInstance();
        Package currentPackage = packageManager.getPackageByPackageId(packageId);
        String purchasePackageId = packageId;

        // Same rule as getLicense: purchase level 1 keeps the package's own id, any other level
        // switches to the root id, and that id is both embedded and used to find the licence.
        if (currentPackage.getPurchaseLevel() != 1) {
            purchasePackageId = currentPackage.getRootPkgId();

        }
        License licence = licenseManager.getLicenseByPackageId(purchasePackageId);

        // Format: appid:<ID>;pkgid:<ID>;licensekey:<KEY>;current_date:<DATE>;uniqueid:<DEVICEID>

        StringBuilder procKey = new StringBuilder();
        procKey.append("appid:").append(app_id).append(";");
        procKey.append("pkgid:").append(purchasePackageId).append(";");
        // With no licence found the key part is empty, giving "licensekey:;".
        procKey.append("licensekey:").append(licence != null ? licence.getLicenseKey() : "").append(";");
        procKey.append("current_date:").append(deviceTimeStamp).append(";");
        procKey.append("uniqueid:").append(deviceId);

        return procKey.toString();
    }


    /**
     * Unregistering first keeps repeated calls from stacking registrations of the same helper on
     * cache notifier 100.
     */
    public void registerListeners() {
        EventNotifier eventNotifier = CMNotifierFactory.getInstance().getNotifier(100);
        eventNotifier.unRegisterListener(this);
        eventNotifier.registerListener(this, 1000);

    }

    public void unRegisterListeners() {
        CMNotifierFactory.getInstance().getNotifier(100).unRegisterListener(this);
    }


    /**
     * Replaces the shared static server with one built for the given encryption flag; the stop
     * inside startNanoHttpServer makes the call here repeat the same step.
     */
    protected void setEncrypted(boolean isEncrypted) {
        stopNanoHttpServer();
        startNanoHttpServer(isEncrypted);
    }

    private void startNanoHttpServer(boolean isEncrypted) {
        stopNanoHttpServer();
        mHttpServer = new HttpServer(isEncrypted);
    }

    private void stopNanoHttpServer() {
        if (mHttpServer != null) {
            mHttpServer.stop();
        }
    }


    /**
     * Handles cache-manager events. Requests for another package return early, and every path
     * returns 2. The cast is wrapped because the payload may not be a DownloadRequest. A null
     * payload casts to null, so the package-specific cases then do nothing.
     */
    @Override
    public int eventNotify(final int eventType, final Object eventObject) {
        DownloadRequest downloadRequest = null;
        try {
            downloadRequest = (DownloadRequest) eventObject;
        } catch (Exception ignored) {

        }
        switch (eventType) {

            // These three events only log for the current package; the helper stays registered.
            case 908:
            case 909:
            case 1008:
                if (downloadRequest != null) {
                    if (!downloadRequest.getContentID().equals(mCurrentPackage.getId())) {
                        return 2;
                    }

                    Log.log(4, TAG + "eventNotify: DownloadEventTypes: " + eventType + " " + mCurrentPackage.getId());

                }
                break;
            // Unregisters the helper for the current package without showing anything.
            case 910:

                if (downloadRequest != null) {
                    if (!downloadRequest.getContentID().equals(mCurrentPackage.getId())) {
                        return 2;
                    }
                    Log.log(4, TAG + "eventNotify: DownloadEventTypes: " + eventType + " " + mCurrentPackage.getId());

                    unRegisterListeners();
                }
                break;

            // Unregisters, then on the UI thread closes the progress and confirmation dialogs. It
            // shows the request's own error code when the network is up, otherwise 812 or 814,
            // chosen by the same settings rule as startSilentDownload.
            case 907:

                if (downloadRequest != null) {
                    if (!downloadRequest.getContentID().equals(mCurrentPackage.getId())) {
                        return 2;
                    }
                    Log.log(4, TAG + "eventNotify: DownloadEventTypes: " + eventType + " " + mCurrentPackage.getId());

                    unRegisterListeners();
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            dismissConfirmationDialog();
                            if (NetworkManager.isNetworkAvailable()) {
                                showErrorDialog(((DownloadRequest) eventObject).getErrorCode());
                            } else if (!CMController.getInstance().isCacheManagerEnabled()) {
                                showErrorDialog(812);
                            } else if (!ROSettings.getInstance().isDownloadOnlyOnWifi()) {
                                showErrorDialog(812);
                            } else {
                                showErrorDialog(814);
                            }
                        }
                    });
                }
                break;

            case 1007:

                if (downloadRequest != null) {
                    if (!downloadRequest.getContentID().equals(mCurrentPackage.getId())) {
                        return 2;
                    }
                    Log.log(4, TAG + "eventNotify: c: " + eventType + " " + mCurrentPackage.getId());
                    unRegisterListeners();
                    // The database entry is rewritten with the recomputed local path, so a later
                    // validateAndPrepare finds a stored path. Only a viewer's download starts viewing.
                    updateDownloadedDatabaseEntries(getInternalPathOfContentByPackage(mCurrentPackage));
                    if (!mIsSilentDownload) mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startContentViewing();
                        }
                    });

                }

                break;
            // These events do not rely on the payload. The dialog appears only if the cache
            // manager's current request belongs to this package, and the event type itself is used
            // as the error code.
            case 812:
            case 814:
                Log.log(4, TAG + "eventNotify: DownloadEventTypes: " + eventType + " " + mCurrentPackage.getId());
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        dismissConfirmationDialog();
                        DownloadRequest currentDownloadRequest = CMController.getInstance().getCurrentDownloadRequest();
                        if (currentDownloadRequest != null && currentDownloadRequest.getContentID().equals(mCurrentPackage.getId())) {
                            showErrorDialog(eventType);
                        }
                    }
                });
                break;

            default:
                // Ignored.
                break;

        }
        return 2;
    }

    public PriorityBlockingQueue<DownloadRequest> getCurrentDownloadQueue() {
        return DownloadSchedular.getInstance().getDownloadRequestList();
    }

    public DownloadRequest getCurrentDownloadRequest() {
        return CMController.getInstance().getCurrentDownloadRequest();
    }

    /**
     * Looks the request up by content id; when nothing matches, a list holding null is passed to
     * the cache manager.
     */
    public void removeFromDownloadQueue(String contentId) {
        DownloadRequest downloadRequest = getDownloadRequestForContent(contentId);
        ArrayList<DownloadRequest> downloadRequestArrayList = new ArrayList<>();
        downloadRequestArrayList.add(downloadRequest);
        CMController.getInstance().removeFromDownloadQueue(downloadRequestArrayList);
    }

    /**
     * When no queued request has this content id, null is passed to cancelDownload.
     */
    public void cancelDownload(String contentId) {
        DownloadRequest downloadRequest = getDownloadRequestForContent(contentId);
        CMController.getInstance().cancelDownload(downloadRequest);
    }

    /**
     * Linear scan of the scheduler queue that returns the first request with a matching content
     * id, or null.
     */
    private DownloadRequest getDownloadRequestForContent(String contentId) {
        for (DownloadRequest request : getCurrentDownloadQueue()) {
            if (request.getContentID().equals(contentId)) {
                return request;
            }
        }
        return null;
    }

    /**
     * True whenever getContentPath finds an existing file by either of its two checks.
     */
    public boolean isContentPresentOnSdCard(Package currentPackage) {
        return getContentPath(currentPackage) != null;
    }


    /**
     * Returns the stored content path only when it equals the configured content path exactly and
     * exists on disk. Otherwise, if the licence-chosen URL is non-empty, it returns the
     * folder-based path from getInternalPathOfContent when that file exists. Any other case gives
     * null.
     */
    public String getContentPath(Package currentPackage) {

        ContentInfo localVariable = currentPackage.getContentInfo();

        String actualSelectionPath = localVariable.getContentPath();
        if (!TextUtils.isEmpty(actualSelectionPath) && actualSelectionPath.equals(ROSettings.getInstance().getContentPath())) {
            if (new File(actualSelectionPath).exists()) {
                return actualSelectionPath;
            }
        }

        License license = getLicense(currentPackage);

        String selectionURL;
        if (license != null && LicenseManager.getInstance().isLicenseValid(license)) {
            selectionURL = localVariable.getContentUrl();
        } else {
            if (localVariable.getPreviewUrl() == null) {
                selectionURL = "";
            } else {
                selectionURL = localVariable.getPreviewUrl();
            }
        }

        if (!TextUtils.isEmpty(selectionURL)) {
            actualSelectionPath = getInternalPathOfContent(currentPackage);
            if (new File(actualSelectionPath).exists()) {
                return actualSelectionPath;
            }
        }

        return null;
    }

    /**
     * Checks only the scheduler's queue by content id, the same scan as
     * getDownloadRequestForContent.
     */
    public boolean isContentPresentInDownloadQueue(Package currentPackage) {
        for (DownloadRequest request : getCurrentDownloadQueue()) {
            if (request.getContentID().equals(currentPackage.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletion is delegated to MemoryUtils with the given URL.
     */
    public void deleteContentFromCache(String url) {
        new MemoryUtils().deleteFileFromCache(url);
    }

}
