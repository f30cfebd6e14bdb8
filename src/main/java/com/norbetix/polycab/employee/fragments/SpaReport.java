/*
 * Report screen that, when a row is drilled into, opens the DF_SPA_APPROVAL_HEADER form for that
 * row's SPA reference. The first column of the tapped row is saved through PreferenceStore and
 * added to the drill-down values as spa_ref_id before the form fragment is built and added over
 * the report.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.PreferenceStore;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.viewDraw.SimpleWideReport;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SpaReport extends SimpleWideReport {


    PreferenceStore sharedPrefMedi;

    public SpaReport() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void handleDrillDown(int position, HashMap<String, Object> drilldownValue, HashMap<String, Object> drillDownChartParamValue) {
        // recordsInTable comes from the base report and position indexes it directly; column 0 of
        // that row is taken as the SPA reference id.
        ArrayList currentRow = recordsInTable.get(position);
        Log.d("record", currentRow.toString());

        sharedPrefMedi = PreferenceStore.getInstance();

        // The id is stored for later reads through PreferenceStore; a first column that is not a
        // String throws ClassCastException here.
        sharedPrefMedi.saveSpaRefId(getActivity(), (String) currentRow.get(0));
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        formParams.put("MODULE", "xmwpolycab");
        formParams.put("FORM_TYPE", "SUBMIT");
        formParams.put("FORM_ID", "DF_SPA_APPROVAL_HEADER");
        formParams.put("visible", Boolean.TRUE);
        // The caller's drill-down map is changed in place so the reference id travels into the
        // form.
        drilldownValue.put("spa_ref_id",currentRow.get(0));

        // Builds the form fragment from the form id, the drill-down values and formParams; the new
        // DrateTorPost and empty map supply no other prior data.
        XMWFragment fragment = ClientConstants.getClassNameForForm("DF_SPA_APPROVAL_HEADER", new DrateTorPost(),
                drilldownValue, new HashMap<String, Object>(), formParams, (XMWActivity) getActivity());
        // Added on top of the report with a back stack entry, so Back returns to the report.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.menu_detail_container,
                        fragment,
                        "DF_SPA_APPROVAL_HEADER")
                .addToBackStack("DF_SPA_APPROVAL_HEADER")
                .commit();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
