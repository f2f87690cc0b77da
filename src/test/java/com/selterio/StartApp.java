/*
 * Runs the app interactively under Robolectric, starting a back-end stub, custom shadows and the
 * launcher activity, and keeps its own back stack of activity controllers. Each line from standard
 * input is either a device action (wait, home, app, notification, restart) or an app action (tap,
 * type, menu, back). After it, the session runs the main looper for about 2.5 s, starts requested
 * activities, pops finished ones and prints the top screen with its dialog, popup, toast and
 * notifications. Views are found and touched only where collect and reachable say a finger could
 * reach them.
 */
package com.selterio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.text.Html;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.selterio.rodataprovider.dataproviders.AppConfigSettings;
import com.selterio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app as its host would: the back-end stand-in, then the manifest's launcher activity under Robolectric,
 * following the activities it starts and printing each screen. Then reads commands from standard input (see HELP).
 * Run: mvn -q test-compile exec:java
 */
public class StartApp {

    /**
     * Printed after every screen; tap accepts either an id name with an optional 0-based index or
     * the text a view shows.
     */
    private static final String HELP = "> tap ID [N] | tap TEXT | type ID TEXT | ime ID | seek ID VALUE | drawer | menu ID | back | quit"
            + "\n> wait SECONDS | home | app | notification N | restart";

    public static void main(String[] args) {
        // Running Session through JUnitCore gives it the Robolectric runner and the shadows in its
        // @Config, which a plain main method would not have.
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        // The exit status is 0 only when the session test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device's web view: each load finishes (page started, progress, page finished to its clients); keeps the page. */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        /**
         * The last URL or HTML loaded; page, pageText and tapPage read the shown page from here.
         */
        String mPage = "";
        @RealObject
        private WebView mView;

        /** The size its layout asks for; where it may choose, the width it is given and its page's height (a line a 40 characters). */
        @Implementation
        protected void onMeasure(int widthSpec, int heightSpec) {
            // Estimates height as (2 + characters / 40) lines of 24 dp. Example: 100 characters at
            // density 3 gives (2 + 2) × 24 × 3 = 288 px.
            int height = (int) ((2 + Session.pageText(mPage).length() / 40) * 24 * mView.getResources().getDisplayMetrics().density);
            // The width is the spec's size, or 0 when unspecified; resolveSize caps the height at
            // an AT_MOST limit and takes an EXACTLY size as given.
            ReflectionHelpers.callInstanceMethod(View.class, mView, "setMeasuredDimension", ClassParameter.from(int.class,
                    View.getDefaultSize(0, widthSpec)), ClassParameter.from(int.class, View.resolveSize(height, heightSpec)));
        }

        /** The frame its layout gives it (the host's web view keeps none). */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Calls View's own setFrame, not the web view shadow's, so the bounds from layout
            // stick and position and reachable can use them.
            return Shadow.directlyOn(mView, View.class, "setFrame", ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                    ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
        }

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // The URL itself becomes the page, so pageText prints it as it stands.
            mPage = url;
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url, headers);
        }

        @Implementation
        @Override
        protected void loadData(String data, String mimeType, String encoding) {
            // The HTML is kept so the printer and tapPage can read its text and onclick elements.
            mPage = data;
            performSuccessfulPageLoadClientCallbacks();
            super.loadData(data, mimeType, encoding);
        }

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            mPage = data;
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /** The device's activities: finishAffinity finishes the ones below its caller in the task too (see popFinished). */
    @Implements(Activity.class)
    public static class DeviceActivity extends ShadowActivity {
        /**
         * The activity that last called finishAffinity; popFinished reads it and then clears it.
         */
        static Activity sAffinity;

        @Implementation
        @Override
        protected void finishAffinity() {
            // The superclass call marks this activity as finishing; recording it lets popFinished
            // also finish every activity below it in the stack.
            super.finishAffinity();
            sAffinity = realActivity;
        }
    }

    /** The device's media scanner: each file goes into the media store, and the listener hears its media URI from the scanner's thread. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            // Adds one media-store row per path; mimeTypes, when given, is read at the same index,
            // so it must be at least as long as paths.
            for (int i = 0; i < paths.length; i++) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(paths[i]).getName());
                if (mimeTypes != null) {
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypes[i]);
                }
                // The URI returned by the insert is the one the callback receives.
                Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                String path = paths[i];
                if (callback != null) {
                    // Each callback runs on a fresh thread, never on the main looper, so app code
                    // reached from it is off the main thread.
                    new Thread(() -> callback.onScanCompleted(path, uri)).start();
                }
            }
        }
    }

    /** An element with an onclick: its script (group 3) and what follows up to the next closing tag (group 4). */
    private static final Pattern ONCLICK = Pattern.compile("(?is)<(\\w+)[^>]*?\\sonclick\\s*=\\s*([\"'])(.*?)\\2[^>]*>(.*?)</");

    /**
     * These three shadows apply only to Session, the test that main runs.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {DeviceWebView.class, DeviceActivity.class, DeviceMediaScanner.class})
    public static class Session {
        // The activity on top of mStack; start, open, popFinished and the app command each reset
        // it.
        private Activity mActivity;
        /** The back stack: the activities started and not yet finished, the shown one last. */
        private final ArrayDeque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
        // Lets show print each toast only once, while its text differs from the one before.
        private String mLastToast;
        /** The source each video view was prepared with, and the clock of the last frame. */
        private final Map<VideoView, String> mVideos = new WeakHashMap<>();
        // Uptime at the last frame; it starts at 0, so the first frame's elapsed time is the whole
        // uptime so far.
        private long mClock;
        /** True while the app is in the background (the home command). */
        private boolean mHome;
        /** The screen's size in pixels. */
        private int mWidth = 1080;
        private int mHeight = 1920;

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Port from -Dport, defaulting to 18080; the returned base URL is where the config API
            // is pointed.
            String base = StubServer.start(Integer.getInteger("port", 18080));
            AppConfigSettings.getInstance().setConfigApiUrl(base + "/config");
            // The device's spinners tell the app of a choice once, when the choice is made.
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
            // The host's media player: every source plays for 30 s.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
            // Grants every permission the manifest requests, so runtime permission checks pass;
            // the array is null when none are requested.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
            }
            // Other apps and the device are registered before the first activity is built, so its
            // implicit intents resolve and its resources use the chosen qualifiers.
            apps();
            hardware(app);
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                // Splits into at most three parts, so "type q hello world" gives ["type", "q",
                // "hello world"] and the typed text keeps its spaces.
                String[] cmd = line.trim().split("\\s+", 3);
                if (cmd[0].equals("quit")) {
                    break;
                }
                // Device actions come first; only when device returns false is the line treated as
                // an app action.
                if (!device(cmd)) {
                    command(cmd, line.trim());
                }
                // settle runs the app's work first; then follow stacks any newly started
                // activities, and only after that does popFinished remove finished ones and bring
                // back the one below.
                settle();
                follow();
                popFinished();
                // Every activity has finished, so there is nothing left to show or command.
                if (mStack.isEmpty()) {
                    System.out.println("==== the app has closed");
                    break;
                }
                show();
            }
        }

        private void command(String[] cmd, String line) {
            if (cmd[0].equals("back")) {
                // The Back key, down and up, to the window on top.
                window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (cmd[0].equals("drawer")) {
                List<View> drawers = new ArrayList<>();
                collect(window(), DrawerLayout.class::isInstance, drawers);
                // Only the first DrawerLayout found is used; a locked-closed one is reported,
                // otherwise it opens at once without animation.
                if (!drawers.isEmpty() && ((DrawerLayout) drawers.get(0)).getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                    System.out.println("---- the drawer is locked");
                } else if (!drawers.isEmpty()) {
                    ((DrawerLayout) drawers.get(0)).openDrawer(Gravity.START, false);
                }
            } else if (cmd[0].equals("menu") && cmd.length > 1) {
                menu(cmd[1]);
            } else if (cmd[0].equals("type") && cmd.length > 2) {
                // Sets the text directly, with no key events; anything that is not a TextView is
                // silently ignored.
                View v = find(cmd[1], 0);
                if (v instanceof TextView) {
                    ((TextView) v).setText(cmd[2]);
                }
            } else if (cmd[0].equals("ime") && cmd.length > 1) {
                imeAction(find(cmd[1], 0));
            } else if (cmd[0].equals("seek") && cmd.length > 2 && find(cmd[1], 0) instanceof AbsSeekBar) {
                seek((AbsSeekBar) find(cmd[1], 0), Integer.parseInt(cmd[2]));
            } else if (cmd[0].equals("tap") && cmd.length > 1) {
                // An id name that resolves is looked up, with the third part as a 0-based index
                // when it is all digits. Otherwise the whole text after "tap" is matched. Example:
                // "tap item 2" taps the third view with id item.
                View v = id(cmd[1]) == 0 ? null : find(cmd[1], cmd.length == 3 && cmd[2].matches("\\d+") ? Integer.parseInt(cmd[2]) : 0);
                if (v == null) {
                    v = findShown(line.substring(4).trim());
                }
                // Text is tried against shown views first, then against items scrolled into view
                // in lists, and last against onclick elements or whole pages of web views.
                if (v == null && !tapPage(line.substring(4).trim())) {
                    System.out.println("no view " + line.substring(4).trim());
                } else if (v != null) {
                    click(v);
                }
            }
        }

        /** The device's own commands; false for the app's (taps, typing, menus). */
        private boolean device(String[] cmd) throws Exception {
            // Moves the main looper's clock on by that many seconds, running every task that falls
            // due.
            if (cmd[0].equals("wait") && cmd.length > 1) {
                ShadowLooper.idleMainLooper(Long.parseLong(cmd[1]), TimeUnit.SECONDS);
            } else if (cmd[0].equals("home") && !mHome) {
                mHome = true;
                mStack.peekLast().pause().stop();
            } else if (cmd[0].equals("app") || cmd[0].equals("notification") && cmd.length > 1) {
                if (mHome) {
                    mHome = false;
                    // Restarting and then resuming brings the stopped top activity back to the
                    // foreground.
                    mActivity = mStack.peekLast().restart().resume().get();
                }
                List<Notification> shown = notifications(false);
                // Notification numbers are 1-based, so "notification 1" picks index 0; "app" gives
                // -1 and only brings the app back.
                int n = cmd.length > 1 ? Integer.parseInt(cmd[1]) - 1 : -1;
                if (n >= 0 && n < shown.size() && shown.get(n).contentIntent != null) {
                    shown.get(n).contentIntent.send();
                    // The started activity recorded for mActivity after the PendingIntent is sent
                    // is what open receives; null changes nothing.
                    open(Shadows.shadowOf(mActivity).getNextStartedActivity());
                }
            } else if (cmd[0].equals("restart")) {
                System.out.println("==== the app is closed and launched again");
                // When the app is already home, the top activity is already stopped, so it is not
                // stopped twice.
                if (!mHome) {
                    mStack.peekLast().pause().stop();
                }
                while (!mStack.isEmpty()) {
                    // Destroys the whole stack, top first, before the launcher intent is started
                    // again.
                    mStack.pollLast().destroy();
                }
                mHome = false;
                Application app = RuntimeEnvironment.getApplication();
                start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            } else if (mHome) {
                // Returns true so that command never runs app actions while the app is hidden.
                System.out.println("---- the app is in the background (app brings it back)");
            } else {
                return false;
            }
            return true;
        }

        /**
         * The device's storage (the machine's own space) and kind: a phone, or a tablet in landscape with -Ddevice=tablet;
         * its screen is mWidth x mHeight pixels, so the window the device lays out has the size the screen is printed at.
         */
        private void hardware(Application app) {
            File dir = app.getFilesDir();
            // Reports the host machine's space on the volume holding filesDir as the device's root
            // file system, in blocks of ShadowStatFs.BLOCK_SIZE.
            ShadowStatFs.registerStats("/", (int) (dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (dir.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
            if ("tablet".equals(System.getProperty("device"))) {
                // 1280 × 800 dp at hdpi (1.5×) is 1920 × 1200 px, the size show lays the window
                // out at.
                RuntimeEnvironment.setQualifiers("+sw800dp-w1280dp-h800dp-xlarge-land-hdpi");
                mWidth = 1920;
                mHeight = 1200;
            } else {
                // 360 × 640 dp at xxhdpi (3×) matches the default 1080 × 1920 px.
                RuntimeEnvironment.setQualifiers("+w360dp-h640dp-xxhdpi");
            }
        }

        /** The phone's other apps: a dialler, mail, maps, a browser, a camera (with its crop) and a gallery, a folder picker. */
        private void apps() throws Exception {
            handle("com.android.dialer", new IntentFilter(Intent.ACTION_DIAL), "tel");
            handle("com.android.email", new IntentFilter(Intent.ACTION_SENDTO), "mailto");
            // The returned filter is used to add a data type or a second scheme to it.
            handle("com.android.email", new IntentFilter(Intent.ACTION_SEND), null).addDataType("*/*");
            handle("com.google.android.apps.maps", new IntentFilter(Intent.ACTION_VIEW), "geo");
            handle("com.android.browser", new IntentFilter(Intent.ACTION_VIEW), "http").addDataScheme("https");
            handle("com.android.camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE), null);
            handle("com.android.camera", new IntentFilter("com.android.camera.action.CROP"), "content").addDataScheme("file");
            handle("com.android.gallery", new IntentFilter(Intent.ACTION_PICK), "content");
            handle("com.android.documentsui", new IntentFilter(Intent.ACTION_OPEN_DOCUMENT_TREE), null);
        }

        private IntentFilter handle(String pkg, IntentFilter filter, String scheme) {
            // The component is named after the action's last segment, e.g.
            // "android.intent.action.DIAL" gives "com.android.dialer.DIAL".
            ComponentName handler = new ComponentName(pkg, pkg + "." + filter.getAction(0).replaceAll(".*\\.", ""));
            // Implicit startActivity only matches filters in the default category, so each filter
            // gets it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (scheme != null) {
                filter.addDataScheme(scheme);
            }
            ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            pm.addActivityIfNotPresent(handler);
            pm.addIntentFilterForActivity(handler, filter);
            return filter;
        }

        /** Answers an intent started for a result as the other app would: a picture taken, chosen or cropped, a folder. */
        private void answer(Intent intent) throws Exception {
            // Only the four result-producing actions are answered; any other intent is only
            // printed by follow.
            if (!Arrays.asList(MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK, "com.android.camera.action.CROP",
                    Intent.ACTION_OPEN_DOCUMENT_TREE).contains(intent.getAction())) {
                return;
            }
            File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picture.png");
            picture.getParentFile().mkdirs();
            // The picture is read from stubs/device relative to the working directory and copied
            // into the public Pictures folder.
            Files.copy(new File("stubs/device/picture.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Intent result = new Intent();
            int code = Activity.RESULT_OK;
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                // The camera writes into the URI the app passed as EXTRA_OUTPUT; if it cannot, the
                // result becomes RESULT_CANCELED.
                try (OutputStream out = mActivity.getContentResolver().openOutputStream(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    Files.copy(picture.toPath(), out);
                } catch (IOException e) {
                    System.out.println("<= the camera could not save the picture: " + e.getMessage());
                    code = Activity.RESULT_CANCELED;
                }
            } else if (Intent.ACTION_PICK.equals(intent.getAction())) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // A pick inserts a row into the collection URI the app gave, reads back that row's
                // DATA path and copies the picture there, so the returned URI points to a real
                // file.
                result.setData(mActivity.getContentResolver().insert(intent.getData(), values));
                try (Cursor row = mActivity.getContentResolver().query(result.getData(), new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                    row.moveToFirst();
                    File stored = new File(row.getString(0));
                    stored.getParentFile().mkdirs();
                    Files.copy(picture.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } else if ("com.android.camera.action.CROP".equals(intent.getAction())) {
                // A crop returns the picture's file URI.
                result.setData(Uri.fromFile(picture));
            } else {
                // A folder request returns the Downloads tree on primary storage, with read and
                // write grant flags.
                result.setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            if (code == Activity.RESULT_OK) {
                System.out.println("<= the other app answers: " + (result.getData() != null ? result.getData() : "a picture in " + intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
            }
            // Delivers onActivityResult for that intent to mActivity, then lets the app react
            // before the screen is printed.
            Shadows.shadowOf(mActivity).receiveResult(intent, code, result);
            settle();
        }

        /** Opens a notification's activity: one already in the stack under CLEAR_TOP comes back to the top. */
        private void open(Intent intent) throws Exception {
            ActivityController<? extends Activity> found = null;
            // The stack is walked from bottom to top and the last match is kept, so found is the
            // matching activity nearest the top.
            for (ActivityController<? extends Activity> c : mStack) {
                if (intent != null && c.get().getComponentName().equals(intent.getComponent())) {
                    found = c;
                }
            }
            // Without a match, or without CLEAR_TOP, a new activity is started; a null intent
            // leaves found null and does nothing.
            if (found == null || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
                if (intent != null) {
                    System.out.println("=> starting " + intent.getComponent().getClassName());
                    start(intent);
                }
                return;
            }
            boolean top = mStack.peekLast() == found;
            // Destroys each activity above found, so found ends up on top.
            while (mStack.peekLast() != found) {
                mStack.pollLast().pause().stop().destroy();
            }
            // A found activity that was on top is only paused before newIntent; one that was below
            // had been stopped, so it is restarted after newIntent. Either way it is then resumed.
            mActivity = (top ? found.pause().newIntent(intent) : found.newIntent(intent).restart()).resume().get();
        }

        /** The status bar: the notifications the app has posted, numbered for the notification command. */
        private List<Notification> notifications(boolean print) {
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
            // When print is false the loop body never runs, and only the list is returned.
            for (int i = 0; print && i < shown.size(); i++) {
                Bundle extras = shown.get(i).extras;
                // A maximum of 0 means no progress bar, so the part is left out; otherwise it
                // prints e.g. "(150 of 300)".
                int max = extras.getInt(Notification.EXTRA_PROGRESS_MAX);
                System.out.println("---- notification " + (i + 1) + ": " + extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + extras.getCharSequence(Notification.EXTRA_TEXT) + (max > 0 ? " (" + extras.getInt(Notification.EXTRA_PROGRESS) + " of " + max + ")" : ""));
            }
            return shown;
        }

        /** Taps a shown toolbar's up arrow (its navigation button, for home) or shown menu item; tells when there is none or it is hidden. */
        private void menu(String name) {
            List<View> bars = new ArrayList<>();
            collect(window(), Toolbar.class::isInstance, bars);
            for (View bar : bars) {
                // A private Toolbar field read by reflection; it stays null until the toolbar has
                // a navigation button.
                View up = ReflectionHelpers.getField(bar, "mNavButtonView");
                // getIdentifier gives 0 for a name that is not an id, so unknown names and "home"
                // find no item.
                MenuItem item = name.equals("home") || id(name) == 0 ? null : ((Toolbar) bar).getMenu().findItem(id(name));
                // The up arrow only counts when it is still this toolbar's child and visible.
                if (name.equals("home") && up != null && up.getParent() == bar && up.getVisibility() == View.VISIBLE) {
                    click(up);
                    return;
                } else if (item != null && !item.isVisible()) {
                    System.out.println("---- menu item " + name + " is hidden");
                    return;
                } else if (item != null) {
                    ((Toolbar) bar).getMenu().performIdentifierAction(item.getItemId(), 0);
                    return;
                }
            }
            System.out.println("---- no " + (name.equals("home") ? "up arrow" : "menu item " + name));
        }

        /** Taps a view as a finger would: the list item it stands in, or a touch at its centre (told when the view it reaches is disabled). */
        private void click(View v) {
            // Walks from the view up through its parents and stops at the first that decides how
            // the tap is made.
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                // A view inside a list-like AdapterView gets an item click at its position; views
                // inside spinners go on up the chain instead.
                if (c.getParent() instanceof AdapterView && !(c.getParent() instanceof AbsSpinner)) {
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int position = list.getPositionForView(c);
                    list.performItemClick(c, position, list.getItemIdAtPosition(position));
                    return;
                }
                // The first ancestor with a click listener decides: when it is disabled, the tap
                // is reported and no touch is sent.
                if (c.hasOnClickListeners()) {
                    if (c.isEnabled()) {
                        // From and to are both half the width, so touch sends a tap with no
                        // movement at the view's centre.
                        touch(v, v.getWidth() / 2f, v.getWidth() / 2f);
                    } else {
                        System.out.println("---- not enabled");
                    }
                    return;
                }
            }
            // With no listener in the chain, the touch is still sent, so views that handle touches
            // directly still receive it.
            touch(v, v.getWidth() / 2f, v.getWidth() / 2f);
        }

        /** The open dialog; none once its activity has finished (the phone removes its window). */
        private Dialog openDialog() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            Context owner = dialog == null ? null : dialog.getContext();
            // Unwraps ContextWrappers until an Activity or a context that is no wrapper is
            // reached, to find the dialog's owning activity.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Only the latest dialog is checked; it counts when showing and its activity is not
            // finishing.
            return dialog != null && dialog.isShowing() && !(owner instanceof Activity && ((Activity) owner).isFinishing()) ? dialog : null;
        }

        private int id(String name) {
            // Returns 0 when the name is not an id resource of the app's package.
            return mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName());
        }

        /** The window a finger reaches, which covers those under it: a shown popup, else the open dialog, else the screen. */
        private View window() {
            // A popup comes before a dialog, and a dialog before the screen, matching what covers
            // what.
            return popup() != null ? popup() : openDialog() != null ? openDialog().getWindow().getDecorView() : mActivity.getWindow().getDecorView();
        }

        /** The n-th view with that id that a finger reaches. */
        private View find(String idName, int n) {
            List<View> views = new ArrayList<>();
            int id = id(idName);
            // collect walks the tree depth-first from the top window, so n counts matching views
            // in that order.
            collect(window(), v -> v.getId() == id, views);
            return n < views.size() ? views.get(n) : null;
        }

        /** Collects the wanted views that a finger reaches: shown, not under an open drawer, on the screen. */
        private void collect(View v, Predicate<View> wanted, List<View> out) {
            // An invisible or gone view hides its whole subtree.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            // A matching view must also be reachable, i.e. its centre must be on screen inside
            // every parent.
            if (wanted.test(v) && reachable(v)) {
                out.add(v);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    // When a DrawerLayout's start drawer is open, its first child (the content
                    // under the drawer) is skipped.
                    if (!(v instanceof DrawerLayout) || i > 0 || !((DrawerLayout) v).isDrawerOpen(Gravity.START)) {
                        collect(((ViewGroup) v).getChildAt(i), wanted, out);
                    }
                }
            }
        }

        /** Whether the view, brought on screen as a finger scrolls, has its centre within each view that holds it (not on another pager page). */
        private boolean reachable(View v) {
            // With immediate set, the parents scroll at once to bring the view on screen, so the
            // positions read next are the scrolled ones.
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            int[] at = position(v);
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                int[] box = position(p);
                // The view's centre must lie inside each ancestor's box; e.g. a view on another
                // pager page sits a screen width to the side and fails.
                if (!new Rect(box[0], box[1], box[0] + p.getWidth(), box[1] + p.getHeight()).contains(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2)) {
                    return false;
                }
            }
            return true;
        }

        /** The first view showing that text (line breaks read as spaces) that a finger reaches. */
        private View findText(View root, String text) {
            List<View> views = new ArrayList<>();
            // Line breaks with their surrounding spaces read as one space, so "Sign\n in" matches
            // "Sign in".
            collect(root, v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).replaceAll("\\s*\\R\\s*", " ")), views);
            return views.isEmpty() ? null : views.get(0);
        }

        private void start(Intent intent) throws Exception {
            // The component's class must be an Activity on this class path, or asSubclass throws.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!mStack.isEmpty()) {
                // The current top is paused and stopped first; with CLEAR_TASK the whole old stack
                // is then destroyed.
                mStack.peekLast().pause().stop();
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!mStack.isEmpty()) {
                        mStack.pollLast().destroy();
                    }
                }
            }
            // setup builds the activity and takes it through create, start and resume until
            // visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            mStack.addLast(controller);
            mActivity = controller.get();
            // Runs the new activity's work and then follows any activities it starts in turn.
            settle();
            follow();
        }

        /** Destroys the activities that finished (with finishAffinity, every one below it in the task), under others too, and shows the one below them again. */
        private void popFinished() throws Exception {
            boolean below = false;
            // Walks from the top down; from the finishAffinity caller onward, each activity is
            // forced to finishing through its mFinished field.
            for (Iterator<ActivityController<? extends Activity>> it = mStack.descendingIterator(); it.hasNext(); ) {
                Activity a = it.next().get();
                below |= a == DeviceActivity.sAffinity;
                if (below) {
                    ReflectionHelpers.setField(a, "mFinished", true);
                }
            }
            DeviceActivity.sAffinity = null;
            boolean popped = false;
            // Pops finishing activities off the top; only the first, the shown one, is paused and
            // stopped, since those under it were already stopped.
            while (!mStack.isEmpty() && mStack.peekLast().get().isFinishing()) {
                ActivityController<? extends Activity> c = mStack.pollLast();
                (popped ? c : c.pause().stop()).destroy();
                popped = true;
            }
            // Finishing activities buried under live ones are destroyed in place, without pause or
            // stop.
            for (ActivityController<? extends Activity> c : new ArrayList<>(mStack)) {
                if (c != mStack.peekLast() && c.get().isFinishing()) {
                    mStack.remove(c);
                    c.destroy();
                }
            }
            // When the top changed, the new top is restarted, resumed and settled, and anything it
            // starts is followed.
            if (popped && !mStack.isEmpty()) {
                mActivity = mStack.peekLast().restart().resume().get();
                settle();
                follow();
            }
        }

        /** Runs the main looper, its clock moving on with real time, while background threads work (2.5 s). */
        private void settle() throws InterruptedException {
            // 25 rounds of 100 ms looper time and 100 ms real sleep move both clocks on about 2.5
            // s, so background threads and main-looper tasks advance together.
            for (int i = 0; i < 25; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                frame();
                Thread.sleep(100);
            }
            // The last idle runs whatever became due during the final sleep.
            ShadowLooper.idleMainLooper();
        }

        /** A frame the device draws: running scrolls and animations (a drawer's, a pager's) move on, as on each draw. */
        private void frame() {
            // Time since the last frame, by the same uptime clock the looper moves on.
            long elapsed = SystemClock.uptimeMillis() - mClock;
            mClock += elapsed;
            // Only the activity's window is framed; dialog and popup windows get no computeScroll
            // or video time.
            frame(mActivity.getWindow().getDecorView(), elapsed);
        }

        private void frame(View v, long elapsed) {
            // computeScroll advances scroller-driven motion, such as a drawer sliding or a pager
            // settling, by the time the clock has moved.
            v.computeScroll();
            if (v instanceof VideoView) {
                play((VideoView) v, elapsed);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    frame(((ViewGroup) v).getChildAt(i), elapsed);
                }
            }
        }

        /** A video view prepares its new source as 30 s media (as the host's MediaPlayer does), plays on and completes. */
        private void play(VideoView v, long elapsed) {
            ShadowVideoView video = Shadows.shadowOf(v);
            String source = video.getVideoURIString() != null ? video.getVideoURIString() : video.getVideoPath();
            // A view is prepared once per new source and only once it has an OnPreparedListener.
            // The WeakHashMap drops views that are no longer referenced.
            if (source != null && !source.equals(mVideos.get(v)) && video.getOnPreparedListener() != null) {
                mVideos.put(v, source);
                video.setDuration(30000);
                v.seekTo(0);
                video.getOnPreparedListener().onPrepared(new MediaPlayer());
            } else if (source != null && v.isPlaying()) {
                // Moves the position on by the elapsed time, capped at 30000 ms; e.g. 29900 plus
                // 250 reaches 30000, so the video pauses and completes.
                v.seekTo((int) Math.min(30000, v.getCurrentPosition() + elapsed));
                if (v.getCurrentPosition() == 30000) {
                    v.pause();
                    if (video.getOnCompletionListener() != null) {
                        video.getOnCompletionListener().onCompletion(new MediaPlayer());
                    }
                }
            }
        }

        /** Starts the activity that the current one asked for, as the system would; tells of intents for other apps. */
        private void follow() throws Exception {
            // Drains every started intent. A null component means an implicit intent for another
            // app; otherwise start runs, which changes mActivity, so the next intent is read from
            // the new top.
            Intent next = Shadows.shadowOf(mActivity).getNextStartedActivity();
            while (next != null) {
                if (next.getComponent() == null) {
                    System.out.println("=> intent for another app: " + next.getAction() + " " + next.getData());
                    answer(next);
                } else {
                    System.out.println("=> starting " + next.getComponent().getClassName());
                    start(next);
                }
                next = Shadows.shadowOf(mActivity).getNextStartedActivity();
            }
        }

        private void show() {
            // While home, only the notifications and help are printed.
            if (mHome) {
                System.out.println("==== home screen (the app is in the background)");
                notifications(true);
                System.out.println(HELP);
                return;
            }
            View root = mActivity.getWindow().getDecorView();
            // Measured at exactly mWidth × mHeight and laid out from 0,0, so printed views and
            // touch coordinates match the screen.
            root.measure(View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, mWidth, mHeight);
            System.out.println("==== " + mActivity.getClass().getSimpleName());
            print(root, "");
            Dialog dialog = openDialog();
            if (dialog != null) {
                System.out.println("---- dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
            showPopup();
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            // A toast is printed only when its text differs from the previous one; the same text
            // twice in a row prints once.
            if (toast != null && !toast.toString().equals(mLastToast)) {
                System.out.println("---- toast: " + toast);
            }
            mLastToast = toast == null ? null : toast.toString();
            notifications(true);
            System.out.println(HELP);
        }

        private void print(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            String name = "";
            // Only positive ids are named; ids with no resource entry throw, and their name is
            // left blank.
            if (v.getId() > 0) {
                try {
                    name = " #" + v.getResources().getResourceEntryName(v.getId());
                } catch (Exception e) {
                    name = "";
                }
            }
            String text = "";
            if (v instanceof EditText) {
                // Edit fields show their text in brackets, even when empty, and their hint when
                // set.
                text = " [" + ((EditText) v).getText() + "]" + (((EditText) v).getHint() != null ? " hint=" + ((EditText) v).getHint() : "");
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                text = " \"" + ((TextView) v).getText() + "\"";
            }
            if (v instanceof CompoundButton) {
                text += ((CompoundButton) v).isChecked() ? " (on)" : " (off)";
            }
            // A web view adds its page text and its onclick lines below.
            text += v instanceof WebView ? page((WebView) v, indent) : "";
            // Views with neither a name nor text are not printed, but their children still are.
            if (!name.isEmpty() || !text.isEmpty()) {
                System.out.println(indent + v.getClass().getSimpleName() + name + text);
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    // A DrawerLayout's drawers are printed only while the start drawer is open;
                    // its content, child 0, is always printed.
                    if (!(g instanceof DrawerLayout) || i == 0 || ((DrawerLayout) g).isDrawerOpen(Gravity.START)) {
                        print(g.getChildAt(i), indent + "  ");
                    }
                }
            }
        }

        /** A shown web view's page text (tags dropped; a URL as it is) and, below it, each element with an onclick. */
        private String page(WebView w, String indent) {
            String page = ((DeviceWebView) Shadow.extract(w)).mPage;
            // The page text goes in quotes after the web view's name.
            StringBuilder out = new StringBuilder(" \"" + pageText(page) + "\"");
            // Each onclick element goes on its own line, e.g. <button
            // onclick="App.go(1)">Go</button> prints: onclick "Go": App.go(1).
            for (Matcher m = ONCLICK.matcher(page); m.find(); ) {
                out.append("\n").append(indent).append("  onclick \"").append(pageText(m.group(4))).append("\": ").append(m.group(3));
            }
            return out.toString();
        }

        private static String pageText(String html) {
            // Script and style blocks are removed before parsing. Whitespace and the object
            // replacement character that fromHtml puts for images are collapsed to one space. So
            // "<p>Hi</p><p>there</p>" gives "Hi there".
            return Html.fromHtml(html.replaceAll("(?is)<(script|style)\\b.*?</\\1>", ""), Html.FROM_HTML_MODE_LEGACY)
                    .toString().replaceAll("[\\s\\uFFFC]+", " ").trim();
        }

        /** Taps the element with that text on a shown page: runs its onclick as the page's script would. */
        private boolean tapPage(String text) {
            List<View> pages = new ArrayList<>();
            collect(window(), WebView.class::isInstance, pages);
            for (View w : pages) {
                // An onclick element whose text matches runs its script; otherwise a page whose
                // whole text matches is tapped at its centre.
                for (Matcher m = ONCLICK.matcher(((DeviceWebView) Shadow.extract(w)).mPage); m.find(); ) {
                    if (text.equals(pageText(m.group(4)))) {
                        runScript((WebView) w, m.group(3));
                        return true;
                    }
                }
                if (text.equals(pageText(((DeviceWebView) Shadow.extract(w)).mPage))) {
                    touch(w, w.getWidth() / 2f, w.getWidth() / 2f);
                    return true;
                }
            }
            return false;
        }

        /**
         * Runs a call Name.method(args) (numbers, quoted strings) to an object the app added with
         * addJavascriptInterface, on a thread of its own as the page's JavaScript bridge does.
         */
        private void runScript(WebView w, String script) {
            // The whole script must be one call Name.method(args) with an optional semicolon; e.g.
            // "App.open('x', 2);" gives App, open and "'x', 2".
            Matcher call = Pattern.compile("\\s*(\\w+)\\.(\\w+)\\((.*)\\)\\s*;?\\s*").matcher(script);
            // Nothing runs unless JavaScript is enabled and an interface was added under that
            // name.
            Object target = call.matches() && w.getSettings().getJavaScriptEnabled()
                    ? ((DeviceWebView) Shadow.extract(w)).getJavascriptInterface(call.group(1)) : null;
            if (target == null) {
                return;
            }
            List<String> args = new ArrayList<>();
            // Splits on commas outside quotes, removing the quotes; e.g. "'a,b', 3" gives ["a,b",
            // "3"]. The loop stops at the empty match at the end.
            for (Matcher a = Pattern.compile("\\s*('[^']*'|\"[^\"]*\"|[^,]+?)\\s*(,|$)").matcher(call.group(3)); a.find() && !a.group(1).isEmpty(); ) {
                args.add(a.group(1).matches("['\"].*") ? a.group(1).substring(1, a.group(1).length() - 1) : a.group(1));
            }
            for (Method m : target.getClass().getMethods()) {
                // The first public method with that name, that many parameters and
                // @JavascriptInterface is called; others are ignored.
                if (m.getName().equals(call.group(2)) && m.getParameterCount() == args.size() && m.isAnnotationPresent(JavascriptInterface.class)) {
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++) {
                        Class<?> type = m.getParameterTypes()[i];
                        String a = args.get(i);
                        // Numbers are parsed as double first, so "2.7" becomes 2 for an int; any
                        // other parameter type gets a Double.
                        values[i] = type == String.class ? a : type == int.class || type == Integer.class ? (int) Double.parseDouble(a)
                                : type == long.class || type == Long.class ? (long) Double.parseDouble(a)
                                : type == boolean.class || type == Boolean.class ? Boolean.valueOf(a) : Double.valueOf(a);
                    }
                    // Joined right away, so the call has finished before runScript returns; invoke
                    // wraps the app's exception, so its cause is printed.
                    Thread bridge = new Thread(() -> {
                        try {
                            m.invoke(target, values);
                        } catch (Exception e) {
                            System.out.println("---- page script error: " + e.getCause());
                        }
                    });
                    bridge.start();
                    try {
                        bridge.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return;
                }
            }
        }

        /**
         * A finger on the view, brought on screen first: down at fromX (pixels from its left, at half its height), moving
         * in small steps to toX, up there; sent to the window that shows it.
         */
        private void touch(View v, float fromX, float toX) {
            // The view is scrolled on screen before its position is read, so the events hit where
            // it is now shown.
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            View root = v.getRootView();
            int[] at = position(v);
            float y = at[1] + v.getHeight() / 2f;
            // Every event of the gesture shares this down time.
            long down = SystemClock.uptimeMillis();
            // The first event is DOWN, then MOVE in 4 px steps until last equals toX. From 10 to
            // 20 sends DOWN 10, MOVE 14, 18, 20, then UP; equal ends give only DOWN and UP.
            for (float x = fromX, last = Float.NaN; last != toX; last = x, x = toX > x ? Math.min(x + 4, toX) : Math.max(x - 4, toX)) {
                MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), Float.isNaN(last) ? MotionEvent.ACTION_DOWN
                        : MotionEvent.ACTION_MOVE, at[0] + x, y, 0);
                e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                root.dispatchTouchEvent(e);
                e.recycle();
            }
            MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + toX, y, 0);
            up.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            root.dispatchTouchEvent(up);
            up.recycle();
        }

        /**
         * The keyboard's action key (search, done, go, next...) on a text field, sent through the field's input connection
         * as a keyboard sends it; an Enter key where the field asks for no action.
         */
        private void imeAction(View v) {
            if (!(v instanceof TextView)) {
                return;
            }
            // Focus comes first; onCreateInputConnection fills info with the field's options.
            v.requestFocus();
            EditorInfo info = new EditorInfo();
            InputConnection connection = v.onCreateInputConnection(info);
            if (connection == null) {
                System.out.println("---- no keyboard for this view");
            } else if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
                connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            } else {
                // A custom action label means actionId names the action; otherwise the action bits
                // of imeOptions are used.
                connection.performEditorAction(info.actionLabel != null ? info.actionId : info.imeOptions & EditorInfo.IME_MASK_ACTION);
            }
        }

        /** The view showing that text (line breaks read as spaces) in the window on top; a list there scrolled to it. */
        private View findShown(String text) {
            View v = findText(window(), text);
            // Falls back to scrolling the window's lists when no reachable view shows the text.
            return v != null ? v : scrollTo(window(), text);
        }

        /** Scrolls each shown list through its items, as a finger would, to the one showing the text; else back where it was. */
        private View scrollTo(View root, String text) {
            List<View> lists = new ArrayList<>();
            collect(root, v -> v instanceof AbsListView || v instanceof RecyclerView, lists);
            for (View list : lists) {
                RecyclerView recycler = list instanceof RecyclerView ? (RecyclerView) list : null;
                // The item count comes from the list or the recycler's adapter, 0 without an
                // adapter; first is the position to return to afterwards.
                int count = recycler == null ? ((AbsListView) list).getCount() : recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
                int first = recycler == null ? ((AbsListView) list).getFirstVisiblePosition()
                        : recycler.getChildCount() == 0 ? 0 : recycler.getChildAdapterPosition(recycler.getChildAt(0));
                // Runs count + 1 times: positions 0 to count - 1 are searched, and the last round
                // only scrolls back to first. With 3 items it selects 0, 1, 2, then first.
                for (int i = 0; i <= count; i++) {
                    int position = i < count ? i : Math.max(first, 0);
                    if (recycler == null) {
                        ((AbsListView) list).setSelection(position);
                    } else {
                        recycler.scrollToPosition(position);
                    }
                    // Measures and lays out again at the current size, so the scroll takes effect
                    // before the list is searched.
                    root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
                    root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
                    // The search stays inside this list, so a match elsewhere on screen is not
                    // taken.
                    View v = i < count ? findText(list, text) : null;
                    if (v != null) {
                        return v;
                    }
                }
            }
            return null;
        }

        /** The shown popup window (a spinner's choices, a popup menu), or null. */
        private View popup() {
            // The root of the popup's content is the window a finger reaches.
            return popupWindow() == null ? null : popupWindow().getContentView().getRootView();
        }

        private PopupWindow popupWindow() {
            // Only the latest popup is considered, and only while it is showing.
            PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() ? popup : null;
        }

        private void showPopup() {
            if (popup() != null) {
                System.out.println("---- popup");
                print(popup(), "");
            }
        }

        /** Drags the seek bar's thumb to the value as a finger does (the nearest value a pixel gives). */
        private void seek(AbsSeekBar bar, int value) {
            // The track is the bar's width less its padding.
            float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            // The range is at least 1, so a bar whose max equals its min does not divide by zero.
            float range = Math.max(1, bar.getMax() - bar.getMin());
            // Drags from the current value's pixel to the target's; e.g. a 1000 px track with 0 to
            // 100, from 20 to 50, drags from 200 to 500 px.
            touch(bar, bar.getPaddingLeft() + width * (bar.getProgress() - bar.getMin()) / range,
                    bar.getPaddingLeft() + width * (value - bar.getMin()) / range);
        }

        /** Where the view is in the window that shows it. */
        private int[] position(View v) {
            int[] at = new int[2];
            int[] origin = new int[2];
            v.getLocationInWindow(at);
            v.getRootView().getLocationInWindow(origin);
            // Subtracting the root's location gives coordinates relative to the root view, which
            // touch dispatches to.
            return new int[] {at[0] - origin[0], at[1] - origin[1]};
        }
    }
}
