/*
 * A form for submitting an assignment against one of the user's purchased packages. onCreateView
 * loads the purchased packages and their licenses, and onViewCreated then shows either a
 * no-packages dialog, whose OK goes back, or the form and a package spinner. The submit button
 * and, for a logged-in user, the three text fields report to SubmitAssignmentController, and
 * checkForEmptyFields enables the button only when the title and URL are not blank.
 * checkForSubmissionValidity matches the spinner's package to a license and reports whether three
 * years have passed since the license start. Dialog and button changes are posted through
 * runOnUiThread.
 */
package com.selterio.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selterio.R;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.rodataprovider.data.models.License;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.views.controllers.SubmitAssignmentController;
import com.evmevia.customfontviews.RobotoMediumButton;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.customfontviews.RobotoRegularEditText;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FrmSubmitAssignment extends Fragment implements AdapterView.OnItemSelectedListener {
    private View mView;
    private RobotoRegularEditText mFileTitle_ET, mDescription_ET, mFileURL_ET;
    private MaterialDialog mMaterialDialog;
    private RobotoMediumButton mBtnSubmitAssignment;
    private SubmitAssignmentController mSubmitAssignmentController;
    /**
     * The package id whose name is taken out of the spinner list when the configured app id is
     * 3001.
     */
    private static final String LEARN_TO_PLAY_SONGS_ID = "726";
    private ArrayList<com.selterio.rodataprovider.data.models.Package> mModuleList;
    private License mSelectedLicense;
    /**
     * 3 × 365 × 24 × 3600 × 1000 = 94,608,000,000 ms, which counts three 365-day years and ignores
     * leap days.
     */
    private final Long mMilliSecForThreeYears = 94608000000L;
    private ArrayList<License> mLicenseArrayList;
    private com.selterio.rodataprovider.data.models.Package mSelectedPackage;
    private Boolean mAssessmentValidityForSelectedPackage=false;

    @Override
    public void onResume() {
        super.onResume();
        ((IToolbarManager) getActivity()).setToolbarTitle(R.string.submit_assignment_title);
        ((IToolbarManager) getActivity()).showBackArrowHideDrawer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout_* attributes get no parent
        // to apply to.
        mView = inflater.inflate(R.layout.fragment_submit_assignment, null);
        mSubmitAssignmentController = new SubmitAssignmentController(this);
        // Both lists are loaded once per view creation. The spinner and the license check read
        // these copies.
        mModuleList = PackageManager.getInstance().getAllPurchesedPacakges();
        mLicenseArrayList = LicenseManager.getInstance().getLicensesForPurchesedPackages();
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window resizes when the keyboard opens, so the fields and the submit button stay
        // reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With no purchased packages the form is never built. The dialog's OK button then calls
        // onBackPressed, as handled in showResponseDialog.
        if (mModuleList == null || mModuleList.size() == 0) {
            showResponseDialog(R.string.submit_assignment_failure_no_packages_purchased, R.string.submit_assignment_network_dialog_title_failure);
        } else {
            initUi();
            updateSpinner();
        }

    }

    Spinner mSpinner = null;

    /**
     * Updates the module spinner with the purchased package names
     */
    public void updateSpinner() {
        mSpinner = (Spinner) mView.findViewById(R.id.et_module_name);
        mSpinner.setOnItemSelectedListener(this);
        List<String> list = new ArrayList<>();
        // Names are added in mModuleList order, so the spinner positions start out aligned with
        // that list.
        for (int i = 0; i < mModuleList.size(); i++) {
            list.add(mModuleList.get(i).getName());
        }

        // Removes the matching name only from the displayed string list; mModuleList itself is
        // left untouched.
        if (ConfigProvider.getInstance().getAppId() == 3001) {
            String name = PackageManager.getInstance().getPackageByPackageId(LEARN_TO_PLAY_SONGS_ID).getName();
            list.remove(name);

        }
        // SpinnerAdapter supplies the drop-down rows. The closed spinner uses spinner_item.
        ArrayAdapter<String> dataAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinner.setAdapter(dataAdapter);
    }

    private void initUi() {
        if (getView() != null) {
            String learnToPlayLinkText = getResources().getString(R.string.submit_learn_to_link_text);
            SpannableString ss = new SpannableString(learnToPlayLinkText);

            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
            // Colour, underline and the click span below all cover the whole link text, from 0 to
            // its length.
            ss.setSpan(fcs, 0, learnToPlayLinkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new UnderlineSpan(), 0, learnToPlayLinkText.length(), 0);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    mSubmitAssignmentController.displayWebView();
                }
            };

            // Tapping the text calls the controller's displayWebView. Clicks on a ClickableSpan
            // are only delivered because LinkMovementMethod is set on the TextView.
            ss.setSpan(clickableSpan, 0, learnToPlayLinkText.length(), 0);
            RobotoMediumTextView learnToLink_TV = (RobotoMediumTextView) getView().findViewById(R.id.learnToLink_TV);
            learnToLink_TV.setMovementMethod(LinkMovementMethod.getInstance());

            learnToLink_TV.setText(ss);
            learnToLink_TV.setLinkTextColor(Color.WHITE);

            mFileTitle_ET = (RobotoRegularEditText) getView().findViewById(R.id.fileTitle_et);
            mDescription_ET = (RobotoRegularEditText) getView().findViewById(R.id.description_et);
            mFileURL_ET = (RobotoRegularEditText) getView().findViewById(R.id.fileURL_et);
            mFileTitle_ET.setMaxLines(1);
            mDescription_ET.setMaxLines(3);
            mFileURL_ET.setMaxLines(3);

            mBtnSubmitAssignment = (RobotoMediumButton) getView().findViewById(R.id.submit_assignment_bt);
            mBtnSubmitAssignment.setOnClickListener(mSubmitAssignmentController);
            // Must run after the three fields are found, because setSubmitButtonUi attaches
            // listeners to them and reads their text.
            setSubmitButtonUi();
        }
    }

    /**
     * Method to set UI of submit assignment button
     */
    public void setSubmitButtonUi() {
        if (getView() != null) {
            if (mBtnSubmitAssignment == null) {
                mBtnSubmitAssignment = (RobotoMediumButton) getView().findViewById(R.id.submit_assignment_bt);
            }
            // A logged-in user gets text-change tracking and a submit label whose enabled state
            // follows the fields. Otherwise the button reads as login and is always enabled.
            if (UserSettings.getInstance().getIsUserLoggedIn()) {
                mFileTitle_ET.addTextChangedListener(mSubmitAssignmentController);
                mDescription_ET.addTextChangedListener(mSubmitAssignmentController);
                mFileURL_ET.addTextChangedListener(mSubmitAssignmentController);
                mBtnSubmitAssignment.setText(getString(R.string.submit_submit_assignment_button_text));
                checkForEmptyFields();
            } else {
                mBtnSubmitAssignment.setText(getString(R.string.component_login));
                mBtnSubmitAssignment.setEnabled(true);
            }
        }
    }

    public void checkForEmptyFields() {
        String fileTitle = mFileTitle_ET.getText().toString();
        String description = mDescription_ET.getText().toString();
        String fileURL = mFileURL_ET.getText().toString();
        // Description is optional. For example, the title "Essay" with the URL "  " trims to an
        // empty URL and disables the button.
        if (!fileTitle.trim().isEmpty() && !fileURL.trim().isEmpty()) {
            setSubmitAssignmentButtonEnabled(true);
        } else {
            setSubmitAssignmentButtonEnabled(false);
        }
    }

    /**
     * Method to change the enable state of button
     *
     * @param isEnabled
     */
    public void setSubmitAssignmentButtonEnabled(final boolean isEnabled) {
        // Posting to the UI thread lets the controller call this from any thread. The null view
        // check skips the update once the view is gone.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = getView();
                if (view != null) {
                    mBtnSubmitAssignment = (RobotoMediumButton) view.findViewById(R.id.submit_assignment_bt);
                    mBtnSubmitAssignment.setEnabled(isEnabled);
                    if (!isEnabled) {
                        mBtnSubmitAssignment.setBackgroundColor(Color.GRAY);
                    } else {
                        mBtnSubmitAssignment.setBackgroundColor(getResources().getColor(R.color.submit_button_color_hint));
                    }
                }
            }
        });
    }

    /**
     * Both arguments are string resource ids. The result id also decides what OK does: the success
     * message clears the form, and the no-packages message leaves the screen.
     */
    public void showResponseDialog(final int result, final int title) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMaterialDialog = new MaterialDialog(getActivity());
                mMaterialDialog.setMessage(getString(result), getResources().getColor(R.color.black_solid));
                mMaterialDialog.setPositiveButton(R.string.submit_assignment_dialog_ok,
                        R.color.colorPrimaryContent, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mMaterialDialog.dismiss();
                                if (result == R.string.submit_assignment_dialog_message_success) {
                                    clearFields();

                                } else if (result == R.string.submit_assignment_failure_no_packages_purchased) {
                                    getActivity().onBackPressed();
                                }
                            }
                        });
                mMaterialDialog.setTitle(title, R.color.black);
                mMaterialDialog.show();
            }
        });

    }

    /**
     * Shows a dialog built from plain strings whose OK button only dismisses it. It is used for
     * the expired evaluation period.
     */
    private void showErrorDailog(final String header , final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMaterialDialog = new MaterialDialog(getActivity());
                mMaterialDialog.setTitle(header, getActivity().getResources().getColor(R.color.black_solid));
                mMaterialDialog.setMessage(msg, getActivity().getResources().getColor(R.color.black_solid));
                mMaterialDialog.setPositiveButton(getActivity().getString(R.string.button_str_ok), R.color.colorPrimaryContent, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
                mMaterialDialog.show();
            }
        });
    }

    /**
     * After the fields are emptied the button is disabled directly, because title and URL are now
     * blank.
     */
    private void clearFields() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFileTitle_ET.setText("");
                mDescription_ET.setText("");
                mFileURL_ET.setText("");
                mFileTitle_ET.requestFocus();
                setSubmitAssignmentButtonEnabled(false);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The spinner position is used as a direct index into mModuleList.
        mSelectedPackage = mModuleList.get(i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Scans every license and keeps the last one whose entity id equals the selected package id.
     * If none match, mSelectedLicense keeps its earlier value. Returns true and shows an error
     * when now ≥ start + three years. For example, a start of 1,000,000,000,000 expires at
     * 1,094,608,000,000. Needs a selection from onItemSelected and a start date given as a
     * millisecond number string.
     */
    public boolean checkForSubmissionValidity(){
        for(int i = 0 ; i < mLicenseArrayList.size() ;i++){
            if(mLicenseArrayList.get(i).getLicenseEntityId().equals(mSelectedPackage.getId()))
                mSelectedLicense = mLicenseArrayList.get(i);
        }
        if (new Date().getTime() >= Long.parseLong(mSelectedLicense.getStartDate()) + mMilliSecForThreeYears) {
            showErrorDailog(getActivity().getResources().getString(R.string.evaluation_period_expired_title) , getActivity().getResources().getString(R.string.evaluation_period_expired_msg,mSelectedPackage.getName()));
            return true;
        }else
            return false;
    }

    /**
     * Null until the spinner first reports a selection through onItemSelected.
     */
    public com.selterio.rodataprovider.data.models.Package getSelectedPackage(){
        return mSelectedPackage;
    }


    /**
     * An inner class, so it can read the fragment's mModuleList, mSpinner and activity.
     */
    public class SpinnerAdapter extends ArrayAdapter<String> {
        public SpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView. The row text comes from
            // mModuleList at the same position, not from the adapter's own string list.
            View row = getActivity().getLayoutInflater().inflate(R.layout.spinner_dropdown_item, null);
            final TextView spinnerTextView = (TextView) row.findViewById(R.id.tv_spinner_dropdown_item);
            spinnerTextView.setText(mModuleList.get(position).getName());
            int pos = mSpinner.getSelectedItemPosition();
            return row;
        }
    }
}
