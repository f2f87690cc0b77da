/*
 * Shows one level of a content tree on a phone as a vertical list and drives the host activity's
 * collapsing toolbar while the screen is visible. The host activity supplies the app bar, the
 * collapsed title view and a container for the expanded header. onResume starts the controller,
 * fires a request carrying the level id and builds the expanded header; onPause undoes each of
 * these steps. Rows arrive through updateLevelsData, the only place the adapter is attached to the
 * list.
 */
package com.selterio.views.content.views.treeUi;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.selterio.R;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.content.views.controllers.treeUi.GenericLevelController;
import com.evmevia.notification.EventNotifier;

import java.io.File;
import java.util.ArrayList;

public class FrmGenericLevel extends Fragment implements AppBarLayout.OnOffsetChangedListener {

    private View mView = null;
    private Activity mActivity = null;
    private IToolbarManager mToolbarManager = null;
    private GenericLevelController mGenericLevelController = null;
    private RecyclerView mRvLevels = null;
    /**
     * Created in onCreateView but not attached to the RecyclerView until updateLevelsData first
     * runs, so the list stays empty before then.
     */
    GenericLevelLinearViewAdapter mAdapter;

    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * Fraction of the app bar's total scroll range that must be collapsed before the small toolbar
     * title fades in.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;

    /**
     * Records the last animated state of the toolbar title, so a fade starts only when the scroll
     * crosses the threshold and not on every offset callback.
     */
    private boolean mIsTheTitleVisible = false;
    private TextView mTvToolbarTitle = null;
    private AppBarLayout mAppBarLayout = null;
    private LinearLayout mLlExpandedActionBar = null;
    private View mExpandedToolbarShadow = null;

    private String mLevelId;
    private String mLevelName;
    private String mLevelThumbnailPath;

    public GenericLevelLinearViewAdapter getAdapter() {
        return mAdapter;
    }

    public FrmGenericLevel() {
    }

    /**
     * The three values travel in the arguments bundle so onCreateView can read them back; the keys
     * must match the ones read there.
     */
    public static FrmGenericLevel newInstance(String levelId, String levelName, String thumbnailPath) {
        FrmGenericLevel tree = new FrmGenericLevel();
        Bundle bundle = new Bundle();
        bundle.putString("Level Id", levelId);
        bundle.putString("Level name", levelName);
        bundle.putString("Level thumbnail path", thumbnailPath);
        tree.setArguments(bundle);
        return tree;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_generic_level, container, false);
        mGenericLevelController = new GenericLevelController(FrmGenericLevel.this);
        mActivity = getActivity();
        // The cast throws if the host activity does not implement IToolbarManager, so only such an
        // activity can host this fragment.
        mToolbarManager = (IToolbarManager) mActivity;
        mAppBarLayout = (AppBarLayout) mToolbarManager.getAppBarView();
        mTvToolbarTitle = (TextView) mToolbarManager.getTitleView();
        mLlExpandedActionBar = (LinearLayout) mToolbarManager.getLayoutForAddingExpandableViews();
        mExpandedToolbarShadow = mView.findViewById(R.id.expanded_toolbar_shadow);
        Bundle bundle = getArguments();
        mLevelId = bundle.getString("Level Id");
        mLevelName = bundle.getString("Level name");
        mLevelThumbnailPath = bundle.getString("Level thumbnail path");
        mRvLevels = (RecyclerView) mView.findViewById(R.id.rv_generic_levels);
        mRvLevels.setHasFixedSize(true);
        LinearLayoutManager mLlManager = new LinearLayoutManager(mActivity);
        mRvLevels.setLayoutManager(mLlManager);
        mAdapter = new GenericLevelLinearViewAdapter(this, mGenericLevelController, R.layout.generic_level_item);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller exists only after onCreateView; init runs before the event so the
        // controller is set up when the request for this level's id is fired.
        if (mGenericLevelController != null) {
            mGenericLevelController.init();
            mGenericLevelController.fireEventForActivityCreated(mLevelId);
        }
        initCollapsingToolbar();
    }

    public EventNotifier getBackClickEventNotifier() {
        return (EventNotifier) mToolbarManager.getBackClickEventNotifier();
    }

    public int getBackClickEventType() {
        return mToolbarManager.getBackClickEventType();
    }

    public void onBackPressed() {
        mActivity.onBackPressed();
    }

    private void initCollapsingToolbar() {
        if (mToolbarManager != null) {
            // Registered here and removed in onPause, so the listener is attached once per resume.
            mAppBarLayout.addOnOffsetChangedListener(this);
            mToolbarManager.setToolbarTitle(mLevelName);
            mToolbarManager.showBackArrowHideDrawer();
            // Duration 0 hides the collapsed title at once, and the flag is reset to match, so the
            // first scroll past the threshold fades it back in.
            startAlphaAnimation(mTvToolbarTitle, 0, View.INVISIBLE);
            mIsTheTitleVisible = false;
            // Inflated against the header container only for layout params; it is added at the
            // end, and onPause clears the container, so headers do not pile up across resumes.
            View rootView = mActivity.getLayoutInflater().inflate(R.layout.generic_level_expanded_toolbar, mLlExpandedActionBar, false);
            TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvTitle.setText(mLevelName);
            ImageView ivThumbnail = (ImageView) rootView.findViewById(R.id.iv_thumbnail);
            // new File throws NullPointerException on a null path, so a thumbnail path must always
            // be supplied; a path with no file behind it falls back to a letter avatar.
            File file = new File(mLevelThumbnailPath);
            if (file.exists()) {
                Glide.with(FrmGenericLevel.this)
                        .load(Uri.fromFile(file))
                        .into(ivThumbnail);
            } else {
                showThumbnailView(ivThumbnail);
            }
            LinearLayout llTopicCount = (LinearLayout) rootView.findViewById(R.id.ll_topic_count);
            llTopicCount.setVisibility(View.GONE);
            LinearLayout llTestCount = (LinearLayout) rootView.findViewById(R.id.ll_test_count);
            llTestCount.setVisibility(View.GONE);
            mLlExpandedActionBar.addView(rootView);
        }
    }

    /**
     * Builds a round avatar from the level name's first character, uppercased, in white on the
     * primary-dark color; an empty level name makes charAt(0) throw.
     */
    private void showThumbnailView(ImageView ivThumbnail) {
        Typeface typeface = Typeface.createFromAsset(mActivity.getAssets(), "font/Roboto-Regular.ttf");
        TextDrawable whiteDrawable = TextDrawable.builder()
                .beginConfig()
                .textColor(ContextCompat.getColor(mActivity, R.color.white_solid))
                .useFont(typeface)
                .fontSize(getResources().getDimensionPixelSize(R.dimen.first_level_initial_text_size))
                .toUpperCase()
                .endConfig()
                .buildRound(String.valueOf(mLevelName.charAt(0)), ContextCompat.getColor(mActivity, R.color.colorPrimaryDarkContent));
        ivThumbnail.setImageDrawable(whiteDrawable);
    }

    @Override
    public void onPause() {
        // Reverses onResume: stops the controller, drops the expanded header, unregisters the
        // offset listener and instantly shows the shared toolbar title again for the next screen.
        mGenericLevelController.deinit();
        mLlExpandedActionBar.removeAllViews();
        mAppBarLayout.removeOnOffsetChangedListener(this);
        startAlphaAnimation(mTvToolbarTitle, 0, View.VISIBLE);
        super.onPause();
    }

    public void updateLevelsData(final ArrayList<Package> levels) {
        // Posted to the UI thread so callers on any thread can use it; setting the adapter on each
        // update means the first update is what makes the list appear.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mAdapter.updateAdapterData(levels);
                mRvLevels.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // The offset is 0 when fully expanded and negative as the bar collapses. Example: a range
        // of 200 and an offset of -180 give 0.9, which shows the title; -170 gives 0.85, which
        // hides it.
        float percentage = (float) Math.abs(offset) / (float) maxScroll;
        handleToolbarTitleVisibility(percentage);
    }

    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if (!mIsTheTitleVisible) {
                startAlphaAnimation(mTvToolbarTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
                // The shadow under the expanded header is hidden while the collapsed title shows
                // and restored when it hides; the null check covers layouts without that view.
                if (mExpandedToolbarShadow != null) {
                    mExpandedToolbarShadow.setVisibility(View.GONE);
                }
            }
        } else {
            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTvToolbarTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
                if (mExpandedToolbarShadow != null) {
                    mExpandedToolbarShadow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * visibility only picks the direction, fading in for VISIBLE and out otherwise; the view's own
     * visibility property is left unchanged. setFillAfter keeps the end alpha, so a faded-out view
     * stays transparent.
     */
    public void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Replaces whatever occupies view_container in this fragment's manager, optionally stacking
     * the change under FrmFirstLevel's simple name. commitAllowingStateLoss lets the commit run
     * after the activity has saved its state, at the cost of losing the change if that state is
     * restored.
     */
    public void loadFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.view_container, fragment);
        if (addToBackStack)
            fragmentTransaction.addToBackStack(FrmFirstLevel.class.getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }
}
