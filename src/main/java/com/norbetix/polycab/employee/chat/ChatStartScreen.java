/*
 * Lets the user open a new chat thread with one chosen contact by entering a subject and a first
 * message. The contacts JSON and the chosen index arrive as fragment arguments. onCreate reads
 * them, and onCreateView parses them, shows the contact's name and wires the send button. Sending
 * checks both fields, builds the request in createJson and posts it. On a successful reply the new
 * thread is written to the ChatDatabaseHelper store and every stored thread is read back into a
 * JSON array. A ChatFragment opened on the last entry then replaces this screen.
 */
package com.norbetix.polycab.employee.chat;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class ChatStartScreen extends XMWFragment {

    TextView heading;
    EditText subjectField;
    EditText messageField;

    PreferenceStore session;
    /**
     * Parsed from arrayString in onCreateView and null until then. createJson and the success
     * handler both index it with position.
     */
    JSONArray contacts = null;

    LinearLayout sendLayout;
    LinearLayout blankLayout;
    ImageView sendIcon;

    String username;
    String arrayString;
    /**
     * Index into contacts of the person to chat with, taken from the POSITION argument.
     */
    int position;
    XMWActivity activity;

    /**
     * arr is a JSON array of contacts, each with at least userId and name, and position selects
     * one of them. Both are stored as arguments and read back in onCreate.
     */
    public static ChatStartScreen newInstance(String arr, int position) {
        ChatStartScreen fragment = new ChatStartScreen();
        Bundle args = new Bundle();

        args.putString("ARRAY_STRING", arr);
        args.putInt("POSITION", position);

        fragment.setArguments(args);
        return fragment;
    }

    public void sendChatStart() {

        // Without a connection nothing is sent and no message is shown.
        if (ConnectivityUtil.isNetworkConnected(getActivity())) {

            final Request<JSONObject> jsonObjectRequest;
            JSONObject jsonRequest = createJson();

            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);

            Log.e("ChatStartScreen", "networkCallStartChat-Request = " + jsonRequest.optJSONObject("requestData"));

            jsonObjectRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_CHAT_START, jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jobj) {
                            Log.e("ChatStartScreen", "onResponse = " + jobj.toString());
                            AppUtils.dismissProgressDialog(progressDialog);

                            try {

                                // A true status means the thread was created; any other value
                                // leads to the errorData branch.
                                boolean status = jobj.getBoolean("status");

                                if (status) {
                                    XMWToast.makeText(activity, "Message sent", Toast.LENGTH_LONG).show();

                                    // Shares the new chatThreadId through the position of the
                                    // ListScreenState singleton.
                                    ListScreenState.getInstance().setPosition(jobj.getJSONObject("responseData").getInt("chatThreadId"));

                                    AppUtils.showKeyboard(activity);

                                    ChatDatabaseHelper dbHelper = new ChatDatabaseHelper(activity);

                                    int chatThreadId = jobj.getJSONObject("responseData").getInt("chatThreadId");
                                    String subject = subjectField.getText().toString();
                                    // Same user id form as in createJson, for example
                                    // 1234@employee.
                                    String fromUserId = username + "@employee";
                                    String toUserId = contacts.getJSONObject(position).getString("userId");
                                    String status_chat = "Open";
                                    // Milliseconds since the epoch, stored as a string, which is
                                    // the form the cursor loop parses back with parseLong.
                                    String lastMessageOn = String.valueOf(System.currentTimeMillis());

                                    // A new thread has no hidden message yet, so these three
                                    // values are stored as empty strings.
                                    String hiddenThreadId = "";
                                    String hiddenMessageId = "";
                                    String hiddenMessage = "";

                                    dbHelper.insertOrUpdateThread(chatThreadId, subject, fromUserId, toUserId, status_chat, lastMessageOn,
                                            hiddenThreadId, hiddenMessageId, hiddenMessage);

                                    // Reads back every stored thread, not only the new one,
                                    // because ChatFragment receives the whole list.
                                    final Cursor cursorThreads = dbHelper.getAllThreads();

                                    Log.e("ChatStartScreen", "cursorThreads count ................" + cursorThreads.getCount());

                                    int size = cursorThreads.getCount();

                                    JSONArray arr = new JSONArray();

                                    if (size > 0) {

                                        cursorThreads.moveToFirst();

                                        while (!cursorThreads.isAfterLast()) {

                                            JSONObject chatHistory = new JSONObject();

                                            int chatId = cursorThreads.getInt(cursorThreads.getColumnIndex("chatId"));
                                            String subject_chat = cursorThreads.getString(cursorThreads.getColumnIndex("subject"));
                                            String from_User_Id = cursorThreads.getString(cursorThreads.getColumnIndex("fromUserId"));
                                            String to_User_Id = cursorThreads.getString(cursorThreads.getColumnIndex("toUserId"));
                                            String status_chat_cursor = cursorThreads.getString(cursorThreads.getColumnIndex("status"));
                                            // lastMessageOn must hold a decimal number. Otherwise
                                            // parseLong throws NumberFormatException, which the
                                            // JSONException handlers here do not catch.
                                            long lastUpdatedOn_cursor = Long.parseLong(cursorThreads.getString(cursorThreads.getColumnIndex("lastMessageOn")));

                                            Log.e("ChatStartScreen", "chatId................" + chatId);

                                            // A JSON failure on one thread skips that thread, and
                                            // the loop still moves to the next row.
                                            try {
                                                chatHistory.put("id", chatId);
                                                chatHistory.put("subject", subject_chat);
                                                chatHistory.put("fromUserId", from_User_Id);
                                                chatHistory.put("toUserId", to_User_Id);
                                                chatHistory.put("status", status_chat_cursor);
                                                chatHistory.put("lastMessageOn", String.valueOf(lastUpdatedOn_cursor));

                                                arr.put(chatHistory);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            cursorThreads.moveToNext();
                                        }
                                    }

                                    // Both are closed before the screen change; the array already
                                    // holds the values read from them.
                                    cursorThreads.close();
                                    dbHelper.close();

                                    AppUtils.removeFragmentByTag(activity, "EmployeeListScreen");
                                    AppUtils.removeFragmentByTag(activity, "ChatStartScreen");

                                    // ChatFragment gets all stored threads, the index of the last
                                    // one in the array (three threads give 2), and the contact
                                    // name from the heading as its title.
                                    ChatFragment fragment = ChatFragment.newInstance(arr.toString()
                                            , arr.length() - 1, heading.getText().toString());

                                    // Added to the back stack under the name ChatScreen, so Back
                                    // pops the chat fragment.
                                    activity.getSupportFragmentManager()
                                            .beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                                            .replace(R.id.menu_detail_container, fragment, "ChatScreen")
                                            .addToBackStack("ChatScreen")
                                            .commit();

                                } else {

                                    // A failed reply must carry errorData.displayMessage; if it is
                                    // missing, the exception is printed and no toast appears.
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
                    // Network errors and timeouts end here, and nothing is written to the local
                    // store.
                    AppUtils.dismissProgressDialog(progressDialog);
                    XMWToast.makeText(activity, "Message not sent", Toast.LENGTH_LONG).show();
                }
            });

            // 60 s timeout with zero retries, so a new thread is posted at most once. A timeout
            // ends in the error listener, which closes the dialog and shows a toast.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    0, 1.0f));


            // The creation time becomes the request's Volley tag, which RequestQueue.cancelAll can
            // match.
            jsonObjectRequest.setTag(new Date());

            RequestQueueHolder.getInstance(this.activity).addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Relies on session, username, contacts and the two text fields, all set up in onCreateView.
     * The envelope carries requestId 35, the auth token and the user name. Its requestData names
     * the sender, recipient and subject and nests the first message.
     */
    public JSONObject createJson() {

        // Stays null if the package lookup fails. JSONObject.put with a null value removes the
        // key, so appVersion is then left out.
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
            jsonRequest.put("authToken", session.getAuthToken(activity));
            jsonRequest.put(
                    "username", username + "@employee");

            JSONObject requestData = new JSONObject();
            requestData.put("from", username + "@employee");
            requestData.put("fromUserAccount", username + "@employee");
            requestData.put("to", contacts.getJSONObject(position).getString("userId"));
            requestData.put("subject", subjectField.getText().toString());

            jsonRequest.put("requestData", requestData);

            JSONObject message = new JSONObject();
            // No thread id exists yet, so 0 is sent; the real id only comes back as chatThreadId
            // in the reply.
            message.put("chatThread", 0);

            message.put("from", username + "@employee");
            message.put("to", contacts.getJSONObject(position).getString("userId"));
            message.put("message", messageField.getText().toString());

            message.put("messageType", "Text");
            message.put("hiddenMessage", "");
            message.put("apiVersion", "1");
            message.put("deviceId", XmwUtils.getDeviceId(activity));
            message.put("osType", "Android");
            message.put("appVersion", versionName);

            // Added after requestData is already inside jsonRequest. It still appears in the
            // request because jsonRequest holds the same object.
            requestData.put("message", message);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonRequest;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            arrayString = getArguments().getString("ARRAY_STRING");
            position = getArguments().getInt("POSITION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.chat_start_screen, container, false);

        Log.e("ChatScreen", "onCreateView...............");

        heading = (TextView) v.findViewById(R.id.heading);
        subjectField = (EditText) v.findViewById(R.id.text_subject);
        messageField = (EditText) v.findViewById(R.id.type_message);

        sendLayout = (LinearLayout) v.findViewById(R.id.layout_send);
        blankLayout = (LinearLayout) v.findViewById(R.id.layout_blank);

        sendIcon = (ImageView) v.findViewById(R.id.icon_send_message);

        session = PreferenceStore.getInstance();

        // The host must be a DashBoardActivity, or the cast throws ClassCastException.
        activity = (DashBoardActivity) getActivity();
        // The registry id serves as the user name, and the @employee suffix is added wherever it
        // is sent.
        username = session.getRegistryId(activity);

        heading.setTypeface(XmwUtils.getRobotoTypeface(getActivity(), 1));

        subjectField.setTypeface(XmwUtils.getRobotoTypeface(getActivity(), 2));
        messageField.setTypeface(XmwUtils.getRobotoTypeface(getActivity(), 2));

        subjectField.requestFocus();

        // A bad array or an out-of-range position leaves the heading empty, and a parse failure
        // leaves contacts null.
        try {
            contacts = new JSONArray(arrayString);
            heading.setText(contacts.getJSONObject(position).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Exact empty-string checks, subject first and then message; text made only of
                // spaces passes both.
                if (subjectField.getText().toString().equals("")) {
                    XMWToast.makeText(activity, "Empty subject", Toast.LENGTH_LONG).show();
                } else if (messageField.getText().toString().equals("")) {
                    XMWToast.makeText(activity, "Empty message", Toast.LENGTH_LONG).show();
                } else {
                    sendChatStart();
                }
            }
        });

        // Consumes taps on the blank area so they do not reach the views beneath
        blankLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {}
        });

        return v;
    }
}
