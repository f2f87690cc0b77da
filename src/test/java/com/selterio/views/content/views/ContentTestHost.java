package com.selterio.views.content.views;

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

    public final EventNotifier mBackNotifier = new EventNotifier();
    public String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setId(R.id.ll_add_extra_views);
        getLayoutInflater().inflate(R.layout.fragment_content_home, root);
        setContentView(root);
    }

    /**
     * Stores the stand-in server's package (stubs/server/data/packages/ID.json) and makes it the
     * current one, shown with the given UI type.
     */
    public static void seed(String packageId, int uiType) throws Exception {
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
        ConfigProvider.getInstance().initPackageConfig(new PackageConfig(
                metadata.getJSONObject("packageConfig").put("uiType", uiType)));
    }

    public static ContentTestHost show(Fragment fragment) {
        ContentTestHost host = Robolectric.buildActivity(ContentTestHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.view_container, fragment).commitNow();
        texts(host);
        return host;
    }

    /** Texts of the shown text views, in view order. */
    public ArrayList<String> texts() {
        return texts(this);
    }

    public static ArrayList<String> texts(android.app.Activity activity) {
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
        ArrayList<String> texts = new ArrayList<>();
        collect(decor, texts);
        return texts;
    }

    /** Clicks the shown view whose text is the given one (or its nearest clickable parent). */
    public void click(String text) {
        click(this, text);
    }

    public static void click(android.app.Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        texts(activity);
    }

    private static void collect(View view, ArrayList<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override public void setToolbarTitle(String title) { mTitle = title; }
    @Override public void setToolbarTitle(int titleResId) { mTitle = getString(titleResId); }
    @Override public void showBackArrowHideDrawer() { }
    @Override public void showDrawerHideBackArrow() { }
    @Override public Object getAppBarView() { return new android.support.design.widget.AppBarLayout(this); }
    @Override public Object getTitleView() { return new TextView(this); }
    @Override public Object getLayoutForAddingCustomViews() { return findViewById(R.id.ll_add_extra_views); }
    @Override public Object getLayoutForAddingExpandableViews() { return new LinearLayout(this); }
    @Override public Object getBackClickEventNotifier() { return mBackNotifier; }
    @Override public int getBackClickEventCategory() { return 100; }
    @Override public int getBackClickEventType() { return 1201; }
}
