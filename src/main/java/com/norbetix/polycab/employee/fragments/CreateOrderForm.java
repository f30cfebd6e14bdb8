/*
 * Runs a form with four linked dropdowns (registry id, customer account, ship-to and bill-to) and
 * a next button. Registry entries come from a role-based opcode request, and the result is cached
 * in the ListScreenState singleton so later views reuse it without a request. Two broadcast
 * receivers carry each choice onward. An "overdue" broadcast with a registry id runs an overdue
 * check and, if it passes, fills the customer-account list from the cache. A "Create_Order"
 * broadcast with an account number loads ship-to, then bill-to, and runs an available-limit check;
 * both checks enable or disable the next button.
 */
package com.norbetix.polycab.employee.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.ListScreenState;
import app.util.PreferenceStore;
import app.remote.codec.StructBootstrap;
import app.util2.XmwUtils;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.SearchRequest;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWDropdown;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class CreateOrderForm extends SimpleDrateTor {

    static String TAG = "CreateOrderForm";
    /**
     * Keys of the customer-account dropdown in the same order as its entries, with the prompt at
     * index 0; rebuilt by setCustomerAccount and scanned by setCustomerAccountPreSelected.
     */
    String[] arrayKeysCustomerAccounts;
    XMWDropdown regId;
    XMWDropdown customerAccount;
    XMWDropdown shipTo;
    XMWDropdown billTo;
    XMWButton nextButton;
    /**
     * Current customer account number: seeded from ListScreenState's source title in onCreateView,
     * overwritten by each handled Create_Order broadcast, and sent as CUSTOMER_NUMBER and
     * ACCOUNT_NUMBER in requests.
     */
    String accountNo;
    boolean setCustomerAccountFirstTime;
    /**
     * ListScreenState's main title at view creation; setCustomerAccount only tests it for null to
     * choose between matching accountNo and taking the first account.
     */
    String registryId;
    /**
     * Shared holder that outlives this view: it keeps the cached registry and account lists and
     * the last timestamps of both receivers (subtitle and footer text).
     */
    ListScreenState singleTon;
    /**
     * Both receiver fields keep the exact instances registered in onCreateView so onDestroyView
     * can unregister them.
     */
    CreateOrderReceiver createOrderReceiver;
    OverdueReceiver overdueReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.xmw_simple_form_screen, container, false);
        Log.e(TAG, "onCreateView");
        singleTon = ListScreenState.getInstance();
        accountNo = singleTon.getSourceTitle();
        registryId = singleTon.getMainTitle();
        inflateScreen(mRoot);
        // Receivers are registered on every view creation and paired with unregistration in
        // onDestroyView.
        registerRexeiver();
        registerRexeiverOne();

        // Dropdowns are found by view tag; findViewWithTag returns null when no view carries the
        // tag, and of these five only nextButton is null-checked before use.
        regId = (XMWDropdown) mainLayout.findViewWithTag("REGISTRY_ID");
        customerAccount = (XMWDropdown) mainLayout.findViewWithTag("BUSINESS_VERTICAL");
        shipTo = (XMWDropdown) mainLayout.findViewWithTag("SHIP_TO");
        billTo = (XMWDropdown) mainLayout.findViewWithTag("BILL_TO");
        nextButton = (XMWButton) mainLayout.findViewWithTag("NEXT");

        regId.getSelectedValue();
        customerAccount.getSelectedValue();

        // The three dependent dropdowns start with just their prompt entry, so none holds a real
        // value until a registry id and then an account are chosen.
        initialStateCustomerAccount();
        initialStateShipTo();
        initialStateBillTo();

        // A non-null cached item list from an earlier request skips the network call and fills the
        // registry dropdown straight from the cache.
        if(ListScreenState.getInstance().getGroupItems()==null) {
            getNonTSI_Accounts();
        }

        else {
            initializeFiltersWithNonTSIData();
        }
        activity.getSupportActionBar().setTitle("");

        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each receiver is unregistered only if set and then cleared, so a second call does
        // nothing; unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        if (createOrderReceiver != null) {
            activity.unregisterReceiver(createOrderReceiver);
            createOrderReceiver = null;
        }
        if (overdueReceiver != null) {
            activity.unregisterReceiver(overdueReceiver);
            overdueReceiver = null;
        }
    }

    /**
     * Resets to one entry whose label and value are both the prompt text; CreateOrderReceiver
     * compares against the same text to detect that no account was chosen, so the two must match.
     */
    private void initialStateCustomerAccount() {
        String[] labels = {"Select Customer Account"};
        String[] values = {"Select Customer Account"};
        LinearLayout rightSide = (LinearLayout) customerAccount.findViewById(R.id.rightSide);
        rightSide.setOnClickListener(null);
        customerAccount.configureAgain(activity,labels,values,false);
        customerAccount.setSelectedItemsIndex(0);
        customerAccount.configureSelectedItem();
        customerAccount.setDisable(false);

    }

    /**
     * Same reset as initialStateCustomerAccount, for ship-to; setShipTo later replaces the single
     * entry with server records.
     */
    private void initialStateShipTo() {
        String[] labels = {"Select Ship To"};
        String[] values = {"Select Ship To"};
        LinearLayout rightSide = (LinearLayout) shipTo.findViewById(R.id.rightSide);
        rightSide.setOnClickListener(null);
        shipTo.configureAgain(activity,labels,values,false);
        shipTo.setSelectedItemsIndex(0);
        shipTo.configureSelectedItem();
        shipTo.setDisable(false);

    }

    /**
     * Same reset for bill-to; setBillTo later replaces it with server records.
     */
    private void initialStateBillTo() {
        String[] labels = {"Select Bill To"};
        String[] values = {"Select Bill To"};
        LinearLayout rightSide = (LinearLayout) billTo.findViewById(R.id.rightSide);
        rightSide.setOnClickListener(null);
        billTo.configureAgain(activity,labels,values,false);
        billTo.setSelectedItemsIndex(0);
        billTo.configureSelectedItem();
        billTo.setDisable(false);

    }

    /**
     * Fills the account dropdown from the cached map entry "BUSINESS_VERTICAL_" + registry id
     * built in getNonTSI_Accounts. Each child is [customer number, "number-bu_group"], so children
     * [["100","100-W"],["200","200-C"]] give values prompt, 100, 200 and labels prompt, 100-W,
     * 200-C.
     */
    private void setCustomerAccount(String selectedRegistryId) {
        ArrayList<ArrayList<String>> customerData = (ArrayList<ArrayList<String>>) ListScreenState.getInstance().getGroupChildren().get("BUSINESS_VERTICAL_" + selectedRegistryId);
        String[] arrayList = new String[customerData.size() + 1];
        String[] arrayKeys = new String[customerData.size() + 1];
        // Kept parallel to arrayKeys so the pre-selection scan can map a key back to a dropdown
        // index.
        arrayKeysCustomerAccounts = new String[customerData.size()+1];
        arrayKeys[0] = "Select Customer Account";
        arrayList[0] = "Select Customer Account";
        arrayKeysCustomerAccounts[0] = "Select Customer Account";
        for (int i = 0; i < customerData.size(); i++) {
            ArrayList<String> accountDetails = customerData.get(i);
            arrayKeys[i + 1] = accountDetails.get(0);
            arrayList[i + 1] = accountDetails.get(1);
            arrayKeysCustomerAccounts[i+1] = accountDetails.get(0);
        }
        LinearLayout rightSide = (LinearLayout) customerAccount.findViewById(R.id.rightSide);
        rightSide.setOnClickListener(null);
        customerAccount.configureAgain(activity, arrayList, arrayKeys, false);
        customerAccount.setDisable(false);
        // With registryId set, the account held in accountNo is preselected; otherwise index 1,
        // the first real account, is selected.
        if (registryId!=null) {
            setCustomerAccountPreSelected();
        }
        else {
            customerAccount.setSelectedItemsIndex(1);
            customerAccount.configureSelectedItem();
        }
    }

    /**
     * Scans every key and selects each match, so with duplicate keys the last match stays
     * selected; with no match it falls back to index 1. Keys [prompt, 100, 200] with accountNo
     * "200" select index 2, and accountNo "300" selects index 1.
     */
    private void setCustomerAccountPreSelected() {
        boolean enteredKey = false;
        for (int i=0;i<arrayKeysCustomerAccounts.length;i++) {
            if(accountNo.equals(arrayKeysCustomerAccounts[i])) {
                customerAccount.setSelectedItemsIndex(i);
                customerAccount.configureSelectedItem();
                enteredKey = true;
            }
        }
        if(enteredKey==false) {
            customerAccount.setSelectedItemsIndex(1);
            customerAccount.configureSelectedItem();
        }
    }

    /**
     * Selects the entry whose text equals ListScreenState's main title, comparing against the
     * array passed in; the last match wins and no match leaves the selection unchanged.
     */
    private void setRegIdPreSelected(String[] arrayList) {
        String MainTitle = singleTon.getMainTitle();
        for (int i=0;i<arrayList.length;i++) {
            if(MainTitle.equals(arrayList[i])) {
                regId.setSelectedItemsIndex(i);
                regId.configureSelectedItem();
            }
        }
    }

    /**
     * Registers the account-choice receiver and keeps it for onDestroyView.
     */
    private void registerRexeiver() {
        CreateOrderReceiver receiver = new CreateOrderReceiver();
        createOrderReceiver = receiver;
        IntentFilter filter = new IntentFilter("Create_Order");
        // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        // "Create_Order" carries the chosen customer account in KEY_REG_ID.
        AppUtils.registerNotExportedReceiver(activity, receiver, filter);

    }

    /**
     * Same registration for the "overdue" action, whose KEY_REG_ID extra is treated as the chosen
     * registry id.
     */
    private void registerRexeiverOne() {
        OverdueReceiver receiver = new OverdueReceiver();
        overdueReceiver = receiver;
        IntentFilter filter = new IntentFilter("overdue");
        AppUtils.registerNotExportedReceiver(activity, receiver, filter);

    }

    /**
     * Handles a customer-account choice: loads ship-to and bill-to for it and runs the
     * available-limit check, subject to the visibility and time checks below.
     */
    class CreateOrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive22222222222222222222");
            // Broadcasts arriving while the fragment is not visible are ignored and do not touch
            // the stored timestamp.
            if (isVisible()) {
                String regID;
                DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                Date currentDate = new Date();
                String currentDateTime = dateFormat.format(currentDate);
                // The previous stamp is read and replaced before the comparison, so every visible
                // broadcast, even a dropped one, restarts the window: three broadcasts one second
                // apart leave only the first handled.
                String lastDateTime = singleTon.getSubtitle();
                singleTon.setSubtitle(currentDateTime);
                // With no stored stamp the time check is skipped and the broadcast is handled at
                // once.
                if (lastDateTime != null) {
                    Log.e(TAG,"getCurrentDateTime not null..........");
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    try {
                        Date oldDate = format.parse(lastDateTime);
                        Date nextDate = format.parse(currentDateTime);

                        long diff = nextDate.getTime() - oldDate.getTime();
                        // diff is in milliseconds, and only whole seconds are kept. So
                        // 3500 ms gives 3, 61000 ms gives 61 and 120000 ms gives 120. Both stamps
                        // come from a second-resolution format, so two broadcasts in the same
                        // second give 0.
                        long diffSeconds = diff / 1000;
                        // The check below needs at least two whole seconds: 1999 ms gives 1 and is
                        // dropped, 2000 ms gives 2 and passes.
                        Log.e(TAG,"diffSeconds.............................."+diffSeconds);
                        // skip broadcasts that repeat the previous one almost immediately
                        if(diffSeconds>1) {
                            if (intent.hasExtra("KEY_REG_ID")) {
                                String KEY_REG_ID = intent.getExtras().getString("KEY_REG_ID");
                                regID = KEY_REG_ID;
                                Log.e(TAG, "onReceive222222- keyRegId = " + regID);
                                // accountNo takes the broadcast value before the prompt check, so
                                // it can also hold the prompt text.
                                accountNo = regID;
                                if (!regID.equals("Select Customer Account")) {
                                    // Ship-to is requested first; its handler requests bill-to
                                    // only after a successful ship-to reply, so the lists fill in
                                    // that order.
                                    networkCallShipTo();

                                    // The limit check runs alongside the ship-to request and sends
                                    // the registry dropdown's current value as USERNAME.
                                    checkAvailableLimitBlock(regId.getSelectedValue(), accountNo);
                                } else {
                                    initialStateBillTo();
                                    initialStateShipTo();
                                }
                            }
                        }
                    }catch (Exception e){
                        // Any exception, from date parsing or from the calls above, is printed and
                        // the broadcast has no further effect.
                        e.printStackTrace();
                    }

                }
                else {
                    // Same handling as the timed branch, taken when no stamp was stored.
                    if (intent.hasExtra("KEY_REG_ID")) {
                        String KEY_REG_ID = intent.getExtras().getString("KEY_REG_ID");
                        regID = KEY_REG_ID;
                        Log.e(TAG, "onReceive222222- keyRegId = " + regID);
                        accountNo = regID;
                        if (!regID.equals("Select Customer Account")) {
                            networkCallShipTo();

                            checkAvailableLimitBlock(regId.getSelectedValue(), accountNo);
                        } else {
                            initialStateBillTo();
                            initialStateShipTo();
                        }
                    }
                }


            }

        }
    }

    /**
     * Posts opcode checkOverdueBlock with the given value as USERNAME; the caller passes the
     * registry id from the overdue broadcast. Any other status than SUCCESS greys out and disables
     * the next button and shows the server message; SUCCESS fills the customer-account dropdown
     * for that registry id and re-enables the button.
     */
    void checkOverdueBlock(String username){

        JSONObject jsonObject = new JSONObject();
        JSONObject innerJsonObject = new JSONObject();
        try {
            innerJsonObject.put("USERNAME", username);
            jsonObject.put("opcode", "checkOverdueBlock");
            jsonObject.put("authToken", PreferenceStore.getInstance().getAuthToken(getContext()));
            jsonObject.put("data", innerJsonObject);
        } catch (JSONException e) {
        }

        // The listener runs when the reply arrives, after this method has returned; on a
        // VolleyError nothing on screen changes.
        Request<JSONObject> jsonRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                Log.e(TAG,"onResponse = "+response.toString());
                try {

                    // A reply without status or message throws JSONException, which is only
                    // printed.
                    if(!response.getString("status").equals("SUCCESS")){


                        final String message = response.getString("message");
                        if(nextButton!=null) {
                            nextButton.setEnabled(false);
                            nextButton.setBackgroundColor(Color.parseColor("#808080"));
                        }

                        XmwUtils xmwUtils = new XmwUtils();
                        xmwUtils.showOverdueBlockMessage(message,activity);

                    }

                    else {
                            // Customer accounts are offered only after the overdue check passes.
                            setCustomerAccount(username);

                        if(nextButton!=null) {
                            nextButton.setEnabled(true);
                            nextButton.setBackgroundResource(R.drawable.background_button);
                        }
                    }


                }
                catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // 60000 ms initial timeout and one retry; Volley adds timeout times multiplier per retry,
        // so with 1.0 the retry waits 120000 ms.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1.0f);
        jsonRequest.setRetryPolicy(policy);
        jsonRequest.setTag(new Date());
        RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonRequest);
    }

    /**
     * Posts opcode checkAvailableLimitBlock with the registry value as USERNAME and the account
     * number both inside data and at the top level. It drives the next button the same way as
     * checkOverdueBlock but changes no dropdowns, and since both checks write the button,
     * whichever reply arrives last sets its state.
     */
    void checkAvailableLimitBlock(String username,String accountNumber){

        JSONObject jsonObject = new JSONObject();
        JSONObject innerJsonObject = new JSONObject();
        try {
            innerJsonObject.put("USERNAME", username);
            innerJsonObject.put("ACCOUNT_NUMBER",accountNumber);
            jsonObject.put("opcode", "checkAvailableLimitBlock");
            jsonObject.put("authToken", PreferenceStore.getInstance().getAuthToken(getContext()));
            jsonObject.put("ACCOUNT_NUMBER",accountNumber);
            jsonObject.put("data", innerJsonObject);
        } catch (JSONException e) {
        }

        Request<JSONObject> jsonRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                Log.e(TAG,"onResponse = "+response.toString());
                try {

                    if(!response.getString("status").equals("SUCCESS")){


                        final String message = response.getString("message");
                        if(nextButton !=null) {
                            nextButton.setEnabled(false);
                            nextButton.setBackgroundColor(Color.parseColor("#808080"));
                        }

                        XmwUtils xmwUtils = new XmwUtils();
                        xmwUtils.showAvailableLimitBlockMessage(message,activity);

                    }

                    else {
                        if(nextButton !=null) {
                            nextButton.setEnabled(true);
                            nextButton.setBackgroundResource(R.drawable.background_button);
                        }
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 1, 1.0f);
        jsonRequest.setRetryPolicy(policy);
        jsonRequest.setTag(new Date());
        RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonRequest);
    }

    /**
     * Maps each search record [key, name] to value key and label "key-name": ["B7","Main"] gives
     * value B7 and label B7-Main. A null key gives value "", and a null name gives label "".
     */
    private void setBillTo(ArrayList<ArrayList<String>> searchRecords) {
        String[] arrayList = new String[searchRecords.size() + 1];
        String[] arrayKeys = new String[searchRecords.size() + 1];
        arrayKeys[0] = "Select Bill To";
        arrayList[0] = "Select Bill To";
        for (int i = 0; i < searchRecords.size(); i++) {
            ArrayList<String> searchRecord = searchRecords.get(i);
            if(searchRecord.get(0)!=null) {
                arrayKeys[i + 1] = searchRecord.get(0);
            }
            else {
                arrayKeys[i + 1] = "";
            }
            if(searchRecord.get(1)!=null) {
                arrayList[i + 1] = searchRecord.get(0) + "-" + searchRecord.get(1);
            }
            else {
                arrayList[i + 1] = "";
            }

        }
        LinearLayout rightSide = (LinearLayout) billTo.findViewById(R.id.rightSide);
        rightSide.setOnClickListener(null);
        billTo.configureAgain(activity, arrayList, arrayKeys, false);
        // Index 1, the first record, is selected as soon as the list is built.
        billTo.setSelectedItemsIndex(1);
        billTo.configureSelectedItem();
        billTo.setDisable(false);
    }

    /**
     * Same record mapping and pre-selection of index 1 as setBillTo, for ship-to.
     */
    private void setShipTo(ArrayList<ArrayList<String>> searchRecords) {
        String[] arrayList = new String[searchRecords.size() + 1];
        String[] arrayKeys = new String[searchRecords.size() + 1];
        arrayKeys[0] = "Select Ship To";
        arrayList[0] = "Select Ship To";
        for (int i = 0; i < searchRecords.size(); i++) {
            ArrayList<String> searchRecord = searchRecords.get(i);
            if(searchRecord.get(0)!=null){
                arrayKeys[i + 1] = searchRecord.get(0);
            }
            else {
                arrayKeys[i + 1] = "";
            }
            if(searchRecord.get(1)!=null){
                arrayList[i + 1] = searchRecord.get(0) + "-" + searchRecord.get(1);
            }
            else {
                arrayList[i + 1] = "";
            }
        }
        LinearLayout rightSide = (LinearLayout) shipTo.findViewById(R.id.rightSide);
        rightSide.setOnClickListener(null);
        shipTo.configureAgain(activity, arrayList, arrayKeys, false);
        shipTo.setSelectedItemsIndex(1);
        shipTo.configureSelectedItem();
        shipTo.setDisable(false);
    }

    /**
     * Sends a FOR_SEARCH request for the BILL_TO document, filtered by the registry dropdown's
     * selected value and accountNo; it is called only from the ship-to handler after a successful
     * ship-to reply.
     */
    private void networkCallBillTo() {
        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setAdapterType("JDBC");
        drateTorPost.setAdapterId("BILL_TO");
        drateTorPost.setModuleId("xmwpolycab");
        drateTorPost.setDocId("BILL_TO");
        drateTorPost.setDocDesc("Bill TO data");
        drateTorPost.setReportCacheRefresh("true");
        drateTorPost.getPostData().put("SEARCH_TEXT", "");
        drateTorPost.getPostData().put("SEARCH_BY", "SBC");
        drateTorPost.getPostData().put("REGISTRY_ID", regId.getSelectedValue());
        drateTorPost.getPostData().put("CUSTOMER_NUMBER", accountNo);
        Log.e(TAG, "networkCallBillTo - drateTorPost............................" + drateTorPost.toJson().toString());

        // A no-argument Handler binds to the Looper of the thread that creates it; only msg.what
        // == 1 is handled, and other codes are ignored.
        final Handler billToHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    StructBootstrap serviceMessage = (StructBootstrap) msg.obj;
                    // A SUCCESS reply's response data is read as a SearchRequest whose records
                    // fill the dropdown; any other status shows the server message in a long
                    // toast.
                    if (serviceMessage.getStatus().equals("SUCCESS")) {
                        ArrayList<ArrayList<String>> searchRecords;
                        searchRecords = ((SearchRequest) serviceMessage.getResponseData()).getSearchRecord();
                        setBillTo(searchRecords);
                    } else {
                        XMWToast.makeText(activity, serviceMessage.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH",
                drateTorPost, activity, XmwcsConstant.SERVICE_URL, billToHandler);

    }

    /**
     * Same request shape as networkCallBillTo but for SHIP_TO; REGISTRY_ID and CUSTOMER_NUMBER are
     * read when it is called, so accountNo must be set first.
     */
    private void networkCallShipTo() {
        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.setAdapterType("JDBC");
        drateTorPost.setAdapterId("SHIP_TO");
        drateTorPost.setModuleId("xmwpolycab");
        drateTorPost.setDocId("SHIP_TO");
        drateTorPost.setDocDesc("Ship TO data");
        drateTorPost.setReportCacheRefresh("true");
        drateTorPost.getPostData().put("SEARCH_TEXT", "");
        drateTorPost.getPostData().put("SEARCH_BY", "SBC");
        drateTorPost.getPostData().put("REGISTRY_ID", regId.getSelectedValue());
        drateTorPost.getPostData().put("CUSTOMER_NUMBER", accountNo);
        Log.e(TAG, "networkCallShipTo -drateTorPost............................" + drateTorPost.toJson().toString());

        final Handler shipToHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    StructBootstrap serviceMessage = (StructBootstrap) msg.obj;
                    if (serviceMessage.getStatus().equals("SUCCESS")) {
                        ArrayList<ArrayList<String>> searchRecords;
                        searchRecords = ((SearchRequest) serviceMessage.getResponseData()).getSearchRecord();
                        setShipTo(searchRecords);
                        // Chaining here keeps the bill-to request from going out unless ship-to
                        // succeeded.
                        networkCallBillTo();
                    } else {
                        XMWToast.makeText(activity, serviceMessage.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH",
                drateTorPost, activity, XmwcsConstant.SERVICE_URL, shipToHandler);
    }

    /**
     * Requests the registry ids and accounts visible to the logged-in user, sending the username
     * and the level-wise role list, and caches the parsed result in ListScreenState. Without a
     * network connection nothing is sent and no dialog appears.
     */
    void getNonTSI_Accounts(){
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("opcode","role_based_registry_ids_accounts");
            jsonObject.put("authToken", preferenceStore.getAuthToken(activity));
            String username = ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN().getUserName();

            // Roles are copied into the JSON array in list order.
            ArrayList<String> listRoles= AppUtils.getLevelWiseRoles();
            JSONArray jsonArray=new JSONArray();
            for(int i=0;i<listRoles.size();i++){
                jsonArray.put(listRoles.get(i));
            }


            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("username",username);
            jsonObject2.put("roles",jsonArray);
            jsonObject.put("userdetails",jsonObject2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (ConnectivityUtil.isNetworkConnected(activity)) {

            // The dialog is dismissed in both the success and the error listener.
            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);

            // the auth token is left out of the logged payload
            Log.e(TAG, "getNonTSI_Accounts(): -Request Payload = " + jsonObject.optJSONObject("userdetails"));

            Request<JSONObject> jsonRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    AppUtils.dismissProgressDialog(progressDialog);


                    Log.e(TAG, "onResponse = " + response.toString());
                    try {
                        // Each customer becomes a group item [registry_id, customer_name] plus a
                        // child list keyed "BUSINESS_VERTICAL_" + registry_id.
                        // {"registry_id":"R1","customer_name":"N1","accounts":[{"customer_number":"100","bu_group":"W"}]}
                        // gives ["R1","N1"] and "BUSINESS_VERTICAL_R1" -> [["100","100-W"]].
                        if(response.has("customers")) {

                            JSONArray customersArray = response.getJSONArray("customers");

                            List<ArrayList<String>> groupItems = new ArrayList<>();
                            HashMap<String, ArrayList<ArrayList<String>>> groupChildren = new HashMap<>();

                            for (int i = 0; i < customersArray.length(); i++) {

                                JSONObject jsonObject = customersArray.getJSONObject(i);
                                String registryId = jsonObject.getString("registry_id");

                                ArrayList<String> eachGroupItems = new ArrayList<>();
                                eachGroupItems.add(jsonObject.getString("registry_id"));
                                eachGroupItems.add(jsonObject.getString("customer_name"));
                                groupItems.add(eachGroupItems);


                                String key = "BUSINESS_VERTICAL_" + registryId;

                                JSONArray jsonArray = jsonObject.getJSONArray("accounts");
                                ArrayList<ArrayList<String>> listEachChild = new ArrayList<>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(j);

                                    String customerNumber = jsonObject2.getString("customer_number");
                                    String buGroup = jsonObject2.getString("bu_group");

                                    ArrayList<String> EachChild = new ArrayList<>();
                                    EachChild.add(customerNumber);
                                    EachChild.add(customerNumber + "-" + buGroup);

                                    listEachChild.add(EachChild);
                                }
                                groupChildren.put(key, listEachChild);

                            }
                            // Stored for this and later views: setCustomerAccount reads the
                            // children map, and onCreateView checks the items to decide whether to
                            // request again.
                            ListScreenState.getInstance().setGroupChildren(groupChildren);
                            ListScreenState.getInstance().setGroupItems(groupItems);

                        }

                        // The unfiltered list is parsed the same way but stored through
                        // setChildMap and setChildItems.
                        if(response.has("customers_unfiltered")) {
                            JSONArray customersArray = response.getJSONArray("customers_unfiltered");

                            List<ArrayList<String>> groupItems = new ArrayList<>();
                            HashMap<String, ArrayList<ArrayList<String>>> groupChildren = new HashMap<>();

                            for (int i = 0; i < customersArray.length(); i++) {

                                JSONObject jsonObject = customersArray.getJSONObject(i);
                                String registryId = jsonObject.getString("registry_id");

                                ArrayList<String> eachGroupItems = new ArrayList<>();
                                eachGroupItems.add(jsonObject.getString("registry_id"));
                                eachGroupItems.add(jsonObject.getString("customer_name"));
                                groupItems.add(eachGroupItems);


                                String key = "BUSINESS_VERTICAL_" + registryId;

                                JSONArray jsonArray = jsonObject.getJSONArray("accounts");
                                ArrayList<ArrayList<String>> listEachChild = new ArrayList<>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(j);

                                    String customerNumber = jsonObject2.getString("customer_number");
                                    String buGroup = jsonObject2.getString("bu_group");

                                    ArrayList<String> EachChild = new ArrayList<>();
                                    EachChild.add(customerNumber);
                                    EachChild.add(customerNumber + "-" + buGroup);

                                    listEachChild.add(EachChild);
                                }
                                groupChildren.put(key, listEachChild);

                            }
                            ListScreenState.getInstance().setChildMap(groupChildren);
                            ListScreenState.getInstance().setChildItems(groupItems);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after both parses, even if one threw, so the registry dropdown fills
                    // from whatever items are cached by then.
                    initializeFiltersWithNonTSIData();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On a network error nothing is cached, so if no list was cached before, the
                    // next view creation requests again.
                    AppUtils.dismissProgressDialog(progressDialog);

                }
            });
            // 60000 ms timeout and no retries.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 0, 1.0f);
            jsonRequest.setRetryPolicy(policy);
            jsonRequest.setTag(new Date());
            RequestQueueHolder.getInstance(activity).addToRequestQueue(jsonRequest);
        }
    }

    /**
     * Fills the registry dropdown from the cached items, with value = registry id and label =
     * "id-name" after the prompt at index 0. Items [["R1","N1"],["R2","N2"]] give values prompt,
     * R1, R2 and labels prompt, R1-N1, R2-N2. With null or empty items the dropdown is left
     * unchanged, and no entry is preselected here.
     */
    void initializeFiltersWithNonTSIData(){

        List<ArrayList<String>> groupItems = ListScreenState.getInstance().getGroupItems();

        if(groupItems!=null&&groupItems.size()>0){

            String[] arrayList = new String[groupItems.size() + 1];
            String[] arrayKeys = new String[groupItems.size() + 1];
            arrayList[0] = "Select Registry ID";
            arrayKeys[0] = "Select Registry ID";
            for (int i = 0; i < groupItems.size(); i++) {
                ArrayList<String> accountDetails = groupItems.get(i);
                arrayList[i+1] = accountDetails.get(0)+"-"+accountDetails.get(1);
                arrayKeys[i+1] = accountDetails.get(0);
            }

            regId.configureAgain(activity,arrayList,arrayKeys,false);
        }



    }

    /**
     * Handles a registry-id choice with the same visibility check and two-second window as
     * CreateOrderReceiver, but keeps its stamp in the footer text, so the two receivers time
     * broadcasts independently.
     */
    class OverdueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive111111111111");
            if (isVisible()) {
                String regID;
                DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                Date currentDate = new Date();
                String currentDateTime = dateFormat.format(currentDate);
                // Read and replaced before comparing, so a dropped broadcast still restarts the
                // window.
                String lastDateTime = singleTon.getFooterText();
                singleTon.setFooterText(currentDateTime);
                if (lastDateTime != null) {
                    Log.e(TAG,"getCurrentDateTime not null..........");
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    try {
                        Date oldDate = format.parse(lastDateTime);
                        Date nextDate = format.parse(currentDateTime);

                        long diff = nextDate.getTime() - oldDate.getTime();
                        // diff is in milliseconds, and only whole seconds are kept. So
                        // 3500 ms gives 3, 61000 ms gives 61 and 120000 ms gives 120. Both stamps
                        // come from a second-resolution format, so two broadcasts in the same
                        // second give 0.
                        long diffSeconds = diff / 1000;
                        // As in CreateOrderReceiver, 1999 ms gives 1 and is dropped, while 2000 ms
                        // gives 2 and passes.
                        Log.e(TAG,"diffSeconds.............................."+diffSeconds);
                        // skip broadcasts that repeat the previous one almost immediately
                        if(diffSeconds>1) {
                            if (intent.hasExtra("KEY_REG_ID")) {
                                String KEY_REG_ID = intent.getExtras().getString("KEY_REG_ID");
                                regID = KEY_REG_ID;
                                Log.e(TAG, "onReceive1111111111- keyRegId = " + regID);
                                // A real registry id starts the overdue check, which fills
                                // customer accounts on success; the prompt text clears customer
                                // account, bill-to and ship-to.
                                if (!regID.equals("Select Registry ID")) {
                                    checkOverdueBlock(regID);
                                } else {
                                    initialStateCustomerAccount();
                                    initialStateBillTo();
                                    initialStateShipTo();
                                }
                            }
                        }
                    }catch (Exception e){
                        // Any exception from parsing or from the calls above is printed and the
                        // broadcast has no further effect.
                        e.printStackTrace();
                    }

                }
                else {
                    // With no stored stamp the broadcast is handled without the time check.
                    Log.e(TAG,"getCurrentDateTime null............");
                    if (intent.hasExtra("KEY_REG_ID")) {
                        String KEY_REG_ID = intent.getExtras().getString("KEY_REG_ID");
                        regID = KEY_REG_ID;
                        Log.e(TAG, "onReceive1111111111- keyRegId = " + regID);
                        if (!regID.equals("Select Registry ID")) {
                            checkOverdueBlock(regID);
                        } else {
                            initialStateCustomerAccount();
                            initialStateBillTo();
                            initialStateShipTo();
                        }
                    }
                }

            }

        }
    }
}
