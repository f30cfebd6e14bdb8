/*
 * Shows a report's table rows as cards in a RecyclerView, with an optional search box that narrows
 * the cards as the user types. onCreateView reads table dimensions and calls inflateScreen.
 * inflateScreen looks up the views, finds the report definition by the response's view report id
 * and adds a headline. makeReportScreen then draws each named section in order, and the TABLE
 * section reaches drawTable, which builds the card adapter over the full row list. The search box
 * is added last, and its text watcher calls filter, which hands the adapter either a filtered row
 * list or the full one.
 */
package com.norbetix.xmw.viewDraw;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.report.Report;
import app.report.ReportElement;
import app.util.AppUtils;
import app.util2.XmwUtils;

import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.ReportCardAdapter;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleDotReportCardList extends SimpleDotReportListView {

    /**
     * Assigned in inflateScreen before makeReportScreen runs, so drawTable can set its layout
     * manager and adapter.
     */
    private RecyclerView reportRecyclerView;
    /**
     * Stays null until drawTable reaches a non-empty row list, which is why filter and the text
     * watcher check it before updating.
     */
    private ReportCardAdapter adapter;



    // Keeps the rows in which any cell contains the text, with or without thousands separators.
    private void filter(String text){

        // A new list on each call, so matches from an earlier search text never carry over; rows
        // are added by reference from recordsInTable.
        recordsInTableFiltered = new ArrayList<>();

        for (int i = 0; i < recordsInTable.size(); i++){

            ArrayList<String> itemList = recordsInTable.get(i);

            Log.e("iiiiiiiiiiiii", "iiiiiiiiiiii.........." + i);

            for (int j = 0; j < itemList.size(); j++) {

                Log.e("jjjjjjjjjjjjj", "jjjjjjjjjjjjjjjjjjjj.........." + i);
                Log.e("jjjjjjjjjjjjj", "text............" + text.toString());

                // Null, empty and literal "null" cells never count as a match.
                if (itemList.get(j) == null || itemList.get(j).isEmpty()){
                    continue;
                }
                if (itemList.get(j).equals("null")){
                    continue;
                }

                // A cell of "1,25,000" becomes "125000", so typing "125000" finds it, while "25,0"
                // still matches the original text.
                String rowValueWithoutComma = itemList.get(j).replace(",", "");
                Log.e("SimpleDotReportListView", "rowValueWithoutComma..........." + rowValueWithoutComma);

                // Both sides are lower-cased and the query is trimmed. Whitespace-only input trims
                // to "", which is contained in every non-empty cell, so every such row is kept.
                // The break adds a row at most once even when several of its cells match.
                if (itemList.get(j).toLowerCase().contains(text.toLowerCase().trim()) || rowValueWithoutComma.toLowerCase().contains(text.toLowerCase().trim())){
                    recordsInTableFiltered.add(itemList);
                    break;
                }

            }
        }

        if (adapter != null) {
            adapter.updateList(recordsInTableFiltered);
        }
    }


    void addSearchControl() {

        int left_right_margin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int height = (int) activity.getResources().getDimension(R.dimen.input_box_height);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        // The negative bottom margin pulls the view below the search box up by ten pixels.
        params.setMargins(left_right_margin, left_right_margin, left_right_margin, -10);
        XMWEditText searchText = new XMWEditText(activity);
        searchText.setBackgroundColor(ContextCompat.getColor(activity, R.color.background_add_from_catalogue));
        searchText.setHint("Search");
        searchText.setHintTextColor(ContextCompat.getColor(activity, R.color.back));
        searchText.setTextColor(ContextCompat.getColor(activity, R.color.back));

        searchText.setLayoutParams(params);
        // Appended to headerLayout, so the box follows whatever inflateScreen and makeReportScreen
        // already placed there.
        headerLayout.addView(searchText);
        AppUtils.focusAtEnd(searchText);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box restores the unfiltered rows. The filtered field then refers to the
                // same list object as recordsInTable.
                if (!s.toString().isEmpty()){
                    filter(s.toString().trim());
                } else {
                    recordsInTableFiltered = recordsInTable;
                    if (adapter != null) {
                        adapter.updateList(recordsInTableFiltered);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    protected void drawTable(ArrayList list7, HashMap<String, ReportElement> allReportElements, HashMap subHeaderParams, HashMap headerParams) {

        // inflateScreen checks this field after makeReportScreen returns when it decides whether
        // to add the search box.
        recordsInTable = reportPostResponse.getTableData();

        Log.e("SimpleDotRepListView", "recordsInTable = " + recordsInTable.toString());

        Log.v("Debug", "nmber of records:  " + recordsInTable.size());

        // With no rows, the method returns before any adapter exists, so search updates do
        // nothing.
        if (recordsInTable.isEmpty()){
            if (layoutNoRecords != null) {
                layoutNoRecords.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Removes the placeholder label tagged "NoRecords" from the table layout when there are
        // rows to show.
        XMWLabel tableRecordsLabel = tableLayout.findViewWithTag("NoRecords");
        if (tableRecordsLabel != null) {
            tableLayout.removeView(tableRecordsLabel);
        }

        boolean isDrilldown = dotReport.isDrilldown();


        // The result must hold at least three entries, or the get calls below throw and
        // inflateScreen's catch ends setup.
        ArrayList headerValues = drawTableHeaderRow(list7, tableLayout, allReportElements);

        // Positions in mainList: 0 holds the header params, 1 the subheader params, and 2 to 4 the
        // first three values returned by drawTableHeaderRow.
        mainList = new ArrayList<>();
        mainList.add(headerParams);
        mainList.add(subHeaderParams);
        mainList.add(headerValues.get(0));
        mainList.add(headerValues.get(1));
        mainList.add(headerValues.get(2));


        reportRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        reportRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with the full row list, and filtering later swaps it through
        // updateList.
        adapter = new ReportCardAdapter(getActivity(), recordsInTable, mainList, new ReportCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HashMap<String, Object> headerParams, HashMap<String, Object> headerParamsResponse) {


                if (isDrilldown) {
                    ArrayList<String> selectedData = adapter.getRowData(position);
                    // A row whose first cell is "" or "all" in any case, such as a totals row
                    // labelled "All", shows a toast and does not drill down.
                    if (selectedData.get(0).equals("") || selectedData.get(0).equalsIgnoreCase("all")) {
                        Toast.makeText(getContext(), "Drilldown not available.", Toast.LENGTH_LONG).show();
                    } else {
                        handleDrillDown(position, headerParams, headerParamsResponse);
                    }
                } else {
                    noDrilldown(position, headerParams, headerParamsResponse);
                }
            }
        });

        // Uses the HEADER_CURRENCY element's display text when the report defines it, and "Amount
        // in Crores" otherwise.
        ReportElement reportElement = (ReportElement) dotReport.getReportElements().get("HEADER_CURRENCY");
        String currency = "Amount in Crores";
        if (reportElement != null) {
            currency = reportElement.getDisplayText();
        }

         adapter.setCurrency(currency);

         // The adapter is attached only after its currency is set.
         reportRecyclerView.setAdapter(adapter);
    }




    @Override
    public int getLayoutResourceId() {
        return R.layout.xmw_simple_report_screen_card_list;
    }



    @Override
    public void inflateScreen(View rootView) {

        try {

            headerLayout = (XMWLinearLayout) rootView.findViewById(R.id.headerLayout);
            mainLayoutUp = (XMWLinearLayout) rootView.findViewById(R.id.mainLayoutUp);
            mainLayoutDown = (XMWLinearLayout) rootView.findViewById(R.id.mainLayoutDown);
            reportRecyclerView = (RecyclerView) rootView.findViewById(R.id.reportRecyclerView);



            // Inflated with no parent, so this table layout is never shown. It only receives the
            // header row that drawTableHeaderRow draws.
            tableLayout = (XMWTableLayout) activity.getLayoutInflater().inflate(R.layout.xmw_report_row_view, null)
                    .findViewById(R.id.tableLayout);
            dotReport = (Report) ClientVariable.getInstance(ClientVariable.currentModuleContext())
            .getDOT_REPORT_MAP().get(reportPostResponse.getViewReportId());
            layoutNoRecords = (RelativeLayout) rootView.findViewById(R.id.layout_no_records);



            int table_tmb = (int) activity.getResources().getDimension(R.dimen.headline_top_bottom_margin);
            tableLayout.setPadding(0, table_tmb, 0, 0);
            ClientConstants.COMPONET_DRAW.addHeadline(activity, headerLayout, dotReport.getScreenHeader());
            Log.v("Debug", "dotReport.getReportType():  " + dotReport.getReportType());


            // forwardedDataDisplay becomes headerValues and forwardedDataPost becomes
            // subHeaderValues. drawTable receives them in swapped argument order, and they end up
            // as mainList positions 0 and 1.
            makeReportScreen(forwardedDataDisplay, forwardedDataPost, mainLayoutUp, mainLayoutDown, tableLayout);

            // Runs after the report is drawn, so the search box lands below the headline and any
            // subheader.
            if (recordsInTable != null && enableSearch){
               addSearchControl();
            }


        } catch (Exception exc) {
            // Any failure, such as a failed cast or a missing report, stops the remaining setup
            // and only prints the stack trace.
            exc.printStackTrace();
        }

    }

    @Override
    public void makeReportScreen(HashMap headerValues, HashMap subHeaderValues,
                                 XMWLinearLayout headerLayout, XMWLinearLayout footerLayout,
                                 XMWTableLayout tableLayout) {

        // The report lists its sections in drawing order, separated by "$".
        ArrayList<Object> sectionNames = XmwUtils.splitString(dotReport.getReportPlaces(), "$");
        for (int i = 0; i < sectionNames.size(); i++) {
            String name = (String) sectionNames.get(i);
            // Collects the report elements that belong to this section, sorted.
            ArrayList list7 = SimpleDotReportListView.sortReportComponents(dotReport.getReportElements(), name);
            // The HEADER section draws nothing here; the headline comes from inflateScreen.
            if (name.equals("HEADER")) {
                Log.e("SimpleDotReportListView", "makeReportScreen");
            } else if (name.equals("TABLE")) {
                Log.e("SimpleDotReportListView", "1111");
                // LEGEND reports put their legends into the footer layout before the table is
                // drawn.
                if (dotReport.getReportType().equals("LEGEND")) {
                    Log.e("SimpleDotReportListView", "2222");
                    makeLegends(footerLayout);
                    Log.e("SimpleDotReportListView", "33333");
                }

                drawTable(list7, dotReport.getReportElements(), subHeaderValues, headerValues);
            } else if (name.equals("FOOTER")) {
                drawFooter(list7, footerLayout, dotReport.getReportElements(), subHeaderValues);
            } else if (name.equals("SUBHEADER")) {
                // Uses the headerLayout field, not the parameter of the same name, which holds
                // mainLayoutUp as passed by inflateScreen.
                drawSubHeader(this.headerLayout);
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResourceId(), container, false);
        this.rootView = rootView;

        // Read before inflateScreen so the values are set when the screen is drawn.
        bodyText = (int) activity.getResources().getDimension(R.dimen.table_text_size);
        this.rowTopBottomMargin = (int) activity.getResources().getDimension(R.dimen.table_row_top_bottom_margin);
        this.dividerWidth = (int) activity.getResources().getDimension(R.dimen.table_divider_width);

        inflateScreen(rootView);

        setHasOptionsMenu(true);

        activity.getSupportActionBar().setTitle("");

        return rootView;
    }
}
