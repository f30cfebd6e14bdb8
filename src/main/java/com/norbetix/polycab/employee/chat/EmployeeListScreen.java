/*
 * Shows a searchable list of contacts whose rows act with the chosen SelectAction. onCreateView
 * first shows contacts cached in preferences under the key "<registry id>-Contacts". It attaches
 * the search and clear-button handlers to that cached array, then always calls fetchEmployeeList.
 * A successful reply from that call replaces the adapter with the server's list. Every change to
 * the list builds a new EmployeeListAdapter with the same action and this fragment.
 */
package com.norbetix.polycab.employee.chat;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.ListScreenState;
import app.util.PreferenceStore;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import app.util2.XmwUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.polycab.employee.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeListScreen extends XMWFragment {
    EditText searchField;
    ListView listView;
    /**
     * Defaults to START_CHAT and only the one-argument constructor changes it. A fragment rebuilt
     * by the system goes through the empty constructor and gets the default again.
     */
    SelectAction action = SelectAction.START_CHAT;
    XMWActivity activity;
    private String mParam2;
    private int mParam1;

    /**
     * Replaced rather than updated on each search, clear and server reply.
     */
    EmployeeListAdapter adapter;

    public EmployeeListScreen() {
        // Required empty public constructor
    }

    public EmployeeListScreen(SelectAction action) {
        this.action = action;
    }

    /**
     * Filters the array passed in, which onCreateView supplies as the cached contacts.
     */
    private void addSearchWatcher(final JSONArray arr) {
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text restores the full array.
                if (s.toString().equals("")) {
                    listView.setAdapter(null);
                    adapter = new EmployeeListAdapter(activity, arr, action);
                } else {

                    JSONArray contactsFiltered = new JSONArray();
                    // Case-insensitive substring match on name, with only the query trimmed:
                    // typing "ra " matches both "Rahul" and "Indira". An entry lacking userId,
                    // name or emailId throws and is skipped, and the loop continues.
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            if (arr.getJSONObject(i).getString("name").toLowerCase()
                                    .contains(s.toString().toLowerCase().trim())) {

                                // The filtered entry holds only userId, name and emailId, whatever
                                // else the source entry had.
                                JSONObject contact = new JSONObject();
                                contact.put("userId", arr.getJSONObject(i).getString("userId"));
                                contact.put("name", arr.getJSONObject(i).getString("name"));
                                contact.put("emailId", arr.getJSONObject(i).getString("emailId"));

                                contactsFiltered.put(contact);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    listView.setAdapter(null);
                    adapter = new EmployeeListAdapter(activity, contactsFiltered, action);
                }

                // Set after either branch, so both filtered and full adapters get this fragment.
                adapter.setFragment(EmployeeListScreen.this);
                listView.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static EmployeeListScreen newInstance() {
        EmployeeListScreen fragment = new EmployeeListScreen();
        return fragment;
    }

    public static EmployeeListScreen newInstance(SelectAction action) {
        EmployeeListScreen fragment = new EmployeeListScreen(action);
        return fragment;
    }

    /**
     * Used both for the cached list and for the server's reply.
     */
    private void showContacts(JSONArray arr) {
        adapter = new EmployeeListAdapter(activity, arr, action);
        adapter.setFragment(this);
        listView.setAdapter(adapter);

    }

    private void setupClearButton(final JSONArray arr) {
        // A tap on the right compound drawable clears the search and restores the full list
        searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lifting of the finger counts. Index 2 of getCompoundDrawables is the
                // right-hand drawable.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch whose x lies within the drawable's width of the field's right edge
                    // counts as a tap on it.
                    if (event.getRawX() >= (searchField.getRight() - searchField.getCompoundDrawables()[2].getBounds().width())) {

                        // setText also fires the search watcher, whose empty-text branch rebuilds
                        // the full list as well.
                        searchField.setText("");
                        listView.setAdapter(null);
                        adapter = new EmployeeListAdapter(activity, arr, action);
                        adapter.setFragment(EmployeeListScreen.this);
                        listView.setAdapter(adapter);

                        // Returning true consumes the event, so the field does not handle this
                        // touch itself.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void fetchEmployeeList() {

        // When offline nothing is fetched and the cached list stays.
        if (ConnectivityUtil.isNetworkConnected(getActivity())) {

            final Request<JSONObject> jsonObjectRequest;
            JSONObject jsonRequest = createJson();

            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);

            Log.e("EmployeeListScreen", "networkCallGetEmpList-Request = " + jsonRequest.optJSONObject("requestData"));
            jsonObjectRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_CHAT, jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jobj) {
                            Log.e("EmployeeListScreen", "onResponse = " + jobj.toString());
                            AppUtils.dismissProgressDialog(progressDialog);

                            try {

                                boolean status = jobj.getBoolean("status");

                                if (status) {

                                    JSONObject responseData = jobj.getJSONObject("responseData");
                                    // The server's contacts replace the adapter, but the search
                                    // and clear handlers keep the array they were given.
                                    JSONArray contacts = responseData.getJSONArray("contacts");

                                    showContacts(contacts);

                                } else {

                                    // A failed reply must carry errorData.displayMessage for a
                                    // toast to appear.
                                    JSONObject errorData = jobj.getJSONObject("errorData");
                                    String errorMessage
                                            = errorData.getString("displayMessage");

                                    XMWToast.makeText(activity, errorMessage, Toast
                                            .LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError ve) {
                    // Network errors only close the dialog; no message is shown and the current
                    // list stays.
                    AppUtils.dismissProgressDialog(progressDialog);
                }
            });

            // Same 60 s, no-retry policy as the chat start request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    0, 1.0f));


            jsonObjectRequest.setTag(new Date());

            RequestQueueHolder.getInstance(this.activity).addToRequestQueue(jsonObjectRequest);
        }
    }

    public JSONObject createJson() {
        PreferenceStore userSession = PreferenceStore.getInstance();
        String username = userSession.getRegistryId(activity);

        // Null when the lookup fails, which drops appVersion from requestData.
        String versionName = null;
        try {
            final PackageInfo pinfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("requestId", 35);
            jsonRequest.put("authToken", userSession.getAuthToken(activity));
            jsonRequest.put(
                    "username", userSession.getRegistryId(activity) + "@employee");

            JSONObject requestData = new JSONObject();
            requestData.put("userId", username + "@dealer");
            requestData.put("apiVersion", "1");
            requestData.put("deviceId", XmwUtils.getDeviceId(activity));
            requestData.put("osType", "Android");
            requestData.put("appVersion", versionName);

            jsonRequest.put("requestData", requestData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonRequest;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.employee_list_screen, container, false);
        searchField = (EditText) view.findViewById(R.id.search);


        listView = (ListView) view.findViewById(R.id.listView);

        // The host must be a DashBoardActivity, or the cast throws ClassCastException.
        activity = (DashBoardActivity) getActivity();

        ListScreenState.getInstance();

        PreferenceStore userSession = PreferenceStore.getInstance();

        // For example, registry id 1234 reads the key 1234-Contacts.
        String key = userSession.getRegistryId(activity) + "-Contacts";

        String contactJSON = userSession.getKeyValue(activity, key);

        try {
            // An empty stored value shows no list and attaches no search or clear handlers; only
            // the fetch below then fills the list.
            if (!contactJSON.equals("")) {
                JSONArray arr = new JSONArray(contactJSON);
                showContacts(arr);
                addSearchWatcher(arr);
                setupClearButton(arr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs whether or not a cached list was shown.
        fetchEmployeeList();

        return view;
    }

    /**
     * Passed unchanged to every EmployeeListAdapter built here.
     */
    enum SelectAction {
        FORWARD_CHAT, START_CHAT
    }
}
