/*
 * Drives the app's form screens end to end under Robolectric by tapping the real widgets. Each
 * test signs in through open, which lands on a drawer menu path, and then fills fields with pick,
 * pickDay and lookUp. It then submits and checks dialog texts, toasts, screen texts, started
 * intents or what the inherited test server recorded. The helpers share no fields: they read the
 * fragment in menu_detail_container through shown and the latest dialog through ShadowDialog. Each
 * form helper needs the view of the shown fragment, so open or click must run before
 * shown(dash).getView() is taken.
 */
package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import com.norbetix.calendarview.CalendarAdapter;
import com.norbetix.calendarview.CalendarMonthView;
import com.norbetix.xmw.customcomponents.XMWDateField;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWSearchField;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import app.dratetor.draw.MenuItem2;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class FormEngineTest extends AppTest {
    /**
     * Runs before every test, so each one starts with the property set.
     */
    @Before
    public void realSpinnerSelection() {
        // spinners notify on a real selection change only, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void clearSpinnerSelection() {
        // System properties are process-wide, so the setting is removed after each test and does
        // not reach later test classes run in the same process.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Signs in and clicks the drawer item path (group, then child when given); returns the dashboard. */
    static DashBoardActivity open(String user, String pw, String group, String child) {
        // The cast holds only if signIn ends on the dashboard; a failed sign-in surfaces here as a
        // ClassCastException.
        DashBoardActivity dash = (DashBoardActivity) AppDriver.signIn((LoginActivity) AppDriver.launch(), user, pw);
        // the dashboard's replies arrive, its scheme pop-up shows a second later and is closed
        AppDriver.waitFor(() -> false);
        // Advances the main looper's clock by 2 s, so the pop-up that is delayed by a second is
        // posted before the check below.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The pop-up is dismissed only when a dialog exists; otherwise the drawer is used as is.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        return click(dash, group, child);
    }

    /**
     * Clicks the first drawer group whose menu name equals group, then every child under it whose
     * name equals child. Positions come from the flattened list, which is what performItemClick
     * expects. A null child clicks only the group. A child name that matches nothing raises no
     * error: the method still waits and returns the dashboard.
     */
    static DashBoardActivity click(DashBoardActivity dash, String group, String child) {
        ExpandableListView list = dash.findViewById(R.id.expandableListView);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (!group.equals(((MenuItem2) a.getGroup(g)).getMenuName())) continue;
            // The packed group position is turned into the row index the expandable list shows.
            int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
            // Clicking an expanded group would collapse it, so the click is made only when the
            // group is closed.
            if (!list.isGroupExpanded(g)) list.performItemClick(a.getGroupView(g, false, null, list), pos, a.getGroupId(g));
            if (child != null)
                for (int c = 0; c < a.getChildrenCount(g); c++)
                    if (child.equals(((MenuItem2) a.getChild(g, c)).getMenuName())) {
                        // Computed after the group is expanded, so that the child has a row in the
                        // flattened list.
                        pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                        list.performItemClick(a.getChildView(g, c, false, null, list), pos, a.getChildId(g, c));
                    }
            // Leaves 3 s of real time for the opened screen's network replies before the caller
            // reads it.
            settle(3000);
            return dash;
        }
        // Reached only when no group name equals group.
        throw new AssertionError("no menu item " + group);
    }

    /** Runs the main looper for ms of real time, as network replies come in. */
    static void settle(long ms) {
        // The deadline is fixed before waiting. For example, settle(3000) keeps the condition
        // false for about 3 s of wall time, whatever the app does meanwhile.
        long end = System.currentTimeMillis() + ms;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
    }

    static Fragment shown(DashBoardActivity dash) {
        // Returns null when nothing is in the container; the tests call getView on the result
        // without a check.
        return dash.getSupportFragmentManager().findFragmentById(R.id.menu_detail_container);
    }

    /** Views under root (root included) that pass the test, in tree order. */
    static List<View> views(View root, Predicate<View> test) {
        // Walks the tree depth-first, root first and then children in index order. For example, a
        // layout holding TextView A and a frame that wraps TextView B yields [A, B] when testing
        // for TextView, so get(0) is the first match in that order.
        List<View> r = new ArrayList<>();
        if (test.test(root)) r.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) r.addAll(views(((ViewGroup) root).getChildAt(i), test));
        return r;
    }

    static View text(View root, String text) {
        // contentEquals compares the whole text, so "Submit" does not match a view showing
        // "Submitted".
        List<View> v = views(root, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
        if (v.isEmpty()) throw new AssertionError("no view showing " + text);
        // When several views show the same text, the first in tree order wins.
        return v.get(0);
    }

    static View dialogView() {
        // Only the latest dialog is searched; an older dialog that is still showing is ignored.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog showing");
        // The decor view covers the whole dialog window, title and buttons included.
        return d.getWindow().getDecorView();
    }

    static List<String> dialogTexts() {
        List<String> t = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty list rather than failing, so the method can be polled inside waitFor
        // conditions.
        if (d == null || !d.isShowing()) return t;
        // isShown also requires every ancestor to be visible. Buttons are TextViews, so their
        // labels are collected too.
        for (View v : views(dialogView(), x -> x instanceof TextView && x.isShown())) t.add(((TextView) v).getText().toString());
        return t;
    }

    /** Opens a dropdown's popup and taps the entry showing label. */
    static void pick(View form, String tag, String label) {
        // The generic result is cast to XMWDropdown on assignment; a view of another type under
        // that tag fails with a ClassCastException.
        XMWDropdown d = form.findViewWithTag(tag);
        // Tapping the rightSide child of the dropdown opens its popup list.
        d.findViewById(R.id.rightSide).performClick();
        // The first ListView found in the popup is taken as the entry list.
        ListView list = (ListView) views(dialogView(), x -> x instanceof ListView).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (label.equals(list.getAdapter().getItem(i))) {
                // A fresh row is built, with no convertView, to serve as the clicked view;
                // position and id are both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // The condition is already true, so this waits no longer than waitFor's first
                // check.
                AppDriver.waitFor(() -> true);
                return;
            }
        throw new AssertionError("no entry " + label);
    }

    /** Taps the date field and picks the given day of the current month in the calendar. */
    static void pickDay(View form, String tag, int day) {
        ((XMWDateField) form.findViewWithTag(tag)).performClick();
        AppDriver.waitFor(() -> true);
        View d = dialogView();
        // The dialog is measured at 1080 px wide and at most 1920 px high, then laid out at that
        // size, so the calendar's month views have a size before their cells are read.
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        d.layout(0, 0, 1080, d.getMeasuredHeight());
        // Calendar.MONTH is zero-based, the same as the values getMonth gives, so the two are
        // compared directly.
        int month = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH);
        for (View v : views(d, x -> x instanceof CalendarMonthView)) {
            CalendarMonthView m = (CalendarMonthView) v;
            // Month views for other months are skipped.
            if (m.getMonth().get(java.util.Calendar.MONTH) != month) continue;
            // Days of neighbouring months can share a month's grid. Both the cell's own month and
            // its day are compared, so a trailing 30 from the previous month is not taken for day
            // 30.
            for (int i = 0; i < m.getAdapter().getCount(); i++) {
                View cell = m.getAdapter().getView(i, null, m);
                // Each cell built by the adapter carries its CalendarDay as the view tag.
                CalendarAdapter.CalendarDay cd = (CalendarAdapter.CalendarDay) cell.getTag();
                if (cd.getDate().get(java.util.Calendar.MONTH) == month && cd.getDate().get(java.util.Calendar.DAY_OF_MONTH) == day) {
                    m.performItemClick(cell, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** Picks "Search" in a search field, searches for text and taps the result row containing hit. */
    static void lookUp(View form, String tag, String text, String hit) {
        XMWSearchField field = form.findViewWithTag(tag);
        // Calls the field's selection listener directly with position and id 1, with no row view,
        // as if the entry at index 1 ("Search") were chosen.
        field.getOnItemSelectedListener().onItemSelected(field, null, 1, 1);
        AppDriver.waitFor(() -> true);
        ((EditText) dialogView().findViewWithTag("SEARCH_TEXT_FIELD_ID")).setText(text);
        // Takes the first visible plain button. Check boxes, switches and radio buttons are
        // excluded because they extend Button.
        View search = views(dialogView(), x -> x instanceof android.widget.Button && !(x instanceof android.widget.CompoundButton) && x.isShown()).get(0);
        search.performClick();
        // The results list exists only after the search reply, so the wait lasts until a ListView
        // appears in the dialog.
        AppDriver.waitFor(() -> !views(dialogView(), x -> x instanceof ListView).isEmpty());
        ListView list = (ListView) views(dialogView(), x -> x instanceof ListView).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().contains(hit)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        throw new AssertionError("no result " + hit);
    }

    @Test
    public void simpleFormIsFilledAndSubmitted() {
        DashBoardActivity dash = open("E500", "Pass@500", "Customer Visits", "Record Visit");
        View form = shown(dash).getView();
        pick(form, "REGISTRY_ID", "Patel Power House");
        pick(form, "PURPOSE", "Payment follow-up");
        pickDay(form, "VISIT_DATE", 1);
        lookUp(form, "PRODUCT", "1.5", "W-HR-1.5");
        // The required fields are the two dropdowns, the date and the product; they are all filled
        // above.
        text(form, "Submit").performClick();
        AppDriver.waitFor(() -> dialogTexts().toString().contains("submitted"));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Customer Visit submitted successfully"));
        assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("Doc Number : TRK"));
        List<String> t = AppDriver.screenTexts(dash);
        java.util.Calendar c = java.util.Calendar.getInstance();
        // The date is shown as day/month/year without zero padding. Month gets 1 added because
        // Calendar.MONTH counts from 0, so day 1 of the fourth month gives "1/4/" followed by the
        // year.
        assertTrue(t.toString(), t.contains("1/" + (c.get(java.util.Calendar.MONTH) + 1) + "/" + c.get(java.util.Calendar.YEAR)));
        // The product line is the full name of the search hit that was picked.
        assertTrue(t.toString(), t.contains("FR House Wire 1.5 sq mm Red 90 m"));
    }

    @Test
    public void submittingWithARequiredFieldEmptyIsStopped() {
        DashBoardActivity dash = open("E500", "Pass@500", "Customer Visits", "Record Visit");
        View form = shown(dash).getView();
        // Submit is tapped with no field filled in.
        text(form, "Submit").performClick();
        // If validation stops the submit, no dialog ever shows and this wait runs to waitFor's
        // limit.
        AppDriver.waitFor(() -> !dialogTexts().isEmpty());
        // The missing field is reported as a toast naming Customer, not as a dialog.
        assertEquals("Please fill in Customer", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dialogTexts().toString(), dialogTexts().isEmpty());
    }

    @Test
    public void buttonFormOpensASubMenuWhoseButtonsLaunch() {
        // Visit Tools opens a menu screen of buttons, not a form.
        DashBoardActivity dash = open("E500", "Pass@500", "Customer Visits", "Visit Tools");
        assertEquals(com.norbetix.xmw.viewDraw.MenuScreen.class, shown(dash).getClass());
        View menu = shown(dash).getView();
        List<String> t = AppDriver.screenTexts(dash);
        assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("VISIT TOOLS", "Record Visit", "Visit Guidelines", "Mail Support", "Brochure", "Recent Requests")));
        // The shadow records the activities started from the dashboard; getNextStartedActivity
        // hands them out one at a time, in order.
        org.robolectric.shadows.ShadowActivity sa = org.robolectric.Shadows.shadowOf(dash);
        text(menu, "Visit Guidelines").performClick();
        android.content.Intent view = sa.getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        // The link carries the test server's base URL and a language parameter.
        assertEquals(server.baseUrl() + "/terms?lang=en", view.getDataString());
        text(menu, "Mail Support").performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, so the mail fields are read
        // from the inner intent.
        android.content.Intent mail = sa.getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("support@example.test", mail.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("Customer Name: Farah Khan"));
        text(menu, "Brochure").performClick();
        // Brochure starts no activity, so nothing is waiting in the shadow's queue.
        assertEquals(null, sa.getNextStartedActivity());
        text(menu, "Record Visit").performClick();
        // The Record Visit button replaces the menu with the visit form in the same container.
        AppDriver.waitFor(() -> shown(dash) instanceof com.norbetix.xmw.viewDraw.SimpleDrateTor);
        assertTrue(AppDriver.screenTexts(dash).toString(), AppDriver.screenTexts(dash).contains("CUSTOMER VISIT"));
    }

    @Test
    public void pickedPhotoIsUploadedAsMultipart() throws Exception {
        DashBoardActivity dash = open("E500", "Pass@500", "Customer Visits", "Record Visit");
        View form = shown(dash).getView();
        // Tapping the main section of the PHOTO field opens a dialog listing the ways to attach a
        // file.
        form.findViewWithTag("PHOTO").findViewById(R.id.main_section).performClick();
        AppDriver.waitFor(() -> true);
        ListView items = (ListView) views(dialogView(), x -> x instanceof ListView).get(0);
        // Picks the entry at index 1, using a freshly built row as the clicked view.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        // The picker fragment is looked up by tag after the click, because the result has to be
        // delivered to it directly.
        androidx.fragment.app.Fragment picker = dash.getSupportFragmentManager().findFragmentByTag("TransparentFragmentPickImage");
        assertEquals(android.content.Intent.ACTION_PICK, org.robolectric.Shadows.shadowOf(dash).getNextStartedActivityForResult().intent.getAction());
        java.io.File photo = java.io.File.createTempFile("shop", ".jpg");
        byte[] bytes = "JPEG test bytes".getBytes("UTF-8");
        java.nio.file.Files.write(photo.toPath(), bytes);
        // Delivers the pick result straight to the fragment: request code 9, RESULT_OK and the
        // temp file's Uri, as the platform would after the gallery closes.
        picker.onActivityResult(9, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        AppDriver.waitFor(() -> "File attached successfully".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("File attached successfully", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Downloads what the server stored under UFM1001 and compares it byte for byte with the
        // written file, so the upload has to carry the file's content unchanged.
        java.net.URLConnection c = new java.net.URL(server.baseUrl() + "/xmwdwn?fname=UFM1001").openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            assertTrue(java.util.Arrays.equals(bytes, in.readAllBytes()));
        }
        assertTrue(AppDriver.screenTexts(dash).toString(), AppDriver.screenTexts(dash).toString().contains(".jpg"));
        pick(form, "REGISTRY_ID", "Patel Power House");
        pick(form, "PURPOSE", "Payment follow-up");
        text(form, "Submit").performClick();
        AppDriver.waitFor(() -> dialogTexts().toString().contains("submitted"));
        // The submitted record holds the file's server id, not its bytes.
        assertEquals("UFM1001", server.submitted("E500").get(0).get("photo").getAsString());
    }

    @Test
    public void addRowFormAddsAndRemovesRows() {
        DashBoardActivity dash = open("E500", "Pass@500", "Customer Visits", "Sample Request");
        assertEquals(com.norbetix.xmw.viewDraw.AddRowDrateTor.class, shown(dash).getClass());
        View form = shown(dash).getView();
        android.widget.TableLayout table = (android.widget.TableLayout) views(form, x -> x instanceof android.widget.TableLayout).get(0);
        // Before any click the table holds only its header row.
        assertEquals(1, table.getChildCount());
        assertTrue(AppDriver.screenTexts(dash).containsAll(java.util.Arrays.asList("Item", "Quantity")));
        // The third child of the header row is the add button.
        View plus = ((ViewGroup) table.getChildAt(0)).getChildAt(2);
        plus.performClick();
        plus.performClick();
        // Each click adds one row: the header plus two rows gives 3.
        assertEquals(3, table.getChildCount());
        ViewGroup row = (ViewGroup) table.getChildAt(1);
        assertTrue(row.getChildAt(0) instanceof EditText);
        // The first added row's first cell is tagged ITEM:2.
        assertEquals("ITEM:2", row.getChildAt(0).getTag());
        ViewGroup kept = (ViewGroup) table.getChildAt(2);
        ((EditText) kept.getChildAt(0)).setText("FR 1.5 sq mm");
        ((EditText) kept.getChildAt(1)).setText("30");
        // A row's third child removes that row. Dropping the first added row leaves the header and
        // the kept row, 2 in all.
        row.getChildAt(2).performClick();
        assertEquals(2, table.getChildCount());
        ((EditText) form.findViewWithTag("CUSTOMER")).setText("Patel Power House");
        text(form, "Submit").performClick();
        AppDriver.waitFor(() -> dialogTexts().toString().contains("Sample Request submitted"));
        com.google.gson.JsonObject sent = server.submitted("E500").get(0);
        // The kept row is sent under item:3 and qty:3, so rows are not renumbered after a removal.
        // Gson's toString keeps the JSON quotes around each value.
        assertEquals("\"FR 1.5 sq mm\" \"30\"", sent.get("item:3") + " " + sent.get("qty:3"));
        assertTrue(sent.toString(), !sent.has("items:2") && !sent.has("item:2"));
    }

    /** Taps the report row showing text (the row view the list's adapter draws for it). */
    static void tapRow(DashBoardActivity dash, String text) {
        // Every AbsListView on the shown screen is searched, grid views as well as lists.
        for (View v : views(shown(dash).getView(), x -> x instanceof android.widget.AbsListView)) {
            android.widget.AbsListView list = (android.widget.AbsListView) v;
            // A list with no adapter is skipped by the loop condition.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // The adapter builds a fresh row, and its click listeners are set by the adapter,
                // not taken from the row on screen.
                View row = list.getAdapter().getView(i, null, list);
                if (views(row, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText())).isEmpty()) continue;
                // The first view in the row with a click listener is tapped; this may be the row
                // itself. A row without one fails with an IndexOutOfBoundsException.
                views(row, View::hasOnClickListeners).get(0).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void viewDirectEditOpensAStoredVisitAndSavesAnEdit() {
        DashBoardActivity dash = open("E500", "Pass@500", "Customer Visits", "Record Visit");
        View form = shown(dash).getView();
        pick(form, "REGISTRY_ID", "Patel Power House");
        pick(form, "PURPOSE", "Complaint");
        ((EditText) form.findViewWithTag("REMARKS")).setText("Cable burnt");
        text(form, "Submit").performClick();
        AppDriver.waitFor(() -> dialogTexts().toString().contains("submitted"));
        // The success dialog is closed first, so that the drawer can be used.
        ShadowDialog.getLatestDialog().dismiss();
        click(dash, "Customer Visits", "Edit Visits");
        // TRK1001 is the doc number given to the visit submitted above, and it is the row to open.
        AppDriver.waitFor(() -> AppDriver.screenTexts(dash).contains("TRK1001"));
        tapRow(dash, "TRK1001");
        AppDriver.waitFor(() -> shown(dash) instanceof com.norbetix.xmw.viewDraw.SimpleEditDrateTor);
        View edit = shown(dash).getView();
        assertEquals("TRK1001", ((EditText) edit.findViewWithTag("TRACKER_NO")).getText().toString());
        EditText remarks = edit.findViewWithTag("REMARKS");
        assertEquals("Cable burnt", remarks.getText().toString());
        remarks.setText("Cable replaced");
        text(edit, "Save").performClick();
        AppDriver.waitFor(() -> dialogTexts().contains("TRK1001 updated"));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("TRK1001 updated"));
        ShadowDialog.getLatestDialog().dismiss();
        click(dash, "Customer Visits", "My Visits");
        AppDriver.waitFor(() -> AppDriver.screenTexts(dash).contains("Cable replaced"));
        List<String> t = AppDriver.screenTexts(dash);
        // Only texts from the last MY VISITS heading onward are checked, so any texts earlier in
        // the list do not count. If the heading is missing, lastIndexOf returns -1 and subList
        // throws.
        t = t.subList(t.lastIndexOf("MY VISITS"), t.size());
        assertTrue(t.toString(), t.contains("Cable replaced") && !t.contains("Cable burnt"));
    }

    @Test
    public void simpleFormShowsItsFields() {
        // A second user opens the same form to check that its fields are drawn.
        DashBoardActivity dash = open("E100", "Pass@100", "Customer Visits", "Record Visit");
        List<String> t = AppDriver.screenTexts(dash);
        assertEquals(com.norbetix.xmw.viewDraw.SimpleDrateTor.class, shown(dash).getClass());
        for (String f : new String[] {"CUSTOMER VISIT", "Visit Date*", "Select Purpose", "Product", "Remarks", "Submit"})
            assertTrue(f + " in " + t, t.contains(f));
    }
}
