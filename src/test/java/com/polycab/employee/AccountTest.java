/*
 * End-to-end account tests run under Robolectric, starting the app from its splash screen against
 * the StubServer held in server. Each test signs in through AppDriver and then checks which screen
 * opens next, the dialogs and toasts shown, and what is stored in preferences. The main looper has
 * to be idled before network replies are handled, so every step that waits on the server goes
 * through AppDriver.waitFor. AppDriver.next takes the next started intent off the activity's
 * shadow. Once taken it is gone, which is why the helpers keep the activity they get, and why a
 * null from next means nothing further was opened.
 */
package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Switch;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.activities.LoginActivity;
import com.norbetix.polycab.employee.activities.SplashActivity;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.viewDraw.ChangePasswordFragmentActivity;
import com.norbetix.xmw.viewDraw.ServerSettings;
import app.dratetor.draw.MenuItem2;
import app.util.PreferenceStore;
import app.util2.KeyStoreCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Signing in and out, keeping the session, the version check, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheUsersMenu() {
        LoginActivity login = (LoginActivity) AppDriver.launch();
        type(login, "E500", "");
        // An empty password is refused on the form itself: the error is set on the password field,
        // and the test never waits on a toast for it.
        assertEquals("Please enter your password.", String.valueOf(((EditText) login.findViewById(R.id.et_password)).getError()));
        type(login, "E500", "Pass@999");
        assertTrue(AppDriver.waitFor(() -> "Invalid Registry ID or Password".equals(ShadowToast.getTextOfLatestToast())));
        // The wrong password shows the toast and starts no activity.
        assertNull(AppDriver.next(login));

        DashBoardActivity dash = (DashBoardActivity) AppDriver.signIn(login, "E500", "Pass@500");
        List<String> menu = menuNames(dash);
        assertTrue(menu.toString(), menu.contains("Change Password") && menu.contains("My Orders"));
        // E500 lacks the role-bound entry, while E100 sees it after a relaunch in the next test.
        assertFalse("role-bound entry shown to a plain user", menu.contains("SPA Requests"));
    }

    @Test
    public void keepSignedInRestoresTheSessionThroughTheSplash() throws Exception {
        AppDriver.signIn((LoginActivity) AppDriver.launch(), "E100", "Pass@100");
        // The stored password must exist and must not equal the plain text.
        String stored = loginDetail().getString("enc_pwd", "");
        assertTrue(stored.length() > 0 && !stored.equals("Pass@100"));

        // the same password encrypted again differs, each time under a new nonce
        assertNotEquals(stored, KeyStoreCrypto.encrypt("Pass@100", KeyStoreCrypto.getOrCreateSecretKey()));

        // relaunch keeps the stored preferences and key store, so the splash screen goes straight
        // to the dashboard without the login screen.
        Activity next = opened(relaunch());
        assertEquals(DashBoardActivity.class, next.getClass());
        assertTrue(menuNames((DashBoardActivity) next).contains("SPA Requests"));
    }

    @Test
    public void aPasswordThatCannotBeDecryptedIsRefusedAtAutoLogin() {
        // A second launch runs HostKeyStore.install again, which relaunch does not. The auto-login
        // from the splash screen then ends in the refusal toast and opens no screen.
        AppDriver.signIn((LoginActivity) AppDriver.launch(), "E100", "Pass@100");
        LoginActivity login = (LoginActivity) AppDriver.launch();
        assertTrue(AppDriver.waitFor(() -> "Invalid Registry ID or Password".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(AppDriver.next(login));
    }

    @Test
    public void theDemoUserIsSignedInAgainAsTheDemoAccount() throws Exception {
        server.stop();
        // The server is restarted on the fixed port 8089 because the demo account's base URL is a
        // constant. The assertion below checks that the constant matches this server's base URL.
        server = StubServer.start(8089, Paths.get("stubs/server/data"));
        assertEquals(server.baseUrl(), XmwcsConstant.DEMOUSER_URL_BASE_CONTEXT);
        AppDriver.useServer(server.baseUrl());
        AppDriver.signIn((LoginActivity) AppDriver.launch(), "demouser", "Demo@017");
        // Right after sign-in the stored registry ID is "demouser"; after the relaunch below it is
        // "CTA0017".
        assertEquals("demouser", PreferenceStore.getInstance().getRegistryId(RuntimeEnvironment.getApplication()));
        Activity next = opened(relaunch());
        assertEquals(DashBoardActivity.class, next.getClass());
        assertEquals("CTA0017", PreferenceStore.getInstance().getRegistryId(next));
    }

    @Test
    public void aFirstSignInMustChangeThePasswordBeforeTheDashboard() {
        LoginActivity login = (LoginActivity) AppDriver.launch();
        Activity next = AppDriver.signIn(login, "E600", "Pass@600");
        assertEquals(ChangePasswordFragmentActivity.class, next.getClass());
        // The cast only works if ChangePasswordFragmentActivity is a DashBoardActivity; otherwise
        // it throws ClassCastException.
        changePassword((DashBoardActivity) next, "Pass@600", "Fresh@600", "Fresh@600");
        AlertDialog done = dialogShown();
        assertEquals("Password changed successfully", message(done));
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Closing the success dialog leads to the login screen, where only the new password is
        // accepted.
        login = (LoginActivity) opened(next);
        assertEquals(DashBoardActivity.class, AppDriver.signIn(login, "E600", "Fresh@600").getClass());
    }

    @Test
    public void changingThePasswordFromTheMenuChecksTheOldOne() {
        DashBoardActivity dash = (DashBoardActivity) AppDriver.signIn((LoginActivity) AppDriver.launch(), "E500", "Pass@500");
        openMenu(dash, "Change Password");
        changePassword(dash, "Wrong@500", "Fresh@500", "Fresh@500");
        AlertDialog refused = dialogShown();
        assertEquals("Old password is incorrect", message(refused));
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling after the dialog closes confirms that the refusal opened no screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppDriver.next(dash));

        changePassword(dash, "Pass@500", "Fresh@500", "Fresh@500");
        AlertDialog done = dialogShown();
        assertEquals("Password changed successfully", message(done));
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Activity login = opened(dash);
        assertEquals(LoginActivity.class, login.getClass());
        // For 2 s after the login screen opens, no refusal toast may appear.
        settle();
        assertNotEquals("Invalid Registry ID or Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredSessionSendsTheUserBackToSignIn() {
        DashBoardActivity dash = (DashBoardActivity) AppDriver.signIn((LoginActivity) AppDriver.launch(), "E100", "Pass@100");
        // Sessions expire on the server only, so the next menu request is the first to find out.
        server.expireSessions();
        openMenu(dash, "My Orders");
        AlertDialog expired = dialogShown();
        assertEquals("Your session has expired. Please log in again.", message(expired));
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, opened(dash).getClass());
        // The dashboard is finished, not left under the login screen.
        assertTrue(dash.isFinishing());
    }

    @Test
    public void signingOutFromTheDrawerEndsTheSessionAndAutoLogin() {
        DashBoardActivity dash = (DashBoardActivity) AppDriver.signIn((LoginActivity) AppDriver.launch(), "E100", "Pass@100");
        dash.findViewById(R.id.footer_logout).performClick();
        dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity login = opened(dash);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("You have been logged out successfully", ShadowToast.getTextOfLatestToast());
        // Writes the server base URL again before the relaunch, so the new splash screen talks to
        // this test's server.
        AppDriver.useServer(server.baseUrl());
        Activity again = relaunch();
        settle();
        // After signing out, the splash screen must not sign in again on its own.
        assertNull("signed in again after signing out", AppDriver.next(again));
    }

    @Test
    public void theLogoutMenuEntryReturnsToSignInAndTheNextUserSeesOwnFigures() {
        DashBoardActivity dash = (DashBoardActivity) AppDriver.signIn((LoginActivity) AppDriver.launch(), "E300", "Pass@300");
        openMenu(dash, "Logout");
        AlertDialog confirm = dialogShown();
        assertEquals("Do you want to log out?", message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity login = opened(dash);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(dash.isFinishing());
        settle();
        assertNull("signed in again at once", AppDriver.next(login));
        AppDriver.useServer(server.baseUrl());
        DashBoardActivity next = (DashBoardActivity) AppDriver.signIn((LoginActivity) login, "E400", "Pass@400");
        // the sales card comes once all five periods have answered (the unit card may come before it)
        AppDriver.waitFor(() -> ((androidx.viewpager.widget.ViewPager) next.findViewById(R.id.sales_aggregate_pager)).getAdapter() != null);
        List<String> texts = AppDriver.screenTexts(next);
        // Only E400's own sales heading may appear; none left over from E300's session.
        assertTrue(texts.toString(), texts.contains("Sales Aggregate - Patel Power House") && !texts.contains("Sales Aggregate - Gujarat"));
    }

    @Test
    public void aNewerMajorVersionOpensTheDownloadInsteadOfSigningIn() {
        AppDriver.signIn((LoginActivity) AppDriver.launch(), "E100", "Pass@100");
        // Raises the server's Android release to major version 2, so the relaunch below finds a
        // newer major version.
        server.release("Android", 2, 0);
        Activity login = relaunch();
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // removes it from the queue.
        AppDriver.waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals(server.baseUrl() + "/appdownload", started[0].getDataString());
        settle();
        // After the download opens, no other screen may start.
        assertNull("signed in despite the major update", shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aNewerMinorVersionOffersTheDownloadAndLaterSignsIn() {
        AppDriver.signIn((LoginActivity) AppDriver.launch(), "E100", "Pass@100");
        server.release("Android", 1, 5);
        Activity login = relaunch();
        // A minor update only offers the download, and the app waits on the dialog before going
        // on.
        AlertDialog offer = dialogShown();
        assertEquals("A newer version of the app is available.", message(offer));
        assertNull(AppDriver.next(login));
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(DashBoardActivity.class, opened(login).getClass());
    }

    @Test
    public void aRootedDeviceIsToldToCloseTheApp() {
        // The "test-keys" build tag makes the device count as rooted.
        ShadowBuild.setTags("release-keys,test-keys");
        LoginActivity login = (LoginActivity) AppDriver.launch();
        type(login, "E100", "Pass@100");
        AlertDialog root = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && !(d instanceof XMWProgressDialog)).findFirst().get();
        assertEquals(login.getString(R.string.init_root_enabled), message(root));
        root.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        // Takes the dashboard started by the reply, so the finished login screen leaves no intent
        // behind.
        opened(login); // the sign-in already sent still answers
    }

    @Test
    public void theNotificationSwitchIsKept() {
        DashBoardActivity dash = (DashBoardActivity) AppDriver.signIn((LoginActivity) AppDriver.launch(), "E100", "Pass@100");
        dash.findViewById(R.id.footer_settings).performClick();
        Activity settings = AppDriver.next(dash);
        Switch notifications = settings.findViewById(R.id.switchNotifications);
        // Notifications start switched on.
        assertTrue(notifications.isChecked());
        notifications.setChecked(false);
        settings.findViewById(R.id.button_submit).performClick();
        assertTrue(settings.isFinishing());

        dash.findViewById(R.id.footer_settings).performClick();
        // The reopened settings screen reads back the saved switch state.
        assertFalse(((Switch) AppDriver.next(dash).findViewById(R.id.switchNotifications)).isChecked());
    }

    @Test
    public void theServerSettingsScreenSavesTheServerAddress() throws Exception {
        int closed;
        // Binding to port 0 gets a free port, and leaving the try block closes it, so the URL
        // below points at a port nobody listens on. Signing in there would fail.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        AppDriver.useServer("http://127.0.0.1:" + closed + "/xmwpolycab");
        LoginActivity login = (LoginActivity) AppDriver.launch();
        // This code in the registry ID field with an empty password opens ServerSettings instead
        // of signing in.
        type(login, "<server-settings-code>", "");
        Activity settings = AppDriver.next(login);
        assertEquals(ServerSettings.class, settings.getClass());
        EditText address = find(settings.getWindow().getDecorView(), EditText.class);
        // The trailing '/' should be stripped when saved; the PREF_LIST assertion below checks the
        // value without it.
        address.setText(server.baseUrl() + "/");
        find(settings.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(server.baseUrl(), PreferenceManager.getDefaultSharedPreferences(settings).getString("PREF_LIST", ""));
        // Signing in works because saving applied the new base URL at once.
        assertEquals(DashBoardActivity.class, AppDriver.signIn(login, "E100", "Pass@100").getClass());
    }

    /**
     * Depth-first and in view order, it returns the first view of the type or null. In
     * ServerSettings there is one EditText and one Button.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Starts the app again from its launcher, keeping what the last run stored (key store included). */
    static Activity relaunch() {
        // Unlike AppDriver.launch, does not call HostKeyStore.install.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper's clock 3 s ahead, so the splash screen's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return AppDriver.next(splash);
    }

    /** The screen the given one opens next, waiting for network replies. */
    static Activity opened(Activity from) {
        // A one-element array, because the lambda may only capture effectively final locals and
        // must keep the activity that next removes from the queue.
        final Activity[] next = new Activity[1];
        AppDriver.waitFor(() -> (next[0] = AppDriver.next(from)) != null);
        return next[0];
    }

    /**
     * Unlike AppDriver.signIn, returns at once without waiting for a reply; the caller checks the
     * error, toast or dialog.
     */
    static void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_registry_id)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    static List<String> menuNames(DashBoardActivity dash) {
        ExpandableListAdapter a = ((ExpandableListView) dash.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        // Each group must be a MenuItem2, or the cast throws.
        for (int g = 0; g < a.getGroupCount(); g++) names.add(((MenuItem2) a.getGroup(g)).getMenuName());
        return names;
    }

    /** Taps a top-level drawer entry by its name. */
    static void openMenu(DashBoardActivity dash, String name) {
        ExpandableListView list = dash.findViewById(R.id.expandableListView);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // An unknown name gives -1, and the assertion below reports it with the full menu.
        int g = menuNames(dash).indexOf(name);
        assertTrue(name + " not in " + menuNames(dash), g >= 0);
        View v = a.getGroupView(g, false, null, list);
        // Clicks the group through its flat position and id, as a tap on the row would, and then
        // idles so the click is handled.
        list.performItemClick(v, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), a.getGroupId(g));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialogShown() {
        // Progress dialogs are skipped. If 10 s pass without a match, the latest dialog is
        // returned anyway and may be null.
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof XMWProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        // Throws NullPointerException if the dialog has no message.
        return shadowOf(d).getMessage().toString();
    }

    /** Fills the change-password form (DOT_FORM_1) shown on the dashboard and submits it. */
    static void changePassword(DashBoardActivity screen, String old, String pw, String confirm) {
        // Idles first so the form has been drawn; its fields are then found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen.findViewById(R.id.menu_detail_container);
        ((EditText) form.findViewWithTag("OLD_PASSWORD")).setText(old);
        ((EditText) form.findViewWithTag("NEW_PASSWORD")).setText(pw);
        ((EditText) form.findViewWithTag("CONFIRM_PASSWORD")).setText(confirm);
        form.findViewWithTag("SUBMIT").performClick();
    }

    static SharedPreferences loginDetail() {
        // The same private "LoginDetail" preferences in which sign-in stores enc_pwd.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginDetail", Context.MODE_PRIVATE);
    }

    /** Runs the main looper for a while, for replies that should change nothing. */
    static void settle() {
        // The condition turns true only after 2 s, so waitFor keeps idling the main looper for
        // that long, well under its 10 s limit.
        long end = System.currentTimeMillis() + 2000;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
    }
}
