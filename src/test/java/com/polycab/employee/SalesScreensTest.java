/*
 * Drives the dashboard's report and onboarding screens under Robolectric. Each test signs in,
 * opens a drawer entry by name, fills dropdowns and text fields found by view tag, submits, and
 * reads the visible texts of the screen that opens. Most waits follow one pattern: remember the
 * current top fragment or latest dialog, act, then poll until it is a different object. settle
 * adds a fixed 1.5 s wait for replies still under way. texts flattens a screen into its visible
 * strings in layout order, so a figure can be read as the text right after its label.
 */
package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.dratetor.draw.MenuItem2;
import app.util.ListScreenState;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.customcomponents.XMWDropdown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The sales, outstanding, stock and customer screens, each reached from the app's start through the drawer menu. */
@RunWith(RobolectricTestRunner.class)
public class SalesScreensTest extends AppTest {
    /**
     * Signs in and blocks until ListScreenState holds child items; the assertion fails the test if
     * they never arrive, so every test starts after that first load.
     */
    static DashBoardActivity dashboard(String user, String password) {
        DashBoardActivity dash = AppDriver.openDashboard(user, password);
        assertTrue("accounts never arrived", AppDriver.waitFor(() -> ListScreenState.getInstance().getChildItems() != null));
        return dash;
    }

    /** Clicks the drawer entry of that name and returns the screen it opens. */
    static Fragment open(DashBoardActivity dash, String menuName) {
        ExpandableListAdapter a = ((ExpandableListView) dash.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        MenuItem2 item = null;
        // Every group and every child is scanned with no early exit, so if two entries share the
        // name, the last one in drawer order is the one clicked.
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (((MenuItem2) a.getGroup(g)).getMenuName().equals(menuName)) item = (MenuItem2) a.getGroup(g);
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (((MenuItem2) a.getChild(g, c)).getMenuName().equals(menuName)) item = (MenuItem2) a.getChild(g, c);
        }
        assertNotNull("no menu entry " + menuName, item);
        // The screen before the click is kept so replacement can be detected by identity; the
        // wait's result is ignored, so if nothing new appears the old fragment is returned and the
        // caller's class check fails instead.
        Fragment before = top(dash);
        dash.handleButtonClick(item);
        AppDriver.waitFor(() -> top(dash) != before);
        // Gives the new form's own loads time to arrive before the caller starts using it.
        settle();
        return top(dash);
    }

    /** Lets the replies that are still under way arrive. */
    static void settle() {
        // The condition only becomes true after 1500 ms of wall-clock time, so waitFor keeps
        // polling for that long whatever else happens.
        long end = System.currentTimeMillis() + 1500;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
        ReportTest.quiet();
    }

    /**
     * Returns the fragment currently in menu_detail_container, or null when none is there; callers
     * compare it by identity to notice that the screen changed.
     */
    static Fragment top(DashBoardActivity dash) {
        return dash.getSupportFragmentManager().findFragmentById(R.id.menu_detail_container);
    }

    /** Opens a dropdown and taps the entry whose text starts with text. */
    static void choose(View root, String tag, String text) {
        XMWDropdown dd = root.findViewWithTag(tag);
        // The entries may be filled by a reply after the form appears, so this waits until one
        // starts with the text; the prefix match lets callers pass only the start of an entry.
        AppDriver.waitFor(() -> dd.getDisplayItems() != null && java.util.Arrays.stream(dd.getDisplayItems()).anyMatch(x -> x.startsWith(text)));
        dd.findViewById(R.id.rightSide).performClick();
        // The pop-up is taken to be the newest dialog Robolectric has recorded, so the click above
        // must be what opened it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no list for " + tag, d != null && d.isShowing());
        // The first ListView found in the dialog's view tree is taken to hold the entries.
        ListView list = find(d.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++)
            if (((String) list.getItemAtPosition(i)).startsWith(text)) {
                // The position is passed as both position and id, and only the first matching
                // entry is chosen; settle then lets any loads set off by the choice arrive, such
                // as the account list being refilled for a new registry.
                list.performItemClick(list.getChildAt(i), i, i);
                settle();
                return;
            }
        // With no match, the error lists every entry the dialog offered, so a failure shows what
        // was actually on offer.
        List<Object> all = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) all.add(list.getItemAtPosition(i));
        throw new AssertionError("no " + text + " in " + tag + " " + all );
    }

    /**
     * Depth-first, pre-order search: it returns v itself when it matches, else the first match
     * among its descendants, or null when there is none.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Presses the form's button and waits for the screen it opens. */
    static Fragment submit(DashBoardActivity dash, Fragment form, String tag) {
        Fragment before = top(dash);
        form.getView().findViewWithTag(tag).performClick();
        // Also waits for the new fragment's view to exist so callers can read it at once; if no
        // new screen appears, the old one is returned.
        AppDriver.waitFor(() -> top(dash) != before && top(dash).getView() != null);
        return top(dash);
    }

    /**
     * setText runs the field's text watchers as typing would, which is what sets off the PAN check
     * in the onboarding tests.
     */
    static void type(View root, String tag, String text) {
        ((android.widget.EditText) root.findViewWithTag(tag)).setText(text);
    }

    /**
     * Reads the message of the latest AlertDialog Robolectric recorded; it throws a
     * NullPointerException if no alert dialog has been shown.
     */
    static String shownMessage() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static List<String> texts(Fragment f) {
        return texts(f.getView());
    }

    /**
     * Collects visible, non-empty TextView texts in pre-order. Tests rely on this order, for
     * example reading "210000" as the text right after "Total Outstanding".
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts inside a hidden
        // container are left out even when the children themselves are visible.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void overdueForACustomer() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment form = open(dash, "Overdue");
        assertEquals("OverdueForm", form.getClass().getSimpleName());
        choose(form.getView(), "REGISTRY_ID", "R1001-Shree Ganesh");
        // Going back to the placeholder registry must reset the account dropdown to its own
        // placeholder only, so accounts of the first registry are not left on offer.
        choose(form.getView(), "REGISTRY_ID", "Select Registry ID");
        assertEquals(List.of("Select Customer Account"), List.of(((XMWDropdown) form.getView().findViewWithTag("CUSTOMER_ACCOUNT")).getDisplayItems()));
        // The registry is chosen again so the account list is refilled before an account is
        // picked.
        choose(form.getView(), "REGISTRY_ID", "R1001-Shree Ganesh");
        choose(form.getView(), "CUSTOMER_ACCOUNT", "CABLES");
        Fragment report = submit(dash, form, "SUBMIT");
        assertTrue(texts(report).toString(), texts(report).contains("340000"));

        // Payment Outstanding opens the same OverdueForm class as Overdue; here it is filled with
        // registry R1002 and the WIRES account.
        form = open(dash, "Payment Outstanding");
        assertEquals("OverdueForm", form.getClass().getSimpleName());
        choose(form.getView(), "REGISTRY_ID", "R1002-Patel");
        choose(form.getView(), "CUSTOMER_ACCOUNT", "WIRES");
        report = submit(dash, form, "SUBMIT");
        List<String> t = texts(report);
        // The total is read as the text that comes right after its label in layout order.
        assertEquals("210000", t.get(t.indexOf("Total Outstanding") + 1));
        assertTrue(t.contains("INV24003"));
        assertFalse(t.contains("INV24002"));
    }

    @Test
    public void salesOrderPendencyAndDispatchDetails() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment form = open(dash, "Sales Order Pendency");
        assertEquals("SalesOrderPendency", form.getClass().getSimpleName());
        choose(form.getView(), "REGISTRY_ID", "R1001-Shree Ganesh");
        choose(form.getView(), "CUSTOMER_ACCOUNT", "WIRES");
        Fragment report = submit(dash, form, "SUBMIT");
        assertTrue(texts(report).toString(), texts(report).containsAll(java.util.Arrays.asList("150", "60")));

        // Dispatch Details reuses the SalesOrderPendency form but is submitted with only a
        // registry chosen, and the screen it opens is a DispatchDetails report.
        form = open(dash, "Dispatch Details");
        assertEquals("SalesOrderPendency", form.getClass().getSimpleName());
        choose(form.getView(), "REGISTRY_ID", "R1002-Patel");
        report = submit(dash, form, "SUBMIT");
        assertEquals("DispatchDetails", report.getClass().getSimpleName());
        assertTrue(texts(report).contains("INV24012"));
        assertFalse(texts(report).contains("INV24011"));
    }

    @Test
    public void salesComparisonShowsGrowth() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment form = open(dash, "Sales Comparison");
        assertEquals("CustomCompareFormGrowthIndicator", form.getClass().getSimpleName());
        Fragment report = submit(dash, form, "SUBMIT_BTN");
        assertEquals("CustomCompareReportGrowthIndicator", report.getClass().getSimpleName());
        // 23.6% is another figure in the same report, waited for as a sign that the replies have
        // been drawn. The checked 47.0% is (438000 − 298000) / 298000 = 0.4698, shown to one
        // decimal.
        AppDriver.waitFor(() -> texts(report).contains("23.6%"));
        // Capital Cables: 438000 in the chosen month against 298000 a year before.
        assertTrue(texts(report).toString(), texts(report).containsAll(java.util.Arrays.asList("438000", "298000", "47.0%")));
    }

    @Test
    public void businessVerticalQuantityAndValue() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment form = open(dash, "Business Vertical Sales");
        assertEquals("CustomerCompareFormQuantityValue", form.getClass().getSimpleName());
        Fragment report = submit(dash, form, "SUBMIT_BTN");
        assertEquals("CustomerCompareReportQuantityValue", report.getClass().getSimpleName());
        // The three columns arrive as three replies; today's cables: 500 units worth 185000.
        AppDriver.waitFor(() -> {
            List<String> c = texts(report);
            // Without the contains check, indexOf would give -1 and get(0) would read the first
            // text instead; the wait ends once the quantity reply has filled the Cables row.
            return c.contains("Cables") && "500".equals(c.get(c.indexOf("Cables") + 1));
        });
        List<String> t = texts(report);
        // A row's texts follow its label in column order: quantity at +1, value at +2.
        assertEquals("500", t.get(t.indexOf("Cables") + 1));
        assertEquals("185000", t.get(t.indexOf("Cables") + 2));
    }

    @Test
    public void businessVerticalSales() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment form = open(dash, "Vertical-wise Sales");
        assertEquals("BusinessVerticalSalesForm", form.getClass().getSimpleName());
        // Only the West region is chosen, so the report must leave out any vertical that region
        // has no figures for.
        choose(form.getView(), "REGION", "West");
        Fragment report = submit(dash, form, "SUBMIT_BTN");
        assertEquals("BusinessVerticalSalesReport", report.getClass().getSimpleName());
        AppDriver.waitFor(() -> texts(report).contains("Total"));
        settle(); // each column has its own reply
        // Today the West sold 185000 of cables and 237000 in all; it has no FMEG customers.
        List<String> t = texts(report);
        assertEquals("185000", t.get(t.indexOf("Cables") + 1));
        assertEquals("237000", t.get(t.indexOf("Total") + 1));
        assertFalse(t.contains("FMEG"));
    }

    @Test
    public void salesAgainstLastYear() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment form = open(dash, "Sales vs Last Year");
        assertEquals("SalesComparisonForm", form.getClass().getSimpleName());
        Fragment report = submit(dash, form, "SUBMIT_BTN");
        assertEquals("SalesComparisonReport", report.getClass().getSimpleName());
        AppDriver.waitFor(() -> texts(report).contains("Capital Cables Co"));
        settle();
        // Capital Cables: 438000 in the last 30 days, 298000 in the same days a year before.
        List<String> t = texts(report);
        // The three texts after the customer's name are compared in screen order; in this data the
        // middle one is "0.0".
        assertEquals(java.util.Arrays.asList("438000", "0.0", "298000"), t.subList(t.indexOf("Capital Cables Co") + 1, t.indexOf("Capital Cables Co") + 4));
    }

    @Test
    public void tsiReportsFromTheirForms() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment form = open(dash, "Credit Notes");
        assertEquals("TSIForm", form.getClass().getSimpleName());
        // The form's own lists: no account before a registry is picked.
        assertEquals(List.of("Select Customer Account"), List.of(((XMWDropdown) form.getView().findViewWithTag("CUSTOMER_NUMBER")).getValueItems()));
        choose(form.getView(), "REGISTRY_ID", "R1003-Capital");
        // The account list belongs to the registry chosen just above, so the account is picked
        // only after it.
        choose(form.getView(), "CUSTOMER_NUMBER", "100301");
        Fragment report = submit(dash, form, "SUBMIT");
        assertEquals("CreditNotes", report.getClass().getSimpleName());
        assertTrue(texts(report).contains("CN5003"));
        assertFalse(texts(report).contains("CN5001"));

        form = open(dash, "Customer Collection");
        assertEquals("TSIForm", form.getClass().getSimpleName());
        choose(form.getView(), "REGISTRY_ID", "R1001-Shree Ganesh");
        choose(form.getView(), "CUSTOMER_NUMBER", "100102");
        report = submit(dash, form, "SUBMIT");
        assertTrue(texts(report).toString(), texts(report).contains("90000"));
    }

    @Test
    public void inventoryStockOfAPlant() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment form = open(dash, "Inventory Stock");
        assertEquals("InventoryForm", form.getClass().getSimpleName());
        choose(form.getView(), "ORGANIZATION_NAME", "Halol");
        Fragment report = submit(dash, form, "SUBMIT");
        assertTrue(texts(report).toString(), texts(report).contains("6300"));
    }

    @Test
    public void customerOnboardingChecksThePan() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment form = open(dash, "Customer Onboarding");
        assertEquals("COBInititationForm", form.getClass().getSimpleName());
        View v = form.getView();
        // Typing the PAN sets off a check whose answer arrives as a new dialog, so the previous
        // latest dialog is kept in order to wait for a different one.
        Dialog before = ShadowDialog.getLatestDialog();
        type(v, "CUSTOMER_PAN", "AAACS1234K");
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("Pan number already exists", shownMessage());
        // After a refused PAN the submit button is hidden; it shows again once a PAN is reported
        // available.
        assertEquals(View.GONE, v.findViewWithTag("SUBMIT_BTN").getVisibility());

        // The refusal dialog becomes the reference for the next wait, since the second check also
        // answers with a dialog.
        Dialog refused = ShadowDialog.getLatestDialog();
        type(v, "CUSTOMER_PAN", "AAPCN4321Q");
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != refused);
        assertEquals("Pan number is available", shownMessage());
        assertEquals(View.VISIBLE, v.findViewWithTag("SUBMIT_BTN").getVisibility());
        choose(v, "TITLE", "Mr.");
        type(v, "FIRST_NAME", "Ravi");
        type(v, "LAST_NAME", "Menon");
        type(v, "MOBILE_NO", "9811122233");
        type(v, "EMAIL_ADDRESS", "ravi@menon.example");
        type(v, "COMPANY_NAME", "Menon Electricals");
        type(v, "SALES_PERSON", "E500");
        Dialog available = ShadowDialog.getLatestDialog();
        v.findViewWithTag("SUBMIT_BTN").performClick();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != available);
        // The reply to submitting is read from the text_message view of the new dialog rather than
        // through shownMessage. Only the prefix is checked, so the reference after COB is not tied
        // to one value.
        String message = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString();
        assertTrue(message, message.startsWith("Customer onboarding initiated with reference COB"));
    }

    @Test
    public void comparisonOfOneVerticalShowsADecline() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        Fragment form = open(dash, "Sales Comparison");
        choose(form.getView(), "LOB", "Cables");
        Fragment report = submit(dash, form, "SUBMIT_BTN");
        // The percentages arrive with later replies, so this waits until more than two texts
        // ending in % are shown.
        AppDriver.waitFor(() -> texts(report).contains("Shree Ganesh Electricals") && texts(report).stream().filter(x -> x.endsWith("%")).count() > 2);
        List<String> t = texts(report);
        // Cables only: Shree Ganesh sold 185000 against 210000 a year before, down 11.9%; Capital's 412000 against 298000 is up 38.3%.
        int shree = t.indexOf("Shree Ganesh Electricals"), capital = t.indexOf("Capital Cables Co");
        // The decline is (185000 − 210000) / 210000 = −0.119, compared without a sign as 11.9%,
        // and the arrow checked below carries the direction. The other customer's rise at +4 is
        // (412000 − 298000) / 298000 = 0.3826, shown as 38.3%.
        assertEquals(java.util.Arrays.asList("185000", "296000", "210000", "11.9%"), t.subList(shree + 1, shree + 5));
        assertEquals("38.3%", t.get(capital + 4));
        assertFalse(t.contains("Patel Power House"));
        android.widget.ListView rows = report.getView().findViewById(R.id.reportListView);
        // The last row is only a fallback; the loop replaces it with the row whose texts contain
        // the customer, so the arrow is checked on that row.
        View shreeRow = rows.getChildAt(rows.getChildCount() - 1);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains("Shree Ganesh Electricals")) shreeRow = rows.getChildAt(i);
        android.graphics.drawable.Drawable arrow = ((android.widget.ImageView) shreeRow.findViewWithTag("columnTitle4")).getDrawable();
        // getCreatedFromResId tells which drawable resource the image was loaded from;
        // downward_arrow is expected for the decline.
        assertEquals(R.drawable.downward_arrow, org.robolectric.Shadows.shadowOf(arrow).getCreatedFromResId());
    }

    @Test
    public void onboardingIsRefusedWithoutANameOrWithABadEmail() {
        DashBoardActivity dash = dashboard("E100", "Pass@100");
        View v = open(dash, "Customer Onboarding").getView();
        Dialog before = ShadowDialog.getLatestDialog();
        type(v, "CUSTOMER_PAN", "AAPCN4321Q");
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        choose(v, "TITLE", "Ms.");
        type(v, "LAST_NAME", "Menon");
        type(v, "MOBILE_NO", "9811122233");
        type(v, "EMAIL_ADDRESS", "ravi.menon");
        type(v, "COMPANY_NAME", "Menon Electricals");
        type(v, "SALES_PERSON", "E500");
        Dialog available = ShadowDialog.getLatestDialog();
        v.findViewWithTag("SUBMIT_BTN").performClick();
        // No reply dialog is expected, so a fixed settle is used instead of waiting for a change.
        settle();
        assertEquals("Enter First Name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the PAN availability one, so no reply dialog followed the
        // refused submit.
        assertTrue("sent without a first name", ShadowDialog.getLatestDialog() == available);

        type(v, "FIRST_NAME", "Ravi");
        v.findViewWithTag("SUBMIT_BTN").performClick();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != available);
        // With the first name filled in, the e-mail format is checked next, and its refusal comes
        // as a dialog rather than a toast.
        assertEquals("Please enter a valid e-mail address", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString());
    }
}
