/*
 * Receives Firebase Cloud Messaging pushes and routes the chat events carried as a JSON string in
 * the "DATA" field of the payload. The events are new messages, new threads and thread status
 * updates, and each one goes to an open chat screen, a thread list, unread flags or a system
 * notification. onMessageReceived parses the payload and picks a route from static visibility
 * flags on DashBoardActivity, ChatFragment, ChatFragment2 and ThreadListFragment. It then appends
 * the message to a per-thread JSON array kept in PreferenceStore and updates the thread row
 * through ChatDatabaseHelper. Unread state is kept as per-thread "new" flags, which
 * updateUnreadThreads rolls up into per-user group flags. Screens are reached through the activity
 * and views held by ListScreenState, or through broadcasts.
 */
package com.norbetix.xmw.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.util.ConnectivityUtil;
import app.util.PreferenceStore;
import app.util.ListScreenState;
import app.util2.NotificationUtils;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.activities.LoginActivity;
import com.norbetix.polycab.employee.chat.ChatDatabaseHelper;
import com.norbetix.polycab.employee.chat.ChatFragment;
import com.norbetix.polycab.employee.chat.ChatFragment2;
import com.norbetix.polycab.employee.chat.ConversationsListAdapter;
import com.norbetix.polycab.employee.chat.ThreadListFragment;
import com.norbetix.xmw.app.AppController;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.polycab.employee.R;

import androidx.core.app.NotificationCompat;

import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state beyond the log tag; all shared state lives in PreferenceStore,
 * ListScreenState, the chat database and static fields of the chat screens.
 */
public class XMWFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "XMWFBMessagingService";

    /**
     * Shows a system notification for a push that arrived while the dashboard is stopped or
     * closed. A JSON message is stored through NotificationUtils and shown with a chat intent,
     * with title and text chosen by NOTIFY_CALLNAME. A message that does not parse as JSON is
     * shown as plain text with a LoginActivity intent.
     */
    private void showPushNotification(String message) {
        Log.v("Debug", "message:  " + message);
        JSONObject json = null;
        try {
            // The JSONException is swallowed so that json stays null, which selects the plain-text
            // branch below.
            json = new JSONObject(message);
        } catch (JSONException e) {
            // This is Simple Notification
        }

        if (json != null) {
            try {
                // The same millisecond timestamp string is passed to both storeNotification and
                // getChatIntent, so the stored entry and the intent are built from one value.
                String timestamp = System.currentTimeMillis() + "";
                // Store this as "stored notification"
                NotificationUtils.storeNotification(getApplicationContext(), message, timestamp);

                // Prepare for navigating to Respective Chat.
                Intent pushNotification = NotificationUtils.getChatIntent(getApplicationContext(), timestamp, json);
                // If getChatIntent returns null, nothing is shown and no flags change, although
                // the notification has already been stored.
                if (pushNotification != null) {
                    // FLAG_ACTIVITY_CLEAR_TOP makes Android remove the activities above the target
                    // if it is already on the back stack, so the chat opens without stacking a
                    // second copy.
                    pushNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PreferenceStore.getInstance();

                    String chatSubject = "";
                    JSONArray arr;
                    // For NEW_MESSAGE the thread id is under NOTIFY_MESSAGE_KEY.chatThread, and
                    // the sender name and text sit directly inside NOTIFY_MESSAGE_KEY.
                    if (json.getString("NOTIFY_CALLNAME").equals("NEW_MESSAGE")) {
                        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(AppController.getAppContext());
                        // A missing NOTIFY_CALLNAME or NOTIFY_MESSAGE_KEY throws JSONException,
                        // which is caught below, so no notification is shown.
                        Cursor cursorThreads = chatDatabaseHelper.findThreadByChatId(String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")));
                        // With no local thread row chatSubject stays empty. For example, subject
                        // "Pricing" and message "Hi" give "Pricing - Hi", while an unknown thread
                        // gives " - Hi".
                        if (cursorThreads.getCount() > 0) {
                            cursorThreads.moveToFirst();
                            chatSubject = cursorThreads.getString(cursorThreads.getColumnIndex("subject"));
                            if (!cursorThreads.isClosed()) {
                                cursorThreads.close();
                            }
                        }
                        // Closes the cursor when the query found no rows; the isClosed check
                        // avoids a second close after the branch above.
                        if (!cursorThreads.isClosed()) {
                            cursorThreads.close();
                        }

                        // The title is the sender's display name, and the text is the thread
                        // subject and the message joined by " - ".
                        NotificationUtils.showNotification(getApplicationContext(), pushNotification,
                                json.getJSONObject("NOTIFY_MESSAGE_KEY").getString("fromDisplayName"),
                                chatSubject + " - " + json.getJSONObject("NOTIFY_MESSAGE_KEY").getString("message"),
                                json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread"));

                        // The thread is marked new before the group flags are recomputed, because
                        // updateUnreadThreads reads these per-thread flags.
                        PreferenceStore.getInstance().saveNewFlag(AppController.getAppContext(), true, String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")));
                        arr = ListScreenState.getInstance().getJsonSecondary();
                        updateUnreadThreads(arr);
                    } else if (json.getString("NOTIFY_CALLNAME").equals("CHAT_THREAD_STATUS_UPDATE")) {
                        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(AppController.getAppContext());
                        Cursor cursorThreads = chatDatabaseHelper.findThreadByChatId(String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")));
                        if (cursorThreads.getCount() > 0) {
                            cursorThreads.moveToFirst();
                            chatSubject = cursorThreads.getString(cursorThreads.getColumnIndex("subject"));
                            if (!cursorThreads.isClosed()) {
                                cursorThreads.close();
                            }
                        }
                        // A notification is shown only when the status is not "Accept-Talk". For
                        // example, subject "Pricing" with closingMessage "Done" gives "Chat Closed
                        // - Pricing - Done".
                        if (!json.getJSONObject("NOTIFY_MESSAGE_KEY").getString("status").equals("Accept-Talk")) {
                            NotificationUtils.showNotification(getApplicationContext(), pushNotification,
                                    getResources().getString(R.string.app_name),
                                    "Chat Closed - " + chatSubject + " - " + json.getJSONObject("NOTIFY_MESSAGE_KEY").getString("closingMessage"),
                                    json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId"));
                        }
                        // Leaves without setting any new flag, unlike the other two branches.
                        return;
                    } else {
                        // Any other call name is read with the subject at the top of
                        // NOTIFY_MESSAGE_KEY and the sender and text inside its nested "message"
                        // object.
                        chatSubject = json.getJSONObject("NOTIFY_MESSAGE_KEY").getString("subject");
                        NotificationUtils.showNotification(getApplicationContext(), pushNotification,
                                json.getJSONObject("NOTIFY_MESSAGE_KEY").getJSONObject("message").getString("fromDisplayName"),
                                chatSubject + " - " + json.getJSONObject("NOTIFY_MESSAGE_KEY").getJSONObject("message").getString("message"),
                                json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId"));

                        PreferenceStore.getInstance().saveNewFlag(AppController.getAppContext(), true, String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")));
                        arr = ListScreenState.getInstance().getJsonSecondary();
                        updateUnreadThreads(arr);
                    }


                }
            } catch (Exception e) {
                // Any failure, including a missing key, is only printed, and whatever steps ran
                // before it stay in effect.
                e.printStackTrace();
            }
        } else {
            // Plain-text path: tapping the notification opens LoginActivity. Request code 0 with
            // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The title is a fixed string and the raw message becomes the text; the default
            // notification sound plays, and auto-cancel removes the notification when tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle("Brightline")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 0 is also used by showSimpleNotification, so each plain notification
            // replaces the previous one from either method.
            notificationManager.notify(0 , notificationBuilder.build());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showSimpleNotification(String notifTitle, String notifMsg) {
        // Stores the title and body as a small JSON record under the current timestamp, so
        // notification-payload pushes are kept the same way as chat pushes. It then posts them
        // with a LoginActivity intent.
        String timestamp = System.currentTimeMillis() + "";

        JSONObject msg = new JSONObject();
        try {
            msg.put("NOTIFY_CONTENT_TITLE", notifTitle);
            msg.put("NOTIFY_CONTENT_MSG", notifMsg);

            // If building the record throws, the store step is skipped but the notification is
            // still posted below.
            NotificationUtils.storeNotification(getApplicationContext(), msg.toString(), timestamp);
        } catch (JSONException e) {
        }

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title and body come straight from the Firebase notification payload.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(notifTitle)
                .setContentText(notifMsg)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id 0 as the plain-text branch of showPushNotification, so the two replace
        // each other.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Each element of arr is a user group with a "userId" and a "threads" array of objects with an
     * "id". The first thread in a group whose per-thread new flag is set turns on that group's
     * flag. This method never clears a group flag. For example, [{userId:"u1",
     * threads:[{id:5},{id:7}]}] with thread 7 flagged saves the group flag for "u1".
     */
    public void updateUnreadThreads(JSONArray arr) {
        try {
            for (int i = 0; i < arr.length(); i++) {
                for (int j = 0; j < arr.getJSONObject(i).getJSONArray("threads").length(); j++) {
                    boolean isNew = PreferenceStore.getInstance().isNewFlag(AppController.getAppContext(),
                            String.valueOf(arr.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getInt("id")));
                    // The break leaves only the inner loop, so the scan goes on with the next
                    // group.
                    if (isNew) {
                        PreferenceStore.getInstance().saveNewGroupFlag(AppController.getAppContext(), true, String.valueOf(arr.getJSONObject(i).getString("userId")));
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles data and notification payloads independently, so a push carrying both gets both
     * kinds of handling.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "before saving count..............................");
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        preferenceStore.getCount(this.getApplicationContext());

        Log.e("XMWFirebase......", "DashBoardActivity.flagIfActivityOpened" + DashBoardActivity.flagIfActivityOpened);
        Log.e("XMWFirebase......", "ChatScreen.flagIfFragmentOpened" + ChatFragment.isChatVisible);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> params = remoteMessage.getData();
            String dataString = params.get("DATA");
            try {
                JSONObject dataObject = new JSONObject(dataString);
                // Only OPERATION "8" is handled; any other value is parsed and then ignored.
                if (dataObject.getString("OPERATION").equals("8")) {
                    // Check Activity is in interaction or not.
                    String message;
                    JSONArray arr;
                    // When the dashboard is resumed, the first matching screen handles the push:
                    // ChatFragment2, then the thread list, then the open chat, otherwise only the
                    // flags change. No system notification is shown in the resumed case.
                    if (DashBoardActivity.flagIfActivityOpened == true) { // Open
                        Log.e("XMWFirebaseMessaging", "Activity Open.................................");
                        if (DashBoardActivity.flagIfActivityStoppedState == false) { // Resume State
                            if (ChatFragment2.isActive == true) {
                                // Each screen helper receives the raw DATA string and parses it
                                // again itself.
                                refreshThreadList(params.get("DATA"));
                            } else {
                                if (ThreadListFragment.isScreenActive == true) {
                                    broadcastThreadRefresh(params.get("DATA"));
                                } else {
                                    if (ChatFragment.isChatVisible == true) {
                                        updateChatScreen(params.get("DATA"));
                                    } else {
                                        // NEW_MESSAGE carries the thread id under chatThread and
                                        // NEW_THREAD under chatThreadId; a status update changes
                                        // no flag here.
                                        if (dataObject.getString("NOTIFY_CALLNAME").equals("NEW_MESSAGE")) {
                                            PreferenceStore.getInstance().saveNewFlag(AppController.getAppContext(), true, String.valueOf(dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")));
                                            arr = ListScreenState.getInstance().getJsonSecondary();
                                            updateUnreadThreads(arr);
                                        } else if (dataObject.getString("NOTIFY_CALLNAME").equals("CHAT_THREAD_STATUS_UPDATE")) {

                                        } else if (dataObject.getString("NOTIFY_CALLNAME").equals("NEW_THREAD")) {
                                            PreferenceStore.getInstance().saveNewFlag(AppController.getAppContext(), true, String.valueOf(dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")));
                                            arr = ListScreenState.getInstance().getJsonSecondary();
                                            updateUnreadThreads(arr);
                                        }
                                        // The push-count broadcast carries no extras.
                                        Intent pushCountIntent = new Intent(XmwcsConstant.RECEIVER_PUSH_COUNT);
                                        this.sendBroadcast(pushCountIntent);
                                    }
                                }
                            }
                        } else { // Stop State
                            Log.e("XMWFirebaseMessaging", "Activity Stoppped.................................");
                            // In the stopped state a screen is updated only if it is both marked
                            // stopped and still marked active or visible.
                            if (ThreadListFragment.wasStopped && ThreadListFragment.isScreenActive) {
                                broadcastThreadRefresh(params.get("DATA"));
                            } else {
                                if (ChatFragment.isChatStopped && ChatFragment.isChatVisible) {
                                    updateChatScreen(params.get("DATA"));
                                } else {
                                    if (dataObject.getString("NOTIFY_CALLNAME").equals("NEW_MESSAGE")) {
                                        PreferenceStore.getInstance().saveNewFlag(AppController.getAppContext(), true, String.valueOf(dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")));
                                        arr = ListScreenState.getInstance().getJsonSecondary();
                                        updateUnreadThreads(arr);
                                    } else if (dataObject.getString("NOTIFY_CALLNAME").equals("CHAT_THREAD_STATUS_UPDATE")) {

                                    } else if (dataObject.getString("NOTIFY_CALLNAME").equals("NEW_THREAD")) {
                                        PreferenceStore.getInstance().saveNewFlag(AppController.getAppContext(), true, String.valueOf(dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")));
                                        arr = ListScreenState.getInstance().getJsonSecondary();
                                        updateUnreadThreads(arr);
                                    }

                                    Intent pushCountIntent = new Intent(XmwcsConstant.RECEIVER_PUSH_COUNT);
                                    this.sendBroadcast(pushCountIntent);
                                }
                            }
                            // After any in-app update, the stopped state also shows a system
                            // notification, but only when auto-login is set.
                            if (preferenceStore.isAutoLogin(AppController.getAppContext())) {
                                message = params.get("DATA");
                                showPushNotification(message);
                            }
                        }
                    } else { // Close
                        // When the dashboard is closed no screen is touched; the push becomes a
                        // notification only if auto-login is set.
                        Log.e("XMWFirebaseMessaging", "Activity Close.................................");
                        if (preferenceStore.isAutoLogin(AppController.getAppContext())) {
                            message = params.get("DATA");
                            showPushNotification(message);
                        }
                    }

                    // Whichever route ran above, the message is persisted next, unless a
                    // JSONException has already ended processing.
                    ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(AppController.getAppContext());
                    if (dataObject.getString("NOTIFY_CALLNAME").equals("NEW_MESSAGE")) {
                        // getFlagValue returns the JSON array string stored for the thread id, and
                        // an empty string means none. The same thread-id key is used to save the
                        // array back below.
                        String valString = preferenceStore.getFlagValue(AppController.getAppContext(),
                                String.valueOf(dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")));

                        // For example, a stored value of "[{…}]" for thread "42" gains one entry
                        // and is saved back under "42", while "" starts a new one-element array.
                        arr = valString.equals("") ? new JSONArray() : new JSONArray(valString);
                        JSONObject obj = new JSONObject();
                        obj.put("id", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("messageId"));
                        obj.put("chatThreadId", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread"));
                        obj.put("from", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getString("from"));
                        obj.put("to", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getString("to"));
                        obj.put("message", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getString("message"));
                        // messageType is fixed to "Text" here, while updateChatScreen copies it
                        // from the payload.
                        obj.put("messageType", "Text");
                        // messageDate is the device's receive time in milliseconds.
                        obj.put("messageDate", System.currentTimeMillis());
                        obj.put("hiddenMessage", "");
                        obj.put("messageStatusForFrom", "");
                        obj.put("messageStatusForTo", "");
                        if (DashBoardActivity.flagIfActivityOpened == true && ThreadListFragment.isScreenActive == true) {
                        }
                        // Stored messages start unread; updateChatScreen marks the message it
                        // appends as read.
                        obj.put("messageRead", false);
                        arr.put(obj);
                        preferenceStore.saveKeyValue(AppController.getAppContext(), arr.toString(), String.valueOf(dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")));
                        // lastMessageOn is stored as a decimal string of milliseconds, which
                        // refreshThreadList reads back with Long.parseLong.
                        chatDatabaseHelper.updateLastMessageOn(String.valueOf(dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")), String.valueOf(System.currentTimeMillis()));
                    } else if (dataObject.getString("NOTIFY_CALLNAME").equals("CHAT_THREAD_STATUS_UPDATE")) {
                        // Status updates only rewrite the thread's status column; no message entry
                        // is stored.
                        chatDatabaseHelper.updateStatus(String.valueOf(dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")), dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getString("status"));
                    } else {
                        // The stored array is looked up with the nested message.chatThread, while
                        // both saves below use NOTIFY_MESSAGE_KEY.chatThreadId as the key.
                        String valString = preferenceStore.getFlagValue(AppController.getAppContext(),
                                String.valueOf(dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getJSONObject("message").getInt("chatThread")));

                        // Both branches build the same entry; they differ only in whether it is
                        // appended to the stored array or starts a new one.
                        if (!valString.equals("")) {
                            arr = new JSONArray(valString);
                            JSONObject obj = new JSONObject();
                            obj.put("id", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("messageId"));
                            obj.put("chatThreadId", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId"));
                            obj.put("from", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getJSONObject("message").getString("from"));
                            obj.put("to", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getJSONObject("message").getString("to"));
                            obj.put("message", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getJSONObject("message").getString("message"));
                            obj.put("messageType", "Text");
                            obj.put("messageDate", System.currentTimeMillis());
                            obj.put("hiddenMessage", "");
                            obj.put("messageStatusForFrom", "");
                            obj.put("messageStatusForTo", "");
                            arr.put(obj);
                            preferenceStore.saveKeyValue(AppController.getAppContext(), arr.toString(), String.valueOf(dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")));
                        } else {
                            arr = new JSONArray();
                            JSONObject obj = new JSONObject();
                            obj.put("id", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("messageId"));
                            obj.put("chatThreadId", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId"));
                            obj.put("from", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getJSONObject("message").getString("from"));
                            obj.put("to", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getJSONObject("message").getString("to"));
                            obj.put("message", dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getJSONObject("message").getString("message"));
                            obj.put("messageType", "Text");
                            obj.put("messageDate", System.currentTimeMillis());
                            obj.put("hiddenMessage", "");
                            obj.put("messageStatusForFrom", "");
                            obj.put("messageStatusForTo", "");
                            arr.put(obj);
                            preferenceStore.saveKeyValue(AppController.getAppContext(), arr.toString(), String.valueOf(dataObject.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")));
                        }

                        // The thread row is written as "Open" with the current time only after the
                        // message is saved. A missing spaNo, spaExpiry or lmeNote therefore throws
                        // after the message is stored, and the row is not written.
                        JSONObject notifyMsgKey = dataObject.getJSONObject("NOTIFY_MESSAGE_KEY");
                        chatDatabaseHelper.insertOrUpdateThread(notifyMsgKey.getInt("chatThreadId"),
                                notifyMsgKey.getString("subject"), notifyMsgKey.getJSONObject("message").getString("from"),
                                notifyMsgKey.getJSONObject("message").getString("to"), "Open",
                                String.valueOf(System.currentTimeMillis()), notifyMsgKey.getString("spaNo"),
                                notifyMsgKey.getString("spaExpiry"), notifyMsgKey.getString("lmeNote"));
                    }

                }
            } catch (JSONException e) {
                // A failure anywhere in the data handling ends it here; the notification payload
                // below is still processed.
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showSimpleNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }


    /**
     * Saves a new push token under "PUSH_TOKEN" in the private "LoginDetail" preferences. commit()
     * writes synchronously, and the token itself is not logged.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Token received");
        try {
            SharedPreferences.Editor editor = getSharedPreferences("LoginDetail", MODE_PRIVATE).edit();
            editor.putString("PUSH_TOKEN", token);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when there is no network, and nothing is queued for later. Otherwise it POSTs
     * one read receipt for a single message id.
     */
    public void sendReadReceipt(final int chatThreadId, final int lastMessageId) {
        if (ConnectivityUtil.isNetworkConnected(AppController.getAppContext())) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance();
            // The registry id gets an "@employee" suffix for both username and userId.
            String userId = preferenceStore.getRegistryId(AppController.getAppContext());
            JSONObject jsonObject = new JSONObject();
            try {
                //create request
                jsonObject.put("requestId", 35);
                jsonObject.put("authToken", preferenceStore.getAuthToken(AppController.getAppContext()));
                jsonObject.put("username", userId + "@employee");

                // create request data
                JSONObject paramsObject = new JSONObject();
                // For example, registry id "1001", thread 42 and message 900 give requestData
                // {"chatThreadId":42,"userId":"1001@employee","messageIds":[900]}.
                JSONArray messagesIdArray = new JSONArray();
                messagesIdArray.put(lastMessageId);
                paramsObject.put("chatThreadId", chatThreadId);
                paramsObject.put("userId", userId + "@employee");
                paramsObject.put("messageIds", messagesIdArray);

                jsonObject.put("requestData", paramsObject);
            } catch (JSONException e) {
                // If building the body throws, the request is still sent with whatever fields were
                // put before the failure.
                e.printStackTrace();
            }
            // The auth token is left out of the log.
            Log.e("XMWFirebaseMessaging", "networkCallReadMessage-Request = " + jsonObject.optJSONObject("requestData"));
            // Volley delivers the response and error callbacks on the main thread; a response is
            // only logged, and an error does nothing.
            Request<JSONObject> jsonObjectRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_CHAT_READ_MESSAGE, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("XMWFirebaseMessaging", "onResponse = " + response.toString());
                            try {
                                response.getBoolean("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // A 60000 ms timeout with 0 retries means a single attempt, so the backoff multiplier
            // has no effect.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The tag is the request's creation time.
            jsonObjectRequest.setTag(new Date());
            // Adding request to request queue
            RequestQueueHolder.getInstance(AppController.getAppContext()).addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Used when the chat screen is visible. If the push belongs to the thread shown, the message
     * is appended to the screen's item array, marked read and acknowledged to the server.
     * Otherwise that thread is flagged new. The array is then handed back to ListScreenState and
     * CLEAR_SEARCH_TEXT is broadcast from the UI thread.
     */
    public void updateChatScreen(String message) {
        Log.v("Debug", "message:  " + message);
        JSONObject json = null;
        try {
            // A parse failure leaves json null.
            json = new JSONObject(message);
        } catch (JSONException e) {
        }

        JSONArray arr;

        // The items are the messages of the chat currently shown, held by ListScreenState.
        arr = ListScreenState.getInstance().getJsonItems();

        try {
            if (json.getString("NOTIFY_CALLNAME").equals("NEW_MESSAGE")) {
                // The open thread is identified by the first item's chatThreadId. An empty array
                // throws JSONException at index 0, which is caught below, so nothing is appended.
                if (arr.getJSONObject(0).getInt("chatThreadId") == json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("messageId"));
                    obj.put("chatThreadId", json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread"));
                    obj.put("from", json.getJSONObject("NOTIFY_MESSAGE_KEY").getString("from"));
                    obj.put("to", json.getJSONObject("NOTIFY_MESSAGE_KEY").getString("to"));
                    obj.put("message", json.getJSONObject("NOTIFY_MESSAGE_KEY").getString("message"));
                    obj.put("messageType", json.getJSONObject("NOTIFY_MESSAGE_KEY").getString("messageType"));
                    obj.put("messageDate", System.currentTimeMillis());
                    obj.put("hiddenMessage", "");
                    obj.put("messageStatusForFrom", "");
                    obj.put("messageStatusForTo", "");
                    obj.put("messageRead", true);
                    // The read receipt is queued before the append and runs asynchronously through
                    // Volley.
                    sendReadReceipt(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread"), json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("messageId"));
                    arr.put(obj);
                } else {
                    JSONArray secondaryArr;
                    if (json.getString("NOTIFY_CALLNAME").equals("NEW_MESSAGE")) {
                        PreferenceStore.getInstance().saveNewFlag(AppController.getAppContext(), true, String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")));
                        secondaryArr = ListScreenState.getInstance().getJsonSecondary();
                        updateUnreadThreads(secondaryArr);
                    } else if (json.getString("NOTIFY_CALLNAME").equals("CHAT_THREAD_STATUS_UPDATE")) {

                    } else if (json.getString("NOTIFY_CALLNAME").equals("NEW_THREAD")) {
                        PreferenceStore.getInstance().saveNewFlag(AppController.getAppContext(), true, String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")));
                        secondaryArr = ListScreenState.getInstance().getJsonSecondary();
                        updateUnreadThreads(secondaryArr);
                    }
                }
            } else if (json.getString("NOTIFY_CALLNAME").equals("CHAT_THREAD_STATUS_UPDATE")) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when nothing was appended, so ListScreenState is handed the same items it
        // held.
        ListScreenState.getInstance().setJsonItems(arr);
        ListScreenState.getInstance().getListView();

        // runOnUiThread runs the Runnable on the main thread of ListScreenState's activity. The
        // broadcast carries no extras.
        ListScreenState.getInstance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.e("runonUi", "runOnUi");
                Intent updateListIntent = new Intent("CLEAR_SEARCH_TEXT");
                XMWFirebaseMessagingService.this.sendBroadcast(updateListIntent);
            }
        });
    }

    /**
     * Used when ChatFragment2 is active. It updates the database and the new flags, then rebuilds
     * the second list view from all thread rows on the UI thread.
     */
    public void refreshThreadList(String message) {
        Log.v("Debug", "message:  " + message);

        JSONObject json;
        final ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(AppController.getAppContext());

        try {
            json = new JSONObject(message);
            if (json.getString("NOTIFY_CALLNAME").equals("NEW_MESSAGE")) {
                // A new message only moves the thread's lastMessageOn to now.
                chatDatabaseHelper.updateLastMessageOn(String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")),
                        String.valueOf(System.currentTimeMillis()));
                PreferenceStore.getInstance().saveNewFlag(AppController.getAppContext(), true, String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")));
                JSONArray arr = ListScreenState.getInstance().getJsonSecondary();
                updateUnreadThreads(arr);
            } else if (json.getString("NOTIFY_CALLNAME").equals("CHAT_THREAD_STATUS_UPDATE")) {

            } else if (json.getString("NOTIFY_CALLNAME").equals("NEW_THREAD")) {
                JSONObject notifyMsgKey = json.getJSONObject("NOTIFY_MESSAGE_KEY");
                // A new thread is inserted or updated as "Open", with the current time as its
                // last-message time.
                chatDatabaseHelper.insertOrUpdateThread(notifyMsgKey.getInt("chatThreadId"),
                        notifyMsgKey.getString("subject"), notifyMsgKey.getJSONObject("message").getString("from"),
                        notifyMsgKey.getJSONObject("message").getString("to"), "Open",
                        String.valueOf(System.currentTimeMillis() + ""), notifyMsgKey.getString("spaNo"),
                        notifyMsgKey.getString("spaExpiry"), notifyMsgKey.getString("lmeNote"));
                PreferenceStore.getInstance().saveNewFlag(AppController.getAppContext(), true, String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")));
                JSONArray arr = ListScreenState.getInstance().getJsonSecondary();
                updateUnreadThreads(arr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The layout and list view are read before posting, so the Runnable uses the views
        // ListScreenState held at call time.
        final RelativeLayout layout = ListScreenState.getInstance().getLayout();
        final ListView secondListView = ListScreenState.getInstance().getSecondListView();
        ListScreenState.getInstance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Log.e("runonUi", "runOnUi");
                // The thread query runs inside the Runnable, on the main thread.
                Cursor cursorThreads = chatDatabaseHelper.getThreadsByLastMessage();
                Log.e("ConversationsList", "cursorThreads count ................" + cursorThreads.getCount());
                JSONArray itemArray = new JSONArray();
                if (cursorThreads.getCount() > 0) {
                    cursorThreads.moveToFirst();
                    while (!cursorThreads.isAfterLast()) {
                        JSONObject obj = new JSONObject();
                        int chatId = cursorThreads.getInt(cursorThreads.getColumnIndex("chatId"));
                        String subject = cursorThreads.getString(cursorThreads.getColumnIndex("subject"));
                        String fromUserId = cursorThreads.getString(cursorThreads.getColumnIndex("fromUserId"));
                        String toUserId = cursorThreads.getString(cursorThreads.getColumnIndex("toUserId"));
                        String status = cursorThreads.getString(cursorThreads.getColumnIndex("status"));
                        // Long.parseLong throws NumberFormatException for a non-numeric
                        // lastMessageOn, and the JSONException handler below does not catch it.
                        long lastMessageOn = Long.parseLong(cursorThreads.getString(cursorThreads.getColumnIndex("lastMessageOn")));
                        try {
                            obj.put("id", chatId);
                            obj.put("subject", subject);
                            obj.put("fromUserId", fromUserId);
                            obj.put("toUserId", toUserId);
                            obj.put("status", status);
                            obj.put("lastMessageOn", lastMessageOn);
                            itemArray.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        cursorThreads.moveToNext();
                    }
                    // With at least one row, the layout is hidden and the list gets a new
                    // ConversationsListAdapter over the rebuilt items. With no rows, both views
                    // are left as they were.
                    layout.setVisibility(View.GONE);
                    secondListView.setAdapter(null);
                    ConversationsListAdapter searchGroupListAdapter = new ConversationsListAdapter(ListScreenState.getInstance().getActivity(), itemArray);

                    secondListView.setAdapter(searchGroupListAdapter);
                }
                // The cursor is closed whether or not it had rows.
                cursorThreads.close();
            }
        });
    }

    /**
     * Used when the thread list screen is active. It updates the database or flags, then
     * broadcasts "RefreshThreadList" with the payload in the "JSON" extra. The broadcast goes out
     * before onMessageReceived stores the message and writes a new thread's row.
     */
    public void broadcastThreadRefresh(String message) {
        JSONObject json = null;
        final ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(AppController.getAppContext());
        Log.v("Debug", "message:  " + message);
        try {
            json = new JSONObject(message);
            if (json.getString("NOTIFY_CALLNAME").equals("NEW_MESSAGE")) {
                // onMessageReceived sets lastMessageOn for this thread again after this method
                // returns.
                chatDatabaseHelper.updateLastMessageOn(String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")),
                        String.valueOf(System.currentTimeMillis()));
                PreferenceStore.getInstance().saveNewFlag(AppController.getAppContext(), true, String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThread")));
                updateUnreadThreads(ListScreenState.getInstance().getJsonSecondary());
            } else if (json.getString("NOTIFY_CALLNAME").equals("CHAT_THREAD_STATUS_UPDATE")) {
                // The pushed status is stored in the thread row.
                chatDatabaseHelper.updateStatus(String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")), json.getJSONObject("NOTIFY_MESSAGE_KEY").getString("status"));
            } else if (json.getString("NOTIFY_CALLNAME").equals("NEW_THREAD")) {
                // For a new thread only the flag is set here; the thread row is written later in
                // onMessageReceived.
                PreferenceStore.getInstance().saveNewFlag(AppController.getAppContext(), true, String.valueOf(json.getJSONObject("NOTIFY_MESSAGE_KEY").getInt("chatThreadId")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Intent intent = new Intent("RefreshThreadList");
        // The extra is the parsed object serialized again, not the original DATA string.
        intent.putExtra("JSON", json.toString());
        XMWFirebaseMessagingService.this.sendBroadcast(intent);
    }
}
