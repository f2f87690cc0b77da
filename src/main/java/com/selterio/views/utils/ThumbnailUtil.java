/*
 * Finds, loads, saves and draws thumbnails for packages and the user's profile photo. Server
 * images go through load, which shows them with Glide, saves a PNG under a name derived from the
 * URL and records the saved path on the package; fetchThumbnailFromSDCard later finds that same
 * file. Local images come from a given path, the content data folder, the assets or the drawables.
 * LetterDrawable provides the fallback tile when nothing loads.
 */
package com.selterio.views.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.evmevia.logger.Log;
import com.selterio.MainApplication;
import com.selterio.data.models.ROSettings;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Thumbnails: fetched with Glide and kept in the thumbnail folder, read from the card, the assets or
 * the drawables, or drawn as a coloured initial. Shape 0 is a square tile, 1 a round one.
 */
public class ThumbnailUtil {

    /**
     * Background colours of the letter tiles, picked by list position.
     */
    private static final int[] COLORS = {0xFF26A69A, 0xFF5C6BC0, 0xFFEF5350, 0xFFFFA726, 0xFF8D6E63, 0xFF42A5F5, 0xFF66BB6A, 0xFFAB47BC};

    private static File getThumbnailFolder() {
        File folder = new File(ROSettings.getInstance().getThumbnailPath());
        // Created with any missing parents on each call, so callers can write into it directly.
        folder.mkdirs();
        return folder;
    }

    private static String getFileName(CharSequence url) {
        // The name is the URL's String hash in hex, read as unsigned, so a negative hash gives
        // eight digits; a null URL hashes the text "null".
        return Integer.toHexString(String.valueOf(url).hashCode()) + ".png";
    }

    /** The saved thumbnail of a server-type thumbnail. */
    public File fetchThumbnailFromSDCard(String url, CharSequence path) {
        if (!TextUtils.isEmpty(path)) {
            // An explicit saved path wins over the name derived from the URL.
            return new File(path.toString());
        }
        // The same folder and name that load uses when saving, so an image fetched before is found
        // here.
        return new File(getThumbnailFolder(), getFileName(url));
    }

    /** A thumbnail kept with the content on the card: its path is relative to the content data folder. */
    public File fetchSDCardTypeThumbnail(String url, CharSequence path) {
        String relative = TextUtils.isEmpty(path) ? url : path.toString();
        if (relative == null) {
            relative = "";
        }
        File file = new File(relative);
        // An absolute path is used only if the file exists; anything else is resolved under the
        // content data folder, so "img/a.png" becomes that folder plus img/a.png.
        return file.isAbsolute() && file.exists() ? file : new File(ROSettings.getInstance().getContentDataPath().trim(), relative);
    }

    public Bitmap getBitmapFromAsset(CharSequence path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // try-with-resources closes the asset stream, and decodeStream returns null for data it
        // cannot decode.
        try (InputStream in = MainApplication.sContext.getAssets().open(path.toString())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The drawable of the given resource name, e.g. "ic_cart_default", as a bitmap; null if none. */
    public Bitmap getImageFromDrawable(CharSequence name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String resName = name.toString();
        if (resName.contains(".")) {
            // The extension is dropped because resource names have none: "ic_cart_default.png"
            // looks up "ic_cart_default".
            resName = resName.substring(0, resName.lastIndexOf('.'));
        }
        int id = MainApplication.sContext.getResources().getIdentifier(resName, "drawable", MainApplication.sContext.getPackageName());
        // getIdentifier returns 0 when no drawable has that name.
        return id == 0 ? null : BitmapFactory.decodeResource(MainApplication.sContext.getResources(), id);
    }

    public Drawable getDefaultThumbnailView(String name, int position, int shape) {
        // A null or empty name shows "?"; otherwise the tile shows the upper-cased first character
        // of the trimmed name.
        String letter = TextUtils.isEmpty(name) ? "?" : name.trim().substring(0, 1).toUpperCase();
        // Position picks the colour cyclically: position 10 gives 10 % 8 = 2, the third colour.
        return new LetterDrawable(letter, COLORS[Math.abs(position) % COLORS.length], shape == 1);
    }

    public void getContentThumbnailFromServer(Package pkg, ImageView imageView, String url, int position, int shape) {
        // With one view, the image and the fallback share it.
        getContentThumbnailFromServer(pkg, imageView, imageView, url, position, shape);
    }

    public void getContentThumbnailFromServer(Package pkg, ImageView imageView, ImageView defaultView, String url, int position, int shape) {
        load(pkg, imageView, defaultView, url, getDefaultThumbnailView(pkg.getName(), position, shape));
    }

    public void getContentThumbnailFromServer(Package pkg, ImageView imageView, ImageView defaultView, String url, Drawable fallback) {
        load(pkg, imageView, defaultView, url, fallback);
    }

    public void getLevelThumbnailFromServer(Package level, ImageView imageView, String url, int position, int shape) {
        getContentThumbnailFromServer(level, imageView, imageView, url, position, shape);
    }

    public void getPackageThumbnailFromServer(Package pkg, ImageView imageView, String url, Drawable fallback) {
        load(pkg, imageView, imageView, url, fallback);
    }

    /** Shows the image, saves it and records its path in the package; on failure shows the fallback. */
    private void load(final Package pkg, final ImageView imageView, final ImageView defaultView, final String url, final Drawable fallback) {
        // A custom ViewTarget, so success and failure are handled here rather than Glide setting
        // the view itself.
        Glide.with(imageView.getContext()).load(url).asBitmap().into(new ViewTarget<ImageView, Bitmap>(imageView) {
            @Override
            public void getSize(SizeReadyCallback cb) {
                // Requesting the original size makes Glide decode the full image, so the saved
                // file is not scaled down to the view.
                cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                showImage(imageView, defaultView, new BitmapDrawable(imageView.getResources(), bitmap), true);
                // Saving runs in this callback after the image is shown; the package only gets a
                // path when the write succeeded.
                File file = save(bitmap, new File(getThumbnailFolder(), getFileName(url)));
                if (file != null) {
                    pkg.setThumbnailPath(file.getAbsolutePath());
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Log.log(Log.WARN, "ThumbnailUtil: no thumbnail at " + url);
                showImage(imageView, defaultView, fallback, false);
            }
        });
    }

    private void showImage(ImageView imageView, ImageView defaultView, Drawable drawable, boolean isThumbnail) {
        ImageView target = isThumbnail ? imageView : defaultView;
        // With two distinct views exactly one is visible: the image view on success, the default
        // view on failure.
        if (imageView != defaultView) {
            imageView.setVisibility(isThumbnail ? View.VISIBLE : View.GONE);
            defaultView.setVisibility(isThumbnail ? View.GONE : View.VISIBLE);
        }
        target.setImageDrawable(drawable);
    }

    private static File save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is passed, though PNG is lossless and ignores it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            // Errors are logged and null is returned, so callers skip recording a path.
            Log.log(Log.ERROR, "ThumbnailUtil: cannot save " + file + ": " + e);
            return null;
        }
    }

    public void getProfilePhotoFromSdCard(File file, ImageView imageView) {
        // Skipping the memory cache makes Glide decode the file again, so a new photo written to
        // the same path is shown.
        Glide.with(imageView.getContext()).load(Uri.fromFile(file)).asBitmap().centerCrop()
                .skipMemoryCache(true).into(imageView);
    }

    /**
     * Fetches the user's photo into the view and saves it, reporting on notifier 122: 1236 with its
     * path and URL once saved, 1237 when the download fails; returns where it is saved, "" without a photo URL.
     */
    public String getProfilePhotoFromServer(String url, final User user, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The profile_ prefix keeps the photo apart from a thumbnail of the same URL.
        final File file = new File(getThumbnailFolder(), "profile_" + getFileName(url));
        Glide.with(imageView.getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                imageView.setImageBitmap(bitmap);
                if (save(bitmap, file) != null) {
                    user.setUserPhotoPath(file.getAbsolutePath());
                    // The profile stores the saved photo's path and URL on the user row.
                    ROMainNotifierFactory.getInstance().getNotifier(122).eventNotify(1236, new Vector<>(Arrays.asList(file.getAbsolutePath(), url)));
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                ROMainNotifierFactory.getInstance().getNotifier(122).eventNotify(1237, null);
            }
        });
        // Returned at once, before the download finishes, so the file may not exist yet when the
        // caller reads the path.
        return file.getAbsolutePath();
    }

    /** A coloured square or circle with a centred letter. */
    private static class LetterDrawable extends Drawable {

        private final String mLetter;
        private final boolean mRound;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LetterDrawable(String letter, int color, boolean round) {
            mLetter = letter;
            mRound = round;
            mPaint.setColor(color);
            mTextPaint.setColor(0xFFFFFFFF);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect r = getBounds();
            if (mRound) {
                // The circle's radius is half the shorter side, so on 100 by 80 bounds it is 40
                // and the shape stays round; the square fills the whole bounds.
                canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), Math.min(r.width(), r.height()) / 2f, mPaint);
            } else {
                canvas.drawRect(r, mPaint);
            }
            // The text size is half the shorter side: 40 on 100 by 80 bounds.
            mTextPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
            // ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down until the glyph's middle sits on the centre.
            float y = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mLetter, r.exactCenterX(), y, mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter affect only the background paint; the letter stays opaque
            // white.
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because round tiles leave transparent corners and alpha can be changed.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
