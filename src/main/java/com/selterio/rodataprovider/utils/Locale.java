package com.selterio.rodataprovider.utils;

import android.content.Context;

public class Locale {

    /** The language code of the device's current locale, e.g. "en" or "in". */
    public String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
