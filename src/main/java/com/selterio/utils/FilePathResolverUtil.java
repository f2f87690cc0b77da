/*
 * Finds the local file of a content package and the MIME type of a path. The file lookup first
 * uses the recorded path. If that fails, it looks in the package's root folder under the content
 * path for a file named after the content or preview URL.
 */
package com.selterio.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.selterio.data.models.ROSettings;
import com.selterio.rodataprovider.data.models.ContentInfo;
import com.selterio.rodataprovider.data.models.Package;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class FilePathResolverUtil {

    /** The downloaded file of a content package: its recorded path, else its file in the package folder. */
    public static String getFileContentPath(Package pkg) {
        ContentInfo info = pkg.getContentInfo();
        String stored = info.getContentPath();
        // Only an existing regular file counts; a stale path falls through to the URL-based
        // search.
        if (!TextUtils.isEmpty(stored) && new File(stored).isFile()) {
            return stored;
        }
        // The content URL is tried before the preview URL.
        for (String url : new String[]{info.getContentUrl(), info.getPreviewUrl()}) {
            if (!TextUtils.isEmpty(url)) {
                // The folder is named after the root package id, so all items of one tree share
                // it.
                File file = new File(ROSettings.getInstance().getContentPath() + File.separator
                        + pkg.getRootPkgId(), getFileName(url));
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
            }
        }
        // When neither is found, returns the stored value unchanged, which may be null, empty or a
        // missing file.
        return stored;
    }

    private static String getFileName(String url) {
        // For example, "a/b/My%20File.pdf?v=2" gives "My%20File.pdf?v=2", then "My File.pdf" once
        // the query is cut off and the name decoded.
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.contains("?")) {
            name = name.substring(0, name.indexOf('?'));
        }
        try {
            return URLDecoder.decode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Returns the name still URL-encoded.
            return name;
        }
    }

    /** The MIME type from the file extension; "application/octet-stream" when unknown. */
    public static String getMimeType(String path) {
        // getFileExtensionFromUrl gives "" for names with characters it does not accept, such as
        // spaces.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (TextUtils.isEmpty(extension) && path.lastIndexOf('.') >= 0) {
            // Falls back to the text after the last dot; for example, "My File.PDF" gives "PDF",
            // which becomes "pdf" below.
            extension = path.substring(path.lastIndexOf('.') + 1);
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        // Also the result when there is no extension at all, since "" maps to no type.
        return type == null ? "application/octet-stream" : type;
    }
}
