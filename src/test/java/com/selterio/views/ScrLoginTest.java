/*
 * Robolectric tests of the sign-in screen against a freshly started server holding one ordinary
 * account. Each test gets a new ScrLogin from setUp, and signIn fills both fields and presses the
 * button. The outcome is read from the display text, from the UserSettings and UserManager
 * singletons, or from the intents the screen starts. The tests cover field validation, a refused
 * then accepted login, a login with an issued password, the register and forgot-password links,
 * and the social and skip buttons.
 */
package com.selterio.views;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import com.selterio.R;
import com.selterio.data.dataproviders.UserSettings;
import com.selterio.featurecontrollers.UserManager;
import com.selterio.rodataprovider.dataproviders.ConfigProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static com.selterio.views.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrLoginTest {

    private ScrLogin mLogin;

    @Before
    public void setUp() throws Exception {
        startServer();
        // The false flag gives an ordinary account; issuedPasswordOpensChangePassword adds one
        // with true and expects the change-password route.
        addAccount("ana@example.com", "secret1", false);
        mLogin = start(ScrLogin.class, null);
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    private void signIn(String email, String password) {
        type(mLogin, R.id.et_login_email, email);
        type(mLogin, R.id.et_login_password, password);
        mLogin.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void fieldRulesKeepSignInDisabled() {
        type(mLogin, R.id.et_login_email, "ana@example.com");
        assertFalse(mLogin.findViewById(R.id.btn_sign_in).isEnabled());
        type(mLogin, R.id.et_login_password, "secret1");
        assertTrue(mLogin.findViewById(R.id.btn_sign_in).isEnabled());
        // An address without a dot after the at sign, ana@example, fails validation. The button is
        // disabled again although the password is still valid, and the error sits on the email
        // TextInputLayout.
        type(mLogin, R.id.et_login_email, "ana@example");
        assertFalse(mLogin.findViewById(R.id.btn_sign_in).isEnabled());
        assertEquals(mLogin.getString(R.string.err_email_validation),
                ((TextInputLayout) mLogin.findViewById(R.id.input_login_layout_email)).getError().toString());
    }

    @Test
    public void refusedThenAcceptedLoginStoresUserAndRestarts() throws Exception {
        signIn("ana@example.com", "wrong11");
        // The wait ends on any non-blank reply, so the exact wrong-credentials text is checked by
        // the next assertion.
        waitFor(() -> !text(mLogin, R.id.tv_login_display).trim().isEmpty());
        assertEquals(mLogin.getString(R.string.err_wrong_credentials), text(mLogin, R.id.tv_login_display));
        assertFalse(UserSettings.getInstance().getIsUserLoggedIn());

        signIn("ana@example.com", "secret1");
        // Success finishes the login screen and restarts through ScrSplash; the address Lisbon
        // read back through UserManager shows the signed-in user was stored.
        waitFor(() -> mLogin.isFinishing());
        assertEquals(ScrSplash.class.getName(), shadowOf(mLogin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserSettings.getInstance().getIsUserLoggedIn());
        assertEquals("Lisbon", new UserManager().getUser().getAddress());
    }

    @Test
    public void issuedPasswordOpensChangePassword() throws Exception {
        addAccount("new@example.com", "tmp12345", true);
        signIn("new@example.com", "tmp12345");
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity still returns it.
        waitFor(() -> shadowOf(mLogin).peekNextStartedActivity() != null);
        Intent next = shadowOf(mLogin).getNextStartedActivity();
        assertEquals(ScrBaseRegistration.class.getName(), next.getComponent().getClassName());
        assertEquals(ScrBaseRegistration.SUBCOMPONENT_CHANGE_PASSWORD, next.getIntExtra(ScrBaseRegistration.REGI_SUBCOMPONENT_ID, -1));
        assertEquals("tmp12345", next.getStringExtra("Password"));
    }

    @Test
    public void linksOpenRegistrationAndForgotPassword() {
        // Each getNextStartedActivity call consumes one intent, so the second assertion sees only
        // the forgot-password intent.
        mLogin.findViewById(R.id.btn_register).performClick();
        assertEquals(ScrBaseRegistration.SUBCOMPONENT_REGISTRATION,
                shadowOf(mLogin).getNextStartedActivity().getIntExtra(ScrBaseRegistration.REGI_SUBCOMPONENT_ID, -1));
        mLogin.findViewById(R.id.tv_forgot_passwrd).performClick();
        assertEquals(ScrBaseRegistration.SUBCOMPONENT_FORGOT_PASSWORD,
                shadowOf(mLogin).getNextStartedActivity().getIntExtra(ScrBaseRegistration.REGI_SUBCOMPONENT_ID, -1));
    }

    @Test
    public void socialSignInIsRefusedAndSkipOpensFreePackages() {
        mLogin.findViewById(R.id.btn_fb_login).performClick();
        // Runs the posted main-thread work so the refusal message is in the display view before it
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(mLogin.getString(R.string.err_social_login_unavailable), text(mLogin, R.id.tv_login_display));

        // A second ScrLogin is built with the Show skip extra, and the skip link is tested on that
        // one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrLogin.class).putExtra("Show skip", true);
        ScrLogin login = start(ScrLogin.class, intent);
        login.findViewById(R.id.tv_skip).performClick();
        assertEquals(ScrBase.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ConfigProvider.getInstance().getLastViewedPackageScreen());
        assertTrue(login.isFinishing());
    }
}
