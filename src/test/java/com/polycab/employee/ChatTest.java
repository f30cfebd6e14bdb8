/*
 * Drives the chat screens reached from the dashboard's drawer, with Robolectric. Each test signs
 * in through openChat, which closes the dashboard's notice and taps the chat entry, then works on
 * whatever fragment sits in the dashboard's detail container. Helpers turn what the lists render
 * into plain strings by asking their adapters for row views: group and thread rows, "me:"/"them:"
 * history lines, employee names. Tests then compare lists of text. Server replies arrive
 * asynchronously, so any step that changes a screen is followed by AppDriver.waitFor on a visible
 * condition, or by settle's fixed pause where nothing visible marks completion.
 */
package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.activities.LoginActivity;
import com.norbetix.polycab.employee.chat.ChatDatabaseHelper;
import com.norbetix.polycab.employee.chat.ChatFragment;
import com.norbetix.polycab.employee.chat.ChatStartScreen;
import com.norbetix.polycab.employee.chat.EmployeeListScreen;
import com.norbetix.polycab.employee.chat.ThreadListFragment;
import app.dratetor.draw.MenuItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Chat between employees, from the drawer's "Chairman Chat" entry. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {
    /**
     * The fragment currently in the detail container; every helper below reads its views from
     * here, so each sees the topmost screen after a transition, and a null or view-less fragment
     * makes them throw.
     */
    static Fragment shown(DashBoardActivity dash) {
        return dash.getSupportFragmentManager().findFragmentById(R.id.menu_detail_container);
    }

    /** Signs in and opens the chat entry of the drawer; returns once the thread list has loaded. */
    static DashBoardActivity openChat(String user, String pw) {
        // The launched screen must be LoginActivity and the signed-in one a DashBoardActivity, or
        // these casts throw ClassCastException.
        DashBoardActivity dash = (DashBoardActivity) AppDriver.signIn((LoginActivity) AppDriver.launch(), user, pw);
        // the dashboard's notice pops up a second after it loads; a person closes it first
        AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_Ok) != null;
        });
        // waitFor's result is not checked above, so the click happens only if the notice really
        // appeared.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_Ok) != null)
            ShadowDialog.getLatestDialog().findViewById(R.id.txt_Ok).performClick();
        clickChatEntry(dash);
        return dash;
    }

    /**
     * Clicks every drawer group named "Chairman Chat"; the group view is built fresh from the
     * adapter and the flat position is derived from the group's packed position. It then fails
     * unless the thread list shows with an adapter set.
     */
    static void clickChatEntry(DashBoardActivity dash) {
        ExpandableListView menu = dash.findViewById(R.id.expandableListView);
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            if ("Chairman Chat".equals(((MenuItem2) a.getGroup(g)).getMenuName()))
                menu.performItemClick(a.getGroupView(g, false, null, menu), menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
        assertTrue("thread list not loaded", AppDriver.waitFor(() -> shown(dash) instanceof ThreadListFragment && threads(dash).getExpandableListAdapter() != null));
    }

    /**
     * Throws if the shown fragment has no view yet, which is why waits test getView() first.
     */
    static ExpandableListView threads(DashBoardActivity dash) {
        return shown(dash).getView().findViewById(R.id.expandableListView);
    }

    /** Group names, each followed by its threads as "subject [new]" when the unread mark shows. */
    static List<String> threadRows(DashBoardActivity dash) {
        // Group and child rows come out interleaved in adapter order, e.g. ["group A", "subject 1
        // [new]", "group B", "subject 2"]. A thread's group is the nearest group name before it.
        // Children are read from the adapter whether or not their group is expanded.
        ExpandableListView list = threads(dash);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            rows.add(((TextView) a.getGroupView(g, false, null, list).findViewById(R.id.group_name)).getText().toString());
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View row = a.getChildView(g, c, false, null, list);
                rows.add(((TextView) row.findViewById(R.id.subject)).getText()
                        + (row.findViewById(R.id.indicator).getVisibility() == View.VISIBLE ? " [new]" : ""));
            }
        }
        return rows;
    }

    /** Taps the thread with this subject (expanding its group first) and waits for its history. */
    static ChatFragment openThread(DashBoardActivity dash, String subject) {
        // Only the first child whose subject equals the text exactly is used.
        ExpandableListView list = threads(dash);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (((TextView) a.getChildView(g, c, false, null, list).findViewById(R.id.subject)).getText().toString().equals(subject)) {
                    // The group is clicked first to expand it; then the child is clicked at its
                    // own flat position.
                    list.performItemClick(a.getGroupView(g, false, null, list), list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                    list.performItemClick(a.getChildView(g, c, false, null, list), list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    // An empty history means the thread has not loaded yet. If the wait runs out
                    // on another screen, the cast below throws.
                    AppDriver.waitFor(() -> shown(dash) instanceof ChatFragment && history(dash).size() > 0);
                    return (ChatFragment) shown(dash);
                }
        // The message lists the rows seen, to show which subjects did exist.
        throw new AssertionError("no thread " + subject + " in " + threadRows(dash));
    }

    /** The chat history as "me: text" / "them: text". */
    static List<String> history(DashBoardActivity dash) {
        // A row counts as "mine" when its right-hand bubble is visible, and its text is then read
        // from that bubble, otherwise from the left one. A null adapter gives an empty list, which
        // keeps callers' waits polling.
        ListView list = shown(dash).getView().findViewById(R.id.listView);
        ListAdapter a = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            boolean mine = row.findViewById(R.id.relativeRight).getVisibility() == View.VISIBLE;
            rows.add((mine ? "me: " : "them: ") + ((TextView) row.findViewById(mine ? R.id.textchatRight : R.id.textchatLeft)).getText());
        }
        return rows;
    }

    /**
     * Does not wait; callers wait on the history growing by one row.
     */
    static void send(DashBoardActivity dash, String text) {
        ((EditText) shown(dash).getView().findViewById(R.id.type_message)).setText(text);
        shown(dash).getView().findViewById(R.id.layout_send).performClick();
    }

    /** Goes back until a screen of this type shows; a thread list is waited for until it has loaded again. */
    static void back(DashBoardActivity dash, Class<?> to) {
        // popBackStackImmediate returns false on an empty back stack, which ends the loop even if
        // the wanted screen never shows.
        while (!to.isInstance(shown(dash)) && dash.getSupportFragmentManager().popBackStackImmediate()) { }
        // For any target but the thread list the condition is true at once; a thread list must
        // have its view and adapter again before the caller reads rows.
        assertTrue(AppDriver.waitFor(() -> to != ThreadListFragment.class || shown(dash).getView() != null && threads(dash).getExpandableListAdapter() != null));
    }

    /** Lets requests already sent reach the server. */
    static void settle() {
        // A fixed 500 ms of wall-clock time, for requests whose completion shows nothing on
        // screen.
        long end = System.currentTimeMillis() + 500;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Names on the employee list once the server's list has arrived. */
    static List<String> people(DashBoardActivity dash) {
        // The screen may show before the server's list arrives, so settle gives the reply time
        // before rows are read.
        assertTrue(AppDriver.waitFor(() -> shown(dash) instanceof EmployeeListScreen));
        settle();
        ListView list = shown(dash).getView().findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.emp_name)).getText().toString());
        return names;
    }

    /**
     * indexOf gives -1 for an absent name, and the adapter lookup then fails. The click goes to
     * the row's own layout_row listener, not to the list's item click.
     */
    static void pick(DashBoardActivity dash, String name) {
        int at = people(dash).indexOf(name);
        ListView list = shown(dash).getView().findViewById(R.id.listView);
        list.getAdapter().getView(at, null, list).findViewById(R.id.layout_row).performClick();
    }

    @Test
    public void pickAnEmployeeAndStartAChat() {
        // Plus opens the employee list. The picked name becomes the start screen's heading, and
        // sending a subject with a first message opens the new thread.
        DashBoardActivity dash = openChat("E100", "Pass@100");
        shown(dash).getView().findViewById(R.id.icon_plus).performClick();
        pick(dash, "Chitra Nair");
        assertTrue(AppDriver.waitFor(() -> shown(dash) instanceof ChatStartScreen));
        View start = shown(dash).getView();
        assertEquals("Chitra Nair", ((TextView) start.findViewById(R.id.heading)).getText().toString());
        ((EditText) start.findViewById(R.id.text_subject)).setText("West region targets");
        ((EditText) start.findViewById(R.id.type_message)).setText("Please share the plan.");
        start.findViewById(R.id.layout_send).performClick();

        assertTrue(AppDriver.waitFor(() -> shown(dash) instanceof ChatFragment && history(dash).size() > 0));
        View chat = shown(dash).getView();
        assertEquals("Chitra Nair", ((TextView) chat.findViewById(R.id.heading)).getText().toString());
        assertEquals("West region targets", ((TextView) chat.findViewById(R.id.subject)).getText().toString());
        // The new chat's history holds exactly the one message just sent.
        assertEquals(List.of("me: Please share the plan."), history(dash));
        // one Back leads to the thread list, which now holds the new chat
        dash.onBackPressed();
        assertTrue(AppDriver.waitFor(() -> shown(dash) instanceof ThreadListFragment && shown(dash).getView() != null
                && threads(dash).getExpandableListAdapter() != null && threadRows(dash).contains("West region targets")));
    }

    @Test
    public void twoMessagesShowInTheHistoryAndTheLocalDatabase() {
        // Each send appends one row, so the waits for sizes 2 and 3 pace the second send after the
        // first has shown.
        DashBoardActivity dash = openChat("E100", "Pass@100");
        openThread(dash, "WIRES discount 4%");
        send(dash, "Any update?");
        AppDriver.waitFor(() -> history(dash).size() == 2);
        send(dash, "Need it by Friday.");
        AppDriver.waitFor(() -> history(dash).size() == 3);
        List<String> expected = List.of("me: Can we hold 4% on WIRES for this quarter?", "me: Any update?", "me: Need it by Friday.");
        assertEquals(expected, history(dash));
        // A sent message empties the input box.
        assertEquals("", ((EditText) shown(dash).getView().findViewById(R.id.type_message)).getText().toString());
        // The local database row for this thread's chat id "2" records lastMessageOn as
        // milliseconds; parseLong throws if it holds anything else.
        Cursor row = new ChatDatabaseHelper(dash).findThreadByChatId("2");
        assertTrue(row.moveToFirst());
        assertTrue(System.currentTimeMillis() - Long.parseLong(row.getString(row.getColumnIndex("lastMessageOn"))) < 60_000);

        back(dash, ThreadListFragment.class);
        // With the preference stored under chat id "2" removed, the test expects the reopened
        // thread's history to come from the server and still hold all three messages.
        PreferenceManager.getDefaultSharedPreferences(dash).edit().remove("2").commit();
        openThread(dash, "WIRES discount 4%");
        assertEquals("server history", expected, history(dash));
    }

    @Test
    public void unreadThreadIsMarkedUntilRead() {
        DashBoardActivity dash = openChat("E100", "Pass@100");
        // The first group's thread carries the unread mark before it is opened.
        assertEquals(List.of("Farah Khan", "SPA 501 pricing [new]", "Bala Iyer", "WIRES discount 4%"), threadRows(dash));
        openThread(dash, "SPA 501 pricing");
        assertEquals(List.of("them: Please review SPA 501 for Shree Ganesh Electricals.", "me: Looking at it today."), history(dash));
        // Lets the read notice reach the server before going back.
        settle();
        back(dash, ThreadListFragment.class);
        // Index 1 is that thread's row under its group; the wait ends once "[new]" is gone.
        assertTrue(AppDriver.waitFor(() -> threadRows(dash).get(1).equals("SPA 501 pricing")));
    }

    @Test
    public void acceptAChatRequest() {
        // User E200 receives a thread still waiting to be accepted, so its accept button shows.
        DashBoardActivity dash = openChat("E200", "Pass@200");
        assertEquals(List.of("Asha Rao", "WIRES discount 4% [new]"), threadRows(dash));
        openThread(dash, "WIRES discount 4%");
        View accept = shown(dash).getView().findViewById(R.id.button_accept);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        // Accepting hides the button and sets the local row's status to "Accept".
        assertTrue(AppDriver.waitFor(() -> accept.getVisibility() == View.GONE));
        Cursor row = new ChatDatabaseHelper(dash).findThreadByChatId("2");
        assertTrue(row.moveToFirst());
        assertEquals("Accept", row.getString(row.getColumnIndex("status")));

        // a user without the role who signs in next isn't offered it
        DashBoardActivity other = openChat("E100", "Pass@100");
        openThread(other, "SPA 501 pricing");
        assertEquals(View.GONE, shown(other).getView().findViewById(R.id.button_accept).getVisibility());
    }

    @Test
    public void deleteAThread() {
        // Deletes the first thread of the first group, after the confirmation dialog's positive
        // answer. The emptied group disappears along with it.
        DashBoardActivity dash = openChat("E100", "Pass@100");
        ExpandableListView list = threads(dash);
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.layout_delete_thread).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to delete this thread?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> threadRows(dash).equals(List.of("Bala Iyer", "WIRES discount 4%"))));

        // Leaving and reopening the chat entry reloads the list, so the same rows show the
        // deletion took on the server.
        dash.getSupportFragmentManager().popBackStackImmediate();
        clickChatEntry(dash);
        assertEquals("deleted on the server", List.of("Bala Iyer", "WIRES discount 4%"), threadRows(dash));
    }

    @Test
    public void sendingWithoutNetworkSendsNothing() {
        // Clearing both the Wi-Fi and the mobile network info makes the app see no connection.
        DashBoardActivity dash = openChat("E100", "Pass@100");
        openThread(dash, "WIRES discount 4%");
        ConnectivityManager cm = (ConnectivityManager) dash.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        send(dash, "Offline note");
        settle();
        // Nothing is added to the history, and the typed text stays in the box.
        assertEquals(List.of("me: Can we hold 4% on WIRES for this quarter?"), history(dash));
        assertEquals("Offline note", ((EditText) shown(dash).getView().findViewById(R.id.type_message)).getText().toString());
    }

    @Test
    public void aChatNeedsASubjectAndAMessage() {
        // A missing subject is reported first; with a subject, a missing message is reported.
        // Neither send leaves the start screen.
        DashBoardActivity dash = openChat("E100", "Pass@100");
        shown(dash).getView().findViewById(R.id.icon_plus).performClick();
        pick(dash, "Bala Iyer");
        assertTrue(AppDriver.waitFor(() -> shown(dash) instanceof ChatStartScreen));
        View start = shown(dash).getView();
        ((EditText) start.findViewById(R.id.type_message)).setText("Hello");
        start.findViewById(R.id.layout_send).performClick();
        assertEquals("Empty subject", ShadowToast.getTextOfLatestToast());
        ((EditText) start.findViewById(R.id.text_subject)).setText("Q3");
        ((EditText) start.findViewById(R.id.type_message)).setText("");
        start.findViewById(R.id.layout_send).performClick();
        assertEquals("Empty message", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(shown(dash) instanceof ChatStartScreen);
    }

    @Test
    public void searchFiltersThreadsAndEmployees() {
        // Search matches group names as well as subjects, ignoring case, and a matching group
        // keeps its threads, e.g. "bala" keeps one group with its one thread. Empty text restores
        // all four rows.
        DashBoardActivity dash = openChat("E100", "Pass@100");
        EditText search = shown(dash).getView().findViewById(R.id.search);
        search.setText("bala");
        assertEquals(List.of("Bala Iyer", "WIRES discount 4%"), threadRows(dash));
        search.setText(" PRICING");
        assertEquals(List.of("Farah Khan", "SPA 501 pricing [new]"), threadRows(dash));
        search.setText("");
        assertEquals(4, threadRows(dash).size());

        shown(dash).getView().findViewById(R.id.icon_plus).performClick();
        // The employee list arrives in this order, and its search matches part of a name
        // regardless of case.
        assertEquals(List.of("Bala Iyer", "Chitra Nair", "Deepak Shah", "Farah Khan", "Gopal Das"), people(dash));
        ((EditText) shown(dash).getView().findViewById(R.id.search)).setText("sha");
        assertEquals(List.of("Deepak Shah"), people(dash));
    }

    @Test
    public void forwardAMessageToAnotherEmployee() {
        DashBoardActivity dash = openChat("E100", "Pass@100");
        openThread(dash, "SPA 501 pricing");
        ListView messages = shown(dash).getView().findViewById(R.id.listView);
        // Long-pressing the first message, through the listener directly with a null view, opens
        // the employee picker for forwarding.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
        pick(dash, "Deepak Shah");
        assertTrue(AppDriver.waitFor(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast())));
        // After forwarding, the app returns to the same chat screen.
        assertTrue(shown(dash) instanceof ChatFragment);

        back(dash, ThreadListFragment.class);
        assertTrue(AppDriver.waitFor(() -> threadRows(dash).contains("Deepak Shah")));
        List<String> rows = threadRows(dash);
        int at = rows.indexOf("Deepak Shah");
        // The recipient appears as a group whose first thread has the forwarded message's subject.
        assertTrue(rows.toString(), at >= 0 && rows.get(at + 1).equals("SPA 501 pricing"));
    }
}
