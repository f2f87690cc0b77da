package com.evmevia.cachemanager.utils;

import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.selterio.MainApplication;
import com.selterio.data.models.ROSettings;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /** True when java.io can create files in the folder. */
    public static boolean isWritable(File folder) {
        if (folder == null || !folder.isDirectory()) {
            return false;
        }
        File probe = new File(folder, ".probe" + System.nanoTime());
        try {
            boolean created = probe.createNewFile();
            probe.delete();
            return created;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The storage-access document of a file under the content folder, for folders java.io cannot
     * write (a removable card granted through the folder picker). Null when java.io can write the
     * folder itself or no folder was granted.
     */
    public static DocumentFile getDocumentFile(File file, boolean isDirectory, boolean create) {
        String treeUri = ROSettings.getInstance().getContentPathUri();
        String contentPath = ROSettings.getInstance().getContentPath();
        if (TextUtils.isEmpty(treeUri) || isWritable(file.getParentFile())
                || !file.getAbsolutePath().startsWith(contentPath + File.separator)) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(MainApplication.sContext, Uri.parse(treeUri));
        String[] parts = file.getAbsolutePath().substring(contentPath.length() + 1).split(File.separator);
        for (int i = 0; document != null && i < parts.length; i++) {
            boolean last = i == parts.length - 1;
            DocumentFile next = document.findFile(parts[i]);
            if (next == null && create) {
                next = last && !isDirectory ? document.createFile("application/octet-stream", parts[i])
                        : document.createDirectory(parts[i]);
            }
            document = next;
        }
        return document;
    }
}
