/*
 * Supplies one question page per tab of an assessment pager and styles the numbered tab headers.
 * The tab count and assessment id are fixed at construction. Each page is a new fragment told its
 * assessment id and 0-based question number. Tab headers get a custom view whose font, color and
 * tick reflect one of three states. Every page is reported as changed, so the pager rebuilds its
 * pages on a data change.
 */
package com.selterio.features.assessment.views.controllers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.features.assessment.views.FrmAssessmentView;

public class AssessmentViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Tab states passed to setTabCustomView; other values update only the number and leave the
     * earlier styling.
     */
    public static final int TAB_DEFAULT = 0;
    public static final int TAB_ANSWERED = 1;
    public static final int TAB_SELECTED = 2;
    // Count number of tabs
    int mNumOfTabs;
    private Context mContext;
    private String mAssessmentId;
    public AssessmentViewPagerAdapter(FragmentManager fm, int NumOfTabs, String assessmentId, Context context) {
        super(fm);
        mNumOfTabs = NumOfTabs;
        mAssessmentId = assessmentId;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; the state pager adapter keeps only saved state for
        // pages that are off screen.
        FrmAssessmentView frmAssessmentView = new FrmAssessmentView();
        Bundle bundle = new Bundle();
        bundle.putString("Assessment Id", mAssessmentId);
        // The question number is the 0-based page position, so the first tab opens question 0.
        bundle.putInt("Question no", position);
        frmAssessmentView.setArguments(bundle);
        return frmAssessmentView;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    public void setTabCustomView(TabLayout.Tab tab, int tabState){
        View view;
        // Reuses a tab's existing custom view so that restyling a tab does not inflate a new one
        // each time.
        if (tab.getCustomView() == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.assessment_custom_tab, null);
        } else {
            view = tab.getCustomView();
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_tab_title);
        // The title is the 1-based position padded to two digits: position 0 shows "01" and
        // position 11 shows "12".
        textView.setText(String.format("%02d", tab.getPosition()+1));
        ImageView tick = (ImageView) view.findViewById(R.id.iv_selected);
        // The tick is shown only for the selected state; the default and answered states differ in
        // font weight and text color.
        if (tabState == TAB_DEFAULT) {
            tick.setVisibility(View.GONE);
            textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Regular.ttf"));
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.textColorTertiary));
        } else if (tabState == TAB_ANSWERED) {
            textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Bold.ttf"));
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.answered_tab_text_color));
            tick.setVisibility(View.GONE);
        } else if (tabState == TAB_SELECTED) {
            textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/Roboto-Medium.ttf"));
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.bg_white));
            tick.setVisibility(View.VISIBLE);
        }

        // Setting the view even when it was reused keeps the tab bound to the view that was just
        // updated.
        tab.setCustomView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
        // recreates all pages with fresh arguments.
        return PagerAdapter.POSITION_NONE;
    }
}
