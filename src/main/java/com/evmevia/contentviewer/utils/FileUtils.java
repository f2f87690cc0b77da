package com.evmevia.contentviewer.utils;

import com.selterio.utils.MemoryUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    // The space-free copy made for the player, removed again by deleteFile().
    private static String sCopiedFile;

    /**
     * Copies srcPath to destPath with the spaces taken out of its file name and returns the copy's
     * path; on failure srcPath is returned unchanged.
     */
    public static synchronized String createNonSpaceFileCopy(String srcPath, String destPath) {
        File dest = new File(destPath);
        File copy = new File(dest.getParentFile(), dest.getName().replace(" ", ""));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            sCopiedFile = copy.getAbsolutePath();
            return sCopiedFile;
        } catch (IOException e) {
            return srcPath;
        } finally {
            close(in);
            close(out);
        }
    }

    public static synchronized void deleteFile() {
        if (sCopiedFile != null) {
            new File(sCopiedFile).delete();
            sCopiedFile = null;
        }
    }

    public static void deleteFileOrDirectory(String path) {
        new MemoryUtils().deleteFileFromCache(path);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
