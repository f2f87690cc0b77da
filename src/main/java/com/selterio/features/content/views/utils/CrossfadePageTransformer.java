package com.selterio.features.content.views.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages fade into each other instead of sliding: the page stays in place while its alpha follows
 * its distance from the centre.
 */
public class CrossfadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
            page.setTranslationX(0f);
        } else {
            page.setAlpha(1f - Math.abs(position));
            page.setTranslationX(-position * page.getWidth());
        }
    }
}
