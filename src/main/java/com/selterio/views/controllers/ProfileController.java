/*
 * Connects the profile fragment to the stored user row, the user manager and notifier events.
 * registerListeners subscribes this controller to two notifiers, and eventNotify then handles
 * profile fetch results and photo upload, download and removal outcomes by updating the fragment,
 * the stored User and the temporary image file. A click on the edit-photo view opens a chooser
 * that starts camera capture, a gallery pick or a photo removal. The camera writes into a
 * temporary file that UploadImageFile sends. deleteTempFile clears that file after an upload
 * succeeds or fails, or when there is no network. unregisterListeners removes the same two
 * subscriptions.
 */
package com.selterio.views.controllers;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.selterio.R;
import com.selterio.communication.UploadProfilePhoto;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.notification.ROMainNotifierFactory;
import com.selterio.rodataprovider.data.database.UserTable;
import com.selterio.rodataprovider.data.models.User;
import com.selterio.utils.MemoryUtils;
import com.selterio.views.FrmProfile;
import com.evmevia.networkcomponent.NetworkManager;
import com.evmevia.notification.IEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Controller for FrmProfile
 */

public class ProfileController implements IEventListener, View.OnClickListener {

    /**
     * Fragment that receives every UI update from this controller; it is set once in the
     * constructor.
     */
    private FrmProfile mFrmProfile;
    /**
     * Storage read, storage write and camera permissions, requested in one call under the
     * FROM_CAMERA request code.
     */
    private String PERMISSIONS_CAMERA[] = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    public ProfileController(FrmProfile fragment) {
        this.mFrmProfile = fragment;
    }

    /**
     * Loads UserTable with no filter and treats the first row as the profile, returning null when
     * the load gives null or an empty list. Several methods below call into the result without a
     * check, so they need a user row to exist.
     */
    public User getProfileFromDb() {
        ArrayList<Object> arrObjects = new UserTable().load(null, null, null, null, null, null);
        if (arrObjects != null && arrObjects.size() != 0) {
            User userInfo = (User) arrObjects.get(0);
            return userInfo;
        }
        return null;
    }

    /**
     * Only starts the request; any result reaches this controller later through eventNotify,
     * provided registerListeners has run.
     */
    public void getProfileFromServer(String displayedUserId) {
        new UserManager().getUserProfile(displayedUserId);
    }

    public void registerListeners() {
        // Events come in through eventNotify only from notifiers registered here, so this must run
        // before requests whose results the screen needs.
        ROMainNotifierFactory.getInstance().getNotifier(114).registerListener(this, 1000);
        ROMainNotifierFactory.getInstance().getNotifier(122).registerListener(this, 1000);
    }

    public void unregisterListeners() {
        ROMainNotifierFactory.getInstance().getNotifier(114).unRegisterListener(this);
        ROMainNotifierFactory.getInstance().getNotifier(122).unRegisterListener(this);
    }

    // Returns 2 when the event was handled, 3 otherwise
    @Override
    public int eventNotify(int eventID, Object value) {
        // The type of value depends on the event: a User, a boxed int status, a Vector of two
        // Strings, or a String.
        switch (eventID) {
            case 1222:
                try {
                    User userInfo = (User) value;
                    // A profile is shown only when it has both a username and an address; anything
                    // else, including a null value, shows the generic profile error.
                    if(userInfo != null && userInfo.getUsername()!=null && userInfo.getAddress()!=null) {
                        mFrmProfile.setUserInfo(userInfo);
                        mFrmProfile.updateUI();
                    }
                    else {
                        mFrmProfile.showErrorMsg(mFrmProfile.getString(R.string.profile_err_msg));
                    }
                }
                catch (Exception e) {
                    // A failed cast or a fragment error is logged with its stack trace, and the
                    // event still counts as handled.
                    com.evmevia.logger.Log.log(4, Log.getStackTraceString(e));
                }
                return 2;

            case 1200:
            case 1223:
                // Both events carry an int status, which showFailedErrorMessage turns into a
                // message.
                showFailedErrorMessage((int) value);
                return 2;

            case 1236:
                // Index 0 holds the photo path and index 1 the photo value. Both are copied into
                // the stored user and persisted through updateUserTable.
                Vector vectorData = (Vector) value;
                mFrmProfile.showProgressBar(View.GONE);
                User user = getProfileFromDb();
                user.setUserPhotoPath((String) vectorData.get(0));
                user.setPhoto((String) vectorData.get(1));
                new UserManager().updateUserTable(user);
                return 2;

            case 1235:
                mFrmProfile.showProgressBar(View.GONE);
                // The local temporary file is removed first, and then the fragment fetches the
                // photo using the String carried by the event.
                deleteTempFile();
                mFrmProfile.downloadDpFromServer((String) value);
                return 2;

            case 1237:
                mFrmProfile.showProgressBar(View.GONE);
                handlePhotoError();
                mFrmProfile.showErrorDialog(mFrmProfile.getString(R.string.download_photo_failed_msg));
                return 2;

            case 1234:
                // An upload failure also discards the temporary capture, unlike the download
                // failure above.
                deleteTempFile();
                mFrmProfile.showProgressBar(View.GONE);
                handlePhotoError();
                mFrmProfile.showErrorDialog(mFrmProfile.getString(R.string.upload_photo_failed_msg));
                return 2;

            case 1238:
                mFrmProfile.showDefaultProfilePhoto();
                // The default photo is shown before the local photo and stored fields are cleared.
                handleRemovePhotoSuccess();
                return 2;

            case 1240:
                mFrmProfile.showProgressBar(View.GONE);
                handlePhotoError();
                mFrmProfile.showErrorDialog(mFrmProfile.getString(R.string.server_issue));
                return 2;

            case 1239:
                mFrmProfile.showErrorDialog(mFrmProfile.getString(R.string.remove_photo_dialog_msg));
                return 2;
            default:
                return 3;
        }

    }

    private void handlePhotoError() {
        String photoPath = getProfileFromDb().getUserPhotoPath();
        if (photoPath != null && photoPath.isEmpty() == false) {
            mFrmProfile.showDefaultProfilePhoto();
        } else {
            mFrmProfile.showDefaultProfilePhoto();
        }
    }
    /**
     * Deletes the local photo through UserManager, then sets both photo fields of the stored row
     * to empty strings and writes the row back.
     */
    private void handleRemovePhotoSuccess() {
        UserManager  userManager = new UserManager();
        userManager.deleteProfilePhoto();
        User user = getProfileFromDb();
        user.setUserPhotoPath("");
        user.setPhoto("");
        userManager.updateUserTable(user);
    }


    /**
     * This method is used to check content status and show error alert dialog.
     *
     * @param errStatus of the result.
     */
    private void showFailedErrorMessage(int errStatus) {

        String errorMessage = "";
        // Example: status 10002 gives the network error string, 10007 gives the server-unavailable
        // string, and any other value, such as 500, gives the generic profile error.
        switch (errStatus) {

            case 10002:
                errorMessage = mFrmProfile.getString(R.string.str_network_error);
                break;

            case 10007:
                errorMessage = mFrmProfile.getString(R.string.err_server_not_available);
                break;

            default:
                errorMessage = mFrmProfile.getString(R.string.profile_err_msg);
                break;
        }
        mFrmProfile.showErrorMsg(errorMessage);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.edit_photo:
                // The network check comes before the chooser, so without a network only the error
                // dialog appears.
                if (NetworkManager.isNetworkAvailable()) {
                    selectImage();
                } else {
                    mFrmProfile.showErrorDialog(mFrmProfile.getString(R.string.str_network_error));
                }
                break;
            default:
                break;
        }
    }

    public void selectImage() {

        FragmentActivity context = mFrmProfile.getActivity();
        final String[] options;
        // The removal entry is offered only when the stored photo URL is non-empty. The options[2]
        // branch can match only when the chosen array has at least three entries.
        String photoUrl = getProfileFromDb().getPhotoUrl();
        if (photoUrl != null && !photoUrl.isEmpty()) {
            options = mFrmProfile.getResources().getStringArray(R.array.choose_photo_with_remove);
        } else {
            options = mFrmProfile.getResources().getStringArray(R.array.choose_photo);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(mFrmProfile.getString(R.string.choose_photo_dialog_msg));
        builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Entries are matched by text against positions 0, 1 and 2, so if two
                        // entries had the same text, the first matching branch would win.
                        if (options[item].equals(options[0])) {
                            captureImage();
                        } else if (options[item].equals(options[1])) {
                            //choose image from gallery
                            final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // The picked image returns to the fragment's activity-result callback
                            // under the FROM_GALLERY code.
                            mFrmProfile.startActivityForResult(intent, mFrmProfile.FROM_GALLERY);
                        } else if (options[item].equals(options[2])) {
                            if (NetworkManager.isNetworkAvailable()) {
                                UserManager userManager = new UserManager();
                                userManager.removeProfilePhoto();
                            } else {
                                mFrmProfile.showErrorDialog(mFrmProfile.getString(R.string.str_network_error));
                            }

                        }

                    }
                }
        );

        builder.show();
    }

    private void requestCameraAndExternalPermission() {
        // Uses FROM_CAMERA as the request code, the same code captureImage passes for its result.
        ActivityCompat.requestPermissions(mFrmProfile.getActivity(), PERMISSIONS_CAMERA, mFrmProfile.FROM_CAMERA);
    }

    /**
     * Only constructs UploadProfilePhoto when a network is available. Otherwise the temporary
     * image is discarded and the network error is shown.
     */
    public void UploadImageFile(File file) {
        if (NetworkManager.isNetworkAvailable()) {
            new UploadProfilePhoto(file);
        } else {
            deleteTempFile();
            mFrmProfile.showErrorDialog(mFrmProfile.getString(R.string.str_network_error));
        }
    }

    private void deleteTempFile() {
        // The path comes from UserManager rather than from captureImage; nothing happens when no
        // file exists there.
        String filePath = new UserManager().getTempImageFilePath();
        File imageFile = new File(filePath);
        if (imageFile.exists()) {
            imageFile.delete();
        }
    }

    public void captureImage() {
        try
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture target is temp_image_file_name inside an app_name folder under the
            // internal storage path, made if missing. Any older file there is deleted first, so the camera writes a
            // fresh image.
            File file = new File(new MemoryUtils().getInternalStoragePath() + File.separator + mFrmProfile.getString(R.string.app_name), mFrmProfile.getString(R.string.temp_image_file_name));
            if (file.exists()) {
                file.delete();
            }
            file.getParentFile().mkdirs();
            // The authority is the package name plus ".provider". It must match a FileProvider
            // declared for the app with a path covering this folder, or getUriForFile throws
            // IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(
                    mFrmProfile.getActivity().getApplicationContext(),
                    mFrmProfile.getActivity().getApplicationContext().getPackageName() + ".provider",
                    file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Grants the receiving camera app read access to the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mFrmProfile.startActivityForResult(intent, mFrmProfile.FROM_CAMERA);
        }
        catch (ActivityNotFoundException e)
        {
            // Raised when no installed app can handle the capture intent.
            mFrmProfile.showErrorDialog(mFrmProfile.getString(R.string.image_capture_error_msg));
        }
    }


}
