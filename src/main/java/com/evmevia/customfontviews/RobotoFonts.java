package com.evmevia.customfontviews;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Loads the Roboto faces from assets/fonts once; falls back to the default face. */
final class RobotoFonts {

    static final String REGULAR = "fonts/Roboto-Regular.ttf";
    static final String MEDIUM = "fonts/Roboto-Medium.ttf";

    private static final Map<String, Typeface> sCache = new HashMap<>();

    private RobotoFonts() {
    }

    static synchronized Typeface get(Context context, String asset) {
        if (!sCache.containsKey(asset)) {
            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), asset);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            sCache.put(asset, typeface);
        }
        return sCache.get(asset);
    }
}
