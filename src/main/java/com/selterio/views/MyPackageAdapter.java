package com.selterio.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.selterio.R;
import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.utils.AppUtils;
import com.selterio.views.content.views.FrmContentHome;
import com.evmevia.customfontviews.RobotoRegularTextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Adapter class to populate the package list
 */
public class MyPackageAdapter extends RecyclerView.Adapter<MyPackageAdapter.ViewHolder> {
    /**
     * An array used for populate the package list
     */
    private String[] mPackages;
    /**
     * The parent Fragment
     */
    private Fragment mFragment;
    /**
     * Selected package
     */
    private static int selectedPosition;
    /*
       List of License models
     */
    private ArrayList<License> mlicenseList;

    /**
     * Constructor
     *
     * @param fragment the Fragment that created this Adapter
     * @param mLicenseList Array of License models
     */
    public MyPackageAdapter(Fragment fragment, ArrayList<License> mLicenseList) {
        // Fetching names here keeps mPackages aligned with mlicenseList, because onBindViewHolder
        // reads both with the same position index.
        mFragment = fragment;
        mlicenseList = mLicenseList;
        fetchPackageNameFromDB();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_package_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the license list and refetches the package names, so mPackages keeps matching the
     * new list index for index.
     */
    public void updateAdapter(ArrayList<License> mLicenseList) {
        mlicenseList = mLicenseList;
        fetchPackageNameFromDB();
    }

    /**
     * Fetches the array of package names from DB for a given set of packages
     */
    private void fetchPackageNameFromDB() {
        mPackages = PackageManager.getInstance().getPackagNamesByLicenses(mlicenseList);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        License license = mlicenseList.get(position);
        // The tag lets the arrow's handlers reach the License of this row without a position
        // lookup.
        holder.mForwardArrow.setTag(license);
        setExpiryDate(holder, license);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout position is read at click time because the bound position can be out
                // of date once rows move.
                int mlayoutPosition = holder.getLayoutPosition();

                // Only status 1 licenses can be selected. Any other status shows the same error
                // text the row displays.
                if (mlicenseList.get(mlayoutPosition).getStatus() == 1) {
                    // selectedPosition is static, so every adapter instance shares the last
                    // selection.
                    selectedPosition = mlayoutPosition;
                    // The package id and key are stored before the config is loaded and the app
                    // restarts from the splash screen, which runs with this package as current.
                    LicenseSettings.getInstance().setCurrentPackageId(mlicenseList.get(selectedPosition).
                            getLicenseEntityId());
                    LicenseSettings.getInstance().setCurrentPackageLicenseKey(mlicenseList.get(selectedPosition).
                            getLicenseKey());
                    ConfigProvider.getInstance().loadPackageConfig(mlicenseList.get(selectedPosition).
                            getLicenseEntityId());
                    // Rebinding runs the current-package check, so the highlight follows the
                    // stored package id.
                    notifyItemChanged(selectedPosition);
                    launchSplash();

                } else {
                    Toast.makeText(mFragment.getContext(), getErrorMessage(mlicenseList.get
                            (mlayoutPosition)), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // fetch the selected package from license settings and highlight it
        // currently selected package
        if (LicenseSettings.getInstance().getCurrentPackageId().
                equals(mlicenseList.get(position).getLicenseEntityId())) {
            updateItemColor(holder, true);
        } else {
            updateItemColor(holder, false);
        }

        // This assumes mPackages has at least as many entries as mlicenseList.
        holder.mTvPackageName.setText(mPackages[position]);
        showPackageThumbnail(holder, position);
    }

    /**
     * used to highlight the selection item
     *
     * @param holder   the ViewHolder object
     * @param selected the boolean to determine if the item is selected
     */

    public void updateItemColor(ViewHolder holder, boolean selected) {
        // Views are recycled, so the unselected branch must reset every background the selected
        // branch may have set.
        if (selected) {
            holder.itemView.setSelected(true);
            holder.mMyPacakgeView.setBackgroundColor(mFragment.getResources()
                    .getColor(R.color.my_package_bg_color));
        } else {
            holder.itemView.setSelected(false);
            holder.itemView.setBackgroundColor(mFragment
                    .getResources().getColor(R.color.transparent));
            holder.itemView.setBackgroundColor(mFragment
                    .getResources().getColor(R.color.not_seleted));
            holder.mMyPacakgeView.setBackgroundColor(mFragment
                    .getResources().getColor(R.color.not_seleted));
        }
    }

    private void launchSplash() {
        Intent splashIntent = new Intent(mFragment.getActivity(), ScrSplash.class);
        mFragment.getActivity().startActivity(splashIntent);
        // The current activity is finished so it does not stay behind the splash screen.
        mFragment.getActivity().finish();
    }

    /**
     * Loads FrmContentHome into the fragment container
     */
    public void launchBaseScreen() {
        Fragment fragment = new FrmContentHome();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        // No back stack entry is added, so back does not return to the previous fragment.
        loadFragment(fragment, false);
    }

    /**
     * Loads the provided fragment into the fragment container,
     * backstack will be added only if the boolean flag is
     * set to true
     *
     * @param fragment the new Fragment to be placed in the fragment container
     * @param addToBackStack whether the transaction is added to the back stack
     */
    public void loadFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = mFragment.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        if (addToBackStack)
            transaction.addToBackStack(FrmCatalog.class.getSimpleName());
        // The commit also goes through after the activity has saved its state. The change can then
        // be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }


    /**
     * Returns the selected package
     */
    public String getSelectedPackage() {
        // Returns null for a null or empty list. Before any click selectedPosition is 0, so this
        // returns the first license's id.
        if (mlicenseList != null && mlicenseList.size() > 0) {
            return mlicenseList.get(selectedPosition).getLicenseEntityId();
        }
        return null;
    }

    /**
     * Shows a circular drawable with a background color picked by position
     *
     * @param holder   ViewHolder object
     * @param position Position of the item in the adapter
     */
    private void showPackageThumbnail(ViewHolder holder, int position) {
        Context context = mFragment.getActivity();
        int[] backgroundArr = mFragment.getResources().getIntArray(R.array.first_level_grid);

        // The colors wrap around with the position. With 5 colors, position 7 uses color 2.
        int pos = position % backgroundArr.length;
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(ContextCompat.getColor(context, R.color.white_solid))
                .fontSize(context.getResources().getDimensionPixelSize(R.dimen.generic_level_initial_text_size))
                .toUpperCase()
                .endConfig()
                .buildRound("", backgroundArr[pos]);

        holder.mIvPackageThumbnail.setImageDrawable(drawable);
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (mlicenseList != null) {
            return mlicenseList.size();
        } else {
            return 0;
        }
    }

    /**
     * set the expiry Date to respective License
     *
     * @param holder  the ViewHolder object
     * @param license the License shown in the item
     */
    private void setExpiryDate(ViewHolder holder, License license) {
        // An expiry of "0" is checked before the status. Such a row shows no expiry and keeps its
        // arrow even when its status is not 1.
        if (license.getExpiryDate() != null && license.getExpiryDate().equalsIgnoreCase("0")) {
            String licenseExpireData = mFragment.getContext().getResources().getString(R.string.str_license_has_no_expiry);
            holder.mTvLicenseExpireDate.setText(licenseExpireData);
        } else if (license.getStatus() == 1) {
            String expiryDate = license.getFormatedExpiryDate();
            // A valid license without a formatted date also shows the no-expiry text.
            if (expiryDate != null) {
                expiryDate = mFragment.getContext().getResources().getString(R.string.str_license_expiry_date, expiryDate);
            } else {
                expiryDate = mFragment.getContext().getResources().getString(R.string.str_license_has_no_expiry);
            }
            holder.mTvLicenseExpireDate.setText(expiryDate);
        } else {
            // An invalid license shows its error, loses the forward arrow and gets a greyed name.
            String errorMessage = getErrorMessage(license);
            holder.mTvLicenseExpireDate.setText(errorMessage);
            holder.mForwardArrow.setVisibility(View.GONE);
            holder.mTvPackageName.setTextColor(mFragment.getResources().getColor(R.color.my_package_disable_color));
        }
    }

    /**
     * Hides the button for some license validation error codes
     *
     * @param button the button to hide
     */
    private void setLinkVisibility(Button button) {
        int licenseValidationErrorCode = LicenseManager.getInstance().getLicenseValidationErrorCode();
        // These are the codes that getErrorMessage maps to the invalid date, tampered date and app
        // version messages. For other codes the visibility is left as it was.
        if (licenseValidationErrorCode == -1005 || licenseValidationErrorCode == -1002
                || licenseValidationErrorCode == HttpURLConnection.HTTP_FORBIDDEN || licenseValidationErrorCode == HttpURLConnection.HTTP_GONE) {
            button.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the error message for the status of a license
     *
     * @param license the License to describe
     * @return the error message with the error code
     */
    private String getErrorMessage(License license) {
        String errorMessage = null;
        Resources resources = mFragment.getResources();
        // The license status is used as the error code, so a valid status of 1 would fall to the
        // default message.
        int errorCode = license.getStatus();
        String errorCodeString = resources.getString(R.string.error, errorCode);

        // Several codes share one message, e.g. -1006, 202 and 1002 all give the expired text.
        // Every branch but HTTP_FORBIDDEN appends the formatted code.
        switch (errorCode) {
            case -1006:
            case 202:
            case 1002:
                errorMessage = resources.getString(R.string.err_license_expired) + errorCodeString;
                break;
            case 201:
            case -1003:
                errorMessage = resources.getString(R.string.err_deviceid_mismatch) + errorCodeString;
                break;
            case -1002:
                errorMessage = resources.getString(R.string.err_invalid_date) + errorCodeString;
                break;
            case -1001:
                errorMessage = resources.getString(R.string.err_appid_mismatch) + errorCodeString;
                break;
            case HttpURLConnection.HTTP_GONE:
            case -1005:
                errorMessage = resources.getString(R.string.err_device_date_is_tampered) + errorCodeString;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                // This message carries the app version and contact email instead of the code.
                errorMessage = resources.getString(R.string.appVersionError, new AppUtils().getApplicationVersion(), ConfigProvider.getInstance().getContactEmail());
                break;
            default:
                errorMessage = resources.getString(R.string.err_application_error) + errorCodeString;
                break;
        }
        return errorMessage;
    }

    /**
     * Looks up the row's child views once per inflated item, so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The TextView which displays the package name
         */
        public RobotoRegularTextView mTvPackageName;

        /*
         * Package thumbnail
         */
        public CircularImageView mIvPackageThumbnail;

        public ImageView mForwardArrow;
        public RobotoRegularTextView mTvLicenseExpireDate;
        public RelativeLayout mMyPacakgeView;

        /**
         * Constructor
         *
         * @param itemView View object of the ViewHolder
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mTvPackageName = (RobotoRegularTextView) itemView.findViewById(R.id.tv_package_name);
            mIvPackageThumbnail = (CircularImageView) itemView.findViewById(R.id.iv_my_package_thumbnail);
            mForwardArrow = (ImageView) itemView.findViewById(R.id.iv_arrow_select_package);
            mTvLicenseExpireDate = (RobotoRegularTextView) itemView.findViewById(R.id.tv_expiryDate);
            mMyPacakgeView = (RelativeLayout) itemView.findViewById(R.id.Rl_my_package_parent);


        }

    }
}
