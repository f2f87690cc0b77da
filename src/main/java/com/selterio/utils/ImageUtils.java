/*
 * Saves a bitmap as a downscaled JPEG in the app's cache folder and returns the file, or null when
 * writing fails.
 */
package com.selterio.utils;

import android.graphics.Bitmap;

import com.evmevia.logger.Log;
import com.selterio.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static final int MAX_SIDE = 1024;

    /** Writes the image, scaled down to at most 1024 px a side, as a JPEG in the cache folder. */
    public File saveFile(Bitmap bitmap) {
        // For example, 4000×3000 gives 1024/4000 = 0.256, so the copy is 1024×768; images already
        // within 1024 keep a scale of 1 and are written as they are.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true) : bitmap;
        // The current time in the name keeps successive saves from overwriting one another.
        File file = new File(MainApplication.sContext.getCacheDir(), "profile_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes at JPEG quality 90; a false result from compress is turned into an
            // IOException so it shares the cleanup below.
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("compress failed");
            }
        } catch (IOException e) {
            Log.log(Log.ERROR, "ImageUtils: saveFile: " + e);
            // Removes the partly written file so no broken image is left behind.
            file.delete();
            return null;
        }
        return file;
    }
}
