/*
 * Exercises the profile sub-screen (ScrSubComponent with id 2) for one account held by StubServer.
 * It covers saving edits, a profile without gender, photo upload and a failed photo download. It
 * also covers sign-out when the server no longer knows the account, password change, and the
 * take-photo choice. setUp starts the server, creates the account and logs its user in before
 * starting the screen, so the profile opens on that user's data; tearDown stops the server.
 * mAccount is the record the server itself changes, so tests read saved values straight from it.
 * Views reached only by asynchronous calls are polled with waitFor before asserting.
 */
package com.selterio.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.selterio.R;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.rodataprovider.data.models.User;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;
import com.selterio.stub.StubServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.selterio.views.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrmProfileTest {

    /**
     * Returned by addAccount. The tests expect server-side saves to show up in it, so it is the
     * live server record.
     */
    private JSONObject mAccount;
    private ScrSubComponent mScreen;

    @Before
    public void setUp() throws Exception {
        startServer();
        mAccount = addAccount("ana@example.com", "secret1", false);
        new UserManager().loginUser(new User(mAccount));
        // Extra value 2 selects the profile sub-screen, the same id ScrBase sends when the user
        // email header is clicked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrSubComponent.class).putExtra("SUBCOMPONENT_ID", 2);
        mScreen = start(ScrSubComponent.class, intent);
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    @Test
    public void profileEditIsSavedAndShownAgain() throws Exception {
        // Name and location come from the record addAccount created.
        assertEquals("Ana Ray", text(mScreen, R.id.tv_profile_user_name));
        assertEquals("Lisbon", text(mScreen, R.id.tv_profile_location));

        shadowOf(mScreen).clickMenuItem(R.id.edit_menu);
        ShadowLooper.idleMainLooper();
        type(mScreen, R.id.et_edit_profile_address, "Porto");
        // A five-digit phone number fails local validation. The error is shown at once and the
        // server record keeps its old address.
        type(mScreen, R.id.edit_profile_phone_no, "12345");
        mScreen.findViewById(R.id.prof_update_btn).performClick();
        assertEquals(mScreen.getString(R.string.err_phone_number_validation), text(mScreen, R.id.tv_display));
        assertEquals("Lisbon", mAccount.getString("address"));

        // The spaced ten-digit number passes. The edit form is then replaced, and the return of
        // tv_profile_location shows the display view is back.
        type(mScreen, R.id.edit_profile_phone_no, "555 123 4567");
        mScreen.findViewById(R.id.prof_update_btn).performClick();
        waitFor(() -> mScreen.findViewById(R.id.tv_profile_location) != null);
        assertEquals("Porto", mAccount.getString("address"));
        assertEquals("Porto", text(mScreen, R.id.tv_profile_location));
        assertEquals("555 123 4567", text(mScreen, R.id.tv_profile_contact_number));
        // The locally stored user is updated as well as the server record.
        assertEquals("Porto", new UserManager().getUser().getAddress());
    }

    /** With no gender stored, the form shows its prompt and saves no gender. */
    @Test
    public void profileWithoutGenderIsSavedWithoutOne() throws Exception {
        // The gender is blanked and the user is logged in again, so the stored user has no gender
        // before the edit form opens.
        mAccount.put("gender", "");
        new UserManager().loginUser(new User(mAccount));
        shadowOf(mScreen).clickMenuItem(R.id.edit_menu);
        ShadowLooper.idleMainLooper();
        Spinner gender = (Spinner) mScreen.findViewById(R.id.et_edit_profile_gender);
        // With no gender, the spinner's selection is the prompt string rather than a gender value.
        assertEquals(mScreen.getString(R.string.plz_select_gender), gender.getSelectedItem());
        type(mScreen, R.id.et_edit_profile_address, "Porto");
        mScreen.findViewById(R.id.prof_update_btn).performClick();
        waitFor(() -> mScreen.findViewById(R.id.tv_profile_location) != null);
        // Saving keeps the empty gender instead of storing the prompt text.
        assertEquals("", mAccount.getString("gender"));
    }

    @Test
    public void croppedPhotoIsUploadedAndFetchedBack() throws Exception {
        FrmProfile profile = (FrmProfile) mScreen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ImageView photo = (ImageView) mScreen.findViewById(R.id.profile_pic);
        // The first drawable is kept so the test can tell when a downloaded photo replaces it.
        Drawable genderIcon = photo.getDrawable();
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The crop step is skipped: onActivityResult gets the CROP_IMAGE code directly, with an
        // 8x8 bitmap in the "data" extra.
        profile.onActivityResult(profile.CROP_IMAGE, Activity.RESULT_OK, data);
        // The upload is over once its progress bar is gone. The server must then hold a photo URL
        // under /files/photos/.
        waitFor(() -> mScreen.findViewById(R.id.photo_edit_progressbar).getVisibility() == View.GONE);
        assertTrue(mAccount.getString("photoUrl").contains("/files/photos/"));
        waitFor(() -> photo.getDrawable() != genderIcon);
        assertNotSame(genderIcon, photo.getDrawable());
        // The saved photo is kept on the user row (1236), so the profile and the drawer show it again.
        waitFor(() -> new File(String.valueOf(new UserManager().getUser().getUserPhotoPath())).isFile());
        assertTrue(new File(String.valueOf(new UserManager().getUser().getUserPhotoPath())).isFile());
        // The local user keeps the same photo URL that the server stored.
        assertEquals(mAccount.getString("photoUrl"), new UserManager().getUser().getPhotoUrl());
    }

    @Test
    public void failedPhotoDownloadIsReported() throws Exception {
        FrmProfile profile = (FrmProfile) mScreen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The URL points to a file the server does not have, so the download fails. dialogMessage
        // returns null until a showing dialog carries a message.
        profile.downloadDpFromServer(ConfigProvider.getInstance().getCompleteBaseUrl() + "/files/photos/missing.png");
        waitFor(() -> PackageTestSupport.dialogMessage() != null);
        assertEquals(mScreen.getString(R.string.download_photo_failed_msg), PackageTestSupport.dialogMessage());
    }

    @Test
    public void unknownAccountSignsTheUserOutWithTheAutoLogoutDialog() throws Exception {
        // With every account removed, the next profile update is rejected as unknown.
        StubServer.get().accounts.clear();
        // Set to 1 first so that the reset to -1 after the sign-out can be seen.
        ConfigProvider.getInstance().setLastViewedPackageScreen(1);
        shadowOf(mScreen).clickMenuItem(R.id.edit_menu);
        ShadowLooper.idleMainLooper();
        type(mScreen, R.id.et_edit_profile_address, "Porto");
        mScreen.findViewById(R.id.prof_update_btn).performClick();
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity to take.
        waitFor(() -> shadowOf(mScreen).peekNextStartedActivity() != null);
        Intent next = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(ScrAutoLogoutDialog.class.getName(), next.getComponent().getClassName());
        assertNull(new UserManager().getUser());
        // As after a log-out, the next start opens the login screen.
        assertEquals(-1, ConfigProvider.getInstance().getLastViewedPackageScreen());

        // The captured intent is started as a real activity; its OK button must lead to ScrLogin.
        ScrAutoLogoutDialog dialog = start(ScrAutoLogoutDialog.class, next);
        ShadowDialog.getLatestDialog().findViewById(com.evmevia.contentviewer.R.id.btn_dialog_ok).performClick();
        assertEquals(ScrLogin.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordIsChangedFromTheProfile() throws Exception {
        shadowOf(mScreen).clickMenuItem(R.id.edit_menu);
        ShadowLooper.idleMainLooper();
        mScreen.findViewById(R.id.tv_change_password).performClick();
        ShadowLooper.idleMainLooper();
        // The wrong old password is rejected after a server round trip, so the test waits until
        // the message view is no longer blank.
        type(mScreen, R.id.et_change_psswrd_password, "wrong11");
        type(mScreen, R.id.et_change_psswrd_new_passwrd, "newpass1");
        type(mScreen, R.id.et_change_psswrd_cnfrm_passwrd, "newpass1");
        mScreen.findViewById(R.id.btn_change_psswrd_submit).performClick();
        waitFor(() -> !text(mScreen, R.id.tv_change_password_display).trim().isEmpty());
        assertEquals(mScreen.getString(R.string.err_wrong_old_password), text(mScreen, R.id.tv_change_password_display));

        // Only the old password is retyped; the new and confirm fields still hold "newpass1".
        type(mScreen, R.id.et_change_psswrd_password, "secret1");
        mScreen.findViewById(R.id.btn_change_psswrd_submit).performClick();
        // Waits for both the server change and the form clearing its new-password field, so the
        // success message is final.
        waitFor(() -> "newpass1".equals(mAccount.optString("password")) && text(mScreen, R.id.et_change_psswrd_new_passwrd).isEmpty());
        assertEquals(mScreen.getString(R.string.msg_change_password_success), text(mScreen, R.id.tv_change_password_display));
        // After success the confirm field's layout shows no error.
        assertNull(((android.support.design.widget.TextInputLayout) mScreen.findViewById(R.id.change_psswrd_input_layout_cnfrm_passwrd)).getError());
    }

    @Test
    public void takePhotoGivesTheCameraAnExistingFolder() {
        mScreen.findViewById(R.id.edit_photo).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(mScreen).getNextStartedActivityForResult().intent.getAction());
        // The folder for the temporary image file must exist before the camera writes there.
        assertTrue(new File(new UserManager().getTempImageFilePath()).getParentFile().isDirectory());
    }
}
