/*
 * Shows a seek bar for choosing the cache size limit in whole megabytes, and saves the choice.
 * onCreateView reads how much the content folder already holds and uses that as the low-end label.
 * It sets the bar's maximum to that amount plus free space and places the bar at the saved cache
 * size. Each move of the bar updates mProgress, which never drops below the content folder's
 * current size, and a label that shows MB below 1024 and GB otherwise. The set button stores
 * mProgress in bytes, notifies the cache controller and closes the screen.
 */
package com.selterio.views;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.selterio.R;
import com.selterio.data.models.ROSettings;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.utils.MemoryUtils;
import com.evmevia.cachemanager.featurecontrollers.CMController;
import com.evmevia.customfontviews.RobotoMediumButton;
import com.evmevia.customfontviews.RobotoRegularTextView;

import java.text.DecimalFormat;

/**
 * Class: FrmEditCacheSize
 * Description/Usage: This is the Fragment class for displaying Cache Size Window
 */
public class FrmEditCacheSize extends Fragment implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    /**
     * Size of the content folder in MB, rounded up, measured when the view is created; shown as
     * the start label and counted into the bar's maximum.
     */
    private long mInitialValue;
    /**
     * Selected cache size in MB; this is the value onClick saves, so it must stay in MB until
     * converted there.
     */
    private long mProgress;
    private View mRootview;
    /**
     * Divisor for one step between units; dividing twice turns bytes into MB, and dividing once
     * turns MB into GB.
     */
    private final double BYTE = 1024.0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootview = inflater.inflate(R.layout.edit_cache_layout, container, false);
        SeekBar seekBar = (SeekBar) mRootview.findViewById(R.id.seekbar);
        // Progress tint lists need API 21, and here they are applied when the SDK reports
        // 21 or newer.
        if (Build.VERSION.SDK_INT >= 21) {
            setSeekbarColor();
        }
        // Bytes are turned into MB and rounded up, so 1,500,000 bytes (about 1.43 MB) counts as 2
        // MB.
        mInitialValue = (long) Math.ceil(new MemoryUtils().getSize(ROSettings.getInstance()
                .getContentPath()) / (1024.0 * 1024.0));
        mProgress = mInitialValue;
        RobotoRegularTextView mTvStart = (RobotoRegularTextView) mRootview.findViewById(R.id.tv_start);
        RobotoRegularTextView mTvMaxText = (RobotoRegularTextView) mRootview.findViewById(R.id.tv_max_text);
        RobotoMediumButton mBtnSetSize = (RobotoMediumButton) mRootview.findViewById(R.id.btn_SetCacheSize);
        seekBar.setOnSeekBarChangeListener(this);
        // The maximum is current content size plus free space, both in MB; for example, 300 MB
        // held plus 1700 MB free gives a maximum of 2000.
        long maxProgress = (mInitialValue + (long) Math.ceil(new FrmSettings().getFreeSpace()
                /
                (BYTE
                *
                BYTE)));
        seekBar.setMax(Integer.parseInt(maxProgress + getString(R.string.empty_string)));
        // The listener is already attached, so if this value differs from the bar's current
        // progress, onProgressChanged runs and sets mProgress and the selected-size label to the
        // saved size. Example: a saved size of 524,288,000 bytes puts the bar at 500.
        seekBar.setProgress((int) Math.ceil(ROSettings.getInstance().getCacheSize() /
                (BYTE
                *
                BYTE)));
        mTvStart.setText(mInitialValue + getString(R.string.memory_unit_mb));

        // Below 1024 MB the label shows whole MB; above that it shows GB with up to two decimals,
        // so 2000 becomes 2000/1024 = 1.953125, shown as "1.95GB".
        if (maxProgress < 1024) {
            mTvMaxText.setText(maxProgress + getString(R.string.memory_unit_mb));
        } else {
            DecimalFormat dm = new DecimalFormat("##.##");
            mTvMaxText.setText(dm.format(maxProgress / BYTE) + "GB");
        }
        mBtnSetSize.setOnClickListener(this);
        ((IToolbarManager) getActivity()).setToolbarTitle(R.string.cache_size);
        return mRootview;
    }

    /**
     * This method is used to change the color of seekbar
     */
    public void setSeekbarColor() {
        SeekBar seekBar = (SeekBar) mRootview.findViewById(R.id.seekbar);
        seekBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf((getResources().getColor(R.color.settings_cache_seekbar_color))));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // mProgress is reset to the content folder's current size and replaced only by a larger
        // bar value. A bar at 120 with 300 MB already stored therefore shows and saves 300 MB.
        mProgress = (long) Math.ceil(new MemoryUtils().getSize(ROSettings.getInstance().
                getContentPath()) / (1024.0 * 1024.0));
        long maxProgress = progress;
        long existingCacheSize = (long) Math.ceil(new MemoryUtils().getSize(
                ROSettings.getInstance().getContentPath()) / (1024.0 * 1024.0));
        if (maxProgress > existingCacheSize)
            mProgress = maxProgress;
        RobotoRegularTextView txtProp = (RobotoRegularTextView) mRootview.findViewById(R.id.tv_selected_size);
        if (mProgress < 1024) {
            txtProp.setText(mProgress + getString(R.string.memory_unit_mb));
        } else {
            DecimalFormat dm = new DecimalFormat("##.##");
            txtProp.setText(dm.format(mProgress / BYTE) + "GB");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Shows the final mProgress again, in the same MB/GB form as onProgressChanged, once the
        // drag ends.
        RobotoRegularTextView txtProp = (RobotoRegularTextView) mRootview.findViewById(R.id.tv_selected_size);

        if (mProgress < 1024) {
            txtProp.setText(mProgress + getString(R.string.memory_unit_mb));
        } else {
            DecimalFormat dm = new DecimalFormat("##.##");
            txtProp.setText(dm.format(mProgress / BYTE) + "GB");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_SetCacheSize) {
            // mProgress is a long, so the byte product is computed in long arithmetic; 500 MB
            // becomes 524,288,000 bytes.
            ROSettings.getInstance().setCacheSize(mProgress * 1024 * 1024);
            CMController.getInstance().notifySettingsChanged(3);
            onBackPressed();
        }
    }

    /**
     * Method to perform back press while back button is clicked
     */
    private void onBackPressed() {
        getActivity().onBackPressed();
    }
}
