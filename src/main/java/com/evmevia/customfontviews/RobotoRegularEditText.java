/*
 * EditText that applies the Roboto Regular face through RobotoFonts in each constructor, so the
 * face is set whether the field is built in code or inflated from XML. The text style is kept.
 */
package com.evmevia.customfontviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RobotoRegularEditText extends EditText {

    public RobotoRegularEditText(Context context) {
        super(context);
        RobotoFonts.apply(this, RobotoFonts.REGULAR);
    }

    public RobotoRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        RobotoFonts.apply(this, RobotoFonts.REGULAR);
    }

    public RobotoRegularEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RobotoFonts.apply(this, RobotoFonts.REGULAR);
    }
}
