/*
 * Button that applies the Roboto Medium face through RobotoFonts in each constructor, so the face
 * is set whether the button is built in code or inflated from XML. The view's text style is kept.
 */
package com.evmevia.customfontviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RobotoMediumButton extends Button {

    public RobotoMediumButton(Context context) {
        super(context);
        RobotoFonts.apply(this, RobotoFonts.MEDIUM);
    }

    public RobotoMediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        RobotoFonts.apply(this, RobotoFonts.MEDIUM);
    }

    public RobotoMediumButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RobotoFonts.apply(this, RobotoFonts.MEDIUM);
    }
}
