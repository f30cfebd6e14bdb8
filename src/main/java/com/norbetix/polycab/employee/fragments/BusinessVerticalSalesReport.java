/*
 * Shows a report as a list of rows with three value columns. Each column is filled by its own
 * report request, and each request carries its own FROM_DATE and TO_DATE range. The fragment
 * decodes a form and three DrateTorPost objects from its arguments and sends all three requests
 * when its view is created. Each response is merged into one map keyed by the first cell of each
 * row, so a row can hold values from any mix of the three responses. After each merge the rows are
 * copied into sortedList, ordered by ReportRowComparator and shown through ReportRowAdapter.
 * columnHeaderClickAction re-sends one column's request with a picked date range, and a row tap,
 * when the report allows drill-down, opens a new instance of this fragment with posts built from
 * that row's cells.
 */
package com.norbetix.polycab.employee.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.Toolbar;

import app.form.Form;
import app.report.Report;
import app.report.ReportElement;
import app.remote.codec.JsonCodec;
import app.remote.codec.ReportListener;
import app.remote.codec.ReportRequest;
import app.util2.XmwUtils;
import app.util.AppUtils;

import com.norbetix.calendarview.DateRangePickerDialog;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWTableRow;
import com.norbetix.xmw.viewDraw.SimpleDotReportListView;
import com.polycab.employee.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class BusinessVerticalSalesReport extends XMWFragment implements ReportListener {

    public View rootView ;
    public XMWActivity activity;
    Toolbar toolbar;
    Form drateTor;
    /**
     * Values handed down from the screen that opened this one. They may be null.
     * ddColumnDrateTorPost adds the row's forwarded cells to them, and they are passed on to the
     * next drill-down level.
     */
    HashMap forwardedDataDisplay;
    HashMap forwardedDataPost;
    /**
     * Holds the latest request sent for each tag. A new fetch with the same tag replaces the
     * earlier entry.
     */
    HashMap<String, ReportRequest> serviceMap = new HashMap<>();
    SimpleDateFormat simpleDateFormat;
    String firstColumnText, secondColumnText, thirdColumnText;
    /**
     * One post per column. Their FROM_DATE and TO_DATE strings, in dd/MM/yyyy form, seed the date
     * picker defaults and the dates sent on drill-down.
     */
    DrateTorPost firstFormPost ;
    DrateTorPost secondFormPost ;
    DrateTorPost thirdFormPost;
    ListView reportListView;
    XMWTableLayout tableLayout;
    XMWLinearLayout headerLayout;
    /**
     * Maps the text in cell 0 of a response row to its merged ReportRow. It is created in
     * onCreateView before any request is sent, and it is also the lock held while merging and
     * re-sorting.
     */
    HashMap<String,ReportRow> dataSet ;
    ReportRowAdapter listAdapter;
    /**
     * Stays null until the first response is merged, so the adapter reports zero rows until then.
     * It is rebuilt as a new list after every merge and never edited in place.
     */
    ArrayList<ReportRow> sortedList = null;
    /**
     * Once firstResponse is set, its view report id also picks which Report getDotReport returns.
     */
    ReportPostResponse firstResponse;
    ReportPostResponse secondResponse;
    ReportPostResponse thirdResponse;
    /**
     * Argument keys here must match those read in onCreate. The three post strings are
     * JSON-encoded DrateTorPost objects, one per column.
     */
    public static BusinessVerticalSalesReport newInstance(String drateTorString, HashMap<String, Object> displayData,
                                                          HashMap<String, Object> postData,
                                                          String firstPost,
                                                          String secondPost,
                                                          String thirdPost){
        BusinessVerticalSalesReport lr = new BusinessVerticalSalesReport();
        Bundle args = new Bundle();
        args.putString("DOT_FORM_STRING",drateTorString);
        args.putSerializable("forwardedDataDisplay", displayData);
        args.putSerializable("forwardedDataPost", postData);
        args.putString("firstFormPost",firstPost);
        args.putString("secondFormPost" ,secondPost);
        args.putString("thirdFormPost", thirdPost);
        lr.setArguments(args);
        return lr ;
    }


    /**
     * prog is one progress dialog shared by all outstanding requests. loaderCount counts the
     * requests still waiting for postSuccess or postFailed, and the dialog is dismissed when the
     * count returns to zero.
     */
    XMWProgressDialog prog = null;
    int loaderCount = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (XMWActivity) getActivity();
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        setHasOptionsMenu(true);
        // Reads the keys written by newInstance. The display and post maps are read before the
        // JSON strings are decoded.
        if(getArguments()!=null){
            String drateTorString = getArguments().getString("DOT_FORM_STRING");
            forwardedDataDisplay = (HashMap)getArguments().getSerializable("forwardedDataDisplay");
            forwardedDataPost = (HashMap)getArguments().getSerializable("forwardedDataPost");
            try{
                drateTor  = (Form) JsonCodec.decode(new JSONObject(drateTorString));
                firstFormPost = (DrateTorPost) JsonCodec.decode(new JSONObject(getArguments().getString("firstFormPost")));
                secondFormPost = (DrateTorPost) JsonCodec.decode(new JSONObject(getArguments().getString("secondFormPost")));
                thirdFormPost = (DrateTorPost) JsonCodec.decode(new JSONObject(getArguments().getString("thirdFormPost")));
            }catch (JSONException e){
                // Decoding stops at the first bad string, so that object and every object decoded
                // after it stay null.
                e.printStackTrace();
            }
        }
    }

    public int getLayoutResourceId() {
        return R.layout.xmw_simple_report_screen_listview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResourceId(), container, false);
        // Uses the same dd/MM/yyyy pattern as the date strings stored in the posts. It both parses
        // picker defaults and formats picked dates.
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // The adapter must exist before any response reaches postSuccess, which calls
        // listAdapter.notifyDataSetChanged.
        initGraphicsComponents();
        dataSet = new HashMap<>();
        // Each call sends one request and adds one to loaderCount. After these three calls the
        // dialog is shown once, loaderCount is 3, and the dialog closes when the third answer,
        // success or failure, arrives.
        firstColumnText = this.fetchColumnData(firstFormPost, "fetchFirstColumnData");
        secondColumnText = this.fetchColumnData(secondFormPost, "fetchSecondColumnData");
        thirdColumnText = this.fetchColumnData(thirdFormPost, "fetchThirdColumnData");

        // These fixed labels replace the date-range text returned above, so the header row first
        // drawn in postSuccess shows FTD, MTD and YTD. The fetch calls are still needed because
        // they send the requests.
        firstColumnText = "FTD";
        secondColumnText = "MTD";
        thirdColumnText = "YTD";
        activity.getSupportActionBar().setTitle("");
        return rootView;
    }

    void initGraphicsComponents(){
        reportListView = (ListView)rootView.findViewById(R.id.reportListView);
        tableLayout = (XMWTableLayout)rootView.findViewById(R.id.tableLayout);
        headerLayout = (XMWLinearLayout)rootView.findViewById(R.id.headerLayout);
        listAdapter = new ReportRowAdapter();
        reportListView.setAdapter(listAdapter);
    }

    /**
     * The result depends only on the report's drill-down flag, so it is the same for every row.
     */
    boolean clickable(int pos){
        return getDotReport().isDrilldown();
    }


    /**
     * Sends formPost under tag, with this fragment as the listener, and returns header text built
     * from the post's dates, FROM_DATE and TO_DATE joined by "\r\n". The dialog is created only
     * when none is showing, so overlapping calls share it.
     */
    String fetchColumnData(final DrateTorPost formPost, String tag){
        if(prog==null){
            prog = new XMWProgressDialog(activity);
            prog.show();
        }
        loaderCount++;
        System.out.println("Calling fetchColumnData for context = "+tag);
        Log.e("CustomerCompareReport", "fetchColumnData = "+tag+"    "+formPost.toJson().toString());
        ReportRequest req = new ReportRequest(formPost,tag,this);
        req.sendReport(activity);
        serviceMap.put(tag, req);
        // For example, a post with FROM_DATE "dd/MM/yyyy" text A and TO_DATE text B gives
        // "A\r\nB", a two-line header.
        String columnHeader = formPost.getPostData().get("FROM_DATE")+"\r\n"+formPost.getPostData().get("TO_DATE");
        System.out.println("column header = "+columnHeader);
        Log.e("CustomerCompareReport", ("columnHeader = "+columnHeader+"    "+tag));
        return columnHeader;
    }

    @Override
    public void postFailed(DrateTorPost formPost, String tag, String event) {
        // A failure only counts down the loader. The column keeps whatever values it had, and
        // dataSet and sortedList are left unchanged. The guard keeps the count from going below
        // zero.
        if(loaderCount>0){
            loaderCount--;
            if(loaderCount==0){
                prog.dismiss();
                prog = null;
            }
        }
    }

    Report getDotReport(){
        // Looks up the report definition for the current module. Until the first column's response
        // arrives, the key is the form's submit adapter id. After that it is the response's view
        // report id.
        ClientVariable cv = ClientVariable.getInstance(ClientVariable.currentModuleContext());
        String key = (firstResponse!=null)?firstResponse.getViewReportId():drateTor.getSubmitAdapterId();
        return (Report) cv.getDOT_REPORT_MAP().get(key);
    }

    @Override
    public void postSuccess(DrateTorPost formPost, String tag, ReportPostResponse model) {
        // Counts down the same way as postFailed before the response is used, so the dialog closes
        // even if the tag below matches no column.
        if(loaderCount>0){
            loaderCount--;
            if(loaderCount==0){
                prog.dismiss();
                prog = null;
            }
        }
        System.out.println("Received Server Response in postSuccess for context = "+tag);
        // The tags compared here must match those passed to fetchColumnData. The comparison
        // ignores case.
        if(tag.equalsIgnoreCase("fetchFirstColumnData")){
            firstResponse = model;
            // The headline and the header row are drawn only from a first-column response, after
            // firstResponse is set, so getDotReport here already resolves through the response's
            // view report id.
            ClientConstants.COMPONET_DRAW.addHeadline(activity,headerLayout, getDotReport().getScreenHeader());
            drawTableHeaderRow(tableLayout);
            // The merge and the copy into sortedList happen together under the dataSet lock, so
            // the sorted copy reflects a complete merge.
            synchronized (dataSet){
                addFirstSetData(firstResponse);
                sortedList = new ArrayList<>(dataSet.values());
                // A new comparator is built for each sort, so it reads the report's current
                // drill-down option each time.
                Collections.sort(sortedList, new ReportRowComparator());
            }
        }else if(tag.equalsIgnoreCase("fetchSecondColumnData")) {
            secondResponse = model;
            synchronized (dataSet){
                addSecondSetData(secondResponse);
                sortedList = new ArrayList<>(dataSet.values());
                Collections.sort(sortedList, new ReportRowComparator());
            }
        }else if(tag.equalsIgnoreCase("fetchThirdColumnData")) {
            thirdResponse = model;
            synchronized (dataSet) {
                addThirdSetData(thirdResponse);
                sortedList = new ArrayList<>(dataSet.values());
                Collections.sort(sortedList, new ReportRowComparator());
            }
        }else{
            // An unrecognised tag returns without refreshing the list.
            return;
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * One merged line of the report. Each column has a display value, which defaults to "0.0", and
     * the raw response row it came from, which is null when that column's response lacked the key.
     */
    class ReportRow{
        String key;
        String firstValue;
        String secondValue;
        String thirdValue;
        String note;
        ArrayList firstRawData;
        ArrayList secondRawData;
        ArrayList thirdRawData;
    }


    /**
     * Merges one response into dataSet, keyed by the text at index 0 of each table row. Every
     * existing row first has firstValue reset to "0.0" and firstRawData cleared, so a key missing
     * from the new response shows zero for this column and keeps its other columns. Rows are never
     * removed.
     */
    void addFirstSetData(ReportPostResponse model){
        for(String key: dataSet.keySet()){
            ReportRow r = dataSet.get(key);
            if(r!=null){
                r.firstValue = "0.0";
                r.firstRawData = null;
            }
        }
        // Rows whose key is new are created with all three values at "0.0". A row first seen in,
        // say, the second response therefore shows "0.0" in the other two columns until their
        // responses carry it.
        for(ArrayList row:model.getTableData()){
            // Cell 0 must hold a String. It is both the map key and the text in the first list
            // column.
            String key = (String)row.get(0);
            ReportRow r = dataSet.get(key);
            if(r==null){
                r = new ReportRow();
                r.firstValue = "0.0";
                r.secondValue = "0.0";
                r.thirdValue = "0.0";
                r.firstRawData = null;
                r.secondRawData = null;
                r.thirdRawData = null;
                dataSet.put(key,r);
            }
            r.firstValue = (String)row.get(1);
            // Index 2 is optional. The latest response carrying the key sets note, or "" when that
            // row has only two cells.
            r.note = row.size() > 2 ?  (String)row.get(2):"";
            r.key = key;
            r.firstRawData = row;
        }
    }


    /**
     * Same merge as addFirstSetData, applied to secondValue and secondRawData.
     */
    void addSecondSetData(ReportPostResponse model){
        for(String key: dataSet.keySet()){
            ReportRow r = dataSet.get(key);
            if(r!=null){
                r.secondValue = "0.0";
                r.secondRawData = null;
            }
        }
        for(ArrayList row:model.getTableData()){
            String key = (String)row.get(0);
            ReportRow r = dataSet.get(key);
            if(r==null){
                r = new ReportRow();
                r.firstValue = "0.0";
                r.secondValue = "0.0";
                r.thirdValue = "0.0";
                r.firstRawData = null;
                r.secondRawData = null;
                r.thirdRawData = null;
                dataSet.put(key,r);
            }
            r.secondValue = (String)row.get(1);
            r.note = row.size() > 2 ? (String)row.get(2):"";
            r.key = key;
            r.secondRawData = row;

        }
    }


    /**
     * Same merge as addFirstSetData, applied to thirdValue and thirdRawData.
     */
    void addThirdSetData(ReportPostResponse model){
        for(String key: dataSet.keySet()){
            ReportRow r = dataSet.get(key);
            if(r!=null){
                r.thirdValue = "0.0";
                r.thirdRawData = null;
            }
        }
        for(ArrayList row:model.getTableData()){
            String key = (String)row.get(0);
            ReportRow r = dataSet.get(key);
            if(r==null){
                r = new ReportRow();
                r.firstValue = "0.0";
                r.secondValue = "0.0";
                r.thirdValue = "0.0";
                r.firstRawData = null;
                r.secondRawData = null;
                r.thirdRawData = null;
                dataSet.put(key,r);
            }
            r.thirdValue = (String)row.get(1);
            r.note = row.size() > 2 ? (String)row.get(2):"";
            r.key = key;
            r.thirdRawData = row;
        }
    }

    /**
     * Opens a date range picker for one column, chosen by the header tag columnTitle1,
     * columnTitle2 or columnTitle3. The picker opens on that column's current FROM_DATE to
     * TO_DATE. Picking a range rewrites the column's dates and re-sends its request, and the
     * answer then merges in through postSuccess.
     */
    void columnHeaderClickAction(String tag){
        int coulumFlag = 0;
        if(tag.equals("columnTitle1")){
            coulumFlag = 1;
        }else if(tag.equals("columnTitle2")){
            coulumFlag = 2;
        }else if(tag.equals("columnTitle3")){
            coulumFlag = 3;
        }
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(dafaultFromDateForColumn(coulumFlag));
        Calendar endTime = Calendar.getInstance();

        Calendar firstDate = Calendar.getInstance();
        // The earliest selectable date is day 1 of the current month, three years back.
        firstDate.set(Calendar.DAY_OF_MONTH,1);
        firstDate.add(Calendar.YEAR,-3);

        Calendar lastDate = Calendar.getInstance();
        // The latest selectable date is the column's current TO_DATE, parsed by
        // dafaultToDateForColumn, or today if that text does not parse.
        lastDate.setTime(dafaultToDateForColumn(coulumFlag));
        Calendar currentDate = Calendar.getInstance();
        Calendar disabledDays = Calendar.getInstance();
        // disabledDays is exactly three years before now, without the move to day 1 that firstDate
        // gets.
        disabledDays.add(Calendar.YEAR,-3);
        DateRangePickerDialog startDialog = null ;
        if(tag.equals("columnTitle1")){
            startDialog  =new DateRangePickerDialog(activity,
                    new DateRangePickerDialog.OnRangeSelectedListener() {
                        @Override
                        public void onRangeSelected(Calendar startDate, Calendar endDate) {
                            // When the picker reports no full range, the post is left unchanged
                            // and nothing is sent.
                            if((startDate!=null)&&(endDate!=null)){
                                // postData holds the values that are sent, and displayData holds
                                // the matching display copy. Both get the same dd/MM/yyyy text.
                                firstFormPost.getPostData().put("FROM_DATE",simpleDateFormat.format(startDate.getTime()));
                                firstFormPost.getPostData().put("TO_DATE",simpleDateFormat.format(endDate.getTime()));
                                firstFormPost.getDisplayData().put("FROM_DATE",simpleDateFormat.format(startDate.getTime()));
                                firstFormPost.getDisplayData().put("TO_DATE",simpleDateFormat.format(endDate.getTime()));
                                // The returned date-range text replaces the column label. It
                                // reaches the screen only when drawTableHeaderRow next runs, which
                                // happens on a first-column response.
                                firstColumnText = fetchColumnData(firstFormPost,"fetchFirstColumnData");
                            }
                        }
                    }, startTime, endTime, firstDate, lastDate, currentDate, disabledDays);
            startDialog.show();
        }else if(tag.equals("columnTitle2")){
            startDialog  =new DateRangePickerDialog(activity,
                    new DateRangePickerDialog.OnRangeSelectedListener() {
                        @Override
                        public void onRangeSelected(Calendar startDate, Calendar endDate) {
                            if((startDate!=null)&&(endDate!=null)){
                                secondFormPost.getPostData().put("FROM_DATE",simpleDateFormat.format(startDate.getTime()));
                                secondFormPost.getPostData().put("TO_DATE",simpleDateFormat.format(endDate.getTime()));
                                secondFormPost.getDisplayData().put("FROM_DATE",simpleDateFormat.format(startDate.getTime()));
                                secondFormPost.getDisplayData().put("TO_DATE",simpleDateFormat.format(endDate.getTime()));
                                secondColumnText = fetchColumnData(secondFormPost,"fetchSecondColumnData");
                            }
                        }
                    }, startTime, endTime, firstDate, lastDate, currentDate, disabledDays);
            startDialog.show();
        }else if(tag.equals("columnTitle3")){
            startDialog  =new DateRangePickerDialog(activity,
                    new DateRangePickerDialog.OnRangeSelectedListener() {
                        @Override
                        public void onRangeSelected(Calendar startDate, Calendar endDate) {
                            if((startDate!=null)&&(endDate!=null)){
                                thirdFormPost.getPostData().put("FROM_DATE",simpleDateFormat.format(startDate.getTime()));
                                thirdFormPost.getPostData().put("TO_DATE",simpleDateFormat.format(endDate.getTime()));
                                thirdFormPost.getDisplayData().put("FROM_DATE",simpleDateFormat.format(startDate.getTime()));
                                thirdFormPost.getDisplayData().put("TO_DATE",simpleDateFormat.format(endDate.getTime()));
                                thirdColumnText = fetchColumnData(thirdFormPost,"fetchThirdColumnData");
                            }
                        }
                    }, startTime, endTime, firstDate, lastDate, currentDate, disabledDays);
            startDialog.show();
        }else{
            return;
        }
    }

    /**
     * Inflates the header layout into one table row and fills its cells. Column 0 gets the first
     * table element's name, and columns 1 to 3 get the current column texts with "0.0" as their
     * totals.
     */
    protected void drawTableHeaderRow(XMWTableLayout v){
        TableRow row = new XMWTableRow(activity);
        headerRowContainer = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.xmw_custom_report_table_header,null);
        // A width of 0 with weight 1 lets the header container take the full row width.
        TableRow.LayoutParams l =  new TableRow.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1);
        l.rightMargin = 2;
        l.bottomMargin = 2;
        row.addView(headerRowContainer, l);
        v.addView(row);
        // The zero column is filled first. Every setColumnHeader call then hides line1, so the
        // summary text put on line1 here is not shown.
        setZeroColumnHeader();
        setColumnHeader(1, firstColumnText,"0.0");
        setColumnHeader(2, secondColumnText, "0.0");
        setColumnHeader(3, thirdColumnText, "0.0");

    }

    /**
     * Fills column 0 of the header. The title comes from zeroColumnHeading, and the line1 cell
     * gets a fixed summary caption. It finds its views by the tags line0, line1, column0,
     * columnTitle0 and totalAmount0 in headerRowContainer.
     */
    void setZeroColumnHeader(){
        int coulumFlag = 0;
        View line0 = headerRowContainer.findViewWithTag("line0");
        View line1 = headerRowContainer.findViewWithTag("line1");
        LinearLayout zeroColumn = (LinearLayout)line0.findViewWithTag("column"+coulumFlag);
        TextView zeroColumnTitle = (TextView)zeroColumn.findViewWithTag("columnTitle"+coulumFlag);
        zeroColumnTitle.setTypeface(XmwUtils.getRobotoTypeface(activity,Typeface.BOLD));
        LinearLayout fzeroColumn = (LinearLayout)line1.findViewWithTag("column"+coulumFlag);
        TextView firstColumnValue = (TextView)fzeroColumn.findViewWithTag("totalAmount"+coulumFlag);
        zeroColumnTitle.setText(zeroColumnHeading());
        firstColumnValue.setText("Summary\r\n(In Lacs)");
    }

    /**
     * Set by drawTableHeaderRow. The header setters look up their views inside it, so they must
     * run after it is assigned.
     */
    LinearLayout headerRowContainer;

    /**
     * Writes firstValue as the bold title and secondValue as the total for the column with index
     * columnFlag. For example, columnFlag 2 looks up the tags column2, columnTitle2 and
     * totalAmount2.
     */
    void setColumnHeader(int columnFlag, String firstValue, String secondValue){
        View line0 = headerRowContainer.findViewWithTag("line0");
        View line1 = headerRowContainer.findViewWithTag("line1");
        line1.setVisibility(View.GONE);
        LinearLayout firstColumn = (LinearLayout)line0.findViewWithTag("column"+columnFlag);
        TextView firstColumnTitle = (TextView)firstColumn.findViewWithTag("columnTitle"+columnFlag);
        firstColumnTitle.setTypeface(XmwUtils.getRobotoTypeface(activity,Typeface.BOLD));
        LinearLayout ffirstColumn = (LinearLayout)line1.findViewWithTag("column"+columnFlag);
        TextView firstColumnValue = (TextView)ffirstColumn.findViewWithTag("totalAmount"+columnFlag);
        firstColumnTitle.setText(firstValue);
        firstColumnValue.setText(secondValue);
        firstColumnTitle.invalidate();
        firstColumnValue.invalidate();
    }

    /**
     * Returns cell 1 of the response's first table row. It expects at least one row with two or
     * more cells.
     */
    String totalHeaderValue(ReportPostResponse response){
        ArrayList row = (ArrayList)response.getTableData().get(0);
        String m = (String)row.get(1);
        return m;
    }

    /**
     * Returns the display text of the first element in the report's sorted TABLE order, or "NA"
     * when there are no table elements or the first id has no element.
     */
    String zeroColumnHeading(){
        ArrayList header = SimpleDotReportListView.sortReportComponents(getDotReport().getReportElements(), "TABLE");
        if(header.size()>0){
            String firstToken =  (String)header.get(0);
            ReportElement field = (ReportElement) getDotReport().getReportElements().get(firstToken);
            if(field!=null){
                return field.getDisplayText();
            }
        }
        return "NA";
    }


    /**
     * Shows sortedList with the xmw_custom_report_table_row layout, one view type for all rows.
     */
    class ReportRowAdapter extends BaseAdapter{

        public ReportRowAdapter(){

        }

        public int getViewTypeCount() {
            return 1;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public int getCount() {
            return sortedList!=null?sortedList.size():0;
        }

        public Object getItem(int position) {
            return sortedList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The row layout must hold the tags column0 to column3, each with the matching columnTitle
         * tag inside. Column 0 shows the row key, and columns 1 to 3 show the three merged values.
         */
        void bindRow(LinearLayout row, ReportRow data){
            System.out.println(": "+data.key+" : "+data.firstValue+" : "+data.secondValue+" : "+data.thirdValue);
            View zerocolumn = row.findViewWithTag("column0");
            TextView columnTitleZero = (TextView)zerocolumn.findViewWithTag("columnTitle0");
            columnTitleZero.setText(data.key);
            columnTitleZero.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.ITALIC));

            View firstcolumn = row.findViewWithTag("column1");
            TextView columnTitle1 = (TextView)firstcolumn.findViewWithTag("columnTitle1");
            columnTitle1.setText(data.firstValue);
            columnTitle1.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.ITALIC));


            View secondcolumn = row.findViewWithTag("column2");
            TextView columnTitle2 = (TextView)secondcolumn.findViewWithTag("columnTitle2");
            columnTitle2.setText(data.secondValue);
            columnTitle2.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.ITALIC));

            View thirdcolumn = row.findViewWithTag("column3");
            TextView columnTitle3 = (TextView)thirdcolumn.findViewWithTag("columnTitle3");
            columnTitle3.setText(data.thirdValue);
            columnTitle3.setTypeface(XmwUtils.getRobotoTypeface(activity,Typeface.ITALIC));
        }

        /**
         * Reuses storedView when the list passes one in, and inflates a new row only when it is
         * null.
         */
        public View getView(final int position, View storedView , ViewGroup parent) {
            if(storedView==null){
                storedView = activity.getLayoutInflater().inflate(R.layout.xmw_custom_report_table_row,null);
            }
            try{
                ReportRow row = sortedList.get(position);
                LinearLayout container = (LinearLayout)storedView ;
                bindRow(container, row);
                // A new listener is attached on every bind and replaces the old one, so a recycled
                // view always opens the drill-down for its current position.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View itemView) {
                        if(clickable(position)){
                            handleDrilldown(position);
                        }
                    }
                });

            }catch(Exception e){
                // If binding throws, the view is returned as it is, possibly still showing an
                // earlier row's text.
                e.printStackTrace();
            }
            return storedView;
        }

    }


    /**
     * Orders rows by one table column named in the report's drill-down option. When no column is
     * named, or the named column is not found, it falls back to ordering by row key.
     */
    class ReportRowComparator implements Comparator<ReportRow> {
        int sortColumnIndex = -1;
        String firstFieldName = "";
        String firstFieldType = "";
        String firstFieldOrder = "";

        public ReportRowComparator(){
            //Picking up the basic sort column on which the sorting performed.....
            Report report = getDotReport();
            String drilldownOption = report.getDrilldownOption();
            ArrayList header = SimpleDotReportListView.sortReportComponents(report.getReportElements(), "TABLE");
            // With no drill-down option, sortColumnIndex stays -1 and rows are ordered by key.
            if(drilldownOption==null||drilldownOption.length()==0){
                //Nothing to process
            }else{
                try{
                    // Any exception while parsing leaves whatever fields were already set, with
                    // the later ones at their defaults.
                    HashMap dMap = XmwUtils.parseKeyValueMap(drilldownOption);
                    firstFieldName = (String)dMap.get("FIRST_FIELD_NAME");
                    firstFieldType = (String)dMap.get("FIRST_FIELD_TYPE");
                    firstFieldOrder = (String)dMap.get("FIRST_FIELD_ORDER");
                    // The index is the field's position in the sorted TABLE element list. That
                    // position must line up with the cell order of the raw response rows. If
                    // several entries match, the last match wins.
                    for(int k=0;k<header.size();k++){
                        if(header.get(k).equals(firstFieldName)){
                            sortColumnIndex = k;
                        }
                    }
                }catch(Exception e){
                }
            }
        }

        public int compare(ReportRow s1, ReportRow s2) {
            // Each row is compared by its first non-null raw row, trying the first column's row,
            // then the second's, then the third's.
            ArrayList row1 = pickGoodRawData(s1.firstRawData, s1.secondRawData, s1.thirdRawData);
            ArrayList row2 = pickGoodRawData(s2.firstRawData, s2.secondRawData, s2.thirdRawData);
            if(sortColumnIndex>-1){
                // Values that both parse as numbers compare numerically; other values compare
                // as strings.
                String text1 = (String)row1.get(sortColumnIndex);
                String text2 = (String)row2.get(sortColumnIndex);
                int result = AppUtils.compareNumbersOrText(text1, text2);
                // Only the exact text "DESC" reverses the order. Any other value, including null,
                // sorts ascending.
                if("DESC".equals(firstFieldOrder)){
                    return -result;
                }else{
                    return result;
                }
            }else{
                // The fallback is a plain, case-sensitive String comparison of the keys.
                return s1.key.compareTo(s2.key);
            }
        }
    }


    /**
     * Builds one drill-down post per column from the tapped row and opens a new instance of this
     * fragment with them. The form and the forwarded maps are passed along too. Any exception
     * thrown while building or opening it is caught, and nothing opens.
     */
    void handleDrilldown(int pos){
        // The forwarded maps are created on demand because the screen may open without them, and
        // ddColumnDrateTorPost writes into them.
        if(forwardedDataDisplay==null){
            forwardedDataDisplay = new HashMap();
        }
        if(forwardedDataPost==null){
            forwardedDataPost = new HashMap();
        }
        ReportRow src = sortedList.get(pos);
        try{
            DrateTorPost toSendFirst, toSecond, toThird;
            BusinessVerticalSalesReport targetReport;
            // Each column's post prefers its own raw row and falls back to the others. For
            // example, a row seen only in the second response gives all three posts the second
            // response's cells.
            ArrayList firstValues = pickGoodRawData(src.firstRawData, src.secondRawData, src.thirdRawData);
            toSendFirst = ddColumnDrateTorPost(firstFormPost,pos,firstValues);
            ArrayList secondValues = pickGoodRawData(src.secondRawData, src.firstRawData, src.thirdRawData);
            toSecond = ddColumnDrateTorPost(secondFormPost,pos, secondValues);
            ArrayList thirdValues = pickGoodRawData(src.thirdRawData, src.firstRawData, src.secondRawData);
            toThird = ddColumnDrateTorPost(thirdFormPost, pos, thirdValues);
            // The child fragment gets its own copies of the posts and the form as JSON strings,
            // read back by its onCreate.
            targetReport = newInstance(JsonCodec.encode(drateTor).toString(),
                                                          forwardedDataDisplay,
                                                          forwardedDataPost,
                                                          JsonCodec.encode(toSendFirst).toString(),
                                                          JsonCodec.encode(toSecond).toString(),
                                                          JsonCodec.encode(toThird).toString());
            // The child is added on top of this fragment rather than replacing it. A back-stack
            // name taken from the current time in milliseconds gives each entry its own name.
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                    .add(R.id.menu_detail_container, targetReport).addToBackStack(System.currentTimeMillis()+"").commit();
        }catch(Exception e){
        }
    }

    /**
     * Parses the FROM_DATE text of the column with index _columnTypeFlag, which is 1, 2 or 3. Text
     * that does not parse gives the current date.
     */
    Date dafaultFromDateForColumn(int _columnTypeFlag){
        DrateTorPost pickedPost = null;
        if(_columnTypeFlag==1){
            pickedPost = firstFormPost;
        }else if(_columnTypeFlag==2){
            pickedPost = secondFormPost;
        }else if(_columnTypeFlag==3){
            pickedPost = thirdFormPost;
        }
        String df = (String)pickedPost.getPostData().get("FROM_DATE");
        Date firstDate = null;
        try{
            firstDate = simpleDateFormat.parse(df);
        }catch(ParseException e){
            firstDate = new Date();
        }
        return firstDate;
    }

    /**
     * Same as dafaultFromDateForColumn, reading TO_DATE instead.
     */
    Date dafaultToDateForColumn(int _columnTypeFlag){
        DrateTorPost pickedPost = null;
        if(_columnTypeFlag==1){
            pickedPost = firstFormPost;
        }else if(_columnTypeFlag==2){
            pickedPost = secondFormPost;
        }else if(_columnTypeFlag==3){
            pickedPost = thirdFormPost;
        }
        String df = (String)pickedPost.getPostData().get("TO_DATE");
        Date tDate = null;
        try{
            tDate = simpleDateFormat.parse(df);
        }catch(ParseException e){
            tDate = new Date();
        }
        return tDate;
    }


    /**
     * Returns the first argument that is not null, or c when a and b are both null. For example,
     * (null, rowB, rowC) gives rowB, and three nulls give null.
     */
    ArrayList pickGoodRawData(ArrayList a, ArrayList b, ArrayList c){
        return a!=null?a:b!=null?b:c;
    }

    /**
     * Builds a drill-down post for the report's adapter. It starts from every forwarded post
     * value, then sets the date range of the column post current, then adds the cells of firstRow
     * for each table element marked as forwarded or listed in the network field table.
     */
    DrateTorPost ddColumnDrateTorPost(DrateTorPost current,int pos, ArrayList firstRow){
        DrateTorPost formPost = new DrateTorPost();
        formPost.setAdapterId(getDotReport().getAdapterId());
        formPost.setAdapterType(getDotReport().getAdapterTypeCode());
        formPost.setModuleId(ClientVariable.currentModuleContext());
        formPost.setDocId(getDotReport().getAdapterTypeCode());
        // The forwarded values are copied first, so the dates and row cells written afterwards
        // override any entry with the same key.
        for(Object obj:forwardedDataPost.keySet()){
            formPost.getPostData().put((String)obj, forwardedDataPost.get(obj));
        }
        formPost.getPostData().put("FROM_DATE",current.getPostData().get("FROM_DATE"));
        formPost.getPostData().put("TO_DATE",current.getPostData().get("TO_DATE"));
        ArrayList fieldNames =  SimpleDotReportListView.sortReportComponents(getDotReport().getReportElements(), "TABLE");
        // Cell i of firstRow is taken as the value of the i-th element in sorted TABLE order.
        // Every table element id must resolve to an element, because fld is read without a null
        // check.
        for(int i=0;i<fieldNames.size();i++){
            String widgetId = (String)fieldNames.get(i);
            ReportElement fld = (ReportElement)getDotReport().getReportElements().get(widgetId);
            if(fld.isUseForward()){
                // These writes change the fragment's shared forwarded maps. Within one
                // handleDrilldown, the maps end up holding the third column's row values, since
                // that call runs last.
                forwardedDataDisplay.put(fld.getElementId(),firstRow.get(i));
                forwardedDataPost.put(fld.getElementId(), firstRow.get(i));
                formPost.getPostData().put(fld.getElementId(), firstRow.get(i));
            }
            // Fields listed in the network field table are added to the drill-down post.
            if(getDotReport().getNetworkFieldTable().indexOf(widgetId)>=0){
                formPost.getPostData().put(fld.getElementId(),firstRow.get(i));
            }
        }
        return formPost;
    }
}
