/*
 * Exercises order entry from the dashboard's drawer: the plain and special-price Create Order
 * forms, the awaiting-confirmation report, and recreating the activity mid-search. orderItems
 * fills the header form, where each XMWDropdown found by tag loads the next one's list after a
 * pick. It returns once the item-list fragment of the given class name shows. Products are added
 * from the catalogue tree or the search panel, both ending in a checkbox dialog that tick answers.
 * The app acts on delays (pick pauses, a 1.5 s pack-size check, status polling), so helpers pause
 * for fixed wall-clock spans or idle the main looper before checking. lastMessage reads each
 * verdict from the latest AlertDialog.
 */
package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.norbetix.xmw.customcomponents.XMWButton;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.fragments.CreateOrderStatus;
import com.norbetix.polycab.employee.fragments.DashboardFragment;
import com.norbetix.polycab.employee.fragments.SearchProducts;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dratetor.draw.MenuItem2;
import app.util.PreferenceStore;

import com.norbetix.polycab.employee.activities.LoginActivity;
import com.norbetix.xmw.customcomponents.XMWDropdown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Unlike ChatTest, the helpers here take any Activity and cast to FragmentActivity where fragments
 * are needed.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderTest extends AppTest {
    /** Clicks the drawer item with this name. */
    static Activity clickMenu(Activity dash, String name) {
        // Only the first group with the name is clicked, passing the list itself as the clicked
        // view; a missing name fails the test.
        ExpandableListView list = dash.findViewById(R.id.expandableListView);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            MenuItem2 item = (MenuItem2) list.getExpandableListAdapter().getGroup(g);
            if (name.equals(item.getMenuName())) {
                list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                return dash;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    static Activity openMenu(String user, String password, String name) {
        // Signs this user in to the dashboard through AppDriver, then clicks the named drawer
        // item.
        return clickMenu(AppDriver.openDashboard(user, password), name);
    }

    static Fragment shown(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.menu_detail_container);
    }

    /** Opens Create Order, picks registry and account, goes on to the item list. */
    static Activity orderItems(String menu, String registry, String account, String form) {
        Activity dash = openMenu("E100", "Pass@100", menu);
        // Waits until the registry dropdown holds its placeholder plus at least one loaded entry.
        AppDriver.waitFor(() -> shown(dash) != null && ready(dash, "REGISTRY_ID", "Select Registry ID"));
        ReportTest.quiet();
        // Entry 0 is the placeholder, so entry 1 is the first registry, displayed as code and name
        // joined by "-".
        assertEquals("R1001-Shree Ganesh Electricals", dropdown(dash, "REGISTRY_ID").getDisplayItems()[1]);
        // Before any registry is picked, the three dependent dropdowns hold only their
        // placeholders.
        assertUnpicked(dash);
        pickCustomer(dash, registry, account);
        // The placeholder chosen again empties the three lists.
        pick(dash, "REGISTRY_ID", "Select Registry ID");
        ReportTest.quiet();
        assertUnpicked(dash);
        pickCustomer(dash, registry, account);
        ((EditText) shown(dash).getView().findViewWithTag("PURCH_NO")).setText("PO-77");
        shown(dash).getView().findViewWithTag("NEXT").performClick();
        // The item-list form is matched by simple class name, so the plain and special-price forms
        // share this helper.
        AppDriver.waitFor(() -> shown(dash).getClass().getSimpleName().equals(form));
        return dash;
    }

    /** Picks the registry and then its account, and waits for the bill-to list. */
    static void pickCustomer(Activity dash, String registry, String account) {
        // pick looks the value up in the dropdown's current list, so each wait lets the next list
        // arrive before it is picked from.
        pick(dash, "REGISTRY_ID", registry);
        AppDriver.waitFor(() -> ready(dash, "BUSINESS_VERTICAL", "Select Customer Account"));
        pick(dash, "BUSINESS_VERTICAL", account);
        AppDriver.waitFor(() -> ready(dash, "BILL_TO", "Select Bill To"));
    }

    /** Ticks the rows whose text contains this and presses OK in the open product dialog. */
    static void tick(String text) {
        // The dialog's ListView may sit anywhere in its decor view, hence the recursive find.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = find(d.getWindow().getDecorView(), ListView.class);
        // Each row view is a CheckBox built fresh by the adapter; every row whose text contains
        // the given text is ticked, not just the first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CheckBox row = (CheckBox) list.getAdapter().getView(i, null, list);
            if (row.getText().toString().contains(text)) row.setChecked(true);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the ticked products reach the form before the caller continues.
        settle();
    }

    /**
     * A depth-first, pre-order search that returns the first view of the type, starting with v
     * itself, or null when none matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Searches products by description and ticks the rows found. */
    static void searchAndTick(Activity dash, String text, String row) {
        // The search panel appears after the settle. Its first XMWButton, found depth-first,
        // starts the search, and the settle lets results arrive before the dialog is ticked.
        dash.findViewById(R.id.button_search_products).performClick();
        settle();
        ViewGroup search = dash.findViewById(R.id.main_linearss);
        ((EditText) search.findViewWithTag("SEARCH_TEXT_FIELD_ID")).setText(text);
        find(search, XMWButton.class).performClick();
        settle();
        tick(row);
    }

    /** The view that takes the clicks of a list row. */
    static View clickable(View v) {
        // Depth-first from the row itself: the first view with a click listener, or null.
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        return null;
    }

    /** Clicks the tree row showing this text. */
    static void treeClick(Activity a, String text) {
        // The row's text must match exactly. Each click opens the next level, and the settle lets
        // it load before the next tree click.
        ListView tree = a.findViewById(R.id.mainTreeView);
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            View row = tree.getAdapter().getView(i, null, tree);
            if (((TextView) row.findViewById(R.id.txt_tree)).getText().toString().equals(text)) {
                tree.performItemClick(row, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no tree row " + text);
    }

    /**
     * One quantity field per product row, in the rows' on-screen order.
     */
    static List<EditText> quantities(Activity a) {
        List<EditText> q = new ArrayList<>();
        LinearLayout rows = a.findViewById(R.id.layout_rows);
        for (int i = 0; i < rows.getChildCount(); i++) q.add(rows.getChildAt(i).findViewById(R.id.quantity_items));
        return q;
    }

    /** Types a quantity and waits for the pack-size check (1.5 s after typing). */
    static void type(EditText field, String qty) {
        // 2200 ms covers the 1.5 s pack-size delay and leaves time for its reply.
        field.setText(qty);
        long end = System.currentTimeMillis() + 2200;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void createOrderFromCatalogueAndSearch() {
        // One product comes from the catalogue tree (Cables, then LT Cables) and one from search,
        // giving two rows.
        Activity dash = orderItems("Create Order", "R1001", "100102", "CreateOrderProductListForm");
        dash.findViewById(R.id.button_add_catalogue).performClick();
        AppDriver.waitFor(() -> dash.findViewById(R.id.mainTreeView) != null && ((ListView) dash.findViewById(R.id.mainTreeView)).getAdapter() != null);
        treeClick(dash, "Cables");
        treeClick(dash, "LT Cables");
        tick("4C x 16");
        searchAndTick(dash, "C-HT", "3C x 95");
        List<EditText> qty = quantities(dash);
        assertEquals(2, qty.size());
        // Each typed quantity is rounded to a whole pack once its notice is accepted: 130 ends as
        // 100 and 30 as 50.
        qty.get(0).setText("130");
        okRounding();
        qty.get(1).setText("30");
        okRounding();
        assertEquals("100", qty.get(0).getText().toString());
        assertEquals("50", qty.get(1).getText().toString());
        dash.findViewById(R.id.button_submit).performClick();
        // until keeps idling the looper, so the timers that open the status screen run.
        until(() -> shown(dash) instanceof CreateOrderStatus);
        assertEquals("SO1001", ((TextView) dash.findViewById(R.id.value_order_no)).getText().toString());
        LinearLayout cards = dash.findViewById(R.id.layout_cards);
        assertEquals("C-LT-4C16", ((TextView) cards.getChildAt(0).findViewById(R.id.value_ordered_item)).getText().toString());
        assertEquals("100", ((TextView) cards.getChildAt(0).findViewById(R.id.value_quantity)).getText().toString());
        assertEquals("C-HT-3C95", ((TextView) cards.getChildAt(1).findViewById(R.id.value_ordered_item)).getText().toString());
        assertEquals("50", ((TextView) cards.getChildAt(1).findViewById(R.id.value_quantity)).getText().toString());
        // The status screen lists one card per row, in row order, with the server's order number
        // and total.
        assertEquals("160244", ((TextView) dash.findViewById(R.id.value_tot_line_amount)).getText().toString());
    }

    @Test
    public void quantityNotAWholePackIsNotSubmitted() {
        Activity dash = orderItems("Create Order", "R1001", "100102", "CreateOrderProductListForm");
        searchAndTick(dash, "C-LT", "4C x 16");
        EditText qty = quantities(dash).get(0);
        // Submitting with an empty quantity is refused with a message.
        dash.findViewById(R.id.button_submit).performClick();
        assertEquals("Quantity cannot be empty or zero.", lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Submitting right after typing 130, before the pack check has run, must not place the
        // order.
        qty.setText("130");
        dash.findViewById(R.id.button_submit).performClick();
        settle();
        // Ten seconds of looper time let the delayed pack check fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppDriver.waitFor(() -> lastMessage().startsWith("Your Order"));
        assertFalse(shown(dash) instanceof CreateOrderStatus);
        assertEquals("Your Order Quantity is rounded off according to pack size.", lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Accepting the notice rewrites the field to the rounded 100.
        assertEquals("100", qty.getText().toString());
    }

    @Test
    public void anActivityRecreatedDuringAProductSearchOpensAtTheDashboard() {
        Activity dash = orderItems("Create Order", "R1001", "100102", "CreateOrderProductListForm");
        dash.findViewById(R.id.button_search_products).performClick();
        settle();
        assertTrue(shown(dash) instanceof SearchProducts);
        // The state is saved while the search screen shows, then a new DashBoardActivity is built
        // from the same intent and that bundle.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(dash, state);
        Activity again = Robolectric.buildActivity(DashBoardActivity.class, dash.getIntent()).setup(state).get();
        settle();
        List<Fragment> screens = ((FragmentActivity) again).getSupportFragmentManager().getFragments();
        // The rebuilt activity holds exactly one fragment, the dashboard, and keeps no restored
        // search screen.
        assertEquals(screens.toString(), 1, screens.size());
        assertTrue(screens.get(0) instanceof DashboardFragment);
    }

    /**
     * Returns "" when no alert exists or it has no message, so callers can test startsWith or
     * contains without null checks.
     */
    static String lastMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence m = d == null ? null : shadowOf(d).getMessage();
        return m == null ? "" : m.toString();
    }

    @Test
    public void blockedCustomersAreStoppedWithTheServersMessage() {
        Activity dash = openMenu("E100", "Pass@100", "Create Order");
        AppDriver.waitFor(() -> shown(dash) != null && ready(dash, "REGISTRY_ID", "Select Registry ID"));
        // NEXT is kept from before the pick, so its enabled state can be followed across picks.
        View next = shown(dash).getView().findViewWithTag("NEXT");
        pick(dash, "REGISTRY_ID", "R1002");
        // Picking registry R1002 brings the server's overdue message, disables NEXT and leaves the
        // dependent lists unpicked.
        AppDriver.waitFor(() -> lastMessage().contains("overdue"));
        assertTrue(lastMessage(), lastMessage().contains("overdue"));
        assertFalse(next.isEnabled());
        ReportTest.quiet();
        assertUnpicked(dash);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Registry R1003 re-enables NEXT, after which the order goes through to the item list.
        pick(dash, "REGISTRY_ID", "R1003");
        AppDriver.waitFor(next::isEnabled);
        assertTrue(next.isEnabled());
        pick(dash, "BUSINESS_VERTICAL", "100301");
        AppDriver.waitFor(() -> ready(dash, "BILL_TO", "Select Bill To"));
        ((EditText) shown(dash).getView().findViewWithTag("PURCH_NO")).setText("PO-78");
        next.performClick();
        AppDriver.waitFor(() -> shown(dash).getClass().getSimpleName().equals("CreateOrderProductListForm"));
        searchAndTick(dash, "C-HT", "3C x 95");
        type(quantities(dash).get(0), "100");
        dash.findViewById(R.id.button_submit).performClick();
        // Submitting 100 of the product for this customer is refused, titled "Credit Limit
        // Exceeded".
        until(() -> lastMessage().startsWith("Credit Limit : "));
        assertEquals("Credit Limit Exceeded", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(lastMessage(), lastMessage().startsWith("Credit Limit : "));
    }

    @Test
    public void specialPriceOrderShowsItsPriceLines() {
        // The special-price form adds a price field to each product row.
        Activity dash = orderItems("Create Order - SPA", "R1001", "100102", "CreateOrderProductListFormSPA");
        searchAndTick(dash, "C-HT", "3C x 95");
        type(quantities(dash).get(0), "100");
        LinearLayout rows = dash.findViewById(R.id.layout_rows);
        EditText price = rows.getChildAt(0).findViewById(R.id.price__items);
        dash.findViewById(R.id.button_submit).performClick();
        // Submitting without a special price is refused.
        assertEquals("Please enter SPA price", lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The price is checked once typed, without a submit: 2500 exceeds the cap of 2060.0, and
        // accepting the message clears the field.
        price.setText("2500");
        settle();
        assertEquals("The SPA price can not be greater than 2060.0", lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", price.getText().toString());
        price.setText("1900");
        dash.findViewById(R.id.button_submit).performClick();
        until(() -> shown(dash) instanceof CreateOrderStatus);
        assertTrue(lastMessage(), shown(dash) instanceof CreateOrderStatus);
        View card = ((LinearLayout) dash.findViewById(R.id.layout_cards)).getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.spa_lay).getVisibility());
        assertEquals("1900", ((TextView) card.findViewById(R.id.value_list_spa_price)).getText().toString());
        assertEquals("2060", ((TextView) card.findViewById(R.id.value_list_price)).getText().toString());
        // The accepted price of 1900 times the quantity of 100 gives the line amount of 190000;
        // the card shows both the special price and the list price of 2060.
        assertEquals("190000", ((TextView) dash.findViewById(R.id.value_line_amount)).getText().toString());
    }

    /** An order taken earlier by the server, as another session of the app would place it. */
    void placeOrder(Activity a) throws Exception {
        // Posts a createSalesOrder request straight to the server's /jsonservice with the
        // signed-in session's token, so an order for 200 units waits on the server without going
        // through the order screens.
        String body = "{\"opcode\":\"createSalesOrder\",\"authToken\":\"" + PreferenceStore.getInstance().getAuthToken(a)
                + "\",\"data\":{\"pc_so_header\":{\"USERNAME\":\"R1001\",\"ACCOUNT_NUMBER\":\"100102\",\"BILL_TO\":\"B100102\",\"SHIP_TO\":\"S100102\",\"PURCHASE_NUMBER\":\"PO-9\"},"
                + "\"pc_so_line_items\":[{\"ITEM_CODE\":\"C-LT-4C16\",\"QTY\":\"200\"}]}}";
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/jsonservice").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // The server must answer 200; closing the input stream ends the exchange.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void awaitingOrderIsRecheckedAndConfirmed() throws Exception {
        Activity dash = AppDriver.openDashboard("E100", "Pass@100");
        placeOrder(dash);
        clickMenu(dash, "Orders Awaiting Confirmation");
        // Waits for the report to show at least one row of data.
        AppDriver.waitFor(() -> shown(dash) != null && find(shown(dash).getView(), ListView.class) != null && find(shown(dash).getView(), ListView.class).getAdapter().getCount() > 0);
        ListView report = find(shown(dash).getView(), ListView.class);
        // Header views come first in the adapter, so the first order row sits at
        // getHeaderViewsCount(); the tap goes to the first view with a click listener inside it.
        clickable(report.getAdapter().getView(report.getHeaderViewsCount(), null, report)).performClick();
        AppDriver.waitFor(() -> shown(dash) instanceof CreateOrderStatus);
        assertEquals("SO1001", ((TextView) dash.findViewById(R.id.value_order_no)).getText().toString());
        assertEquals("71780", ((TextView) dash.findViewById(R.id.value_line_amount)).getText().toString());
        // The first confirm succeeds; after its message is dismissed, a second confirm of the same
        // order is refused.
        dash.findViewById(R.id.confirm).performClick();
        AppDriver.waitFor(() -> lastMessage().startsWith("Order SO1001"));
        assertEquals("Order SO1001 confirmed", lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dash.findViewById(R.id.confirm).performClick();
        AppDriver.waitFor(() -> lastMessage().contains("already"));
        assertEquals("Order SO1001 is already confirmed", lastMessage());
    }

    /** With no registry picked, account, bill-to and ship-to hold only their placeholders. */
    static void assertUnpicked(Activity a) {
        // Each dropdown's value list must equal exactly its placeholder alone; the tag names the
        // failing dropdown.
        for (String[] d : new String[][] {{"BUSINESS_VERTICAL", "Select Customer Account"}, {"BILL_TO", "Select Bill To"}, {"SHIP_TO", "Select Ship To"}})
            assertEquals(d[0], java.util.Arrays.asList(d[1]), java.util.Arrays.asList(dropdown(a, d[0]).getValueItems()));
    }

    /** The screen's own list (after its placeholder) is in the dropdown. */
    static boolean ready(Activity a, String tag, String placeholder) {
        // False while there is no fragment or view, while the value list is missing or holds only
        // one entry, or when its first entry is not the placeholder.
        XMWDropdown d = shown(a) == null || shown(a).getView() == null ? null : dropdown(a, tag);
        return d != null && d.getValueItems() != null && d.getValueItems().length > 1 && placeholder.equals(d.getValueItems()[0]);
    }

    static XMWDropdown dropdown(Activity a, String tag) {
        // Throws if no view has the tag or the view is not an XMWDropdown.
        return (XMWDropdown) shown(a).getView().findViewWithTag(tag);
    }

    /** Picks the entry with this value as the dropdown's popup does, a person's pause after the last pick. */
    static void pick(Activity a, String tag, String value) {
        // Waits 2100 ms of wall-clock time before every pick, even the first.
        long end = System.currentTimeMillis() + 2100;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
        XMWDropdown d = dropdown(a, tag);
        // The lookup uses value items, which hold codes such as "R1001", not display text; an
        // absent value gives index -1.
        d.setSelectedItemsIndex(java.util.Arrays.asList(d.getValueItems()).indexOf(value));
        // Applies the chosen index; the settle then lets the dependent list load.
        d.configureSelectedItem();
        settle();
    }

    /** Waits for a condition while the app's timers run on (the order status is polled every 10 s). */
    static void until(BooleanSupplier condition) {
        AppDriver.waitFor(() -> {
            // Each poll advances the main looper two seconds, so timed work such as the 10 s
            // status poll fires within a few polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return condition.getAsBoolean();
        });
    }

    /** Answers OK to the rounding notice that the pack-size check shows 1.5 s after typing. */
    static void okRounding() {
        // Waits until a showing alert carries the rounding notice, then answers OK.
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && lastMessage().startsWith("Your Order"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Lets the replies in flight arrive. */
    static void settle() {
        // A fixed 700 ms of wall-clock time for replies in flight, longer than ChatTest's 500 ms.
        long end = System.currentTimeMillis() + 700;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
    }
}
