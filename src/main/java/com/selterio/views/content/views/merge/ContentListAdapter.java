/*
 * Shows a list of packages as card rows in a RecyclerView, where a package is a container, a
 * content item or an assessment, and each row carries a thumbnail, texts, purchase state, a plan
 * picker and download state. The constructor builds a list of cart entries that the click and
 * plan-change handlers read by row position. onBindViewHolder fills the simple views itself and
 * passes purchase state to updateAddButtonStatus, which reads the cart and licenses on a worker
 * thread and posts each view change back through runOnUiThread. One onClick routes taps by view
 * id, using the ContentListTag stored on each view. Events from the cache manager's download
 * notifier, registered in onCreateViewHolder and removed on detach, update the stored progress and
 * rebind the affected rows.
 */
package com.selterio.views.content.views.merge;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selterio.MainApplication;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.data.models.ROSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.features.assessment.views.FrmAssessmentInfo;
import com.selterio.initializer.ApplicationInitializer;
import com.selterio.initializer.process.ConfigProcess;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.database.ContentInfoTable;
import com.selterio.rodataprovider.data.database.PackageTable;
import com.selterio.rodataprovider.data.models.ContentInfo;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.Plan;
import com.selterio.rodataprovider.data.models.Price;
import com.selterio.rodataprovider.data.models.ROCart;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.rodataprovider.dataproviders.ContentManager;
import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.rodataprovider.utils.Device;
import com.selterio.views.ScrBase;
import com.selterio.views.content.views.treeUi.HalfScreenContentHelper;
import com.selterio.views.utils.ThumbnailUtil;
import com.evmevia.cachemanager.data.models.DownloadRequest;
import com.evmevia.cachemanager.notification.CMNotifierFactory;
import com.evmevia.customfontviews.RobotoMediumButton;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.customfontviews.RobotoRegularTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.networkcomponent.NetworkManager;
import com.evmevia.notification.EventNotifier;
import com.evmevia.notification.IEventListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import roanalytics.ROAnalyticsEvent;
import roanalytics.ROAnalyticsManager;

public class ContentListAdapter extends RecyclerView.Adapter<ContentListAdapter.ViewHolder>
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Serializable,
        IEventListener
{
    /**
     * Assessment id, container layout id and name are filled only when an assessment row is
     * tapped; they are then passed in the bundle for FrmAssessmentInfo.
     */
    private int mAssessmentId;
    private String mAssessmentName;
    private int mFragmentLayoutId;
    private int mViewId;
    /**
     * Source of resources, strings and dialogs, and the thread used by runOnUiThread; when it is a
     * ScrBase, cart additions and fragment navigation go through it.
     */
    private Activity mActivity;
    /**
     * Hosting fragment: it scopes Glide requests, supplies the queue-button strings, and is cast
     * to FrmContentList or FrmSearchContentResult for unsubscribe, back-key and cart calls.
     */
    private Fragment mFrmContentList;
    /**
     * Cart entries built in the constructor, which onClick, onCheckedChanged and the unsubscribe
     * dialog index by row position; transient, so they are left out of the Serializable form.
     */
    private transient ArrayList<ROCart> mRoCartUIList = new ArrayList<>();
    /**
     * Snapshot of the persisted cart, replaced from PackageManager each time a row's purchase
     * state is worked out; addRadioButtons reads it to restore the chosen plan and
     * onCheckedChanged updates entries in it.
     */
    private transient ArrayList<ROCart> mRoCartAddedItemList = new ArrayList<>();
    /**
     * Used during binding to ask whether content is cached on storage or waiting in the download
     * queue; the queue-button tap handler makes its own instance.
     */
    HalfScreenContentHelper treeContentHelper = new HalfScreenContentHelper();
    /**
     * One package per row, in display order; getItemCount returns its size and every
     * position-based lookup indexes into it.
     */
    private transient ArrayList<Package> mPackageList;
    /**
     * When true and the cart is not empty, every paid row with plans shows its add button
     * disabled, as if that package were already in the cart.
     */
    private boolean mIsParentAdded;
    /**
     * Row layout resource inflated for each holder.
     */
    private int mLayoutId;
    /**
     * Holds the views of one inflated row, each found once by id, plus a flag that stops
     * addRadioButtons from filling this row's plan group more than once.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Set by the first addRadioButtons call for this holder; while it is true, later calls for
         * the same holder return without adding anything.
         */
        private boolean isAllPlansAdded = false;
        private RobotoMediumTextView mTvLevelName;
        private ImageView mIvStatus, mIvThumbnail, mIvContentType, mIvDownload;
        private LinearLayout mLlRightContent;
        private RobotoRegularTextView mTvContentDesc;
        private RobotoMediumTextView mTvPlanDesc;
        private RobotoMediumButton mBtnAddCart;
        private RelativeLayout mRlSelectPlan, mRlPlan;
        private LinearLayout mllSelectPlan;
        private RobotoMediumTextView mTvSelectPlan;
        private ImageView mIvSelectPlanArrow;
        private RadioGroup mRadioGroup;
        private RobotoMediumButton mBtnChangePaymentOption;
        private CardView mCardView;
        private LinearLayout llPurchaseView;
        private RobotoMediumTextView mTvValidity;
        private ImageView mIvPreview;
        private RobotoMediumTextView mTvAddToQ;
        private RobotoMediumButton mUnsubscribe;
        private RobotoMediumTextView mPending;
        private ProgressBar mProgress;
        private ImageView mDownloadCompleted,mProgressPending;
        private ImageView mDownloading;

        /**
         * Looks up every child view by id once, so binding does no repeated findViewById calls on
         * the row.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);
            mTvLevelName = itemView.findViewById(R.id.tv_level_name);
            mIvStatus = itemView.findViewById(R.id.iv_status);
            mIvThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            mIvContentType = itemView.findViewById(R.id.iv_content_type);
            mIvDownload = itemView.findViewById(R.id.iv_download);
            mLlRightContent = itemView.findViewById(R.id.llRightContent);
            mTvContentDesc = itemView.findViewById(R.id.tv_content_desc);
            mTvPlanDesc = itemView.findViewById(R.id.tv_plan_desc);
            mBtnAddCart = itemView.findViewById(R.id.btn_add_cart);
            mRlSelectPlan = itemView.findViewById(R.id.rl_select_plan);
            mRlPlan = itemView.findViewById(R.id.rl_plan);
            mllSelectPlan = itemView.findViewById(R.id.ll_select_plan);
            mTvSelectPlan = itemView.findViewById(R.id.tv_select_plan);
            mIvSelectPlanArrow = itemView.findViewById(R.id.iv_select_plan_arrow);
            mRadioGroup = itemView.findViewById(R.id.radiogroup);
            mBtnChangePaymentOption = itemView.findViewById(R.id.btn_chnage_payment_option);
            mCardView = itemView.findViewById(R.id.card_view);
            llPurchaseView = itemView.findViewById(R.id.ll_purchase_view);
            mTvValidity = itemView.findViewById(R.id.tv_validity);
            mIvPreview = itemView.findViewById(R.id.iv_preview);
            mTvAddToQ = itemView.findViewById(R.id.btn_add_to_q);
            mUnsubscribe = itemView.findViewById(R.id.btn_unsubscribe);
            mPending = itemView.findViewById(R.id.tv_subscription_pending);
            mProgress  = itemView.findViewById(R.id.iv_download_progress);
            mDownloadCompleted  = itemView.findViewById(R.id.iv_download_completed);
            mProgressPending  = itemView.findViewById(R.id.iv_download_pending);
            mDownloading  = itemView.findViewById(R.id.iv_downloading);
        }

        public void setPlansFlag()
        {
            isAllPlansAdded = true;
        }

        public boolean getPlansFlag()
        {
            return isAllPlansAdded;
        }
    }

    /**
     * Stored as the tag of clickable views, so the shared handlers (onClick, onCheckedChanged, the
     * unsubscribe dialog) can reach the row's holder and the adapter position captured at bind
     * time. The holder field is transient, so only the position goes into the Serializable form.
     */
    public class ContentListTag implements Serializable
    {
        transient ViewHolder holder;
        int pos;

        public ContentListTag(ViewHolder holder, int pos)
        {
            this.holder = holder;
            this.pos = pos;
        }

        public ViewHolder getHolder()
        {
            return holder;
        }

        public int getPos()
        {
            return pos;
        }
    }

    /**
     * Keeps the arguments and builds the cart entry list. A package with plans gets an entry that
     * selects its first plan and that plan's first price, so such a plan must have at least one
     * price. A free package (purchase type 0) gets one more entry with plan 0 and price 0.
     */
    public ContentListAdapter(Activity activity, Fragment fragment,
                              ArrayList<Package> packageList, boolean isParentAdded, int layoutId,
                              int viewId)
    {
        mActivity = activity;
        mFrmContentList = fragment;
        mPackageList = packageList;
        mIsParentAdded = isParentAdded;
        mLayoutId = layoutId;
        mViewId = viewId;

        // Example: packages [paid with plans P1 (price 11) and P2, free without plans] give two
        // entries, (P1, 11) for the first and (0, 0) for the second.
        for(Package pkg : mPackageList)
        {
            if(pkg.getPlans() != null && pkg.getPlans().size() != 0) {
                ROCart roCart = new ROCart(pkg, null,
                        pkg.getPlans().get(0).getPurchasePlanId(),pkg.getPlans().get(0).getPriceDetails().get(0).getPriceID());

                // contains and indexOf use ROCart.equals; when a matching entry already exists it
                // takes the place of the new default, which keeps the plan and price recorded on
                // it.
                if(mRoCartAddedItemList != null && mRoCartAddedItemList.contains(roCart)) {
                    roCart = mRoCartAddedItemList.get(mRoCartAddedItemList.indexOf(roCart));
                }

                mRoCartUIList.add(roCart);
            }

            // free package
            if(pkg.getPurchaseType() == 0)
            {
                mRoCartUIList.add(new ROCart(pkg, null, 0, 0));
            }
        }
    }

    /**
     * Runs for every inflated row. It first re-registers this adapter with the download notifier,
     * then inflates the layout given at construction. The false argument leaves the view
     * unattached, which RecyclerView requires for item views.
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        registerDownloadListener();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Works out the purchase-related part of a row: status icon and colour, plan description, plan
     * picker, add-to-cart, add-to-queue and subscription views. The views are reset on the calling
     * UI thread. The cart and license lookups run on a new thread, and each view change is posted
     * back with runOnUiThread. The free and fully licensed cases return early; the partial and
     * unlicensed cases go on to the cart pass.
     */
    private void updateAddButtonStatus(final Package currentPackage, final ViewHolder holder, final int position)
    {
        // reset the purchase related views
        holder.mUnsubscribe.setVisibility(View.GONE);

        // INVISIBLE keeps the space of these views in the layout while the worker thread decides
        // what to show; the unsubscribe and queue buttons use GONE instead.
        holder.mBtnAddCart.setVisibility(View.INVISIBLE);
        holder.mIvStatus.setVisibility(View.INVISIBLE);
        holder.llPurchaseView.setVisibility(View.INVISIBLE);

        holder.mTvAddToQ.setVisibility(View.GONE);

        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // Refreshes the shared cart snapshot from the worker thread; addRadioButtons, run
                // later on the UI thread for this and other rows, reads whatever this field holds
                // at that moment.
                mRoCartAddedItemList = PackageManager.getInstance().getCartList();

                Package pkg = null;
                // if free content then show the complete purchase image and return
                if( currentPackage != null && currentPackage.getPurchaseType() == 0)
                {
                    // Free package: plan views are hidden and the complete-purchase icon and
                    // colour are shown, with no license or cart check.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.mTvPlanDesc.setVisibility(View.INVISIBLE);
                            holder.mRlSelectPlan.setVisibility(View.INVISIBLE);

                            // show the add to q button for contents only
                            if(currentPackage.getHierarchyType() == 2)
                            {
                                ContentInfo contentInfo = currentPackage.getContentInfo();
                                String url = contentInfo.getContentUrl();

                                if((url != null && (url.contains("youtube.com") || url.contains("youtu.be"))) || contentInfo.getContentUrlType() == 4)
                                {
                                    holder.mTvAddToQ.setVisibility(View.GONE);
                                }
                                else if(currentPackage.getContentInfo().getContentUrl() == null || currentPackage.getContentInfo().getContentUrl().isEmpty() || currentPackage.getContentInfo().getContentUrlType() == 4)
                                {
                                    holder.mTvAddToQ.setVisibility(View.GONE);
                                }
                                else
                                {
                                    holder.mTvAddToQ.setVisibility(View.VISIBLE);
                                }
                            }

                            holder.mIvStatus.setImageResource(R.drawable.ic_complete_purchase);
                            holder.llPurchaseView.setBackgroundColor(mActivity.getResources()
                                    .getColor(R.color.complete_purchase));
                            holder.mIvStatus.setVisibility(View.VISIBLE);
                            holder.llPurchaseView.setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                }
                ArrayList<String> licenseHavingPackageIds = new ArrayList<>();
                //check license is present or not.
                ArrayList<License> licenseList = null;
                // Purchase level is taken from the root package: a non-root row looks its root up
                // by root id, and a root row (hierarchy type 0) uses itself.
                if(currentPackage.getHierarchyType() != 0)
                {
                    pkg = PackageManager.getInstance().getPackageByPackageId
                            (currentPackage.getRootPkgId());
                }
                else
                {
                    pkg = currentPackage;
                }

                // licenses are given per content package
                if(pkg.getPurchaseLevel() == 1)
                {
                    ArrayList<Package> contentList = new
                            ArrayList<Package>();
                    contentList = PackageManager.getInstance().getAllContentTypePackages
                            (currentPackage.getId(), contentList);

                    if(contentList != null && contentList.size() > 0)
                    {
                        for(Package content : contentList)
                        {
                            licenseHavingPackageIds.add(content.getId());
                        }
                    }
                    else if(currentPackage.getHierarchyType() == 2)
                    {
                        licenseHavingPackageIds.add(currentPackage.getId());
                    }

                    licenseList = LicenseManager.getInstance().
                            getLicenseByPackageId(licenseHavingPackageIds);
                }
                else // license is given for the root package
                {
                    License license = LicenseManager.getInstance().
                            getLicenseByPackageId(pkg.getId());

                    licenseList = new ArrayList<License>();
                    if(license != null)
                    {
                        licenseList.add(license);
                    }
                    licenseHavingPackageIds.add(pkg.getId());
                }

                // Fully purchased when there is one license per required id and at least one.
                // Example: ids [a, b] with licenses [La, Lb] gives 2 == 2, so the row is marked
                // complete and the cart pass is skipped.
                if(licenseList != null && licenseList.size() == licenseHavingPackageIds.size()
                        && licenseList.size() > 0)
                {
                    // Copied into a local so the posted Runnable can capture it; licenseList is
                    // assigned more than once above and so cannot be captured.
                    ArrayList<License> arrLicense = licenseList;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            holder.mTvPlanDesc.setVisibility(View.INVISIBLE);
                            holder.mRlSelectPlan.setVisibility(View.INVISIBLE);

                            // check url for contents only
                            if(currentPackage.getHierarchyType() == 2)
                            {
                                ContentInfo contentInfo = currentPackage.getContentInfo();
                                // Looks up the single license covering this content; its status
                                // decides the queue button below, and status 2 hides it.
                                License license = getLicense(currentPackage);

                                String url = contentInfo.getContentUrl();

                                if((url != null && (url.contains("youtube.com") || url.contains("youtu.be"))) || contentInfo.getContentUrlType() == 4)
                                {
                                    holder.mTvAddToQ.setVisibility(View.GONE);
                                }
                                else if(currentPackage.getContentInfo().getContentUrl() == null || currentPackage.getContentInfo().getContentUrl().isEmpty() || currentPackage.getContentInfo().getContentUrlType() == 4)
                                {
                                    holder.mTvAddToQ.setVisibility(View.GONE);
                                }
                                else
                                {
                                    // hide the add to q button for a license with status 2
                                    if(license.getStatus() == 2)
                                    {
                                        holder.mTvAddToQ.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        holder.mTvAddToQ.setVisibility(View.VISIBLE);
                                    }
                                }
                            }


                            // Only the first price of the first plan sets the payment mode; with
                            // no plans or no prices it stays 0, which matches no case of the
                            // switch below.
                            ArrayList<Plan> planList = currentPackage.getPlans();
                            int paymentMode = 0;
                            if(planList != null && planList.size() > 0)
                            {
                                Plan plan = planList.get(0);
                                ArrayList<Price> price = plan.getPriceDetails();
                                if(price != null && price.size() > 0)
                                {
                                    Price selectedPrice = price.get(0);
                                    paymentMode = selectedPrice.getPaymentOption();
                                }
                            }

                            // Subscription controls appear only on root rows whose first price is
                            // a subscription (payment option 3), and the first license's status
                            // picks them. Status 1 shows Unsubscribe. Status 2 shows the pending
                            // label with its layout text. Status 3 shows the same label with the
                            // unsubscription-pending text. Any other status shows neither.
                            if(currentPackage.getHierarchyType() == 0)
                            {
                                switch (paymentMode)
                                {
                                    // subscription based payment
                                    case 3:
                                        switch (arrLicense.get(0).getStatus())
                                        {
                                            case 1 :
                                                holder.mUnsubscribe.setVisibility(View.VISIBLE);
                                                holder.mUnsubscribe.setOnClickListener(
                                                        ContentListAdapter.this);
                                                break;
                                            case 2:
                                                holder.mPending.setVisibility(View.VISIBLE);
                                                holder.mPending.setOnClickListener(
                                                        ContentListAdapter.this);
                                                break;
                                            case 3:
                                                holder.mPending.setVisibility(View.VISIBLE);
                                                holder.mPending.setText(mActivity.getString(
                                                        R.string.unSubscription_pending));
                                                holder.mPending.setOnClickListener(
                                                        ContentListAdapter.this);
                                                break;
                                        }
                                        break;
                                }
                            }

                            holder.mIvStatus.setImageResource(R.drawable.ic_complete_purchase);
                            holder.llPurchaseView.setBackgroundColor(mActivity.getResources()
                                    .getColor(R.color.complete_purchase));
                            holder.mIvStatus.setVisibility(View.VISIBLE);
                            holder.llPurchaseView.setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                }
                else if(licenseList != null && licenseList.size() < licenseHavingPackageIds.size()
                        && licenseList.size() > 0)
                {
                    // Partial purchase: some required ids have a license but not all. The partial
                    // icon is shown, and a paid package with plans keeps its plan picker and add
                    // button. There is no return here, so the cart pass below also runs.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.mIvStatus.setImageResource(R.drawable.ic_partial_purchase);
                            holder.mIvStatus.setVisibility(View.VISIBLE);
                            holder.llPurchaseView.setVisibility(View.VISIBLE);

                            if(currentPackage.getPurchaseType() == 1 &&
                                    currentPackage.getPlans().size() != 0)
                            {
                                holder.mTvPlanDesc.setVisibility(View.VISIBLE);
                                holder.mRlSelectPlan.setVisibility(View.VISIBLE);
                                holder.llPurchaseView.setBackgroundColor(mActivity.getResources()
                                        .getColor(R.color.partial_purchase));
                                addRadioButtons(currentPackage.getPlans(), holder, position);
                                holder.mllSelectPlan.setOnClickListener(ContentListAdapter.this);
                                holder.mBtnAddCart.setOnClickListener(ContentListAdapter.this);
                                holder.mBtnAddCart.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                else if(licenseList.size() == 0)
                {
                    // No licenses at all: not-purchased icon and colour; the add button is visible
                    // only for a paid package with plans.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.mIvStatus.setImageResource(R.drawable.ic_not_purchase);
                            holder.llPurchaseView.setBackgroundColor(mActivity.getResources()
                                    .getColor(R.color.no_purchase));
                            if (currentPackage.getPurchaseType() == 1 &&
                                    currentPackage.getPlans().size() != 0) {
                                holder.mBtnAddCart.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                holder.mBtnAddCart.setVisibility(View.INVISIBLE);
                            }
                            holder.mIvStatus.setVisibility(View.VISIBLE);
                            holder.llPurchaseView.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // Cart pass. A row whose package is in the cart, or any row when the parent was
                // added, gets a disabled add button and the method returns. Each non-matching
                // entry seen first posts an enabling update. Example: cart [x, y] and row y posts
                // an enable for x, then the disable for y. Posts from one thread run in order, so
                // the disable wins.
                if (mRoCartAddedItemList != null && mRoCartAddedItemList.size() > 0)
                {
                    for (ROCart cart : mRoCartAddedItemList)
                    {
                        if (cart.getPackage().getId().equalsIgnoreCase(currentPackage.getId())
                                || mIsParentAdded)
                        {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    if (currentPackage.getPurchaseType() == 1 &&
                                            currentPackage.getPlans().size() != 0)
                                    {
                                        holder.mTvPlanDesc.setVisibility(View.VISIBLE);
                                        holder.mRlSelectPlan.setVisibility(View.VISIBLE);
                                        holder.mBtnAddCart.setBackgroundColor(mActivity
                                                .getResources().getColor(R.color.btn_disable));
                                        holder.mBtnAddCart.setEnabled(false);
                                        addRadioButtons(currentPackage.getPlans(), holder, position);
                                        holder.mllSelectPlan.setOnClickListener(ContentListAdapter.this);
                                        holder.mBtnAddCart.setOnClickListener(ContentListAdapter.this);
                                        holder.mBtnAddCart.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            return;
                        }
                        else
                        {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {

                                    if (currentPackage.getPurchaseType() == 1 &&
                                            currentPackage.getPlans().size() != 0)
                                    {
                                        holder.mTvPlanDesc.setVisibility(View.VISIBLE);
                                        holder.mRlSelectPlan.setVisibility(View.VISIBLE);
                                        holder.mBtnAddCart.setBackgroundColor(mActivity
                                                .getResources().getColor(R.color.colorPrimaryContent));
                                        holder.mBtnAddCart.setEnabled(true);
                                        addRadioButtons(currentPackage.getPlans(), holder, position);
                                        holder.mllSelectPlan.setOnClickListener(ContentListAdapter.this);
                                        holder.mBtnAddCart.setOnClickListener(ContentListAdapter.this);
                                        holder.mBtnAddCart.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                    // Reached only when no cart entry matched; the enabled state and colour were
                    // already set by the last enabling post, so only visibility and listeners are
                    // refreshed here.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (currentPackage.getPurchaseType() == 1 &&
                                    currentPackage.getPlans().size() != 0)
                            {
                                holder.mTvPlanDesc.setVisibility(View.VISIBLE);
                                holder.mRlSelectPlan.setVisibility(View.VISIBLE);
                                addRadioButtons(currentPackage.getPlans(), holder, position);
                                holder.mllSelectPlan.setOnClickListener(ContentListAdapter.this);
                                holder.mBtnAddCart.setOnClickListener(ContentListAdapter.this);
                                holder.mBtnAddCart.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                else
                {
                    // Empty cart: the add button is explicitly re-enabled and recoloured, because
                    // a recycled holder can still carry a disabled button from the row it showed
                    // before.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {

                            if (currentPackage.getPurchaseType() == 1 &&
                                    currentPackage.getPlans().size() != 0)
                            {
                                holder.mTvPlanDesc.setVisibility(View.VISIBLE);
                                holder.mRlSelectPlan.setVisibility(View.VISIBLE);
                                addRadioButtons(currentPackage.getPlans(), holder, position);
                                holder.mllSelectPlan.setOnClickListener(ContentListAdapter.this);
                                holder.mBtnAddCart.setEnabled(true);
                                holder.mBtnAddCart.setBackgroundColor(mActivity
                                        .getResources().getColor(R.color.colorPrimaryContent));
                                holder.mBtnAddCart.setOnClickListener(ContentListAdapter.this);
                                holder.mBtnAddCart.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Returns the license that covers a package, or null when there is none. The root is always
     * fetched by the package's root id. With per-content licensing (purchase level 1) the
     * package's own license is used; otherwise the root's.
     */
    private License getLicense(Package currentPackage)
    {
        Package pkg = PackageManager.getInstance().getPackageByPackageId
                (currentPackage.getRootPkgId());
        License license = null;
        if(pkg.getPurchaseLevel() == 1)
        {
            license = LicenseManager.getInstance()
                    .getLicenseByPackageId(currentPackage.getId());
        }
        else
        {
            license = LicenseManager.getInstance().
                    getLicenseByPackageId(pkg.getId());
        }
        return license;
    }

    /**
     * Fills the validity label from the covering license. No license hides the label. An expiry
     * string of "0" shows the no-expiry text. Status 1 shows the formatted date, or the no-expiry
     * text when formatting gives null. Any other status leaves the label's current text and still
     * makes it visible.
     */
    private void setExpiryDate(ContentListAdapter.ViewHolder holder, Package currentPackage)
    {
        License license = getLicense(currentPackage);
        String expiryDate = null;

        if(license == null)
        {
            holder.mTvValidity.setVisibility(View.GONE);
            return;
        }
        else if(license.getExpiryDate() != null && license.getExpiryDate().equalsIgnoreCase("0"))
        {
            String hasNoExpiry = mActivity.getResources().getString
                (R.string.str_license_has_no_expiry);
            holder.mTvValidity.setText(hasNoExpiry);
        }
        else if(license.getStatus() == 1)
        {
            expiryDate = license.getFormatedExpiryDate();

            if(expiryDate != null)
            {
                String str = mActivity.getResources().getString
                (R.string.str_license_expiry_date, expiryDate);
                holder.mTvValidity.setText(str);
            }
            else
            {
                String hasNoExpiry = mActivity.getResources().getString
                        (R.string.str_license_has_no_expiry);
                holder.mTvValidity.setText(hasNoExpiry);
            }
        }

        holder.mTvValidity.setVisibility(View.VISIBLE);
    }

    /**
     * Binds one row. For content rows it first sets the download indicators, then purchase state
     * (skipped while downloading), the type icon and expiry. After that come the thumbnail, texts,
     * click listeners and tags, and for content rows the preview and queue buttons.
     */
    @Override
    public void onBindViewHolder(final ContentListAdapter.ViewHolder holder, final int position)
    {
        Package currentPackage;

        currentPackage = mPackageList.get(position);
        boolean isUpdateButtonStatus = true;

        if(currentPackage.getHierarchyType()  == 2)
        {
            // The stored progress is a numeric string, and Integer.parseInt throws on anything
            // else. A value strictly between 0 and 100 means a running download: for example "37"
            // shows the bar at 37 and dims the thumbnail to half. "-1", set on cancel, falls to
            // the else branch.
            if((Integer.parseInt(currentPackage.getContentInfo().getmProgress()) > 0 && Integer.parseInt(currentPackage.getContentInfo().getmProgress()) < 100))
            {
                holder.mProgress.setVisibility(View.VISIBLE);
                holder.mDownloading.setVisibility(View.VISIBLE);
                holder.mProgressPending.setVisibility(View.INVISIBLE);
                holder.mDownloadCompleted.setVisibility(View.GONE);
                holder.mIvThumbnail.setAlpha(0.5F);
                holder.mProgress.setProgress(Integer.parseInt(currentPackage.getContentInfo().getmProgress()));
                // Purchase-state work is skipped for a row that is mid-download; progress events
                // rebind that row after each update.
                isUpdateButtonStatus = false;
            }
            else
            {
                // Not downloading: a cached copy shows the completed mark, a queued item shows the
                // pending mark, and otherwise all indicators are hidden. Each case restores full
                // alpha, since a recycled holder may still be dimmed.
                if (treeContentHelper.isContentPresentOnSdCard(currentPackage))
                {
                    holder.mProgress.setVisibility(View.GONE);
                    holder.mDownloading.setVisibility(View.GONE);
                    holder.mDownloadCompleted.setVisibility(View.VISIBLE);
                    holder.mProgressPending.setVisibility(View.GONE);

                    holder.mIvThumbnail.setAlpha(1.0F);
                }
                else if (treeContentHelper.isContentPresentInDownloadQueue(currentPackage))
                {
                    holder.mProgressPending.setVisibility(View.VISIBLE);
                    holder.mProgress.setVisibility(View.GONE);
                    holder.mDownloading.setVisibility(View.GONE);
                    holder.mDownloadCompleted.setVisibility(View.GONE);

                    holder.mIvThumbnail.setAlpha(1.0F);
                }
                else
                {
                    holder.mProgress.setVisibility(View.GONE);
                    holder.mDownloading.setVisibility(View.GONE);
                    holder.mDownloadCompleted.setVisibility(View.GONE);
                    holder.mProgressPending.setVisibility(View.GONE);

                    holder.mIvThumbnail.setAlpha(1.0F);
                }
            }
        }

        if(isUpdateButtonStatus)
        {
            updateAddButtonStatus(currentPackage, holder, position);
        }

        if(currentPackage.getHierarchyType() == 2)
        {
            // The type icon and expiry use a fresh database copy of the package and its content
            // info, not the list item; its content type must be non-null because it is lower-cased
            // here.
            Package contentPackage = getContent(currentPackage.getId());
            String type = contentPackage.getContentInfo().getContentType().toLowerCase();
            holder.mIvContentType.setVisibility(View.VISIBLE);
            setContentTypeImage(type, holder.mIvContentType);
            setExpiryDate(holder, contentPackage);
        }
        else
        {
            holder.mIvContentType.setVisibility(View.GONE);
        }

        // The thumbnail is set for every row type; some sources load asynchronously through Glide
        // or ThumbnailUtil.
        setPackageImage(currentPackage, holder.mIvThumbnail, position);

        holder.mTvLevelName.setText(currentPackage.getName());
        // Selecting the name view lets a marquee ellipsize setting in the layout scroll long
        // names; without it the text would stay static.
        holder.mTvLevelName.setSelected(true);

        holder.mTvContentDesc.setText(currentPackage.getDescription());
        //add listener only when packages are paid or free
        if(currentPackage.getPurchaseType() == 0 ||
                currentPackage.getPurchaseType() == 1)
        {
            // Only free (0) and paid (1) packages get this adapter as the open-row listener from
            // this bind.
            holder.mLlRightContent.setOnClickListener(this);
            holder.mCardView.setOnClickListener(this);
        }
        // Each clickable view gets a new tag with this holder and the position bound now; onClick
        // and the unsubscribe dialog read the position from it.
        holder.mLlRightContent.setTag(new ContentListTag(holder, position));
        holder.mllSelectPlan.setTag(new ContentListTag(holder, position));
        holder.mBtnAddCart.setTag(new ContentListTag(holder, position));
        holder.mCardView.setTag(new ContentListTag(holder, position));
        holder.mUnsubscribe.setTag(new ContentListTag(holder, position));

        if(currentPackage.getHierarchyType() == 2)
        {
            ContentInfo contentInfo = currentPackage.getContentInfo();

            // The preview button appears only for content that has a preview URL and no covering
            // license; otherwise its listener is removed so a recycled row cannot trigger a
            // preview.
            if((contentInfo.getPreviewUrl() != null && !contentInfo.getPreviewUrl().isEmpty())
                    && getLicense(currentPackage) == null)
            {
                holder.mIvPreview.setVisibility(View.VISIBLE);
                holder.mIvPreview.setOnClickListener(this);
                holder.mIvPreview.setTag(new ContentListTag(holder, position));
            }
            else
            {
                holder.mIvPreview.setVisibility(View.INVISIBLE);
                holder.mIvPreview.setOnClickListener(null);
            }

            Package pkg = getContent(currentPackage.getId());

            String url = contentInfo.getContentUrl();

            // The queue-button label states its action, and the tap handler branches on that text.
            // The current download reads cancel and other queued items read remove-from-queue.
            // Cached content reads remove-from-cache and licensed content reads add-to-queue. In
            // any other case the holder keeps its earlier text.
            if(treeContentHelper.isContentPresentInDownloadQueue(pkg))
            {
                if(treeContentHelper.getCurrentDownloadRequest().getContentID().equals(pkg.getId()))
                {
                    holder.mTvAddToQ.setText(mFrmContentList.getString(R.string.cancle_dwnld));
                }
                else
                {
                    holder.mTvAddToQ.setText(mFrmContentList.getString(R.string.remove_frm_q));
                }
            }
            else
            {
                if (treeContentHelper.isContentPresentOnSdCard(pkg))
                {
                    holder.mTvAddToQ.setText(mFrmContentList.getString(R.string.remove_from_cache));
                } else if (getLicense(currentPackage) != null)
                {
                    holder.mTvAddToQ.setText(mFrmContentList.getString(R.string.add_to_q));
                }
            }

            // The tap acts on the label, so the button works in and out of the download queue.
            holder.mTvAddToQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Re-reads the package from the database using the position captured at bind
                    // time, so the action uses stored content info rather than the list copy.
                    Package pkg = getContent(mPackageList.get(position)
                        .getId());
                    ContentInfo contentInfo = pkg.getContentInfo();
                    HalfScreenContentHelper treeContentHelper = new HalfScreenContentHelper();

                    // A null or empty URL, or URL type 4, hides the button instead of acting on
                    // it.
                    if (contentInfo.getContentUrl() != null && !contentInfo.getContentUrl().isEmpty() && contentInfo.getContentUrlType() != 4)
                    {
                        // Add: starts a silent download, shows the pending mark and a toast, and
                        // registers for download events. The label is then updated from the
                        // helper's queue state. If the item is not found in the queue yet, the
                        // label stays add-to-queue.
                        if (holder.mTvAddToQ.getText().equals(mFrmContentList.getString(R.string.add_to_q)))
                        {
                            treeContentHelper.startSilentDownload(mFrmContentList, 0, pkg, true);

                            Context context = MainApplication.sContext;
                            String message = context.getString(R.string.msg_content_download_toast);
                            holder.mProgressPending.setVisibility(View.VISIBLE);
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            registerDownloadListeners();
                            if (treeContentHelper.isContentPresentInDownloadQueue(pkg))
                            {
                                if(treeContentHelper.getCurrentDownloadRequest().getContentID().equals(pkg.getId()))
                                {
                                    holder.mTvAddToQ.setText(context.getString(R.string.cancle_dwnld));
                                }
                                else
                                {
                                    holder.mTvAddToQ.setText(context.getString(R.string.remove_frm_q));
                                }
                            }
                        }
                        else if (holder.mTvAddToQ.getText().equals(MainApplication.sContext.getString(R.string.remove_frm_q)))
                        {
                            treeContentHelper.removeFromDownloadQueue(pkg.getId());
                            holder.mProgressPending.setVisibility(View.GONE);
                            holder.mTvAddToQ.setText(mFrmContentList.getString(R.string.add_to_q));
                        }
                        else if (holder.mTvAddToQ.getText().equals(MainApplication.sContext.getString(R.string.cancle_dwnld)))
                        {
                            // Cancel: hides the downloading views and cancels the active download
                            // for this id; progress event 910 later resets the stored progress to
                            // -1.
                            holder.mDownloading.setVisibility(View.GONE);
                            holder.mProgress.setVisibility(View.GONE);
                            treeContentHelper.cancelDownload(pkg.getId());
                            holder.mTvAddToQ.setText(MainApplication.sContext.getString(R.string.add_to_q));
                        }
                        else if(holder.mTvAddToQ.getText().equals(MainApplication.sContext.getString(R.string.remove_from_cache)))
                        {
                            // Remove from cache: uses the stored content path, or the helper's
                            // internal path when that is null, and asks for confirmation before
                            // deleting. With no path at all the tap does nothing.
                            String path = pkg.getContentInfo().getContentPath();

                            if(path == null)
                            {
                                path = treeContentHelper.getInternalPathOfContent(pkg);
                            }

                            if(path != null)
                            {
                                showConfirmationDialog(path, holder);
                            }
                        }
                    } else
                    {
                        holder.mTvAddToQ.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        // Zero when no package list was given, otherwise one row per package.
        int itemCount = 0;
        if(mPackageList == null)
        {
            itemCount = 0;
        }
        else
        {
            itemCount = mPackageList.size();
        }
        return itemCount;
    }

    /**
     * Picks the thumbnail source by the package's thumbnail URL type: 0 and 1 server, 3 assets, 4
     * storage, 5 drawables. With no URL the default image is used. Any other type leaves the
     * ImageView's current image, apart from the FIT_XY scale type.
     */
    private void setPackageImage(Package pkg, ImageView imageView, int pos)
    {
        String url = null;
        url = pkg.getThumbnailUrl();

        if(url == null || url.isEmpty())
        {
            setDefaultThumbnail(imageView);
        }
        else
        {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            switch(pkg.getThumbnailUrlType())
            {
                // thumbnail from the server
                case 0:
                case 1:
                    // && binds tighter than ||, so the server fetch runs when online and either no
                    // path is stored or the stored file is missing. Example: online with a path to
                    // a deleted file clears the path and fetches. Offline, or with the file
                    // present, the local copy is loaded.
                    if(NetworkManager.isNetworkAvailable() && (TextUtils
                            .isEmpty(pkg.getThumbnailPath()) || !TextUtils
                            .isEmpty(pkg.getThumbnailPath()) && !new File(pkg.getThumbnailPath()).exists()))
                    {
                        pkg.setThumbnailPath("");
                        new ThumbnailUtil().getPackageThumbnailFromServer(pkg, imageView, url,
                                mActivity.getResources().getDrawable(R.drawable.ic_cart_default));
                    }
                    else
                    {
                        getThumbnailFromSdCard(pkg, imageView, pos);
                    }
                    break;

                // thumbnail from the assets
                case 3:
                    // Asset thumbnails are decoded from the stored path; if decoding gives null, a
                    // default drawable is generated from the package name and row position.
                    Bitmap bmp = new ThumbnailUtil().getBitmapFromAsset(pkg.getThumbnailPath());
                    if(bmp != null)
                    {
                        imageView.setImageBitmap(bmp);
                    }
                    else
                    {
                        Drawable drawable = new ThumbnailUtil().getDefaultThumbnailView(pkg.getName(),
                                pos, 1);
                        imageView.setImageDrawable(drawable);
                    }
                    break;

                // thumbnail from the sd card
                case 4:
                    getSDCardTypeThumbnail(pkg, imageView, pos);
                    break;

                // thumbnail from the drawables
                case 5:
                    getImageFromDrawable(pkg, imageView, pos);
                    break;
            }
        }
    }

    /**
     * Uses FIT_CENTER for the default cart image, unlike the FIT_XY set for loaded thumbnails; a
     * null ImageView is ignored.
     */
    private void setDefaultThumbnail(ImageView imageView)
    {
        if(imageView != null)
        {
            imageView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable
                    .ic_cart_default));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Loads a stored thumbnail file through Glide at original size, centre-cropped, with both disk
     * and memory caches off so each bind decodes the file again. Glide.with(fragment) ties the
     * request to the fragment's lifecycle. The bitmap is set in a SimpleTarget callback, and a
     * missing file gives the default image.
     */
    private void getThumbnailFromSdCard(final Package pkg, final ImageView imageView, int id)
    {
        File file = new ThumbnailUtil().fetchThumbnailFromSDCard(pkg.getThumbnailUrl(),
                pkg.getThumbnailPath());

        if(file.exists())
        {
            Glide.with(mFrmContentList)
                    .load(Uri.fromFile(file)).asBitmap()
                    .override(SimpleTarget.SIZE_ORIGINAL, SimpleTarget.SIZE_ORIGINAL)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super
                                Bitmap> glideAnimation)
                        {
                            imageView.setImageBitmap(resource);
                        }
                    });
        }
        else
        {
            setDefaultThumbnail(imageView);
        }
    }

    /**
     * Same loading settings as getThumbnailFromSdCard, but the file comes from
     * fetchSDCardTypeThumbnail and Glide loads straight into the ImageView without dontAnimate.
     */
    private void getSDCardTypeThumbnail(final Package currentPackage, final ImageView imageView, int id)
    {
        File file = new ThumbnailUtil().fetchSDCardTypeThumbnail(currentPackage.getThumbnailUrl(),
                currentPackage.getThumbnailPath());

        if(file.exists())
        {
            Glide.with(mFrmContentList)
                    .load(Uri.fromFile(file)).asBitmap()
                    .override(SimpleTarget.SIZE_ORIGINAL, SimpleTarget.SIZE_ORIGINAL)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView);
        }
        else
        {
            setDefaultThumbnail(imageView);
        }
    }

    /**
     * Decodes a drawable-based thumbnail by its stored path. A null bitmap or any exception falls
     * back to a default drawable generated from the name and position; exceptions are also logged
     * with their stack trace.
     */
    private void getImageFromDrawable(final Package currentPackage, final ImageView imageView, int pos)
    {
        try
        {
            Bitmap bmp = new ThumbnailUtil().getImageFromDrawable(currentPackage.getThumbnailPath());
            if(bmp != null)
            {
                imageView.setImageBitmap(bmp);
            }
            else
            {
                Drawable drawable = new ThumbnailUtil().getDefaultThumbnailView(currentPackage
                        .getName(), pos, 1);
                imageView.setImageDrawable(drawable);
            }
        }
        catch(Exception e)
        {
            com.evmevia.logger.Log.log(4, "getImageFromDrawable() " +
                    "Exception: e = " + Log.getStackTraceString(e));
            Drawable drawable = new ThumbnailUtil().getDefaultThumbnailView(currentPackage.getName(),
                    pos, 1);
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Shared click handler. Views tagged in onBindViewHolder carry a ContentListTag, which is read
     * before the switch. The pending label gets this listener without a tag, and its case does not
     * read the tag.
     */
    @Override
    public void onClick(View v)
    {
        ContentListTag tag = (ContentListTag) v.getTag();
        switch (v.getId())
        {
            case R.id.btn_add_cart:
                // Adding to the cart needs a logged-in user; otherwise the login dialog of
                // FrmContentList is shown and nothing is added.
                if(UserSettings.getInstance().getIsUserLoggedIn())
                {
                    // The add button is disabled at once, before the cart call, so a second tap
                    // cannot add the same entry again.
                    tag.holder.mBtnAddCart.setBackgroundColor(mActivity.getResources().getColor
                        (R.color.btn_disable));
                    tag.holder.mBtnAddCart.setEnabled(false);
                    // The entry is chosen by row position from mRoCartUIList, which
                    // onCheckedChanged keeps updated with the chosen plan and price.
                    ROCart cart = mRoCartUIList.get(tag.getPos());
                    //roanalytics
                    String selectedPackageName=cart.getPackage().getName().toLowerCase();
                    String selectedAction= "add_to_cart";
                    // Analytics use the lower-cased package name with spaces kept, unlike the
                    // open-row event below.
                    ROAnalyticsEvent roAnalyticsEvent=new ROAnalyticsEvent("added",""+selectedPackageName,selectedAction);
                    ROAnalyticsManager.getInstance().reportEvent(roAnalyticsEvent);
                    // Outside ScrBase the fragment must be an FrmSearchContentResult; the cast
                    // throws otherwise.
                    if (mActivity instanceof ScrBase)
                    {
                        // The breadcrumb list is shallow-copied with clone, so later navigation
                        // does not change the trail stored on this cart entry.
                        cart.setPackagePaths(
                                (ArrayList) ((ScrBase) mActivity).getBreadcrumbsAdapter().getBreadcrumbsList().clone());
                        ((ScrBase) mActivity).addCart(cart);
                    }
                    else
                    {
                        ((FrmSearchContentResult)mFrmContentList).addCart(cart);
                    }
                }
                else
                {
                    FrmContentList.showLoginDialog(mActivity);
                }
                break;

            // The card, the right-hand area and the preview button all open the package. Hierarchy
            // type picks the action, and a root row runs both the root block and the open-list
            // block below.
            case R.id.card_view:
            case R.id.llRightContent:
            case R.id.iv_preview:
                Package currentPackage = mPackageList.get(tag.getPos());
                String selectedPackageName=currentPackage.getName().toLowerCase();
                // Example: "Basic Maths" is reported as "basic_maths".
                selectedPackageName=selectedPackageName.replace(' ','_');
                String selectedAction= "package_clicked";
                ROAnalyticsEvent roAnalyticsEvent=new ROAnalyticsEvent("clicked",""+selectedPackageName,selectedAction);
                ROAnalyticsManager.getInstance().reportEvent(roAnalyticsEvent);

                // Root package: it becomes the current package, with its license key when
                // licensed. The full config process runs when stored config is invalid; otherwise
                // this package's config is loaded.
                if(currentPackage.getHierarchyType() == 0)
                {
                    String packageId = currentPackage.getId();
                    LicenseSettings.getInstance().setCurrentPackageId(packageId);

                    License license = LicenseManager.getInstance().getLicenseByPackageId(packageId);
                    if(license != null)
                    {
                        //set licenseKey in LicenseSettings
                        String licenseKey = license.getLicenseKey();
                        LicenseSettings.getInstance().setCurrentPackageLicenseKey(licenseKey);
                    }

                    if(!ApplicationInitializer.getInstance().isConfigDataValid())
                    {
                        new ConfigProcess().execute();
                    }
                    else
                    {
                        ConfigProvider.getInstance().loadPackageConfig(packageId);
                    }
                    // Its tree is loaded as a Preview loads it; the list opened below shows it once stored.
                    MasterDataProvider.getInstance(mActivity).getData(packageId);
                }

                if(currentPackage.getHierarchyType() == 2)
                {
                    // A maximum play count of -1 means unlimited; any other value is compared with
                    // this device's stored play count for the content.
                    int maxPlayCount = currentPackage.getContentInfo().getContentMaxCount();
                    String imeiNumber = new Device().getUniqueDeviceId(MainApplication.sContext);
                    String pkgId = currentPackage.getRootPkgId();
                    License license;

                    // Content rows take the license from the root package id, whatever the
                    // purchase level, and make the root the current package.
                    LicenseSettings.getInstance().setCurrentPackageId(pkgId);
                    license = LicenseManager.getInstance().getLicenseByPackageId(pkgId);
                    ArrayList<Package> multiplePackageList = new ArrayList<>();
                    multiplePackageList.addAll(mPackageList);

                    if(license != null)
                    {
                        // License status 2 blocks opening and shows the not-available dialog
                        // instead.
                        if(license.getStatus() == 2) {
                            showDialog(mActivity.getString(R.string.error_dialog_title),
                                    mActivity.getString(R.string.msg_preview_not_available));
                        }
                        else
                        {
                            String licenseKey = license.getLicenseKey();
                            LicenseSettings.getInstance().setCurrentPackageLicenseKey(licenseKey);

                            if (currentPackage.getHierarchyType() == 2)
                            {
                                // Opens when plays are unlimited or below the maximum. Example: a
                                // maximum of 3 with 2 plays opens the viewer, while 3 plays shows
                                // the limit dialog.
                                if ((maxPlayCount == -1) || ((maxPlayCount != -1) && (new ContentManager().getContentPlayCount(currentPackage.getId(), currentPackage.getRootPkgId(), imeiNumber) < maxPlayCount)))
                                {
                                	//it helps to show the pending state in list.
                                	if(!treeContentHelper.isContentPresentOnSdCard(currentPackage) && Integer.parseInt(currentPackage.getContentInfo().getmProgress()) <= 0)
                                    {
                                        tag.getHolder().mProgressPending.setVisibility(View.VISIBLE);
                                    }
                                    // The viewer gets a copy of the whole row list and the tapped
                                    // position, so it can move between the list's items.
                                    new HalfScreenContentHelper().startContentViewer(mFrmContentList, tag.getPos(), null,multiplePackageList);
                                }
                                else
                                {
                                    showDialog(mActivity.getString(R.string.max_count_dialog_header),mActivity.getString(R.string.max_count_error_msg));
                                }
                            }
                        }
                    }
                    else
                    {
                        // Without a license on the root, the viewer opens with no play-count
                        // check.
                        new HalfScreenContentHelper().startContentViewer(mFrmContentList, tag.getPos(), null,multiplePackageList);
                    }
                }

                // every package that is neither a content nor an assessment opens a new list
                if(currentPackage.getHierarchyType() != 2 && currentPackage.getHierarchyType() != 4)
                {
                    FrmContentList frmContentList = new FrmContentList();
                    Bundle bundle = new Bundle();

                    // The child list is told its parent was added when this row's add button is
                    // missing or disabled. The disabled case is what the cart pass of
                    // updateAddButtonStatus sets for rows in the cart.
                    if(tag.getHolder().mBtnAddCart != null &&
                            tag.getHolder().mBtnAddCart.isEnabled()) {
                        bundle.putBoolean("isParentAdded", false);
                    }
                    else
                    {
                        bundle.putBoolean("isParentAdded", true);
                    }

                    bundle.putBoolean("showDrawer", false);
                    bundle.putString("packageId", currentPackage.getId());
                    bundle.putInt("hierarchyType", currentPackage.getHierarchyType());
                    frmContentList.setArguments(bundle);

                    // Navigation happens only from a ScrBase; elsewhere the child fragment is
                    // built but not shown.
                    if(mActivity instanceof ScrBase)
                    {
                        ((ScrBase)mActivity).loadFragment(frmContentList, true, currentPackage
                                .getName(), true);
                    }
                }

                if(currentPackage.getHierarchyType() == 4)
                {
                    // Only a FrmContentList host has its back-key listeners removed before the
                    // assessment opens.
                    if(mFrmContentList instanceof FrmContentList)
                        ((FrmContentList)mFrmContentList).unregisterListenersForBackKey();
                    String imeiNumber = new Device().getUniqueDeviceId(MainApplication.sContext);
                    String packageId = currentPackage.getRootPkgId();
                    ArrayList<Package> multiplePackageList = new ArrayList<>();
                    multiplePackageList.addAll(mPackageList);

                    mAssessmentId = currentPackage.getAssessmentInfo().getAssessmentId();
                    mFragmentLayoutId = R.id.fragment_container;
                    mAssessmentName = currentPackage.getName();

                    // The assessment fragment reads these values under these literal keys,
                    // including their spaces.
                    Bundle bundle = new Bundle();
                    bundle.putInt("Assessment Id", mAssessmentId);
                    bundle.putString("Assessment Package Id", currentPackage.getAssessmentInfo().getPackageId());
                    bundle.putInt("Layout Id", mFragmentLayoutId);
                    bundle.putString("Assessment Name", mAssessmentName);
                    FrmAssessmentInfo frmAssessmentInfo = new FrmAssessmentInfo();
                    frmAssessmentInfo.setArguments(bundle);

                    // As with child lists, FrmAssessmentInfo is shown only when the activity is a
                    // ScrBase.
                    if (mActivity instanceof ScrBase)
                    {
                        ((ScrBase) mActivity).loadFragment(frmAssessmentInfo, true,
                                frmAssessmentInfo.getClass().getSimpleName(), false);
                    }
                }
                break;

            case R.id.ll_select_plan:
                //roanalytics
                String selectedAction2= "plan_view";
                String formattedState2= "viewing";
                String category2="plans";
                ROAnalyticsEvent roAnalyticsEvent2=new ROAnalyticsEvent(category2, formattedState2, selectedAction2);
                ROAnalyticsManager.getInstance().reportEvent(roAnalyticsEvent2);

                // Toggles the plan list and flips the arrow to match: visible becomes GONE with a
                // down arrow, and hidden becomes visible with an up arrow.
                if(tag.getHolder().mRlPlan.getVisibility() == View.VISIBLE)
                {
                    tag.getHolder().mIvSelectPlanArrow.setImageResource(R.drawable.ic_down_arrow);
                    tag.getHolder().mRlPlan.setVisibility(View.GONE);
                }
                else
                {
                    tag.getHolder().mIvSelectPlanArrow.setImageResource(R.drawable.ic_up_arrow);
                    tag.getHolder().mRlPlan.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_unsubscribe:
                // Registers with the main notifier first; the 1255 case of eventNotify then
                // refreshes the list and removes this registration.
                registerListener();
                showConfirmationDialogForUnsubscribe(tag,
                        MainApplication.sContext.getString(R.string.confirmation_msg),
                        MainApplication.sContext.getString(R.string.confirmation_for_unsubscribe));
                break;

            case R.id.tv_subscription_pending:
                // The pending label only explains the state; it never changes the subscription.
                showDialog(mActivity.getString(R.string.info),
                       mActivity.getString(R.string.subscription_pending_status));
                break;
        }
    }

    /**
     * Asks for confirmation before unsubscribing. Yes passes the package of the cart entry at the
     * tag's position to the host, cast to FrmContentList; Cancel only closes the dialog.
     */
    private void showConfirmationDialogForUnsubscribe(final ContentListTag tag, String title, String message)
    {
        Package currentPackage = mRoCartUIList.get(tag.getPos()).getPackage();
        final MaterialDialog materialDialog = new MaterialDialog(mActivity);
        materialDialog.setTitle(title, mActivity.getResources().getColor(R.color.black_solid));
        materialDialog.setMessage(message, mActivity.getResources().getColor(R.color.black_solid));
        materialDialog.setPositiveButton(mActivity.getString(R.string.yes), mActivity.getResources()
                .getColor(R.color.colorPrimaryContent), new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                materialDialog.dismiss();
                ((FrmContentList)mFrmContentList).handleUnsubscribe(currentPackage);
            }
        });
        materialDialog.setNegativeButton(mActivity.getString(R.string.cancel), mActivity.getResources()
                .getColor(R.color.colorPrimaryContent), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
        materialDialog.show();
    }

    /**
     * Shows a simple message dialog whose only OK button dismisses it.
     */
    private void showDialog(String title, String msg)
    {
        final MaterialDialog materialDialog = new MaterialDialog(mActivity);
        materialDialog.setTitle(title, mActivity.getResources().getColor(R.color.black_solid));
        materialDialog.setMessage(msg, mActivity.getResources().getColor(R.color.black_solid));
        materialDialog.setPositiveButton(mActivity.getString(R.string.button_str_ok), mActivity.getResources()
                .getColor(R.color.colorPrimaryContent), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                materialDialog.dismiss();
            }
        });
        materialDialog.show();
    }

    /**
     * Loads the package row by id and its content info row by package id, then joins them. get(0)
     * throws when either table has no row for the id. When several rows match, only the first is
     * used: the lowest sequence number for packages.
     */
    private Package getContent(String packageID)
    {
        ArrayList<Object> packageList ;
        ArrayList<Object>  arrContentInfo = null;
        packageList = new PackageTable().load("id = ?",
                new String[]{packageID},null,null,
                "sequenceNumber ASC",null);

        arrContentInfo = new ContentInfoTable().load("packageId = ?",
                new String[]{packageID},null,null,null,null);

        Package pack = (Package)packageList.get(0);
        pack.setContentInfo((ContentInfo)arrContentInfo.get(0));

        return pack;
    }

    /**
     * Maps a lower-cased content type to its icon, and unknown types get the generic media icon. A
     * null or empty type sets a background resource instead of the image and returns early.
     */
    private void setContentTypeImage(String contentType, ImageView imageView)
    {
        int resourceId;
        if(contentType == null || contentType.equalsIgnoreCase(""))
        {
            imageView.setBackgroundResource(R.drawable.ic_thumbnail_media);
            return;
        }

        switch (contentType)
        {
            case "pdf":
                resourceId = R.drawable.ic_pdf;
                break;
            case "video":
                resourceId = R.drawable.ic_video;
                break;
            case "epub":
                resourceId = R.drawable.ic_eub;
                break;
            case "image":
                resourceId = R.drawable.ic_image;
                break;
            case "scorm":
                resourceId = R.drawable.ic_thumbnail_scorm;
                break;
            case "flash":
                resourceId = R.drawable.ic_flash;
                break;
            case "audio":
                resourceId = R.drawable.ic_audio;
                break;
            case "webpage":
                resourceId = R.drawable.ic_html;
                break;
            default:
                resourceId = R.drawable.ic_media;
                break;
        }
        imageView.setImageResource(resourceId);
    }

    /**
     * Builds the plan picker for a row once: one radio button per plan, in a new vertical
     * RadioGroup added inside the holder's group, with this adapter as the change listener. The
     * checked plan and price come from this package's persisted cart entry when there is one.
     * Otherwise the first price of the first plan is checked and written to the plan description.
     */
    public void addRadioButtons(List<Plan> list, ViewHolder holder, int index)
    {
        Package currentPackage;
        int planId = -1;
        int priceId = -1;

        // The guard matters because one bind can call this from both the partial-purchase branch
        // and the cart pass.
        if(holder.getPlansFlag())
        {
            return;
        }

        holder.setPlansFlag();
        currentPackage = mPackageList.get(index);
        // Restores the plan and price stored on the first cart entry for this package; -1 means no
        // entry was found.
        for(ROCart roCart : mRoCartAddedItemList)
        {
            if(roCart.getPackage().getId().equalsIgnoreCase(currentPackage.getId()))
            {
                planId = roCart.getSelectedPlanId();
                priceId = roCart.getSelectedPriceId();
                break;
            }
        }

        RadioGroup radioGroup = new RadioGroup(mActivity);
        radioGroup.setOrientation(RadioGroup.VERTICAL);

        for(int i = 0; i < list.size(); i++)
        {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(mActivity);
            Plan plan = list.get(i);
            // Button ids are plan ids, which onCheckedChanged receives as checkedId and matches
            // against the plans.
            radioButton.setId(plan.getPurchasePlanId());
            String planName = plan.getName();
            ArrayList<Price> priceArr = plan.getPriceDetails();
            // The change-payment button is clickable only when a plan has a single price; with
            // several plans, the last plan decides.
            if(priceArr.size() > 1)
            {
                holder.mBtnChangePaymentOption.setClickable(false);
            }
            else
            {
                holder.mBtnChangePaymentOption.setClickable(true);
            }
            Iterator<Price> priceIterator = priceArr.iterator();
            Price price2 = null;
            String strPaymentOption = "";
            // Each price of the plan is visited, and a subscription price (option 3) sets the
            // payment text that later prices keep. With planId still -1, the first price seen is
            // checked and recorded. Example: no cart entry, plans 7 and 8 each with one price (11
            // and 21): plan 7 is checked with planId 7 and priceId 11, and plan 8 stays unchecked.
            while(priceIterator.hasNext())
            {
                price2 = priceIterator.next();
                // subscription based payment
                if(price2.getPaymentOption() == 3)
                {
                    strPaymentOption = mActivity.getResources().getString(R.string.subscribe);
                }
                //set the data for the first selected plan
                if(planId == -1)
                {
                    radioButton.setChecked(true);
                    planId = plan.getPurchasePlanId();
                    priceId = price2.getPriceID();
                    // The price is cut to whole units by the int cast, for example 499.99 becomes
                    // "499".
                    holder.mTvPlanDesc.setText(getPlanDescriptionText(holder, String.valueOf((int)Double.parseDouble(""+price2.getPrice())),strPaymentOption,planName));
                }
                else
                {
                    if(planId == plan.getPurchasePlanId() && priceId == price2.getPriceID())
                    {
                        radioButton.setChecked(true);
                        holder.mTvPlanDesc.setText(getPlanDescriptionText(holder, String.valueOf((int)Double.parseDouble(""+price2.getPrice())),strPaymentOption,planName));
                    }
                    else
                    {
                        radioButton.setChecked(false);
                    }
                }

            }
            //show the price if price value is not equal to 0
            //otherwise show the free text
            String strPrice = mActivity.getResources().getString(R.string.price_free);
            // The label uses the last price visited, so each plan needs at least one price. A
            // price of 0.0 shows the free text. Otherwise it shows the rupee sign, whole price and
            // "/-", plus the payment text for multi-price plans; for example, 299.0 with one price
            // gives rupee + "299/-".
            if(price2.getPrice() != 0.0)
            {
                strPrice = String.valueOf((int)Double.parseDouble(""+price2.getPrice()))+"/-";

                //show the subscribe at the end of the price value if plan has more
                //then one price value
                if(priceArr.size() > 1)
                {
                    strPrice =  mActivity.getResources().getString(R.string.rupee)+ strPrice + " "+strPaymentOption;
                }
                else
                {
                    strPrice =  mActivity.getResources().getString(R.string.rupee)+ strPrice;
                }
            }

            String str = mActivity.getResources().getString(R.string.radio_button_text,
                    planName, strPrice);
            Spannable spannable = new SpannableString(str);
            // The span colours the whole label light green; the button tint needs API 21 or later
            // and is skipped below it.
            spannable.setSpan(new ForegroundColorSpan(mActivity.getResources()
            .getColor(R.color.lightGreen)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            radioButton.setText(spannable);
            int color = mActivity.getResources().getColor(R.color.lightGreen);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                radioButton.setButtonTintList(ColorStateList.valueOf(color));
            }
            radioGroup.addView(radioButton);
        }
        // The new group goes inside the holder's own group, and its tag holds the holder and
        // position that onCheckedChanged reads.
        holder.mRadioGroup.addView(radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        radioGroup.setTag(new ContentListTag(holder, index));

    }

    /**
     * Formats the plan description shown above the picker. Locale "in" gives the rupee sign and
     * any other locale the dollar sign. A zero price gives the free text. Otherwise it is symbol,
     * price and "/-", with the payment text added when the change-payment button is visible.
     * Example: locale "in", "499", button hidden gives planName with rupee + "499/-".
     */
    private String getPlanDescriptionText(ViewHolder holder, String price, String strPaymentOption, String planName)
    {
        String rupeeStr;
        if(ROSettings.getInstance().getUserLocale().equals("in"))
        {
            rupeeStr = mActivity.getResources().getString(R.string.rupee);
        }
        else {
            rupeeStr = mActivity.getResources().getString(R.string.dollar);
        }
        double priceInDouble = Double.parseDouble(price);
        String desc;
        if(priceInDouble == 0)
        {
            desc = mActivity.getResources().getString(R.string.price_free);
            desc = mActivity.getResources().getString(R.string.radio_button_text,
                    planName,desc);
            return desc;
        }
        else
        {
            //check the change payment option button is visibility or not
            if(holder.mBtnChangePaymentOption.getVisibility() == View.VISIBLE)
            {
                desc = rupeeStr+price+"/- "+strPaymentOption;
                desc = mActivity.getResources().getString(R.string.radio_button_text,
                        planName,desc);
                return desc;
            }
            else
            {
                desc = rupeeStr+price+"/-";
                desc = mActivity.getResources().getString(R.string.radio_button_text,
                        planName,desc);
                return desc;
            }
        }
    }

    /**
     * Called when the user picks a plan. The row's cart entry records the plan id and a price. Any
     * persisted cart entry for the package is updated and saved with the plan's first price. The
     * choice is then reported and the radio text becomes the plan description.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
    {
        ContentListTag tag = (ContentListTag) radioGroup.getTag();
        // The checked button is found by its id, which addRadioButtons set to the plan id.
        AppCompatRadioButton radioButton = (AppCompatRadioButton)radioGroup.findViewById(checkedId);

        mRoCartUIList.get(tag.getPos()).setSelectedPlanId(checkedId);
        Package currentPackage = mPackageList.get(tag.getPos());
        ArrayList<Plan> planList = currentPackage.getPlans();
        for (int index = 0; index < planList.size(); index++)
        {
            if(planList.get(index).getPurchasePlanId() == checkedId)
            {
                ArrayList<Price> priceList = planList.get(index).getPriceDetails();
                // Each price of the chosen plan is set in turn, so the entry keeps the plan's last
                // price.
                for(Price price : priceList)
                {
                    mRoCartUIList.get(tag.getPos()).setSelectedPriceId(price.getPriceID());
                }
            }
        }

        for(ROCart cart : mRoCartAddedItemList)
        {
            if (cart.getPackage().getId().equalsIgnoreCase(currentPackage.getId()))
            {
                int packageIndex = 0;
                planList = currentPackage.getPlans();
                for (packageIndex = 0; packageIndex < planList.size(); packageIndex++)
                {
                    if (planList.get(packageIndex).getPurchasePlanId() == checkedId)
                    {
                        cart.setSelectedPlanId(checkedId);
                        cart.setSelectedPriceId(planList.get(packageIndex).getPriceDetails().get(0).getPriceID());
                        // persist the updated cart
                        PackageManager.getInstance().updateCart(cart);
                        break;
                    }
                }
            }
        }
        // Analytics report the full radio label with spaces replaced by underscores, so it
        // includes the price text.
        String selectedPlanName=radioButton.getText().toString().replace(' ','_');
        String selectedAction= "plan_item_selected";
        ROAnalyticsEvent roAnalyticsEvent=new ROAnalyticsEvent("clicked",""+selectedPlanName,selectedAction);
        ROAnalyticsManager.getInstance().reportEvent(roAnalyticsEvent);
        String selectedPlanText = radioButton.getText().toString();
        tag.getHolder().mTvPlanDesc.setText(selectedPlanText);
    }

    /**
     * Removes any earlier registration before registering with the download notifier, passing 100
     * as the second argument where registerDownloadListener passes 1000.
     */
    public void registerDownloadListeners()
    {
        unRegisterDownloadListeners();
        EventNotifier appNotifier = (EventNotifier) CMNotifierFactory.getInstance().getNotifier(100);
        unRegisterDownloadListeners();
        appNotifier.registerListener(this, 100);
    }

    /**
     * Removes this adapter from the download notifier; the 905 case of eventNotify calls it
     * itself.
     */
    public void unRegisterDownloadListeners()
    {
        EventNotifier appNotifier = (EventNotifier) CMNotifierFactory.getInstance().getNotifier(100);
        appNotifier.unRegisterListener(this);
    }

    /**
     * Handles events from the notifiers this adapter registered with. data is cast to
     * DownloadRequest, and a failed cast leaves it null; only cases 902 and 910 read it. Every
     * event returns 2, including those with no case.
     */
    @Override
    public int eventNotify(int event, Object data)
    {
        DownloadRequest dRequest = null;

        try
        {
            dRequest = (DownloadRequest)data;
        }
        catch (Exception e)
        {

        }

        switch (event)
        {
            // 905 removes the download registration, then falls into 901, which refreshes the
            // whole list on the UI thread.
            case 905:
                unRegisterDownloadListeners();
                // falls through
            case 901:
                mFrmContentList.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        notifyDataSetChanged();
                    }
                });
                break;

            // download progress
            case 902:
                // Finds the first row whose content info has the request's content id and stores
                // the progress as a string. That row is rebound 100 ms later on the main looper,
                // and onBindViewHolder then draws the bar. Every row checked must have content
                // info.
                for(int i =0;i<mPackageList.size(); i++)
                {
                    if(mPackageList.get(i).getContentInfo().getPackageId().equals(dRequest.getContentID()))
                    {
                        mPackageList.get(i).getContentInfo().setmProgress(
                                String.valueOf(dRequest.getProgress()));
                        final int jPos = i;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                notifyItemChanged(jPos);
                            }
                        }, 100);
                        break;
                    }
                }
                break;

            // download cancelled
            case 910:
                for(int i =0;i<mPackageList.size(); i++)
                {
                    if(mPackageList.get(i).getContentInfo().getPackageId().equals(dRequest.getContentID()))
                    {
                        // -1 makes onBindViewHolder treat the row as not downloading and choose
                        // the cached, queued or plain state instead.
                        mPackageList.get(i).getContentInfo().setmProgress("-1");
                        final int jPos = i;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(jPos);
                            }
                        }, 100);
                        break;
                    }
                }
                break;
            case 1255:

                // Refreshes all rows and removes the main-notifier registration made when
                // Unsubscribe was tapped.
                mFrmContentList.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        unRegisterListener();
                    }
                });

                break;
        }
        return 2;
    }

    /**
     * Cache-clear dialog; its button listeners dismiss it through this field.
     */
    private MaterialDialog mMaterialDialog;
    /**
     * Shows the cache-clear dialog on the UI thread. Yes deletes the content at the given path,
     * sets the label back to add-to-queue and hides the completed mark. No only closes the dialog.
     */
    private void showConfirmationDialog(final String path, final ViewHolder holder)
    {
        mFrmContentList.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {

                mMaterialDialog = new MaterialDialog(mFrmContentList.getActivity());
                mMaterialDialog.setTitle(mFrmContentList.getActivity().getString(R.string.confirmation_dialog_title),
                        mFrmContentList.getActivity().getResources().getColor(R.color.navigationBarColor));
                mMaterialDialog.setMessage(mFrmContentList.getActivity().getString(R.string.content_clear_cache_confirmation),
                        mFrmContentList.getActivity().getResources().getColor(R.color.content_video_color));
                mMaterialDialog.setPositiveButton(mFrmContentList.getActivity().getString(R.string.yes),
                        ContextCompat.getColor(mFrmContentList.getActivity(), R.color.colorPrimaryContent), new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                HalfScreenContentHelper treeContentHelper = new HalfScreenContentHelper();
                                treeContentHelper.deleteContentFromCache(path);
                                mMaterialDialog.dismiss();
                                holder.mTvAddToQ.setText(MainApplication.sContext.getString(R.string.add_to_q));
                                holder.mDownloadCompleted.setVisibility(View.GONE);
                            }
                        });
                mMaterialDialog.setNegativeButton(mFrmContentList.getActivity().getString(R.string.no),
                        ContextCompat.getColor(mFrmContentList.getActivity(), R.color.colorPrimaryContent), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        });
                mMaterialDialog.show();
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removes the download registration made in onCreateViewHolder once the adapter leaves its
        // RecyclerView.
        unRegisterDownloadListener();
    }

    /**
     * Registers with main notifier 121, passing 1000 as the second argument; it is used only for
     * the unsubscribe flow, and the 1255 event removes it.
     */
    private void registerListener()
    {
        EventNotifier appNotifier = (EventNotifier) ROMainNotifierFactory.getInstance().
                getNotifier(121);
        appNotifier.registerListener(this, 1000);
    }

    /**
     * Removes this adapter from main notifier 121.
     */
    private void unRegisterListener()
    {
        EventNotifier appNotifier = (EventNotifier) ROMainNotifierFactory.getInstance().
                getNotifier(121);
        appNotifier.unRegisterListener(this);
    }

    /**
     * Register Download Listener
     */
    public void registerDownloadListener()
    {
        // Called for every inflated row; unregistering first means each call replaces the previous
        // registration.
        EventNotifier appNotifier = (EventNotifier) CMNotifierFactory.getInstance().getNotifier(100);
        appNotifier.unRegisterListener(this);
        appNotifier.registerListener(this, 1000);
    }

    /**
     * Unregister Download Listener
     */
    public void unRegisterDownloadListener()
    {
        // Counterpart of registerDownloadListener, called from onDetachedFromRecyclerView.
        EventNotifier appNotifier = (EventNotifier) CMNotifierFactory.getInstance().getNotifier(100);
        appNotifier.unRegisterListener(this);
    }
}
