/*
 * Shows one report as a scrolling list. When the view is created, it sends a single JDBC report
 * request. A report reply fills the RecyclerView through RegistryAdapter with the returned rows; a
 * submit reply shows the server's message instead. The reply is delivered to a Handler built in
 * networkCall, so the host activity and the list must exist before the request is sent.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.approval.ui.RegistryAdapter;
import app.remote.codec.ServiceMessage;
import app.remote.codec.StructBootstrap;
import app.core.ui.util.ViewUtils;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.clientStruct.SubmitResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.polycab.employee.R;

import java.util.ArrayList;

public class DashboardNew extends XMWFragment  {

    /**
     * Set in onCreate by casting the host, so this fragment must be hosted by DashBoardActivity or
     * onCreate throws ClassCastException.
     */
    XMWActivity activity;
    TextView header, label_reg_id, label_customer_name, label_account_no, label_business_vertical;
    /**
     * Returns a new instance on each call, with no arguments bundle.
     */
    public static XMWFragment getInstance() {
        XMWFragment fragment = new DashboardNew();
        return fragment;
    }


    RecyclerView mRecyclerView;

    /**
     * Rows of the last report reply, kept after the adapter is built from them.
     */
    ArrayList<ArrayList<String> > recordsInTable;

    public int getLayoutResourceId() {
        return R.layout.dashboard_new;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DashBoardActivity) getActivity();
    }

    /**
     * The header gets Roboto style 1 and the four labels style 2; the views must be bound first,
     * as onCreateView does.
     */
    private void setTypeFace() {
        header.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));
        label_reg_id.setTypeface(ViewUtils.getRobotoTypeface(activity, 2));
        label_customer_name.setTypeface(ViewUtils.getRobotoTypeface(activity, 2));
        label_account_no.setTypeface(ViewUtils.getRobotoTypeface(activity, 2));
        label_business_vertical.setTypeface(ViewUtils.getRobotoTypeface(activity, 2));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(getLayoutResourceId(), container, false);
        header = rootView.findViewById(R.id.header);
        label_reg_id = rootView.findViewById(R.id.label_reg_id);
        label_customer_name = rootView.findViewById(R.id.label_customer_name);
        label_account_no = rootView.findViewById(R.id.label_account_no);
        label_business_vertical = rootView.findViewById(R.id.label_business_vertical);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        setHasOptionsMenu(true);
        setTypeFace();
        // getSupportActionBar must not be null here, so the host needs an action bar.
        activity.getSupportActionBar().setTitle("");
        // Sent last, after the RecyclerView has its layout manager, so the reply can set an
        // adapter straight away.
        networkCall();
        return rootView;
    }



    /**
     * Builds a Handler on the calling thread's looper, which is the main thread when called from
     * onCreateView, and passes it with the request to NETWORK_UTIL. Only message code 1 is
     * handled; any other code is ignored.
     */
    public void networkCall() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1: {
                            // The message object is cast to StructBootstrap; any other type throws
                            // and is caught below.
                            ServiceMessage rsp = (StructBootstrap) msg.obj;
                            if (rsp.getResponseData() instanceof SubmitResponse) {
                                SubmitResponse response = (SubmitResponse) rsp.getResponseData();
                                ClientConstants.XMW_UTIL.showMessage(activity, response.getSubmitMessage(), true, false, null);
                            } else if (rsp.getResponseData() instanceof ReportPostResponse){
                                ReportPostResponse rspost = (ReportPostResponse) rsp.getResponseData();
                                recordsInTable = rspost.getTableData();

                                RegistryAdapter dataAdapter = new RegistryAdapter(recordsInTable, getActivity());
                                mRecyclerView.setAdapter(dataAdapter);
                            }
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        DrateTorPost df = new DrateTorPost();
        df.setAdapterId("DOT_REPORT_SALES_PERSON_ACCOUNTS");
        df.setAdapterType("JDBC");
        df.setModuleId("xmwpolycab");
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_REPORT", df, activity, XmwcsConstant.SERVICE_URL, handler);
    }
}
