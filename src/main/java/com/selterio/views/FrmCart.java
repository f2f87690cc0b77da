/*
 * Shows the shopping cart as up to three sections, grouped by each selected price's payment
 * option, and starts either a web payment or a subscription for a section. newInstance or
 * onCreateView fills roCarts and splits it through populateData. onResume then builds the rows
 * through initUi, and onPause clears them again. A section's total button sets mPurchaseTotal and
 * calls startPayment, which hands mapping ids to PaymentManager with the WebView, or subscribe,
 * which chains InitTransaction, GetOrderID, Subscribe and GetSubscriptionHandler. CartController
 * receives key events and notifier events and holds the payment-in-progress flag that back
 * handling reads.
 */
package com.selterio.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.selterio.R;
import com.selterio.communication.InitTransaction;
import com.selterio.communication.Subscribe;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.data.models.ROSettings;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.payment.PaymentManager;
import com.selterio.rodataprovider.data.database.MappingTable;
import com.selterio.rodataprovider.data.database.PriceTable;
import com.selterio.rodataprovider.data.models.PackagePlansPricesMapping;
import com.selterio.rodataprovider.data.models.Plan;
import com.selterio.rodataprovider.data.models.Price;
import com.selterio.rodataprovider.data.models.ROCart;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.controllers.CartController;
import com.selterio.views.utils.ThumbnailUtil;
import com.evmevia.communication.IWSEventListener;
import com.evmevia.communication.SCTWSResponse;
import com.evmevia.customfontviews.RobotoMediumButton;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.dialogcomponent.dialog.MaterialProgressDialog;
import com.evmevia.logger.Log;
import com.evmevia.networkcomponent.NetworkManager;
import com.evmevia.notification.EventNotifier;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import roanalytics.ROAnalyticsEvent;
import roanalytics.ROAnalyticsManager;

public class FrmCart extends Fragment
{
    private final String TAG = "FrmCart: ";
    public RobotoMediumButton mButton;
    /**
     * The whole cart. newInstance stores the caller's list itself, so removing an item here also
     * removes it from that list, and onBackPressed hands it back through dataChangeListener.
     */
    public ArrayList<ROCart> roCarts;
    /**
     * Unit codes that getDurationUnitString maps to the month, day and year plural strings; any
     * other code gives an empty string.
     */
    public static final String M = "M";
    public static final String D = "D";
    public static final String Y = "Y";
    /**
     * Receives roCarts on back. It is set by newInstance or, after recreation, taken from the host
     * activity.
     */
    private IDataChangeListener dataChangeListener;
    /**
     * Set only by initToolbar, when the host is ScrBase. Methods that test it for null cope with
     * other hosts, while onResume calls it directly.
     */
    private IToolbarManager mToolbarManager = null;
    /**
     * Payment WebView, looked up only when startPayment runs; until then showDialog has nothing to
     * hide.
     */
    private WebView mPaymentView = null;
    /**
     * Amount handed to PaymentManager. Every calculateExpenses call writes it, and a total
     * button's click resets it just before paying.
     */
    private double mPurchaseTotal;
    private View mView = null;
    /**
     * Tax rate as a numerator over the purchase_deno string; zero means no tax is added.
     */
    private float mServiceTax;
    private String mScreenTitle;
    /**
     * Middle word of the several-item title built by getToolbarTitle.
     */
    private String mScreenTitleWithItem;
    /**
     * Latest dialog shown by showDialog, showExitDialog or showProgress, kept so the next one or
     * dismissDialog can close it.
     */
    private MaterialDialog mMaterialDialog;
    private CartController mCartController;
    private Menu mMenu;
    private RecyclerView recyclerView;
    private LinearLayout llCart;
    boolean stateSaved = false;
    /**
     * The three lists partition the carts by price payment option 1, 2 and 3. populateData
     * rebuilds them, and a removed cart is taken out of all three.
     */
    private ArrayList<ROCart> ccAvenue;
    private ArrayList<ROCart> inApp;
    private ArrayList<ROCart> subscription;
    /**
     * Passed to the thumbnail loaders; initUi resets it to zero on each rebuild.
     */
    private int thumbnailIndex = 0;
    /**
     * Rupee or dollar prefix chosen by setCurrencySymbol. It must be set before rows or totals are
     * built, which onCreateView does ahead of onResume.
     */
    private String currencySymbol;

    /**
     * The controller gets this fragment at construction, so it exists even when the system
     * recreates the fragment through this constructor.
     */
    public FrmCart()
    {
        mCartController = new CartController(this);
    }

    /**
     * Sets the fields before the fragment is attached, so onCreateView sees a non-null roCarts and
     * skips its reload path.
     */
    public static FrmCart newInstance(ArrayList<ROCart> roCart, IDataChangeListener changeListener)
    {
        FrmCart fragment = new FrmCart();
        fragment.roCarts = roCart;
        fragment.dataChangeListener = changeListener;
        fragment.populateData(roCart);
        return fragment;
    }

    /**
     * Finds each cart's selected price by matching the plan id, then the price id inside that
     * plan, and files the cart by the price's payment option. For example, a cart whose selected
     * price has option 3 goes into subscription. Calling it again replaces the three lists rather
     * than adding to them.
     */
    public void populateData(ArrayList<ROCart> cartList)
    {
        this.subscription = new ArrayList<ROCart>();
        this.ccAvenue = new ArrayList<ROCart>();
        this.inApp = new ArrayList<ROCart>();

        for (ROCart cart : cartList)
        {
            Price price = null;
            ArrayList<Plan> plans = cart.getPackage().getPlans();
            int planId = cart.getSelectedPlanId();
            int priceId = cart.getSelectedPriceId();
            for (Plan plan : plans)
            {
                if (plan.getPurchasePlanId() == planId)
                {
                    ArrayList<Price> priceDetails = plan.getPriceDetails();
                    for (Price p : priceDetails)
                    {
                        if (p.getPriceID() == priceId)
                        {
                            price = p;
                            break;
                        }
                    }
                }
            }

            // A cart with no matching plan and price is left out of every section, though it stays
            // in roCarts.
            if (price == null)
            {
                continue;
            }

            // Options other than 1, 2 and 3 match no case, so such a cart is shown in no section.
            switch (price.getPaymentOption())
            {
            case 1:
                ccAvenue.add(cart);
                break;
            case 2:
                inApp.add(cart);
                break;
            case 3:
                subscription.add(cart);
                break;
            }
        }
    }

    /**
     * Runs the dialog on the UI thread so it can be called from server callbacks. getActivity is
     * read before posting, so the fragment must be attached when this is called.
     */
    public void showDialog(final String title, final String msg, final boolean finishCart)
    {
        Activity activity = getActivity();
        Log.log(4, "FrmCart: showDialog: finishCart: " + finishCart);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Closing the current dialog first, including a progress dialog from showProgress,
                // replaces it instead of stacking a second one.
                if ((mMaterialDialog != null) && (mMaterialDialog.isShowing()))
                {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }

                // Hiding the WebView returns the user to the cart beneath the dialog.
                if (mPaymentView != null)
                {
                    mPaymentView.setVisibility(View.GONE);
                }

                mMaterialDialog = new MaterialDialog(activity);
                mMaterialDialog.setTitle(title, ContextCompat.getColor(activity, R.color.black_solid));
                mMaterialDialog.setMessage(msg, ContextCompat.getColor(activity, R.color.black_solid));
                mMaterialDialog.setPositiveButton(getString(R.string.ok), ContextCompat.getColor(activity, R.color.colorPrimaryContent), new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        Log.log(4, "FrmCart: showDialog: finishCart: buttonClicked" + finishCart);
                        mMaterialDialog.dismiss();
                        // Clearing the flag lets the next back press leave the cart instead of
                        // asking for confirmation.
                        mCartController.setPaymentInProgress(false);

                        // finishCart true sends the user out of the cart via launchFeatureUi;
                        // false leaves them on it.
                        if (finishCart)
                        {
                            launchFeatureUi();
                        }
                    }
                });

                mMaterialDialog.show();
            }
        });
    }

    /**
     * Chooses which package screen is remembered: feature UI type 1 stores 3, any other type
     * stores 2. It then resets the current package id to "-1" and the license key to empty and
     * brings up ScrBase.
     */
    public void launchFeatureUi()
    {
        int featureUiType = ConfigProvider.getInstance().getFeatureUiType();

        Log.log(4, "FrmCart: launchFeatureUi: featureUiType: " + featureUiType);
        if (featureUiType == 1)
        {
            ConfigProvider.getInstance().setLastViewedPackageScreen(3);
        }
        else
        {
            ConfigProvider.getInstance().setLastViewedPackageScreen(2);
        }

        LicenseSettings.getInstance().setCurrentPackageId("-1");
        LicenseSettings.getInstance().setCurrentPackageLicenseKey("");

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(getActivity(), ScrBase.class);
                // CLEAR_TOP finishes the activities above an existing ScrBase instead of stacking
                // a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks before abandoning a running payment. Only the OK button stops it; Cancel leaves the
     * WebView and the in-progress flag as they are.
     */
    public void showExitDialog()
    {
        Activity activity = getActivity();
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if ((mMaterialDialog != null) && (mMaterialDialog.isShowing()))
                {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }

                mMaterialDialog = new MaterialDialog(activity);
                mMaterialDialog.setTitle(getString(R.string.confirmation_dialog_title), ContextCompat.getColor(activity, R.color.black_solid));
                mMaterialDialog.setMessage(getString(R.string.payment_exit_dlg_message), ContextCompat.getColor(activity, R.color.black_solid));
                mMaterialDialog.setPositiveButton(getString(R.string.button_str_ok), ContextCompat.getColor(activity, R.color.colorPrimaryContent), new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        mMaterialDialog.dismiss();
                        // OK hides the payment page, clears the flag and restores the plain screen
                        // title.
                        mPaymentView.setVisibility(View.GONE);
                        mCartController.setPaymentInProgress(false);

                        if (mToolbarManager != null)
                        {
                            mToolbarManager.setToolbarTitle(mScreenTitle);
                        }
                    }
                });

                mMaterialDialog.setNegativeButton(getString(R.string.btn_cancel), ContextCompat.getColor(activity, R.color.colorPrimaryContent), new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        mMaterialDialog.dismiss();
                    }
                });

                mMaterialDialog.show();
            }
        });
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Recreated by the system through the no-argument constructor: the cart and its listener
        // are taken again from where newInstance's caller, ScrBase, takes them.
        if (roCarts == null)
        {
            roCarts = PackageManager.getInstance().getCartList();
            dataChangeListener = (IDataChangeListener) getActivity();
            populateData(roCarts);
        }
        // Views are inflated here, but rows are added in onResume through initUi, since onPause
        // removes them.
        mView = inflater.inflate(R.layout.fragment_cart, container, false);
        mScreenTitle = getString(R.string.purchase_screen_title);
        mScreenTitleWithItem = getString(R.string.purchase_screen_title_item);

        if (getActivity() instanceof ScrBase)
        {
            initToolbar();
        }

        stateSaved = true;
        // Listeners are registered here and again in onResume; onPause unregisters them.
        mCartController.registerListeners();
        // Must follow the roCarts reload above, as the symbol depends on the first cart's
        // currency.
        setCurrencySymbol();
        // The root view must be focusable and focused to receive the key events the controller
        // handles, such as back.
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.setOnKeyListener(mCartController);

        return mView;
    }

    /**
     * Casts the host to IToolbarManager, so it is called only for ScrBase. The title is set up as
     * an endless marquee: single line, selected and focused, with repeat limit -1.
     */
    private void initToolbar()
    {
        mToolbarManager = (IToolbarManager) getActivity();
        TextView textView = (TextView) mToolbarManager.getTitleView();
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        textView.requestFocus();
        textView.setSingleLine(true);
        textView.setSelected(true);
        textView.setMarqueeRepeatLimit(-1);
        mToolbarManager.showBackArrowHideDrawer();
        mToolbarManager.setToolbarTitle(mScreenTitle);
    }

    /**
     * One cart gives that package's name. Several give the count, the item word and the names
     * joined by commas; for example, carts A and B give "2 <item word> A, B". An empty or null
     * cart gives the plain screen title.
     */
    public String getToolbarTitle()
    {
        String title = mScreenTitle;

        if ((roCarts != null) && (!roCarts.isEmpty()))
        {
            if (roCarts.size() == 1)
            {
                title = roCarts.get(0).getPackage().getName();
            }
            else
            {
                ArrayList<String> packageList = new ArrayList<>();
                for (ROCart cart : roCarts)
                {
                    packageList.add(cart.getPackage().getName());
                    // Rebuilt on each pass, so the title after the last pass lists every package.
                    title = packageList.size() + " " + mScreenTitleWithItem + " " + TextUtils.join(", ", packageList);
                }
            }
        }

        return title;
    }

    public void setToolbarTitle(String toolbarTitle)
    {
        if (mToolbarManager != null)
        {
            mToolbarManager.setToolbarTitle(toolbarTitle);
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
    }

    /**
     * Rebuilds the cart sections in the fixed order ccAvenue, inApp, subscription, each only when
     * it has items. Each section builder sets llCart's tag to its id before adding the header,
     * since addPaymentServerUI reads the tag.
     */
    private void initUi(View view)
    {
        // When called with llCart itself, findViewById returns that view because it carries the
        // ll_cart id.
        llCart = (LinearLayout) view.findViewById(R.id.ll_cart);
        thumbnailIndex = 0;

        if (llCart.getChildCount() > 0)
        {
            llCart.post(new Runnable()
            {
                @Override public void run()
                {
                    llCart.removeAllViews();
                }
            });
        }

        if (ccAvenue.size() > 0)
        {
            addCCAvenue(llCart);
        }

        if (inApp.size() > 0)
        {
            addInApp(llCart);
        }

        if (subscription.size() > 0)
        {
            addSubscription(llCart);
        }
        // Requests a new layout and a redraw after the rows change.
        llCart.requestLayout();
        llCart.invalidate();
    }

    /**
     * Stores the progress dialog in mMaterialDialog, so showDialog and dismissDialog close it the
     * same way as any other dialog.
     */
    public void showProgress(final String loadingMessage)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.log(4, "FrmCart: showProgress: ");
                MaterialProgressDialog mProgressDialog = new MaterialProgressDialog(getActivity());
                LinearLayout layout = (LinearLayout) mProgressDialog.showHorizontalProgressDialog(loadingMessage);
                mProgressDialog.setSpinnerColor(R.color.spinner_color);
                mMaterialDialog = new MaterialDialog(getActivity());
                mMaterialDialog.setContentView(layout);
                mMaterialDialog.setBackgroundColor(Color.TRANSPARENT);
                mMaterialDialog.show();
            }
        });
    }

    /**
     * Starts a web payment for the card section's items. It needs a network and a mapping row for
     * each cart's package/plan/price triple; get(0) throws if a row is missing.
     */
    public void startPayment()
    {
        // The controller is registered on notifier 121 before the network check, so it is
        // listening even when the check fails.
        ROMainNotifierFactory.getInstance().getNotifier(121).registerListener(mCartController, 1000);
        if (NetworkManager.isNetworkAvailable())
        {
            // Empty message: the progress dialog for web payment shows no text.
            showProgress("");

            // Mapping ids are ordered like ccAvenue, one per cart.
            int[] mappingIdList = new int[ccAvenue.size()];
            for (int i = 0; i < ccAvenue.size(); i++)
            {
                ROCart cart = ccAvenue.get(i);
                int planId = cart.getSelectedPlanId();
                // Filters the mapping table by the cart's package, plan and price ids.
                String strQuery = "packageId = " + cart.getPackage().getId() + " and planId = '" + planId + "' " + " and priceId =  " + "'" + cart.getSelectedPriceId() + "' ";

                MappingTable mappingTable = new MappingTable();
                PackagePlansPricesMapping mapping = (PackagePlansPricesMapping) mappingTable.load(strQuery, null, null, null, null, null).get(0);
                // Mapping ids are stored as strings; a non-numeric id makes parseInt throw.
                mappingIdList[i] = Integer.parseInt(mapping.getId());
            }

            PriceTable priceTable = new PriceTable();
            // No filter is given, so the currency comes from the first row of the price table
            // rather than from these carts.
            Price price = (Price) priceTable.load(null, null, null, null, null, null).get(0);

            mPaymentView = (WebView) mView.findViewById(R.id.webveiew_payment);
            if (mPaymentView != null)
            {
                setOnKeyListener();
                // The total is cast to long, which drops the fraction: 149.75 becomes 149.
                PaymentManager.getInstance().startTransaction(mappingIdList, price.getCurrency(), (long) mPurchaseTotal, mPaymentView);
            }
        }
        else
        {
            showDialog(getString(R.string.error_dialog_title), getString(R.string.network_not_available), false);
        }
    }

    /**
     * Adds tax to the controller's cart total and stores the sum in mPurchaseTotal. Tax is
     * mServiceTax divided by the number in purchase_deno, times the total; with 18 over 100 and a
     * total of 500, that gives 90 and a result of 590. purchase_deno must parse as a float.
     */
    public double calculateExpenses(ArrayList<ROCart> arrayList)
    {
        float packageTotal = mCartController.caculateCartTotal(arrayList);
        float serviceTaxAmount = (float) ((mServiceTax != 0) ? ((mServiceTax / new Float(getActivity().getString(R.string.purchase_deno))) * packageTotal) : 0);
        mPurchaseTotal = packageTotal + serviceTaxAmount;
        return mPurchaseTotal;
    }

    /**
     * Works like calculateExpenses but starts from the controller's rupee total, and it also
     * overwrites mPurchaseTotal.
     */
    public double calculateExpensesInRupees(ArrayList<ROCart> arrayList)
    {
        float packageTotal = mCartController.calculateTotalInRupees(arrayList);
        float serviceTaxAmount = (float) ((mServiceTax != 0) ? ((mServiceTax / new Float(getActivity().getString(R.string.purchase_deno))) * packageTotal) : 0);
        mPurchaseTotal = packageTotal + serviceTaxAmount;
        return mPurchaseTotal;
    }

    public void removeView(int i)
    {
        recyclerView.removeViewAt(i);
    }

    /**
     * Builds the rows on each resume because onPause clears them. It calls mToolbarManager without
     * a null check, so it relies on the host being ScrBase.
     */
    @Override public void onResume()
    {
        super.onResume();
        initUi(getView());
        mToolbarManager.showBackArrowHideDrawer();
        mCartController.registerListeners();
    }

    /**
     * Starts from the user's locale and switches to "in" when the first price of the first plan of
     * the first cart is in INR. "in" selects the rupee string; anything else selects the dollar
     * string. Only the first cart is checked, so a mixed cart shows one symbol.
     */
    public void setCurrencySymbol()
    {
        String deviceLocale = ROSettings.getInstance().getUserLocale();
        String currentLocale = deviceLocale;

        if ((roCarts != null) && (roCarts.size() > 0))
        {
            ROCart rocart = roCarts.get(0);
            if ((rocart.getPackage() != null) && (rocart.getPackage().getPlans().get(0) != null) && (rocart.getPackage().getPlans().get(0).getPriceDetails().get(0) != null) && (rocart.getPackage().getPlans().get(0).getPriceDetails().get(0).getCurrency().equals("INR")))
            {
                currentLocale = "in";
            }
        }

        switch (currentLocale)
        {
        case "in":
        {
            currencySymbol = getResources().getString(R.string.rupee);
            break;
        }
        default:
        {
            currencySymbol = getResources().getString(R.string.dollar);
            break;
        }
        }
    }

    /**
     * Routes the payment WebView's keys to the controller, so back during a payment reaches it
     * instead of the page.
     */
    public void setOnKeyListener()
    {
        mPaymentView.setFocusableInTouchMode(true);
        mPaymentView.requestFocus();
        mPaymentView.setOnKeyListener(mCartController);
    }

    /**
     * While a payment runs, back asks for confirmation. Otherwise the cart, with any removals, is
     * handed to the listener before the activity handles back.
     */
    public void onBackPressed()
    {
        if (mCartController.isPaymentInProgress())
        {
            showExitDialog();
        }
        else
        {
            updateCartList();
            getActivity().onBackPressed();
        }
    }

    public void updateCartList()
    {
        dataChangeListener.onDataChanged(roCarts);
    }

    /**
     * Returns null when there is no toolbar manager.
     */
    public EventNotifier getBackClickEventNotifier()
    {
        EventNotifier eventNotifier = null;
        if (mToolbarManager != null)
        {
            eventNotifier = (EventNotifier) mToolbarManager.getBackClickEventNotifier();
        }

        return eventNotifier;
    }

    /**
     * Returns -1 when there is no toolbar manager.
     */
    public int getBackClickEventType()
    {
        int eventType = -1;
        if (mToolbarManager != null)
        {
            eventType = mToolbarManager.getBackClickEventType();
        }

        return eventType;
    }

    /**
     * Undoes onResume's setup: listeners are unregistered, the WebView stops forwarding keys, and
     * the rows are cleared in a posted task.
     */
    @Override public void onPause()
    {
        mCartController.unregisterListeners();
        if (mPaymentView != null)
        {
            mPaymentView.setOnKeyListener(null);
        }

        llCart.post(new Runnable()
        {
            @Override public void run()
            {
                llCart.removeAllViews();
            }
        });

        super.onPause();
    }

    /**
     * Posted to the UI thread, so getView must still be non-null when the task runs.
     */
    public void displayEmptyCart()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                getView().findViewById(R.id.empty_cart_view).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets the field to null after dismissing, so a later showDialog does not dismiss it again.
     */
    public void dismissDialog()
    {
        if ((mMaterialDialog != null) && (mMaterialDialog.isShowing()))
        {
            mMaterialDialog.dismiss();
            mMaterialDialog = null;
        }
    }

    /**
     * Starts the subscription chain for the subscription section. The mapping ids go to
     * InitTransaction, GetOrderID passes the returned body to Subscribe, and
     * GetSubscriptionHandler notifies event 1247 on notifier 121 when that succeeds. Each id is
     * looked up as in startPayment, with the same need for one mapping row per cart. Without a
     * network it only shows an error dialog.
     */
    public void subscribe()
    {
        ROMainNotifierFactory.getInstance().getNotifier(121).registerListener(mCartController, 1000);
        if (NetworkManager.isNetworkAvailable())
        {
            showProgress(getString(R.string.subscribing));

            int[] mappingIdList = new int[subscription.size()];
            for (int i = 0; i < subscription.size(); i++)
            {
                ROCart cart = subscription.get(i);
                int planId = cart.getSelectedPlanId();
                String strQuery = "packageId = " + cart.getPackage().getId() + " and planId = '" + planId + "' " + " and priceId =  " + "'" + cart.getSelectedPriceId() + "' ";

                MappingTable mappingTable = new MappingTable();
                PackagePlansPricesMapping mapping = (PackagePlansPricesMapping) mappingTable.load(strQuery, null, null, null, null, null).get(0);
                mappingIdList[i] = Integer.parseInt(mapping.getId());
            }

            // Only the mapping ids and the listener are passed here; mPurchaseTotal is not sent.
            new InitTransaction(mappingIdList, new GetOrderID()).send();
        }
        else
        {
            showDialog(getString(R.string.error_dialog_title), getString(R.string.network_not_available), false);
        }
    }

    /**
     * Adds a header, one row per cart and a total row with a subscribe button.
     */
    private void addSubscription(LinearLayout llCart)
    {
        // The tag tells addPaymentServerUI which header to make.
        llCart.setTag(new Integer("3"));
        addPaymentServerUI(llCart);

        for (ROCart cart : subscription)
        {
            View viewItem = populateCartItemUI(cart);
            llCart.addView(viewItem);
        }
        llCart.addView(createFinalTotalUi(3));
    }

    /**
     * The cart is put in the row's tag before initPurchaseItemUI runs, because that method reads
     * it back from there.
     */
    private View populateCartItemUI(ROCart cart)
    {
        View viewItem = getItemUI();
        viewItem.setTag(cart);
        initPurchaseItemUI(viewItem);
        return viewItem;
    }

    /**
     * Unlike the other two sections, inApp gets no total row, so it has no pay button.
     */
    private void addInApp(LinearLayout llCart)
    {
        llCart.setTag(new Integer("2"));
        addPaymentServerUI(llCart);
        for (ROCart cart : inApp)
        {
            View viewItem = populateCartItemUI(cart);
            llCart.addView(viewItem);
        }
    }

    private void addCCAvenue(LinearLayout llCart)
    {
        llCart.setTag(new Integer("1"));
        addPaymentServerUI(llCart);
        for (ROCart cart : ccAvenue)
        {
            View viewItem = populateCartItemUI(cart);
            llCart.addView(viewItem);
        }
        llCart.addView(createFinalTotalUi(1));
    }

    /**
     * Reads the section id from llCart's tag, so the caller must have set it to 1, 2 or 3; any
     * other tag leaves paymentTypeView null for addView.
     */
    private void addPaymentServerUI(LinearLayout llCart)
    {
        View paymentTypeView = null;
        int paymentId = (Integer) llCart.getTag();

        switch (paymentId)
        {
        case 1:
            paymentTypeView = createPaymentTypeUi(getString(R.string.pay_cc_avenue));
            break;

        case 2:
            paymentTypeView = createPaymentTypeUi(getString(R.string.pay_in_app));
            break;

        case 3:
            paymentTypeView = createPaymentTypeUi(getString(R.string.pay_subscribe));
            break;
        }

        llCart.addView(paymentTypeView);
    }

    /**
     * Inflated with no parent, so the layout's root layout params are not applied and addView uses
     * its defaults.
     */
    private View createPaymentTypeUi(String strServer)
    {
        View paymentTypeView = getActivity().getLayoutInflater().inflate(R.layout.payment_type_layout, null);
        TextView tvPaymentType = (TextView) paymentTypeView.findViewById(R.id.tv_payment_type);
        tvPaymentType.setText(strServer);

        return paymentTypeView;
    }

    /**
     * calculateExpenses also overwrites mPurchaseTotal, so the section built last leaves its total
     * there until a section's button sets its own before paying.
     */
    private View createFinalTotalUi(final int price_id)
    {
        double totalExpenses = 0.0;
        switch (price_id)
        {
        case 1:
            totalExpenses = calculateExpenses(ccAvenue);
            break;
        case 2:
            totalExpenses = calculateExpenses(inApp);
            break;
        case 3:
            totalExpenses = calculateExpenses(subscription);
            break;
        }
        View viewTotalPrice = getActivity().getLayoutInflater().inflate(R.layout.cart_total_price, null);
        Button btnTotal = (Button) viewTotalPrice.findViewById(R.id.purchase);
        // The total is also kept in the button's tag as a Double.
        btnTotal.setTag(new Double(totalExpenses));

        if (price_id == 1)
        {
            btnTotal.setText(getString(R.string.proceed));
        }
        else if (price_id == 3)
        {
            btnTotal.setText(getString(R.string.pay_subscribe));
        }
        else if (price_id == 2)
        {
            btnTotal.setText(getString(R.string.pay_in_app));
        }

        FrameLayout dottedBorder = (FrameLayout) viewTotalPrice.findViewById(R.id.container_with_dotted_border);
        String discountCouponStr = ConfigProvider.getInstance().getDiscountCouponStr();
        // A null coupon string hides the dotted coupon box.
        if (discountCouponStr != null)
        {
            dottedBorder.setVisibility(View.VISIBLE);
            TextView tvDiscountCoupon = (TextView) viewTotalPrice.findViewById(R.id.tv_discountcoupon);
            tvDiscountCoupon.setText(discountCouponStr);
        }
        else
        {
            dottedBorder.setVisibility(View.GONE);
        }

        TextView tvTotalPrice = (TextView) viewTotalPrice.findViewById(R.id.tv_total_amount);
        // "##.##" shows at most two decimals and drops trailing zeros: 590.0 gives "590", 12.5
        // gives "12.5" and 9.999 rounds to "10".
        tvTotalPrice.setText(currencySymbol + new DecimalFormat("##.##").format(totalExpenses));

        // Copied into a final local for the click handler, which restores mPurchaseTotal from it
        // because building another section may have overwritten the field.
        final double tempTotalExpenses = totalExpenses;
        if (btnTotal != null)
        {
            btnTotal.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View clickedView)
                {

                    // The started event is reported on every click, before the payment path is
                    // chosen.
                    ROAnalyticsEvent startedEvent = new ROAnalyticsEvent("started", "in_progress", "ecommerce_purchase");
                    ROAnalyticsManager.getInstance().reportEvent(startedEvent);

                    // Only ids 1 and 3 start anything; any other id only reports the analytics
                    // event.
                    switch (price_id)
                    {
                    case 1:
                        mPurchaseTotal = tempTotalExpenses;
                        startPayment();
                        break;
                    case 3:
                        mPurchaseTotal = tempTotalExpenses;
                        subscribe();
                        break;
                    }
                }
            });
        }
        return viewTotalPrice;
    }

    /**
     * Shows the subscription error from a server callback. showDialog posts it to the UI thread.
     * The cart may have been left before the answer came, and then there is no screen to show it on.
     */
    private void showSubscriptionError()
    {
        if (getActivity() != null)
        {
            showDialog(getString(R.string.error_dialog_title), getString(R.string.msg_subscription_error), false);
        }
    }

    /**
     * Server callbacks may arrive off the UI thread. A 200 response body is passed on as the order
     * reference for Subscribe.
     */
    class GetOrderID implements IWSEventListener
    {
        @Override public void onServerDataReceived(SCTWSResponse wsData)
        {
            if (wsData.getResponseCode() != 200)
            {
                showSubscriptionError();
            }
            else
            {
                // The body is cast to String, so a 200 response carrying another type makes the
                // cast throw.
                String response = (String) wsData.getResponse();
                new Subscribe(response, new GetSubscriptionHandler()).send();
            }
        }
    }

    /**
     * Final step of the subscribe chain. An error shows the subscription error dialog; success
     * notifies event 1247 on notifier 121, where subscribe registered the controller.
     */
    class GetSubscriptionHandler implements IWSEventListener
    {
        @Override public void onServerDataReceived(SCTWSResponse wsData)
        {
            if (wsData.getResponseCode() != 200)
            {
                showSubscriptionError();
            }
            else
            {
                ROMainNotifierFactory.getInstance().getNotifier(121).eventNotify(1247, null);
            }
        }
    }

    private View getItemUI()
    {
        return getActivity().getLayoutInflater().inflate(R.layout.cart_item, null);
    }

    /**
     * Joins the path parts with " : ". For example, [A, B, C] gives "A : B : C", and an empty list
     * gives an empty string.
     */
    private String getStringPath(ArrayList<String> stringPath)
    {
        String strPackagePath = "";
        for (int i = 0; i < stringPath.size(); i++)
        {
            strPackagePath += stringPath.get(i);

            if ((i + 1) < stringPath.size())
            {
                strPackagePath += " : ";
            }
        }
        return strPackagePath;
    }

    /**
     * Fills one row from the cart in its tag: thumbnail, name, optional path, plan name with
     * price, and a close button that removes the cart after confirmation.
     */
    private void initPurchaseItemUI(View itemView)
    {
        ROCart cart = (ROCart) itemView.getTag();

        ImageView ivPackage = (ImageView) itemView.findViewById(R.id.iv_package);
        setPackageImage(cart.getPackage(), ivPackage, thumbnailIndex);

        TextView tvPackageName = (TextView) itemView.findViewById(R.id.tv_package_name);
        tvPackageName.setText(cart.getPackage().getName());

        // Without package paths, the path view keeps its inflated text.
        if (cart.getPackagePaths() != null)
        {
            TextView tvPackagePath = (TextView) itemView.findViewById(R.id.tv_package_path);
            tvPackagePath.setText(getStringPath(cart.getPackagePaths()));
        }

        TextView tvPackageDuration = (TextView) itemView.findViewById(R.id.tv_package_duration);
        final RelativeLayout rlClose = (RelativeLayout) itemView.findViewById(R.id.rl_close);

        itemView.setTag(cart);
        // The close button's tag holds the row and the row's tag holds the cart, so the click
        // handler reaches the cart through two tags.
        rlClose.setTag(itemView);

        rlClose.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(final View item)
            {
                final MaterialDialog dialog = new MaterialDialog(getContext());
                dialog.setMessage(R.string.purchase_dialog_key, R.color.black);
                dialog.setPositiveButton(R.string.ok, R.color.colorPrimaryContent, new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.package_removed), Toast.LENGTH_SHORT).show();
                        ROCart cart = (ROCart) ((View) item.getTag()).getTag();

                        // The cart is removed from every list; remove on a list that lacks it does
                        // nothing.
                        roCarts.remove(cart);
                        ccAvenue.remove(cart);
                        subscription.remove(cart);
                        inApp.remove(cart);

                        ((ScrBase) getActivity()).removeCartItem(cart);

                        // With carts left, the sections are rebuilt from the updated lists; with
                        // none, the list is hidden and the empty view is shown.
                        if (roCarts.size() != 0)
                        {
                            llCart.post(new Runnable()
                            {
                                @Override public void run()
                                {
                                    llCart.removeAllViews();
                                    initUi(llCart);
                                }
                            });
                        }
                        else
                        {
                            llCart.setVisibility(View.GONE);
                            displayEmptyCart();
                        }
                        dialog.dismiss();
                    }
                });

                dialog.setNegativeButton(R.string.cancel, R.color.colorPrimaryContent, new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        ArrayList<com.selterio.rodataprovider.data.models.Plan> plansList = cart.getPackage().getPlans();
        int planID = cart.getSelectedPlanId();

        int priceID = cart.getSelectedPriceId();
        double expenses = 0;
        com.selterio.rodataprovider.data.models.Plan planSelected = null;
        // Stops at the first plan with the selected plan id, whether or not a price in it matched.
        for (com.selterio.rodataprovider.data.models.Plan plan : plansList)
        {
            if (plan.getPurchasePlanId() == planID)
            {
                planSelected = plan;
                ArrayList<Price> priceList = plan.getPriceDetails();
                for (Price price : priceList)
                {
                    if (price.getPriceID() == priceID)
                    {
                        expenses = price.getPrice();
                        break;
                    }
                }
                break;
            }
        }

        // A zero price and a price id not found in the plan both leave expenses at 0 and show the
        // free label.
        if (expenses == 0)
        {
            tvPackageDuration.setText(planSelected.getName() + " " + getResources().getString(R.string.price_free));
        }
        else
        {
            tvPackageDuration.setText(planSelected.getName() + " " + currencySymbol + new DecimalFormat("##.##").format(expenses));
        }
    }

    /**
     * A null or empty URL gives the default image. Real thumbnails are stretched with FIT_XY, and
     * each branch below may fall back to the default image, which switches to FIT_CENTER.
     */
    private void setPackageImage(com.selterio.rodataprovider.data.models.Package pkg, ImageView imageView, int index)
    {
        final String thumbnailUrl = pkg.getThumbnailUrl();

        if ((thumbnailUrl == null) || (thumbnailUrl.isEmpty()))
        {
            setDefaultThumbnail(imageView);
        }
        else
        {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            int type = pkg.getThumbnailUrlType();
            if ((type == 0) || (type == 1))                    // 0 or 1 is network
            {
                // A local copy is used when offline or when the stored path points at an existing
                // file; only otherwise is the image downloaded.
                if (!NetworkManager.isNetworkAvailable() || ((!TextUtils.isEmpty(pkg.getThumbnailPath()) && (new File(pkg.getThumbnailPath()).exists()))))
                {
                    getThumbnailFromSdCard(pkg, imageView, index);
                }
                else
                {
                    // The stored path is cleared before downloading, so the file check above finds
                    // no local copy until something sets the path again.
                    pkg.setThumbnailPath("");
                    new ThumbnailUtil().getPackageThumbnailFromServer(pkg, imageView, thumbnailUrl, getResources().getDrawable(R.drawable.ic_cart_default));
                }
            }
            else if (type == 5)                                // 5 is drawable
            {
                getImageFromDrawable(pkg, imageView, index);
            }
            else if (type == 3)                                 // 3 is asset, falling back to the SD card
            {
                ThumbnailUtil thumbnailUtil = new ThumbnailUtil();
                Bitmap bitmap = thumbnailUtil.getBitmapFromAsset(pkg.getThumbnailPath());
                if (bitmap != null)
                {
                    imageView.setImageBitmap(bitmap);
                }
                else
                {
                    getThumbnailFromSdCard(pkg, imageView, index);
                }
            }
            else if (type == 4)                                 // 4 is SDCardType Package
            {
                fetchSDCardTypeThumbnail(pkg, imageView, index);
            }
        }
    }

    /**
     * Loads the file ThumbnailUtil resolves from the URL and path at original size,
     * center-cropped, with Glide's disk and memory caches both bypassed, so the file is read again
     * on each load. A missing file gives the default image.
     */
    private void getThumbnailFromSdCard(com.selterio.rodataprovider.data.models.Package pkg, ImageView imageView, int index)
    {
        ThumbnailUtil thumbnailUtil = new ThumbnailUtil();
        File file = thumbnailUtil.fetchThumbnailFromSDCard(pkg.getThumbnailUrl(), pkg.getThumbnailPath());
        if (file.exists())
        {
            Glide.with(this).load(Uri.fromFile(file)).asBitmap().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
        }
        else // If file does not exist, then load default image
        {
            setDefaultThumbnail(imageView);
        }
    }

    /**
     * Works like getThumbnailFromSdCard but asks ThumbnailUtil for an SD card package thumbnail.
     */
    private void fetchSDCardTypeThumbnail(com.selterio.rodataprovider.data.models.Package pkg, ImageView imageView, int index)
    {
        ThumbnailUtil thumbnailUtil = new ThumbnailUtil();

        File file = thumbnailUtil.fetchSDCardTypeThumbnail(pkg.getThumbnailUrl(), pkg.getThumbnailPath());
        if (file.exists())
        {
            Glide.with(this).load(Uri.fromFile(file)).asBitmap().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
        }
        else // If file does not exist, then load default image
        {
            setDefaultThumbnail(imageView);
        }
    }

    /**
     * Resets the scale type to FIT_CENTER, undoing the FIT_XY set for real thumbnails.
     */
    private void setDefaultThumbnail(ImageView imageView)
    {
        if (imageView != null)
        {
            imageView.setImageDrawable(FrmCart.this.getResources().getDrawable(R.drawable.ic_cart_default));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * A null bitmap gives the default image. An exception instead gives a generated thumbnail
     * built from the package name and index.
     */
    private void getImageFromDrawable(com.selterio.rodataprovider.data.models.Package pkg, ImageView imageView, int index)
    {
        try
        {
            ThumbnailUtil thumbnailUtil = new ThumbnailUtil();
            Bitmap bitmap = thumbnailUtil.getImageFromDrawable(pkg.getThumbnailPath());
            if (bitmap != null)
            {
                imageView.setImageBitmap(bitmap);
            }
            else
            {
                setDefaultThumbnail(imageView);
            }
        }
        catch (Exception e)
        {
            Log.log(4, "getImageFromDrawable() Exception: e = " + android.util.Log.getStackTraceString(e));
            imageView.setImageDrawable(new ThumbnailUtil().getDefaultThumbnailView(pkg.getName(), index, 1));
        }
    }

    /**
     * Picks the plural form for count; for example, M with count 1 gives the singular month
     * string.
     */
    private String getDurationUnitString(String unitValue, int count)
    {
        switch (unitValue)
        {
        case M:
            return getResources().getQuantityString(R.plurals.msg_month, count);
        case D:
            return getResources().getQuantityString(R.plurals.msg_day, count);
        case Y:
            return getResources().getQuantityString(R.plurals.msg_year, count);
        }
        return "";
    }
}
