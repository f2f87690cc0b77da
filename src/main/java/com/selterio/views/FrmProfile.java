/*
 * Shows the stored user's profile in a fragment and lets the user replace the profile photo.
 * onCreateView creates a ProfileController, reads the user from the database and either fills the
 * views through updateUI or, when both username and address are null, asks the server (or shows an
 * error when offline). The profile photo comes from a gender-based default drawable, a local file,
 * or a download, depending on the user's photo URL and path. Camera, gallery and crop results
 * arrive in onActivityResult; each path decodes a bitmap, re-encodes it through ImageUtils and
 * hands the file to ProfileController.UploadImageFile. Helpers that touch views go through
 * runOnUiThread, so the controller can call them from any thread.
 */
package com.selterio.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.selterio.R;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.rodataprovider.data.models.User;
import com.selterio.toolbarinterface.IToolbarManager;
import com.selterio.utils.ImageUtils;
import com.selterio.views.controllers.ProfileController;
import com.selterio.views.utils.ThumbnailUtil;
import com.evmevia.customfontviews.RobotoMediumTextView;
import com.evmevia.customfontviews.RobotoRegularTextView;
import com.evmevia.dialogcomponent.dialog.MaterialDialog;
import com.evmevia.logger.Log;
import com.evmevia.networkcomponent.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The class Frmprofile is where the userprofile is shown.
 */
public class FrmProfile extends Fragment {

    /**
     * The options menu captured in onCreateOptionsMenu. It stays null until then, which
     * toggleeditVisibility relies on.
     */
    private transient Menu mMenu;
    private View mShadow = null;
    private RobotoRegularTextView mCity;
    private RobotoRegularTextView mTvEmailId;
    private RobotoRegularTextView mFirstName;
    /**
     * Request codes compared against requestCode in onActivityResult, and CROP_IMAGE is also
     * passed to startActivityForResult in performCrop. The three values must stay distinct or the
     * branches there would overlap.
     */
    public  int FROM_CAMERA = 0;
    public  int FROM_GALLERY = 2;
    public  int CROP_IMAGE = 3;
    private ProfileController mProfileController;
    private View mView;
    private User mUser;
    /**
     * Prefix for every Log.log message written here.
     */
    private final String TAG = this.getClass().getSimpleName() + ": ";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the edit menu would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mProfileController != null) {
            // The controller exists only once onCreateView has run. This call balances the
            // registerListeners call made there.
            mProfileController.unregisterListeners();
        }
    }

    /**
     * Inflates the profile layout and fills it from the stored user,
     * fetching the profile from the server when it is incomplete.
     *
     * @param inflater           LayoutInflater object.
     * @param menuInflater       Parent view group.
     * @param savedInstanceState Bundle.
     * @return Returns view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup menuInflater,
                             final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frm_profile, null);
        mProfileController = new ProfileController(this);
        // Registered before getProfileFromServer may be called further down in this method.
        mProfileController.registerListeners();
        mFirstName = (RobotoRegularTextView) mView.findViewById(R.id.tv_profile_item_user_name);
        mTvEmailId = (RobotoRegularTextView) mView.findViewById(R.id.tv_profile_email);
        mCity = (RobotoRegularTextView) mView.findViewById(R.id.tv_profile_location);
        // The shadow belongs to the activity's layout, not this fragment's. findViewById returns
        // null when the id is absent, hence the check.
        mShadow = getActivity().findViewById(R.id.shadow);
        if (mShadow != null) {
            mShadow.setVisibility(View.GONE);
        }
        View view = mView.findViewById(R.id.edit_photo);
        // The controller handles clicks on the edit-photo view.
        view.setOnClickListener(mProfileController);
        mUser = mProfileController.getProfileFromDb();
        if (mUser != null) {
            // A stored user with neither username nor address counts as incomplete, for example a
            // record holding only the user id. The full profile is then requested from the server
            // by that id.
            if (mUser.getUsername()== null && mUser.getAddress() == null) {

                if (NetworkManager.isNetworkAvailable()) {
                    mProfileController.getProfileFromServer(mUser.getUserId());
                } else {
                    // When offline, the error text replaces the name, city and email views, and
                    // the edit menu is hidden.
                    showErrorMsg(getString(R.string.profile_err_msg));
                }
            } else {
                updateUI();
            }
        }
        ((IToolbarManager) getActivity()).setToolbarTitle(R.string.title_profile);
        ((IToolbarManager) getActivity()).showBackArrowHideDrawer();
        return mView;
    }

    /**
     * Only stores the user; views change only when updateUI is called afterwards.
     */
    public void setUserInfo(final User user) {
        mUser = user;

    }

    /**
     * Requires mUser to be non-null and mView to be inflated. isPhone decides whether a missing
     * value hides its whole row or only its text view.
     */
    public void updateUI() {
        boolean isPhone = getResources().getBoolean(R.bool.is_phone);
        RobotoMediumTextView tvUserName = (RobotoMediumTextView) mView.findViewById(R.id.tv_profile_user_name);
        tvUserName.setText(mUser.getUsername()+ " "+mUser.getLastName());
        RobotoRegularTextView gender = (RobotoRegularTextView) mView.findViewById(R.id.tv_profile_gender);
        RobotoRegularTextView contactNumber = (RobotoRegularTextView) mView.findViewById(R.id.tv_profile_contact_number);

        // Photo choice: an empty or null URL gives the default drawable. A stored local path loads
        // that file, which itself falls back to downloading when the file is gone. Otherwise the
        // URL is downloaded.
        String photoUrl = mUser.getPhotoUrl();
        if (photoUrl == null || photoUrl.isEmpty()) {
            showDefaultProfilePhoto();
        } else {
            String userPhotoPath = mUser.getUserPhotoPath();
            if (userPhotoPath != null && !userPhotoPath.isEmpty()) {
                updateProfilePhoto(userPhotoPath);
            } else {
                downloadDpFromServer(photoUrl);
            }
        }

        if (mUser.getGender() != null && !mUser.getGender().isEmpty()) {
            // Only "M" maps to male; any other non-empty value is shown as female.
            if (mUser.getGender().equals("M")) {
                gender.setText(getString(R.string.gender_male));
            } else {
                gender.setText(getString(R.string.gender_female));
            }
        } else {
            // Phone layouts hide the whole row container; other layouts hide only the text view.
            if (isPhone) {
                mView.findViewById(R.id.ll_gender_parent).setVisibility(View.GONE);
            } else {
                mView.findViewById(R.id.tv_profile_gender).setVisibility(View.GONE);
            }
        }
        // The email view shows the user id.
        mTvEmailId.setText(mUser.getUserId());
        mFirstName.setText(mUser.getUsername()+ " "+mUser.getLastName());
        if (mUser.getAddress() != null && !mUser.getAddress().isEmpty()) {
            mCity.setText(mUser.getAddress());
        } else {
            if (isPhone) {
                mView.findViewById(R.id.ll_profile_address_parent).setVisibility(View.GONE);
            } else {
                mView.findViewById(R.id.tv_profile_location).setVisibility(View.GONE);
            }
        }

        if (mUser.getPhnNumber() != null && !mUser.getPhnNumber().isEmpty()) {
            contactNumber.setText(mUser.getPhnNumber());
        } else {
            // A missing number hides its text, and on phone layouts its icon as well.
            contactNumber.setVisibility(View.GONE);
            if (isPhone) {
                mView.findViewById(R.id.iv_contact_icon).setVisibility(View.GONE);
            }
        }


    }


    /**
     * Inflates the edit profile menu for the toolbar.
     *
     * @param menu      Menu object.
     * @param inflater MenuInflater.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_profile, menu);
        mMenu = menu;
        // showErrorMsg may have run before the menu existed, when toggleeditVisibility returned
        // early. The error view's visibility is checked here to hide the edit item afterwards.
        if (mView != null && mView.findViewById(R.id.tv_profile_err_msg).getVisibility() == View.VISIBLE) {
            toggleeditVisibility(false);
        }
    }

    /**
     * Toggle edit menu visibility.
     *
     * @param visibilityFlag Flag for visibility of edit menu.
     */
    public void toggleeditVisibility(final boolean visibilityFlag) {
        // Does nothing until onCreateOptionsMenu has run, since mMenu is assigned only there.
        if (mMenu == null) {
            return;
        }
        // Assumes the edit_profile menu contains this item; findItem would otherwise return null.
        MenuItem item = mMenu.findItem(R.id.edit_menu);
        if (visibilityFlag) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }

    /**
     * Opens the profile editor when the edit menu item is selected.
     *
     * @param item MenuItem.
     * @return Returns boolean value.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Editing needs a network connection; otherwise only a short toast is shown.
        if (item.getItemId() == R.id.edit_menu) {
            if (NetworkManager.isNetworkAvailable()) {
                loadFragment();
            } else {
                Toast.makeText(getActivity(), getString(R.string.profile_no_network_error), Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show error message.
     *
     * @param errorMessage error message from strings.
     */
    public void showErrorMsg(final String errorMessage) {
        // Hides the edit menu so an incomplete profile cannot be edited. Only the name, city and
        // email views are hidden; other views keep their state.
        FrmProfile.this.toggleeditVisibility(false);
        RobotoMediumTextView err = (RobotoMediumTextView) mView.findViewById(R.id.tv_profile_err_msg);
        err.setVisibility(View.VISIBLE);
        err.setText(errorMessage);
        mFirstName.setVisibility(View.GONE);
        mCity.setVisibility(View.GONE);
        mTvEmailId.setVisibility(View.GONE);
    }

    /**
     * The editor replaces this fragment and is added to the back stack, so Back returns to the
     * profile.
     */
    private void loadFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FrmUpdateProfile editProfile = new FrmUpdateProfile();
        transaction.replace(R.id.fragment_container, editProfile);
        transaction.addToBackStack("FrmUpdateProfile");
        transaction.commit();
    }

    @Override
    /*
     * On activity for result
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Cancelled or failed picks are ignored. The progress bar is shown before any branch runs.
        if (resultCode == activity.RESULT_OK) {
            showProgressBar(View.VISIBLE);
            // The camera wrote its image to the temporary path that UserManager reports.
            // saveCameraImage decodes it, re-encodes it and uploads it.
            if (requestCode == FROM_CAMERA) {

                try {
                    UserManager userManager = new UserManager();
                    String path = userManager.getTempImageFilePath();
                    File f = new File(path);
                    saveCameraImage(f);
                } catch (Exception e) {
                    Log.log(4, TAG + "IOException" + e);
                    showErrorDialog(getString(R.string.image_capture_error_msg));
                }
            } else if (requestCode == FROM_GALLERY) {
                Uri selectedImageUri = null;
                selectedImageUri = data.getData();
                // URIs starting with this prefix are read as a stream, decoded and inserted into
                // MediaStore. The URI string returned by insertImage is parsed and resolved like
                // any other gallery pick.
                if ((data.getData().toString()).startsWith("content://com.google.android.apps.photos.content")) {
                    try {
                        InputStream is = getActivity().getApplicationContext().getContentResolver().openInputStream(selectedImageUri);

                        if (is != null) {
                            try {
                                Bitmap pictureBitmap = BitmapFactory.decodeStream(is);
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                // insertImage stores the bitmap as a new MediaStore image titled
                                // "Title" and returns its content URI as a string.
                                String path = android.provider.MediaStore.Images.Media.insertImage(getActivity().getApplicationContext().getContentResolver(), pictureBitmap, "Title", null);
                                copySelectedImage(Uri.parse(path));
                            } finally {
                                try {
                                    // Closed in finally whether or not decoding succeeded; close
                                    // failures are ignored.
                                    is.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // The progress bar shown at the start of this method is hidden again
                        // before the error dialog.
                        showProgressBar(View.GONE);
                        showErrorDialog(getString(R.string.upload_photo_failed_msg));
                    }

                } else {
                    // Other URIs are resolved straight through the DATA column in
                    // copySelectedImage.
                    copySelectedImage(selectedImageUri);
                }

            } else if (requestCode == CROP_IMAGE) {
                // The bitmap is taken first from the "data" extra, which performCrop requests with
                // return-data. If that throws, the file at the result URI's path is decoded. If
                // both give no bitmap, the camera's temporary file is re-encoded and uploaded
                // instead.
                Bitmap photo = null;
                try {
                    photo = (Bitmap) data.getExtras().get("data");
                } catch (Exception e) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        photo = BitmapFactory.decodeFile(data.getData().getPath(), options);
                    } catch (Exception exception) {
                        Log.log(4, TAG + "Exception:" + exception);
                        showErrorDialog(getString(R.string.upload_photo_failed_msg));
                    }
                }
                if (photo != null) {
                    ImageUtils util = new ImageUtils();
                    File f = util.saveFile(photo);
                    mProfileController.UploadImageFile(f);
                } else {
                    UserManager userManager = new UserManager();
                    String path = userManager.getTempImageFilePath();
                    File f = new File(path);
                    saveCameraImage(f);
                }
            }
        }
    }


    /**
     * Starts the system crop action with return-data set, so the cropped bitmap comes back in the
     * "data" extra under CROP_IMAGE. If no activity handles the action, nothing happens.
     */
    private void performCrop(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, CROP_IMAGE);
        } catch (ActivityNotFoundException anfe) {
        }

    }

    /**
     * Runs on the UI thread. It loads the file at the given path into the circular view through
     * ThumbnailUtil. If that file no longer exists, it downloads from mUser's photo URL instead of
     * the path.
     */
    public void updateProfilePhoto(final String path) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CircularImageView pic = (CircularImageView) mView.findViewById(R.id.profile_pic);
                File file = new File(path);
                if (file.exists()) {
                    ThumbnailUtil util = new ThumbnailUtil();
                    util.getProfilePhotoFromSdCard(file, pic);

                } else {
                    downloadDpFromServer(mUser.getPhotoUrl());
                }
            }
        });

    }

    /**
     * Checks the network before posting work to the UI thread. Inside, a null mUser skips the
     * load; offline shows the network error dialog instead.
     */
    public void downloadDpFromServer(final String imageUrl) {
        if (NetworkManager.isNetworkAvailable()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mUser != null) {
                        CircularImageView pic = (CircularImageView) mView.findViewById(R.id.profile_pic);
                        ThumbnailUtil util = new ThumbnailUtil();
                        util.getProfilePhotoFromServer(imageUrl, mUser, pic);
                    }
                }
            });
        } else {
            showErrorDialog(getString(R.string.str_network_error));
        }
    }

    /**
     * "M".equals tolerates a null gender: "M" and "F" get their drawables, and anything else,
     * including null, gets the neutral one.
     */
    public void showDefaultProfilePhoto() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CircularImageView pic = (CircularImageView) mView.findViewById(R.id.profile_pic);
                if ("M".equals(mUser.getGender())) {
                    pic.setImageResource(R.drawable.ic_male);

                } else if ("F".equals(mUser.getGender())) {
                    pic.setImageResource(R.drawable.ic_female);

                } else {
                    pic.setImageResource(R.drawable.ic_gender);
                }
            }
        });

    }

    /**
     * visibility is a View constant such as View.VISIBLE or View.GONE, applied on the UI thread.
     */
    public void showProgressBar(final int visibility) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = (ProgressBar) mView.findViewById(R.id.photo_edit_progressbar);
                progressBar.setVisibility(visibility);
            }
        });

    }

    /**
     * Builds a dialog with one OK button that only dismisses it, on the UI thread.
     */
    public void showErrorDialog(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
                mMaterialDialog.setTitle(getString(R.string.msg_error),
                        getResources().getColor(R.color.black_solid));
                mMaterialDialog.setMessage(message,
                        getResources().getColor(R.color.black_solid));
                mMaterialDialog.setPositiveButton(getString(R.string.button_str_ok),
                        getResources().getColor(R.color.colorPrimaryLogin),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                mMaterialDialog.dismiss();
                            }
                        }
                );
                mMaterialDialog.show();
            }
        });
    }


    /**
     * Resolves the URI to a file path through the DATA column, decodes that file, and saves a copy
     * through ImageUtils. The copy is then uploaded. If no path can be read, an error dialog is
     * shown.
     */
    private void copySelectedImage(Uri selectedImageUri) {
        Bitmap photo;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor query = getActivity().getContentResolver().query(selectedImageUri, projection, null, null, null);
        String picturePath = null;
        if (query != null) {
            try {
                int columnIndex = query.getColumnIndex(projection[0]);
                // moveToFirst is false for an empty cursor. columnIndex is -1 when the provider
                // lacks the DATA column; both leave picturePath null.
                if (query.moveToFirst() && columnIndex >= 0) {
                    picturePath = query.getString(columnIndex);
                }
            } finally {
                // The cursor is closed in finally even if reading the row throws.
                query.close();
            }
        }
        // A null path covers a null cursor, no rows, a missing column or a null value. Each case
        // stops before decoding.
        if (picturePath == null) {
            showProgressBar(View.GONE);
            showErrorDialog(getString(R.string.upload_photo_failed_msg));
            return;
        }
        photo = BitmapFactory.decodeFile(picturePath);
        ImageUtils util = new ImageUtils();
        File f = util.saveFile(photo);
        mProfileController.UploadImageFile(f);
    }

    /**
     * Re-encodes the image through ImageUtils before uploading it. Failures are logged and an
     * error dialog is shown.
     */
    private void saveCameraImage(File f) {
        try {
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            ImageUtils util = new ImageUtils();
            File file = util.saveFile(bitmap);
            // The bar is already visible from onActivityResult; on failure it is hidden before the
            // error dialog.
            showProgressBar(View.VISIBLE);
            mProfileController.UploadImageFile(file);
        } catch (Exception e) {
            Log.log(4, TAG + "saveCameraImage() Exception" + e);
            e.printStackTrace();
            showProgressBar(View.GONE);
            showErrorDialog(getString(R.string.image_capture_error_msg));
        }
    }
}
