/*
 * Hosts content fragments in a bare activity that satisfies the toolbar interface, and gives tests
 * helpers around it. seed loads a package file into the database and makes it the current package
 * with a chosen UI type, and reset undoes the config part afterwards. show builds the host and
 * attaches a fragment at once. texts and click first settle and lay out the window, then walk the
 * visible view tree, so assertions see text that posted work has filled in.
 */
package com.selterio.views.content.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevia.notification.EventNotifier;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.rodataprovider.data.database.ContentInfoTable;
import com.selterio.rodataprovider.data.database.PackageTable;
import com.selterio.rodataprovider.data.models.ContentInfo;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.PackageConfig;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.toolbarinterface.IToolbarManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Test host for the content screens: a toolbar-managing activity with a view_container.
 */
public class ContentTestHost extends AppCompatActivity implements IToolbarManager {

    /**
     * Held in a field so every getBackClickEventNotifier call returns the same instance.
     */
    private final EventNotifier mBackNotifier = new EventNotifier();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the AppCompat layout inflated below is styled
        // with it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_content_home);
    }

    /**
     * Stores the stand-in server's package (stubs/server/data/packages/ID.json) and makes it the
     * current one, shown with the given UI type.
     */
    public static void seed(String packageId, int uiType) throws Exception {
        // The path is relative to the test process's working directory; a missing file throws, as
        // does a JSON object without packages, contentInfos or packageConfig.
        JSONObject metadata = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/server/data/packages", packageId + ".json")), StandardCharsets.UTF_8));
        JSONArray packages = metadata.getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++) {
            new PackageTable().save(new Package(packages.getJSONObject(i)));
        }
        JSONArray contentInfos = metadata.getJSONArray("contentInfos");
        for (int i = 0; i < contentInfos.length(); i++) {
            new ContentInfoTable().save(new ContentInfo(contentInfos.getJSONObject(i)));
        }
        LicenseSettings.getInstance().setCurrentPackageId(packageId);
        com.selterio.data.models.ROSettings.getInstance().setShowOptionScreen(false);
        // put writes uiType into the parsed packageConfig object and returns that object, so the
        // file's own value is replaced before PackageConfig is built.
        ConfigProvider.getInstance().initPackageConfig(new PackageConfig(
                metadata.getJSONObject("packageConfig").put("uiType", uiType)));
    }

    /** Forgets the package UI settings and last screen, which singletons would keep for later tests. */
    public static void reset() {
        ConfigProvider.getInstance().loadPackageConfig(ConfigProvider.DEFAULT_PACKAGE_ID);
        ConfigProvider.getInstance().setLastViewedPackageScreen(-1);
    }

    public static ContentTestHost show(Fragment fragment) {
        ContentTestHost host = Robolectric.buildActivity(ContentTestHost.class).setup().get();
        // commitNow attaches the fragment before returning, so its views can be looked up right
        // away.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.view_container, fragment).commitNow();
        return host;
    }

    /** Texts of the shown text views, in view order, after the screen has settled and been laid out. */
    public static ArrayList<String> texts(Activity activity) {
        ArrayList<String> texts = new ArrayList<>();
        for (TextView view : shownTexts(activity)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Clicks the shown text (or its nearest clickable parent). */
    public static void click(Activity activity, String text) {
        for (TextView view : shownTexts(activity)) {
            if (text.contentEquals(view.getText())) {
                View target = view;
                // Climbs from the matched text to the first clickable ancestor, such as a row
                // wrapping a label; only the first match in view order is clicked.
                while (!target.isClickable()) {
                    target = (View) target.getParent();
                }
                target.performClick();
                return;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    private static ArrayList<TextView> shownTexts(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Three rounds of running main-thread work plus a fixed 1080 by 1920 measure and layout,
        // so views added or changed by posted work also get sizes and content.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
        ArrayList<TextView> views = new ArrayList<>();
        collect(decor, views);
        return views;
    }

    private static void collect(View view, ArrayList<TextView> views) {
        // A view that is INVISIBLE or GONE is skipped with all its children, and empty text views
        // are left out; the walk is depth-first, so the list follows view order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            views.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), views);
        }
    }

    @Override public void setToolbarTitle(String title) { }
    @Override public void setToolbarTitle(int titleResId) { }
    @Override public void showBackArrowHideDrawer() { }
    @Override public void showDrawerHideBackArrow() { }
    /**
     * The toolbar calls are no-ops and each getter returns a new, unattached view, which is enough
     * for fragments that only need the objects.
     */
    @Override public Object getAppBarView() { return new android.support.design.widget.AppBarLayout(this); }
    @Override public Object getTitleView() { return new TextView(this); }
    @Override public Object getLayoutForAddingCustomViews() { return new LinearLayout(this); }
    @Override public Object getLayoutForAddingExpandableViews() { return new LinearLayout(this); }
    @Override public Object getBackClickEventNotifier() { return mBackNotifier; }
    @Override public int getBackClickEventCategory() { return 100; }
    @Override public int getBackClickEventType() { return 1201; }
}
