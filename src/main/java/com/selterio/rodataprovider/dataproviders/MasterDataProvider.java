/*
 * Fetches a package's metadata JSON, either over HTTP from the configured base URL or from a local
 * file. It writes the data into the package, content, mapping and price tables in one SQLite
 * transaction. getData runs the fetch and store on a new thread, then posts the outcome to the
 * main thread through RODataProviderNotifierFactory. A per-package time stamp kept in
 * SharedPreferences is sent with each request and replaced after each full store; resetTimeStamps
 * clears them. Preferences need a context from getInstance or MainApplication.sContext before use.
 */
package com.selterio.rodataprovider.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selterio.MainApplication;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.models.ROSettings;
import com.selterio.featurecontrollers.DatabaseManager;
import com.selterio.rodataprovider.data.database.BaseTable;
import com.selterio.rodataprovider.data.database.ContentInfoTable;
import com.selterio.rodataprovider.data.database.MappingTable;
import com.selterio.rodataprovider.data.database.PackageTable;
import com.selterio.rodataprovider.data.database.PriceTable;
import com.selterio.rodataprovider.data.models.ContentInfo;
import com.selterio.rodataprovider.data.models.JsonModel;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.PackageConfig;
import com.selterio.rodataprovider.data.models.PackagePlansPricesMapping;
import com.selterio.rodataprovider.data.models.Price;
import com.selterio.rodataprovider.notification.RODataProviderNotifierFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the metadata of a package (its tree, contents, prices and config) into the tables, from
 * the server or, for data source 1, from metadata.json in the chosen content folder. The result
 * goes to notifier 10011: event 10103 when stored, 10104 with an error code otherwise.
 */
public class MasterDataProvider {

    /**
     * Id of the notifier that getData reports to.
     */
    public static final int NOTIFIER_ID = 10011;
    public static final int EVENT_METADATA_LOADED = 10103;
    public static final int EVENT_METADATA_ERROR = 10104;
    /**
     * Error codes sent as the data of EVENT_METADATA_ERROR.
     */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_FORMAT = 2;
    private static final String PREFERENCE_NAME = "MasterDataProvider";
    private static final String METADATA_PATH = "METADATA_PATH";
    /**
     * Prefix of the per-package key, for example "TIME_STAMP_42" for package "42".
     */
    private static final String TIME_STAMP = "TIME_STAMP_";

    private static MasterDataProvider sInstance;
    /**
     * Holds the application context, so keeping it in a static field does not keep an activity
     * alive.
     */
    private static Context sContext;

    private MasterDataProvider() {
    }

    public static synchronized MasterDataProvider getInstance(Context iContext) {
        // A null context keeps the one saved before, so later callers may pass null.
        if (iContext != null) {
            sContext = iContext.getApplicationContext();
        }
        if (sInstance == null) {
            sInstance = new MasterDataProvider();
        }
        return sInstance;
    }

    /**
     * @return the app context (the one given to getInstance, else the application's)
     */
    public static Context getContext() {
        // Uses MainApplication.sContext whenever it is set; the context saved by getInstance is
        // used only when it is null.
        return MainApplication.sContext != null ? MainApplication.sContext : sContext;
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void setMetadataPath(String iPath) {
        // apply writes to disk in the background, but readLocalMetadata sees the new value at once
        // from the in-memory preferences.
        getPreferences().edit().putString(METADATA_PATH, iPath).apply();
    }

    /**
     * Forgets the time stamps of the stored metadata, so every package is fetched in full again.
     */
    public void resetTimeStamps() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Keys are read from the preferences while the removals collect in the editor, so the
        // iteration is not disturbed by the removals.
        for (String key : getPreferences().getAll().keySet()) {
            if (key.startsWith(TIME_STAMP)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Loads the metadata of iPackageId in the background and reports on notifier 10011.
     */
    public void getData(final String iPackageId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 0 means success; any other value is sent as the error.
                int error = 0;
                try {
                    // Source 1 reads the local file without using iPackageId, but store still
                    // files the result under iPackageId.
                    String text = ConfigProvider.getInstance().getDataProviderSource() == 1
                            ? readLocalMetadata() : fetch(iPackageId);
                    // null comes from httpRequest when the answer is not 200.
                    if (text == null) {
                        error = ERROR_NETWORK;
                    } else {
                        store(iPackageId, new JSONObject(text));
                    }
                } catch (org.json.JSONException e) {
                    error = ERROR_FORMAT;
                } catch (Exception e) {
                    // Any other failure, including I/O errors, timeouts and database errors,
                    // reports ERROR_NETWORK.
                    android.util.Log.w("MasterDataProvider", e);
                    error = ERROR_NETWORK;
                }
                final int errorCode = error;
                // Listeners are called on the main thread, so they may update views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Success sends null data; failure sends the boxed error code.
                        RODataProviderNotifierFactory.getInstance().getNotifier(NOTIFIER_ID).eventNotify(
                                errorCode == 0 ? EVENT_METADATA_LOADED : EVENT_METADATA_ERROR,
                                errorCode == 0 ? null : Integer.valueOf(errorCode));
                    }
                });
            }
        }).start();
    }

    private String readLocalMetadata() throws Exception {
        // Falls back to ROSettings' content data path when no path was set with setMetadataPath.
        String path = getPreferences().getString(METADATA_PATH, ROSettings.getInstance().getContentDataPath());
        return read(new FileInputStream(new File(path, "metadata.json")));
    }

    private String fetch(String iPackageId) throws Exception {
        // The timestamp parameter is empty until a store completes for this package, and the
        // locale becomes "null" when ROSettings has none.
        Uri uri = Uri.parse(ConfigProvider.getInstance().getCompleteBaseUrl() + "/metadata").buildUpon()
                .appendQueryParameter("packageId", iPackageId)
                .appendQueryParameter("timestamp", getPreferences().getString(TIME_STAMP + iPackageId, ""))
                .appendQueryParameter("locale", String.valueOf(ROSettings.getInstance().getUserLocale()))
                .build();
        return httpRequest("GET", uri.toString());
    }

    /**
     * @return the body of a 200 answer to iMethod iUrl, else null
     */
    public static String httpRequest(String iMethod, String iUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(iUrl).openConnection();
        connection.setRequestMethod(iMethod);
        // Allows 15 s to connect and 30 s between reads; going over either throws, which getData
        // reports as ERROR_NETWORK.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Any status other than 200, for example 204 or 304, yields null.
            return connection.getResponseCode() == 200 ? read(connection.getInputStream()) : null;
        } finally {
            // Runs only after read has consumed and closed the body.
            connection.disconnect();
        }
    }

    private static String read(InputStream iStream) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops at the end of the stream, where read returns -1.
            for (int n; (n = iStream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the stream whether the read succeeded or failed.
            iStream.close();
        }
    }

    /**
     * Replaces the stored metadata of the package tree iPackageId ("-1": of all packages) with iMetadata:
     * {"timestamp", "notModified", "packages", "contentInfos", "prices", "mappings", "packageConfig"}; the
     * keys of each row are the field names of its model without the "m".
     */
    synchronized void store(String iPackageId, JSONObject iMetadata) throws Exception {
        // A not-modified answer leaves the tables and the time stamp as they are and only reloads
        // the current package's config.
        if (iMetadata.optBoolean("notModified")) {
            ConfigProvider.getInstance().loadPackageConfig(LicenseSettings.getInstance().getCurrentPackageId());
            return;
        }
        JSONArray packages = iMetadata.optJSONArray("packages");
        // A full answer must list packages; without them, nothing is deleted.
        if (packages == null) {
            throw new org.json.JSONException("no packages");
        }
        android.database.sqlite.SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // All deletes and saves commit together. An exception skips setTransactionSuccessful, so
        // endTransaction rolls everything back and the old rows stay.
        db.beginTransaction();
        try {
            // When iPackageId equals the default id, null clauses and arguments are passed instead
            // of the tree filter.
            boolean all = ConfigProvider.DEFAULT_PACKAGE_ID.equals(iPackageId);
            // The tree is the root package itself plus every row whose rootPkgId is that root.
            String tree = all ? null : "rootPkgId = ? OR id = ?";
            String[] args = all ? null : new String[]{iPackageId, iPackageId};
            // Selects content and mapping rows by whether their package belongs to the tree.
            String inTree = all ? null : "packageId IN (SELECT id FROM " + PackageTable.TABLE_NAME + " WHERE " + tree + ")";
            // Content infos and mappings are deleted before packages because their subquery reads
            // the package table; after the package delete, it would match nothing and their rows
            // would stay.
            new ContentInfoTable().delete(inTree, args);
            new MappingTable().delete(inTree, args);
            new PackageTable().delete(tree, args);
            for (int i = 0; i < packages.length(); i++) {
                // A row of another tree that the answer names (the other free packages' roots) replaces its stored copy.
                JSONObject row = packages.getJSONObject(i);
                // For example, a row with id "5" and rootPkgId "9" removes a stored "5"/"9" row
                // outside the deleted tree before saveAll inserts it again, so no duplicate
                // remains.
                new PackageTable().delete("id = ? AND rootPkgId = ?", new String[]{row.optString("id"), row.optString("rootPkgId")});
            }
            // Packages are saved before contents and mappings, and each row is built by its model
            // class through JsonModel.newInstance.
            saveAll(new PackageTable(), Package.class, packages);
            saveAll(new ContentInfoTable(), ContentInfo.class, iMetadata.optJSONArray("contentInfos"));
            saveAll(new MappingTable(), PackagePlansPricesMapping.class, iMetadata.optJSONArray("mappings"));
            JSONArray prices = iMetadata.optJSONArray("prices");
            // Prices are not cleared per tree: each incoming price replaces only the stored row
            // with the same priceID, so prices missing from the answer stay.
            for (int i = 0; prices != null && i < prices.length(); i++) {
                Price price = new Price(prices.getJSONObject(i));
                new PriceTable().delete("priceID = ?", new String[]{String.valueOf(price.getPriceID())});
                new PriceTable().save(price);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The config is applied only after the commit, so a failed store leaves it unchanged.
        JSONObject packageConfig = iMetadata.optJSONObject("packageConfig");
        if (packageConfig != null) {
            ConfigProvider.getInstance().initPackageConfig(new PackageConfig(packageConfig));
            ConfigProvider.getInstance().loadPackageConfig(LicenseSettings.getInstance().getCurrentPackageId());
        }
        // Written last, so if anything before it throws, the old time stamp stays and the next
        // fetch sends it again; a missing "timestamp" stores "" because optString returns "".
        getPreferences().edit().putString(TIME_STAMP + iPackageId, iMetadata.optString("timestamp")).apply();
    }

    private static void saveAll(BaseTable iTable, Class<? extends JsonModel> iClass, JSONArray iRows) throws Exception {
        // A missing array arrives as null and saves nothing.
        for (int i = 0; iRows != null && i < iRows.length(); i++) {
            iTable.save(JsonModel.newInstance(iClass, iRows.getJSONObject(i)));
        }
    }
}
