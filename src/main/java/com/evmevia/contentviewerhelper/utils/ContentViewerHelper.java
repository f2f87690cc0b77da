package com.evmevia.contentviewerhelper.utils;

public class ContentViewerHelper {

    /**
     * File name of a URL or path without its extension and query, e.g. "clip" for
     * "http://host/a/clip.mp4?t=1".
     */
    public static String getContentName(String url) {
        String name = lastSegment(url);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Extension with its dot, e.g. ".mp4"; "" when there is none.
     */
    public static String getExtension(String url) {
        String name = lastSegment(url);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    private static String lastSegment(String url) {
        String path = url == null ? "" : url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
