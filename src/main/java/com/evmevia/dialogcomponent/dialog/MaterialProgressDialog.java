/*
 * Inflates layout_progress_dialog once, with no parent, and both show methods return that same
 * LinearLayout after switching which of its two sections is visible. Because the layout is shared,
 * the later call decides what it shows. Handing one instance to two dialogs moves the view, since
 * MaterialDialog.setContentView detaches it from its previous parent.
 */
package com.evmevia.dialogcomponent.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmevia.contentviewer.R;

/** Builds the progress layouts of layout_progress_dialog; callers wrap them in a MaterialDialog. */
public class MaterialProgressDialog {

    private final Context mContext;
    private final LinearLayout mLayout;

    public MaterialProgressDialog(Context context) {
        mContext = context;
        // With a null root the layout has no parent until a MaterialDialog's setContentView adds
        // it.
        mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_progress_dialog, null);
    }

    /** A spinner with the message beside it. */
    public LinearLayout showHorizontalProgressDialog(String message) {
        mLayout.findViewById(R.id.ll_vertical).setVisibility(View.GONE);
        mLayout.findViewById(R.id.ll_horizontal).setVisibility(View.VISIBLE);
        TextView tvMessage = (TextView) mLayout.findViewById(R.id.tv_hr_msg);
        tvMessage.setText(message);
        // A null or empty message hides the text and leaves only the spinner.
        tvMessage.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        return mLayout;
    }

    /** A message above a progress bar and, unless hideCancel, a cancel button in the given colour. */
    public LinearLayout showVerticalProgressDialog(String message, boolean hideCancel, int color, View.OnClickListener cancelListener) {
        mLayout.findViewById(R.id.ll_horizontal).setVisibility(View.GONE);
        mLayout.findViewById(R.id.ll_vertical).setVisibility(View.VISIBLE);
        ((TextView) mLayout.findViewById(R.id.tv_vrmessage)).setText(message);
        Button btnCancel = (Button) mLayout.findViewById(R.id.btn_close);
        btnCancel.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
        btnCancel.setTextColor(color);
        // With a null listener the button has no click action.
        btnCancel.setOnClickListener(cancelListener);
        return mLayout;
    }

    public void setSpinnerColor(int colorRes) {
        // colorRes is a colour resource id; the tint is set on both bars, so either section
        // matches.
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(mContext, colorRes));
        ((ProgressBar) mLayout.findViewById(R.id.pb_sp_progressbar)).setIndeterminateTintList(tint);
        ((ProgressBar) mLayout.findViewById(R.id.pb_vr_progressbar)).setIndeterminateTintList(tint);
    }
}
