/*
 * Adapts a JSON array of employees into rows showing name and email. The action passed in decides
 * what a tap does. START_CHAT opens a new-chat screen for that employee. FORWARD_CHAT hands the
 * whole array and the row position straight to the target fragment of the fragment set through
 * setFragment, then goes back.
 */
package com.norbetix.polycab.employee.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.util2.XmwUtils;

import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.polycab.employee.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * List adapter showing employees, used to start a chat or to forward one.
 */

public class EmployeeListAdapter extends BaseAdapter {

    XMWActivity activity;
    XMWFragment fragment;
    JSONArray employees;
    /**
     * Chosen at construction and fixed for the adapter's life; it picks the tap behaviour in
     * getView.
     */
    EmployeeListScreen.SelectAction action;

    String title = "Jane Doe";

    public EmployeeListAdapter(XMWActivity activity, JSONArray employees, EmployeeListScreen.SelectAction action){
        this.activity=activity;
        this.employees=employees;
        this.action = action;
    }

    /**
     * Must be called before any FORWARD_CHAT tap, because that path reads the target fragment and
     * request code from this fragment.
     */
    public void setFragment(XMWFragment xmwFragment) {
        fragment = xmwFragment;
    }

    @Override
    public int getCount() {
        return employees.length();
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
     * Each position gets its own view type, so recycled rows are only reused at their own
     * position.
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
            return super.getViewTypeCount();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = View.inflate(activity, R.layout.row_employee_list, null);
            new EmployeeViewHolder(convertView);
        }

        final EmployeeViewHolder holder = (EmployeeViewHolder) convertView.getTag();
        holder.nameText.setTypeface(XmwUtils.getTypeface(activity, 2));
        holder.emailText.setTypeface(XmwUtils.getTypeface(activity, 2));


        try {
            String emailID = employees.getJSONObject(position).getString("emailId");
            // A JSON null may come back as the text "null", so that is shown as an empty email,
            // the same as a missing or blank value.
            if(emailID != null && !emailID.isEmpty() && !emailID.equals("null")){
                holder.emailText.setText(emailID);
            }
            else{
                holder.emailText.setText("");
            }
            holder.nameText.setText(employees.getJSONObject(position).getString("name"));
        }catch (JSONException e){
            e.printStackTrace();
        }

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(action.equals(EmployeeListScreen.SelectAction.START_CHAT)) {
                    ChatStartScreen chatStartScreen = ChatStartScreen.newInstance(employees.toString(), position);
                    AppUtils.openFragment(activity,
                            chatStartScreen, "ChatStartScreen");
                }
                else if (action.equals(EmployeeListScreen.SelectAction.FORWARD_CHAT)){
                    // The intent only carries the extras; it is passed straight to
                    // onActivityResult of the target fragment and never started.
                    Intent returnIntent = new Intent(activity, ChatFragment.class);
                    returnIntent.putExtra("contacts", employees.toString());
                    returnIntent.putExtra("position", position);
                    fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
                    // Going back after delivering the result returns the user to the screen that
                    // asked for a forward target.
                    activity.onBackPressed();
                }
            }
        });

        return convertView;
    }


    /**
     * Caches the row's views and stores itself as the view's tag, which getView casts back.
     */
    class EmployeeViewHolder {

        LinearLayout rowLayout;
        TextView nameText, emailText;

        public EmployeeViewHolder(final View view){
            rowLayout = (LinearLayout) view.findViewById(R.id.layout_row);
            emailText = (TextView) view.findViewById(R.id.emp_email);
            nameText = (TextView) view.findViewById(R.id.emp_name);

            view.setTag(this);
        }

    }
}
