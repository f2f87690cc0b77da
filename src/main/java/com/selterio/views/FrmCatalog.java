/*
 * Shows a grid of packages the user is not yet subscribed to, with an inline error view for empty
 * results and dialogs for errors and loading. A CatalogController, created the first time the view
 * is built, gets this fragment and the group id from the arguments, and it calls back into the
 * show and hide methods. showPackages filters the list through the controller before it builds or
 * refreshes the adapter. Toolbar and cart are driven through the host activity, cast to
 * IToolbarManager and ScrBase, so the host must implement both. The error and progress dialogs
 * share the single mMaterialDialog field.
 */
package com.selterio.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.features.content.views.utils.GridViewItemSpacingDecoration;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.controllers.CatalogController;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.dialogcomponent.dialog.MaterialProgressDialog;
import com.evmevia.logger.Log;
import com.evmevia.notification.EventNotifier;

import java.util.ArrayList;

public class FrmCatalog extends Fragment implements IDataChangeListener
{
    /**
     * Argument key read in onCreateView, where the result of getArguments() is used directly, so
     * callers must set an arguments Bundle before the view is created.
     */
    public static final String KEY_GROUP_ID = "GroupId";
    private final String TAG = "FrmCatalog: ";
    /**
     * Also works as a once-only setup flag: onCreateView builds the view and controller only while
     * this is null, so later calls reuse mView and the adapter.
     */
    private CatalogController                           mCatalogController = null;
    private View                                        mView              = null;
    private RecyclerView                                mRvCatalog         = null;
    private RelativeLayout                              mRlCatalogView     = null;
    private CatalogWebviewAdapter                       mCatalogueAdapter;
    private ArrayList<Package>                          packages;
    private ArrayList<Package>                          updatedPackageList;
    private View                                        mErrorView         = null;
    private IToolbarManager                             mToolbarManager    = null;
    private com.selterio.rodataprovider.data.models.Package mSelectedPackageForPreview;
    private ScrBase                                     mScrBase; // Shared Scr parent.
    private Menu                                        mMenu;
    private String groupId=null;

    public FrmCatalog()
    {
        Log.log(4, TAG + " FrmCatalog: ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.log(4, TAG + " FrmCatalog: onCreateView mCatalogController: " + mCatalogController);

        // Full setup runs once per fragment instance; later view creations, such as a return from
        // the back stack, return the kept mView and only refresh the adapter.
        if (mCatalogController == null)
        {
            mCatalogController = new CatalogController(this);
            mToolbarManager = (IToolbarManager) getActivity();
            mView = inflater.inflate(R.layout.fragment_catalog, container, false);
            mRvCatalog = (RecyclerView) mView.findViewById(R.id.rv_catalog);
            mRlCatalogView = (RelativeLayout) mView.findViewById(R.id.rl_catalog_view);
            mErrorView = mView.findViewById(R.id.error_view);

            // The column count comes from an integer resource, so it can differ per device
            // configuration.
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.catalog_ui_no_of_columns));
            mRvCatalog.setLayoutManager(mGridLayoutManager);
            GridViewItemSpacingDecoration mDecoration = new GridViewItemSpacingDecoration(getActivity(), R.dimen.catalogue_grid_horizontal_margin);
            mRvCatalog.addItemDecoration(mDecoration);
            // Builds a horizontal progress layout and hosts it in a transparent MaterialDialog
            // stored in mMaterialDialog; it is not shown here, so showProgressDialog later sees it
            // as not showing and replaces it.
            MaterialProgressDialog mProgressDialog = new MaterialProgressDialog(getActivity());
            LinearLayout dialogLayout = (LinearLayout) mProgressDialog.showHorizontalProgressDialog("");
            mProgressDialog.setSpinnerColor(R.color.spinner_color);
            mMaterialDialog = new MaterialDialog(getActivity());
            mMaterialDialog.setContentView(dialogLayout);
            mMaterialDialog.setBackgroundColor(Color.TRANSPARENT);
            mToolbarManager.setToolbarTitle(R.string.component_catalogue);
            Bundle bundle = this.getArguments();
            // A non-null id registers back-key listeners right away; onResume then picks the back
            // arrow for a non-empty id and the drawer otherwise.
            groupId = bundle.getString(KEY_GROUP_ID);
            mCatalogController.init(groupId);
            if(groupId!=null) {
                mCatalogController.registerListenersForBackKey();
            }
        }
        else if (mCatalogueAdapter != null)
        {
            mCatalogueAdapter.notifyDataSetChanged();
        }

        // Taken on every view creation because onPause and onResume call showCart through it.
        mScrBase = (ScrBase) getActivity();

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    public CatalogWebviewAdapter getAdapter()
    {
        return mCatalogueAdapter;
    }

    /**
     * The controller drops already-subscribed packages, and one of three views is chosen. If 5
     * packages arrive and 2 remain, the grid shows those 2. If all 5 are subscribed, the filtered
     * list is empty but the input is not, so the all-purchased message shows. A null or empty
     * input gives the no-data message. The adapter is created on the first non-empty result and
     * updated in place after that.
     */
    public void showPackages(final ArrayList<Package> packages)
    {
        Log.log(4, TAG + " showPackages: " + packages);

        ArrayList<Package> filteredPackages = mCatalogController.getUnsubscribedPackages(packages);

        if(filteredPackages.size() > 0)
        {
            mRlCatalogView.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.GONE);

            if (mCatalogueAdapter == null)
            {
                mCatalogueAdapter = new CatalogWebviewAdapter(this, filteredPackages, true);
                mRvCatalog.setAdapter(mCatalogueAdapter);
            }
            else
            {
                mCatalogueAdapter.updatePackageList(filteredPackages);
                mCatalogueAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            if(packages!=null && packages.size()>0) {
                showErrorMessage(getString(R.string.msg_all_packages_purchased));
            }else {
                showErrorMessage(getString(R.string.no_data));

            }

        }

    }

    /**
     * Swaps the grid for the error view and writes the text into the tv_error_msg view inside it.
     */
    public void showErrorMessage(String errorMessage)
    {
        mRlCatalogView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        TextView tvErrorMsg = (TextView) mErrorView.findViewById(R.id.tv_error_msg);
        tvErrorMsg.setText(errorMessage);
    }

    private MaterialDialog mMaterialDialog;

    /**
     * Posted to the UI thread so background callbacks can call it. Any dialog that is showing,
     * including the progress dialog, is dismissed and replaced. The OK button dismisses the dialog
     * and clears the field.
     */
    public void showErrorDialog(final String message)
    {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mMaterialDialog != null && mMaterialDialog.isShowing())
                {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }

                mMaterialDialog = new MaterialDialog(activity);
                mMaterialDialog.setTitle(getString(R.string.error_dialog_title), ContextCompat.getColor(activity, R.color.black_solid));
                mMaterialDialog.setMessage(message, ContextCompat.getColor(activity, R.color.black_solid));
                mMaterialDialog.setPositiveButton(getString(R.string.ok), ContextCompat.getColor(activity, R.color.colorPrimaryContent), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                });
                mMaterialDialog.show();
            }
        });
    }

    /**
     * Leaves neither the grid nor the error view visible.
     */
    public void hidePackageView()
    {
        mRlCatalogView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mScrBase.showCart(false); // Always hide from here.
        // Pairs with the registrations in onCreateView and onResume, so each pause undoes them.
        mCatalogController.unregisterListenersForBackKey();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mToolbarManager != null)
        {
            // The toolbar changes only while the fragment is visible; a non-empty group id also
            // re-registers the back-key listeners removed in onPause.
            if (mToolbarManager != null && isVisible())
            {
                if(groupId != null && !groupId.isEmpty()) {
                    mToolbarManager.showBackArrowHideDrawer();
                    mCatalogController.registerListenersForBackKey();
                }
                else {
                    mToolbarManager.showDrawerHideBackArrow();
                }
                mToolbarManager.setToolbarTitle(R.string.component_catalogue);
            }
        }
        mScrBase.showCart(true); // Always show from here.
        // Asks for the options menu again on each resume.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy()
    {
        // Lets the controller release its resources before the fragment's own teardown.
        mCatalogController.deinit();
        super.onDestroy();
    }

    /**
     * Replaces whatever is in fragment_container; an optional back-stack entry is named after this
     * class. commitAllowingStateLoss still commits after the activity has saved its state, but
     * that transaction may then be lost on restore.
     */
    public void loadFragment(Fragment fragment, boolean addToBackStack)
    {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);

        if (addToBackStack)
            fragmentTransaction.addToBackStack(FrmCatalog.class.getSimpleName());

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns null before onCreateView has set the toolbar manager; getBackClickEventType returns
     * -1 in the same case.
     */
    public EventNotifier getBackClickEventNotifier()
    {
        if (mToolbarManager != null)
        {
            return (EventNotifier) mToolbarManager.getBackClickEventNotifier();
        }

        return null;
    }

    public int getBackClickEventType()
    {
        if (mToolbarManager != null)
            return mToolbarManager.getBackClickEventType();

        return -1;
    }

    public void onBackPressed()
    {
        getActivity().onBackPressed();
    }

    /**
     * Stores the package so it can be read back through getSelectedPackageForPreview, then passes
     * the click to the controller.
     */
    public void handlePreviewClick(com.selterio.rodataprovider.data.models.Package selectedPackage)
    {
        mSelectedPackageForPreview = selectedPackage;
        mCatalogController.handlePreviewClick(selectedPackage);
    }

    /**
     * Builds an indeterminate loading dialog in code, with a text line above a horizontal bar. It
     * is not built if a dialog is already showing, and since the field is shared, an error dialog
     * on screen stops it.
     */
    public void showProgressDialog()
    {
        this.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mMaterialDialog == null || mMaterialDialog.isShowing() == false)
                {
                    LinearLayout content = new LinearLayout(getActivity());
                    content.setOrientation(LinearLayout.VERTICAL);
                    RobotoMediumTextView tvMsg = new RobotoMediumTextView(getActivity());
                    tvMsg.setText(getString(R.string.loading_contents));
                    ProgressBar pb = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
                    pb.setIndeterminate(true);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    content.addView(tvMsg, param);
                    content.addView(pb, param);
                    mMaterialDialog = new MaterialDialog(getActivity());
                    mMaterialDialog.setContentView(content);
                    mMaterialDialog.setCanceledOnTouchOutside(false);
                    mMaterialDialog.show();
                }
            }
        });
    }

    /**
     * Dismisses whatever dialog the shared field holds, an error dialog included, and keeps the
     * reference, so the next showProgressDialog sees it as not showing and builds a new one.
     */
    public void hideProgressDialog()
    {
        this.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mMaterialDialog != null)
                    mMaterialDialog.dismiss();
            }
        });
    }

    public com.selterio.rodataprovider.data.models.Package getSelectedPackageForPreview()
    {
        return mSelectedPackageForPreview;
    }

    /**
     * Expects an ArrayList of selected packages, and the adapter must already exist, that is,
     * showPackages has had a non-empty result.
     */
    @Override
    public void onDataChanged(Object data)
    {
        mCatalogueAdapter.setSelectedPackages((ArrayList) data);
        mCatalogueAdapter.notifyDataSetChanged();
    }

}
