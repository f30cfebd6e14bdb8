/*
 * Renders a card list of outstanding payment amounts from a row table passed in the fragment
 * arguments. onCreateView inflates the layout and reads the row list under "Outstanding" and the
 * title under "PageHeader". It puts column 2 of the first row into the total amount view and
 * inflates one row_outstanding_card per remaining row into payment_outstanding_list. The host
 * activity must be a DashBoardActivity, whose views are enabled when the view is created.
 */
package com.norbetix.polycab.employee.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.core.ui.util.ViewUtils;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.polycab.employee.R;

import java.util.ArrayList;

import org.json.JSONArray;

@Keep
public class OutstandingList extends XMWFragment {
    /**
     * Returns a new instance with no arguments. A Bundle with "Outstanding" and "PageHeader" must
     * be attached before the view is created, since onCreateView reads getArguments.
     */
    public static XMWFragment getInstance(String accountNO, String regId, String screenType) {
        OutstandingList outstandingList = new OutstandingList();
        return outstandingList;
    }

    /**
     * Row 0 holds the total. Rows 1 onward are per-customer entries, with registry number,
     * customer name and outstanding value at columns 0, 1 and 2.
     */
    ArrayList<ArrayList<String>> reportPostResponse;

    Context mContext;
    LinearLayout payment_outstanding_list;
    TextView tv_header;
    JSONArray jsonArray;

    XMWActivity activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_outstanding_list, container, false);
        TextView label_amount = (TextView)rootView.findViewById(R.id.label_amount);
        TextView value_amount = (TextView)rootView.findViewById(R.id.value_amount);
        TextView customer_name = (TextView)rootView.findViewById(R.id.customer_name);
        TextView outstanding_value = (TextView)rootView.findViewById(R.id.outstanding_value);
        TextView registry_num = (TextView)rootView.findViewById(R.id.registry_num);
        tv_header = (TextView)rootView.findViewById(R.id.tv_header);

        mContext = getActivity();
        // The cast throws ClassCastException under any other host activity.
        activity = (DashBoardActivity)getActivity();
        activity.enableViews(true);

        label_amount.setTypeface(ViewUtils.getRobotoTypeface(activity, 2));
        value_amount.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));

        customer_name.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));
        outstanding_value.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));
        registry_num.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));



        reportPostResponse = (ArrayList<ArrayList<String>>) getArguments().getSerializable("Outstanding");
        String header = getArguments().getString("PageHeader");


        tv_header.setText(header);
        tv_header.setTypeface(ViewUtils.getRobotoTypeface(mContext, 1));


        try {
            // A first row shorter than three columns is printed here and leaves the total blank.
            value_amount.setText(""+reportPostResponse.get(0).get(2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getDimension returns pixels. The value is truncated to a whole number and applied with
        // COMPLEX_UNIT_PX so it is not scaled again. Only the name and outstanding labels get this
        // size.
        float labelTextSize = (int) mContext.getResources().getDimension(R.dimen.label_text_size);

        payment_outstanding_list = (LinearLayout)rootView.findViewById(R.id.payment_outstanding_list);

        // Starts at 1 to skip the total row, so a list of four rows yields three cards.
        for(int i=1; i < reportPostResponse.size(); i++){
            LayoutInflater inflater1 = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The card is inflated with no parent, so its root layout params are dropped and the
            // LinearLayout applies its defaults when the card is added.
            View view1 = inflater1.inflate(R.layout.row_outstanding_card, null);

            TextView label_customer_name = (TextView)view1.findViewById(R.id.customer_name);
            TextView label_outstanding_value = (TextView)view1.findViewById(R.id.outstanding_value);
            TextView label_registry_num = (TextView)view1.findViewById(R.id.registry_num);

            label_customer_name.setTypeface(ViewUtils.getRobotoTypeface(mContext, 2));
            label_outstanding_value.setTypeface(ViewUtils.getRobotoTypeface(mContext, 2));
            label_registry_num.setTypeface(ViewUtils.getRobotoTypeface(mContext, 2));

            label_customer_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            label_outstanding_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);

            label_customer_name.setTypeface(ViewUtils.getRobotoTypeface(mContext, 2));
            label_outstanding_value.setTypeface(ViewUtils.getRobotoTypeface(mContext, 2));



            // A row with fewer than three columns is printed here; the card is still added with
            // the fields set before the failure.
            try {
                label_customer_name.setText(""+reportPostResponse.get(i).get(1));
                label_outstanding_value.setText(""+reportPostResponse.get(i).get(2));
                label_registry_num.setText(""+reportPostResponse.get(i).get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            payment_outstanding_list.addView(view1);
        }
        return rootView;
    }

}
