/*
 * The callbacks do not travel in the Intent. start() stores them in a static field, and onCreate
 * copies that field into the instance before handing the container and toolbar to the opener. Each
 * editor action on the search field runs search(), which gathers candidate packages and keeps
 * those whose name contains the query. The matches go to onDataAvailable. Search type 1 searches
 * the contents of the current license package; any other type walks the package tree.
 */
package com.evmevia.customsearch.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmevia.customsearch.views.controller.ISearchCallbacks;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ContentManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Search screen of the search module, opened by the app through SearchReflector. The opener shows
 * the results in this screen's container; this screen finds the packages whose name holds the
 * typed text.
 */
public class ScrSearch extends AppCompatActivity implements TextView.OnEditorActionListener {

    public static final String EXTRA_SEARCH_TYPE = "search_type";
    private static ISearchCallbacks sCallbacks;
    private ISearchCallbacks mCallbacks;
    private int mSearchType;

    public static void start(FragmentActivity activity, ISearchCallbacks callbacks, Object data, int searchType) {
        sCallbacks = callbacks;
        Intent intent = new Intent(activity, ScrSearch.class);
        intent.putExtra(EXTRA_SEARCH_TYPE, searchType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_search);
        mCallbacks = sCallbacks;
        // Defaults to 2 when the extra is absent, which takes the package-tree branch of search().
        mSearchType = getIntent().getIntExtra(EXTRA_SEARCH_TYPE, 2);
        ((EditText) findViewById(R.id.et_search)).setOnEditorActionListener(this);
        findViewById(R.id.iv_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (mCallbacks != null) {
            mCallbacks.onActivityCreated(this, R.id.search_container, findViewById(R.id.ll_search_toolbar));
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Any editor action, whatever its actionId, runs the search and is reported as handled, so
        // the field gets no default handling for it.
        search(view.getText().toString());
        return true;
    }

    public void search(String query) {
        // Trimmed and lowercased with the default locale, like each name below, so the match
        // ignores case.
        String text = query.trim().toLowerCase(Locale.getDefault());
        ArrayList<Package> candidates;
        if (mSearchType == 1) {
            String packageId = LicenseSettings.getInstance().getCurrentPackageId();
            candidates = ContentManager.getInstance().loadAllContents(packageId, packageId);
        } else {
            candidates = new ArrayList<>();
            // The setting limits the search to the purchased packages.
            if (getResources().getInteger(R.integer.SEARCH_IN_ALL_ONLY_PURCHASE) == 1) {
                // Adds each purchased package and all of its descendants. A package reachable
                // twice, e.g. a purchased package under another purchased one, is added twice and
                // can show twice in the results.
                for (Package purchased : PackageManager.getInstance().getAllPurchesedPacakges()) {
                    candidates.add(purchased);
                    collectPackages(purchased.getId(), candidates);
                }
            } else {
                // Walks down from parent id "-1" and collects every package reachable below it.
                collectPackages("-1", candidates);
            }
        }
        ArrayList<Package> results = new ArrayList<>();
        // An empty or blank query matches nothing, but onDataAvailable still receives the empty
        // list.
        if (!text.isEmpty() && candidates != null) {
            for (Package aPackage : candidates) {
                if (aPackage.getName() != null && aPackage.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    results.add(aPackage);
                }
            }
        }
        if (mCallbacks != null) {
            mCallbacks.onDataAvailable(results);
        }
        if (results.isEmpty()) {
            // When nothing matches, event 1231 also goes to notifier 117 of the main factory.
            ROMainNotifierFactory.getInstance().getNotifier(117).eventNotify(1231, null);
        }
    }

    /**
     * Depth-first: each child is added just before its own descendants, so the list is in
     * pre-order. A null child list ends that branch.
     */
    private void collectPackages(String parentId, ArrayList<Package> packages) {
        ArrayList<Package> children = PackageManager.getInstance().getPackagesByParentId(parentId);
        if (children != null) {
            for (Package child : children) {
                packages.add(child);
                collectPackages(child.getId(), packages);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tells the opener before teardown; the static callbacks stay set until the next start().
        if (mCallbacks != null) {
            mCallbacks.onActivityDestroyed();
        }
        super.onDestroy();
    }
}
