/*
 * Walks SPA requests through the dashboard. viewRequests opens the filter from the drawer, picks a
 * vertical and returns the list's rows as string lists: column 0 is the request number, 1 the
 * customer name and 5 the status. openRequest taps a row and waits for the header form; toLines
 * picks the two header terms and moves to the lines; toSubmit sets one discount for all lines and
 * reaches the submit screen; decide taps approve or reject and returns the reply's message. Each
 * step waits for the expected fragment class on top before going on, and the approver's page is
 * also fetched over HTTP with the stored auth token.
 */
package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dratetor.draw.MenuItem2;
import app.util.PreferenceStore;

import com.norbetix.polycab.employee.activities.LoginActivity;
import com.norbetix.polycab.employee.activities.SplashActivity;
import com.norbetix.polycab.employee.fragments.SpaApprovalHeaderForm;
import com.norbetix.polycab.employee.fragments.SpaApprovalLines;
import com.norbetix.polycab.employee.fragments.SpaApproverWebViewFragment;
import com.norbetix.polycab.employee.fragments.SpaFilter;
import com.norbetix.polycab.employee.fragments.SpaReport;
import com.norbetix.polycab.employee.fragments.SubmitSpaApproval;
import com.norbetix.xmw.customcomponents.XMWDropdown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** SPA requests: list and filter, open one, approve / reject, and the approver's page from a deep link. */
@RunWith(RobolectricTestRunner.class)
public class SpaApprovalTest extends AppTest {
    @Test
    public void spaRequestsAreListedAndFilteredByVertical() {
        Activity dash = AppDriver.openDashboard("E100", "Pass@100");
        // Index 0 of the vertical dropdown lists all three requests here, while choosing Wires
        // leaves only 503.
        List<List<String>> all = viewRequests(dash, 0);
        assertEquals(ids(all).toString(), List.of("501", "502", "503"), ids(all));
        assertEquals("Pending", all.get(0).get(5));

        List<List<String>> wires = viewRequests(dash, "Wires");
        assertEquals(List.of("503"), ids(wires));
        assertEquals("Patel Power House", wires.get(0).get(1));
    }

    @Test
    public void openedRequestShowsItsHeaderAndLines() {
        Activity dash = AppDriver.openDashboard("E100", "Pass@100");
        View header = openRequest(dash, viewRequests(dash, 0), "503");
        List<String> texts = AppDriver.screenTexts(dash);
        assertTrue(texts.toString(), texts.containsAll(List.of("503", "Patel Power House", "Housing society wiring", "SPA/24/503", "WIRES", "S100201", "3")));

        // Next checks the placeholders of the approver's two choices first.
        header.findViewWithTag("NEXT").performClick();
        // A condition that is never true makes waitFor run to its limit, which serves as a pause
        // for the click's effects; its result is ignored.
        AppDriver.waitFor(() -> false);
        assertTrue(top(dash) instanceof SpaApprovalHeaderForm);
        // Neither choice has been made, so Next is refused with a toast naming the freight terms,
        // and the header form stays on top.
        assertEquals("Select Freight Terms", ShadowToast.getTextOfLatestToast());

        View lines = toLines(dash, header);
        assertEquals("503", ((TextView) lines.findViewById(R.id.txt_spa_request_id)).getText().toString());
        RecyclerView list = lines.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        texts = AppDriver.screenTexts(dash);
        // In this data the first line's 10.00 matches (2000 − 1800) / 2000 as a percentage, and
        // the second line's 9.38 is (3200 − 2900) / 3200 = 9.375 rounded.
        assertTrue(texts.toString(), texts.containsAll(List.of("FR House Wire 1.5 sq mm", "90", "2000", "1800.0", "10.00")));
        list.scrollToPosition(1);
        // Scrolling only asks the RecyclerView to move; idling the looper lets it lay out and bind
        // the second row before its texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        texts = AppDriver.screenTexts(dash);
        assertTrue(texts.toString(), texts.containsAll(List.of("FR House Wire 2.5 sq mm", "40", "3200", "2900.0", "9.38")));

        // A rate typed on one line gives its discount and total; the other line still lacks an
        // approved value, which keeps the approver here.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        EditText rate = row.findViewById(R.id.txt_required_rate);
        // The rate field gets focus before its text is set, as it would when a user types into it.
        rate.requestFocus();
        rate.setText("1700");
        // A rate of 1700 against 2000 gives (2000 − 1700) / 2000 = 15.00 %, and the total is 1700
        // × 90 = 153000.0.
        assertEquals("15.00", ((EditText) row.findViewById(R.id.txt_required_discount)).getText().toString());
        assertEquals("Total:153000.0", ((TextView) row.findViewById(R.id.total_value)).getText().toString());
        // The row bound again, as after scrolling away and back, keeps the rate typed for it.
        list.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1700.0", ((EditText) row.findViewById(R.id.txt_required_rate)).getText().toString());
        assertEquals("15.00", ((EditText) row.findViewById(R.id.txt_required_discount)).getText().toString());
        lines.findViewById(R.id.button_next).performClick();
        AppDriver.waitFor(() -> false);
        // Next is refused with a toast (spelled as shown) and the lines screen stays on top.
        assertEquals("Please enter required feilds", ShadowToast.getTextOfLatestToast());
        assertTrue(top(dash) instanceof SpaApprovalLines);

        // A discount for all lines begun with "." counts as 0 % until a digit follows.
        ((EditText) lines.findViewById(R.id.edit_single_discount)).setText(".");
        AppDriver.waitFor(() -> false);
        row = list.findViewHolderForAdapterPosition(0).itemView;
        // With the all-lines discount at 0 %, the first line's rate goes back to 2000.0, replacing
        // the 1700 typed earlier.
        assertEquals("2000.0", ((EditText) row.findViewById(R.id.txt_required_rate)).getText().toString());
    }

    @Test
    public void oneRequestIsApprovedAndAnotherRejected() throws Exception {
        Activity dash = AppDriver.openDashboard("E100", "Pass@100");
        // Request 501 goes through with a 10 % discount on every line; the submit screen then
        // shows the required and SPA totals and the customer's remark.
        View submit = toSubmit(dash, openRequest(dash, viewRequests(dash, 0), "501"), "10");
        assertEquals("680000.0", ((TextView) submit.findViewById(R.id.text_required_total_value)).getText().toString());
        assertEquals("666000.0", ((TextView) submit.findViewById(R.id.text_spa_total_value)).getText().toString());
        assertEquals("Competitor quote at 335 per metre", ((EditText) submit.findViewById(R.id.customer_remark)).getText().toString());
        ((EditText) submit.findViewById(R.id.approver_remark_1)).setText("Matches the competitor quote");
        assertEquals("SPA request 501 approved", decide(dash, submit, R.id.button_approve));

        // A reject with no remark is sent with an empty one; the code checks none.
        submit = toSubmit(dash, openRequest(dash, viewRequests(dash, 0), "502"), "5");
        assertEquals("SPA request 502 rejected", decide(dash, submit, R.id.button_reject));

        List<List<String>> rows = viewRequests(dash, 0);
        // The rows keep their order 501, 502, 503 after the decisions, so statuses are read by
        // index.
        assertEquals("Approved", rows.get(0).get(5));
        assertEquals("Rejected", rows.get(1).get(5));
        assertEquals("Pending", rows.get(2).get(5));

        // A decided request is not decided again; the server's answer is shown as it is.
        submit = toSubmit(dash, openRequest(dash, rows, "502"), "5");
        assertEquals("SPA request 502 is already rejected", decide(dash, submit, R.id.button_approve));
        assertEquals("Rejected", viewRequests(dash, 0).get(1).get(5));
        // The page is fetched directly, outside the app, with the auth token saved at sign-in, to
        // see the decision the server stored for 501.
        String page = read(server.baseUrl() + "/spaapprover?SPAHREFID=501&authToken=" + PreferenceStore.getInstance().getAuthToken(dash));
        assertTrue(page, page.contains("Status: Approved") && page.contains("Remark: Matches the competitor quote") && page.contains("333.0")
                && page.contains("Approver: E100"));
        page = read(server.baseUrl() + "/spaapprover?SPAHREFID=502&authToken=" + PreferenceStore.getInstance().getAuthToken(dash));
        // The empty reject remark shows as "Remark: " followed at once by the closing paragraph
        // tag.
        assertTrue(page, page.contains("Status: Rejected") && page.contains("Remark: </p>"));
    }

    @Test
    public void deepLinkOpensTheApproversPageAfterSignIn() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/spaapprover?SPAHREFID=502"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // The link must resolve to SplashActivity through the app's manifest before the flow is
        // driven.
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        HostKeyStore.install();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Advances the main looper by three seconds so the splash screen moves on to the login
        // screen, which AppDriver.next then returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity dash = AppDriver.signIn((LoginActivity) AppDriver.next(splash), "E100", "Pass@100");
        // After sign-in, the dashboard puts the approver's web view on top for the linked request.
        assertTrue(AppDriver.waitFor(() -> top(dash) instanceof SpaApproverWebViewFragment));

        String token = PreferenceStore.getInstance().getAuthToken(dash);
        String url = shadowOf((WebView) top(dash).getView().findViewById(R.id.webView)).getLastLoadedUrl();
        // The web view loads the linked URL with the session's auth token appended.
        assertEquals(server.baseUrl() + "/spaapprover?SPAHREFID=502&authToken=" + token, url);
        assertEquals("", PreferenceStore.getInstance().getCobApprovalUrl(dash));
        String page = read(url);
        assertTrue(page, page.contains("SPA Request 502") && page.contains("Capital Cables Co") && page.contains("Status: Pending"));
    }

    // ------------------------------------------------------------------ steps

    /** Opens SPA Requests from the drawer, picks a vertical in the filter and views the list's rows. */
    private static List<List<String>> viewRequests(Activity dash, Object vertical) {
        // Opens the SPA Requests filter from the drawer, applies the chosen vertical and returns
        // every row of the report that opens.
        openMenu(dash, "SPA Requests");
        assertTrue(AppDriver.waitFor(() -> top(dash) instanceof SpaFilter));
        View filter = top(dash).getView();
        XMWDropdown d = filter.findViewWithTag("BUSINESS_VERTICAL");
        // An Integer is used directly as the dropdown index; anything else is looked up by display
        // text, and a text not in the list gives -1.
        pick(d, vertical instanceof Integer ? (Integer) vertical : List.of(d.getDisplayItems()).indexOf(vertical));
        filter.findViewWithTag("SUBMIT").performClick();
        assertTrue(AppDriver.waitFor(() -> top(dash) instanceof SpaReport));
        // The ListView's adapter is a HeaderViewListAdapter, so the row data come from the adapter
        // it wraps; each item is one row's list of strings.
        Adapter rows = rows((SpaReport) top(dash));
        List<List<String>> r = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) r.add((List<String>) rows.getItem(i));
        return r;
    }

    /** Taps the row of an SPA request and waits for its header form to be filled. */
    private static View openRequest(Activity dash, List<List<String>> rows, String spaNo) {
        Adapter a = rows((SpaReport) top(dash));
        // The row's position comes from its request number in the given rows, which must be in the
        // adapter's order; a fresh row view is built for that position and clicked, and a number
        // not in the rows gives -1.
        a.getView(ids(rows).indexOf(spaNo), null, ((SpaReport) top(dash)).listView).performClick();
        assertTrue(AppDriver.waitFor(() -> top(dash) instanceof SpaApprovalHeaderForm));
        View header = top(dash).getView();
        XMWDropdown spaTerms = header.findViewWithTag("SPA_APPROVE_PAYMENT_TERM");
        // The header counts as ready only when the payment-terms dropdown starts with its
        // placeholder and REQUEST_ID shows this request, so a header left over from an earlier
        // request is not mistaken for it.
        assertTrue(AppDriver.waitFor(() -> spaTerms.getDisplayItems()[0].equals("Select Spa Payment Terms")
                && ((TextView) header.findViewWithTag("REQUEST_ID")).getText().toString().equals(spaNo)));
        return header;
    }

    private static View toLines(Activity dash, View header) {
        // Indexes 1 and 2 skip the first entry, which for the payment terms is the placeholder
        // checked in openRequest.
        pick(header.findViewWithTag("FREIGHT_TERMS"), 1);
        pick(header.findViewWithTag("SPA_APPROVE_PAYMENT_TERM"), 2);
        header.findViewWithTag("NEXT").performClick();
        assertTrue(AppDriver.waitFor(() -> top(dash) instanceof SpaApprovalLines));
        return top(dash).getView();
    }

    /** From the header through the lines (one discount for all) to the submit screen with its LME rates. */
    private static View toSubmit(Activity dash, View header, String discount) {
        View lines = toLines(dash, header);
        ((EditText) lines.findViewById(R.id.edit_single_discount)).setText(discount);
        // The pause lets the discount be applied to every line before Next is pressed.
        AppDriver.waitFor(() -> false);
        lines.findViewById(R.id.button_next).performClick();
        assertTrue(AppDriver.waitFor(() -> top(dash) instanceof SubmitSpaApproval));
        View submit = top(dash).getView();
        // The submit screen is used only once its copper rate has been filled in.
        assertTrue(AppDriver.waitFor(() -> ((TextView) submit.findViewById(R.id.txt_copper)).getText().length() > 0));
        return submit;
    }

    /** Taps Approve or Reject, reads the reply's dialog and confirms it; the approval screens close. */
    private static String decide(Activity dash, View submit, int button) {
        Dialog before = ShadowDialog.getLatestDialog();
        submit.findViewById(button).performClick();
        // Only a new dialog that is an AndroidX AlertDialog counts as the reply.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the pause the approval screens must have closed, leaving the SPA report on top.
        AppDriver.waitFor(() -> false);
        assertTrue(top(dash) instanceof SpaReport);
        return message;
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the drawer group with the given name. */
    static void openMenu(Activity dash, String name) {
        // Searches only top-level groups, unlike SalesScreensTest.open; a name that is not found
        // fails the test.
        ExpandableListView list = dash.findViewById(R.id.expandableListView);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            if (name.equals(((MenuItem2) a.getGroup(g)).getMenuName())) {
                // performItemClick expects the group's flat list position, and a freshly built
                // group view is passed as the clicked view.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                list.performItemClick(a.getGroupView(g, false, null, list), flat, a.getGroupId(g));
                return;
            }
        throw new AssertionError("no menu " + name);
    }

    /**
     * Takes the last fragment in the activity's list as the screen on top, or null when there is
     * none; this differs from SalesScreensTest.top, which reads one container.
     */
    static Fragment top(Activity a) {
        List<Fragment> f = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
        return f.isEmpty() ? null : f.get(f.size() - 1);
    }

    /** Picks an entry as the dropdown's pop-up does on OK. */
    static void pick(XMWDropdown d, int index) {
        // Fails the test when the tag found no dropdown, then sets the index and applies it
        // without opening the pop-up.
        assertNotNull(d);
        d.setSelectedItemsIndex(index);
        d.configureSelectedItem();
    }

    private static Adapter rows(SpaReport report) {
        ListView list = report.listView;
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Collects column 0 of each row, the request number, keeping row order so an index here is a
     * row position.
     */
    private static List<String> ids(List<List<String>> rows) {
        List<String> r = new ArrayList<>();
        for (List<String> row : rows) r.add(row.get(0));
        return r;
    }

    private static String read(String url) throws Exception {
        // The stream is opened with java.net.URL, outside the app's request queue, and closed by
        // try-with-resources; the whole body is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
