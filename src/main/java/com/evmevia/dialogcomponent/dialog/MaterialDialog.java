/*
 * Builds a Dialog without a window title from layout_material_dialog and finds its four views
 * once, in the constructor. Each button click is routed through a listener field, so set*Button or
 * set*Listener can swap the handler at any time, even while the dialog is shown. The setters
 * return this for chaining, and show() and dismiss() pass through to the wrapped Dialog.
 */
package com.evmevia.dialogcomponent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evmevia.contentviewer.R;

/**
 * Title, message and up to two buttons in layout_material_dialog. Colours given with a string are
 * colour values; colours given with a string resource id are colour resource ids.
 * A button click calls its listener only; callers dismiss the dialog themselves.
 */
public class MaterialDialog {

    private final Context mContext;
    private final Dialog mDialog;
    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mPositive;
    private final Button mNegative;
    /**
     * Null means a click on that button does nothing; the dialog stays open either way.
     */
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    public MaterialDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.layout_material_dialog);
        mTitle = (TextView) mDialog.findViewById(R.id.tv_dialog_title);
        mMessage = (TextView) mDialog.findViewById(R.id.tv_dialog_msg);
        mPositive = (Button) mDialog.findViewById(R.id.btn_dialog_ok);
        mNegative = (Button) mDialog.findViewById(R.id.btn_dialog_cancel);
        // These handlers are fixed here and read the listener field on each click, so a later
        // setter takes effect at once.
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(v);
                }
            }
        });
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(v);
                }
            }
        });
    }

    public MaterialDialog setTitle(String title, int color) {
        mTitle.setText(title);
        mTitle.setTextColor(color);
        // An empty or null title hides the view with GONE, so it takes no space.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public MaterialDialog setTitle(int titleRes, int colorRes) {
        // Both ints are resource ids; they are resolved here before the call is passed to the
        // String form.
        return setTitle(mContext.getString(titleRes), ContextCompat.getColor(mContext, colorRes));
    }

    public MaterialDialog setMessage(String message, int color) {
        mMessage.setText(message);
        mMessage.setTextColor(color);
        mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public MaterialDialog setMessage(int messageRes, int colorRes) {
        return setMessage(mContext.getString(messageRes), ContextCompat.getColor(mContext, colorRes));
    }

    public MaterialDialog setPositiveButton(String text, int color, View.OnClickListener listener) {
        setButton(mPositive, text, color);
        mPositiveListener = listener;
        return this;
    }

    public MaterialDialog setPositiveButton(int textRes, int colorRes, View.OnClickListener listener) {
        return setPositiveButton(mContext.getString(textRes), ContextCompat.getColor(mContext, colorRes), listener);
    }

    public MaterialDialog setNegativeButton(String text, int color, View.OnClickListener listener) {
        setButton(mNegative, text, color);
        mNegativeListener = listener;
        return this;
    }

    public MaterialDialog setNegativeButton(int textRes, int colorRes, View.OnClickListener listener) {
        return setNegativeButton(mContext.getString(textRes), ContextCompat.getColor(mContext, colorRes), listener);
    }

    /**
     * Replaces only the handler; the button's text, colour and visibility stay as they are.
     */
    public void setPositiveListener(View.OnClickListener listener) {
        mPositiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        mNegativeListener = listener;
    }

    /**
     * Only ever shows a button. A button that is never set keeps whatever visibility the layout
     * gives it.
     */
    private void setButton(Button button, String text, int color) {
        button.setText(text);
        button.setTextColor(color);
        button.setVisibility(View.VISIBLE);
    }

    /** Replaces the whole dialog body with the given view, e.g. a progress layout. */
    public void setContentView(View view) {
        // A view can have only one parent, so it is detached first; adding a view that still has a
        // parent throws IllegalStateException.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // After this, the title, message and button fields point at views that are no longer
        // shown, so their setters have no visible effect.
        mDialog.setContentView(view);
    }

    public void setBackgroundColor(int color) {
        // getWindow() can return null, and then the colour is not applied.
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        // Dismisses only a showing dialog, so a second call does nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
