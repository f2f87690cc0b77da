package com.selterio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the app as its host would: the back-end stand-in, then the manifest's launcher activity under Robolectric,
 * following the activities it starts and printing each screen. Then reads commands from standard input:
 * tap ID | type ID TEXT | back | show | quit.  Run: mvn -q test-compile exec:java
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private Activity mActivity;
        /** The back stack: the activities started and not yet finished, the shown one last. */
        private final java.util.ArrayDeque<ActivityController<? extends Activity>> mStack = new java.util.ArrayDeque<>();

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            String base = StubServer.start(Integer.getInteger("port", 18080));
            AppConfigSettings.getInstance().setConfigApiUrl(base + "/config");
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            ShadowApplication shadowApp = Shadows.shadowOf(app);
            if (info.requestedPermissions != null) {
                shadowApp.grantPermissions(info.requestedPermissions);
            }
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            show(start(launch));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                String[] cmd = line.trim().split("\\s+", 3);
                if (cmd[0].equals("quit")) {
                    break;
                } else if (cmd[0].equals("back")) {
                    mActivity.onBackPressed();
                } else if (cmd[0].equals("tap") && cmd.length > 1) {
                    View v = find(cmd[1]);
                    if (v != null) {
                        v.performClick();
                    }
                } else if (cmd[0].equals("type") && cmd.length > 2) {
                    View v = find(cmd[1]);
                    if (v instanceof TextView) {
                        ((TextView) v).setText(cmd[2]);
                    }
                }
                settle();
                follow();
                popFinished();
                if (mStack.isEmpty()) {
                    System.out.println("==== the app has closed");
                    break;
                }
                show(mActivity);
            }
        }

        /** Destroys the activities that finished and shows the one below them again. */
        private void popFinished() throws Exception {
            boolean popped = false;
            while (!mStack.isEmpty() && mStack.peekLast().get().isFinishing()) {
                mStack.pollLast().pause().stop().destroy();
                popped = true;
            }
            mStack.removeIf(c -> c != mStack.peekLast() && c.get().isFinishing());
            if (popped && !mStack.isEmpty()) {
                mActivity = mStack.peekLast().restart().resume().get();
                settle();
                follow();
            }
        }

        private Activity start(Intent intent) throws Exception {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!mStack.isEmpty()) {
                mStack.peekLast().pause().stop();
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!mStack.isEmpty()) {
                        mStack.pollLast().destroy();
                    }
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            mStack.addLast(controller);
            mActivity = controller.get();
            settle();
            follow();
            return mActivity;
        }

        /** Runs the main looper, its clock moving on with real time, while background threads work (2.5 s). */
        private void settle() throws InterruptedException {
            for (int i = 0; i < 25; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            ShadowLooper.idleMainLooper();
        }

        /** Starts the activity that the current one asked for, as the system would. */
        private void follow() throws Exception {
            Intent next = Shadows.shadowOf(mActivity).getNextStartedActivity();
            while (next != null && next.getComponent() != null) {
                System.out.println("=> starting " + next.getComponent().getClassName());
                start(next);
                next = Shadows.shadowOf(mActivity).getNextStartedActivity();
            }
        }

        private View find(String idName) {
            int id = mActivity.getResources().getIdentifier(idName, "id", mActivity.getPackageName());
            View v = id == 0 ? null : mActivity.getWindow().getDecorView().findViewById(id);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && id != 0 && dialog.findViewById(id) != null) {
                v = dialog.findViewById(id);
            }
            if (v == null) {
                System.out.println("no view " + idName);
            }
            return v;
        }

        private void show(Activity activity) {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            System.out.println("==== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
            print(root, "");
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("---- dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
            System.out.println("> tap ID | type ID TEXT | back | quit");
        }

        private void print(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            String name = "";
            if (v.getId() > 0) {
                try {
                    name = " #" + v.getResources().getResourceEntryName(v.getId());
                } catch (Exception e) {
                    name = "";
                }
            }
            String text = "";
            if (v instanceof EditText) {
                text = " [" + ((EditText) v).getText() + "]" + (((EditText) v).getHint() != null ? " hint=" + ((EditText) v).getHint() : "");
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                text = " \"" + ((TextView) v).getText() + "\"";
            }
            if (!name.isEmpty() || !text.isEmpty()) {
                System.out.println(indent + v.getClass().getSimpleName() + name + text);
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    print(g.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
