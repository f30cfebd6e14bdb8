/*
 * Backs an expandable chat list in which each group is one user, found by "userId", and its
 * children are that user's threads from the group's "threads" array. Child rows show the subject,
 * time, SPA number and status and unread markers, write each thread into the local chat database,
 * and can open ChatFragment for a thread id saved in PreferenceStore. A tap on a row's delete area
 * opens a confirmation dialog. On "Yes" the thread is deleted on the server, the thread list is
 * fetched again, and a new adapter built from the filtered result is put on the expandable list
 * held by ListScreenState.
 */
package com.norbetix.polycab.employee.chat;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.ListScreenState;
import app.util.PreferenceStore;
import app.util2.XmwUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.polycab.employee.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadGroupAdapter extends BaseExpandableListAdapter{

    /**
     * Context for inflating rows, opening the chat database, reading preferences, showing dialogs
     * and toasts, queueing requests and committing fragments.
     */
    private XMWActivity activity;
    /**
     * Every lookup indexes into this array by position: each element needs "userId" and a
     * "threads" array. The list response replaces it as a whole.
     */
    JSONArray groups;
    /**
     * Set only by networkCallDeleteThread. Both response callbacks of both requests dismiss it,
     * and the list request never shows one of its own.
     */
    XMWProgressDialog progressDialog;
    /**
     * Overwritten by every getGroupView call, so it holds the arrow of the group row built most
     * recently.
     */
    ImageView groupIndicatorIcon;
    /**
     * The filter rewrites each group's "threads" inside the array passed in, so the caller's array
     * changes too, and groups refers to that same object. A JSONException on one group ends the
     * loop, and later groups stay unfiltered.
     */
    public ThreadGroupAdapter(XMWActivity list, JSONArray array) {
        this.activity = list;
        this.groups = array;
        try {
            // Keep only the threads that are not marked as deleted
            for (int i=0;i<array.length();i++) {
                // A fresh array per group avoids shifting indexes while iterating. For example,
                // "deleted" flags of [false, true, false] leave two threads, in their original
                // order.
                JSONArray modifiedArray = new JSONArray();
                for (int j=0;j<array.getJSONObject(i).getJSONArray("threads").length();j++) {
                    if(array.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getBoolean("deleted")==false)
                    {
                    modifiedArray.put(array.getJSONObject(i).getJSONArray("threads").getJSONObject(j));
                    }
                }
                array.getJSONObject(i).put("threads",modifiedArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the status with case-sensitive equals. Only "Accept", "Close" and "Accept-Talk" show
     * the tick together with the passed label; getChildView passes the SPA number view as that
     * label. If the JSON cannot be read, neither view changes, so a reused row keeps its earlier
     * visibility.
     */
    private void setAcceptIndicator(ImageView greenTick,TextView indicator, int groupPosition, int childPosition) {
        try {
            Log.e("ThreadLiastAdapter","setAcceptIndicator -groupPosition.............."+groupPosition);
            Log.e("ThreadLiastAdapter","setAcceptIndicator- childPosition.............."+childPosition);
            Log.e("ThreadLiastAdapter","setAcceptIndicator-status.............."+groups.getJSONObject(groupPosition).
                    getJSONArray("threads").getJSONObject(childPosition).getString("status"));
            if (groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition).getString("status").equals("Accept") ||
                    groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition).getString("status").equals("Close") ||
                    groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition).getString("status").equals("Accept-Talk")) {
                greenTick.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the tick's space in the row, while GONE removes the label from
                // the layout entirely.
                greenTick.setVisibility(View.INVISIBLE);
                indicator.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the per-thread marker only when unreadMessageCount is above zero. A zero or negative
     * count hides it as INVISIBLE, so the row layout does not shift.
     */
    private void setChildReadUnReadIndicator(TextView indicator, int groupPosition, int childPosition) {
        try {
            Log.e("ThreadLiastAdapter","setChildReadUnReadIndicator- groupPosition.............."+groupPosition);
            Log.e("ThreadLiastAdapter","setChildReadUnReadIndicator- childPosition.............."+childPosition);
            Log.e("ThreadLiastAdapter","setChildReadUnReadIndicator- unreadMessageCount.............."+
                    groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition).getInt("unreadMessageCount"));
            if(groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition).getInt("unreadMessageCount") > 0) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the group's threads and stops at the first one with unread messages. For example,
     * counts [0, 3, 1] stop at index 1 and show the marker. A group with no threads, or with only
     * zero counts, hides it as GONE.
     */
    private void setGroupUnreadIndicator(TextView indicator, int groupPosition) {
        try {
            boolean readStatus = false;
            for (int i=0; i<groups.getJSONObject(groupPosition).getJSONArray("threads").length(); i++) {
                if(groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(i).getInt("unreadMessageCount") > 0) {
                    readStatus = true;
                    break;
                }
            }
            if(readStatus == true) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the thread's JSONObject, or null if it cannot be read. The logged length is the
     * number of keys in that thread object, not the number of children.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        JSONObject child = null;
        try {
            child = groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("ExpAdapter", "groupPosition = " + groupPosition + "  children = " + child.length());
        return child;
    }

    /**
     * The id is the child's position, so it is unique only within one group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reuses convertView when one is given and otherwise inflates row_thread_list. Every call sets
     * the delete listener again and writes the thread to the database again, so the upsert repeats
     * each time the row is bound.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,  boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_thread_list, null);
        }
        TextView dateTime = (TextView)convertView.findViewById(R.id.date_time);
        TextView subject = (TextView)convertView.findViewById(R.id.subject);
        TextView indicator = (TextView)convertView.findViewById(R.id.indicator);
        ImageView greenTick = (ImageView)convertView.findViewById(R.id.green_tick);
        TextView threadId = (TextView)convertView.findViewById(R.id.thread_id);
        LinearLayout layoutDeleteThread = (LinearLayout)convertView.findViewById(R.id.layout_delete_thread);
        // The listener captures both positions and reads the thread id from groups when clicked,
        // not when bound.
        layoutDeleteThread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ThreadListAdapter","layout_delete_thread clicked................................");
                try {
                    showDeleteConfirmation(groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition).getInt("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            subject.setText(groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition).getString("subject"));
            // lastMessageOn is read as a long and turned into display text by
            // AppUtils.formatTimestamp.
            dateTime.setText(String.valueOf(AppUtils.formatTimestamp(groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition).getLong("lastMessageOn"))));
            threadId.setText("SPA No : "+groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition).getString("spaNo"));
            // Insert or update locally
            ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(activity);
            JSONObject threadGroup = groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition);
            // If any of these fields is missing, getString or getLong throws and control jumps to
            // the catch. The indicators and the auto-open below are then skipped, but the subject,
            // date and SPA text set above stay.
            databaseHelper.insertOrUpdateThread(threadGroup.getInt("id"),threadGroup.getString("subject"),threadGroup.getString("fromUserId"),
                    threadGroup.getString("toUserId"),threadGroup.getString("status"),String.valueOf(threadGroup.getLong("lastMessageOn")), threadGroup.getString("spaNo"), threadGroup.getString("spaExpiry"),
                    threadGroup.getString("lmeNote"));
            setAcceptIndicator(greenTick,threadId,groupPosition,childPosition);
            setChildReadUnReadIndicator(indicator,groupPosition,childPosition);
            // ListScreenState is a shared singleton. The automatic opening of a chat is tried only
            // while its expanded flag is set.
            ListScreenState state = ListScreenState.getInstance();
            if(state.isExpanded()) {
                String senderName = "";
                // Looks up the group's contact to pass a sender name to ChatFragment. If no
                // contact row exists, the name stays an empty string.
                Cursor cursor = databaseHelper.getContactByUserId(groups.getJSONObject(groupPosition).getString("userId"));
                Log.e("ThreadListAdapter","cursor count from................"+cursor.getCount());
                if(cursor.getCount() > 0){
                    cursor.moveToFirst();
                    senderName = cursor.getString(cursor.getColumnIndex("name"));
                }
                // Closes the cursor before any fragment work, so it is released on both the found
                // and not-found paths.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                // Open the chat screen for the thread whose id was saved in preferences
                if (groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition).getInt("id")==PreferenceStore.getInstance().getChatThreadId(activity)) {
                    // The fragment gets the whole group's threads as a JSON string, plus the index
                    // of the chosen thread within it.
                    ChatFragment fragment = ChatFragment.newInstance(groups.getJSONObject(groupPosition).getJSONArray("threads").toString(),childPosition,senderName);
                    activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).replace(R.id.menu_detail_container, fragment,"ChatScreen").addToBackStack("ChatScreen").commit();
                    // Resetting the stored id to 0 and clearing the expanded flag make the opening
                    // happen once. Without this, each later bind of this row would replace the
                    // detail container again.
                    PreferenceStore.getInstance().saveChatThreadId(activity,0);

                    state.setExpanded(false);
                    // The flag is stored under the thread id as a string, for example "57" for
                    // thread 57.
                    PreferenceStore.getInstance().saveNewFlag(activity,false,String.valueOf(groups.getJSONObject(groupPosition).getJSONArray("threads").getJSONObject(childPosition).getInt("id")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The typefaces are set outside the try, so they apply even when reading the JSON failed.
        subject.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        dateTime.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        return convertView;
    }

    /**
     * A new dialog is built on each tap. "Yes" starts the network delete for the captured id, and
     * "No" only dismisses the dialog.
     */
    private void showDeleteConfirmation(final int threadId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity);
        alertDialogBuilder
                .setMessage("Do you want to delete this thread?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                networkCallDeleteThread(threadId);
                            }
                        }

                )
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Returns 0 when the group or its "threads" cannot be read, because count keeps its initial
     * value through the catch.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        try {
             count = groups.getJSONObject(groupPosition).getJSONArray("threads").length();
            Log.e("ThreadListAdapter","childCount count....................."+count);
            return count;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns null when the position cannot be read from groups.
     */
    @Override
    public Object getGroup(int groupPosition) {
        JSONObject group = null;
        try {
            group = groups.getJSONObject(groupPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return group;
    }

    @Override
    public int getGroupCount() {
        return groups.length();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Always inflates a new view and ignores convertView. It also stores this row's arrow in the
     * groupIndicatorIcon field.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.thread_group_name, null);
        TextView indicator = (TextView)convertView.findViewById(R.id.indicator);
        TextView groupName = (TextView)convertView.findViewById(R.id.group_name);
        groupIndicatorIcon = (ImageView)convertView.findViewById(R.id.icon_group_expand_collapse);
        try {
            setGroupUnreadIndicator(indicator, groupPosition);
            // Get from Local Database
            ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(activity);
            // If the contact table has no row for this userId, group_name keeps whatever text the
            // layout gives it.
            Cursor cursor = databaseHelper.getContactByUserId(groups.getJSONObject(groupPosition).getString("userId"));
            Log.e("ThreadListAdapter","cursor count from................"+cursor.getCount());
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                groupName.setText(cursor.getString(cursor.getColumnIndex("name")));

            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        groupName.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        // The child count comes from getChildrenCount, so an unreadable group counts as 0 and
        // shows no arrow.
        int childCount = getChildrenCount(groupPosition);
        Log.e("ExpandableListAdapter","childCount = "+childCount);
        // The arrow points up for an expanded group and down for a collapsed one. The list
        // rebuilds the group view when a group toggles, so the direction follows its state.
        if (isExpanded) {

            groupIndicatorIcon.setImageResource(R.drawable.upperarrow);
        } else {
            groupIndicatorIcon.setImageResource(R.drawable.downarrow);
        }
        if (childCount > 0) {
            groupIndicatorIcon.setVisibility(View.VISIBLE);
        } else {
            groupIndicatorIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Reports ids as stable. The ids are the positions returned by getGroupId and getChildId.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child row can be selected or clicked, whatever its group or position.
     */
    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Nothing happens on collapse or expand here; the arrow state comes only from the isExpanded
     * argument in getGroupView.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    public JSONObject buildListRequestBody() {
        String uid = PreferenceStore.getInstance().getRegistryId(activity);
        String version =null;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("requestId", 35);
            requestJson.put("authToken", PreferenceStore.getInstance().getAuthToken(activity));
            requestJson.put("username", (uid + "@employee"));

            JSONObject childJson = new JSONObject();
            childJson.put("userId", (uid + "@employee"));
            childJson.put("apiVersion", "1");
            childJson.put("deviceId", XmwUtils.getDeviceId(activity));
            childJson.put("osType", "Android");
            childJson.put("appVersion", version);
            requestJson.put("requestData",childJson);

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson;

    }

    /**
     * Uses the same envelope as the list request. Its requestData holds only the userId and a
     * one-element "chatThreads" array; thread 57 gives "chatThreads":[57].
     */
    public JSONObject buildDeleteRequestBody(int threadId) {
        String uid = PreferenceStore.getInstance().getRegistryId(activity);
        String version =null;

        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("requestId", 35);
            requestJson.put("authToken", PreferenceStore.getInstance().getAuthToken(activity));
            requestJson.put("username", (uid + "@employee"));
            JSONObject childJson = new JSONObject();
            childJson.put("userId", (uid + "@employee"));

            JSONArray array=new JSONArray();
            array.put(threadId);
            childJson.put("chatThreads",array);




        requestJson.put("requestData", childJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson;
    }

    /**
     * Without a connection it does nothing: no dialog, no message and no request. Otherwise it
     * shows the progress dialog before queueing the POST.
     */
    public void networkCallDeleteThread(final int threadId) {
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            JSONObject requestBody = buildDeleteRequestBody(threadId);
            progressDialog = AppUtils.showProgressDialog(activity);
            Log.e("ThreadListAdapter", "networkCallDeleteThread-Request = "  + requestBody.optJSONObject("requestData"));
            JsonRequest jsObjRequest = new JsonRequest(
                    Request.Method.POST,
                    XmwcsConstant.URL_CHAT_THREADS_DELETE,
                    requestBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("ThreadListFragment", "onResponse = "+response.toString());
                            AppUtils.dismissProgressDialog(progressDialog);
                            try {
                                // On success it fetches the list again and cancels the
                                // notification whose id equals the thread id. That only clears a
                                // notification that was posted with the thread id as its
                                // notification id.
                                if (response.getBoolean("status")) {
                                    networkCallListChatThreads();
                                    NotificationManager nm = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
                                    nm.cancel(threadId);
                                } else {
                                    // The server's errorData.displayMessage is shown as the toast
                                    // text.
                                    XMWToast.makeText(activity, response.getJSONObject("errorData").getString("displayMessage"), 1).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A transport failure only dismisses the dialog and leaves the list as
                            // it was.
                            AppUtils.dismissProgressDialog(progressDialog);
                        }
                    });

            // Sets a 60-second timeout with zero retries, so the POST is sent at most once per
            // call.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Tags the request with the moment it was created.
            jsObjRequest.setTag(new Date());
            RequestQueueHolder.getInstance(activity).addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Called after a successful delete. The response handler replaces groups, saves raw and
     * filtered copies to PreferenceStore, and installs a fresh adapter on the shared expandable
     * list.
     */
    public void networkCallListChatThreads() {
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            JSONObject requestBody = buildListRequestBody();
            Log.e("ThreadListAdapter", "networkCallListChatThreads-Request = "  + requestBody.optJSONObject("requestData"));
            JsonRequest jsObjRequest = new JsonRequest(
                    Request.Method.POST,
                    XmwcsConstant.URL_CHAT_THREADS_LIST_GROUPWISE,
                    requestBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("ThreadListFragment", "onResponse = "+response.toString());
                            AppUtils.dismissProgressDialog(progressDialog);
                            try {
                                if (response.getBoolean("status")) {
                                    XMWToast.makeText(activity, "Thread deleted", 1).show();
                                    // Both reads return the same JSONArray object from the
                                    // response. groups and array are therefore one object, and the
                                    // in-place filter below also changes groups.
                                    groups = response.getJSONObject("responseData").getJSONArray("groupByUser");

                                    JSONArray array = response.getJSONObject("responseData").getJSONArray("groupByUser");
                                    // This string is taken before filtering, so the saved raw copy
                                    // still includes threads marked deleted.
                                    PreferenceStore.getInstance().saveJsonGroup(activity,groups.toString());
                                    if(groups.length() > 0)
                                    {
                                    for (int i=0;i<array.length();i++) {
                                        JSONArray modifiedArray = new JSONArray();
                                        for (int j=0;j<array.getJSONObject(i).getJSONArray("threads").length();j++) {
                                            if(array.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getBoolean("deleted")==false)
                                            {
                                            modifiedArray.put(array.getJSONObject(i).getJSONArray("threads").getJSONObject(j));
                                            }
                                        }
                                        array.getJSONObject(i).put("threads",modifiedArray);
                                    }
                                    // Keep only the users that still have threads left
                                    JSONArray groupArray=new JSONArray();
                                    for (int i=0;i<array.length();i++) {
                                        JSONArray modifiedArray = new JSONArray();
                                        for (int j=0;j<array.getJSONObject(i).getJSONArray("threads").length();j++) {
                                            if(array.getJSONObject(i).getJSONArray("threads").getJSONObject(j).getBoolean("deleted")==false)
                                            {
                                                modifiedArray.put(array.getJSONObject(i).getJSONArray("threads").getJSONObject(j));
                                            }
                                        }
                                        // Each kept entry carries only "userId" and "threads". For
                                        // example, user A with two deleted threads and user B with
                                        // one live thread give a groupArray holding only B.
                                        if(modifiedArray.length()>0) {
                                            JSONObject obj=new JSONObject();
                                            obj.put("userId", array.getJSONObject(i).getString("userId"));
                                            obj.put("threads", modifiedArray);
                                            groupArray.put(obj);
                                        }
                                    }
                                    // The filtered groups are saved separately from the raw copy
                                    // stored above.
                                    PreferenceStore.getInstance().saveJsonGroupModified(activity,groupArray.toString());
                                    if(groupArray.length()> 0)
                                    {
                                        // The old adapter is detached before a new one is built
                                        // from groupArray; its constructor filter then finds
                                        // nothing left to remove. The layout from ListScreenState
                                        // is hidden while at least one user remains.
                                        ListScreenState.getInstance().getExpandableList().setAdapter((BaseExpandableListAdapter)null);
                                        ThreadGroupAdapter adapter = new ThreadGroupAdapter(activity,groupArray);
                                        ListScreenState.getInstance().getExpandableList().setAdapter(adapter);
                                        ListScreenState.getInstance().getLayout().setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        // With no users left, an adapter over the empty array is
                                        // still installed, and the layout is made visible.
                                        ListScreenState.getInstance().getExpandableList().setAdapter((BaseExpandableListAdapter)null);
                                        ThreadGroupAdapter adapter = new ThreadGroupAdapter(activity,groupArray);
                                        ListScreenState.getInstance().getExpandableList().setAdapter(adapter);
                                        ListScreenState.getInstance().getLayout().setVisibility(View.VISIBLE);
                                    }}
                                    else {
                                        // When the response holds no groups at all, only the
                                        // layout is shown, and the current adapter stays on the
                                        // list.
                                        ListScreenState.getInstance().getLayout().setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    XMWToast.makeText(activity, response.getJSONObject("errorData").getString("displayMessage"), 1).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // As in the delete request, a failure only dismisses the dialog, and
                            // groups and the list stay unchanged.
                            AppUtils.dismissProgressDialog(progressDialog);
                        }
                    });

            // Same policy as the delete request: 60 seconds and no retry.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsObjRequest.setTag(new Date());
            RequestQueueHolder.getInstance(activity).addToRequestQueue(jsObjRequest);
        }
    }
}
