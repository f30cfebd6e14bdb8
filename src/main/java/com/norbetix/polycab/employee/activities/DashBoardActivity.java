package com.norbetix.polycab.employee.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.ListScreenState;
import app.util.PreferenceStore;
import app.util2.XmwUtils;
import app.dratetor.draw.MenuItem2;
import app.form.Form;
import app.remote.codec.ServiceMessage;
import app.remote.codec.StructBootstrap;
import app.network.JsonRequest;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.polycab.employee.chat.ChatDatabaseHelper;
import com.norbetix.polycab.employee.chat.ThreadListFragment;
import com.norbetix.polycab.employee.fragments.CreateOrderForm;
import com.norbetix.polycab.employee.fragments.CreateOrderFormSPA;
import com.norbetix.polycab.employee.fragments.CreateOrderProductListForm;
import com.norbetix.polycab.employee.fragments.CreateOrderStatus;
import com.norbetix.polycab.employee.fragments.DashBoardSingleton;
import com.norbetix.polycab.employee.fragments.DashboardFragment;
import com.norbetix.polycab.employee.fragments.DashboardFragmentRole;
import com.norbetix.polycab.employee.fragments.OutstandingList;
import com.norbetix.polycab.employee.fragments.TransparentFragment;
import com.norbetix.polycab.employee.fragments.TransparentFragmentHamburgerMenu;
import com.norbetix.xmw.app.AppController;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.LoginResponse;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.clientStruct.SubmitResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.dashBoard.SalesComparisonFragment;
import com.norbetix.xmw.viewDraw.AddRowDrateTor;
import com.norbetix.xmw.viewDraw.MenuScreen;
import com.norbetix.xmw.viewDraw.ExpandableListAdapter;
import com.norbetix.xmw.viewDraw.NotificationListingScreen;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.norbetix.xmw.viewDraw.SimpleDotReportListView;
import com.google.android.material.navigation.NavigationView;
import com.polycab.employee.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardActivity extends XMWActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Notification action item found in onCreateOptionsMenu; its custom action view holds the chat
     * bell and the unread indicator.
     */
    MenuItem item;

    /**
     * Checked together with ClientConstants.isNotificationsButtonShown before the
     * LOCAL_NOTIFICATION branch of handleButtonClick opens the notification list.
     */
    boolean notify = true;

    /**
     * Makes enableViews(true) install the toolbar back-arrow click listener only once, however
     * often it is called; enableViews(false) removes the listener and resets this flag so the next
     * enable installs it again.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;

    /**
     * Absolute path of the file cameraTask handed to the camera; getIntentFromOnActivityResult
     * reads it for request code 8. If creating the file fails, the previous value stays in place.
     */
    String path;

    /**
     * Longer screen side in pixels, written by getDimensions whatever the current orientation.
     */
    public static  double scrHeight;

    /**
     * Shorter screen side in pixels, written by getDimensions.
     */
    public static  double scrWidth;

    /**
     * Set true in onCreate and onResume and false in onDestroy, so it reads true while this
     * activity exists.
     */
    public static boolean flagIfActivityOpened;

    /**
     * True between onStop and the next onResume.
     */
    public static boolean flagIfActivityStoppedState;
    boolean requestReturnStatus = false;

    /**
     * Auth token copied from the preference store by getLocalStorageCredentials.
     */
    String authToken;

    /**
     * Parsed contents of the menu.txt asset, handed to the drawer adapter; it keeps its previous
     * value, null at first, when the asset text is not a valid JSON object.
     */
    JSONObject menuJsonObject;

    /**
     * Dashboard screen chosen by role in loadFragment; drawer group 0 puts this same instance back
     * into the container.
     */
    XMWFragment dashboardFragment;

    /**
     * Set to this in onCreate and used as the context and fragment manager owner for screen
     * changes, requests and dialogs; it must be set before loadFragment and the network calls run.
     */
    XMWActivity activity;

    /**
     * Drawer adapter, rebuilt by every addDrawerItems call; being static, it is shared by all
     * instances of this activity.
     */
    static ExpandableListAdapter listAdapter;

    /**
     * Icon list passed to the drawer adapter; created empty in onCreate before loadFragment builds
     * the drawer.
     */
    ArrayList<ImageView> listIcons;

    ExpandableListView expListView;

    /**
     * Drawer groups in display order; index 0 is always the local Dashboard item added by
     * createMenuStructure, and the group and child listeners index into this list by position.
     */
    ArrayList<MenuItem2> menuList;

    /**
     * Drawer toggle that shows the hamburger icon in drawer mode and is switched to an up arrow by
     * enableViews(true).
     */
    androidx.appcompat.app.ActionBarDrawerToggle toggle;

    /**
     * hideMenu and showMenu change its visibility only when it is non-null.
     */
    LinearLayout humberg_menu;

    /**
     * Profile picture in the drawer header; setCameraImage and setGalleryImage draw into it, so
     * addDrawerItems must have run first.
     */
    ImageView imageViewProfilePic;

    /**
     * Registry id from the preference store, shown in the drawer header under the user name.
     */
    String registryId;

    //Global Singleton object
    ListScreenState singleTon;

    private SharedPreferences.Editor edit;

    /**
     * The LoginDetail preferences, read by onBackPressed for the Keep_Signin value when the back
     * stack is empty.
     */
    private SharedPreferences prefs;

    String pref_Name = "LoginDetail";

    /**
     * Expand/collapse arrow of the group last clicked in the drawer; onGroupClick assigns it just
     * before iconChangedOnListExpandCollapse draws into it.
     */
    ImageView imageView;

    /**
     * Unread chat indicator inside the notification action view; it is assigned only in
     * onCreateOptionsMenu and reassigned each time the options menu is rebuilt.
     */
    TextView indicatorMessage;

    /**
     * Chat database helper opened in onCreate; the contact and thread responses are written into
     * it.
     */
    ChatDatabaseHelper mydb;

    /**
     * Toolbar mode set by enableViews: 0 is drawer mode with the hamburger, 1 is back-arrow mode,
     * in which onCreateOptionsMenu hides every menu item.
     */
    int mState = 0;
    DrawerLayout mDrawerLayout;

    Toolbar toolbar;

    /**
     * Badge text view that updatePushCountUi fills with the stored push count.
     */
    private TextView pushCount;

    static String TAG = "DashBoardActivity";

    /**
     * Shared preference store, assigned in onCreate; it holds the registry id, token, profile
     * photo path and push count read here.
     */
    PreferenceStore sharedPrefMedi;

    /**
     * Receiver for the XmwcsConstant.RECEIVER_PUSH_COUNT broadcast, registered in onCreate and
     * unregistered in onDestroy; the two calls must stay paired, since unregistering a receiver
     * that was never registered throws.
     */
    CustomReceiver customReceiverForFirbase;

    /**
     * Returns the toolbar to drawer mode; back handling and report loading call it after leaving
     * or opening certain screens.
     */
    private void changeTabColor() {
        enableViews(false);
    }


    /**
     * Opens the screen for a SUBMIT or VIEW menu item in menu_detail_container. The chat form id
     * opens the thread list; any other id is looked up in the current module's DOT_FORM_MAP and
     * dispatched on the form's subtype: four subtypes get a fragment from
     * ClientConstants.getClassNameForForm, ADD_ROW gets an AddRowDrateTor and BUTTON a MenuScreen.
     * An id missing from the map, or any other subtype, changes nothing. Each screen replaces the
     * container with a slide-up animation and is pushed onto the back stack.
     */
    private void getFormSubType(MenuItem2 menuItem, DrateTorPost formPost, HashMap<String, Object> postData, HashMap<String, Object> postExtras) {

        // Null arguments become empty objects, so handleButtonClick can pass null for all three.
        if (postData == null) postData = new HashMap<>();
        if (postExtras == null) postExtras = new HashMap<>();
        if (formPost == null) formPost = new DrateTorPost();


        // The menu item's form id must be non-null, since equals is called on it.
        String drateTorId = menuItem.getFormId();

        Log.e("DashBoardActivity", "drateTorId = " + drateTorId);

        // The chat form is matched before any form-map lookup; it switches to back-arrow mode,
        // hides the unread indicator and shows the thread list.
        if (drateTorId.equals("DOT_FORM_CHAIRMAN_CHAT")){

            enableViews(true);

            ThreadListFragment threadListFragment = ThreadListFragment.newInstance();
            indicatorMessage.setVisibility(View.GONE);
            // The back-stack name is only the current time in milliseconds, so the "DOT_FORM_3"
            // prefix pop in onBackPressed never removes this entry.
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                    .replace(R.id.menu_detail_container, threadListFragment)
                    .addToBackStack(System.currentTimeMillis() + "").commit();
            // The shared refreshing flag is set after the chat list, the factory forms other than
            // the SPA order form, and ADD_ROW forms are pushed; BUTTON menus leave it alone.
            singleTon.setRefreshing(true);

        } else {

            // The form definition is keyed by the menu form id; its subtype, compared below, must
            // be non-null.
            Form theForm = (Form) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(drateTorId);
            //Check For Form Type
            if (theForm != null) {
                if (theForm.getFormSubType().equals("SIMPLE") ||
                        theForm.getFormSubType().equals("CHANGE_PASSWORD") ||
                        theForm.getFormSubType().equals("SIMPLEADDROW") ||
                        theForm.getFormSubType().equals("SIMPLEADDROW_SAMEFORM")) {

                    hideMenu();
                    // The factory picks the fragment class for this form id and passes it the
                    // post, data, extras and the menu item's own data map.
                    XMWFragment fragment = ClientConstants.getClassNameForForm(drateTorId, formPost, postData, postExtras, (HashMap<String, Object>) menuItem.getData(), activity);
                    Log.e("Fragmentname Drawer", "************************" + fragment.getClass().getName());

                    //Passing Frag is depending on Form Type
                    if (fragment instanceof CreateOrderForm) {

                        // Order forms are pushed under the name "<formId>_<millis>", such as
                        // "DOT_FORM_3_<millis>", which onBackPressed matches by prefix when it
                        // leaves CreateOrderStatus.
                        enableViews(true);

                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                                .replace(R.id.menu_detail_container, fragment)
                                .addToBackStack(drateTorId + "_" + (System.currentTimeMillis())).commit();

                    }else if (fragment instanceof CreateOrderFormSPA) {

                        // The SPA order form is placed under the XmwcsConstant.tagcreateOrderSPA
                        // tag because onActivityResult finds it by that tag to forward request
                        // codes 14, 15 and 17.
                        enableViews(true);

                        Log.e("Fragment name" , fragment.getClass().getSimpleName());

                      activity.getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                                .replace(R.id.menu_detail_container, fragment, XmwcsConstant.tagcreateOrderSPA)
                                .addToBackStack(System.currentTimeMillis() + "").commit();

                        // Returns before setRefreshing, so opening the SPA form leaves that flag
                        // as it was.
                        return;

                    } else {

                        // Every other factory fragment uses the same transaction as
                        // CreateOrderForm, with the "<formId>_<millis>" back-stack name.
                        enableViews(true);

                        Log.e("Fragment name" , fragment.getClass().getSimpleName());

                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                                .replace(R.id.menu_detail_container, fragment)
                                .addToBackStack(drateTorId + "_" + (System.currentTimeMillis())).commit();
                    }
                    singleTon.setRefreshing(true);


                } else if (theForm.getFormSubType().equals("ADD_ROW")) {
                    hideMenu();
                    // ADD_ROW forms are built here directly, not through the factory, and this
                    // branch does not call enableViews(true), so the toolbar keeps its current
                    // mode.
                    AddRowDrateTor addRowDrateTor = new AddRowDrateTor(formPost, postData, postExtras, (HashMap<String, Object>) menuItem.getData());

                    activity.getSupportFragmentManager()
                            .beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                            .replace(R.id.menu_detail_container, addRowDrateTor)
                            .addToBackStack(System.currentTimeMillis() + "").commit();
                    singleTon.setRefreshing(true);
                } else if (theForm.getFormSubType().equals("BUTTON")) {
                    hideMenu();
                    MenuScreen menuScreen = new MenuScreen(app.dratetor.draw.DrateTorRenderer.getFormMenuMap(drateTorId), theForm.getScreenHeader(), false, false);
                    activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                            .replace(R.id.menu_detail_container, menuScreen).addToBackStack(System.currentTimeMillis() + "").commit();
                }
            }
        }

    }


    /**
     * Copies the registry id and token into fields; loadFragment calls it first so the drawer
     * header built afterwards can show registryId.
     */
    private void getLocalStorageCredentials() {
        registryId =  sharedPrefMedi.getRegistryId(activity);
        authToken =  sharedPrefMedi.getAuthToken(activity);
    }

    /**
     * Runs from onGroupClick, which returns false, so the list has not yet toggled the group: an
     * expanded group, about to collapse, gets the down arrow, and a collapsed group, about to
     * expand, gets the up arrow. It draws into the imageView field that onGroupClick set just
     * before.
     */
    private void iconChangedOnListExpandCollapse(ExpandableListView parent, View v, int groupPosition) {

        if (parent.isGroupExpanded(groupPosition)) {

            imageView.setImageDrawable(getResources().getDrawable(R.drawable.downarrow));

        } else {

            imageView.setImageDrawable(getResources().getDrawable(R.drawable.upperarrow));

        }
    }

    /**
     * Opens the chat thread list over the first screen when the shared state's isExpanded flag is
     * set; onCreate calls it right after loadFragment, so the list lands on top.
     */
    private void loadChatScreenOnPushClick() {
        if (singleTon.isExpanded()) {

            enableViews(true);

            ThreadListFragment threadListFragment = ThreadListFragment.newInstance();

            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                    .replace(R.id.menu_detail_container, threadListFragment,
                            "ThreadListFragment")
                    .addToBackStack(System.currentTimeMillis() + "").commit();

            singleTon.setRefreshing(true);

        }
    }

    /**
     * Picks the first screen from the launchType intent extra, which must be present.
     * "changepassword" adds the DOT_FORM_1 form in back-arrow mode and builds no drawer; "normal"
     * locks portrait, records the screen size, builds the drawer and adds a dashboard chosen by
     * the user's price label; any other value adds nothing.
     */
    private void loadFragment() {

        getLocalStorageCredentials();
        String launchType = getIntent().getStringExtra("launchType");
        if (launchType.equals("changepassword")) {

            enableViews(true);

            HashMap<String, Object> formExtras = new HashMap<>();
            // SimpleDrateTor reads its form id from the extras map under FORM_ID.
            formExtras.put("FORM_ID", "DOT_FORM_1");

            SimpleDrateTor simpleDrateTor = new SimpleDrateTor(new DrateTorPost(), new HashMap<String, Object>(), new HashMap<String, Object>(), formExtras);

            // add rather than replace, since the container is still empty at start-up.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.menu_detail_container, simpleDrateTor)
                    .addToBackStack(System.currentTimeMillis() + "").commit();


        } else if (launchType.equals("normal")) {



            // Six price labels get DashboardFragmentRole and any other label the standard
            // DashboardFragment; getPriceLabel must be non-null.
            if (singleTon.getPriceLabel().equals("NATIONAL_ALL") ||
            singleTon.getPriceLabel().equals("BU_HEAD") ||
            singleTon.getPriceLabel().equals("REGIONAL_HEAD") ||
            singleTon.getPriceLabel().equals("STATE_HEAD") ||
            singleTon.getPriceLabel().equals("MULTIPLE_REGIONAL_HEAD") ||
            singleTon.getPriceLabel().equals("MULTIPLE_STATE_HEAD")){

                dashboardFragment = new DashboardFragmentRole();

            }else{
                dashboardFragment = new DashboardFragment();
            }


            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            getDimensions(activity);

            addDrawerItems(activity);

            // The dashboard becomes the bottom back-stack entry, named and tagged "dashboardfrag":
            // onBackPressed treats a count of one as being at this screen, and drawer group 0
            // looks it up by the tag.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.menu_detail_container, dashboardFragment, "dashboardfrag")
                    .addToBackStack("dashboardfrag")
                    .commit();


        }

    }

    /**
     * Called by CustomReceiver on each push-count broadcast; it shows the indicator without the
     * isVisible check that setNewMessageIndicator applies, and needs onCreateOptionsMenu to have
     * assigned indicatorMessage.
     */
    private void makeNewMessageIndicatorVisible(){
        indicatorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the logout request and hands its reply to handleResponse. The post names the logout
     * document and adapter, asks the server to deregister this device for notifications and gives
     * this app's package name as APP_ID.
     */
    private void networkCallLogout() {

        // The no-argument Handler binds to the calling thread's looper; this runs from a dialog
        // click on the main thread, so handleResponse also runs there and may touch views.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //calls code for handling logout response.
                handleResponse(msg);
            }
        };

        DrateTorPost formPost = new DrateTorPost();

        formPost.setDocId("DOT_FORM_LOGOUT");
        formPost.setDocDesc("Logout");

        formPost.setAdapterType("JDBC");
        formPost.setAdapterId("ADT_JDBC_LOGOUT");
        // Logout does not ask for a cache refresh, while the report requests in handleButtonClick
        // send "true".
        formPost.setReportCacheRefresh("false");

        formPost.setModuleId(ClientVariable.currentModuleContext());

        formPost.getPostData().put("FOR_NOTIFY_DEVICE_DEREGISTER", "1");

        formPost.getPostData().put("APP_ID", AppController.getAppContext().getPackageName());

        Log.e("DashboardActivity", "networkCallLogout request = " + formPost.toJson());

        // The shared helper sends the post to SERVICE_URL as a FOR_LOGOUT request, with the
        // handler above for the reply.
        ClientConstants.NETWORK_UTIL.sendRequestWithProgress("FOR_LOGOUT", formPost, activity, XmwcsConstant.SERVICE_URL, handler);

    }

    /**
     * Shows or hides the chat unread indicator from ListScreenState.getJsonSecondary, which must
     * be non-null: onCreateOptionsMenu checks it first and networkCallListChatThreads stores it
     * just before calling. First it keeps only non-deleted threads and drops users left with none,
     * then it looks for any kept thread with unreadMessageCount above zero.
     */
    private void setNewMessageIndicator() {

        JSONArray jsonSecondary = singleTon.getJsonSecondary();
        JSONArray jsonArrayFilterRead = new JSONArray();

        try {
            if (jsonSecondary.length() > 0) {
                for (int i = 0; i < jsonSecondary.length(); i++) {
                    JSONArray threadArray = new JSONArray();
                    for (int j = 0; j < jsonSecondary.getJSONObject(i).getJSONArray("threads").length(); j++) {
                        // Example: user A has threads {deleted, unread 3} and {not deleted, unread
                        // 0}, and user B has one deleted thread; A keeps only its second thread, B
                        // is dropped, no count is above zero, and the indicator is hidden.
                        if (!jsonSecondary.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getBoolean("deleted")) {
                            threadArray.put(jsonSecondary.getJSONObject(i).getJSONArray("threads").getJSONObject(j));
                        }
                    }

                    if (threadArray.length() > 0) {
                        JSONObject newObj = new JSONObject();
                        newObj.put("userId", jsonSecondary.getJSONObject(i).getString("userId"));
                        newObj.put("threads", threadArray);
                        jsonArrayFilterRead.put(newObj);
                    }
                }
            }

            // flag becomes 1 at the first kept thread with unread messages; the break leaves only
            // the inner loop, but later users cannot reset it.
            int flag = 0;

            for (int i = 0; i < jsonArrayFilterRead.length(); i++) {
                for (int j = 0; j < jsonArrayFilterRead.getJSONObject(i).getJSONArray("threads").length(); j++) {
                    int count = jsonArrayFilterRead.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getInt("unreadMessageCount");
                    if (count > 0) {
                        flag = 1;
                        break;
                    }
                }
            }

            // Unread messages show the indicator only while singleTon.isVisible() is true; with
            // none, it is hidden in every case.
            if (flag == 1) {
                if (singleTon.isVisible()) {
                    indicatorMessage.setVisibility(View.VISIBLE);
                    Log.e("Visible", "visible............................");
                }
            } else {
                indicatorMessage.setVisibility(View.GONE);
            }
        }catch (JSONException e){
            // A missing threads, deleted, userId or unreadMessageCount key raises JSONException
            // and leaves the indicator as it was.
            e.printStackTrace();
        }
    }

    /**
     * Yes starts networkCallLogout, and No only dismisses, so nothing is cleared until the server
     * answers.
     */
    private void showAlertDialogLogoutConfirmation() {
        new AlertDialog.Builder(activity).setMessage("Are you sure you want to logout?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //Calling Network call for Logout
                        networkCallLogout();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows the stored push count on the badge when it is above zero; a zero count leaves the
     * badge as it was instead of hiding it.
     */
    private void updatePushCountUi() {

        int count = sharedPrefMedi.getCount(activity);

        Log.e("DashboardActivity", "count..................................." + count);

        if (count > 0) {
            pushCount.setVisibility(View.VISIBLE);
            pushCount.setText(String.valueOf(count));
        }
    }

    /**
     * Builds the navigation drawer inside the given activity: the groups from createMenuStructure,
     * the adapter, a header with user name, registry id, app version and profile picture, a footer
     * with settings and logout, and the click and expand listeners. loadFragment calls it after
     * getLocalStorageCredentials, so registryId is filled, and after onCreate has created
     * listIcons.
     */
    public void addDrawerItems(final XMWActivity activity) {

        //Initialize ExpandableListview
        expListView = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        // menuList is replaced before the listeners are installed; they read it by position at
        // click time.
        menuList = createMenuStructure();

        try {
            // readFileFromAssets joins the lines without separators; text that is not a JSON
            // object only logs a stack trace.
            menuJsonObject = new JSONObject(readFileFromAssets("menu.txt"));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        //Setting adapter to ExpandableListview
        listAdapter = new ExpandableListAdapter(activity, menuList, menuJsonObject, listIcons);
        expListView.setAdapter(listAdapter);

        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the list attaches them itself as header and footer
        // views.
        View header = inflater.inflate(R.layout.header_nav_drawer, null);
        View footer = inflater.inflate(R.layout.nav_footer_dash_board, null);
        TextView footerSetting = (TextView) footer.findViewById(R.id.footer_settings);
        TextView footerLogOut = (TextView) footer.findViewById(R.id.footer_logout);
        //Getting views from header_nav_drawer
        TextView userName = (TextView) header.findViewById(R.id.user_name);
        TextView regiCode = (TextView) header.findViewById(R.id.reg_code);
        TextView version = (TextView) header.findViewById(R.id.version);


        imageViewProfilePic = (ImageView) header.findViewById(R.id.imageView);

        version.setText("v " + AppUtils.getAppVersionName(activity));

        // This local path shadows the camera path field; the stored photo path must be non-null,
        // and an empty one means no photo was chosen yet.
        String path =  sharedPrefMedi.getPath(activity);
        if (!path.equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imageViewProfilePic.setImageBitmap(bitmap);
        }else {
            //Modifying white color of Profile Pic when path is empty
            Drawable drawable = getResources().getDrawable(R.drawable.user_icon).mutate();
            // SRC_ATOP tints only the icon's opaque pixels white; mutate on the line above keeps
            // the tint off other uses of the user_icon drawable.
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            imageViewProfilePic.setImageDrawable(drawable);
        }

        // Tapping the photo adds the transparent chooser fragment over the current screen, on an
        // unnamed back-stack entry, under the tag that onRequestPermissionsResult looks up for
        // request code 10.
        imageViewProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TransparentFragmentHamburgerMenu transparentFragmentHamburgerMenu = new TransparentFragmentHamburgerMenu();
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.menu_detail_container, transparentFragmentHamburgerMenu, "TransparentFragmentHamburgerMenu")
                        .addToBackStack("").commit();

            }
        });

        footerLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogLogoutConfirmation();
            }
        });

        // The header shows the shared state's selected key as the user name and the registry id
        // below it.
        userName.setText(singleTon.getSelectedKey());
        regiCode.setText(registryId);

        userName.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        regiCode.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        footerLogOut.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));

        expListView.addHeaderView(header);

        expListView.addFooterView(footer);

        //Setting onGroupClickListener to listview
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // AppUtils.popBackStackIfNeeded runs first on every group click. Group 0, the local
            // Dashboard item, puts dashboardFragment back: clearStack drops the top entry; then,
            // if a fragment tagged dashboardfrag is still attached, the container is replaced
            // without a new back-stack entry and the toolbar returns to drawer mode; otherwise the
            // replace is pushed as MainMenu. Any other group acts as a leaf item through
            // handleButtonClick only when it has no children; groups with children just expand.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                AppUtils.popBackStackIfNeeded(activity);
                imageView = (ImageView) v.findViewById(R.id.icon_group_expand_collapse);
                MenuItem2 groups = menuList.get(groupPosition);
                if (groupPosition == 0) {
                    clearStack();
                    DashboardFragment fragment = (DashboardFragment) getSupportFragmentManager().findFragmentByTag("dashboardfrag");

                    androidx.fragment.app.FragmentTransaction ft;

                    if (fragment != null) {
                        changeTabColor();
                        ft = getSupportFragmentManager().beginTransaction()
                                .replace(R.id.menu_detail_container, dashboardFragment, "dashboardfrag");
                    } else {

                        Log.e("Dashboard", "" + dashboardFragment.getClass().getName());
                        ft = getSupportFragmentManager().beginTransaction()
                                .replace(R.id.menu_detail_container, dashboardFragment, "dashboardfrag")
                                .addToBackStack("MainMenu");
                    }

                    ft.commit();

                    if (mDrawerLayout != null) {
                        mDrawerLayout.closeDrawers();
                    }
                } else {
                    // A group with an empty children list is handled like a child item, after the
                    // drawer closes.
                    if (groups.getChildren().size() <= 0) {
                        if (mDrawerLayout != null) {
                            mDrawerLayout.closeDrawers();
                        }
                        handleButtonClick(groups);
                    }

                }
                //Setting imageView according to expanded list
                iconChangedOnListExpandCollapse(parent, v, groupPosition);
                // Returning false lets the list expand or collapse the group as usual after this
                // handler.
                return false;
            }
        });
        //Setting onGroupCollapse listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        //Setting onChildClickListener to ExpandableListview
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // A child click records the item for the dashboard's last-used tiles, closes the
            // drawer and dispatches the item; returning false keeps the list's default handling.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                MenuItem2 group = menuList.get(groupPosition);
                MenuItem2 child = (MenuItem2) group.getChildren().get(childPosition);

                addMenuNameFifthAndSixthTile(child);
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawers();
                }
                handleButtonClick(child);
                return false;
            }
        });
        //Setting onGroupExpand Listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Keeps at most one group open: expanding group 4 after group 2 collapses group 2 and
            // records 4, while expanding the recorded group again collapses nothing.
            int lastExpandedPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != lastExpandedPosition) {
                    expListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        // The settings footer opens SettingsActivity over this activity.
        footerSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(DashBoardActivity.this, SettingsActivity.class);
                startActivity(i);

            }
        });
    }

    // Remembers the last opened menus for the dashboard's fifth and sixth tiles.
    public void addMenuNameFifthAndSixthTile(MenuItem2 menuItem){
        // Keeps the two most recent distinct items, compared by their JSON text, in the Dashboard
        // preferences under pos_5 and pos_6, pos_6 being the newer. Items with a null name, and
        // Logout, Reports, My Details, Notifications and Create Order in any letter case, are not
        // recorded.
        if(menuItem.getMenuName() != null
                &&
                !menuItem.getMenuName().equalsIgnoreCase("Logout")
                && !menuItem.getMenuName().equalsIgnoreCase("Reports")
                && !menuItem.getMenuName().equalsIgnoreCase("My Details")
                && !menuItem.getMenuName().equalsIgnoreCase("Notifications")
                && !menuItem.getMenuName().equalsIgnoreCase("Create Order")){

            SharedPreferences preferences = getSharedPreferences("Dashboard", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferenceEditor= preferences.edit();
            String prefObject = preferences.getString("pos_5", "");
            String prefObject6 = preferences.getString("pos_6", "");

            // Example: empty slots and item A give pos_5 = A; then B gives pos_6 = B; then C gives
            // pos_5 = B and pos_6 = C, dropping A.
            if(prefObject.equals("")){
                preferenceEditor.putString("pos_5", menuItem.toJson().toString());
            }else {
                if(prefObject6.equals("")){
                    // With only pos_5 filled, reopening that same item leaves pos_6 empty.
                    if(!menuItem.toJson().toString().equals(prefObject)){
                        preferenceEditor.putString("pos_6", menuItem.toJson().toString());

                    }
                }else {

                    // Only pos_6 is compared, so an item already in pos_5 moves up: with pos_5 = B
                    // and pos_6 = C, opening B gives pos_5 = C and pos_6 = B, while opening C
                    // changes nothing.
                    if(!menuItem.toJson().toString().equals(prefObject6)){

                        preferenceEditor.putString("pos_5", prefObject6);
                        preferenceEditor.putString("pos_6", menuItem.toJson().toString());

                    }
                }
            }

            // commit writes synchronously and runs even when no slot changed.
            preferenceEditor.commit();

            AppController.getInstance().registerObservable(menuItem);

        }
    }

    /**
     * Starts the camera with request code 8 and EXTRA_OUTPUT pointing at a new image file, so the
     * photo is written there; onActivityResult routes code 8 to getIntentFromOnActivityResult,
     * which reads the path saved here.
     */
    public void cameraTask() {
        Intent cI = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File theFile = AppUtils.createImageFile(1);
        if(theFile != null) this.path = theFile.getAbsolutePath();

        cI.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(activity, theFile));
        activity.startActivityForResult(cI, 8);
    }

    /**
     * Pops only the top entry, and only when more than one is stacked, so the bottom dashboard
     * entry survives: three entries become two, one stays one. popBackStackImmediate finishes
     * before returning, so the caller's findFragmentByTag already sees the result.
     */
    public void clearStack() {
        androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            int backStackEntryCount = manager.getBackStackEntryCount();

            if (backStackEntryCount > 1) {
                manager.popBackStackImmediate();
            }
        }
    }

    public JSONObject createGetEmpListJson() {

        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        String userIdVal = preferenceStore.getRegistryId(activity);

        // If the package lookup fails, appVersion stays null, and org.json's put with a null value
        // removes the key, so requestData then has no appVersion.
        String appVersion = null;
        try {
            appVersion = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestId", 35);
            jsonObject.put("authToken", preferenceStore.getAuthToken(activity));
            jsonObject.put("username", userIdVal + "@employee");

            JSONObject requestData = new JSONObject();
            requestData.put("userId", userIdVal + "@employee");
            requestData.put("apiVersion", "1");
            requestData.put("deviceId", XmwUtils.getDeviceId(activity));
            requestData.put("osType", "Android");
            requestData.put("appVersion", appVersion);

            jsonObject.put("requestData", requestData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;

    }

    /**
     * Builds the same body as createGetEmpListJson but reads the registry id and token through the
     * sharedPrefMedi field; networkCallListChatThreads sends it.
     */
    public JSONObject createJson() {

        String userIdVal = sharedPrefMedi.getRegistryId(activity);

        String appVersion = null;
        try {
            appVersion = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestId", 35);
            jsonObject.put("authToken", sharedPrefMedi.getAuthToken(activity));
            jsonObject.put("username", userIdVal + "@employee");

            JSONObject requestData = new JSONObject();
            requestData.put("userId", userIdVal + "@employee");
            requestData.put("apiVersion", "1");
            requestData.put("deviceId", XmwUtils.getDeviceId(activity));
            requestData.put("osType", "Android");
            requestData.put("appVersion", appVersion);

            jsonObject.put("requestData", requestData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Builds the drawer groups from the current module's login response: the local Dashboard item
     * first, then each top-level menu id returned by XMW_UTIL.getParentMenuIds, in that order,
     * each wrapped as a MenuItem2 with its children.
     */
    ArrayList<MenuItem2> createMenuStructure() {

        LoginResponse resp = ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_LOGIN_RESPONSE();
        HashMap<Integer, HashMap> menuDetail = resp.getMenuDetail();

        ArrayList verticlesList = (ArrayList) resp.getClientMasterDetail().getMasterData().get("BOOKING_VERTICALS");

        ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();

        //Get only parent items.
        ArrayList parentIds = ClientConstants.XMW_UTIL.getParentMenuIds(menuDetail, 1);

        // The local Dashboard item has no children and form type LOCAL_NOTIFICATION; drawer group
        // 0 is handled inside onGroupClick and never reaches handleButtonClick.
        MenuItem2 tempTopItem = new MenuItem2();
        tempTopItem.setMenuName("Dashboard");
        tempTopItem.setFormId("LOCAL_NOTIFICATION");
        tempTopItem.setFormType("LOCAL_NOTIFICATION");
        tempTopItem.setModule("xmwpolycab");
        tempTopItem.setChildren(new ArrayList<MenuItem2>());

        menuItems.add(tempTopItem);

        //Looping through all parent nodes.
        for (Object id : parentIds) {

            HashMap menuData = menuDetail.get(id);
            MenuItem2 menuItem = new MenuItem2(menuData);
            Log.e("DashBoardActivity", "MenuName = " + menuItem.getMenuName());
            Log.e("DashBoardActivity", "ChildMenus = " + menuItem.getChildren().size());
            // Order menus are shown only when booking verticals are available
            if(menuItem.getMenuName().equalsIgnoreCase("Create Order") || menuItem.getMenuName().equalsIgnoreCase("Create Order - SPA") ||
                    menuItem.getMenuName().equalsIgnoreCase("My Orders") || menuItem.getMenuName().equalsIgnoreCase("Orders Awaiting Confirmation")){
                // Example: with BOOKING_VERTICALS missing or empty, Create Order, Create Order -
                // SPA, My Orders and Orders Awaiting Confirmation are left out, and every other
                // menu is kept.
                if(verticlesList != null && verticlesList.size() > 0)
                    menuItems.add(menuItem);
            }else
                menuItems.add(menuItem);
        }

        return menuItems;
    }

    /**
     * Switches the toolbar mode. Enabled: mState 1, drawer locked closed, hamburger replaced by an
     * up arrow whose click calls onBackPressed, and invalidateOptionsMenu so onCreateOptionsMenu
     * hides every item. Disabled: mState 0, drawer unlocked, hamburger back, listener removed.
     * toggle and mDrawerLayout must exist first; onCreate creates both before its first call.
     */
    @Override
    public void enableViews(boolean enable) {
        if(enable) {
            mState = 1;
            invalidateOptionsMenu();
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // The drawer indicator is turned off before the up arrow is shown, because while it is
            // on the toggle handles navigation clicks itself by opening the drawer.
            toggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if(!mToolBarNavigationListenerIsRegistered) {
                toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                mToolBarNavigationListenerIsRegistered = true;
            }

        } else {
            mState = 0;
            invalidateOptionsMenu();
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toggle.setDrawerIndicatorEnabled(true);
            toggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /**
     * Stores the shorter screen side as scrWidth and the longer as scrHeight, so the values match
     * portrait whatever the orientation: a 2340 x 1080 landscape reading gives width 1080 and
     * height 2340.
     */
    public void getDimensions(android.content.Context context) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        if(displayMetrics.widthPixels < displayMetrics.heightPixels) {
            scrWidth = displayMetrics.widthPixels;
            scrHeight = displayMetrics.heightPixels;
        } else {
            scrWidth = displayMetrics.heightPixels;
            scrHeight = displayMetrics.widthPixels;
        }

    }

    public androidx.appcompat.app.ActionBarDrawerToggle getDrawerToggle() {
        return toggle;
    }

    /**
     * Handles a chosen profile photo. Code 8 uses the path cameraTask saved, stores it and shows
     * it rotated; code 9 resolves the returned content URI to a file path through the MediaStore
     * DATA column, stores it when found and shows it unrotated. Other codes do nothing, and code 9
     * needs a non-null data intent.
     */
    public void getIntentFromOnActivityResult(int code, Intent data) {
        Log.e("DashboardActivity", "getIntentFromOnActivityResult");
        if(code == 8) {

            Log.e("photo", "enter");

            if(path != null) {
                Log.e("DashboardActivity", "11filePathProfilePhoto = " + path);

                sharedPrefMedi.savePath(activity, path);

                setCameraImage(path);
            } else {
                XMWToast.makeText(activity, "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
            }

        }else if(code == 9) {

            Log.e("gallery", "enter");

            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            String filePath = null;
            // filePath stays null when the query returns no cursor, no row or no DATA column;
            // setGalleryImage then shows the missing-path toast and the stored path is left
            // unchanged.
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0) {
                        filePath = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
            }

            if (filePath != null) {
                sharedPrefMedi.savePath(activity, filePath);
            }

            setGalleryImage(filePath);

        }

    }


    /**
     * Fetches the customer accounts visible to the user's roles from the opcode API and stores
     * them in ListScreenState. The request carries the token, the login user name and the
     * level-wise role list; it is sent only when a network is connected, behind a progress dialog
     * that both the success and the error listener close.
     */
    void getNonTSI_Accounts() {

        PreferenceStore pref = PreferenceStore.getInstance();

        JSONObject requestJson = new JSONObject();

        try {

            requestJson.put("opcode", "role_based_registry_ids_accounts");

            requestJson.put ("authToken", pref.getAuthToken(activity));

            String username = ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN().getUserName();

            ArrayList<String> roles = AppUtils.getLevelWiseRoles();
            JSONArray joRoles = new JSONArray();
            for ( int k=0; k < roles.size(); k++) {
                joRoles.put(roles.get(k));
            }

            JSONObject userDetails = new JSONObject();
            userDetails.put("username", username);
            userDetails.put("roles", joRoles);

            requestJson.put ("userdetails", userDetails);

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        if (ConnectivityUtil.isNetworkConnected(activity)) {

            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);

            Log.e(TAG, "getNonTSI_Accounts(): -Request Payload = " + requestJson.optJSONObject("userdetails"));

            JsonRequest jsonObjReq = new JsonRequest(
                    Request.Method.POST,
                    XmwcsConstant.URL_OPCODE_API,
                    requestJson,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            AppUtils.dismissProgressDialog(progressDialog);

                            Log.e(TAG, "onResponse = " + response.toString());


                            try {

                                // Example: customer {registry_id R1, customer_name N, accounts
                                // [{customer_number C1, bu_group G}]} gives group row [R1, N] and
                                // child entry BUSINESS_VERTICAL_R1 -> [[C1, C1-G]]. A missing key
                                // throws JSONException, and each section is stored only after its
                                // loop completes.
                                if (response.has("customers")) {

                                    JSONArray customers = response.getJSONArray("customers");

                                    List<ArrayList<String>> groupItems = new ArrayList<ArrayList<String>>();
                                    HashMap<String, ArrayList<ArrayList<String>>> childItems = new HashMap<String, ArrayList<ArrayList<String>>>();

                                    for (int i = 0; i < customers.length(); i++) {
                                        JSONObject joC = customers.getJSONObject(i);
                                        String registryId = joC.getString("registry_id");

                                        ArrayList<String> groupElement = new ArrayList<String>();
                                        groupElement.add(joC.getString("registry_id"));
                                        groupElement.add(joC.getString("customer_name"));
                                        groupItems.add(groupElement);

                                        String groupKey = "BUSINESS_VERTICAL_" + registryId;
                                        JSONArray accounts = joC.getJSONArray("accounts");
                                        ArrayList<ArrayList<String>> childList = new ArrayList<ArrayList<String>>();
                                        for (int j = 0; j < accounts.length(); j++) {
                                            JSONObject joAccount = accounts.getJSONObject(j);
                                            String customerNumber = joAccount.getString("customer_number");
                                            String buGroup = joAccount.getString("bu_group");
                                            ArrayList<String> childElement = new ArrayList<String>();
                                            childElement.add(customerNumber);
                                            childElement.add(customerNumber + "-" + buGroup);
                                            childList.add(childElement);
                                        }
                                        childItems.put(groupKey, childList);
                                    }

                                    // The filtered list goes to setGroupChildren and
                                    // setGroupItems; if parsing the unfiltered list fails
                                    // afterwards, this part stays stored.
                                    ListScreenState.getInstance().setGroupChildren(childItems);
                                    ListScreenState.getInstance().setGroupItems(groupItems);

                                }

                                // The unfiltered list is parsed the same way but stored through
                                // setChildMap and setChildItems.
                                if (response.has("customers_unfiltered")) {

                                    JSONArray customers = response.getJSONArray("customers_unfiltered");

                                    List<ArrayList<String>> groupItems = new ArrayList<ArrayList<String>>();
                                    HashMap<String, ArrayList<ArrayList<String>>> childItems = new HashMap<String, ArrayList<ArrayList<String>>>();

                                    for (int i = 0; i < customers.length(); i++) {
                                        JSONObject joC = customers.getJSONObject(i);
                                        String registryId = joC.getString("registry_id");

                                        ArrayList<String> groupElement = new ArrayList<String>();
                                        groupElement.add(joC.getString("registry_id"));
                                        groupElement.add(joC.getString("customer_name"));
                                        groupItems.add(groupElement);

                                        String groupKey = "BUSINESS_VERTICAL_" + registryId;
                                        JSONArray accounts = joC.getJSONArray("accounts");
                                        ArrayList<ArrayList<String>> childList = new ArrayList<ArrayList<String>>();
                                        for (int j = 0; j < accounts.length(); j++) {
                                            JSONObject joAccount = accounts.getJSONObject(j);
                                            String customerNumber = joAccount.getString("customer_number");
                                            String buGroup = joAccount.getString("bu_group");
                                            ArrayList<String> childElement = new ArrayList<String>();
                                            childElement.add(customerNumber);
                                            childElement.add(customerNumber + "-" + buGroup);
                                            childList.add(childElement);
                                        }
                                        childItems.put(groupKey, childList);
                                    }

                                    ListScreenState.getInstance().setChildMap(childItems);
                                    ListScreenState.getInstance().setChildItems(groupItems);
                                }

                            } catch (JSONException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgressDialog(progressDialog);
                }
            }
            );


            // Volley DefaultRetryPolicy with a 60 s timeout and zero retries, so a timed-out POST
            // is not sent again; the backoff multiplier has no effect without retries.
            jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, 1.0f));
            jsonObjReq.setTag(new Date());
            RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjReq);

        }

    }

    /**
     * Dispatches a drawer menu item by its form type, which must be non-null; a null item is
     * ignored. Forms go to getFormSubType, reports are fetched and then shown, URL and email types
     * start other apps, LOGOUT asks for confirmation and LOCAL_NOTIFICATION opens the notification
     * list; the remaining types change no screen.
     */
    public void handleButtonClick(MenuItem2 menuItem) {

        if (menuItem != null) {


            String formType = menuItem.getFormType();

            if (formType.equals("SUBMIT") || formType.equals("VIEW")) {

                getFormSubType(menuItem, null, null, null);

                hideMenu();

            } else if (formType.equals("CONTENT_FORM")) {

                // CONTENT_FORM only hides the menu.
                hideMenu();

            } else if (formType.equals("VIEW_DIRECT")) {

                hideMenu();

                // The report id splits at the first "$" into adapter id and report type: "A1$T"
                // gives adapter A1 and type T. Without "$" the whole id is the adapter id and the
                // type is the id minus its first character, so "R12" gives type "12".
                String reportId = menuItem.getFormId();

                String adapterId = "";

                String reportType = "";

                if (reportId.contains("$")) {

                    adapterId = reportId.substring(0, reportId.indexOf("$"));

                    reportType = reportId.substring(reportId.indexOf("$") + 1);

                } else {

                    adapterId = reportId;

                    reportType = reportId.substring(1);

                }

                // The adapter id doubles as the document id; the post is final because the reply
                // handler reads it.
                final DrateTorPost formPost = new DrateTorPost();

                formPost.setAdapterId(adapterId);

                formPost.setAdapterType(reportType);

                formPost.setModuleId(ClientVariable.currentModuleContext());

                formPost.setDocId(adapterId);

                // Only a reply with what == 1 is shown: the report fragment is added over the
                // current screen without a back-stack entry, and commitAllowingStateLoss lets the
                // commit go through even if the activity state was saved while the request ran.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        if (msg.what == 1) {

                            StructBootstrap strBootstrap = (StructBootstrap) msg.obj;

                            ReportPostResponse rpr = (ReportPostResponse) strBootstrap.getResponseData();

                            String reportId = formPost.getAdapterId();

                            if (rpr != null)
                                Log.e("Response", "*************" + rpr.toString());

                            XMWFragment simpleDotReport = ClientConstants.getClassNameForReport(reportId, formPost, new HashMap<String, Object>(), new HashMap<String, Object>(), rpr, DashBoardActivity.this);

                            Log.e("My details frag", "****************" + simpleDotReport);

                            changeTabColor();

                            activity.getSupportFragmentManager().beginTransaction()
                                    .add(R.id.menu_detail_container, simpleDotReport)
                                    .commitAllowingStateLoss();
                        }

                    }
                };

                // Both report branches ask the server for a cache refresh.
                formPost.setReportCacheRefresh("true");

                ClientConstants.NETWORK_UTIL.sendRequestWithProgress("FOR_REPORT", formPost, activity, XmwcsConstant.SERVICE_URL, handler);


            } else if (formType.equals("VIEW_DIRECT_EDIT")) {

                // Same request as VIEW_DIRECT, but the id must contain "$": without one, indexOf
                // returns -1 and substring throws. The result replaces the current screen and is
                // pushed onto the back stack, and the toolbar mode is left as it is.
                hideMenu();

                String reportEdit = menuItem.getFormId();

                String adapterId = reportEdit.substring(0, reportEdit.indexOf("$"));

                String reportType = reportEdit.substring(reportEdit.indexOf("$") + 1);

                final DrateTorPost formPost = new DrateTorPost();
                formPost.setAdapterId(adapterId);
                formPost.setAdapterType(reportType);

                formPost.setModuleId(ClientVariable.currentModuleContext());

                formPost.setDocId(adapterId);

                Handler handler  = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        if (msg.what == 1) {

                            StructBootstrap strBootstrap = (StructBootstrap) msg.obj;

                            ReportPostResponse rpr = (ReportPostResponse) strBootstrap.getResponseData();

                            XMWFragment simpleDotReport = ClientConstants.getClassNameForReport(
                                    formPost.getAdapterId(),
                                    formPost,
                                    new HashMap<String, Object>(),
                                    new HashMap<String, Object>(),
                                    rpr,
                                    DashBoardActivity.this);

                            activity.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.menu_detail_container, simpleDotReport)
                                    .addToBackStack(System.currentTimeMillis() + "")
                                    .commitAllowingStateLoss();

                        }

                    }
                };

                formPost.setReportCacheRefresh("true");

                ClientConstants.NETWORK_UTIL.sendRequestWithProgress("FOR_REPORT", formPost, activity, XmwcsConstant.SERVICE_URL, handler);

            } else if (formType.equals("URL_LAUNCH")) {

                // The form id is a key into the module's master data, whose value is the URL
                // opened with ACTION_VIEW; the menu is shown again first.
                showMenu();

                String sbURL = menuItem.getFormId();

                Log.v("Debug", "DOC_TYPE_URL_LAUNCH formId: " + sbURL);

                String accessUrl = (String) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_MASTERDETAIL().getMasterData().get(sbURL);

                Intent browser_back = new Intent(Intent.ACTION_VIEW);

                browser_back.setData(Uri.parse(accessUrl));

                activity.startActivity(browser_back);



            } else if (formType.equals("EMAIL_LAUNCH")) {

                // The master-data value for the form id holds the recipients separated by commas.
                // The subject is empty, and a body with the customer name and user id is added
                // only when USER_ID, the mydetail dashboard data and its E_CUSTOMER_NAME header
                // are all present.
                showMenu();

                String formId = menuItem.getFormId();

                Log.v("Debug", "DOC_TYPE_URL_LAUNCH formId: " + formId);

                HashMap formDefinition = (HashMap) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_MASTERDETAIL().getMasterData();

                String recipient = (String) formDefinition.get(formId);


                // Example: the value "p,q" gives the two recipients p and q.
                String[] recipients = recipient.split(",");

                ClientVariable clientVariable = ClientVariable.getInstance(ClientVariable.currentModuleContext());

                ReportPostResponse dashboardDataMap = (ReportPostResponse) clientVariable.getCLIENT_LOGIN_RESPONSE().getUserDashboardData().get("mydetail");

                HashMap userMap = clientVariable.getCLIENT_LOGIN_RESPONSE().getClientMasterDetail().getMasterData();


                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_EMAIL, recipients);


                if (userMap != null) {
                    String userid = (String) userMap.get("USER_ID");

                    if (userid != null && dashboardDataMap != null) {


                        String customerName = (String) dashboardDataMap.getHeaderData().get("E_CUSTOMER_NAME");

                        if (customerName != null) {

                            String messageNew = "\n\nFrom:" + customerName + "\nUser Id:" + userid;
                            i.putExtra(android.content.Intent.EXTRA_TEXT, messageNew);


                        }

                    }

                }

                try {

                    // Among the activities that can take the intent, the last one whose package
                    // ends in ".gm" or whose class name contains "gmail" becomes the explicit
                    // target; with none, the system resolves the intent as usual.
                    List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(i, 0);

                    ResolveInfo gmail = null;

                    // Prefer the Gmail app when it is installed
                    for(ResolveInfo ri : resolveInfos)
                        if(ri.activityInfo.packageName.endsWith(".gm") || ri.activityInfo.name.toLowerCase().contains("gmail"))
                            gmail = ri;

                    if (gmail != null) {

                        i.setClassName(gmail.activityInfo.packageName, gmail.activityInfo.name);
                    }

                    // If no app handles the intent, ActivityNotFoundException is caught and no
                    // message is shown.
                    activity.startActivity(i);

                } catch (ActivityNotFoundException ex) {

                }



            } else if (formType.equals("LOGOUT")) {

                // This path uses the shared utility's dialog with the "logout" key, while the
                // drawer footer uses showAlertDialogLogoutConfirmation.
                ClientConstants.XMW_UTIL.showConfirmDialog(getResources().getString(R.string.logout_message), activity, "logout");

            } else if (formType.equals("LOCAL_NOTIFICATION")) {
                // The list opens only when the notifications button flag is set and notify is
                // true; it is added over the current screen on a timestamp-named back-stack entry.
                if (ClientConstants.isNotificationsButtonShown) {
                    hideMenu();
                    if (notify == true){

                        activity.getSharedPreferences("XmwNotificationsCountPref", MODE_PRIVATE);

                        NotificationListingScreen fragment = new NotificationListingScreen();

                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.menu_detail_container, fragment)
                                .addToBackStack(System.currentTimeMillis() + "")
                                .commit();

                    }

                }

            } else if (formType.equals("LOCAL_MENU_POINTS")) {

                String username = (String) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_LOGIN_RESPONSE().getClientMasterDetail().getMasterData().get("USER_ID");

            } else if (formType.equals("DASHBOARD_REFRESH")) {

               // DASHBOARD_REFRESH returns without any change.
               return;

            }

        }

    }

    /**
     * Handles the logout reply. For what == 1 with status SUCCESS and submit status "S", it shows
     * the message, turns off auto-login, clears session, list and flag preferences, empties the
     * cached dashboard data and the chat contacts and threads, then starts LoginActivity in a
     * cleared task. SUCCESS with another submit status, or FAIL, shows the server message in a
     * dialog; what == 0 and other values do nothing. Any exception, such as an unexpected response
     * type, is caught and printed.
     */
    public void handleResponse(Message msg) {

        try {
            switch (msg.what) {
                case 0:
                    break;

                case 1:
                    ServiceMessage strBootstrap = (StructBootstrap) msg.obj;

                    if (strBootstrap.getStatus().equals("SUCCESS")) {
                        SubmitResponse rpr = (SubmitResponse) strBootstrap.getResponseData();
                        if (rpr.getSubmitStatus().equals("S")) {
                            XMWToast.makeText(activity, rpr.getSubmitMessage(), Toast.LENGTH_LONG).show();

                            // All stored state is cleared before LoginActivity starts, so the
                            // login screen begins from a logged-out state.
                            sharedPrefMedi.saveAutoLogin(activity, false);

                            sharedPrefMedi.clearSession(activity);

                            sharedPrefMedi.clearListPrefs(activity);// for clearing prefs

                            DashBoardSingleton.getInstance().setSalesAggregateJson(null);
                            DashBoardSingleton.getInstance().setSalesBuWise(null);
                            DashBoardSingleton.getInstance().setOutstandingJson(null);
                            DashBoardSingleton.getInstance().setOverdueJson(null);
                            DashBoardSingleton.getInstance().setReportPostResponseCollectionBu(null);

                            sharedPrefMedi.clearFlagPrefs(activity);
                            ChatDatabaseHelper db = new ChatDatabaseHelper(activity);
                            db.deleteContacts();
                            db.deleteThreads();

                            Intent intent = new Intent(activity, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK finishes every activity in the current
                            // task, this one included, so Back cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        } else {
                            showDialog(rpr.getSubmitMessage());
                        }

                    } else if (strBootstrap.getStatus().equals("FAIL")) {
                        showDialog(strBootstrap.getMessage());
                    }
                    break;

                default:

                    break;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Hides the menu view when it exists; form and report branches call it before opening their
     * screens.
     */
    public void hideMenu() {
        if (this.humberg_menu != null) {
            humberg_menu.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the chat contacts when a network is connected: posts createGetEmpListJson to the chat
     * URL and, on status true, saves the contacts JSON in preferences and inserts the hidden
     * contacts and then the contacts into the chat database. A false status toasts the server's
     * displayMessage; network errors are ignored.
     */
    public void networkCallGetEmpList() {
        if (ConnectivityUtil.isNetworkConnected(activity)) {

            JSONObject jsonObject = createGetEmpListJson();

            Log.e("DashboardActivity", "networkCallGetEmpList-Request = " + jsonObject.optJSONObject("requestData"));

            Log.e("DashboardActivity", "XmwcsConstant.URL_CHAT.......................... = " + XmwcsConstant.URL_CHAT);

            JsonRequest jsonObjReq = new JsonRequest(
                    Request.Method.POST,
                    XmwcsConstant.URL_CHAT,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("DashboardActivity", "onResponse = " + response.toString());


                            try {
                                if(response.getBoolean("status")){

                                    JSONObject responseData = response.getJSONObject("responseData");
                                    JSONArray contacts = responseData.getJSONArray("contacts");
                                    JSONArray hiddenContacts = responseData.getJSONArray("hiddenContacts");

                                    // The copy is keyed by registry id: "R1-Contacts" for registry
                                    // id R1.
                                    sharedPrefMedi.saveKeyValueCopy(activity, contacts.toString(), sharedPrefMedi.getRegistryId(activity) + "-" + "Contacts");

                                    for(int i = 0; i < hiddenContacts.length(); i++){
                                        mydb.insertContact(hiddenContacts.getJSONObject(i).getString("userId"), hiddenContacts.getJSONObject(i).getString("name"), hiddenContacts.getJSONObject(i).getString("emailId"));
                                    }

                                    for(int i = 0; i < contacts.length(); i++){
                                        mydb.insertContact(contacts.getJSONObject(i).getString("userId"), contacts.getJSONObject(i).getString("name"), contacts.getJSONObject(i).getString("emailId"));
                                    }

                                }else{
                                    XMWToast.makeText(activity, response.getJSONObject("errorData").getString("displayMessage"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }
            );


            // Same policy as getNonTSI_Accounts: a 60 s timeout and no retries.
            jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, 1.0f));
            jsonObjReq.setTag(new Date());
            RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjReq);

        }
    }

    /**
     * Loads the chat threads grouped by user: on status true it stores groupByUser in
     * ListScreenState, inserts or updates each thread in the chat database and recomputes the
     * unread indicator. onCreate calls it 2 s after queuing the contact request.
     */
    public void networkCallListChatThreads() {
        if (ConnectivityUtil.isNetworkConnected(activity)) {

            JSONObject jsonObject = createJson();

            Log.e("DashboardActivity", "networkCallListChatThreads-Request = " + jsonObject.optJSONObject("requestData"));

            JsonRequest jsonObjReq = new JsonRequest(
                    Request.Method.POST,
                    XmwcsConstant.URL_CHAT_THREADS_LIST_GROUPWISE,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("DashboardActivity", "networkCallListChatThreads - onResponse = " + response.toString());

                            JSONObject responseData = null;

                            try {

                                if(response.getBoolean("status")){

                                    responseData = response.getJSONObject("responseData");
                                    JSONArray groupByUser = responseData.getJSONArray("groupByUser");

                                    // Stored before setNewMessageIndicator, which reads it from
                                    // the shared state and needs it non-null.
                                    singleTon.setJsonSecondary(groupByUser);

                                    for(int i = 0; i<  groupByUser.length(); i++){
                                        for(int j = 0; j < groupByUser.getJSONObject(i).getJSONArray("threads").length(); j++){
                                            JSONObject thread = groupByUser.getJSONObject(i).getJSONArray("threads").getJSONObject(j);

                                            // lastMessageOn arrives as a number and is stored as
                                            // its decimal string; a missing key throws, which
                                            // skips the remaining threads and the indicator
                                            // update.
                                            mydb.insertOrUpdateThread(thread.getInt("id"), thread.getString("subject"), thread.getString("fromUserId"), thread.getString("toUserId"), thread.getString("status"), String.valueOf(thread.getLong("lastMessageOn")), thread.getString("spaNo"), thread.getString("spaExpiry"), thread.getString("lmeNote"));
                                        }
                                    }

                                    setNewMessageIndicator();

                                }else{
                                    XMWToast.makeText(activity, response.getJSONObject("errorData").getString("displayMessage"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }
            );


            jsonObjReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 0, 1.0f));
            jsonObjReq.setTag(new Date());
            RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonObjReq);

        }
    }

    /**
     * Routes results only for RESULT_OK: 8 and 9 go to getIntentFromOnActivityResult, and 14, 15
     * and 17 go to the SPA order form when it is the fragment currently in the container. Any
     * other result code, for any request, shows a toast: 0, the value of RESULT_CANCELED, reads as
     * a cancelled capture and anything else as a failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("DashboardActivity", "onActivityResult................");
        Log.e("DashboardActivity", "resultCode..............." + requestCode);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 8: {
                    getIntentFromOnActivityResult(requestCode, data);
                }
                break;

                case 9: {
                    getIntentFromOnActivityResult(requestCode, data);
                }
                break;

                case 14:
                case 15:
                case 17:{

                    // The forwarding target is found by the same tag getFormSubType gives the SPA
                    // form.
                    if (getSupportFragmentManager().findFragmentById(R.id.menu_detail_container) instanceof CreateOrderFormSPA){
                        CreateOrderFormSPA createOrderFormSPA = (CreateOrderFormSPA)getSupportFragmentManager().findFragmentByTag(XmwcsConstant.tagcreateOrderSPA);
                        createOrderFormSPA.getIntentFromOnActivityResult(requestCode, data);
                    }

                }
                break;

            }

        } else {

            if(resultCode == 0) {
                Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Back closes an open drawer first. Otherwise, with more than one back-stack entry, the
     * current XMWFragment may veto, the top entry is popped and drawer mode is restored after
     * certain screens; with exactly one entry, the dashboard, a confirmation dialog is shown; with
     * none, the activity closes only when Keep_Signin is "YES" in the LoginDetail preferences.
     */
    @Override
    public void onBackPressed()
    {

        requestReturnStatus = false;
        //Drawer Handling

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            //Fragment Stack Handling

            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();

           // x is the count before the pop, which the report-list test below relies on.
           int x =  fm.getBackStackEntryCount();
           Log.e("DashBoardActivity", "fragmentCount...... = " + x);

            if (fm.getBackStackEntryCount() > 1) {

                Fragment currentFragment = fm.findFragmentById(R.id.menu_detail_container);

                if (currentFragment instanceof XMWFragment) {

                    // A screen whose allowBackPressed returns false keeps the press: nothing is
                    // popped and the toolbar mode is unchanged.
                    if (!((XMWFragment) currentFragment).allowBackPressed()) return;

                }

                // popBackStack is asynchronous; the pop runs after this method returns, so until
                // then the manager still reports the old entries.
                fm.popBackStack();

                // Recorded when the notification action opened the list, so it is the screen that
                // was under the list.
                Fragment backFrag = DashBoardSingleton.getInstance().getNotificationBackFragment();

                // Leaving the notification list restores drawer mode only when the screen under it
                // was a DashboardFragment or a CreateOrderForm; otherwise back-arrow mode stays.
                if (currentFragment instanceof NotificationListingScreen ) {

                    if (backFrag instanceof DashboardFragment ||
                    backFrag instanceof CreateOrderForm) changeTabColor();

                } else {

                    // Leaving any of these screens returns the toolbar to drawer mode.
                    if (currentFragment instanceof SalesComparisonFragment ||
                            currentFragment instanceof NotificationListingScreen ||
                            currentFragment instanceof SimpleDrateTor ||
                            currentFragment instanceof OutstandingList ||
                            currentFragment instanceof ThreadListFragment ) {

                        changeTabColor();
                    }

                    // With x == 2 the report list sits directly on the dashboard, so popping it
                    // leaves the dashboard and drawer mode returns; deeper report lists keep the
                    // back arrow.
                    if (x == 2 && currentFragment instanceof SimpleDotReportListView) changeTabColor();

                    if (currentFragment instanceof CreateOrderProductListForm) changeTabColor();

                    // Leaving the order status screen also removes every back-stack entry whose
                    // name starts with "DOT_FORM_3". getFormSubType names form entries drateTorId +
                    // "_" + millis, such as "DOT_FORM_3_<millis>". The prefix also matches ids
                    // such as "DOT_FORM_30".
                    if (currentFragment instanceof CreateOrderStatus) {
                        // The count still includes the entry popped above, since that pop has not
                        // run yet. Each matching name queues an inclusive pop, which removes that
                        // entry and every entry above it.
                        int xy = fm.getBackStackEntryCount();
                        for (int i = 0; i < xy; i++) {
                            androidx.fragment.app.FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
                            String name = entry.getName();
                            int id = entry.getId();
                            Log.d(TAG, "name = " + name);
                            Log.d(TAG, "id = " + id);
                            if (name.startsWith("DOT_FORM_3")) {
                                fm.popBackStack(name, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                changeTabColor();

                            }
                        }

                    }
                }


            }else if (fm.getBackStackEntryCount() == 1) {
                // One entry means only the dashboard remains; the shared utility asks before
                // leaving, with the "onback" key.
                ClientConstants.XMW_UTIL.showConfirmDialog(getResources().getString(R.string.on_back_from_dashboard), activity, "onback");
            }else if(prefs.getString("Keep_Signin", "").equals("YES"))
                super.onBackPressed();
        }
    }

    /**
     * Shows a short toast naming the new orientation; other orientation values do nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int oriTest = newConfig.orientation;

        switch(oriTest){
            case Configuration.ORIENTATION_LANDSCAPE:
                Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }


    }

    /**
     * Sets up the toolbar, drawer toggle and shared state, starts the chat requests, registers the
     * push-count receiver, then shows the first screen and fetches the account lists. The order
     * matters: toggle and mDrawerLayout exist before enableViews(false), activity is set before
     * the chat helper and requests use it, and listIcons exists before loadFragment builds the
     * drawer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens are not restored when the system recreates this activity: they hold what
        // the screens that opened them handed over in memory, and a fresh dashboard is added
        // below in any case.
        super.onCreate(null);
        setContentView(R.layout.activity_dash_board);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        sharedPrefMedi =  PreferenceStore.getInstance();
        singleTon = ListScreenState.getInstance();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle ties the drawer to the toolbar's navigation icon; syncState draws the icon
        // for the drawer's current state.
        toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.syncState();
        // Starts in drawer mode; loadFragment switches to back-arrow mode for the change-password
        // launch.
        enableViews(false);
        Log.e("DashboardActivity", "onCreate..................");

         activity = this;

        singleTon.setActivity(this);

       mydb =  new ChatDatabaseHelper(activity);

        // On every API level above GINGERBREAD the main thread gets a thread policy that permits
        // all operations.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        networkCallGetEmpList();

        // The thread request runs 2000 ms later on the main looper, after the contact request has
        // been queued.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                networkCallListChatThreads();

            }
        }, 2000);





        listIcons = new ArrayList<>();


        prefs = getSharedPreferences(pref_Name, MODE_PRIVATE);
        edit = prefs.edit();

        flagIfActivityOpened = true;

        customReceiverForFirbase = new CustomReceiver();

        registerReceiver(customReceiverForFirbase, new IntentFilter(XmwcsConstant.RECEIVER_PUSH_COUNT));

        loadFragment();
        loadChatScreenOnPushClick();

        // The account lists are fetched on every creation, whatever the launch type.
        getNonTSI_Accounts();


    }

    /**
     * Builds the toolbar menu with a custom notification action view holding the chat bell and the
     * unread indicator. It runs again on each invalidateOptionsMenu from enableViews, so
     * indicatorMessage and both click listeners are rebuilt each time. In back-arrow mode every
     * item is hidden; when singleTon.isVisible() is false the bell and indicator are hidden; with
     * thread data present the indicator is recomputed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.dash_board, menu);

        item = menu.findItem(R.id.action_notification);
        androidx.core.view.MenuItemCompat.setActionView(item, R.layout.action_bar_notifitcation_icon);

        View view = androidx.core.view.MenuItemCompat.getActionView(item);

        RelativeLayout indicatorLayout = (RelativeLayout) view.findViewById(R.id.layout_chat_icon_indicator);

        indicatorMessage = (TextView) indicatorLayout.findViewById(R.id.chat_indicator);

        ImageView bell = (ImageView) indicatorLayout.findViewById(R.id.chat_bell);

        Log.e("DashboardActivity","onCreateOptionsMenu..................");

        // mutate gives this drawable its own state, so the white tint does not spill onto other
        // uses of the chat drawable.
        Drawable chatDrawable = getResources().getDrawable(R.drawable.chat).mutate();
        chatDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        bell.setImageDrawable(chatDrawable);

        if (mState == 1) {
            for(int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }

        Log.e("DashboardActivity", "singleTon.setChatRole....." + singleTon.isVisible());

        if (!singleTon.isVisible()) {
            indicatorMessage.setVisibility(View.GONE);
            bell.setVisibility(View.GONE);
        }

        if (singleTon.getJsonSecondary() != null){
           setNewMessageIndicator();
        }

        // The bell opens the chat thread list in back-arrow mode, tagged ThreadListFragment, on a
        // timestamp-named back-stack entry.
        bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                enableViews(true);

                ThreadListFragment threadListFragment = ThreadListFragment.newInstance();

                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                        .replace(R.id.menu_detail_container, threadListFragment,
                                "ThreadListFragment")
                        .addToBackStack(System.currentTimeMillis() + "").commit();

                singleTon.setRefreshing(true);

            }
        });

        // Taps on the action view outside the bell open the notification list over the current
        // screen; the current fragment is recorded first so onBackPressed can decide, on leaving
        // the list, whether to restore drawer mode.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                enableViews(true);

                Fragment currentFragment = activity.getSupportFragmentManager()
                        .findFragmentById(R.id.menu_detail_container);

                DashBoardSingleton.getInstance().setNotificationBackFragment(currentFragment);

                NotificationListingScreen fragment = new NotificationListingScreen();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.menu_detail_container, fragment, "Notification")
                        .addToBackStack(System.currentTimeMillis() + "").commit();

                singleTon.setRefreshing(true);

            }
        });

        return true;
    }

    /**
     * Clears flagIfActivityOpened and unregisters the push-count receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        flagIfActivityOpened = false;

        unregisterReceiver(customReceiverForFirbase);

        Log.e("DashboardActivity", "onDestroy...................");
    }

    /**
     * Only closes the drawer; the selected item is not acted on.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Marks the app as in the background on each pause; onStop marks it again, and onResume and
     * onRestart mark it foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppController.getInstance();
        AppController.markBackground();
    }

    /**
     * Handles permission answers by request code. An empty result array, as on a cancelled
     * request, counts as a denial, and denials only log. Codes 1001, 1002 and 1003 only log; a
     * grant for 3 is forwarded to the fragment tagged TransparentFragment, which is then removed;
     * a grant for 10 goes to the hamburger-menu chooser.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("MainFragmentActivity", "onRequestPermissionsResult");
        switch (requestCode) {

            case 1001: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("PERMISSIONS", "Permissions Granted for Contacts");

                } else {

                    Log.d("PERMISSIONS", "Permissions Not Given for Contacts");

                }

                return;
            }

            case 1002: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("PERMISSIONS", "Permissions Granted for Location");

                } else {

                    Log.d("PERMISSIONS", "Permissions Not Given for Location");

                }

                return;
            }

            case 3: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("PERMISSIONS", "Permissions Granted for CAMERA_PERMISSIONS_CODE");
                    // The fragment must still be attached under that tag, since the lookup result
                    // is used without a null check.
                    TransparentFragment transparentFragment = (TransparentFragment)activity.getSupportFragmentManager().findFragmentByTag("TransparentFragment");
                    transparentFragment.getIntentFromOnRequestPermissionsResult(requestCode);
                    AppUtils.removeFragmentByTag(activity, "TransparentFragment");
                } else {

                    Log.d("PERMISSIONS", "Permissions Not Given for Storage");

                }

                return;
            }

            case 10: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("PERMISSIONS", "Permissions Granted for CAMERA_PERMISSIONS_CODE");

                    // Code 10 goes to the fragment added under this tag by the profile picture
                    // click, which removes itself once the camera or gallery has started.
                    TransparentFragmentHamburgerMenu transparentFragmentHamburgerMenu = (TransparentFragmentHamburgerMenu) activity.getSupportFragmentManager().findFragmentByTag("TransparentFragmentHamburgerMenu");
                    transparentFragmentHamburgerMenu.getIntentFromOnRequestPermissionsResult(requestCode);

                } else {

                    Log.d("PERMISSIONS", "Permissions Not Given for Storage");

                }

                return;
            }

            case 1003: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("PERMISSIONS", "Permissions Granted for Storage");

                } else {

                    Log.d("PERMISSIONS", "Permissions Not Given for Storage");

                }

                return;
            }

        }

    }

    /**
     * Coming back from stopped marks the app foreground and cancels all notifications this app has
     * posted.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        AppController.getInstance();
        AppController.markForeground();

        Log.e("DashboardActivity", "onRestart.............................");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Clears the stopped flag set by onStop and marks the app foreground.
     */
    @Override
    public void onResume() {

        super.onResume();

        flagIfActivityOpened = true;

        flagIfActivityStoppedState = false;

        AppController.getInstance();
        AppController.markForeground();

        Log.e("DashboardActivity", "onResume.............................");
    }


    /**
     * Sets the stopped flag that onResume clears.
     */
    @Override
    public void onStop() {
        super.onStop();

        flagIfActivityStoppedState = true;

        AppController.getInstance();
        AppController.markBackground();
        Log.e("DashboardActivity", "onStop.............................");
    }

    /**
     * Reads an asset as text, joining lines with no separator: the lines "{", "\"a\":1" and "}"
     * become "{\"a\":1}". An IOException while reading keeps the text read so far.
     */
    public String readFileFromAssets(String fileNamePar) {

        StringBuffer stringBuffer = new StringBuffer();

        BufferedReader bufferedReader = null;

        try {

            bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open(fileNamePar)));

            String line = null;

            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stringBuffer.toString();

    }

    /**
     * Shows the camera photo rotated by 90 degrees in the header picture; a decode or rotation
     * failure is caught and leaves the picture unchanged, and a null path only shows a toast.
     */
    public void setCameraImage(String filePathProfilePhoto) {

        if (filePathProfilePhoto != null) {

            try {

                Bitmap bitmap = AppUtils.rotateBitmapBy(BitmapFactory.decodeFile(filePathProfilePhoto), 90.0f);

                imageViewProfilePic.setImageBitmap(bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            Toast.makeText(activity, "Sorry, file path is missing!", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Shows the gallery photo without rotation; decodeFile returns null for a file it cannot
     * decode, and that null clears the picture.
     */
    public void setGalleryImage(String filePathProfilePhoto) {

        if (filePathProfilePhoto != null) {

            Bitmap bitmap = BitmapFactory.decodeFile(filePathProfilePhoto);

            Log.e("image from gallery", filePathProfilePhoto + "");
            imageViewProfilePic.setImageBitmap(bitmap);

        } else {
            XMWToast.makeText(activity, "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows a message dialog that Back and outside taps cannot close; only OK dismisses it.
     */
    public void showDialog(String message) {

        AlertDialog.Builder builder
                = new AlertDialog.Builder(activity);

        builder.create();

        builder.setMessage(message);

        builder.setCancelable(false);

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alert, int which) {
                        alert.dismiss();

                    }
                });

        builder.show();

    }

    /**
     * Shows the menu view when it exists; the URL and email launches call it.
     */
    public void showMenu() {
        if (this.humberg_menu != null) {
            humberg_menu.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Handles each XmwcsConstant.RECEIVER_PUSH_COUNT broadcast by showing the unread chat
     * indicator; as an inner class it holds this activity, and onDestroy unregisters it.
     */
    class CustomReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("CustomReceiver", "onReceive");
            makeNewMessageIndicatorVisible();

        }
    }
}
