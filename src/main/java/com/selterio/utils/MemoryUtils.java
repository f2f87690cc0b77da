package com.selterio.utils;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import com.selterio.MainApplication;
import com.selterio.data.models.ROSettings;

import java.io.File;
import java.text.DecimalFormat;

/** Sizes and places of the content storage. Sizes are in bytes. */
public class MemoryUtils {

    public String getInternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The app's folder on a removable card, or null without one. */
    public String getExternalStoragePath() {
        File[] dirs = ContextCompat.getExternalFilesDirs(MainApplication.sContext, null);
        return dirs.length > 1 && dirs[1] != null ? dirs[1].getAbsolutePath() : null;
    }

    /** The root of a removable card, or null without one. */
    public String getExternalPath() {
        String path = getExternalStoragePath();
        return path == null ? null : path.split("/Android")[0];
    }

    public boolean isExternalPathWritable() {
        String path = getExternalStoragePath();
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    public long getInternalAvailableStorage() {
        return getAvailableSize(getInternalStoragePath());
    }

    public long getExternalAvailableStorage() {
        return getAvailableSize(getExternalStoragePath());
    }

    /** Free bytes on the volume of the path (or of its nearest existing parent). */
    public long getAvailableSize(String path) {
        File file = path == null ? null : new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(file.getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return file.getUsableSpace();
        }
    }

    /** Bytes held by a file or a folder tree. */
    public long getSize(String path) {
        return path == null ? 0 : getSize(new File(path));
    }

    private long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    public String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(value) + " " + units[unit];
    }

    /** Makes the folder if missing and returns its path. */
    public String getDefaultContentPath(String path) {
        new File(path).mkdirs();
        return path;
    }

    public void deleteFileFromCache(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    /** Empties the content folder; true when nothing is left in it. */
    public boolean deleteContentCache() {
        File folder = new File(ROSettings.getInstance().getContentPath());
        File[] children = folder.listFiles();
        if (children == null) {
            return false;
        }
        boolean deleted = true;
        for (File child : children) {
            deleted &= delete(child);
        }
        return deleted;
    }

    private boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
