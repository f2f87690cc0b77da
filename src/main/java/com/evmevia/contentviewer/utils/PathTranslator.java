package com.evmevia.contentviewer.utils;

import android.net.Uri;

import com.evmevia.contentviewer.communication.HttpServer;

/**
 * Turns a local file path into an address on the loopback HttpServer, from which the player
 * reads the file.
 */
public class PathTranslator {

    private static HttpServer sOwnServer;
    private static volatile boolean sIsPlaying;
    private static volatile String sPath;

    /**
     * Makes sure a server is listening; the one started by the content helper is used when there
     * is one.
     */
    public static synchronized void init() {
        if (HttpServer.getCurrent() == null) {
            sOwnServer = new HttpServer(true);
        }
    }

    public static String pathToUrl(String path) {
        sPath = path;
        return baseUrl() + Uri.encode(path, "/");
    }

    public static String pathToUrlWithoutEncoding(String path) {
        sPath = path;
        return baseUrl() + path;
    }

    public static void setIsPlaying(boolean isPlaying) {
        sIsPlaying = isPlaying;
    }

    /**
     * Only the file last handed to a player is served, and only while it plays.
     */
    public static boolean isServable(String path) {
        return sIsPlaying && path.equals(sPath);
    }

    /**
     * Stops the server started by init(); the content helper's own server keeps running.
     */
    public static synchronized void cleanUp() {
        if (sOwnServer != null) {
            sOwnServer.stop();
            sOwnServer = null;
        }
    }

    private static String baseUrl() {
        init();
        return HttpServer.getCurrent().getBaseUrl();
    }
}
