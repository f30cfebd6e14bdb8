/*
 * Fragment that renders a server report. It finds the Report definition in the shared
 * DOT_REPORT_MAP by the response's view-report id and splits the definition's places string on
 * "$". For each place it sorts the displayed elements of that place by position. HEADER elements
 * become caption and value labels, and forwardable values are written back into both forwarded
 * maps. TABLE elements supply column captions for an expandable list whose groups are response
 * table rows, and only one group stays open at a time. Data comes from the three-argument
 * constructor or from fragment arguments read in onCreate.
 */
package com.norbetix.xmw.viewDraw;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import app.report.Report;
import app.report.ReportElement;
import app.core.ui.util.ViewUtils;

import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@Keep
public class ComplexDotReport extends XMWFragment {
    View rootView;
    XMWActivity activity;
    ReportPostResponse reportPostResponse;
    HashMap<String, Object> forwardedDataDisplay;
    HashMap<String, Object> forwardedDataPost;


    /**
     * Used when Android recreates the fragment; the data then has to come from the arguments read
     * in onCreate.
     */
    public ComplexDotReport() {
    }

    /**
     * onCreate overwrites these fields whenever fragment arguments are present.
     */
    public ComplexDotReport(HashMap<String, Object> forwardedDataDisplay, HashMap<String, Object> forwardedDataPost, ReportPostResponse reportPostResponse) {
        this.forwardedDataDisplay = forwardedDataDisplay;
        this.forwardedDataPost = forwardedDataPost;
        this.reportPostResponse = reportPostResponse;
    }

    /**
     * This Method inflate the single row Header
     */

    private void drawHeader(ArrayList sortedCompList, XMWLinearLayout mainLayout, HashMap<String, Object> forwardOnDisplay, HashMap<String, Object> forwardOnClick, HashMap<String, ReportElement> reportMap, ReportPostResponse reportPostResponse) {
        // Header values keyed by element id; a missing key yields a null value label.
        HashMap<Object, Object> headerDataMap = reportPostResponse.getHeaderData();
        for (int i = 0; i < sortedCompList.size(); i++) {
            String componentName = (String) sortedCompList.get(i);
            ReportElement reportComponent = reportMap.get(componentName);

            // Each element adds two rows: its caption label first, then its value label.
            addLabel(mainLayout, reportComponent.getDisplayText());
            String value;
            // A forwarded display value takes precedence when the element names a dependency that
            // is present. For example, valueDependOn "CUST_ID" with forwarded "C100" shows "C100"
            // instead of the header data.
            if (reportComponent.getValueDependOn() != null && forwardOnDisplay.get(reportComponent.getValueDependOn()) != null) {
                value = (String) forwardOnDisplay.get(reportComponent.getValueDependOn());
            } else {
                value = (String) headerDataMap.get(reportComponent.getElementId());
            }

            // The value label is always added; only styled components are styled
            XMWLabel valueLabel = addLabel(mainLayout, value);
            if (reportComponent.getElementStyle() != null) {
                styleOfLabel(reportComponent.getElementStyle(), valueLabel);
            }

            // Because the value goes back into the forwarded display map, a later header element
            // that depends on this id picks it up in the same loop.
            if (reportComponent.isUseForward()) {   // forward on click
                forwardOnDisplay.put(reportComponent.getElementId(), value);
                forwardOnClick.put(reportComponent.getElementId(), value);
            }

        }
    }

    //Draw Table for the Multiple Row Data from component Layout

    private void drawTable(ArrayList mainLayout, ReportPostResponse res, HashMap<String, ReportElement> reportMap) {
        ArrayList tableData = res.getTableData();
        // With no rows, only a "no records" label is appended under the header, and the expandable
        // list gets no adapter.
        if (tableData.isEmpty()) {
            XMWLabel no_records = new XMWLabel(activity);
            no_records.setText(getResources().getString(R.string.no_records));

            XMWLinearLayout mainLayoutTable = (XMWLinearLayout) rootView.findViewById(R.id.mainLayoutUp);
            mainLayoutTable.addView(no_records);
        } else {
            // Captions of the non-HIDDEN columns in sorted order. The adapter pairs caption k with
            // cell k of each row, so row cells must line up with this list.
            ArrayList<String> monthNames = new ArrayList<>();
            for (int i = 0; i < mainLayout.size(); i++) {
                ReportElement reportComp = reportMap.get((String) mainLayout.get(i));
                if (!reportComp.getElementType().equals("HIDDEN")) {
                    monthNames.add(reportComp.getDisplayText());
                }
            }
            // rootView is set in onCreateView before inflateScreen runs, so this lookup has a view
            // to search.
            ExpandableListView explistV = (ExpandableListView) rootView.findViewById(R.id.expand_list);
            MyExpandableAdapter myAdap = new MyExpandableAdapter(activity, tableData, monthNames);
            explistV.setAdapter(myAdap);
        }
    }

    private void inflateScreen(View rootLayout) {

        try {

            XMWLinearLayout mainLayout = (XMWLinearLayout) rootLayout.findViewById(R.id.mainLayoutUp);

            ClientVariable clientVariable = ClientVariable.getInstance(ClientVariable.currentModuleContext());
            // A missing report id gives null here, which then throws inside makeReportScreen and
            // is caught below.
            Report report = (Report) clientVariable.getDOT_REPORT_MAP().get(reportPostResponse.getViewReportId());

            makeReportScreen(report, reportPostResponse, forwardedDataDisplay, forwardedDataPost, mainLayout);
        } catch (Exception e) {
            // Any failure is only printed; the screen keeps whatever was drawn before the failure.
            e.printStackTrace();
        }

    }


    private void makeReportScreen(Report report, ReportPostResponse reportPostResponse, HashMap<String, Object> forwardedDataDisplay, HashMap<String, Object> forwardedDataPost, XMWLinearLayout mainLayout) {

        // Places are drawn in the order they appear. For example, "HEADER$TABLE" adds header
        // labels and then fills the list.
        ArrayList<Object> placeArrayList = ViewUtils.splitString(report.getReportPlaces(), "$");
        for (int i = 0; i < placeArrayList.size(); i++) {
            String componentPlace = (String) placeArrayList.get(i);
            System.out.println("component Place--->" + componentPlace);
            ArrayList ComponentSortedList = sortReportComponents(report.getReportElements(), componentPlace);
            if (componentPlace.equals("HEADER")) {
                drawHeader(ComponentSortedList, mainLayout, forwardedDataDisplay, forwardedDataPost, report.getReportElements(), reportPostResponse);
            } else if (componentPlace.equals("TABLE")) {
                drawTable(ComponentSortedList, reportPostResponse, report.getReportElements());
            } else if (componentPlace.equals("FOOTER")) {


            } else if (componentPlace.equals("SUBHEADER")) {


            }


        }


    }


    /**
     * It will Sort the Component based on sorting of their Position.
     */
    public ArrayList sortReportComponents(HashMap componentMap, String position) {
        // Keeps only the displayed elements at the requested place, collecting each one's position
        // in a parallel list.
        Iterator iterator = componentMap.keySet().iterator();
        ArrayList<String> keySet = new ArrayList();
        ArrayList positionVector = new ArrayList();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            ReportElement component = (ReportElement) componentMap.get(name);
            if (component.isElementDisplay() && component.getPlace().equals(position)) {
                keySet.add(name);
                positionVector.add(component.getElementPosition());
            }
        }
        // Names and positions go to ViewUtils.sortByNumericKey as parallel lists, and the name
        // list is returned after that call.
        ViewUtils.sortByNumericKey(keySet, positionVector);

        System.out.println("Report Components Position Vector size " + positionVector.size());

        return keySet;

    }

    /**
     * This Method is used to implement styling of components on demand
     */
    private RelativeLayout.LayoutParams styleOfLabel(String componentStyling, XMWLabel label_value) {
        // The cast succeeds because addLabel gave every label RelativeLayout params. Rules are
        // added to that same object, so they take effect without calling setLayoutParams again.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) label_value.getLayoutParams();
        HashMap<String, String> hashMap = ViewUtils.parseKeyValueMap(componentStyling);
        if (hashMap.get("ALIGNMENT") != null) {
            String temp = hashMap.get("ALIGNMENT");
            // These rules add to ALIGN_PARENT_LEFT and CENTER_VERTICAL already set in addLabel.
            // Values other than the four listed leave the params unchanged.
            if (temp.equals("LEFT")) {
                param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (temp.equals("RIGHT")) {
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (temp.equals("HECNTER")) {
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (temp.equals("VCENTER")) {
                param.addRule(RelativeLayout.CENTER_VERTICAL);
            }
        }

        if (hashMap.get("LINE") != null) {
            String temp = hashMap.get("LINE");
            if (temp.equals("MULTILINE")) {
                label_value.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            } else if (temp.equals("TICKER")) {

            } else if (temp.equals("NEWLINE")) {

            }
        }

        return param;

    }

    /**
     * This Method adds a label on the screen.
     */
    public XMWLabel addLabel(XMWLinearLayout mainLayout, String nameOfLabel) {
        // Each label gets its own full-width RelativeLayout with 5-pixel padding, so every call
        // appends one row to mainLayout.
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setPadding(5, 5, 5, 5);
        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);

        XMWLabel label = new XMWLabel(activity);
        label.setText(nameOfLabel);
        // Long text is cut off after two lines.
        label.setMaxLines(2);

        // The label has a fixed width of COMPONENT_WIDTH and starts left-aligned and vertically
        // centred; styleOfLabel can add rules on top.
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        param1.addRule(RelativeLayout.CENTER_VERTICAL);

        label.setLayoutParams(param1);

        relativeLayout.addView(label);

        relativeLayout.setLayoutParams(relativeParam);

        mainLayout.addView(relativeLayout);


        return label;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // addLabel and the adapter create views with this activity.
        activity = (XMWActivity) getActivity();
        // The argument keys match the constructor's three inputs; when arguments exist they take
        // precedence.
        if (getArguments() != null) {
            forwardedDataDisplay = (HashMap) getArguments().getSerializable("forwardedDataDisplay");
            forwardedDataPost = (HashMap) getArguments().getSerializable("forwardedDataPost");
            reportPostResponse = (ReportPostResponse) getArguments().getSerializable("reportPostResponse");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.xmw_complex_report_screen, container, false);
        // rootView must be assigned before inflateScreen, because drawTable reads it.
        inflateScreen(rootView);

        return rootView;
    }

    /**
     * Each group is one row of the table data, and each group has exactly one child that lists
     * every visible column of that row.
     */
    public class MyExpandableAdapter extends BaseExpandableListAdapter {

        public LayoutInflater minflater;
        public ArrayList<ArrayList<String>> list;
        public ArrayList<String> label;
        public XMWActivity activity;
        /**
         * Index of the most recently expanded group; -1 until a group is first expanded.
         */
        int lastClicked = -1;

        public MyExpandableAdapter(XMWActivity context, ArrayList<ArrayList<String>> list, ArrayList<String> labels) {
            this.list = list;
            this.activity = context;
            this.label = labels;
            minflater = activity.getLayoutInflater();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;

        }

        @Override
        public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
            int groupPosition = group;
            // The child view is inflated fresh each time; convertView is not reused.
            View view = minflater.inflate(R.layout.expand_child_row, null);
            XMWLinearLayout mainLay = (XMWLinearLayout) view.findViewById(R.id.mainLayout);
            for (int k = 0; k < label.size(); k++) {
                // Adds one text view per caption, using cell k of the row, so each row needs at
                // least label.size() cells or get(k) throws.
                ClientConstants.COMPONET_DRAW.addTextView(activity, mainLay, null, "", label.get(k), list.get(groupPosition).get(k), true);
            }

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = convertView;

            // Group views are reused through convertView and inflated only when none is supplied.
            if (v == null)
                v = minflater.inflate(R.layout.expand_group_row, null);

            int[] highlight = {R.color.highlight1, R.color.highlight2, R.color.highlight3, R.color.highlight4};

            // Cycle through the four highlight colours
            int colorIndex = groupPosition;
            // Traced for group 9: i=9 gives 1, i=5 gives 1, and the loop stops at 1. Groups 0 to 3
            // keep their own index, so the four colours repeat every four rows.
            for (int i = groupPosition; i > 3; i = i - 4) {
                colorIndex = i % 4;
            }

            // The colour resource's text is handed to Color.parseColor, so it must be in a form
            // that method accepts.
            String temp = activity.getString(highlight[colorIndex]);
            RelativeLayout relativeLayout = (RelativeLayout) v
                    .findViewById(R.id.highlight_color);
            relativeLayout.setBackgroundColor(Color.parseColor(temp));

            CheckedTextView tv = (CheckedTextView) v.findViewById(R.id.textView1);

            // The header shows the first caption and the first cell, e.g. caption "Month" with
            // cell "Jan" gives "Month : Jan".
            tv.setText(label.get(0) + " : " + list.get(groupPosition).get(0));
            // The check mark mirrors whether the group is expanded.
            tv.setChecked(isExpanded);

            return v;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            // The list is found through the activity rather than rootView, so this relies on the
            // fragment's view being attached.
            ExpandableListView listview = (ExpandableListView) activity.findViewById(R.id.expand_list);


            /**
             * Capturing last list clicked
             */
            if (lastClicked != -1 && lastClicked != groupPosition)
                listview.collapseGroup(lastClicked);

            lastClicked = groupPosition;
            super.onGroupExpanded(groupPosition);
        }


    }

}
