package com.evmevia.customfontviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RobotoMediumButton extends Button {

    public RobotoMediumButton(Context context) {
        super(context);
        init(context);
    }

    public RobotoMediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RobotoMediumButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            setTypeface(RobotoFonts.get(context, RobotoFonts.MEDIUM), getTypeface() == null ? 0 : getTypeface().getStyle());
        }
    }
}
