/*
 * Robolectric tests drive the employee app from its login screen onto the dashboard as a person
 * would, signing in as users E100 to E500, whose roles open different dashboards, and checking
 * figures, charts, drill-downs, the announcement popup, drawer navigation, the profile picture,
 * recent records and logout. Each test gets a DashBoardActivity from signInAs or
 * signInPastAnnouncement once its progress indicators are hidden, reads the screen in the detail
 * container through shown, and inspects view trees with texts and withText. DashBoardSingleton is
 * process-wide state that carries dashboard JSON between sign-ins, so it is emptied before every
 * test and before every case of a looped test. Time moves only through idle, which runs the main
 * looper's queued work.
 */
package com.polycab.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.dratetor.draw.MenuItem2;

import app.storage.RecentRequestDb;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.activities.LoginActivity;
import com.norbetix.polycab.employee.fragments.DashBoardSingleton;
import com.norbetix.polycab.employee.fragments.DashboardFragment;
import com.norbetix.polycab.employee.fragments.DashboardFragmentRole;
import com.norbetix.polycab.employee.fragments.SalesComparisionBarChartBUHead;
import com.norbetix.polycab.employee.fragments.SalesComparisionBarChartNationalAll;
import com.norbetix.polycab.employee.fragments.SalesComparisionBarChartRegion;
import com.norbetix.polycab.employee.fragments.SalesComparisionBarChartState;
import com.norbetix.polycab.employee.fragments.TransparentFragmentHamburgerMenu;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.viewDraw.DocumentViewScreen;
import com.norbetix.xmw.viewDraw.RecentRecordsScreen;
import com.norbetix.xmw.viewDraw.SimpleDotReportListView;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs under Robolectric, so views, dialogs, permissions and started activities are simulated and
 * inspected through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTest {
    @Before
    public void emptyDashboardCache() {
        // Without this, figures cached by an earlier test would be redrawn instead of fetched, and
        // a test could pass on another user's data.
        clearDashboardCache();
    }

    /** A new app process starts with an empty dashboard cache. */
    private static void clearDashboardCache() {
        // All five cached parts are set to null: sales aggregate, business-unit sales,
        // outstanding, overdue and the business-unit report collection.
        DashBoardSingleton.getInstance().setSalesAggregateJson(null);
        DashBoardSingleton.getInstance().setSalesBuWise(null);
        DashBoardSingleton.getInstance().setOutstandingJson(null);
        DashBoardSingleton.getInstance().setOverdueJson(null);
        DashBoardSingleton.getInstance().setReportPostResponseCollectionBu(null);
    }

    /** Signs in from the app's start and waits until the dashboard's figures are drawn. */
    private static DashBoardActivity signInAs(String user) {
        // The password is "Pass@" plus the user id without its first letter, so "E500" signs in
        // with "Pass@500". The cast fails with a ClassCastException if sign-in lands anywhere but
        // the dashboard.
        DashBoardActivity dash = (DashBoardActivity) AppDriver.signIn((LoginActivity) AppDriver.launch(), user, "Pass@" + user.substring(1));
        // The collection card has its own progress; its answer comes last.
        assertTrue("figures never arrived for " + user, AppDriver.waitFor(() -> dash.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE
                && (dash.findViewById(R.id.bu_collection_progress) == null || dash.findViewById(R.id.bu_collection_progress).getVisibility() != View.VISIBLE)));
        // Returned only after the main progress bar is hidden and the collection progress is
        // either absent from this role's layout (null) or hidden.
        return dash;
    }

    /** Signs in and, as a person must before using the screen, closes the announcement with OK. */
    private static DashBoardActivity signInPastAnnouncement(String user) {
        DashBoardActivity dash = signInAs(user);
        // Two seconds of looper time let the announcement dialog be shown before it is looked up.
        idle(Duration.ofSeconds(2));
        // Taken as the announcement because it is the most recent dialog shown after sign-in.
        Dialog popup = ShadowDialog.getLatestDialog();
        // Each check advances the clock by 50 ms so the popup's image load can finish; the result
        // is not asserted, and the click below runs either way.
        AppDriver.waitFor(() -> {
            idle(Duration.ofMillis(50));
            return popup.findViewById(R.id.txt_Ok).getVisibility() == View.VISIBLE;
        });
        popup.findViewById(R.id.txt_Ok).performClick();
        return dash;
    }

    private static Fragment shown(DashBoardActivity dash) {
        // The detail container holds whichever screen is current, whether the dashboard fragment
        // or one opened from the drawer or a card.
        return dash.getSupportFragmentManager().findFragmentById(R.id.menu_detail_container);
    }

    /** The texts a person sees on the fragment's own screen, list rows included. */
    private static List<String> texts(View v) {
        // Walks depth-first, so texts come out in layout order; tests depend on that order, for
        // example fixed offsets from a card title.
        List<String> out = new java.util.ArrayList<>();
        // A hidden view contributes nothing, and neither do its children, because the walk stops
        // here.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Empty TextViews are skipped, so offsets into the list count only texts that show
        // something.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
            android.widget.Adapter a = ((android.widget.AdapterView<?>) v).getAdapter();
            // Rows are built from the adapter with no recycled view, so every row is read,
            // including those not laid out, and the AdapterView's own children are not walked a
            // second time.
            for (int i = 0; i < a.getCount(); i++) out.addAll(texts(a.getView(i, null, (ViewGroup) v)));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static View withText(View v, String text) {
        // Matches the exact full text and ignores visibility; the first match in depth-first order
        // wins, and null means no match anywhere.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void idle(Duration d) {
        // Moves the simulated clock forward by d and runs every main-looper task that falls due in
        // that span, such as delayed posts and periodic refreshes.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The page the pager shows, as a person sees it. */
    private static View page(DashBoardActivity dash, int pagerId) {
        ViewPager pager = dash.findViewById(pagerId);
        // Fails at once if the pager is hidden for this role, rather than returning a page that
        // cannot be seen.
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Child 0 is treated as the page in view.
        return pager.getChildAt(0);
    }

    @Test
    public void eachRoleSeesItsOwnFiguresOnItsDashboard() {
        // user, dashboard the role opens, a business unit/region/state/customer card and its YTD, outstanding and overdue totals
        String[][] cases = {
                {"E100", "DashboardFragmentRole", "Sales Aggregate - CABLES", "₹8.93L", "Payment Outstanding - ₹9.80L", "Overdue - ₹7.95L"},
                {"E200", "DashboardFragmentRole", "Sales Aggregate - WEST", "₹2.94L", "Payment Outstanding - ₹3.35L", "Overdue - ₹2.10L"},
                {"E300", "DashboardFragmentRole", "Sales Aggregate - Gujarat", "₹1.64L", "Payment Outstanding - ₹6.75L", "Overdue - ₹5.50L"},
                {"E400", "DashboardFragmentRole", "Sales Aggregate - Patel Power House", "₹1.64L", "Payment Outstanding - ₹2.10L", "Overdue - ₹2.10L"},
                {"E500", "DashboardFragment", "Sales Aggregate - Cables-LT", "₹4.81L", "Payment Outstanding - ₹6.75L", "Overdue - ₹5.50L"}};
        // Each row is a full sign-in. The cache is cleared per row because all rows share one
        // singleton within this test.
        for (String[] c : cases) {
            clearDashboardCache();
            DashBoardActivity dash = signInAs(c[0]);
            // Checks the fragment class first, because E500 opens DashboardFragment while the
            // other roles open DashboardFragmentRole.
            assertEquals(c[0], c[1], shown(dash).getClass().getSimpleName());
            List<String> texts = AppDriver.screenTexts(dash);
            // Finds the sales card by its title. For E100 that is "Sales Aggregate - CABLES", and
            // the year-to-date figure must then be the tenth text after it, "₹8.93L".
            int card = texts.indexOf(c[2]);
            assertTrue(c[0] + " " + texts, card >= 0);
            assertEquals(c[0] + " YTD of " + c[2], c[3], texts.get(card + 10));
            assertTrue(c[0] + " " + texts, texts.contains(c[4]) && texts.contains(c[5]));
            // Index 1 relies on the text order from AppDriver.screenTexts, in which the second
            // text is the sales date line.
            assertTrue(c[0] + " " + texts, texts.get(1).startsWith("Sales as on"));
        }
    }

    @Test
    public void announcementPopsUpWithItsImage() {
        // E500's dashboard gets the "Monsoon scheme" announcement from the test server.
        DashBoardActivity dash = signInAs("E500");
        idle(Duration.ofSeconds(2));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull("no announcement", popup);
        assertEquals("Monsoon scheme", ((TextView) popup.findViewById(R.id.text_title)).getText().toString());
        ImageView image = popup.findViewById(R.id.image_view);
        // Frames (and so the image's sized load) come as the clock moves on.
        assertTrue("image never loaded", AppDriver.waitFor(() -> {
            idle(Duration.ofMillis(50));
            return popup.findViewById(R.id.txt_Ok).getVisibility() == View.VISIBLE;
        }));
        // A BitmapDrawable shows that the announcement image was decoded and set, not just a
        // placeholder left in place.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        popup.findViewById(R.id.txt_Ok).performClick();
        assertTrue(!popup.isShowing());

        // none on a dashboard that has closed before it comes
        signInAs("E500").finish();
        // The second dashboard was finished before its popup delay ran out, so the count below
        // stays at the first popup's single dialog.
        idle(Duration.ofSeconds(2));
        // Only dialogs with a title view count, which keeps other dialogs out of the tally.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.text_title) != null).count());

        // none for an announcement with neither title nor image
        server.announce("", "");
        signInAs("E500");
        idle(Duration.ofSeconds(2));
        // Still one dialog: an announcement with an empty title and an empty image shows no popup.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.text_title) != null).count());

        // an image that can't be fetched still lets the user close the announcement
        server.announce("Monsoon scheme", "monsoon_poster.png");
        // Uses the app's shared Volley queue so the test can see when the announcement request has
        // completed.
        com.android.volley.RequestQueue queue = app.network.RequestQueueHolder.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        boolean[] fetched = {false};
        // The flag sits in a one-element array so the lambda can set it; it becomes true once a
        // finished request's body names the announcement fetch.
        com.android.volley.RequestQueue.RequestFinishedListener<Object> announcement = r -> {
            try {
                fetched[0] |= new String(r.getBody()).contains("POPUP_VALUE_FETCH");
            } catch (Exception e) {
                // Volley's getBody declares a checked exception; it is rethrown so a failure shows
                // up as a test error.
                throw new AssertionError(e);
            }
        };
        queue.addRequestFinishedListener(announcement);
        signInAs("E500");
        // The server is stopped only after the announcement text has come back, so only the later
        // image fetch can fail.
        assertTrue(AppDriver.waitFor(() -> fetched[0]));
        queue.removeRequestFinishedListener(announcement);
        server.stop();
        idle(Duration.ofSeconds(2));
        Dialog failed = ShadowDialog.getLatestDialog();
        // A new dialog must appear for this sign-in; getting the first popup back would mean none
        // was shown.
        assertNotSame(popup, failed);
        // Even with the image unavailable, the OK button must become visible so the dialog can be
        // closed.
        assertTrue("no way to close it", AppDriver.waitFor(() -> {
            idle(Duration.ofMillis(50));
            return failed.findViewById(R.id.txt_Ok).getVisibility() == View.VISIBLE;
        }));
        failed.findViewById(R.id.txt_Ok).performClick();
        assertTrue(!failed.isShowing());
    }

    @Test
    public void salesCardTakesARefreshOnceAllFivePeriodsHaveAnswered() throws Exception {
        DashBoardActivity dash = signInAs("E500");
        // E500 opens DashboardFragment, whose postSuccess takes each period's reply by its request
        // name.
        DashboardFragment d = (DashboardFragment) shown(dash);
        // the refresh goes out with no server to answer it; its periods are answered here, year to date first
        server.stop();
        // Ten minutes of looper time sets off the periodic refresh; with the server stopped, its
        // requests get no reply.
        idle(Duration.ofMinutes(10));
        // Replies are fed by hand in this order, with year to date first, to check that the card
        // updates only after all five have arrived.
        d.postSuccess(null, "fetchYDTData", table("9.00"));
        // An empty table stands for a day with no sales, and its field should come out as an empty
        // string, not be left missing.
        d.postSuccess(null, "fetchLFDTData", table(null)); // no sales yesterday
        d.postSuccess(null, "fetchFDTData", table("1.00"));
        d.postSuccess(null, "fetchLMTDData", table("2.00"));
        d.postSuccess(null, "fetchMDTData", table("3.00"));
        // The first entry of the cached aggregate is the Cables-LT card that the replies below
        // fill in.
        JSONObject card = DashBoardSingleton.getInstance().getSalesAggregateJson().getJSONObject(0);
        // The mapping is fetchYDTData to YTD 9.00, fetchFDTData to FTD 1.00, fetchMDTData to MTD
        // 3.00, fetchLFDTData to LFTD "" and fetchLMTDData to LMTD 2.00.
        assertEquals(card.toString(), List.of("9.00", "1.00", "3.00", "", "2.00"),
                List.of(card.get("YTD"), card.get("FTD"), card.get("MTD"), card.get("LFTD"), card.get("LMTD")));
    }

    /** A period's sales report: one row for Cables-LT, or none. */
    private static ReportPostResponse table(String amount) {
        ReportPostResponse r = new ReportPostResponse();
        // The table list is never null; with a null amount it stays empty rather than holding a
        // blank row.
        r.setTableData(new ArrayList<>());
        // Rows are mutable lists with the unit, the division and the amount, in that order.
        if (amount != null) r.getTableData().add(new ArrayList<>(List.of("Cables", "LT", amount)));
        return r;
    }

    @Test
    public void outstandingFigureDrillsDownIntoItsReport() {
        DashBoardActivity dash = signInAs("E100");
        // Clicking the visible outstanding page should open the outstanding report for E100's
        // business units.
        page(dash, R.id.outstanding_pager).performClick();
        // Half a second lets the fragment transaction and the report's first draw run.
        idle(Duration.ofMillis(500));
        assertEquals(SimpleDotReportListView.class, shown(dash).getClass());
        List<String> texts = texts(shown(dash).getView());
        assertTrue(texts.toString(), texts.contains("CABLES") && texts.contains("WIRES"));
    }

    @Test
    public void salesCardOpensTheComparisonChartOfTheUsersRole() {
        // user, the chart of the role and its bars: each unit, region or state with this year's and last year's MTD
        Object[][] cases = {
                {"E100", SalesComparisionBarChartNationalAll.class, List.of("CABLES", "5.97L", "2.98L", "WIRES", "1.92L", "0.45L", "FMEG", "0.75L", "0.00L")},
                {"E200", SalesComparisionBarChartBUHead.class, List.of("WEST", "1.92L", "0.45L")},
                {"E300", SalesComparisionBarChartRegion.class, List.of("Maharashtra", "3.15L", "0.45L", "Gujarat", "0.62L", "0.00L")},
                {"E400", SalesComparisionBarChartState.class, List.of("WEST", "0.62L", "0.00L")}};
        // Each role's sales card must open a different chart class with its own bars.
        for (Object[] c : cases) {
            clearDashboardCache();
            DashBoardActivity dash = signInAs((String) c[0]);
            // The click lands on the card inside the current page, not on the pager itself.
            page(dash, R.id.sales_aggregate_pager).findViewById(R.id.card_sales_aggregate).performClick();
            idle(Duration.ofMillis(500));
            assertEquals(c[1], shown(dash).getClass());
            List<?> want = (List<?>) c[2];
            // The result is not asserted here; the assertEquals below reports a mismatch together
            // with the texts it found.
            AppDriver.waitFor(() -> texts(shown(dash).getView()).containsAll(want));
            List<String> bars = texts(shown(dash).getView());
            // When "YTD" is missing, indexOf gives -1 and the comparison starts at index 0.
            int at = bars.indexOf("YTD") + 1; // the bars follow the MTD/YTD switch
            // Math.min keeps subList within bounds if fewer texts follow, so a short chart fails
            // the comparison instead of throwing. E200 compares the three texts after "YTD" with
            // WEST, 1.92L and 0.45L.
            assertEquals(c[0] + " " + bars, want, bars.subList(at, Math.min(bars.size(), at + want.size())));
        }
    }

    @Test
    public void profilePictureTakenFromTheDrawerHeaderIsShownThere() throws Exception {
        // Robolectric puts external storage beside the public folders; on a device they lie inside it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        DashBoardActivity dash = signInPastAnnouncement("E500");
        ExpandableListView drawer = dash.findViewById(R.id.expandableListView);
        // The picture lives in the drawer's header view, so it is found through the drawer.
        ImageView picture = drawer.findViewById(R.id.imageView);
        Object before = picture.getDrawable();
        picture.performClick();
        idle(Duration.ofMillis(300));
        assertTrue(dash.getSupportFragmentManager().findFragmentByTag("TransparentFragmentHamburgerMenu") instanceof TransparentFragmentHamburgerMenu);
        // The most recent dialog is the picture-source chooser; item 0 leads to the camera, as the
        // started intent checked below shows.
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(0);
        // The person allows the camera when asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 10 with both grants stands in for the person's answer to the permission
        // prompt.
        dash.onRequestPermissionsResult(10, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The camera is started for a result, and its intent carries the file URI where the photo
        // must be written.
        Intent camera = shadowOf(dash).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo where it was asked to.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI path starts with "/external/". That prefix is removed and the rest is resolved
        // under the sandboxed external storage folder.
        try (OutputStream o = new java.io.FileOutputStream(new java.io.File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length())))) {
            // The image is 40 wide and 30 high, so a 90-degree turn can be seen in the width.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The result carries no data, so the app has to read the photo back from the file it asked
        // for.
        shadowOf(dash).receiveResult(camera, Activity.RESULT_OK, null);
        assertNotSame(before, picture.getDrawable());
        Bitmap shownBitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // A shown width of 30 from a 40-by-30 picture means width and height were swapped when the
        // app loaded it.
        assertEquals(30, shownBitmap.getWidth()); // turned upright, as taken by the camera
    }

    /** Clicks the drawer group named group, then its child named child (when not null), as a person would. */
    private static void clickDrawer(DashBoardActivity dash, String group, String child) {
        ExpandableListView drawer = dash.findViewById(R.id.expandableListView);
        android.widget.ExpandableListAdapter a = drawer.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Groups are matched by MenuItem2's menu name, the label a person reads in the drawer.
            if (!group.equals(((MenuItem2) a.getGroup(g)).getMenuName())) continue;
            // Clicks at the group's flat list position, so the drawer handles the click as it
            // would a real tap.
            drawer.performItemClick(a.getGroupView(g, false, null, drawer), drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), a.getGroupId(g));
            idle(Duration.ofMillis(300));
            for (int c = 0; child != null && c < a.getChildrenCount(g); c++) {
                if (!child.equals(((MenuItem2) a.getChild(g, c)).getMenuName())) continue;
                // Flat positions are taken after the group click, because that click expands the
                // group and shifts the list.
                drawer.performItemClick(a.getChildView(g, c, false, null, drawer), drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), a.getChildId(g, c));
                idle(Duration.ofMillis(300));
                return;
            }
            // With no child asked for, the group click alone ends the search. When the wanted
            // child is missing, the search goes on through later groups with the same name.
            if (child == null) return;
        }
        // Reached when no group, or no group and child pair, matches the names given.
        throw new AssertionError("no drawer item " + group + " / " + child);
    }

    @Test
    public void drawerMenuItemOpensItsRegisteredScreen() {
        DashBoardActivity dash = signInPastAnnouncement("E500");
        // "Change Password" is a childless group, so the group click alone opens its form.
        clickDrawer(dash, "Change Password", null);
        assertEquals(SimpleDrateTor.class, shown(dash).getClass());
        assertTrue(texts(shown(dash).getView()).contains("Old Password*"));
    }

    @Test
    public void periodicRefreshReloadsTheFigures() {
        DashBoardActivity dash = signInAs("E500");
        ViewPager sales = dash.findViewById(R.id.sales_aggregate_pager);
        // The adapter object is kept so a reload can be detected by its replacement.
        Object before = sales.getAdapter();
        // Ten minutes of looper time makes the dashboard start its periodic refresh and show the
        // progress bar again.
        idle(Duration.ofMinutes(10));
        assertEquals(View.VISIBLE, dash.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(AppDriver.waitFor(() -> dash.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE));
        assertNotSame(before, sales.getAdapter());

        // a screen that replaces the dashboard ends its refresh
        clickDrawer(dash, "Customer Visits", "My Visits");
        // Waits until the report has replaced the dashboard and the server has no request in
        // progress, so the count below is settled.
        assertTrue(AppDriver.waitFor(() -> shown(dash) instanceof SimpleDotReportListView && !server.answering()));
        int answered = server.answered();
        // Another ten minutes would set off a refresh if the dashboard's timer were still running.
        idle(Duration.ofMinutes(10));
        long end = System.currentTimeMillis() + 2000;
        // Two seconds of wall-clock time give any late network request a chance to reach the
        // server before the count is checked.
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
        // An unchanged count shows that leaving the dashboard stopped its refresh.
        assertEquals(answered, server.answered());
    }

    @Test
    public void recentRecordsListOpensASavedRecord() throws Exception {
        DashBoardActivity dash = signInPastAnnouncement("E500");
        // A visit saved earlier while the server was out of reach, kept on the device as a submit keeps it.
        DrateTorPost visit = new DrateTorPost();
        // The record is set up to look like a "Customer Visit" form submission with document
        // number 7.
        visit.setDocId("DOT_FORM_VISIT");
        visit.setMaxDocNo(7);
        visit.getPostData().put("REGISTRY_ID", "R1001");
        visit.getPostData().put("VISIT_DATE", "01-12-2026");
        visit.getPostData().put("PURPOSE", "Order follow-up");
        visit.getPostData().put("REMARKS", "Met the owner");
        // The signed-in user's name is read from the app's own session, so the record belongs to
        // the account on screen.
        String user = ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN().getUserName();
        // Stored with type "SUBMIT" for document number 7, so Recent Requests lists it as one
        // saved request.
        RecentRequestDb.getInstance(dash).insertRecentRequest(user, user, 7, "", "", "", "SUBMIT", "DOT_FORM_VISIT", visit, "Customer Visit");

        clickDrawer(dash, "Customer Visits", "My Visits");
        assertTrue(AppDriver.waitFor(() -> shown(dash) instanceof SimpleDotReportListView));
        withText(shown(dash).getView(), "Recent Requests").performClick();
        idle(Duration.ofMillis(300));
        assertEquals(RecentRecordsScreen.class, shown(dash).getClass());
        ExpandableListView list = shown(dash).getView().findViewById(R.id.expand_list);
        android.widget.ExpandableListAdapter a = list.getExpandableListAdapter();
        // Exactly one group shows that only the record inserted above is listed.
        assertEquals(1, a.getGroupCount());
        assertEquals("Request : Customer Visit", ((TextView) a.getGroupView(0, false, null, list).findViewById(R.id.textView1)).getText().toString());
        list.expandGroup(0);
        // The child row's mainLayout is what takes the tap, so the click is made there.
        a.getChildView(0, 0, true, null, list).findViewById(R.id.mainLayout).performClick();
        idle(Duration.ofMillis(300));
        assertEquals(DocumentViewScreen.class, shown(dash).getClass());
        List<String> record = texts(shown(dash).getView());
        assertTrue(record.toString(), record.contains("Met the owner") && record.contains("Order follow-up"));
        withText(shown(dash).getView(), "Resubmit").performClick();
        // The lookup passes the document number as the string "7", and STATUS "1" marks the record
        // once the resubmit has gone through.
        assertTrue(AppDriver.waitFor(() -> "1".equals(RecentRequestDb.getInstance(dash).findRecentRequest(user, user, "7").get("STATUS"))));
        // The server must have received exactly one submission from E500, and it must be the visit
        // form.
        assertEquals("[DOT_FORM_VISIT]", server.submissions("E500").toString());
    }

    @Test
    public void dashboardReopenedFromTheDrawerRedrawsItsFiguresFromTheCache() {
        DashBoardActivity dash = signInPastAnnouncement("E300");
        clickDrawer(dash, "Change Password", null);
        // Coming back to the dashboard should redraw from the cached figures without a new
        // sign-in.
        clickDrawer(dash, "Dashboard", null);
        assertEquals(DashboardFragmentRole.class, shown(dash).getClass());
        List<String> texts = AppDriver.screenTexts(dash);
        assertTrue(texts.toString(), texts.contains("Sales Aggregate - Gujarat") && texts.contains("Overdue - ₹5.50L") && texts.contains("Payment Outstanding - ₹6.75L"));
        // E300's role has no business-unit collection card, so its parent view must stay GONE.
        assertEquals(View.GONE, dash.findViewById(R.id.bu_collection_card_parent).getVisibility());
        assertTrue(texts.toString(), texts.get(1).startsWith("Sales as on"));
    }

    @Test
    public void nextUserAfterLogoutSeesNoneOfTheLastUsersFigures() {
        DashBoardActivity first = signInPastAnnouncement("E100");
        // E100's collection pager shows CABLES, which the next user must not inherit.
        assertTrue(texts(first.findViewById(R.id.bu_collection_pager)).contains("CABLES"));
        ExpandableListView drawer = first.findViewById(R.id.expandableListView);
        drawer.findViewById(R.id.footer_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The array lets the wait condition pass the login activity out of the lambda.
        final Activity[] login = new Activity[1];
        assertTrue(AppDriver.waitFor(() -> (login[0] = AppDriver.next(first)) != null));
        // Logging out clears the default preferences, the server setting among them.
        AppDriver.useServer(server.baseUrl());
        // The password follows the same rule as signInAs, "Pass@" plus the id without its letter.
        DashBoardActivity next = (DashBoardActivity) AppDriver.signIn((LoginActivity) login[0], "E200", "Pass@200");
        assertTrue(AppDriver.waitFor(() -> next.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE));
        assertTrue(AppDriver.screenTexts(next).contains("Sales Aggregate - WEST"));
        // Waits for E200's own collection figures, WIRES, before checking that E100's CABLES is
        // gone.
        assertTrue(AppDriver.waitFor(() -> texts(next.findViewById(R.id.bu_collection_pager)).contains("WIRES")));
        List<String> collection = texts(next.findViewById(R.id.bu_collection_pager));
        assertTrue(collection.toString(), !collection.contains("CABLES"));
    }
}
