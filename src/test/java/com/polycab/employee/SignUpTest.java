/*
 * Drives sign-up and password recovery from the login screen. Sign-up steps through three layouts
 * on one SignUpActivity, each reached with the same submit button: the registry ID, the OTP read
 * from the test server's outbox, then the new password. After that a terms screen opens with a
 * language list and a web view. The forgotten-password flow carries the ID typed on the login
 * screen into its own screen, and the temporary password from the outbox then leads to the
 * change-password screen on sign-in. Dialog and activity checks reuse AccountTest helpers.
 */
package com.polycab.employee;

import static com.polycab.employee.AccountTest.dialogShown;
import static com.polycab.employee.AccountTest.message;
import static com.polycab.employee.AccountTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.activities.ForgotPasswordActivity;
import com.norbetix.polycab.employee.activities.LoginActivity;
import com.norbetix.polycab.employee.activities.SignUpActivity;
import com.norbetix.polycab.employee.activities.TermsConditions;
import com.norbetix.xmw.viewDraw.ChangePasswordFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Signing up with an OTP and the terms, and getting a forgotten password, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppTest {
    static void enter(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Idles the main looper first so updates posted by replies are applied before visibility is
     * read; it serves as a waitFor condition.
     */
    static boolean shown(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Each call launches a fresh login screen, so a second sign-up in the same test starts from an
     * empty form.
     */
    static SignUpActivity openSignUp() {
        LoginActivity login = (LoginActivity) AppDriver.launch();
        login.findViewById(R.id.sign_up).performClick();
        return (SignUpActivity) AppDriver.next(login);
    }

    @Test
    public void signingUpWithAnOtpAndAcceptingTheTermsSignsIn() {
        SignUpActivity signUp = openSignUp();
        enter(signUp, R.id.reg_id, "E700");
        signUp.findViewById(R.id.button_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> shown(signUp, R.id.otp_lay)));
        // The OTP is taken from the server's outbox for E700 rather than from any screen.
        enter(signUp, R.id.enter_otp, server.outbox("E700"));
        signUp.findViewById(R.id.button_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> shown(signUp, R.id.layout_create_password)));
        enter(signUp, R.id.password, "Pass@700");
        enter(signUp, R.id.confirm_password, "Pass@700");
        signUp.findViewById(R.id.button_submit).performClick();

        TermsConditions terms = (TermsConditions) opened(signUp);
        // The stored PASSWORD preference must be set, yet must not contain the typed password in
        // plain text.
        String kept = PreferenceManager.getDefaultSharedPreferences(terms).getString("PASSWORD", "");
        assertTrue(kept, kept.length() > 0 && !kept.contains("Pass@700"));
        ViewGroup languages = terms.findViewById(R.id.layout_list_languages);
        // The languages arrive asynchronously; the second entry is Hindi, and tapping it reloads
        // the terms page with lang=hi in place of lang=en.
        assertTrue(AppDriver.waitFor(() -> languages.getChildCount() == 2));
        assertEquals("Hindi", ((TextView) languages.getChildAt(1).findViewById(R.id.language_name)).getText().toString());
        WebView page = terms.findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "/terms?lang=en", shadowOf(page).getLastLoadedUrl());
        languages.getChildAt(1).performClick();
        assertEquals(server.baseUrl() + "/terms?lang=hi", shadowOf(page).getLastLoadedUrl());

        terms.findViewById(R.id.button_accept).performClick();
        assertEquals(DashBoardActivity.class, opened(terms).getClass());
    }

    @Test
    public void signUpRefusesARegisteredIdAWrongOtpAndUnequalPasswords() {
        SignUpActivity signUp = openSignUp();
        enter(signUp, R.id.reg_id, "E100");
        signUp.findViewById(R.id.button_submit).performClick();
        // An ID that is already registered is refused with a toast, and the OTP layout stays
        // hidden.
        assertTrue(AppDriver.waitFor(() -> "This Registry ID is already registered. Please log in.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!shown(signUp, R.id.otp_lay));

        SignUpActivity second = openSignUp();
        enter(second, R.id.reg_id, "E700");
        second.findViewById(R.id.button_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> shown(second, R.id.otp_lay)));
        String otp = server.outbox("E700");
        // Picks an OTP certain to differ from the real one: 100000 when the real one is 999999,
        // otherwise 999999.
        enter(second, R.id.enter_otp, otp.equals("999999") ? "100000" : "999999");
        second.findViewById(R.id.button_submit).performClick();
        // A wrong OTP gives nothing to wait for, so a fixed settle is used before checking that
        // the password layout did not appear.
        AccountTest.settle();
        assertTrue("a wrong OTP was taken", !shown(second, R.id.layout_create_password));

        enter(second, R.id.enter_otp, otp);
        second.findViewById(R.id.button_submit).performClick();
        assertTrue(AppDriver.waitFor(() -> shown(second, R.id.layout_create_password)));
        enter(second, R.id.password, "Pass@700");
        enter(second, R.id.confirm_password, "Pass@701");
        second.findViewById(R.id.button_submit).performClick();
        // Unequal passwords are refused by a toast shown at once, and after settling no next
        // activity has been started.
        assertEquals("Password and Confirm Password are not same.Please re enter!", ShadowToast.getTextOfLatestToast());
        AccountTest.settle();
        assertNull(AppDriver.next(second));
    }

    @Test
    public void aForgottenPasswordIsReplacedByATemporaryOneThatMustBeChanged() {
        LoginActivity login = (LoginActivity) AppDriver.launch();
        enter(login, R.id.et_registry_id, "E400");
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) AppDriver.next(login);
        // The registry ID typed on the login screen is carried into the forgot-password screen.
        assertEquals("E400", ((EditText) forgot.findViewById(R.id.value_reg_id)).getText().toString());
        forgot.findViewById(R.id.button_submit).performClick();
        AlertDialog sent = dialogShown();
        assertEquals("A temporary password has been sent to d***@example.test", message(sent));
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's positive button finish the screen before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());

        // Signing in with the temporary password from the outbox opens the change-password screen
        // rather than the dashboard.
        assertEquals(ChangePasswordFragmentActivity.class, AppDriver.signIn(login, "E400", server.outbox("E400")).getClass());
    }

    @Test
    public void aForgotPasswordRequestForAnUnknownIdIsRefused() {
        LoginActivity login = (LoginActivity) AppDriver.launch();
        enter(login, R.id.et_registry_id, "E999");
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) AppDriver.next(login);
        forgot.findViewById(R.id.button_submit).performClick();
        AlertDialog refused = dialogShown();
        assertEquals("This employee number is not registered", message(refused));
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For an unknown ID, confirming the refusal leaves the forgot-password screen open.
        assertTrue(!forgot.isFinishing());
    }
}
