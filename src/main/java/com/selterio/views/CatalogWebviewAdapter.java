/*
 * Shows each catalog package as a card whose WebView loads the package's info URL, or falls back
 * to HTML built from the package name and description, and lets the user pick a plan and price and
 * add the package to the cart. updatePackageList builds one default ROCart per package and reads
 * the cart list from PackageManager. Binding starts two background threads. One probes the info
 * URL. The other checks licenses to decide whether the plan picker is shown and filled with radio
 * buttons. Radio changes write the chosen plan and price into the row's ROCart and any matching
 * cart entry; the Add button passes that ROCart to ScrBase.addCart, or shows a login dialog when
 * no user is logged in.
 */
package com.selterio.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selterio.R;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.Plan;
import com.selterio.rodataprovider.data.models.Price;
import com.selterio.rodataprovider.data.models.ROCart;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>CatalogWebviewAdapter</code> implements the recycler view listing catalog packages in web views.
 */
public class CatalogWebviewAdapter extends RecyclerView.Adapter<CatalogWebviewAdapter.ViewHolder> implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Prefix for messages sent to the evmevia logger at level 4 from the URL probe and from
     * updatePackageList.
     */
    private final String TAG = "CatalogWebviewAdapter: ";
    /**
     * Resource ids used as keys for View.setTag(int, Object), which needs resource ids as keys;
     * addRadioButtons stores a button's plan id and price id under them and onCheckedChanged reads
     * them back through the same R.string ids.
     */
    private final int SELECTED_PLAN_ID = R.string.selectedplanid;
    private final int SELECTED_PRICE_ID = R.string.selectedpriceid;
    /**
     * Currency code that selects the whole-number INR format string instead of the default one.
     */
    private final String INR_CURRENCY = "INR";
    private ArrayList<Package> mPackages = null;
    private FrmCatalog mFragment = null;
    private int packageCount = 0;
    /**
     * One ROCart per package that has a first plan with at least one price, appended in package
     * order, holding the plan and price currently chosen on that row; onClick takes the entry at
     * the row's position.
     */
    public ArrayList<ROCart> mRoCartUIList = new ArrayList<>();
    /**
     * Cart contents, replaced by updatePackageList with PackageManager's cart list or by
     * setSelectedPackages; it can be null, which isAddedInCart allows for.
     */
    public ArrayList<ROCart> mRoCartAddedItemList = new ArrayList<>();
    private Activity mActivity;
    /**
     * Format strings read from resources; the INR one gets the price cast to long, the default one
     * the raw price.
     */
    private String mINRString;
    private String mDefaultString;
    private boolean mIsParentAdded;
    public int paymentOption;

    public void setSelectedPackages(ArrayList<ROCart> selectedPackages) {
        mRoCartAddedItemList = selectedPackages;
    }

    /**
     * Returns true when any cart entry's package id, parsed with Integer.valueOf, equals pkgId; a
     * null cart list gives false, and a non-numeric package id throws NumberFormatException.
     */
    boolean isAddedInCart(int pkgId) {
        if (mRoCartAddedItemList != null) {
            for (ROCart package1 : mRoCartAddedItemList) {
                if (Integer.valueOf(package1.getPackage().getId()) == pkgId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The checked id i is a price id, because addRadioButtons uses each price id as its button's
     * view id; the button's tags then give the plan id and price id to store in the row's ROCart,
     * found through the group's ComponentTag position.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        ComponentTag componentTag = (ComponentTag) radioGroup.getTag();
        AppCompatRadioButton radioButton = (AppCompatRadioButton) radioGroup.findViewById(i);
        mRoCartUIList.get(componentTag.getPos()).setSelectedPlanId((int) radioButton.getTag(R.string.selectedplanid));
        Package pkg = mPackages.get(componentTag.getPos());
        ArrayList<Plan> plans = pkg.getPlans();
        for (int currentPlanNo = 0; currentPlanNo < plans.size(); currentPlanNo++) {
            if (plans.get(currentPlanNo).getPurchasePlanId() == (int) radioButton.getTag(R.string.selectedplanid)) {

                for (Price price : plans.get(currentPlanNo).getPriceDetails()) {

                    if (price.getPriceID() == (int) radioButton.getTag(R.string.selectedpriceid)) {
                        mRoCartUIList.get(componentTag.getPos()).setSelectedPriceId(price.getPriceID());
                    }
                }
            }
        }

        // Cart entries are matched to the row by case-insensitive package id, so a package already
        // in the cart follows the new radio choice without being added again through the Add
        // button.
        for (ROCart roCart : mRoCartAddedItemList) {
            if (roCart.getPackage().getId().equalsIgnoreCase(pkg.getId())) {
                ArrayList<Plan> addedPlans = pkg.getPlans();
                for (int currentPlanNo = 0; currentPlanNo < addedPlans.size(); currentPlanNo++) {
                    if (addedPlans.get(currentPlanNo).getPurchasePlanId() == (int) radioButton.getTag(R.string.selectedplanid)) {
                        roCart.setSelectedPlanId(addedPlans.get(currentPlanNo).getPurchasePlanId());
                        ArrayList<Price> priceDetailsList = plans.get(currentPlanNo).getPriceDetails();
                        for (int i1 = 0; i1 < priceDetailsList.size(); i1++) {
                            if (priceDetailsList.get(i1).getPriceID() == (int) radioButton.getTag(R.string.selectedpriceid)) {
                                roCart.setSelectedPriceId(priceDetailsList.get(i1).getPriceID());
                                break;
                            } else ((ScrBase) mActivity).addCart(roCart);
                        }
                    }
                }
            }
        }
        // The button text comes from the multi-line radio_button_text resource; newlines are
        // removed so the summary line reads like the one getPlanDescriptionText produces.
        String compString = radioButton.getText().toString().replace("\n", "");
        componentTag.getHolder().mTvPlanDesc.setText(compString);
    }

    /**
     * Pairs a row's ViewHolder with its adapter position. Every row's views share the same ids, so
     * click and check listeners use this tag to find the row's views and its mRoCartUIList entry.
     */
    public class ComponentTag {
        ViewHolder holder;
        int pos;

        public ComponentTag(ViewHolder holder, int pos) {
            this.holder = holder;
            this.pos = pos;
        }

        public ViewHolder getHolder() {

            return holder;
        }

        public int getPos() {

            return pos;
        }
    }

    /**
     * Holds the views of one catalog_item_webview row, looked up once in the constructor so
     * binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private WebView mWvCatalog;
        private FrameLayout mLlMain;
        private LinearLayout mRlMain;
        private LinearLayout mLlButtons;
        private RobotoMediumTextView mTvPlanDesc;
        private View mPbLoading;
        private Button mBtnAdd;
        private Button mBtnPreview;
        private LinearLayout mllSelectPlan;
        private RelativeLayout mRlPlan;
        private RadioGroup mRadioGroup;
        private ImageView mIvSelectPlanArrow;
        private RelativeLayout mRlSelectPlan;

        public ViewHolder(View pView) {
            super(pView);
            mWvCatalog = (WebView) pView.findViewById(R.id.wv_catalog);
            mLlMain = (FrameLayout) pView.findViewById(R.id.ll_main);
            mRlMain = (LinearLayout) pView.findViewById(R.id.rl_main);
            mLlButtons = (LinearLayout) pView.findViewById(R.id.ll_buttons);
            mTvPlanDesc = (RobotoMediumTextView) pView.findViewById(R.id.tv_plan_desc);
            mPbLoading = (View) pView.findViewById(R.id.pb_loading);
            mBtnAdd = (Button) pView.findViewById(R.id.btn_add);
            mBtnPreview = (Button) pView.findViewById(R.id.btn_preview);
            mllSelectPlan = (LinearLayout) pView.findViewById(R.id.ll_select_plan);
            mRlPlan = (RelativeLayout) pView.findViewById(R.id.rl_plan);
            mRadioGroup = (RadioGroup) pView.findViewById(R.id.radiogroup);
            mIvSelectPlanArrow = (ImageView) pView.findViewById(R.id.iv_select_plan_arrow);
            mRlSelectPlan = (RelativeLayout) pView.findViewById(R.id.rl_select_plan);
        }
    }

    /**
     * The fragment must be attached to an activity here, because mActivity is used right away to
     * read the price format strings; updatePackageList then builds the per-row cart entries before
     * any binding.
     */
    public CatalogWebviewAdapter(FrmCatalog pFragment, ArrayList<Package> pPackages, boolean pIsParentAdded) {
        mFragment = pFragment;
        mActivity = mFragment.getActivity();
        mINRString = mActivity.getString(R.string.price);
        mDefaultString = mActivity.getString(R.string.dollar_price);
        mIsParentAdded = pIsParentAdded;

        updatePackageList(pPackages);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_item_webview, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Binding starts the license check, wires the WebView and buttons, and then either starts the
     * URL probe thread or loads the fallback HTML at once. All view changes from the threads are
     * posted to the UI thread.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Package currentPackage = mPackages.get(position);
        updatePackageItemStatus(currentPackage, holder, position);
        holder.mWvCatalog.getSettings().setJavaScriptEnabled(true);
        // The card and its buttons stay hidden behind the loading view until a page finishes,
        // whether that page is the remote URL or the fallback HTML.
        holder.mWvCatalog.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                holder.mLlMain.setVisibility(View.VISIBLE);
                holder.mLlButtons.setVisibility(View.VISIBLE);
                holder.mPbLoading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mActivity != null) {
                    loadDefaultHtml(currentPackage, holder);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });
        // Both buttons first get the Package as tag. The Add tag is then replaced by a
        // ComponentTag, which is what onClick reads for btn_add, while btn_preview keeps the
        // Package.
        holder.mBtnAdd.setTag(currentPackage);
        holder.mBtnAdd.setOnClickListener(this);
        holder.mBtnPreview.setTag(currentPackage);
        holder.mBtnPreview.setOnClickListener(this);
        holder.mllSelectPlan.setTag(new ComponentTag(holder, position));
        holder.mBtnAdd.setTag(new ComponentTag(holder, position));
        holder.mBtnAdd.setText(R.string.add);
        // Add is disabled for packages already in the cart, as decided by isAddedInCart.
        if (isAddedInCart(new Integer(currentPackage.getId()))) {

            holder.mBtnAdd.setEnabled(false);
        } else {
            holder.mBtnAdd.setEnabled(true);
        }
        if (currentPackage.getPackageInfoUrl() != null) {
            // Spaces are encoded as %20 so the URL can be opened both by HttpURLConnection and by
            // the WebView. The literal text "null" is treated like an empty URL.
            final String packageInfoUrl = currentPackage.getPackageInfoUrl().replace(" ", "%20");
            if (!TextUtils.isEmpty(packageInfoUrl) && !packageInfoUrl.equals("null")) {
                // Network access cannot run on the UI thread, so a plain thread sends a GET to the
                // URL before the WebView is asked to load it.
                Thread downloading = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            URL verificationURL = new URL(packageInfoUrl);
                            HttpURLConnection httpURLConnection = (HttpURLConnection) verificationURL.openConnection();
                            httpURLConnection.setRequestMethod("GET");
                            httpURLConnection.connect();
                            // Only HTTP 200 makes the WebView load the remote URL; that path
                            // returns without calling disconnect.
                            if (httpURLConnection.getResponseCode() == 200) {
                                mFragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.mWvCatalog.setScrollbarFadingEnabled(true);
                                        holder.mWvCatalog.loadUrl(packageInfoUrl);
                                    }
                                });
                                return;
                            }
                            httpURLConnection.disconnect();
                        } catch (Exception exception) {
                            // Any exception, such as a malformed URL or a failed connection, is
                            // logged and the fallback HTML is loaded, provided the fragment is
                            // still attached.
                            com.evmevia.logger.Log.log(4, TAG + Log.getStackTraceString(exception));
                            if (mFragment != null && mFragment.getActivity() != null) {
                                mFragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadDefaultHtml(currentPackage, holder);
                                    }
                                });
                            }
                        }
                    }
                };
                downloading.start();
            } else {
                loadDefaultHtml(currentPackage, holder);
            }
        } else {
            loadDefaultHtml(currentPackage, holder);
        }
    }

    /**
     * Builds a small HTML page with the name as a heading and the description below it. Both are
     * HTML-encoded so that characters such as < or & show as text and do not become markup. A null
     * description becomes empty text, while a null name is shown as the word null.
     */
    private void loadDefaultHtml(Package currentPackage, ViewHolder holder) {
        String description = "";
        if (currentPackage.getDescription() != null) description = TextUtils.htmlEncode(currentPackage.getDescription());
        String name = currentPackage.getName() != null ? TextUtils.htmlEncode(currentPackage.getName()) : "null";
        // The body attribute and the heading font attribute are inserted as raw markup from string
        // resources.
        String demoString = "<html><body " + mFragment.getResources().getString(R.string.default_webview_background) + "><h3><font "
                + mFragment.getResources().getString(R.string.default_webview_text_color) + ">" +
                name + "</font></h3>" + "<font color=\"white\">" + description + "</font></body></html>";
        holder.mWvCatalog.setScrollbarFadingEnabled(true);
        // Loaded with a null base URL, so the page has no origin and no link target to resolve
        // against.
        holder.mWvCatalog.loadDataWithBaseURL(null, demoString, "text/html", "utf-8", null);
    }

    @Override
    public int getItemCount() {
        // A null package list gives zero rows.
        if (mPackages != null) return mPackages.size();
        return 0;
    }

    /**
     * Replaces the package list and rebuilds mRoCartUIList. It must run before binding, because
     * rows read their cart entry by position. A package whose plans are P10 with prices 101 and
     * 102, then P20 with price 201, gets ROCart(pkg, null, 10, 101).
     */
    public void updatePackageList(ArrayList<Package> pPackage) {
        mPackages = pPackage;
        mRoCartUIList.clear();
        mRoCartAddedItemList = PackageManager.getInstance().getCartList();

        for (Package aPackage : mPackages) {
            // Packages with no plans, or whose first plan has no prices, are only logged by name
            // and get no entry.
            if (aPackage.getPlans().size() >= 1 && aPackage.getPlans().get(0).getPriceDetails().size() >= 1) {
                ROCart cart = new ROCart(aPackage, null, aPackage.getPlans().get(0).getPurchasePlanId(), aPackage.getPlans().get(0).getPriceDetails().get(0).getPriceID());
                // contains and indexOf use ROCart.equals. When the cart already holds an equal
                // entry, that cart instance is used so the row shows the plan and price already
                // chosen in the cart.
                if (mRoCartAddedItemList != null && mRoCartAddedItemList.contains(cart)) {
                    cart = mRoCartAddedItemList.get(mRoCartAddedItemList.indexOf(cart));
                }
                mRoCartUIList.add(cart);
            } else {
                com.evmevia.logger.Log.log(4, TAG + aPackage.getName());
            }
        }
    }

    /**
     * Returns the list field itself, so changes made by onCheckedChanged to cart entries are
     * visible to the caller.
     */
    public ArrayList<ROCart> getSelectedPackages() {
        return mRoCartAddedItemList;
    }

    /**
     * Dispatches on view id, and the view's tag tells which row was clicked. btn_add and
     * ll_select_plan carry a ComponentTag, btn_preview a Package.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                UserSettings userSettings = UserSettings.getInstance();
                // Only logged-in users can add; otherwise a login dialog is shown and nothing is
                // added.
                if (userSettings.getIsUserLoggedIn()) {
                    ComponentTag componentTag = (ComponentTag) v.getTag();
                    // The button is disabled on that row, in line with the bind-time rule that Add
                    // is disabled for packages already in the cart.
                    componentTag.getHolder().mBtnAdd.setEnabled(false);
                    ROCart roCart = mRoCartUIList.get(componentTag.getPos());
                    ((ScrBase) mActivity).addCart(roCart);
                    Toast.makeText(mFragment.getActivity().getApplicationContext(), mFragment.getString(R.string.package_added), Toast.LENGTH_SHORT).show();
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.btn_preview:
                // The preview tag is the Package set in onBindViewHolder; the fragment handles the
                // preview.
                Package pPackage = (Package) v.getTag();
                mFragment.handlePreviewClick(pPackage);
                break;
            case R.id.ll_select_plan:
                // Shows or hides the plan panel and flips the arrow icon to match: down when
                // hidden, up when shown.
                ComponentTag componentTag = (ComponentTag) v.getTag();
                if (componentTag.getHolder().mRlPlan.getVisibility() == View.VISIBLE) {
                    componentTag.getHolder().mIvSelectPlanArrow.setImageResource(R.drawable.ic_down_arrow);
                    componentTag.getHolder().mRlPlan.setVisibility(View.GONE);
                } else {
                    componentTag.getHolder().mIvSelectPlanArrow.setImageResource(R.drawable.ic_up_arrow);
                    componentTag.getHolder().mRlPlan.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * The dialog is stored in the static ScrBase.mMaterialDialog so that the button listeners can
     * dismiss it. A tap outside does not cancel it, so the user has to choose Login or Cancel.
     */
    private void showLoginDialog() {
        ScrBase.mMaterialDialog = new MaterialDialog(mFragment.getContext());
        ScrBase.mMaterialDialog.setTitle(mFragment.getString(R.string.component_login), ContextCompat.getColor(mFragment.getContext(), R.color.black_solid));
        ScrBase.mMaterialDialog.setMessage(R.string.login_required_message, R.color.black_solid);
        ScrBase.mMaterialDialog.setPositiveButton(mFragment.getString(R.string.component_login), ContextCompat.getColor(mFragment.getContext(), R.color.colorPrimaryContent), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScrBase.mMaterialDialog.dismiss();
                showLogin();

            }
        });
        ScrBase.mMaterialDialog.setNegativeButton(mFragment.getString(R.string.cancel), ContextCompat.getColor(mFragment.getContext(), R.color.colorPrimaryContent), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScrBase.mMaterialDialog.dismiss();
            }
        });
        ScrBase.mMaterialDialog.setCanceledOnTouchOutside(false);
        ScrBase.mMaterialDialog.show();
    }

    /**
     * Opens ScrLogin with the "Show skip" extra set to false.
     */
    private void showLogin() {
        Intent signUpIntent = new Intent(mFragment.getContext(), ScrLogin.class);
        signUpIntent.putExtra("Show skip", false);
        mFragment.getActivity().startActivity(signUpIntent);
    }

    /**
     * Decides on a background thread whether the row shows the plan picker, because it calls
     * PackageManager and LicenseManager. Each view change is posted with runOnUiThread.
     */
    private void updatePackageItemStatus(final Package currentPackage, final ViewHolder holder, final int position) {
        Thread licenseValidationThread = new Thread() {
            @Override
            public void run() {
                super.run();

                // Purchase type 0, or purchase type 1 with no plans, hides the plan description
                // and selector and stops there.
                if (currentPackage.getPurchaseType() == 0 || (currentPackage.getPurchaseType() == 1 && currentPackage.getPlans().size() == 0)) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.mTvPlanDesc.setVisibility(View.INVISIBLE);
                            holder.mRlSelectPlan.setVisibility(View.INVISIBLE);
                        }
                    });
                    return;
                }
                PackageManager packageManager = PackageManager.getInstance();
                // Licensing is checked against the content-type packages that
                // getAllContentTypePackages returns for this package. If there are none, a package
                // with hierarchy type 2 is checked by its own id; otherwise the id list stays
                // empty.
                ArrayList<Package> pkgList = packageManager.getAllContentTypePackages(currentPackage.getId(), new ArrayList<Package>());
                ArrayList<String> packageId = new ArrayList<String>();
                if (pkgList != null && pkgList.size() > 0) {
                    for (Package pkg : pkgList) packageId.add(pkg.getId());
                } else if (currentPackage.getHierarchyType() == 2) {
                    packageId.add(currentPackage.getId());
                }
                LicenseManager licenseManager = LicenseManager.getInstance();
                ArrayList<License> licenses = licenseManager.getLicenseByPackageId(packageId);
                // With 3 package ids, 3 licenses hide the picker and 1 license shows it. No
                // licenses, including the case of an empty id list, fall through to the last
                // branch.
                if (licenses != null && licenses.size() == packageId.size() && licenses.size() > 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.mTvPlanDesc.setVisibility(View.INVISIBLE);
                            holder.mRlSelectPlan.setVisibility(View.INVISIBLE);
                        }
                    });
                } else if (licenses != null && licenses.size() < packageId.size() && licenses.size() > 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.mTvPlanDesc.setVisibility(View.VISIBLE);
                            holder.mRlSelectPlan.setVisibility(View.VISIBLE);
                            addRadioButtons(currentPackage.getPlans(), holder, position);
                        }
                    });
                } else {
                    if (licenses.size() == 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                    // For a package already in the cart, a matching entry also posts a pass that
                    // disables Add. The pass after the loop then shows the picker and registers
                    // the select-plan and Add listeners; only this last branch registers the
                    // select-plan toggle.
                    if (mRoCartAddedItemList != null && mRoCartAddedItemList.size() > 0) {
                        for (ROCart roCart : mRoCartAddedItemList) {
                            if (roCart.getPackage().getId().equalsIgnoreCase(currentPackage.getId())) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.mTvPlanDesc.setVisibility(View.VISIBLE);
                                        holder.mRlSelectPlan.setVisibility(View.VISIBLE);
                                        holder.mBtnAdd.setEnabled(false);
                                        addRadioButtons(currentPackage.getPlans(), holder, position);
                                    }
                                });
                            }
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.mTvPlanDesc.setVisibility(View.VISIBLE);
                                holder.mRlSelectPlan.setVisibility(View.VISIBLE);
                                addRadioButtons(currentPackage.getPlans(), holder, position);
                                holder.mllSelectPlan.setOnClickListener(CatalogWebviewAdapter.this);
                                holder.mBtnAdd.setOnClickListener(CatalogWebviewAdapter.this);
                            }
                        });
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.mTvPlanDesc.setVisibility(View.VISIBLE);
                                holder.mRlSelectPlan.setVisibility(View.VISIBLE);
                                addRadioButtons(currentPackage.getPlans(), holder, position);
                                holder.mllSelectPlan.setOnClickListener(CatalogWebviewAdapter.this);
                                holder.mBtnAdd.setOnClickListener(CatalogWebviewAdapter.this);
                            }
                        });
                    }
                }
            }
        };
        licenseValidationThread.start();
    }


    /**
     * Fills the row's radio group with one button per plan, labelled with plan name, formatted
     * price and, when prices differ in payment option, the payment mode. It checks the cart's plan
     * and price if the package is in the cart, otherwise the first button.
     */
    public void addRadioButtons(List<Plan> planList, ViewHolder holder, int position) {
        Package pkg = mPackages.get(position);
        int planid = -1;
        int priceID = -1;
        boolean isSamePaymentMode = true;
        // The cart entry for this package supplies the plan and price to check; -1 means none was
        // found.
        for (ROCart roCart : mRoCartAddedItemList) {
            if (roCart.getPackage().getId().equalsIgnoreCase(pkg.getId())) {
                planid = roCart.getSelectedPlanId();
                priceID = roCart.getSelectedPriceId();
                break;
            }
        }
        // The old buttons are removed and a new inner vertical group is built, so a recycled row
        // does not keep another package's buttons.
        holder.mRadioGroup.removeAllViews();
        RadioGroup radioGroup = new RadioGroup(mActivity);
        radioGroup.setOrientation(LinearLayout.VERTICAL);

        // Checks whether every price has the same payment mode as the first one. With options 1, 1
        // and 3, the third differs, so isSamePaymentMode becomes false and each label names its
        // mode. Option 3 maps to subscribe, 1 to ccavenue, and anything else to inapp.
        String prevMode = "";
        for (Plan plan : planList) {
            ArrayList<Price> list = plan.getPriceDetails();
            for (Price price : list) {
                String currentMode;
                if (price.getPaymentOption() == 3) {
                    currentMode = mActivity.getResources().getString(R.string.subscribe);
                } else if (price.getPaymentOption() == 1) {
                    currentMode = mActivity.getResources().getString(R.string.ccavenue);
                } else {
                    currentMode = mActivity.getResources().getString(R.string.inapp);
                }

                if (!prevMode.equals("") || !isSamePaymentMode) {
                    if (prevMode.compareTo(currentMode) != 0) {
                        isSamePaymentMode = false;
                    }
                } else {
                    prevMode = currentMode;
                }

            }
        }

        // The last plan and price pair written to the button; a price whose pair repeats it is
        // skipped.
        int tempPlan = -1;
        int tempPrice = -1;

        for (int i = 0; i < planList.size(); i++) {
            // The inner group's id is rewritten for each plan, so it ends as the last plan's id
            // plus 10000.
            radioGroup.setId(planList.get(i).getPurchasePlanId() + 10000);
            final AppCompatRadioButton radioButton = new AppCompatRadioButton(mActivity);
            Plan plan = planList.get(i);
            radioButton.setTag(SELECTED_PLAN_ID, plan.getPurchasePlanId());
            for (Price price : plan.getPriceDetails()) {
                if (tempPlan != plan.getPurchasePlanId() || tempPrice != price.getPriceID()) {
                    radioButton.setTag(SELECTED_PRICE_ID, price.getPriceID());
                    // Using the price id as the view id lets onCheckedChanged find this button
                    // from the checked id it receives.
                    radioButton.setId(price.getPriceID());
                    tempPlan = plan.getPurchasePlanId();
                    tempPrice = price.getPriceID();
                } else {
                    continue;
                }

                String paymentMode = "";
                if (isSamePaymentMode) {
                    paymentMode = "";
                } else if (price.getPaymentOption() == 3) {
                    paymentMode = mActivity.getResources().getString(R.string.subscribe);
                } else if (price.getPaymentOption() == 1) {
                    paymentMode = mActivity.getResources().getString(R.string.ccavenue);
                } else {
                    paymentMode = mActivity.getResources().getString(R.string.inapp);
                }

                // With no cart entry, the first button is checked and its pair becomes the
                // selection, so later buttons are unchecked. For plans P10 with price 101 and P20
                // with price 201, P10/101 is checked and sets the summary text.
                if (planid == -1) {
                    radioButton.setChecked(true);
                    planid = plan.getPurchasePlanId();
                    priceID = price.getPriceID();
                    holder.mTvPlanDesc.setText(getPlanDescriptionText(price, paymentMode, plan.getName()));
                } else if (planid == plan.getPurchasePlanId() && priceID == price.getPriceID()) {
                    radioButton.setChecked(true);
                    holder.mTvPlanDesc.setText(getPlanDescriptionText(price, paymentMode, plan.getName()));
                } else {
                    radioButton.setChecked(false);
                }

                String priceString = "";
                // INR prices are cast to long, which drops the fraction, so 499.99 shows as 499.
                // Other currencies are formatted as they are.
                if (price.getCurrency().equals(INR_CURRENCY)) {
                    priceString = String.format(mINRString, (long) price.getPrice());
                } else {
                    priceString = String.format(mDefaultString, price.getPrice());
                }
                SpannableString spannableString;
                // While the fragment is attached, the label uses the radio_button_text resource
                // with the plan name and the price plus mode, coloured with the catalogue price
                // colour.
                if (mFragment.getActivity() != null) {
                    priceString = priceString + " " + paymentMode;
                    String s = mActivity.getResources().getString(R.string.radio_button_text, plan.getName(), priceString);
                    spannableString = new SpannableString(s);
                    spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.catalogue_price_text_color)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    String s = plan.getName() + String.format(priceString, (long) price.getPrice());
                    spannableString = new SpannableString(s);
                    spannableString.setSpan(Color.BLACK, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                radioButton.setText(spannableString);
                int color = mActivity.getResources().getColor(R.color.catalogue_price_text_color);
                // Button tint lists are set only on API 21 and later, where setButtonTintList is
                // available on this call path.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    radioButton.setButtonTintList(ColorStateList.valueOf(color));
                }
                radioButton.setPadding(0, 0, 0, 0);

                radioGroup.addView(radioButton);
            }
        }

        // The outer group gets the position as tag, while the inner group gets the ComponentTag
        // that onCheckedChanged reads. The listener is added after the initial setChecked calls,
        // so building the buttons fires no change events.
        holder.mRadioGroup.addView(radioGroup);
        holder.mRadioGroup.setTag(position);
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.setTag(new ComponentTag(holder, position));

    }

    /**
     * Builds the same text as a radio label, with newlines removed, so the summary set here
     * matches what onCheckedChanged later copies from a button. Callers pass the plan's name as
     * packageName.
     */
    private String getPlanDescriptionText(Price price, String paymentMode, String packageName) {

        if (mFragment.getActivity() != null) {
            String priceString;
            if (price.getCurrency().equals(INR_CURRENCY)) {
                priceString = String.format(mINRString, (long) price.getPrice());
            } else {
                priceString = String.format(mDefaultString, price.getPrice());
            }
            priceString = String.format(priceString, (long) price.getPrice());
            priceString = priceString + " " + paymentMode;
            return mActivity.getResources().getString(R.string.radio_button_text, packageName, priceString).replace("\n", "");
        } else {
            return packageName + String.format("", (long) price.getPrice());
        }
    }

}
