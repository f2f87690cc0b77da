package com.evmevia.customfontviews;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/** Loads the Roboto faces from assets/fonts once; falls back to the default face. */
final class RobotoFonts {

    static final String REGULAR = "font/Roboto-Regular.ttf";
    static final String MEDIUM = "font/Roboto-Medium.ttf";

    private static final Map<String, Typeface> sCache = new HashMap<>();

    private RobotoFonts() {
    }

    /** Sets the face on the view, keeping its style. */
    static synchronized void apply(TextView view, String asset) {
        if (view.isInEditMode()) {
            return;
        }
        if (!sCache.containsKey(asset)) {
            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(view.getContext().getAssets(), asset);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            sCache.put(asset, typeface);
        }
        view.setTypeface(sCache.get(asset), view.getTypeface() == null ? 0 : view.getTypeface().getStyle());
    }
}
