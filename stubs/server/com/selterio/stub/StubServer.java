// Stand-in for the app's back-end server, which can't be had: a small HTTP server on loopback that answers the
// app's calls from the data folder stubs/server/data. Licence calls are always refused; payment answers unpaid.
package com.selterio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    public interface Route {
        Object answer(Request iRequest) throws Exception;
    }

    public static class Request {
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final JSONObject body;
        /** The base URL as the client used it, e.g. http://localhost:18080/api */
        public final String base;

        Request(HttpExchange iExchange) throws Exception {
            path = iExchange.getRequestURI().getPath().substring(MAPPING.length() + 2);
            String raw = iExchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            String text = new String(readAll(iExchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            String host = iExchange.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "localhost:" + iExchange.getLocalAddress().getPort()) + "/" + MAPPING;
        }
    }

    public static final String MAPPING = "api";
    /** The package id under which the app loads the catalogue (GroupController.CATALOG_ID). */
    public static final String CATALOG_ID = "0";
    private static StubServer sServer;

    private final HttpServer mHttp;
    private final File mData = new File(System.getProperty("stub.data", "stubs/server/data"));
    private final Map<String, Route> mRoutes = new ConcurrentHashMap<>();
    /** Accounts registered while the server runs: e-mail -> account. */
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mPhotos = new ConcurrentHashMap<>();
    /** Recordings submitted while the server runs; an evaluation put here (RecordingEvaluation keys) evaluates one. */
    public final java.util.List<JSONObject> recordings = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final Map<Integer, JSONObject> evaluations = new ConcurrentHashMap<>();

    private StubServer(int iPort) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
        mHttp.createContext("/" + MAPPING + "/", this::handle);
        mHttp.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        route("config", this::config);
        route("metadata", this::metadata);
        route("app/version", this::appVersion);
        route("license/token", r -> error(403, "The licence token " + r.body.optString("token") + " is not valid."));
        route("license/validate", r -> error(403, r.body.optJSONArray("licenses") == null ? "No licences given."
                : r.body.getJSONArray("licenses").length() + " licence(s) could not be validated."));
        route("license/my", r -> ok(new JSONArray()).put("code", 0));
        route("payment/init", this::paymentInit);
        route("payment/subscribe", r -> error(402, "The payment was not completed."));
        route("payment/unsubscribe", r -> ok(new JSONObject().put("packageId", r.body.optString("packageId"))));
        route("user/photo", this::photo);
        route("user/login", this::login);
        route("user/register", this::register);
        route("user/forgotPassword", this::forgotPassword);
        route("user/changePassword", this::changePassword);
        route("user/update", this::updateUser);
        route("profile", r -> accounts.containsKey(r.query.get("userId")) ? user(accounts.get(r.query.get("userId"))) : null);
        route("logout", r -> "{}");
        route("recordings", this::recordings);
        route("recordings/submit", this::submitRecording);
        route("recordings/evaluation", this::evaluation);
        route("profile/photo/remove", r -> {
            accounts.getOrDefault(r.query.get("userId"), new JSONObject()).remove("photoUrl");
            return "{}";
        });
        try {
            JSONArray demoAccounts = readJson("accounts.json").getJSONArray("accounts");
            for (int i = 0; i < demoAccounts.length(); i++) {
                accounts.put(demoAccounts.getJSONObject(i).getString("userId"), demoAccounts.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Starts the server on loopback (iPort 0 = a free port).
     * @return its base URL; the app's config URL is this plus "/config"
     */
    public static synchronized String start(int iPort) throws IOException {
        stop();
        sServer = new StubServer(iPort);
        sServer.mHttp.start();
        return "http://localhost:" + sServer.mHttp.getAddress().getPort() + "/" + MAPPING;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.mHttp.stop(0);
            sServer = null;
        }
    }

    public static StubServer get() {
        return sServer;
    }

    public void route(String iPath, Route iRoute) {
        mRoutes.put(iPath, iRoute);
    }

    public static JSONObject ok(Object iData) throws Exception {
        return new JSONObject().put("code", 200).put("data", iData);
    }

    public static JSONObject error(int iCode, String iMessage) throws Exception {
        return new JSONObject().put("code", iCode).put("message", iMessage);
    }

    public JSONObject readJson(String iName) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(mData, iName).toPath()), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange iExchange) throws IOException {
        int status = 200;
        byte[] bytes;
        int whole = -1;
        try {
            Request request = new Request(iExchange);
            Object answer;
            if (request.path.startsWith("files/")) {
                answer = file(request.path.substring(6));
            } else {
                Route route = mRoutes.get(request.path);
                answer = route == null ? null : route.answer(request);
            }
            if (answer == null) {
                status = 404;
                bytes = new byte[0];
            } else {
                bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            // A file asked for from a byte on ("Range: bytes=FROM-") is answered 206 with the rest, as a web server does
            // (416 past its end), so a paused download resumes where it stopped.
            String range = iExchange.getRequestHeaders().getFirst("Range");
            if (answer instanceof byte[] && range != null && range.matches("bytes=\\d+-")) {
                whole = bytes.length;
                int from = Integer.parseInt(range.substring(6, range.length() - 1));
                status = from < whole ? 206 : 416;
                iExchange.getResponseHeaders().set("Content-Range", "bytes " + (from < whole ? from + "-" + (whole - 1) : "*") + "/" + whole);
                bytes = from < whole ? java.util.Arrays.copyOfRange(bytes, from, whole) : new byte[0];
            }
        } catch (Exception e) {
            status = 500;
            bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        iExchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = iExchange.getResponseBody();
        // -DdownloadSeconds=N: content files arrive over N seconds, as on a slow network, so a download can be watched.
        long pace = iExchange.getRequestURI().getPath().contains("/files/content/") ? Long.getLong("downloadSeconds", 0) * 1000 / Math.max(1, whole < 0 ? bytes.length : whole) : 0;
        if (pace == 0) {
            out.write(bytes);
        }
        for (int i = 0; pace > 0 && i < bytes.length; i++) {
            out.write(bytes[i]);
            out.flush();
            try {
                Thread.sleep(pace);
            } catch (InterruptedException e) {
                break;
            }
        }
        out.close();
    }

    private static byte[] readAll(InputStream iIn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = iIn.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private byte[] file(String iPath) throws IOException {
        if (mPhotos.containsKey(iPath)) {
            return mPhotos.get(iPath);
        }
        File file = new File(mData, "files/" + iPath).getCanonicalFile();
        boolean inside = file.getPath().startsWith(new File(mData, "files").getCanonicalPath());
        return inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** The app configuration, pointing the app back at this server as the client reached it. */
    private Object config(Request iRequest) throws Exception {
        JSONObject config = readJson("config.json");
        String hostPort = iRequest.base.substring(7, iRequest.base.lastIndexOf('/'));
        int colon = hostPort.lastIndexOf(':');
        return config.put("configUrl", iRequest.base + "/config").put("serverProtocol", "http")
                .put("serverIp", colon > 0 ? hostPort.substring(0, colon) : hostPort)
                .put("serverPort", colon > 0 ? hostPort.substring(colon + 1) : "")
                .put("serverMappingUrl", MAPPING).put("upgradeApiPath", "app/version");
    }

    /** The metadata of one package tree (or of all for packageId -1): the rows of data/packages/ID.json, with data/prices.json. */
    private Object metadata(Request iRequest) throws Exception {
        String packageId = iRequest.query.get("packageId");
        if (CATALOG_ID.equals(packageId)) {
            return catalog(iRequest);
        }
        File[] trees = new File(mData, "packages").listFiles();
        long stamp = new File(mData, "prices.json").lastModified();
        JSONObject answer = new JSONObject().put("packages", new JSONArray()).put("contentInfos", new JSONArray())
                .put("mappings", new JSONArray()).put("prices", readJson("prices.json").getJSONArray("prices"));
        boolean found = false;
        for (File tree : trees) {
            String rootId = tree.getName().replace(".json", "");
            if ("-1".equals(packageId) || rootId.equals(packageId)) {
                found = true;
                stamp = Math.max(stamp, tree.lastModified());
                JSONObject json = readJson("packages/" + tree.getName());
                for (String key : new String[]{"packages", "contentInfos", "mappings"}) {
                    JSONArray rows = json.getJSONArray(key);
                    for (int i = 0; i < rows.length(); i++) {
                        answer.getJSONArray(key).put(absoluteUrls(rows.getJSONObject(i), iRequest.base));
                    }
                }
                if (!"-1".equals(packageId)) {
                    answer.put("packageConfig", json.getJSONObject("packageConfig"));
                }
            }
        }
        if (!found) {
            return null;
        }
        // A free tree's answer also names the other free packages (their root rows), so the free package list shows them.
        if (!"-1".equals(packageId) && answer.getJSONArray("packages").getJSONObject(0).optInt("purchaseType") == 0) {
            for (File tree : trees) {
                JSONObject root = readJson("packages/" + tree.getName()).getJSONArray("packages").getJSONObject(0);
                if (root.optInt("purchaseType") == 0 && !root.getString("id").equals(packageId)) {
                    answer.getJSONArray("packages").put(absoluteUrls(root, iRequest.base));
                    stamp = Math.max(stamp, tree.lastModified());
                }
            }
        }
        String timestamp = String.valueOf(stamp);
        if (timestamp.equals(iRequest.query.get("timestamp"))) {
            return new JSONObject().put("timestamp", timestamp).put("notModified", true);
        }
        return answer.put("timestamp", timestamp).put("notModified", false);
    }

    /**
     * The catalogue as the metadata of tree CATALOG_ID: its groups (data/catalog.json), and below each group the root
     * rows of its packages with their plans and prices. Always sent in full: loading a package tree drops its row here.
     */
    private Object catalog(Request iRequest) throws Exception {
        JSONArray groups = readJson("catalog.json").getJSONArray("groups");
        JSONArray packages = new JSONArray();
        JSONArray mappings = new JSONArray();
        for (int g = 0; g < groups.length(); g++) {
            JSONObject group = groups.getJSONObject(g);
            packages.put(new JSONObject(group.toString()).put("parentId", CATALOG_ID).put("rootPkgId", CATALOG_ID)
                    .put("sequenceNumber", g + 1).put("purchaseType", 1));
            JSONArray ids = group.getJSONArray("packageIds");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject tree = readJson("packages/" + ids.getString(i) + ".json");
                packages.put(absoluteUrls(tree.getJSONArray("packages").getJSONObject(0), iRequest.base)
                        .put("parentId", group.getString("id")).put("rootPkgId", CATALOG_ID));
                for (int m = 0; m < tree.getJSONArray("mappings").length(); m++) {
                    mappings.put(tree.getJSONArray("mappings").get(m));
                }
            }
        }
        return new JSONObject().put("timestamp", String.valueOf(System.currentTimeMillis())).put("notModified", false)
                .put("packages", packages).put("contentInfos", new JSONArray()).put("mappings", mappings)
                .put("prices", readJson("prices.json").getJSONArray("prices"));
    }

    private static JSONObject absoluteUrls(JSONObject iRow, String iBase) throws Exception {
        for (String key : new String[]{"contentUrl", "previewUrl", "thumbnailUrl", "packageInfoUrl"}) {
            String url = iRow.optString(key, "");
            if (!url.isEmpty() && !url.startsWith("http")) {
                iRow.put(key, iBase + "/files/" + url);
            }
        }
        return iRow;
    }

    /** The upgrade check: mandatory below minVersionCode, optional below versionCode, else none. */
    private Object appVersion(Request iRequest) throws Exception {
        JSONObject latest = readJson("app-version.json");
        int current = Integer.parseInt(iRequest.query.get("versionCode"));
        int type = current < latest.getInt("minVersionCode") ? 1 : current < latest.getInt("versionCode") ? 2 : 0;
        return new JSONObject().put("type", type).put("versionName", latest.getString("versionName"))
                .put("upgradeUrlType", latest.getInt("upgradeUrlType"))
                .put("upgradeUrl", type == 0 ? "" : iRequest.base + "/files/" + latest.getString("file"));
    }

    /** Opens an order for the chosen mappings of the price list; the payment itself never completes. */
    private Object paymentInit(Request iRequest) throws Exception {
        JSONArray ids = iRequest.body.optJSONArray("mappingIds");
        if (ids == null || ids.length() == 0) {
            return error(400, "Nothing to pay for.");
        }
        StringBuilder known = new StringBuilder(",");
        for (File tree : new File(mData, "packages").listFiles()) {
            JSONArray mappings = readJson("packages/" + tree.getName()).getJSONArray("mappings");
            for (int i = 0; i < mappings.length(); i++) {
                known.append(mappings.getJSONObject(i).getString("id")).append(',');
            }
        }
        for (int i = 0; i < ids.length(); i++) {
            if (known.indexOf("," + ids.get(i) + ",") < 0) {
                return error(404, "Unknown plan " + ids.get(i) + ".");
            }
        }
        return ok("ORD-" + iRequest.body.optString("userId").hashCode() + "-" + ids.join("-"));
    }

    /** The user of an account as the app reads it: the account without its password. */
    private static JSONObject user(JSONObject iAccount) throws Exception {
        JSONObject user = new JSONObject(iAccount.toString());
        user.remove("password");
        user.remove("mustChange");
        return user;
    }

    /** Issues a new password that must be changed at the next sign in, and "mails" it (printed). */
    private void issuePassword(JSONObject iAccount) throws Exception {
        String password = java.util.UUID.randomUUID().toString().substring(0, 8);
        iAccount.put("password", password).put("mustChange", true);
        System.out.println("StubServer mail to " + iAccount.getString("userId") + ": your password is " + password);
    }

    private Object login(Request iRequest) throws Exception {
        JSONObject account = accounts.get(iRequest.body.optString("userId"));
        if (account == null || !account.getString("password").equals(iRequest.body.optString("password"))) {
            return error(2001, "The e-mail or password is wrong.");
        }
        // An account marked removedAfterSignIn is removed as it signs in: its later calls find no account.
        if (account.optBoolean("removedAfterSignIn")) {
            accounts.remove(account.getString("userId"));
        }
        return account.optBoolean("mustChange") ? error(2010, "The password must be changed.") : ok(user(account));
    }

    private Object register(Request iRequest) throws Exception {
        JSONObject body = iRequest.body;
        for (String key : new String[]{"userId", "firstName", "lastName", "address"}) {
            if (body.optString(key).trim().isEmpty()) {
                return error(1001, "Missing " + key);
            }
        }
        if (accounts.containsKey(body.getString("userId"))) {
            return error(2004, "The e-mail is already registered.");
        }
        JSONObject account = new JSONObject(body.toString());
        issuePassword(account);
        accounts.put(body.getString("userId"), account);
        return ok("");
    }

    private Object forgotPassword(Request iRequest) throws Exception {
        JSONObject account = accounts.get(iRequest.body.optString("userId"));
        if (account == null) {
            return error(2002, "The e-mail is not registered.");
        }
        issuePassword(account);
        return ok("");
    }

    private Object changePassword(Request iRequest) throws Exception {
        JSONObject account = accounts.get(iRequest.body.optString("userId"));
        String newPassword = iRequest.body.optString("newPassword");
        if (account == null || !account.getString("password").equals(iRequest.body.optString("password"))) {
            return error(2001, "The current password is wrong.");
        }
        if (newPassword.length() < 6) {
            return error(1001, "The new password is too short.");
        }
        account.put("password", newPassword).put("mustChange", false);
        return ok(user(account));
    }

    private Object updateUser(Request iRequest) throws Exception {
        JSONObject account = accounts.get(iRequest.body.optString("userId"));
        if (account == null) {
            return error(2002, "The e-mail is not registered.");
        }
        for (String key : new String[]{"firstName", "lastName", "address", "phnNumber", "gender"}) {
            account.put(key, iRequest.body.optString(key));
        }
        return ok(user(account));
    }

    private Object photo(Request iRequest) throws Exception {
        String name = "photos/" + Integer.toHexString(iRequest.body.getString("userId").hashCode()) + "-" + iRequest.body.getString("fileName");
        mPhotos.put(name, java.util.Base64.getDecoder().decode(iRequest.body.getString("photo")));
        if (accounts.containsKey(iRequest.body.getString("userId"))) {
            accounts.get(iRequest.body.getString("userId")).put("photoUrl", iRequest.base + "/files/" + name);
        }
        return ok(iRequest.base + "/files/" + name);
    }

    private Object recordings(Request iRequest) throws Exception {
        String packageIds = String.valueOf(iRequest.body.optJSONArray("packageIds"));
        JSONArray list = new JSONArray();
        for (JSONObject rec : recordings) {
            if (rec.getString("userId").equals(iRequest.body.optString("userId"))
                    && packageIds.contains("\"" + rec.getString("packageId") + "\"")) {
                JSONObject evaluation = evaluations.get(rec.getInt("recId"));
                list.put(new JSONObject(rec.toString()).put("status", evaluation == null ? 0 : evaluation.optInt("status", 1)));
            }
        }
        return ok(list);
    }

    private Object submitRecording(Request iRequest) throws Exception {
        JSONObject body = iRequest.body;
        if (body.optString("name").trim().isEmpty() || !body.optString("url").matches("https?://\\S+")) {
            return error(1001, "A title and a link to the recording are needed.");
        }
        JSONObject rec = new JSONObject().put("recId", recordings.size() + 1).put("userId", body.optString("userId"))
                .put("packageId", body.optString("packageId")).put("name", body.optString("name"))
                .put("description", body.optString("description")).put("url", body.optString("url"))
                .put("recDate", new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date())).put("status", 0);
        recordings.add(rec);
        return ok(rec);
    }

    private Object evaluation(Request iRequest) throws Exception {
        int recId = iRequest.body.optInt("recId");
        for (JSONObject rec : recordings) {
            if (rec.getInt("recId") == recId && rec.getString("userId").equals(iRequest.body.optString("userId"))
                    && evaluations.containsKey(recId)) {
                return ok(new JSONObject(evaluations.get(recId).toString()).put("recName", rec.getString("name"))
                        .put("description", rec.getString("description")));
            }
        }
        return error(404, "This recording has no evaluation.");
    }
}
