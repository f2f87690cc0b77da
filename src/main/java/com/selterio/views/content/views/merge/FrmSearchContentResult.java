/*
 * Fragment that shows search results as a package list and adds a cart badge to a host layout. It
 * registers on notifier 117 when its view is created and unregisters in onDestroy. Event 1230
 * carries an ArrayList of packages: the list is stored, the first non-null result sets up the cart
 * badge once, and updateData renders it. Event 1231 shows the error view. updateData fills in
 * mapping details for packages that have no plans before binding a new ContentListAdapter on the
 * UI thread. setExtraView must be called before the first 1230 event.
 */
package com.selterio.views.content.views.merge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.ROCart;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.ScrBase;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.notification.IEventListener;

import java.util.ArrayList;

public class FrmSearchContentResult extends Fragment implements IEventListener, View.OnClickListener {

    public static final String CART = "cart";
    private View mView = null;
    private IToolbarManager mToolbarManager = null;
    private Activity mActivity = null;
    private RecyclerView mRecyclerView;
    private ContentListAdapter mContentListAdapter;
    private ArrayList<Package> mContentList;
    /**
     * The latest list from event 1230; onResume renders it again.
     */
    private ArrayList<Package> packageList;
    private View extraView;
    private View mCartView;
    private ImageView mIvCartIcon;
    private RelativeLayout mRParent;
    private TextView mTvPackageCount;
    /**
     * Set once the cart badge has been added, so later results do not add it again.
     */
    private boolean isCartAdded = false;
    private MaterialDialog mMaterialDialog;
    private View errorView;

    /**
     * Must be a LinearLayout, because addCartToActionBar casts it to one.
     */
    public void setExtraView(View extraView) {
        this.extraView = extraView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_content_list, null);

        errorView = mView.findViewById(R.id.error_view);

        mActivity = getActivity();

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.rv_content);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);


        setHasOptionsMenu(true);

        registerListeners();
        return mView;
    }

    /**
     * The badge layout is inflated without being attached, and only its rl_parent view is added to
     * the toolbar. When SEARCH_IN_ALL_ONLY_PURCHASE is 1, nothing is added, but the badge views
     * are still looked up so setCartUI can use them.
     */
    public void addCartToActionBar() {
        LinearLayout toolbar = (LinearLayout) extraView;
        mCartView = getLayoutInflater().inflate(R.layout.action_bar_badge_layout, toolbar, false);
        mRParent = (RelativeLayout) mCartView.findViewById(R.id.rl_parent);
        mRParent.setOnClickListener(this);
        mRParent.setVisibility(View.VISIBLE);
        mTvPackageCount = (TextView) mCartView.findViewById(R.id.tv_package_count);
        mIvCartIcon = (ImageView) mCartView.findViewById(R.id.cart_img);
        if(mActivity.getResources().getInteger(R.integer.SEARCH_IN_ALL_ONLY_PURCHASE)==1){
            mCartView.setVisibility(View.GONE);
        }else {
            toolbar.addView(mRParent);
        }
    }

    /**
     * Requires addCartToActionBar to have run. The badge is refreshed after every add.
     */
    public void addCart(ROCart cart) {

        // A failed add first tags the cart image "disabled" and then refreshes the badge;
        // setCartIcon inside that refresh sets the tag again unless the cart list is null.
        boolean isSuccess = PackageManager.getInstance().addCart(cart);

        ArrayList<ROCart> cartList = PackageManager.getInstance().getCartList();
        if (!isSuccess) {
            ImageView imgCart = (ImageView) mCartView.findViewById(R.id.cart_img);
            if (imgCart != null) {
                imgCart.setTag("disabled");
                setCartUI(cartList);
            }
        } else {
            setCartUI(cartList);
        }
    }

    /**
     * Does nothing before addCartToActionBar has run and leaves the badge alone for a null list. A
     * non-empty list enables the click-through and shows its size, so three items show " 3 "; an
     * empty list removes the click listener and greys the icon.
     */
    public void setCartUI(ArrayList<ROCart> cartList) {

        if (mCartView != null) {
            mCartView.setVisibility(View.VISIBLE);
            if (cartList != null) {
                if (cartList.size() != 0) {
                    mRParent.setOnClickListener(this);
                    setCartIcon(true);
                    setPackageCount(cartList.size());
                } else {
                    mRParent.setOnClickListener(null);
                    mTvPackageCount.setVisibility(View.GONE);
                    setCartIcon(false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Opens ScrBase with "searchcart" set to 1; no other view id is handled here.
        if (v.getId() == R.id.rl_parent) {

            Intent intent = new Intent(getActivity(), ScrBase.class);
            intent.putExtra("searchcart", 1);
            startActivity(intent);

        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // The cart may have changed while the fragment was paused, so the badge and the stored
        // results are both refreshed.
        setCartUI(PackageManager.getInstance().getCartList());

        if (packageList != null)
            updateData(packageList);


    }

    /**
     * Replaces the content of this fragment's own container, found through getId, and records a
     * back-stack entry named viewId only when addToBackStack is true.
     */
    public void loadFragment(Fragment fragment, boolean addToBackStack, String viewId) {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(getId(), fragment);


        if (addToBackStack) {
            transaction.addToBackStack(viewId);
        }

        transaction.commitAllowingStateLoss();
    }

    public void setPackageCount(int size) {
        // The count is padded with a space on each side, so 3 becomes " 3 ".
        mTvPackageCount.setText(" " + size + " ");
    }

    /**
     * The count's background must be a GradientDrawable. Enabled adds the top margin and colours
     * the badge; disabled drops the top margin, hides the count and resets it to 0. Both keep the
     * end margin and right alignment.
     */
    public void setCartIcon(boolean isEnabled) {


        GradientDrawable drawable = (GradientDrawable) mTvPackageCount.getBackground();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mIvCartIcon.getLayoutParams());

        if (isEnabled) {
            mIvCartIcon.setImageResource(R.drawable.ic_cart);
            mIvCartIcon.setTag("enabled");

            mTvPackageCount.setVisibility(View.VISIBLE);

            layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.catalogue_cart_margin_top), (int) getResources().getDimension(R.dimen.catalogue_cart_margin_end), 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            drawable.setColor(getResources().getColor(R.color.spinner_color));

        } else {
            layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.catalogue_cart_margin_end), 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mIvCartIcon.setImageResource(R.drawable.ic_cart_disabled);
            mIvCartIcon.setTag("disabled");
            mTvPackageCount.setVisibility(View.GONE);

            drawable.setColor(getResources().getColor(R.color.notification_badge_disable));

            setPackageCount(0);
        }

        mIvCartIcon.setLayoutParams(layoutParams);
    }

    public void registerListeners() {
        // Registers with value 1000 on notifier 117, the same one FrmContentList posts search data
        // to.
        ROMainNotifierFactory.getInstance().getNotifier(117).registerListener(this, 1000);
    }

    public void unregisterListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(117).unRegisterListener(this);
    }

    public void updateData(final ArrayList<Package> packageList) {
        // Packages without plans are replaced in the caller's own list with PackageManager's fully
        // mapped version, so the stored packageList is filled in as well.
        for (int i = 0; i < packageList.size(); i++) {

            if (packageList.get(i).getPlans() == null) {
                packageList.set(i, PackageManager.getInstance().getPackagesAllMappingDetails(packageList.get(i)));
            }
        }
        final FrmSearchContentResult currentfragment=this;

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Skipped while the view is destroyed; onResume renders the stored list again. The
                // container id is taken from the view's parent.
                View view = getView();
                if (view == null) {
                    return;
                }
                mContentListAdapter = new ContentListAdapter(mActivity, currentfragment, packageList, false, R.layout.fragment_content_result_list_item, ((ViewGroup)view.getParent()).getId());
                // Remove blink animation.
                RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
                if (animator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                }
                mRecyclerView.setAdapter(mContentListAdapter);

                // A result after a search with no hit (1231) replaces the error view.
                errorView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListeners();
    }

    /**
     * The 1230 cast assumes the payload is an ArrayList of Package. Badge setup is posted to the
     * UI thread. Every event returns 2.
     */
    @Override
    public int eventNotify(int i, Object o) {

        switch (i) {

            case 1230:

                if (o != null) {

                    packageList = (ArrayList<Package>) o;

                    // isCartAdded is set right away, before the posted setup runs, so a second
                    // result that arrives in between does not add a second badge.
                    if (!isCartAdded) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addCartToActionBar();
                                setCartUI(PackageManager.getInstance().getCartList());
                            }
                        });

                        isCartAdded = true;
                    }

                    updateData(packageList);
                }
                break;

            case 1231:

                showErrorView();

                break;
        }
        return 2;
    }

    /**
     * Has no effect before onCreateView has found errorView.
     */
    public void showErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }
}
