/*
 * Adapts a JSON array of conversation threads into list rows, each showing subject, the other
 * participant's name, last message time and status marks. Names come from the local contacts
 * table, unread markers from per-thread flags in PreferenceStore. While rows are bound, the shared
 * ListScreenState and a saved thread id can cause one matching thread to open automatically once,
 * after which that state is reset. Tapping a row opens the chat, clears its unread flag and
 * cancels its notification.
 */
package com.norbetix.polycab.employee.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ListScreenState;
import app.util.PreferenceStore;
import app.util2.XmwUtils;

import com.norbetix.xmw.customcomponents.XMWActivity;
import com.polycab.employee.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * List adapter showing the chat conversations of the current user.
 */

public class ConversationsListAdapter extends BaseAdapter {

    /**
     * Host activity; it serves as the inflation context, the source of the fragment manager and
     * the key for preference lookups.
     */
    XMWActivity activity;
    /**
     * Thread objects read by key: id, fromUserId, toUserId, subject, lastMessageOn and status.
     */
    JSONArray conversations;

    public ConversationsListAdapter(XMWActivity activity, JSONArray conversations){
        this.activity=activity;
        this.conversations=conversations;
    }

    @Override
    public int getCount() {
        return conversations.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returning the position as the view type, with a type count equal to the row count, gives
     * every row its own type, so a recycled view is only ever reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        if(getCount()>0){
            return getCount();
        }
        else {
            // With no rows, falls back to the base class count so the list still has a valid type
            // count.
            return super.getViewTypeCount();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = View.inflate(activity, R.layout.row_conversations, null);
            // The holder constructor tags the view with itself, which the getTag cast below
            // depends on.
            new ConversationViewHolder(convertView);
        }

        final ConversationViewHolder holder = (ConversationViewHolder) convertView.getTag();
        holder.subjectText.setTypeface(XmwUtils.getTypeface(activity, 1));
        holder.employeeNameText.setTypeface(XmwUtils.getTypeface(activity, 2));
        holder.dateTimeText.setTypeface(XmwUtils.getTypeface(activity, 2));
        final ListScreenState lss = ListScreenState.getInstance();
        final PreferenceStore preferenceStore = PreferenceStore.getInstance();
        // Contacts are stored under the key "<registryId>-Contacts".
        final String contacts = preferenceStore.getKeyValue(activity, preferenceStore.getRegistryId(activity) + "-Contacts");
        try {
            // The parsed array is discarded; this only checks that the stored contacts are a JSON
            // array, and if parsing throws a JSONException the name lookup below is skipped.
            new JSONArray(contacts);
            ChatDatabaseHelper db = new ChatDatabaseHelper(activity);
            String userId = PreferenceStore.getInstance().getRegistryId(activity);
            String fromUserId = conversations.getJSONObject(position).getString("fromUserId");
            String toUserId = conversations.getJSONObject(position).getString("toUserId");
            // Only the part before '@' is compared with the registry id. For example, with
            // registry id "123", fromUserId "123@x" and toUserId "456@x", the first branch is
            // skipped and the contact for "456@x" is looked up by its full id.
            String[] splitUserId = fromUserId.split("@");
            String[] splitToUserId = toUserId.split("@");
            Cursor cursor = null;
            if (!splitUserId[0].equals(userId)) {
                // the other participant is the sender
                cursor = db.getContactByUserId(fromUserId);
                Log.e("ConversationsListAdapter", "cursor count from................" + cursor.getCount());
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String name = cursor.getString(cursor.getColumnIndex(ChatDatabaseHelper.CONTACTS_COLUMN_NAME));
                    holder.employeeNameText.setText(name);
                    if(!cursor.isClosed())
                        cursor.close();
                }
            } else if (!splitToUserId[0].equals(userId)) {
                // the other participant is the recipient
                cursor = db.getContactByUserId(toUserId);
                Log.e("ConversationsListAdapter", "cursor count to................" + cursor.getCount());
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String name = cursor.getString(cursor.getColumnIndex(ChatDatabaseHelper.CONTACTS_COLUMN_NAME));
                    holder.employeeNameText.setText(name);
                    if(!cursor.isClosed())
                        cursor.close();
                }
            }
            // Closes the cursor in the case where the lookup found no rows, since the branches
            // above close it only after reading a name.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }catch (JSONException e){
            e.printStackTrace();
        }

        //convert milliseconds into time and date
        try {
            holder.subjectText.setText(conversations.getJSONObject(position).getString("subject"));

            holder.dateTimeText.setText(String.valueOf(AppUtils.formatTimestamp(conversations.getJSONObject(position).getLong("lastMessageOn"))));

            Log.e("ConversationListAdapter", "id................................." + conversations.getJSONObject(position).getInt("id"));
            Log.e("ConversationListAdapter", "flag................................." + preferenceStore.isNewFlag(activity, String.valueOf(conversations.getJSONObject(position).getInt("id"))));
            // The unread marker is keyed by the thread id as a string and cleared on tap below.
            if(preferenceStore.isNewFlag(activity, String.valueOf(conversations.getJSONObject(position).getInt("id")))){
                holder.indicatorText.setVisibility(View.VISIBLE);
            }else {
                holder.indicatorText.setVisibility(View.GONE);
            }
            // Opens the thread whose id was saved in preferences when the list is in expanded
            // state; resetting the saved id to 0 and the expanded flag stops it from opening again
            // on the next bind.
            if(lss.isExpanded() && conversations.getJSONObject(position).getInt("id") == PreferenceStore.getInstance().getChatThreadId(activity)) {
                ChatFragment chatFragment = ChatFragment.newInstance(conversations.toString(), position, holder.employeeNameText.getText().toString());
                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).replace(R.id.menu_detail_container, chatFragment, "ChatScreen").addToBackStack("ChatScreen").commit();
                PreferenceStore.getInstance().saveChatThreadId(activity, 0);
                lss.setExpanded(false);
                try {
                    preferenceStore.saveNewFlag(activity, false, String.valueOf(conversations.getJSONObject(position).getInt("id")));
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            // Here the ListScreenState position holds a thread id, not a row index; it is reset
            // after one use in the same way.
            if(lss.hasItems() && conversations.getJSONObject(position).getInt("id") == lss.getPosition()) {
                ChatFragment chatFragment = ChatFragment.newInstance(conversations.toString(), position, holder.employeeNameText.getText().toString());
                AppUtils.openFragment(activity,
                        chatFragment, "ChatScreen");
                lss.setPosition(0);
                lss.setHasItems(false);
            }

            // The tick is only made visible here and never hidden again in this method.
            if(conversations.getJSONObject(position).getString("status").equals("Accept") || conversations.getJSONObject(position).getString("status").equals("Close")){
                holder.greenTickImage.setVisibility(View.VISIBLE);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("position",position + "");
                ChatFragment chatFragment = ChatFragment.newInstance(conversations.toString(), position, holder.employeeNameText.getText().toString());

                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).replace(R.id.menu_detail_container, chatFragment, "ChatScreen").addToBackStack("ChatScreen").commit();

                try {
                    preferenceStore.saveNewFlag(activity, false, String.valueOf(conversations.getJSONObject(position).getInt("id")));
                    ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                            .cancel(conversations.getJSONObject(position).getInt("id"));
                }catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        });
        return convertView;
    }


    /**
     * Caches the row's child views; it is stored as the row view's tag.
     */
    class ConversationViewHolder {

        RelativeLayout rowLayout;

        TextView dateTimeText, subjectText,employeeNameText;
        TextView indicatorText;
        ImageView greenTickImage;

        public ConversationViewHolder(final View view){
            rowLayout = (RelativeLayout) view.findViewById(R.id.layout_row);
            dateTimeText = (TextView) view.findViewById(R.id.date_time);
            subjectText = (TextView) view.findViewById(R.id.subject);
            employeeNameText = (TextView) view.findViewById(R.id.emp_name);
            indicatorText= (TextView) view.findViewById(R.id.indicator);
            greenTickImage= (ImageView) view.findViewById(R.id.green_tick);
            view.setTag(this);
        }

    }
}
