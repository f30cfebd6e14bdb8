/*
 * Feeds push messages straight to the old push client's intent service and to the Firebase
 * messaging service. It then checks the system notifications through the NotificationManager
 * shadow, the unread count in shared preferences, the notification list and message screens, and
 * the device tokens the test server records. Chat pushes are checked either as a badge on an open
 * dashboard or, after the app is closed and started again from the splash screen, as the opened
 * chat. State carries across calls within a test: preferences, the chat database and the main
 * looper's clock. The static screen flags are reset before each test.
 */
package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dratetor.draw.MenuItem2;
import app.util.ListScreenState;

import com.google.firebase.messaging.RemoteMessage;
import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.activities.LoginActivity;
import com.norbetix.polycab.employee.activities.SettingsActivity;
import com.norbetix.polycab.employee.activities.SplashActivity;
import com.norbetix.polycab.employee.chat.ChatDatabaseHelper;
import com.norbetix.polycab.employee.chat.ChatFragment;
import com.norbetix.polycab.employee.chat.ChatFragment2;
import com.norbetix.polycab.employee.chat.ThreadListFragment;
import com.norbetix.xmw.firebase.XMWFirebaseMessagingService;
import com.norbetix.xmw.viewDraw.GCMIntentService;
import com.norbetix.xmw.viewDraw.NotificationListingScreen;
import com.norbetix.xmw.viewDraw.NotificationMessageScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Push notifications, the stored notification list and the device's registration with the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTest {
    /**
     * This payload carries a download URL; the opening test swaps in the test server's URL so that
     * the download can succeed.
     */
    static final String PRICES = "{\"NOTIFY_CONTENT_TITLE\":\"Price revision\",\"NOTIFY_CONTENT_MSG\":\"New cable prices apply from Monday.\","
            + "\"NOTIFY_EXTRA_INFO\":{\"CONTENT_DOWNLOAD_URL\":\"http://127.0.0.1/prices.pdf\"}}";
    static final String STOCK = "{\"NOTIFY_CONTENT_TITLE\":\"Stock update\",\"NOTIFY_CONTENT_MSG\":\"Wires are back in stock.\"}";
    /**
     * A chat message from E500 to E100 in chat thread 1.
     */
    static final String CHAT = "{\"OPERATION\":\"8\",\"NOTIFY_CALLNAME\":\"NEW_MESSAGE\",\"NOTIFY_MESSAGE_KEY\":{\"chatThread\":1,\"messageId\":9,"
            + "\"from\":\"E500@employee\",\"to\":\"E100@employee\",\"message\":\"Any news on SPA 501?\",\"messageType\":\"Text\",\"fromDisplayName\":\"Farah Khan\"}}";

    @Before
    public void clearScreenFlags() {
        // screens of earlier tests in this process were never stopped: their static "on screen" flags are cleared
        ThreadListFragment.isScreenActive = false;
        ChatFragment.isChatVisible = false;
        ChatFragment2.isActive = false;
    }

    static DashBoardActivity signIn(String user, String pw) {
        return (DashBoardActivity) AppDriver.signIn((LoginActivity) AppDriver.launch(), user, pw);
    }

    /** Hands the old push client's service an intent as the platform would. */
    static void gcm(Intent intent) {
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    static void gcmPush(String data) {
        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("DATA", data));
        // Back-to-back pushes within one test need distinct arrival times, so a pause follows each
        // push.
        ChatTest.settle(); // stored notifications are keyed by the time they arrive
    }

    /** Hands the Firebase service a data message as the platform would. */
    static void fcmPush(String data) {
        Bundle b = new Bundle();
        b.putString("DATA", data);
        // A new service is created for each push, and the message carries its payload under DATA
        // as a data-only message.
        Robolectric.buildService(XMWFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The system notifications as "title: text". */
    static List<String> notifications() {
        List<String> r = new ArrayList<>();
        for (Notification n : shadowOf(manager()).getAllNotifications())
            r.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        return r;
    }

    /** The unread count the app keeps for its stored notifications. */
    static int count() {
        // Mode 0 is MODE_PRIVATE; a missing key reads as 0.
        return RuntimeEnvironment.getApplication().getSharedPreferences("XmwNotificationsCountPref", 0).getInt("count", 0);
    }

    static Fragment shown(DashBoardActivity dash) {
        return dash.getSupportFragmentManager().findFragmentById(R.id.menu_detail_container);
    }

    static ViewGroup list(DashBoardActivity dash) {
        // The wait is asserted so that a timeout fails here, not later with a null view.
        assertTrue(AppDriver.waitFor(() -> shown(dash) instanceof NotificationListingScreen && shown(dash).getView() != null));
        return shown(dash).getView().findViewById(R.id.mainLayout);
    }

    /** The rows of the notification list. */
    static List<String> rows(DashBoardActivity dash) {
        ViewGroup list = list(dash);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            r.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        return r;
    }

    static View row(DashBoardActivity dash, String title) {
        // An unknown title gives index -1, and getChildAt then returns null.
        return list(dash).getChildAt(rows(dash).indexOf(title));
    }

    /** The dashboard's notice pops up a second after it loads; a person closes it first. */
    static void closeNotice() {
        // Each poll advances the main looper by 100 ms of simulated time, so the delayed notice
        // gets posted.
        AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_Ok) != null;
        });
        // OK is tapped only if the notice turned up; if the wait ran out, nothing is clicked.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_Ok) != null)
            ShadowDialog.getLatestDialog().findViewById(R.id.txt_Ok).performClick();
    }

    static void clickDrawerEntry(DashBoardActivity dash, String name) {
        ExpandableListView menu = dash.findViewById(R.id.expandableListView);
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        // Every group whose name matches is clicked, and a name that matches none does nothing.
        for (int g = 0; g < a.getGroupCount(); g++)
            if (name.equals(((MenuItem2) a.getGroup(g)).getMenuName()))
                menu.performItemClick(a.getGroupView(g, false, null, menu), menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
    }

    @Test
    public void deviceTokenIsRegisteredWithTheServerAfterSignIn() {
        // The token arrives before sign-in, so the server only hears of it once the user is signed
        // in.
        Robolectric.buildService(XMWFirebaseMessagingService.class).create().get().onNewToken("fcm-token-500");
        signIn("E500", "Pass@500");
        // Exactly one token must be recorded for the user.
        assertTrue(server.devices("E500").toString(), AppDriver.waitFor(() -> server.devices("E500").equals(List.of("fcm-token-500"))));
    }

    @Test
    public void signingOutWithdrawsTheDevice() {
        Robolectric.buildService(XMWFirebaseMessagingService.class).create().get().onNewToken("fcm-token-500");
        DashBoardActivity dash = signIn("E500", "Pass@500");
        assertTrue(AppDriver.waitFor(() -> server.devices("E500").equals(List.of("fcm-token-500"))));
        closeNotice();
        dash.findViewById(R.id.footer_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(server.devices("E500").toString(), AppDriver.waitFor(() -> server.devices("E500").isEmpty()));
    }

    @Test
    public void oldPushClientRegistersAndWithdrawsTheDevice() {
        signIn("E500", "Pass@500");
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-500"));
        assertTrue(AppDriver.waitFor(() -> server.devices("E500").equals(List.of("gcm-500"))));
        // The same action with an "unregistered" extra withdraws the token that was registered
        // before.
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "gcm-500"));
        assertTrue(server.devices("E500").toString(), AppDriver.waitFor(() -> server.devices("E500").isEmpty()));
    }

    @Test
    public void pushedMessageIsNotifiedStoredCountedAndListed() {
        DashBoardActivity dash = signIn("E500", "Pass@500");
        gcmPush(PRICES);
        // The system notification's title is "Employee" and its text is the pushed title.
        assertEquals(List.of("Employee: Price revision"), notifications());
        assertEquals(1, count());
        gcmPush(STOCK);
        assertEquals(2, notifications().size());
        assertEquals(2, count());
        // The notice is closed before the drawer is used.
        closeNotice();
        clickDrawerEntry(dash, "Notifications");
        List<String> rows = rows(dash);
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.containsAll(List.of("Price revision", "Stock update")));
    }

    @Test
    public void noSystemNotificationWhenTurnedOffInSettings() {
        DashBoardActivity dash = signIn("E500", "Pass@500");
        dash.findViewById(R.id.footer_settings).performClick();
        SettingsActivity settings = (SettingsActivity) AppDriver.next(dash);
        Switch show = settings.findViewById(R.id.switchNotifications);
        assertTrue(show.isChecked());
        show.setChecked(false);
        settings.findViewById(R.id.button_submit).performClick();
        // Saving the settings finishes the settings screen.
        assertTrue(settings.isFinishing());

        gcmPush(STOCK);
        // With notifications off, nothing reaches the system tray, yet the message is still stored
        // and counted.
        assertEquals(List.of(), notifications());
        assertEquals(1, count());
        // The indicator opens the notification list.
        dash.findViewById(R.id.layout_chat_icon_indicator).performClick();
        assertEquals(List.of("Stock update"), rows(dash));
    }

    @Test
    public void openingANotificationShowsTheMessageScreen() {
        DashBoardActivity dash = signIn("E500", "Pass@500");
        gcmPush(PRICES.replace("http://127.0.0.1/prices.pdf", server.baseUrl() + "/itempdf?item=W-HR-1.5"));
        // The notification's PendingIntent keeps the intent it was made from, and that intent
        // targets the message screen.
        Intent tap = shadowOf(shadowOf(manager()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationMessageScreen.class.getName(), tap.getComponent().getClassName());

        dash.findViewById(R.id.layout_chat_icon_indicator).performClick();
        row(dash, "Price revision").performClick();
        Activity screen = AppDriver.next(dash);
        assertEquals(NotificationMessageScreen.class, screen.getClass());
        assertTrue(AppDriver.screenTexts(screen).contains("New cable prices apply from Monday."));
        assertEquals("the attached file can be downloaded", View.VISIBLE, screen.findViewById(R.id.button1).getVisibility());
        // Opening the message marks it read, taking the count from 1 to 0.
        assertEquals("read now", 0, count());
        // Download saves the file the message names: the item sheet of W-HR-1.5
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.findViewById(R.id.button1).performClick();
        // The download is expected in a folder named after the app, under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.app_name));
        // A one-element array lets the lambda hand back the last read content for the failure
        // message.
        String[] saved = {""};
        // The wait ends once the saved content ends with the PDF trailer, so a partly written file
        // is not taken as complete.
        AppDriver.waitFor(() -> (saved[0] = downloaded(dir)).endsWith("%%EOF\n"));
        assertTrue(saved[0], saved[0].startsWith("%PDF") && saved[0].contains("(Item W-HR-1.5)"));
    }

    /** What the files saved in dir hold. */
    static String downloaded(File dir) {
        StringBuilder s = new StringBuilder();
        // listFiles returns null while the folder does not exist, which counts as no files.
        for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles())
            try {
                // ISO-8859-1 maps each byte to one char, so the binary content survives for the
                // text checks.
                s.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        return s.toString();
    }

    @Test
    public void messageWithoutAFileHasNoDownloadAndALongPressDeletesIt() {
        DashBoardActivity dash = signIn("E500", "Pass@500");
        gcmPush(STOCK);
        gcmPush(PRICES);
        dash.findViewById(R.id.layout_chat_icon_indicator).performClick();
        row(dash, "Stock update").performClick();
        Activity screen = AppDriver.next(dash);
        assertTrue(AppDriver.screenTexts(screen).contains("Wires are back in stock."));
        // A message without a download URL hides the download button.
        assertEquals(View.GONE, screen.findViewById(R.id.button1).getVisibility());
        // Opening one of the two unread messages leaves 1.
        assertEquals(1, count());

        // A long press deletes the row; the deleted message was still unread, so the count falls
        // to 0.
        row(dash, "Price revision").performLongClick();
        assertEquals(List.of("Stock update"), rows(dash));
        assertEquals(0, count());
        // The stored preferences must no longer hold the deleted payload.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("XmwNotificationsPref", 0).getAll().containsValue(PRICES));
    }

    /** Signs in and keeps the dashboard's controller, so that the app can be closed. */
    static ActivityController<DashBoardActivity> dashboard(String user, String pw) {
        // Signing in by hand, rather than through AppDriver.signIn, lets the test build the
        // dashboard itself and keep its controller.
        LoginActivity login = (LoginActivity) AppDriver.launch();
        ((EditText) login.findViewById(R.id.et_registry_id)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(pw);
        login.findViewById(R.id.button_login).performClick();
        final Intent[] next = new Intent[1];
        // The login screen's next intent is captured in the array inside the wait's condition.
        assertTrue(AppDriver.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        // setup takes the dashboard through create, start and resume using the login's intent.
        ActivityController<DashBoardActivity> c = Robolectric.buildActivity(DashBoardActivity.class, next[0]).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the chat threads are asked for after 2 s
        assertTrue(AppDriver.waitFor(() -> ListScreenState.getInstance().getJsonSecondary() != null));
        return c;
    }

    /** Starts the app again (from the launcher, or with a notification's intent); the kept sign-in opens the dashboard. */
    static DashBoardActivity reopen(Intent intent) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Advances 3 s so the splash screen's delayed start of the login screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity login = AppDriver.next(splash);
        final Activity[] dash = new Activity[1];
        // The kept sign-in has to lead on to the dashboard without typing.
        assertTrue("signed in again", AppDriver.waitFor(() -> (dash[0] = AppDriver.next(login)) != null));
        // Another 3 s, so that the dashboard's delayed requests are posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return (DashBoardActivity) dash[0];
    }

    @Test
    public void chatPushWhileTheDashboardIsOpenRaisesTheChatBadge() {
        // E100 reads the one unread chat and closes the app
        ActivityController<DashBoardActivity> first = dashboard("E100", "Pass@100");
        ChatTest.clickChatEntry(first.get());
        ChatTest.openThread(first.get(), "SPA 501 pricing");
        ChatTest.settle();
        // Taking the dashboard through pause, stop and destroy closes the app as a person would.
        first.pause().stop().destroy();
        // started again: no unread chat, no badge
        DashBoardActivity dash = reopen(null);
        // Once the thread has been read, the badge stays hidden after the restart.
        assertTrue(AppDriver.waitFor(() -> dash.findViewById(R.id.chat_indicator).getVisibility() == View.GONE));

        fcmPush(CHAT);
        // The push arrives while the dashboard is open, so it shows the badge instead of a system
        // notification.
        assertTrue(AppDriver.waitFor(() -> dash.findViewById(R.id.chat_indicator).getVisibility() == View.VISIBLE));
        assertEquals("shown in the app, not as a system notification", List.of(), notifications());

        // a status push keeps the status it carries
        fcmPush("{\"OPERATION\":\"8\",\"NOTIFY_CALLNAME\":\"CHAT_THREAD_STATUS_UPDATE\",\"NOTIFY_MESSAGE_KEY\":{\"chatThreadId\":1,\"status\":\"Close\",\"closingMessage\":\"Settled\"}}");
        assertTrue(AppDriver.waitFor(() -> {
            // Reads thread 1 straight from the app's chat database on each poll.
            Cursor row = new ChatDatabaseHelper(dash).findThreadByChatId("1");
            // The status column has to hold the value the status push carried.
            return row.moveToFirst() && row.getString(row.getColumnIndex("status")).equals("Close");
        }));
    }

    @Test
    public void chatPushOpensTheChatFromTheSplash() {
        // The dashboard is closed at once, so the chat push arrives with no screen open.
        dashboard("E100", "Pass@100").pause().stop().destroy();

        fcmPush(CHAT);
        // With no chat screen open, the push becomes a system notification of sender, thread
        // subject and message.
        assertEquals(List.of("Farah Khan: SPA 501 pricing - Any news on SPA 501?"), notifications());
        // Starting the app with the notification's tap intent must lead through splash and sign-in
        // to that chat.
        DashBoardActivity dash = reopen(shadowOf(shadowOf(manager()).getAllNotifications().get(0).contentIntent).getSavedIntent());
        // The chat screen is ready once it is shown and its history has loaded at least one
        // message.
        assertTrue(AppDriver.waitFor(() -> shown(dash) instanceof ChatFragment && ChatTest.history(dash).size() > 0));
        View chat = shown(dash).getView();
        assertEquals("Farah Khan", ((TextView) chat.findViewById(R.id.heading)).getText().toString());
        assertEquals("SPA 501 pricing", ((TextView) chat.findViewById(R.id.subject)).getText().toString());
    }
}
