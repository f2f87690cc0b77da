/*
 * Drives ScrBaseRegistration in its registration, forgot-password and change-password
 * sub-components against StubServer. setUp creates one account that the tests collide with or
 * change. open starts the screen with the chosen sub-component and the email and password extras.
 * Phone, password-length, match and email-format checks are asserted right after the click or
 * while typing, without waiting. Taken-email, unknown-email and success messages arrive
 * asynchronously and are waited for. Results are checked both in the screen's message views and in
 * the account records on the server.
 */
package com.selterio.views;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import com.selterio.R;
import com.selterio.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selterio.views.AccountTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScrBaseRegistrationTest {

    /**
     * The server's own record for the account; the tests expect password changes and reset flags
     * to appear in it.
     */
    private JSONObject mAccount;

    @Before
    public void setUp() throws Exception {
        startServer();
        mAccount = addAccount("ana@example.com", "secret1", false);
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    private ScrBaseRegistration open(int subComponent) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrBaseRegistration.class)
                .putExtra(ScrBaseRegistration.REGI_SUBCOMPONENT_ID, subComponent)
                .putExtra("EmailId", "ana@example.com").putExtra("Password", "secret1");
        return start(ScrBaseRegistration.class, intent);
    }

    @Test
    public void registerRefusesBadPhoneAndTakenEmail() throws Exception {
        ScrBaseRegistration screen = open(ScrBaseRegistration.SUBCOMPONENT_REGISTRATION);
        type(screen, R.id.et_registration_email_id, "ana@example.com");
        type(screen, R.id.et_registration_first_name, "Bob");
        type(screen, R.id.et_registration_last_name, "Lee");
        type(screen, R.id.et_registration_address, "Porto");
        type(screen, R.id.et_phone_no, "12345");
        screen.findViewById(R.id.btn_registration_submit).performClick();
        // Five digits fail the phone check, so no account is created and the email is not checked
        // yet.
        assertEquals(screen.getString(R.string.err_phone_number_validation), text(screen, R.id.tv_display));

        type(screen, R.id.et_phone_no, "(555) 123-4567");
        screen.findViewById(R.id.btn_registration_submit).performClick();
        // Once the formatted number passes, the existing account's email is refused by the server.
        waitFor(() -> text(screen, R.id.tv_display).equals(screen.getString(R.string.err_email_exists)));
        assertEquals(screen.getString(R.string.err_email_exists), text(screen, R.id.tv_display));

        type(screen, R.id.et_registration_email_id, "bob@example.com");
        screen.findViewById(R.id.btn_registration_submit).performClick();
        // Waits for both the new server account and the success message, which names the new
        // email.
        waitFor(() -> StubServer.get().accounts.containsKey("bob@example.com") && text(screen, R.id.tv_display).contains("bob@"));
        assertEquals(screen.getString(R.string.msg_registration_success, "bob@example.com"), text(screen, R.id.tv_display));
        // Non-digits are stripped before comparing, so the check holds whether or not the stored
        // number keeps its formatting.
        assertEquals("5551234567", StubServer.get().accounts.get("bob@example.com").getString("phnNumber").replaceAll("\\D", ""));
    }

    @Test
    public void forgotPasswordMailsANewOne() throws Exception {
        ScrBaseRegistration screen = open(ScrBaseRegistration.SUBCOMPONENT_FORGOT_PASSWORD);
        type(screen, R.id.et_fp_username, "nobody@example");
        // An address without a dot after the @ leaves the submit button disabled.
        assertFalse(screen.findViewById(R.id.btn_forgot_psswrd_submit).isEnabled());
        type(screen, R.id.et_fp_username, "nobody@example.com");
        screen.findViewById(R.id.btn_forgot_psswrd_submit).performClick();
        waitFor(() -> text(screen, R.id.tv_fp_display).equals(screen.getString(R.string.err_email_not_registered)));
        assertEquals(screen.getString(R.string.err_email_not_registered), text(screen, R.id.tv_fp_display));

        type(screen, R.id.et_fp_username, "ana@example.com");
        screen.findViewById(R.id.btn_forgot_psswrd_submit).performClick();
        // A reset sets mustChange on the account and replaces the old password; the message is
        // waited for separately.
        waitFor(() -> mAccount.optBoolean("mustChange"));
        waitFor(() -> text(screen, R.id.tv_fp_display).contains("ana@"));
        assertEquals(screen.getString(R.string.msg_forgot_password_success, "ana@example.com"), text(screen, R.id.tv_fp_display));
        assertNotEquals("secret1", mAccount.getString("password"));
    }

    @Test
    public void changePasswordChecksLengthAndMatch() throws Exception {
        ScrBaseRegistration screen = open(ScrBaseRegistration.SUBCOMPONENT_CHANGE_PASSWORD);
        type(screen, R.id.et_change_psswrd_new_passwrd, "abc");
        type(screen, R.id.et_change_psswrd_cnfrm_passwrd, "abc");
        // Three characters are too short; the error shows on the layout as soon as both fields are
        // typed.
        assertEquals(screen.getString(R.string.err_enter_valid_password), error(screen, R.id.change_psswrd_input_layout_new_password));
        screen.findViewById(R.id.btn_change_psswrd_submit).performClick();

        type(screen, R.id.et_change_psswrd_new_passwrd, "abcdef1");
        type(screen, R.id.et_change_psswrd_cnfrm_passwrd, "abcdef2");
        // Matching is checked on the confirm field; a valid new password that differs from it is
        // refused there.
        assertEquals(screen.getString(R.string.err_does_not_match_new_password), error(screen, R.id.change_psswrd_input_layout_cnfrm_passwrd));
        screen.findViewById(R.id.btn_change_psswrd_submit).performClick();
        // Neither refused click changed the stored password.
        assertEquals("secret1", mAccount.getString("password"));

        type(screen, R.id.et_change_psswrd_cnfrm_passwrd, "abcdef1");
        screen.findViewById(R.id.btn_change_psswrd_submit).performClick();
        // A successful change finishes the activity; the new password is then read back from the
        // server record.
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals("abcdef1", mAccount.getString("password"));
    }

    private static String error(ScrBaseRegistration screen, int layoutId) {
        CharSequence error = ((TextInputLayout) screen.findViewById(layoutId)).getError();
        // Null when the layout shows no error.
        return error == null ? null : error.toString();
    }
}
