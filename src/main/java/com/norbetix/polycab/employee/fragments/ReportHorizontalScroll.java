/*
 * Shows a server report as a wide table inside a horizontal scroll view, with a fixed header row
 * above a ListView of rows. onCreate takes the request, the forwarded data maps and the response
 * from the fragment arguments, and onCreateView attaches a ReportRowAdapter to the response rows,
 * or shows the no-records layout when there are none. drawTableHeaderRow decides which element
 * types get a header cell. The adapter then reads column types, widths and element ids from
 * entries 2 to 4 of the inherited mainList to build and fill each row. An options item and an
 * optional button each start a further request: getconsolidatedReport fetches a fixed reportee
 * report and, on success, replaces this fragment with the one chosen for that report.
 */
package com.norbetix.polycab.employee.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import app.report.ReportElement;
import app.remote.codec.ServiceMessage;
import app.remote.codec.StructBootstrap;
import app.util2.XmwUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWTableRow;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.viewDraw.SimpleWideReport;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class ReportHorizontalScroll extends SimpleWideReport {
    /**
     * Tag used only by the logging in customRenderElement.
     */
    static String TAG = "RH_Scroll";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the four fields keep whatever values they already had.
        if(getArguments() != null) {
            // A key missing from the bundle leaves its field null.
            requestFormPost = (DrateTorPost) getArguments().getSerializable("drateTorPost");
            forwardedDataDisplay = (HashMap) getArguments().getSerializable("forwardedDataDisplay");
            forwardedDataPost = (HashMap) getArguments().getSerializable("forwardedDataPost");
            reportPostResponse = (ReportPostResponse) getArguments().getSerializable("reportPostResponse");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.equals("");
        // Clearing first drops items added earlier, so the item with id 1 is the one
        // onOptionsItemSelected reacts to.
        menu.clear();
        menu.add(0, 1, 1, "E-mail Report");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The parent builds the root view, and the lookups below rely on its layout holding the
        // hScroll, reportListView and layout_no_records views.
        rootView = super.onCreateView(inflater, parent, savedInstanceState);
        Log.e("ReportHorizontalScroll", "onCreateView..................");
        HorizontalScrollView scroll = rootView.findViewById(R.id.hScroll);

        // Only layouts that carry a view with this tag show the consolidated report button, so the
        // listener is set only when it is found.
        XMWButton buttonReport=rootView.findViewWithTag("ALL_REPORTEE_REPORT");
        if(buttonReport!=null) {
            buttonReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getconsolidatedReport();
                }
            });
        }

        scroll.setFillViewport(true);
        scroll.setSmoothScrollingEnabled(true);
        listView = (ListView) rootView.findViewById(R.id.reportListView);
        layoutNoRecords = rootView.findViewById(R.id.layout_no_records);
        // Giving the list the fixed width from computeWidth lets it run past the screen, so the
        // enclosing HorizontalScrollView can scroll it sideways.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(computeWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(layoutParams);
        listView.setPadding(20,0,20,0);
        // A null or empty table leaves the list with no adapter and makes the no-records layout
        // visible, if the layout has one.
        if(reportPostResponse.getTableData() == null || reportPostResponse.getTableData().isEmpty()){
            if(layoutNoRecords!=null){
                layoutNoRecords.setVisibility(View.VISIBLE);
            }
        } else {
            listView.setAdapter(new ReportRowAdapter(reportPostResponse.getTableData()));
        }

        scroll.requestLayout();
        // Clears the action bar title while this report is shown.
        activity.getSupportActionBar().setTitle("");
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Id 1 is the "E-mail Report" item added in onCreateOptionsMenu. Every item is reported as
        // handled because the method returns true in all cases.
        if(item.getItemId() == 1){
            new ShowProgressBar().execute();
        }

        return true;
    }

    /**
     * Only logs, so CUSTOM_COLUMN cells built by the adapter stay as empty frames in this report.
     */
    @Override
    public void customRenderElement(ReportElement reportElement, int rowIndex, int columnIndex, String value, FrameLayout container) {
        Log.d(TAG, "customRenderElement");
    }

    /**
     * Element types decide each column's header. SPEC_CHAR_IND gets a blank header but still
     * counts as visible. HIDDEN, COLOR and COLOR_CLICK get no header, and HIDDEN ids are also kept
     * in hiddenElements. Every other type shows its display text. elementType and elementIdList
     * take every element in input order, while headerTexts and visibleElementIds take only visible
     * ones and stay index-aligned with each other.
     */
    @Override
    protected ArrayList drawTableHeaderRow(ArrayList elementIds, XMWTableLayout tableLayout, HashMap elementMap) {
        hiddenElements = new ArrayList<>();
        HashMap columnWidth = new HashMap<>();
        ArrayList elementIdList = new ArrayList<>();
        ArrayList visibleElementIds = new ArrayList<>();
        ArrayList elementType = new ArrayList<>();
        ArrayList headerTexts = new ArrayList<>();
        for (int i = 0; i < elementIds.size(); i++) {
            // elementMap must hold every id in elementIds, or the type lookup on the next line
            // fails on null.
            ReportElement reportElement = (ReportElement) elementMap.get((String) elementIds.get(i));
            if (reportElement.getElementType().equals("SPEC_CHAR_IND")) {
                headerTexts.add("");
                if (reportElement.getLength() != null) {
                    columnWidth.put(reportElement.getElementId(), reportElement.getLength());
                }
                visibleElementIds.add(reportElement.getElementId());
            } else if (reportElement.getElementType().equals("HIDDEN") || reportElement.getElementType().equals("COLOR") || reportElement.getElementType().equals("COLOR_CLICK")) {
                if (reportElement.getElementType().equals("HIDDEN")) {
                    hiddenElements.add(reportElement.getElementId());
                }
            } else {
                headerTexts.add(reportElement.getDisplayText());
                if (reportElement.getLength() != null) {
                    columnWidth.put(reportElement.getElementId(), reportElement.getLength());
                }
                visibleElementIds.add(reportElement.getElementId());
            }
            elementType.add(reportElement.getElementType());
            elementIdList.add(reportElement.getElementId());
        }
        // Screen density converts the configured column widths into pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        TableRow headerRow = new XMWTableRow(getActivity());
        headerRow.setBackgroundResource(R.color.background_table_layout);
        for (int i = 0; i < headerTexts.size(); i++) {
            TextView headerLabel = new XMWLabel(getActivity());
            headerLabel.setGravity(Gravity.CENTER);
            headerLabel.setPadding(5, 10, 5, 10);
            headerLabel.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
            headerLabel.setTextSize(ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
            headerLabel.setText((String) headerTexts.get(i));
            Log.e("SimpleWideReport", "text = " + (String) headerTexts.get(i));
            headerLabel.setTextColor(activity.getResources().getColor(R.color.header_body_color));
            TableRow.LayoutParams headerParams;
            // A column with a configured width gets a fixed size of width × density pixels and a
            // height of 120 px. For example, "100" at density 2.0 gives 200 px, and a value that
            // fails to parse falls back to 80 × 2.0 = 160 px.
            if (visibleElementIds.get(i) != null && columnWidth.get(visibleElementIds.get(i)) != null) {
                String widthValue = (String) columnWidth.get(visibleElementIds.get(i));
                int width = (int) (metrics.density * 80.0f);
                try {
                    width = (int) (Float.parseFloat(widthValue) * metrics.density);
                } catch (Exception ex) {
                    // keeps the default width when the configured one is not a number
                }
                headerParams = new TableRow.LayoutParams(width, 120);
            } else {
                // Columns without a configured width get zero width and weight 1, so they share
                // whatever space the row has left.
                headerParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            }
            headerParams.bottomMargin = 2;
            // A white divider of dividerWidth follows every header cell.
            TableRow.LayoutParams dividerParam = new TableRow.LayoutParams(dividerWidth, TableRow.LayoutParams.MATCH_PARENT);
            View dividerView = new View(activity);
            dividerView.setLayoutParams(dividerParam);
            dividerView.setBackgroundResource(R.color.white);
            headerRow.addView(headerLabel, headerParams);
            headerRow.addView(dividerView);
        }
        // The finished header goes into the inherited mainLayoutUp container, above the scrolling
        // list.
        mainLayoutUp.addView(headerRow);
        // column types, column widths and element ids, read back by the row adapter
        ArrayList result = new ArrayList<>();
        // All three lists are indexed like elementIds, so position i in each describes the same
        // element.
        result.add(elementType);
        result.add(columnWidth);
        result.add(elementIdList);
        return result;
    }

    /**
     * The list is rebuilt over the filtered rows, with the same column layout as the full table.
     */
    @Override
    public BaseAdapter getViewRefreshAdapter() {
        return new ReportRowAdapter(getFilteredTableRows());
    }

    /**
     * Adapter for the report rows. addColumns builds each row's column views once, when a new row
     * view is created, and configureRow fills in text and custom content every time a position is
     * bound.
     */
    class ReportRowAdapter extends WideAdapter {
        /**
         * Each inner list holds one row's values by element position, in the same order as the
         * element id list.
         */
        ArrayList<ArrayList<String>> rows;

        ReportRowAdapter(ArrayList<ArrayList<String>> tableData) {
            super();
            rows = tableData;
        }

        /**
         * Builds the column views for one row. LABEL and CUSTOM_COLUMN columns get a cell and a
         * divider; other visible types get an empty cell and a divider; HIDDEN, COLOR and
         * COLOR_CLICK get nothing.
         */
        void addColumns(LinearLayout row, final int rowIndex) {
            // Overwrites the fragment's forwarded data maps with mainList entries 0 and 1. The
            // click listeners below read these fields when a click happens, not when the row is
            // built.
            forwardedDataDisplay = (HashMap) mainList.get(0);
            forwardedDataPost = (HashMap) mainList.get(1);
            ArrayList elementType = (ArrayList) mainList.get(2);
            HashMap columnWidth = (HashMap) mainList.get(3);
            ArrayList elementIdList = (ArrayList) mainList.get(4);
            // The row gets the same total width as the list set in onCreateView.
            row.setLayoutParams(new AbsListView.LayoutParams(computeWidth(),
                    AbsListView.LayoutParams.WRAP_CONTENT));
            boolean drillDown = dotReport.isDrilldown();
            for (int i = 0; i < elementIdList.size(); i++) {
                int width = 0;
                // Width strings may be decimal, such as "80.5". One that does not parse leaves
                // width at 0.
                if (elementIdList.get(i) != null && columnWidth.get(elementIdList.get(i)) != null) {
                    try {
                        width = (int) Float.parseFloat((String) columnWidth.get(elementIdList.get(i)));
                    } catch (Exception ex) {
                        // keeps width at 0 when the configured one is not a number
                    }
                }
                // A LABEL cell is a vertical layout tagged "column_i" that holds a text view
                // tagged "XMWTextView". configureRow finds both by these tags, so the tags must
                // stay in step.
                if (elementType.get(i).equals("LABEL")) {
                    LinearLayout mLayout = new LinearLayout(getActivity());
                    mLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(computeColumnWidth((String) columnWidth.get(elementIdList.get(i))), LinearLayout.LayoutParams.WRAP_CONTENT);
                    mLayout.setLayoutParams(layoutParams);
                    mLayout.setTag("column_" + i);
                    TextView tableLabel = new XMWTextView(activity);
                    // Cell text is limited to two lines.
                    tableLabel.setMaxLines(2);
                    tableLabel.setTextSize(12.0f);
                    tableLabel.setPadding(5, 10, 5, 10);
                    tableLabel.setTag("XMWTextView");
                    tableLabel.setWidth(computeColumnWidth((String) columnWidth.get(elementIdList.get(i))));
                    ReportElement reportInfo = (ReportElement) getDotReport().getReportElements().get(elementIdList.get(i));

                    // A null data type is treated as empty. AMOUNT, NUMERIC and FLOAT values align
                    // right, and everything else is centred.
                    String dataType = reportInfo.getDataType() == null ? "" : reportInfo.getDataType();
                    if (dataType.equals("AMOUNT") || dataType.equals("NUMERIC") || dataType.equals("FLOAT")) {
                        tableLabel.setGravity(Gravity.RIGHT);
                    } else {
                        tableLabel.setGravity(Gravity.CENTER);
                    }

                    tableLabel.setBackgroundColor(Color.parseColor("#" + "ffffff"));
                    // The text color is the contrast color for the white cell background.
                    String hexColor = ClientConstants.XMW_UTIL.getContrastColor("ffffff");
                    tableLabel.setTextColor(Color.parseColor(hexColor));

                    TableRow.LayoutParams tableRowLayoutParam = new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                    // rowTopBottomMargin serves here as the left and right margin of the text.
                    tableRowLayoutParam.leftMargin = rowTopBottomMargin;
                    tableRowLayoutParam.rightMargin = rowTopBottomMargin;
                    TableRow.LayoutParams dividerParam = new TableRow.LayoutParams(
                            dividerWidth, TableRow.LayoutParams.MATCH_PARENT);
                    View dividerView =new View(activity);
                    dividerView.setLayoutParams(dividerParam);
                    dividerView.setBackgroundResource(R.color.divider_line_color);

                    mLayout.addView(tableLabel, tableRowLayoutParam);
                    row.addView(mLayout);
                    row.addView(dividerView);

                } else if (elementType.get(i).equals("CUSTOM_COLUMN")) {
                    LinearLayout mLayout = new LinearLayout(getActivity());
                    mLayout.setOrientation(LinearLayout.VERTICAL);
                    mLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(computeColumnWidth((String) columnWidth.get(elementIdList.get(i))), LinearLayout.LayoutParams.WRAP_CONTENT);
                    mLayout.setLayoutParams(layoutParams);
                    mLayout.setTag("column_" + i);
                    FrameLayout customComponentLayout = new FrameLayout(activity);
                    customComponentLayout.setBackgroundColor(Color.TRANSPARENT);
                    customComponentLayout.setPadding(5, 2, 5, 2);
                    customComponentLayout.setTag("framelayout");
                    TableRow.LayoutParams tableRowLayoutParam = new TableRow.LayoutParams(
                            computeColumnWidth((String) columnWidth.get(elementIdList.get(i))), TableRow.LayoutParams.WRAP_CONTENT);
                    tableRowLayoutParam.gravity = Gravity.CENTER;
                    tableRowLayoutParam.topMargin = rowTopBottomMargin;
                    tableRowLayoutParam.bottomMargin = rowTopBottomMargin;
                    tableRowLayoutParam.leftMargin = rowTopBottomMargin;
                    tableRowLayoutParam.rightMargin = rowTopBottomMargin;

                    TableRow.LayoutParams dividerParam = new TableRow.LayoutParams(
                            dividerWidth, TableRow.LayoutParams.WRAP_CONTENT);

                    View dividerView =new View(activity);
                    dividerView.setLayoutParams(dividerParam);
                    dividerView.setBackgroundResource(R.color.divider_line_color);
                    mLayout.addView(customComponentLayout, tableRowLayoutParam);
                    row.addView(mLayout);
                    row.addView(dividerView);
                } else if (!elementType.get(i).equals("HIDDEN") && !elementType.get(i).equals("COLOR") && !elementType.get(i).equals("COLOR_CLICK")) {
                    LinearLayout mLayout = new LinearLayout(getActivity());
                    mLayout.setLayoutParams(new LinearLayout.LayoutParams(computeColumnWidth((String) columnWidth.get(elementIdList.get(i))), LinearLayout.LayoutParams.WRAP_CONTENT));
                    View dividerView = new View(activity);
                    dividerView.setLayoutParams(new TableRow.LayoutParams(dividerWidth, TableRow.LayoutParams.MATCH_PARENT));
                    dividerView.setBackgroundResource(R.color.divider_line_color);
                    row.addView(mLayout);
                    row.addView(dividerView);
                }
            }
            // rowIndex is fixed when the row is built. This holds because getItemViewType gives
            // each position its own type, so a recycled view only comes back for the position it
            // was built for.
            row.setOnClickListener(drillDown ? new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Drill-down reports open detail for the clicked row. Other reports
                            // pass the same row index and data to noDrilldown.
                            handleDrillDown(rowIndex, forwardedDataDisplay, forwardedDataPost);
                        }

                    } :
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            {
                                noDrilldown(rowIndex, forwardedDataDisplay, forwardedDataPost);
                            }
                        }
                    });
        }

        /**
         * Always reports non-empty, so an AdapterView never treats this adapter as empty, even
         * when getCount returns 0.
         */
        public boolean isEmpty() {
            return false;
        }

        /**
         * Rows are filled only when mainList has exactly five entries. Otherwise the cells built
         * by addColumns stay blank.
         */
        void configureRow(LinearLayout row, int position) {
            ArrayList<String> rowStringList = rows.get(position);
            if (mainList != null && mainList.size() == 5) {
                ArrayList elementType = (ArrayList) mainList.get(2);
                HashMap columnWidth = (HashMap) mainList.get(3);
                ArrayList elementIdList = (ArrayList) mainList.get(4);
                XMWTextView tableLabel;
                for (int i = 0; i < elementIdList.size(); i++) {
                    if (elementType.get(i).equals("LABEL")) {
                        LinearLayout mLayout = row.findViewWithTag("column_" + i);
                        tableLabel = (XMWTextView) mLayout.findViewWithTag("XMWTextView");
                        // The row must hold at least as many values as there are elements, because
                        // values are read by element position.
                        tableLabel.setText(rowStringList.get(i));
                         // In the "xmwpolycab" module, a row whose sixth value lower-cases to
                         // "rejected" has all its LABEL cells drawn in red. For example, a row
                         // whose index 5 holds "Rejected" turns red, and rows with five or fewer
                         // values keep the normal label color.
                         if(ClientVariable.currentModuleContext().equals("xmwpolycab") && (rowStringList.size()> 5?(rowStringList.get(5).toLowerCase().equals("rejected")):false))
                            tableLabel.setTextColor(activity.getResources().getColor(R.color.red_focus));
                            else
                         tableLabel.setTextColor(activity.getResources().getColor(R.color.label_text_color));

                    } else if (elementType.get(i).equals("CUSTOM_COLUMN")) {
                        LinearLayout mLayout = row.findViewWithTag("column_" + i);
                        FrameLayout customComponentLayout = (FrameLayout) mLayout.findViewWithTag("framelayout");
                        ReportElement reportInfo = (ReportElement) dotReport
                                .getReportElements()
                                .get(elementIdList.get(i));
                        // Runs on every bind, with the row position, the column index and that
                        // column's raw value.
                        customRenderElement(reportInfo, position, i, rowStringList.get(i), customComponentLayout);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // A null or empty row list counts as zero rows.
            return (rows != null && rows.size() > 0) ? rows.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            LinearLayout row;
            // A new view is a vertical row that holds the horizontal column layout, tagged
            // "InnerLayout", above a 2 px divider line.
            if (v == null) {  // row views are built in code
                row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.VERTICAL);
                LinearLayout line_2 = null;
                line_2 = new LinearLayout(getActivity());
                line_2.setOrientation(LinearLayout.HORIZONTAL);
                line_2.setTag("InnerLayout");
                addColumns(line_2, position);
                row.addView(line_2);
                View dividerView = null;
                LinearLayout.LayoutParams dividerParam = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, 2);
                dividerView = new View(activity);
                dividerView.setLayoutParams(dividerParam);
                dividerView.setBackgroundResource(R.color.divider_line_color);
                row.addView(dividerView);
            } else {
                row = (LinearLayout) v;
            }
            // New and recycled rows alike are found by tag and refilled for this position.
            LinearLayout line2 = row.findViewWithTag("InnerLayout");
            configureRow(line2, position);
            return row;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so ListView only recycles a row view for the
            // same position. That keeps the column structure and captured rowIndex from addColumns
            // valid.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // The number of view types equals the number of rows, which matches one type per
            // position.
            return getCount();
        }
    }

    @Override
    protected void addLabel(XMWLinearLayout layout, String label, String value, String postValue) {
        // The side and top padding come from dimension resources, converted to whole pixels.
        int leftMargin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int rightMargin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int topMargin = (int) activity.getResources().getDimension(R.dimen.label_input_box_difference);
        LinearLayout mLayout = new LinearLayout(activity);
        mLayout.setPadding(leftMargin, topMargin, rightMargin, 0);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        leftParams.gravity = Gravity.LEFT;
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        rightParams.gravity = Gravity.RIGHT;

        TextView textLabel = new XMWLabel(activity);
        textLabel.setTextColor(R.color.black);

        textLabel.setText(label);
        // Both texts end up black.
        textLabel.setTextColor(Color.parseColor("#000000"));
        textLabel.setId((int) System.currentTimeMillis());
        textLabel.setLayoutParams(leftParams);
        textLabel.setTypeface(XmwUtils.getRobotoTypeface(activity,2));

        mLayout.addView(textLabel);

        TextView postTextView = new TextView(activity);
        postTextView.setGravity(Gravity.RIGHT);
        postTextView.setTextColor(R.color.black);
        // A null value is shown as "--".
        if(value == null)
            postTextView.setText("--");
        else
            postTextView.setText(value);
        postTextView.setTextColor(Color.parseColor("#000000"));
        postTextView.setTypeface(XmwUtils.getRobotoTypeface(activity,1));
        postTextView.setLayoutParams(rightParams);

        mLayout.addView(postTextView);
        mLayout.setLayoutParams(relativeLayoutParams);
        headerLayout.addView(mLayout);
    }
    /**
     * Requests a fixed reportee visits report for the current module, with the cache refresh flag
     * set, and opens whichever fragment is chosen for that report. Exceptions raised while
     * building or sending the request are only printed.
     */
    public void getconsolidatedReport(){
        try {
            DrateTorPost drateTorPost = new DrateTorPost();
            drateTorPost.setAdapterType(dotReport.getAdapterType());
            drateTorPost.setAdapterId("CARD_DR_REPORTEE_VISITS_V2");
            drateTorPost.setDocId("CARD_DR_REPORTEE_VISITS_V2");
            drateTorPost.setModuleId(ClientVariable.currentModuleContext());
            drateTorPost.setReportCacheRefresh("true");
            Log.e("CreateOrderForm", "networkCallBillTo - drateTorPost............................" + drateTorPost.toJson().toString());
            // A Handler made without a Looper binds to the calling thread. When this runs from the
            // button click on the main thread, the reply and the fragment transaction below also
            // run on the UI thread.
            Handler mUIThreadHandle = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only messages with what == 1 are handled, and any other message is ignored.
                    if (msg.what == 1) {
                        ServiceMessage structBootstrap = (StructBootstrap) msg.obj;
                        if (structBootstrap.getStatus().equals("SUCCESS")) {
                            ReportPostResponse reportPostResponse = (ReportPostResponse) ((StructBootstrap) msg.obj).getResponseData();
                            String id = drateTorPost.getAdapterId();
                            if(reportPostResponse!=null) {
                                Log.e("Response", "*************" + reportPostResponse.toString());
                            }
                            // Empty maps are passed as the forwarded data because this report is
                            // not opened from a clicked row.
                            XMWFragment fragment = ClientConstants.getClassNameForReport(id, drateTorPost, new HashMap<>(), new HashMap<>(), reportPostResponse, activity);
                            // The new report replaces the current content and is added to the back
                            // stack under a time-based name, so Back returns to this report.
                            activity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.menu_detail_container, fragment)
                                    .addToBackStack("" + System.currentTimeMillis())
                                    .commit();

                        } else {
                            // On a non-SUCCESS status the server message is shown as a toast, and
                            // no navigation takes place.
                            XMWToast.makeText(activity, structBootstrap.getMessage(), 1).show();
                            return;
                        }
                    }
                }
            };
            ClientConstants.NETWORK_UTIL.sendRequest("FOR_REPORT", drateTorPost, activity, XmwcsConstant.SERVICE_URL, mUIThreadHandle);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
