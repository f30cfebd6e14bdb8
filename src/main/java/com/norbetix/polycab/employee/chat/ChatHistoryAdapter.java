/*
 * Binds a JSON array of chat messages to a list, one row per message, shown as a left or right
 * bubble. The constructor parses the JSON string once. getView then reads each message's from,
 * message and messageDate fields. It compares the part of from before the first @ with the stored
 * registry id to choose the side. Each position is given its own view type, so a recycled row view
 * only comes back to the position that built it.
 */
package com.norbetix.polycab.employee.chat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ListScreenState;
import app.util.PreferenceStore;
import app.util2.XmwUtils;

import com.polycab.employee.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatHistoryAdapter extends BaseAdapter {

    Context context;
    String messagesJson;
    JSONArray messages;
    ListScreenState dataStore;

    /**
     * Keeps both the raw string and the parsed array. On a JSONException the stack trace is
     * printed and messages stays unset.
     */
    public ChatHistoryAdapter(Context context, String messages) {

        this.context = context;
        this.messagesJson = messages;
        try {
            this.messages = new JSONArray(messagesJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataStore = ListScreenState.getInstance();
    }

    @Override
    public int getCount() {
        return messages.length();
    }

    @Override
    public Object getItem(int position) {
        // opt returns null rather than throwing when position is outside the array.
        return messages.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {

        // Rows get one view type per position. With no rows, BaseAdapter's count of 1 is kept,
        // because a list needs at least one type.
        if (getCount() > 0) {
            return getCount();
        } else {
            return super.getViewTypeCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Always below getViewTypeCount, which equals getCount whenever there are rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Builds the row and its holder on first use; recycled rows bring their holder back in the
        // tag.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.chat_screen_adapter, null);

            viewHolder = new ViewHolder();

            viewHolder.leftMessage = (TextView) convertView
                    .findViewById(R.id.textchatLeft);

            viewHolder.leftTime = (TextView) convertView
                    .findViewById(R.id.date_time_left);

            viewHolder.leftLayout = (RelativeLayout) convertView
                    .findViewById(R.id.relativeLeft);

            viewHolder.rightMessage = (TextView) convertView
                    .findViewById(R.id.textchatRight);

            viewHolder.rightTime = (TextView) convertView
                    .findViewById(R.id.date_time_right);

            viewHolder.rightLayout = (RelativeLayout) convertView
                    .findViewById(R.id.relativeRight);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.leftMessage.setTypeface(XmwUtils.getRobotoTypeface(context, 2));
        viewHolder.rightMessage.setTypeface(XmwUtils.getRobotoTypeface(context, 2));

        viewHolder.leftTime.setTypeface(XmwUtils.getRobotoTypeface(context, 2));
        viewHolder.rightTime.setTypeface(XmwUtils.getRobotoTypeface(context, 2));

        try {
            PreferenceStore chatSession = PreferenceStore.getInstance();

            // For example, from "1234@employee" gives "1234" as split[0]; a value without @ gives
            // the whole string.
            String[] split = messages.getJSONObject(position).getString("from").split("@");

            String registryId = chatSession.getRegistryId(context);

            Log.e("ChatScreenAdapter", "registryId..........................." + registryId);


            // A match with this device's registry id means the current user sent the message, so
            // it is shown on the right; anything else is shown on the left.
            if (split[0].equals(registryId)) {
                viewHolder.rightLayout.setVisibility(View.VISIBLE);

                viewHolder.rightMessage.setText(messages.getJSONObject(position).getString("message"));

                viewHolder.rightTime.setText(String
                        .valueOf(AppUtils.formatTimestamp(messages.getJSONObject(position).getLong("messageDate"))));

            } else {
                viewHolder.leftLayout.setVisibility(View.VISIBLE);

                viewHolder.leftMessage.setText(messages.getJSONObject(position).getString("message"));

                viewHolder.leftTime.setText(String
                        .valueOf(AppUtils.formatTimestamp(messages.getJSONObject(position).getLong("messageDate"))));
            }
        } catch (JSONException e) {
            // A message missing from, message or messageDate leaves the row with whatever was set
            // before the failure.
            e.printStackTrace();
        }
        return convertView;
    }
    // This class is used to hold reference to views needed to represent items.

    private class ViewHolder {
        TextView leftMessage;
        TextView leftTime;

        TextView rightMessage;
        TextView rightTime;

        RelativeLayout leftLayout;
        RelativeLayout rightLayout;
    }

}
