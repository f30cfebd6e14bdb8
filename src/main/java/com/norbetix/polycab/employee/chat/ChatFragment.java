/*
 * Runs one chat thread end to end: onCreateView parses the thread, shows the stored copy,
 * registers the refresh receiver and then calls fetchMessages. Every server call (fetch, read
 * receipt, send, accept, forward) builds its data, adds the device fields, wraps them with
 * createJson and goes through addToQueue. Each response is checked for a true "status" before it
 * changes anything, and any other status shows the server's message. The messages array is shared
 * by reference with ListScreenState, so the receiver, the fetch and the send all change the list
 * that the adapter is rebuilt from.
 */
package com.norbetix.polycab.employee.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ui.util.ViewUtils;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.ListScreenState;
import app.util.PreferenceStore;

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

/**
 * Conversation screen of one chat thread. The arguments carry a JSON array of threads, the index
 * of the thread to show and the other party's name. The messages kept in preferences under the
 * thread id are shown at once and then replaced by the server's list. While the screen is shown,
 * ListScreenState holds its message array, and the push service appends to it and sends
 * "CLEAR_SEARCH_TEXT" to redraw. A long press on a message forwards it to a contact picked in
 * EmployeeListScreen, whose choice comes back through onActivityResult.
 */
public class ChatFragment extends XMWFragment {

    /**
     * Static, so it tracks the last ChatFragment whose view exists, not one instance. It is set in
     * onCreateView and onResume and cleared in onDestroyView, and callbacks that arrive later
     * check it before they touch views.
     */
    public static boolean isChatVisible;
    /**
     * Also static. It is set by onStop and cleared by onResume.
     */
    public static boolean isChatStopped;

    /**
     * Request code given to EmployeeListScreen through setTargetFragment and checked again in
     * onActivityResult.
     */
    private static final int REQUEST_FORWARD = 1;

    TextView heading;
    TextView subjectText;
    ListView messageList;
    EditText messageField;
    LinearLayout sendLayout;
    Button acceptButton;

    /**
     * Host activity, cast to DashBoardActivity in onCreateView. Any other host fails there with a
     * ClassCastException.
     */
    XMWActivity activity;
    PreferenceStore session;
    /**
     * Shared singleton. This screen places its activity, list view and message array there so that
     * the new messages of the thread can be appended to them.
     */
    ListScreenState chatState;
    ChatRefreshReceiver refreshReceiver;

    /**
     * Raw arguments from onCreate. They are parsed into thread only once, the first time a view is
     * built.
     */
    String arrayString;
    int position;
    String name;
    /**
     * Starts empty. After parsing, it holds the chosen thread's object, which acceptChat updates
     * in place.
     */
    JSONObject thread = new JSONObject();
    /**
     * Stays 0 when parsing fails. In that case the stored copy is read and written under the key
     * "0".
     */
    int chatThreadId;
    String username;
    /**
     * The list on screen. It starts empty, is replaced by the stored copy or the server's list,
     * and is appended to when a message is sent.
     */
    JSONArray messages = new JSONArray();
    /**
     * Text of the long-pressed message, kept until the contact for forwarding is chosen.
     */
    String forwardMessage;

    /**
     * arr is a JSON array string of threads; position picks the thread shown, and name is shown as
     * the heading.
     */
    public static ChatFragment newInstance(String arr, int position, String name) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();

        // The keys here must match the ones onCreate reads back.
        args.putString("ARRAY_STRING", arr);
        args.putInt("POSITION", position);
        args.putString("NAME", name);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, arrayString stays null. Parsing then fails in onCreateView, so the
        // thread stays empty and the id stays 0.
        if (getArguments() != null) {
            arrayString = getArguments().getString("ARRAY_STRING");
            position = getArguments().getInt("POSITION");
            name = getArguments().getString("NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.chat_screen, container, false);

        Log.e("ChatFragment", "onCreateView...............");

        heading = (TextView) v.findViewById(R.id.heading);
        subjectText = (TextView) v.findViewById(R.id.subject);
        messageList = (ListView) v.findViewById(R.id.listView);
        messageField = (EditText) v.findViewById(R.id.type_message);
        sendLayout = (LinearLayout) v.findViewById(R.id.layout_send);
        acceptButton = (Button) v.findViewById(R.id.button_accept);

        session = PreferenceStore.getInstance();
        chatState = ListScreenState.getInstance();

        activity = (DashBoardActivity) getActivity();
        // Same form as the ids the server uses for "from" and "to".
        username = session.getRegistryId(activity) + "@employee";

        // Font types of getRobotoTypeface: 1 condensed bold for the heading and 2 light for the
        // subject and the input.
        heading.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));
        subjectText.setTypeface(ViewUtils.getRobotoTypeface(activity, 2));
        messageField.setTypeface(ViewUtils.getRobotoTypeface(activity, 2));

        heading.setText(name);
        try {
            // The thread is only parsed while it is still empty. When the view is rebuilt after
            // returning from the back stack, the object that acceptChat may have changed is kept,
            // and the arguments do not restore "Open".
            if (thread.length() == 0) {
                thread = new JSONArray(arrayString).getJSONObject(position);
            }
            // getInt throws when "id" is missing. The catch then leaves chatThreadId as it was and
            // the subject text unset.
            chatThreadId = thread.getInt("id");
            subjectText.setText(thread.getString("subject"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The copy the push service keeps up to date, keyed by the thread id.
        String storedMessages = session.getFlagValue(activity, String.valueOf(chatThreadId));
        // An empty value means nothing is stored, and the empty array stays. Text that does not
        // parse is logged, and the previous array is kept.
        if (!storedMessages.equals("")) {
            try {
                messages = new JSONArray(storedMessages);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These must be set before showMessages, because it hands the array to chatState and the
        // push side needs the list view to redraw.
        chatState.setActivity(activity);
        chatState.setListView(messageList);
        showMessages();

        // Accepting is offered only to users with the "Accept On Chat" role, on open threads.
        if (chatState.isSelectionMode() && thread.optString("status").equals("Open")) {
            // optString gives "" for a missing status, so such a thread hides the button.
            acceptButton.setVisibility(View.VISIBLE);
        } else {
            acceptButton.setVisibility(View.GONE);
        }
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptChat();
            }
        });

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text of spaces only counts as empty, but text that is not empty is sent
                // untrimmed.
                if (messageField.getText().toString().trim().equals("")) {
                    XMWToast.makeText(activity, "Empty message", Toast.LENGTH_LONG).show();
                } else {
                    sendMessage(messageField.getText().toString());
                }
            }
        });

        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                try {
                    // The index matches the message array because the adapter is always built from
                    // that same array in showMessages.
                    forwardMessage = messages.getJSONObject(index).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                EmployeeListScreen employeeListScreen = EmployeeListScreen.newInstance(EmployeeListScreen.SelectAction.FORWARD_CHAT);
                // The picked contact comes back through onActivityResult with REQUEST_FORWARD.
                // This screen is replaced in the container and is put back on Back.
                employeeListScreen.setTargetFragment(ChatFragment.this, REQUEST_FORWARD);
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                        .replace(R.id.menu_detail_container, employeeListScreen, "EmployeeListScreen")
                        .addToBackStack("EmployeeListScreen").commit();
                return true;
            }
        });

        refreshReceiver = new ChatRefreshReceiver();
        // Registered on every view creation and paired with the unregister in onDestroyView, so
        // each view holds exactly one registration.
        AppUtils.registerNotExportedReceiver(activity, refreshReceiver, new IntentFilter("CLEAR_SEARCH_TEXT"));

        isChatVisible = true;

        // Runs after the stored copy is shown. When offline, it returns at once and that copy
        // stays.
        fetchMessages();

        return v;
    }

    /**
     * Shows messages and hands the same array to ListScreenState, where the push service appends
     * new messages of this thread.
     */
    private void showMessages() {
        // The same array object, not a copy, so items that the push side appends to it are seen
        // here.
        chatState.setJsonItems(messages);
        // The adapter takes the array as a JSON string, so a later change to messages needs
        // another call here to show up.
        messageList.setAdapter(new ChatHistoryAdapter(activity, messages.toString()));
        // Scrolls to the last message. For a list of 10 messages, that is position 9.
        messageList.setSelection(messages.length() - 1);
    }

    /**
     * The other party of the thread: the receiver when this user started it, otherwise the
     * sender.
     */
    private String getOtherUserId() {
        if (isOwnUserId(thread.optString("fromUserId"))) {
            return thread.optString("toUserId");
        }
        return thread.optString("fromUserId");
    }

    /**
     * Compares the part before the first '@' with the registry id, as ChatHistoryAdapter does, so
     * "E123@employee" is the user E123.
     */
    private boolean isOwnUserId(String userId) {
        return userId.split("@")[0].equals(session.getRegistryId(activity));
    }

    /**
     * Adds the app and device fields every chat request carries.
     */
    private void putDeviceInfo(JSONObject object) throws JSONException {
        // Stays null when the package is not found. JSONObject.put with a null value leaves the
        // key out, so appVersion is then not sent.
        String versionName = null;
        try {
            versionName = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        object.put("apiVersion", "1");
        object.put("deviceId", ViewUtils.getDeviceId(activity));
        object.put("osType", "Android");
        object.put("appVersion", versionName);
    }

    /**
     * Wraps requestData in the envelope of the chat API.
     */
    private JSONObject createJson(JSONObject requestData) throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        // The same fixed value for every chat call. Only the URL tells the calls apart.
        jsonRequest.put("requestId", 35);
        jsonRequest.put("authToken", session.getAuthToken(activity));
        jsonRequest.put("username", username);
        jsonRequest.put("requestData", requestData);
        return jsonRequest;
    }

    /**
     * Posts req with a 60 s timeout and no retries, so nothing is sent twice.
     */
    private void addToQueue(Request<JSONObject> req) {
        // Sets a 60000 ms timeout and 0 retries. The backoff multiplier has no effect without
        // retries.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        // The tag is the time the request was queued.
        req.setTag(new Date());
        RequestQueueHolder.getInstance(activity).addToRequestQueue(req);
    }

    /**
     * On a false status the server's errorData.displayMessage is shown as a toast.
     */
    private void showError(JSONObject response) throws JSONException {
        // getJSONObject and getString throw when errorData or displayMessage is missing. The
        // callers' catch then only logs the error, and no toast is shown.
        String errorMessage = response.getJSONObject("errorData").getString("displayMessage");
        XMWToast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the thread's messages, stores them under the thread id and marks the received unread
     * ones as read. Does nothing when offline, so the stored copy stays on screen.
     */
    public void fetchMessages() {
        // Checked before anything is built, so no request and no dialog are started offline.
        if (!ConnectivityUtil.isNetworkConnected(activity)) {
            return;
        }
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("chatThreadId", chatThreadId);
            requestData.put("userId", username);
            putDeviceInfo(requestData);
            JSONObject jsonRequest = createJson(requestData);

            Log.e("ChatFragment", "networkCallGetMessages-Request = " + requestData);

            Request<JSONObject> request = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_CHAT_GET_CHAT_HISTORY, jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("ChatFragment", "onResponse = " + response.toString());
                            try {
                                // getBoolean throws when "status" is missing. The catch logs the
                                // error, and the list stays unchanged.
                                if (response.getBoolean("status")) {
                                    messages = response.getJSONObject("responseData").getJSONArray("messages");
                                    // Saved even when the view is gone, so the next open shows
                                    // this list at once.
                                    session.saveKeyValue(activity, messages.toString(), String.valueOf(chatThreadId));
                                    // Responses can arrive after onDestroyView. Then only the
                                    // stored copy is updated.
                                    if (isChatVisible) {
                                        showMessages();
                                    }
                                    // Runs after the save. A message without an "id" throws into
                                    // the catch above, and no receipt is sent.
                                    markMessagesRead();
                                } else {
                                    showError(response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // A failed fetch changes nothing, so the list already shown stays.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            addToQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one read receipt listing every message from the other party not yet marked read.
     */
    private void markMessagesRead() throws JSONException {
        // Collects the ids from the current list, which is the server's list just received.
        JSONArray messageIds = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            // Own messages are skipped by the part of "from" before the '@'. A missing messageRead
            // counts as unread, because optBoolean gives false.
            if (!isOwnUserId(message.optString("from")) && !message.optBoolean("messageRead")) {
                messageIds.put(message.getInt("id"));
            }
        }
        // No request is sent when there is nothing to mark.
        if (messageIds.length() == 0) {
            return;
        }
        JSONObject requestData = new JSONObject();
        requestData.put("chatThreadId", chatThreadId);
        requestData.put("userId", username);
        requestData.put("messageIds", messageIds);

        Request<JSONObject> request = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_CHAT_READ_MESSAGE, createJson(requestData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("ChatFragment", "onResponse = " + response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        addToQueue(request);
    }

    /**
     * Posts text to the thread. On success it is added to the list and the stored copy, the
     * thread's lastMessageOn is updated and the field is cleared. Does nothing when offline.
     */
    public void sendMessage(final String text) {
        if (!ConnectivityUtil.isNetworkConnected(activity)) {
            return;
        }
        try {
            final JSONObject message = new JSONObject();
            // The server's field is "chatThread" here, while the entry kept locally uses
            // "chatThreadId".
            message.put("chatThread", chatThreadId);
            message.put("from", username);
            message.put("to", getOtherUserId());
            message.put("message", text);
            message.put("messageType", "Text");
            message.put("hiddenMessage", "");
            putDeviceInfo(message);

            // Shown only after the data is built, so a JSONException thrown earlier leaves no
            // dialog open. Both listeners dismiss it.
            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);

            Log.e("ChatFragment", "networkCallPushMessage-Request = " + message);

            Request<JSONObject> request = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_CHAT_PUSH_MESSAGE, createJson(message),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("ChatFragment", "onResponse = " + response.toString());
                            AppUtils.dismissProgressDialog(progressDialog);
                            try {
                                if (response.getBoolean("status")) {
                                    // The device's clock is used as the message time, for both the
                                    // entry and the thread's lastMessageOn.
                                    long now = System.currentTimeMillis();
                                    // Same entry shape as the messages the push service stores.
                                    JSONObject sent = new JSONObject();
                                    sent.put("chatThreadId", chatThreadId);
                                    sent.put("from", username);
                                    sent.put("to", getOtherUserId());
                                    sent.put("message", text);
                                    sent.put("messageType", "Text");
                                    sent.put("messageDate", now);
                                    sent.put("hiddenMessage", "");
                                    sent.put("messageStatusForFrom", "");
                                    sent.put("messageStatusForTo", "");
                                    // Marked read so it is never listed in a read receipt. Since
                                    // "from" is this user, markMessagesRead would skip it anyway.
                                    sent.put("messageRead", true);
                                    messages.put(sent);
                                    session.saveKeyValue(activity, messages.toString(), String.valueOf(chatThreadId));
                                    // Keeps the local thread list in step with this thread's
                                    // latest activity.
                                    new ChatDatabaseHelper(activity).updateLastMessageOn(String.valueOf(chatThreadId), String.valueOf(now));
                                    // The field is only cleared while the view exists. If the view
                                    // is gone, the message is still saved but not redrawn.
                                    if (isChatVisible) {
                                        messageField.setText("");
                                        showMessages();
                                    }
                                } else {
                                    showError(response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network failure the typed text stays in the field, and nothing is
                    // added.
                    AppUtils.dismissProgressDialog(progressDialog);
                }
            });
            addToQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the thread's status to "Accept" on the server, then in the local database, and hides
     * the button.
     */
    public void acceptChat() {
        if (!ConnectivityUtil.isNetworkConnected(activity)) {
            return;
        }
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("chatThreadId", chatThreadId);
            requestData.put("userId", username);
            requestData.put("status", "Accept");
            putDeviceInfo(requestData);

            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);

            Request<JSONObject> request = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_CHAT_ACCEPT, createJson(requestData),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("ChatFragment", "onResponse = " + response.toString());
                            AppUtils.dismissProgressDialog(progressDialog);
                            try {
                                if (response.getBoolean("status")) {
                                    // The in-memory object is updated too, so a rebuilt view (see
                                    // the parse check) keeps the button hidden.
                                    thread.put("status", "Accept");
                                    new ChatDatabaseHelper(activity).updateStatus(String.valueOf(chatThreadId), "Accept");
                                    acceptButton.setVisibility(View.GONE);
                                    XMWToast.makeText(activity, "Chat accepted", Toast.LENGTH_LONG).show();
                                } else {
                                    showError(response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgressDialog(progressDialog);
                }
            });
            addToQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new thread with the chosen contact, with this thread's subject and the forwarded
     * message as its first message, in the same form ChatStartScreen sends.
     */
    public void forwardChat(final String toUserId) {
        if (!ConnectivityUtil.isNetworkConnected(activity)) {
            return;
        }
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("from", username);
            requestData.put("fromUserAccount", username);
            requestData.put("to", toUserId);
            requestData.put("subject", thread.optString("subject"));

            JSONObject message = new JSONObject();
            // 0 as the thread id, because forwarding starts a new thread rather than adding to
            // one.
            message.put("chatThread", 0);
            message.put("from", username);
            message.put("to", toUserId);
            message.put("message", forwardMessage);
            message.put("messageType", "Text");
            message.put("hiddenMessage", "");
            putDeviceInfo(message);
            requestData.put("message", message);

            // forwardMessage is the text kept at the long press. It is sent as it is, and the
            // current thread's list is not changed.
            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);

            Request<JSONObject> request = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_CHAT_START, createJson(requestData),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("ChatFragment", "onResponse = " + response.toString());
                            AppUtils.dismissProgressDialog(progressDialog);
                            try {
                                if (response.getBoolean("status")) {
                                    XMWToast.makeText(activity, "Message sent", Toast.LENGTH_LONG).show();
                                } else {
                                    showError(response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgressDialog(progressDialog);
                }
            });
            addToQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * EmployeeListAdapter delivers the picked contact here: "contacts" is the JSON array string it
     * listed and "position" the row tapped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FORWARD && resultCode == Activity.RESULT_OK && data != null) {
            try {
                JSONArray contacts = new JSONArray(data.getStringExtra("contacts"));
                // A missing "position" falls back to row 0. A missing or unreadable "contacts"
                // string ends in the catch, and nothing is forwarded.
                JSONObject contact = contacts.getJSONObject(data.getIntExtra("position", 0));
                forwardChat(contact.getString("userId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("ChatFragment", "onResume.................");
        // Set again here because onDestroyView may have cleared it. A view rebuilt from the back
        // stack also passes through onCreateView.
        isChatVisible = true;
        isChatStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("ChatFragment", "onStop..............");
        isChatStopped = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("ChatFragment", "onDestroyView.................");
        // Cleared before the receiver is removed, so server callbacks that arrive late skip their
        // view updates.
        isChatVisible = false;
        // Removes the registration made in onCreateView for this view.
        activity.unregisterReceiver(refreshReceiver);
    }

    /**
     * Redraws from ListScreenState, where the push service has appended the new message.
     */
    class ChatRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("ChatFragment", "onReceive...............................");
            // The array is taken back from the state, where items were appended, and then redrawn
            // through showMessages, which hands the same array back.
            messages = chatState.getJsonItems();
            showMessages();
        }
    }
}
