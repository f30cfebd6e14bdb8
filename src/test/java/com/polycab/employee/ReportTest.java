/*
 * Robolectric tests that sign in, open report screens from the dashboard's drawer menu and check
 * what those screens show, the dialogs they raise, the activities they start and the files or URLs
 * those activities point at. The static helpers form one chain: dashboard signs in, open or
 * viewReport bring a report up, and click, next and settle run the main looper until a new
 * fragment is on top with its view built. quiet waits until the `server` used by the tests has
 * gone idle, so form dropdowns are filled before pick selects from them. Several helpers record
 * the current top fragment, latest dialog or next started activity before acting, then wait for a
 * different one, so the order "capture, act, wait" must be kept. The tests compare screens against
 * the data `server` returns for each user, registry id and account.
 */
package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dratetor.draw.MenuItem2;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.activities.LoginActivity;
import com.norbetix.polycab.employee.fragments.CreditNotes;
import com.norbetix.polycab.employee.fragments.DispatchDetails;
import com.norbetix.polycab.employee.fragments.DispatchDetailsDrillDown;
import com.norbetix.polycab.employee.fragments.OrderAwaitingConfirmation;
import com.norbetix.polycab.employee.fragments.RouteMap;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.polycab.employee.fragments.ReportHorizontalScroll;
import com.norbetix.xmw.viewDraw.ComplexDotReport;
import com.norbetix.xmw.viewDraw.SimpleDotReportCardList;
import com.norbetix.xmw.viewDraw.ChartDraw;
import com.norbetix.xmw.viewDraw.SimpleWideReportExpandableView;
import com.norbetix.xmw.viewDraw.SimpleDotReportListView;
import com.norbetix.xmw.viewDraw.DocumentViewScreen;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Reports opened from the drawer menu, as a signed-in user does. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTest {
    /** Signs in and waits for the customer accounts that the report forms offer. */
    static DashBoardActivity dashboard(String user, String pw) {
        // signIn is handed the launched LoginActivity, and the activity it returns is cast to
        // DashBoardActivity, so a sign-in that lands on any other screen fails the test with a
        // ClassCastException.
        DashBoardActivity dash = (DashBoardActivity) AppDriver.signIn((LoginActivity) AppDriver.launch(), user, pw);
        // Until ListScreenState holds a child map, the accounts that the report forms offer are
        // not there, and pick would wait on or miss them.
        AppDriver.waitFor(() -> app.util.ListScreenState.getInstance().getChildMap() != null);
        return dash;
    }

    /** Clicks the drawer menu item of that name and returns the fragment it put on screen. */
    static Fragment open(DashBoardActivity dash, String name) {
        // The drawer's adapter holds MenuItem2 objects at both levels, so groups and their
        // children are both searched by menu name.
        ExpandableListAdapter a = ((ExpandableListView) dash.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        MenuItem2 item = null;
        // Both loops stop once item is set, so a matching group is taken before its children, and
        // an earlier match wins over a later one.
        for (int g = 0; g < a.getGroupCount() && item == null; g++) {
            MenuItem2 m = (MenuItem2) a.getGroup(g);
            if (name.equals(m.getMenuName())) item = m;
            for (int c = 0; c < a.getChildrenCount(g) && item == null; c++)
                if (name.equals(((MenuItem2) a.getChild(g, c)).getMenuName())) item = (MenuItem2) a.getChild(g, c);
        }
        assertNotNull("no menu item " + name, item);
        // The top fragment is recorded before the click so that next can tell the new screen apart
        // by identity, not by class.
        Fragment before = last(dash);
        // handleButtonClick is called directly with the menu item, without tapping the drawer row.
        dash.handleButtonClick(item);
        return next(dash, before);
    }

    /**
     * The fragment manager lists fragments in the order they were added, and the last is taken as
     * the one on screen; null when there are none, which next compares against like any other
     * value.
     */
    static Fragment last(DashBoardActivity dash) {
        List<Fragment> f = dash.getSupportFragmentManager().getFragments();
        return f.isEmpty() ? null : f.get(f.size() - 1);
    }

    /** Waits for another fragment than {@code before} to be on top and returns it. */
    static Fragment next(DashBoardActivity dash, Fragment before) {
        // Both parts are needed: a different instance on top, and its view created, because
        // getView is null until the fragment has built its layout. If settle times out, the
        // current top is returned anyway, and the callers' class assertions catch a screen that
        // never opened.
        settle(() -> last(dash) != before && last(dash).getView() != null);
        return last(dash);
    }

    /** Runs the main looper, letting its clock move so that layout passes run, until the condition holds or 10 s pass. */
    static boolean settle(java.util.function.BooleanSupplier condition) {
        // The deadline is wall-clock time, so ten real seconds pass however far the looper's own
        // clock is moved.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the main looper's clock by 20 ms and runs the tasks due by then, so
            // delayed posts and layout passes run as they would on a device.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // The condition is checked only after a step, so settle(() -> true) runs exactly one
            // 20 ms step, which texts and the tests use to flush pending layout.
            if (condition.getAsBoolean()) return true;
            // The short real sleep gives other threads time between steps; an interrupt is
            // recorded again on the thread, not swallowed.
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        // Most callers ignore this result and let their next assertion report the failure.
        return false;
    }

    /** Clicks a view and returns the fragment that opens on top. */
    static Fragment click(DashBoardActivity dash, View v) {
        // The top fragment is captured before the click for the same identity test as in open.
        Fragment before = last(dash);
        // performClick returns true only when the view has a click listener, so this catches a
        // view with no handler at all.
        assertTrue(v.performClick());
        return next(dash, before);
    }

    /** The message of the next alert dialog shown. */
    static String nextDialog(Runnable action) {
        // The current latest dialog (null if none yet) is kept so the wait below can spot a new
        // one by identity, even when its message repeats an earlier one.
        android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // The message is read from the new dialog only after the wait, so a dialog shown before
        // action ran is never returned.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Visible texts under a view, in screen order (list rows once laid out). */
    static List<String> texts(View v) {
        // One looper step lets adapter-backed lists lay out their rows first; otherwise list rows
        // may be absent from the result.
        settle(() -> true);
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE drops its whole subtree, so texts inside INVISIBLE or GONE
        // containers never show up.
        if (v.getVisibility() != View.VISIBLE) return;
        // This is a depth-first pre-order walk, and buttons are TextViews, so their labels are
        // collected too; empty texts are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static View withText(View root, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText takes an ArrayList, so the List is cast through Object. The framework
        // matches any view whose text contains the string, ignoring case, so the first match in
        // traversal order is returned.
        root.findViewsWithText((ArrayList<View>) (Object) found, text, View.FIND_VIEWS_WITH_TEXT);
        // The failure message lists the visible texts under root to show what was there instead.
        assertTrue("no view with text " + text + " in " + texts(root), !found.isEmpty());
        return found.get(0);
    }

    /** Opens a report form from the menu, picks the registry id and account in its dropdowns, and views the report. */
    static Fragment viewReport(DashBoardActivity dash, String menu, String registry, String account) throws Exception {
        Fragment form = open(dash, menu);
        // The form loads its choices after opening; picking before it settles would find empty
        // dropdowns.
        quiet();
        // findViewWithTag gives null when the form has no such field, and pick then does nothing.
        pick(form.getView().findViewWithTag("REGISTRY_ID"), registry);
        // Forms tag the account field as either CUSTOMER_ACCOUNT or CUSTOMER_NUMBER; both are
        // tried and the absent one is null and skipped.
        for (String tag : new String[] {"CUSTOMER_ACCOUNT", "CUSTOMER_NUMBER"}) pick(form.getView().findViewWithTag(tag), account);
        // The submit click's returned fragment is the report screen itself.
        return click(dash, form.getView().findViewWithTag("SUBMIT"));
    }

    /** Selects a dropdown's entry of that value as the dropdown's own popup does, telling its listener. */
    static void pick(XMWDropdown d, String value) throws Exception {
        // A null dropdown stands for a field the form does not have.
        if (d == null) return;
        // Waits until the value sits above index 0, because the assertion below treats index 0 as
        // not a valid pick.
        settle(() -> java.util.Arrays.asList(d.getValueItems()).indexOf(value) > 0);
        // The index is looked up again after the wait, since the items may have been replaced
        // while settling.
        int index = java.util.Arrays.asList(d.getValueItems()).indexOf(value);
        assertTrue(value + " not in " + java.util.Arrays.toString(d.getValueItems()), index > 0);
        // The index is set first and configureSelectedItem then runs on it, before the listener is
        // told, so the listener sees the dropdown already changed.
        d.setSelectedItemsIndex(index);
        d.configureSelectedItem();
        // The listener is held in the private field mItemSelectedListener and read by reflection;
        // if that field is renamed, getDeclaredField throws and the test fails.
        java.lang.reflect.Field f = XMWDropdown.class.getDeclaredField("mItemSelectedListener");
        f.setAccessible(true);
        // Only a listener that is set is called; calling it runs the form's own reaction to a
        // selection, which setting the index alone does not.
        if (f.get(d) != null) ((XMWDropdown.OnItemSelectedListener) f.get(d)).onItemSelected(d, index);
        // A selection may start new requests, so the form is allowed to settle again before the
        // next pick.
        quiet();
    }

    /** Lets the app finish fetching and drawing, as a person waits for a form to settle: until the server has had no request for a moment. */
    static void quiet() {
        // One-element arrays let the lambda update this state across polls. seen holds the last
        // answered count seen and since the time it last changed; a first count that differs from
        // -1 starts the timer at once.
        int[] seen = {-1};
        long[] since = {0};
        settle(() -> {
            // A request in progress, or any new answered request since the last poll, restarts the
            // quiet period.
            if (server.answering() || server.answered() != seen[0]) {
                seen[0] = server.answered();
                since[0] = System.currentTimeMillis();
                return false;
            }
            // Returns true once 300 ms of wall time pass with no change. For example, a last
            // answer seen at t=0 means quiet ends at the first poll after t=300 ms; settle still
            // caps the whole wait at ten seconds.
            return System.currentTimeMillis() - since[0] > 300;
        });
    }

    @Test
    public void aReportConditionAppliesOperatorsOfEqualRankLeftToRight() {
        // The tokens are 9, SUB, 3, SUB, 1. Left to right gives (9-3)-1 = 5, while right to left
        // would give 9-(3-1) = 7, so "5" proves the left-to-right order.
        assertEquals("5", new app.util2.ExpressionEvaluator(null).evaluate("9#SUB#3#SUB#1".split("#")));
    }

    @Test
    public void creditNotePdfShowsItsStatusRegeneratesAndDownloads() throws Exception {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        // Registry R1001 with account 100101 is the account whose note opens a PDF; R1002 with
        // 100201 below is the one whose note only queues generation.
        Fragment ready = viewReport(dash, "Credit Notes", "R1001", "100101");
        assertEquals(CreditNotes.class, ready.getClass());
        // The row's button is found by the string tag "0"; the wait covers rows that are bound
        // after the report is shown.
        settle(() -> find(ready.getView(), android.widget.Button.class, "0") != null);
        find(ready.getView(), android.widget.Button.class, "0").performClick();
        // Clicking starts an activity whose data URL is fetched directly; "%PDF" is the header
        // every PDF file starts with.
        Intent open = shadowOf(dash).getNextStartedActivity();
        assertTrue(open.getDataString(), fetch(open.getDataString()).startsWith("%PDF"));
        Fragment none = viewReport(dash, "Credit Notes", "R1002", "100201");
        settle(() -> find(none.getView(), android.widget.Button.class, "0") != null);
        // For the second account, the same button shows this dialog instead of starting an
        // activity.
        assertEquals("Document generation request queued.", nextDialog(() -> find(none.getView(), android.widget.Button.class, "0").performClick()));
    }

    @Test
    public void dispatchRowDrillsDownToItsDocumentsVehicleAndRouteMap() throws Exception {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment list = viewReport(dash, "Dispatch Details", "R1002", "100201");
        assertEquals(DispatchDetails.class, list.getClass());
        // The row's click handler sits on the parent of the text view holding the invoice number,
        // so the parent is clicked.
        Fragment dw = click(dash, (View) withText(list.getView(), "INV24012").getParent());
        assertEquals(DispatchDetailsDrillDown.class, dw.getClass());
        List<String> t = texts(dw.getView());
        // The drill-down lists the transporter and both generate buttons for an invoice not yet
        // ready.
        assertTrue(t.toString(), t.contains("Gujarat Carriers") && t.contains("Generate Invoice") && t.contains("Generate RTC"));
        withText(dw.getView(), "Generate Invoice").performClick();
        // String.valueOf turns a null message into "null", so a dialog without a message gives
        // false instead of throwing.
        settle(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Your tracker number"));
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The tracker number joins the INV prefix to the invoice number, followed by a progress
        // line.
        assertTrue(msg, msg.startsWith("Your tracker number: INV:INV24012\nInvoice generation is in progress"));
        // The vehicle row is the parent of its "Vehicle No" label and opens the route map.
        Fragment map = click(dash, (View) withText(dw.getView(), "Vehicle No").getParent());
        assertEquals(RouteMap.class, map.getClass());
        // The route map receives location and coordinates as string arguments, not numbers.
        assertEquals("Naroda, Ahmedabad", map.getArguments().getString("Location"));
        assertEquals("23.0707", map.getArguments().getString("Latitude"));
    }

    @Test
    public void readyDispatchInvoiceDownloads() throws Exception {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        // The permission grant and mounted storage let the download write to external storage;
        // without them nothing is saved.
        shadowOf(dash.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Invoice INV24011 under R1001 and 100101 is the one with a ready invoice, so its
        // drill-down offers Download Invoice.
        Fragment list = viewReport(dash, "Dispatch Details", "R1001", "100101");
        Fragment dw = click(dash, (View) withText(list.getView(), "INV24011").getParent());
        withText(dw.getView(), "Download Invoice").performClick();
        // The download ends by asking whether to open the file; its message is matched exactly.
        settle(() -> "Are you want to open downloaded file.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Are you want to open downloaded file.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The file is saved in a folder named after the app's name under external storage, and
        // exactly one file is expected there.
        File[] files = new File(android.os.Environment.getExternalStorageDirectory(), dash.getString(R.string.app_name)).listFiles();
        assertEquals(1, files.length);
        // ISO-8859-1 maps each byte to one character, so the binary file's header can be checked
        // as text.
        assertTrue(new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "ISO-8859-1").startsWith("%PDF"));
        // Yes hands the file to a viewer through the app's file provider.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button starts the viewer activity, which Robolectric records and
        // does not run.
        AppDriver.waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null);
        Intent open = shadowOf(dash).getNextStartedActivity();
        // A content URI, not a file path, is passed to the viewer.
        assertEquals("content", open.getData().getScheme());
        // Reading the URI back through the content resolver must give the same PDF bytes.
        assertTrue(new String(dash.getContentResolver().openInputStream(open.getData()).readAllBytes(), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void listPriceAndItemWiseSalesRowsLinkTheirItemPdf() throws Exception {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        // Each case holds the menu name, the item code and the second line of that item's cell;
        // both reports show code and second line in one TextView, joined by a newline.
        for (String[] c : new String[][] {{"List Price", "W-HR-1.5", "FR House Wire 1.5 sq mm Red 90 m"}, {"Item-wise Sales", "W-HR-1.5", "Wires"}}) {
            Fragment f = viewReport(dash, c[0], "R1001", "100101");
            assertTrue(texts(f.getView()).toString(), texts(f.getView()).contains(c[1] + "\n" + c[2]));
            // The PDF icon of the row is the ImageView tagged "0".
            find(f.getView(), android.widget.ImageView.class, "0").performClick();
            Intent open = shadowOf(dash).getNextStartedActivity();
            // The item PDF URL is the server base plus /itempdf with the item code as its query
            // value.
            assertEquals(server.baseUrl() + "/itempdf?item=" + c[1], open.getDataString());
            assertTrue(fetch(open.getDataString()).startsWith("%PDF"));
            // popBackStackImmediate removes the report at once, before the next case opens its
            // menu item.
            dash.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /** The inflated content streams of a PDF file. */
    static String pdfText(byte[] pdf) throws Exception {
        // ISO-8859-1 keeps one character per byte, so indexes into raw are also offsets into pdf.
        String raw = new String(pdf, "ISO-8859-1");
        StringBuilder out = new StringBuilder();
        // Each stream is found by ">>stream\n", the end of its dictionary plus the stream keyword;
        // its data starts nine characters on. For example, a match at 100 means data from byte 109
        // up to the endstream index.
        for (int at = raw.indexOf(">>stream\n"); at >= 0; at = raw.indexOf(">>stream\n", at + 1)) {
            // The search for endstream starts at the stream's own start, so it finds that stream's
            // end.
            int end = raw.indexOf("endstream", at);
            java.util.zip.Inflater inf = new java.util.zip.Inflater();
            // The Inflater reads zlib data, so only Flate-compressed streams decode; bytes after
            // the zlib end, such as a newline before endstream, are left unread.
            inf.setInput(pdf, at + 9, end - at - 9);
            byte[] buf = new byte[65536];
            // One inflate call into a 64 KiB buffer is made per stream, so only the first 65536
            // decoded bytes of each stream are kept.
            out.append(new String(buf, 0, inf.inflate(buf), "ISO-8859-1"));
            // Moving at to the stream's end means the next search, from end + 1, skips this
            // stream's data.
            at = end;
        }
        return out.toString();
    }

    static String fetch(String url) throws java.io.IOException {
        // openStream makes a plain GET to the URL, and try-with-resources closes the stream even
        // when reading throws.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // ISO-8859-1 keeps binary bytes one to one, so a "%PDF" prefix check works on the
            // result.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    /** The first view of that type with that tag (any tag when null) under root. */
    static <T extends View> T find(View root, Class<T> type, Object tag) {
        // Root is tested before its children, so the result is the first match in depth-first
        // pre-order. Tags are compared with equals, so the string "0" does not match an Integer
        // tag 0.
        if (type.isInstance(root) && (tag == null || tag.equals(root.getTag()))) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type, tag);
                if (v != null) return v;
            }
        // null when nothing matches; callers wait with settle until it is not null, or fail when
        // they use it.
        return null;
    }

    @Test
    public void reportWithNoRowsShowsNoRecords() {
        // For this user, this report has no rows.
        Fragment f = open(dashboard("E100", "Pass@100"), "Orders Awaiting Confirmation");
        assertEquals(OrderAwaitingConfirmation.class, f.getClass());
        // The no-records layout is shown instead of rows.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.layout_no_records).getVisibility());
        assertTrue(texts(f.getView()).contains("No records found"));
    }

    @Test
    public void wideReportShowsItsRows() {
        Fragment f = open(dashboard("E100", "Pass@100"), "Sales Order Execution");
        assertEquals(ReportHorizontalScroll.class, f.getClass());
        List<String> t = texts(f.getView());
        // Column header and cell values must both appear among the visible texts of the wide
        // report.
        assertTrue(t.toString(), t.contains("Transporter") && t.contains("INV24011") && t.contains("Deccan Roadways"));
    }

    @Test
    public void allReporteesButtonOpensTheConsolidatedVisits() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment f = open(dash, "Orders Awaiting Confirmation");
        // The consolidated visits open from the button tagged ALL_REPORTEE_REPORT on this report's
        // screen.
        Fragment visits = click(dash, f.getView().findViewWithTag("ALL_REPORTEE_REPORT"));
        assertEquals(SimpleDotReportListView.class, visits.getClass());
        List<String> t = texts(visits.getView());
        assertTrue(t.toString(), t.contains("REPORTEE VISITS") && t.contains("E500") && t.contains("Order follow-up"));
    }

    @Test
    public void consolidatedVisitsKeepToTheUsersScope() {
        // E400 sees a narrower set of visits than E100.
        DashBoardActivity dash = dashboard("E400", "Pass@400");
        Fragment f = open(dash, "Orders Awaiting Confirmation");
        SimpleDotReportListView visits = (SimpleDotReportListView) click(dash, f.getView().findViewWithTag("ALL_REPORTEE_REPORT"));
        assertEquals(1, visits.getFilteredTableRows().size());
        // Column 2 of a filtered row holds the customer name.
        assertEquals("Patel Power House", visits.getFilteredTableRows().get(0).get(2));
    }

    @Test
    public void listReportSortsByAColumnAndSearches() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment f = open(dash, "Orders Awaiting Confirmation");
        SimpleDotReportListView visits = (SimpleDotReportListView) click(dash, f.getView().findViewWithTag("ALL_REPORTEE_REPORT"));
        // The first click on the Customer header sorts so that E600's row comes first; the second
        // click reverses it, and E500 leads. Column 0 holds the employee id.
        withText(visits.getView(), "Customer").performClick();
        assertEquals("E600", visits.getFilteredTableRows().get(0).get(0));
        withText(visits.getView(), "Customer").performClick();
        assertEquals("E500", visits.getFilteredTableRows().get(0).get(0));
        // Purpose comes after the note, which has no header cell of its own.
        withText(visits.getView(), "Purpose").performClick();
        // Sorting by Purpose puts E600 first again.
        assertEquals("E600", visits.getFilteredTableRows().get(0).get(0));
        // A row's indicator shows that row's note.
        settle(() -> true);
        // withText matches any text that contains "*", so the first such view in the tree is
        // clicked.
        withText(visits.getView(), "*").performClick();
        // The indicator opens a popup whose content is a ListView whose items are MenuItems, with
        // the note as the first title.
        android.widget.ListView note = (android.widget.ListView) shadowOf(dash.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Demo of FR cables booked", ((android.view.MenuItem) note.getAdapter().getItem(0)).getTitle().toString());
        EditText search = find(visits.getView(), EditText.class, null);
        // The filter runs as the text changes, and "patel" matches "Patel Power House" regardless
        // of case, so one row is left at once.
        search.setText("patel");
        assertEquals(1, visits.getFilteredTableRows().size());
        assertTrue(texts(visits.getView()).contains("Payment collection"));
        assertTrue(!texts(visits.getView()).contains("Order follow-up"));
        // Clearing the search restores all three visits.
        search.setText("");
        assertTrue(texts(visits.getView()).containsAll(List.of("Order follow-up", "Payment collection", "New product demo")));
    }

    @Test
    public void footerButtonSubmitsTheReport() {
        // E500 is the user whose visits can be sent to a manager, so the footer shows "Your
        // manager".
        DashBoardActivity dash = dashboard("E500", "Pass@500");
        SimpleDotReportListView visits = (SimpleDotReportListView) open(dash, "My Visits");
        assertTrue(texts(visits.mainLayoutDown).contains("Your manager"));
        ((EditText) visits.mainLayoutDown.findViewWithTag("REMARK_TEXTFIELD")).setText("Please review");
        // The footer's SEND_TO_MANAGER button submits, and the dialog that follows gives the
        // result.
        assertEquals("My Visits submitted successfully", nextDialog(() -> visits.mainLayoutDown.findViewWithTag("SEND_TO_MANAGER").performClick()));
    }

    @Test
    public void cardListShowsTheCollectionAnalysis() {
        // The collection analysis opens as a card list showing category and period labels.
        Fragment f = open(dashboard("E100", "Pass@100"), "Collection Analysis");
        assertEquals(SimpleDotReportCardList.class, f.getClass());
        List<String> t = texts(f.getView());
        assertTrue(t.toString(), t.contains("CABLES") && t.contains("YTD"));
    }

    @Test
    public void wideReportExportsToPdfAndMailsIt() throws Exception {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        open(dash, "Sales Order Execution");
        // A PDF that cannot be written is reported in a toast.
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "PDF");
        // Creating the storage directory first lets the blocking file below be written.
        folder.getParentFile().mkdirs();
        // An empty file at the PDF folder's path stops that folder from being created, so writing
        // the PDF fails.
        java.nio.file.Files.write(folder.toPath(), new byte[0]);
        // clickMenuItem picks the options menu item with id 1, which starts the export.
        shadowOf(dash).clickMenuItem(1);
        // A progress dialog with this message is shown first.
        assertEquals("Please wait.Generating Pdf.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The empty action only waits for the following dialog, the mail prompt, which appears
        // even when writing failed.
        assertEquals(dash.getString(R.string.mailMsg), nextDialog(() -> { }));
        // The failure is reported in a toast whose text mentions PDF.
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("PDF"));
        // Removing the blocking file lets the second export write its PDF.
        folder.delete();

        shadowOf(dash).clickMenuItem(1);
        assertEquals("Please wait.Generating Pdf.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(dash.getString(R.string.mailMsg), nextDialog(() -> { }));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the send activity, which Robolectric records without running
        // it.
        AppDriver.waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null);
        Intent mail = shadowOf(dash).getNextStartedActivity();
        // The mail is a plain ACTION_SEND with the report name in its subject.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Sales Order Execution Pdf", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri pdf = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI readable through the app's content resolver.
        assertEquals("content", pdf.getScheme());
        String text = pdfText(dash.getContentResolver().openInputStream(pdf).readAllBytes());
        // PDF text operators wrap strings in parentheses, so cell values and the title appear as
        // "(value)" in the inflated streams.
        assertTrue(text, text.contains("(INV24013)") && text.contains("(Northern)") && text.contains("(Sales Order Execution)"));
        // The rows on screen keep their hidden values.
        assertEquals(9, ((SimpleDotReportListView) last(dash)).getFilteredTableRows().get(0).size());
    }

    @Test
    public void chatReportRowsOpenTheChatLinkAndTranscriptPdf() throws Exception {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment f = open(dash, "Chat Report");
        // The chat report opens its own fragment class, with a row for SPA 501.
        assertEquals(com.norbetix.polycab.employee.fragments.ChatHeadReport.class, f.getClass());
        assertTrue(texts(f.getView()).toString(), texts(f.getView()).contains("SPA 501 pricing"));
        // The ImageView tagged "0" opens the chat transcript PDF.
        find(f.getView(), android.widget.ImageView.class, "0").performClick();
        Intent pdf = shadowOf(dash).getNextStartedActivity();
        // Only the prefix is checked, as the URL may carry more query parameters after spaNo.
        assertTrue(pdf.getDataString(), pdf.getDataString().startsWith(server.baseUrl() + "/chatpdf?threadid=1&spaNo=501"));
        assertTrue(fetch(pdf.getDataString()).startsWith("%PDF"));
        // The TextView tagged "0" opens the chat view; the start can come later, so the wait's
        // result is asserted.
        find(f.getView(), TextView.class, "0").performClick();
        assertTrue(AppDriver.waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null));
        Intent chat = shadowOf(dash).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/chatview?threadid=1", chat.getDataString());
        // The chat page fetched from the link holds the thread's message.
        assertTrue(fetch(chat.getDataString()).contains("Please review SPA 501"));
    }

    @Test
    public void creditDetailsChartButtonDrawsTheLimitAndExposurePie() throws Exception {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        // Credit Details for R1001 and 100101 opens as a list report whose footer holds a CHART
        // button.
        SimpleDotReportListView credit = (SimpleDotReportListView) viewReport(dash, "Credit Details", "R1001", "100101");
        credit.mainLayoutDown.findViewWithTag("CHART").performClick();
        // Robolectric records started activities without running them, so ChartDraw is built from
        // the recorded intent and driven through setup by hand.
        ChartDraw chart = org.robolectric.Robolectric.buildActivity(ChartDraw.class, shadowOf(dash).getNextStartedActivity()).setup().get();
        assertEquals("Credit Limit Chart", chart.getSupportActionBar().getTitle());
        // The slices are read by reflection from the private "pie" field of the view placed in the
        // chart container.
        java.lang.reflect.Field f = GraphicalView.class.getDeclaredField("pie");
        f.setAccessible(true);
        CategorySeries pie = (CategorySeries) f.get(((ViewGroup) chart.findViewById(R.id.chart)).getChildAt(0));
        assertEquals("Remaning Credit Limit", pie.getCategory(0));
        // The two slices are 675000 and 125000, which sum to 800000; a delta of 0 demands exact
        // values.
        assertEquals(675000, pie.getValue(0), 0);
        assertEquals("Credit Exposure", pie.getCategory(1));
        assertEquals(125000, pie.getValue(1), 0);
    }

    /** Opens Recent Requests from its button under {@code from} and returns the first record's details. */
    static View firstRecent(DashBoardActivity dash, View from) {
        // The Recent Requests button opens a screen whose expand_list holds the stored requests.
        ExpandableListView list = click(dash, withText(from, "Recent Requests")).getView().findViewById(R.id.expand_list);
        // Group 0 must be expanded before its child row exists.
        list.expandGroup(0);
        // The child view is built straight from the adapter with no view to reuse, so its texts
        // and click targets are read without scrolling the list.
        return list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
    }

    @Test
    public void unsentRequestOpensAsADocumentAndItsResubmitMarksItSent() {
        DashBoardActivity dash = dashboard("E500", "Pass@500");
        View form = open(dash, "Sample Request").getView();
        ((EditText) form.findViewWithTag("CUSTOMER")).setText("Patel Power House");
        // Pointing the app at another base makes the submission miss the test server, so the
        // request stays unsent with no tracker number.
        com.norbetix.xmw.constants.XmwcsConstant.setServerBase("http://127.0.0.1:9/xmwpolycab");
        withText(form, "Submit").performClick();
        // The progress dialog is replaced or cleared once the failed attempt ends.
        settle(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof com.norbetix.xmw.customcomponents.XMWProgressDialog));
        // The real base is restored before Resubmit, so that resubmit reaches the server.
        com.norbetix.xmw.constants.XmwcsConstant.setServerBase(server.baseUrl());
        View tools = open(dash, "Visit Tools").getView();
        View record = firstRecent(dash, tools);
        // The unsent record shows its form name but no tracker number yet.
        assertTrue(texts(record).toString(), texts(record).contains("Sample Request") && !texts(record).contains("TRK1001"));
        // Clicking the record's mainLayout opens the stored request as a document with a Resubmit
        // button.
        Fragment doc = click(dash, record.findViewById(R.id.mainLayout));
        assertEquals(DocumentViewScreen.class, doc.getClass());
        assertTrue(texts(doc.getView()).toString(), texts(doc.getView()).containsAll(java.util.Arrays.asList("SAMPLE REQUEST", "Item", "Resubmit")));
        withText(doc.getView(), "Resubmit").performClick();
        // Waits until the server has a submission from E500 and the result dialog has closed.
        settle(() -> !server.submissions("E500").isEmpty() && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Recent Requests is opened again to get the record as it now stands.
        record = firstRecent(dash, tools);
        assertTrue(texts(record).toString(), texts(record).contains("TRK1001") && texts(record).contains("Sample Request submitted successfully"));
        // Once sent, the document no longer offers Resubmit.
        assertTrue(!texts(click(dash, record.findViewById(R.id.mainLayout)).getView()).contains("Resubmit"));
    }

    @Test
    public void expandableReportRowOpensItsHiddenColumns() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment f = open(dash, "Outstanding Invoices");
        assertEquals(SimpleWideReportExpandableView.class, f.getClass());
        List<String> t = texts(f.getView());
        // Days Overdue is a hidden column, not in the row's visible texts.
        assertTrue(t.toString(), t.contains("INV24001") && t.contains("Shree Ganesh Electricals") && t.contains("125000") && !t.contains("Days Overdue"));
        // The row's click target is the grandparent of the invoice text view, and its parent also
        // holds the hidden layout.
        View row = (View) withText(f.getView(), "INV24003").getParent().getParent();
        View hidden = ((View) row.getParent()).findViewById(R.id.hidden_layout);
        // A click shows the hidden columns under the row; a second click sets them to GONE again.
        row.performClick();
        t = texts(hidden);
        assertTrue(t.toString(), t.contains("Days Overdue") && t.contains("100") && t.contains("Overdue") && t.contains("210000"));
        row.performClick();
        assertEquals(View.GONE, hidden.getVisibility());
    }

    @Test
    public void complexReportGroupExpandsToItsColumns() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment f = open(dash, "Customer Sales Summary");
        assertEquals(ComplexDotReport.class, f.getClass());
        List<String> t = texts(f.getView());
        // Group headers read "Customer : <name>", and totals are shown above the groups.
        assertTrue(t.toString(), t.contains("Total Sales") && t.contains("1892550") && t.contains("Customer : Shree Ganesh Electricals"));
        ExpandableListView list = f.getView().findViewById(R.id.expand_list);
        // tap goes through the list's item click, which expands the group.
        tap(list, "Customer : Shree Ganesh Electricals");
        t = texts(list);
        // The expanded group shows the column label and that customer's values.
        assertTrue(t.toString(), t.contains("Quantity") && t.contains("2035") && t.contains("865800"));
        tap(list, "Customer : Capital Cables Co");
        assertTrue(list.isGroupExpanded(0) && !list.isGroupExpanded(2));
    }

    /** Taps the shown list item holding that text, as a finger on the row does. */
    static void tap(android.widget.AbsListView list, String text) {
        // Only rows laid out on screen are searched; child i is at adapter position first visible
        // position + i.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) {
                int at = list.getFirstVisiblePosition() + i;
                // performItemClick runs the list's own item click handling, which on an
                // ExpandableListView expands or collapses groups; performClick on the row would
                // not.
                list.performItemClick(list.getChildAt(i), at, list.getItemIdAtPosition(at));
                return;
            }
        // The error lists the texts of the visible rows when no row holds the text.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }
}
