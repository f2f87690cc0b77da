/*
 * TextView that applies the Roboto Medium face through RobotoFonts in each constructor, so the
 * face is set whether the view is built in code or inflated from XML. The text style is kept.
 */
package com.evmevia.customfontviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoMediumTextView extends TextView {

    public RobotoMediumTextView(Context context) {
        super(context);
        RobotoFonts.apply(this, RobotoFonts.MEDIUM);
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RobotoFonts.apply(this, RobotoFonts.MEDIUM);
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RobotoFonts.apply(this, RobotoFonts.MEDIUM);
    }
}
