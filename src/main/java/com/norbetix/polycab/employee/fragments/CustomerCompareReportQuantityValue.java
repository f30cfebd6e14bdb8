/*
 * Shows a report that compares quantity and value for each row key across three date ranges, one
 * per column. onCreateView sends three report requests, one per column post, each tagged with a
 * context string; postSuccess routes each response by that context into the shared dataSet map,
 * keyed by the first cell of each server row, then rebuilds and sorts sortedList and refreshes the
 * list adapter. One progress dialog stays up while loaderCount is above zero.
 * columnHeaderClickAction lets the user pick a new range for a column and refetches it. Tapping a
 * row, when the report allows drill-down, builds three new posts from the row's values and pushes
 * a new instance of this fragment.
 */
package com.norbetix.polycab.employee.fragments;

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
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReportListener so that every ReportRequest it sends reports back to postSuccess or
 * postFailed with its context string.
 */
@Keep
public class CustomerCompareReportQuantityValue extends XMWFragment implements ReportListener {


    /**
     * One merged row of the table, found by rowKey; each of the three columns holds a quantity, a
     * value and the full server row it came from.
     */
    class RowData {
        String rowKey;
        String firstQty;
        String secondQty;
        String thirdQty;
        String firstValue;
        String secondValue;
        String thirdValue;
        /**
         * Holds cell 2 of whichever response last wrote this row, which is the same cell used for
         * that column's value.
         */
        String extraText;
        /**
         * The raw server row for each column is null when that column's latest response had no row
         * with this key; drill-down and sorting read these.
         */
        ArrayList firstRawData;
        ArrayList secondRawData;
        ArrayList thirdRawData;
    }

    public XMWActivity activity;
    public View rootView;
    Toolbar toolbar;
    /**
     * The request post for each column; its FROM_DATE and TO_DATE are kept as dd/MM/yyyy text.
     */
    DrateTorPost firstFormPost;
    DrateTorPost secondFormPost;
    DrateTorPost thirdFormPost;
    /**
     * Values forwarded from parent drill-downs; they are copied into every drill-down post, and
     * forwarded cells from the tapped row are added to them.
     */
    HashMap forwardedDataPost;
    HashMap forwardedDataDisplay;
    Form drateTor;
    XMWTableLayout tableLayout;
    XMWLinearLayout headerLayout;
    ListView reportListView;
    ReportAdapter listAdapter;
    SimpleDateFormat simpleDateFormat;
    String firstColumnText;
    String secondColumnText;
    String thirdColumnText;
    LinearLayout headerRowContainer;
    /**
     * Merged rows keyed by the first cell of each server row; recreated in onCreateView and locked
     * while responses are merged.
     */
    HashMap<String, RowData> dataSet;

    ReportPostResponse firstResponse;
    ReportPostResponse secondResponse;
    ReportPostResponse thirdResponse;
    /**
     * Sorted snapshot of dataSet's values; while it is null the adapter reports zero rows.
     */
    ArrayList<RowData> sortedList = null;
    /**
     * Latest request per context string; a refetch of a column replaces that column's entry.
     */
    HashMap<String, ReportRequest> serviceMap = new HashMap<>();
    /**
     * One dialog is shared by all requests in flight: loaderCount goes up per request and down per
     * success or failure, and the dialog is dismissed and cleared at zero.
     */
    XMWProgressDialog prog = null;
    int loaderCount = 0;


    /**
     * Clears the first column of every existing row to "0.0" with no raw row, so keys missing from
     * the new response show zero rather than stale figures, then writes quantity from cell 1 and
     * value from cell 2 of each server row. A key seen for the first time gets a row with all six
     * figures at "0.0". Example: if key A was in the old first response but not the new one, A
     * keeps its second and third figures while its first becomes "0.0".
     */
    void addFirstSetData(ReportPostResponse resp) {
        for (String key : dataSet.keySet()) {
            RowData row = dataSet.get(key);
            if (row != null) {
                row.firstQty = "0.0";
                row.firstValue = "0.0";
                row.firstRawData = null;
            }
        }
        // Cell 0 of each server row is the merge key, so the three responses line up by that text.
        for (ArrayList<String> arr : resp.getTableData()) {
            String key = arr.get(0);
            RowData row = dataSet.get(key);
            if (row == null) {
                row = new RowData();
                row.firstQty = "0.0";
                row.secondQty = "0.0";
                row.thirdQty = "0.0";
                row.firstValue = "0.0";
                row.secondValue = "0.0";
                row.thirdValue = "0.0";
                row.firstRawData = null;
                row.secondRawData = null;
                row.thirdRawData = null;
                dataSet.put(key, row);
            }
            row.firstQty = arr.get(1);
            row.firstValue = arr.get(2);
            row.extraText = arr.size() > 2 ? arr.get(2) : "";
            row.rowKey = key;
            row.firstRawData = arr;
        }
    }

    /**
     * Same merge as addFirstSetData, but it writes only the second column's quantity, value and
     * raw row.
     */
    void addSecondSetData(ReportPostResponse resp) {
        for (String key : dataSet.keySet()) {
            RowData row = dataSet.get(key);
            if (row != null) {
                row.secondQty = "0.0";
                row.secondValue = "0.0";
                row.secondRawData = null;
            }
        }
        for (ArrayList<String> arr : resp.getTableData()) {
            String key = arr.get(0);
            RowData row = dataSet.get(key);
            if (row == null) {
                row = new RowData();
                row.firstQty = "0.0";
                row.secondQty = "0.0";
                row.thirdQty = "0.0";
                row.firstValue = "0.0";
                row.secondValue = "0.0";
                row.thirdValue = "0.0";
                row.firstRawData = null;
                row.secondRawData = null;
                row.thirdRawData = null;
                dataSet.put(key, row);
            }
            row.secondQty = arr.get(1);
            row.secondValue = arr.get(2);
            row.extraText = arr.size() > 2 ? arr.get(2) : "";
            row.rowKey = key;
            row.secondRawData = arr;
        }
    }

    /**
     * Same merge as addFirstSetData, but it writes only the third column's quantity, value and raw
     * row.
     */
    void addThirdSetData(ReportPostResponse resp) {
        for (String key : dataSet.keySet()) {
            RowData row = dataSet.get(key);
            if (row != null) {
                row.thirdQty = "0.0";
                row.thirdValue = "0.0";
                row.thirdRawData = null;
            }
        }
        for (ArrayList<String> arr : resp.getTableData()) {
            String key = arr.get(0);
            RowData row = dataSet.get(key);
            if (row == null) {
                row = new RowData();
                row.firstQty = "0.0";
                row.secondQty = "0.0";
                row.thirdQty = "0.0";
                row.firstValue = "0.0";
                row.secondValue = "0.0";
                row.thirdValue = "0.0";
                row.firstRawData = null;
                row.secondRawData = null;
                row.thirdRawData = null;
                dataSet.put(key, row);
            }
            row.thirdQty = arr.get(1);
            row.thirdValue = arr.get(2);
            row.extraText = arr.size() > 2 ? arr.get(2) : "";
            row.rowKey = key;
            row.thirdRawData = arr;
        }
    }


    /**
     * Ignores the position, so either every row can be tapped or none can, according to the
     * report's drill-down flag.
     */
    boolean clickable(int position) {
        return getDotReport().isDrilldown();
    }

    /**
     * Opens a date range picker for one column. Callers pass columnTitle1, columnTitle2 or
     * columnTitle3, because the date lookups below need one of those three columns. The picker
     * starts from the column's current range and limits choices to the last three years up to
     * today.
     */
    void columnHeaderClickAction(String labelTag) {
        Calendar startRangeDate = Calendar.getInstance();
        Calendar earliest = Calendar.getInstance();
        Calendar latest = Calendar.getInstance();
        Calendar currDate = Calendar.getInstance();
        int columnIndex = 0;
        if (labelTag.equals("columnTitle1")) {
            columnIndex = 1;
        } else if (labelTag.equals("columnTitle2")) {
            columnIndex = 2;
        } else if (labelTag.equals("columnTitle3")) {
            columnIndex = 3;
        }

        startRangeDate.setTime(dafaultFromDateForColumn(columnIndex));
        latest.setTime(Calendar.getInstance().getTime());
        // The earliest date goes to day 1 and then back three years, so on day 20 of a month it
        // becomes day 1 of that month three years earlier.
        earliest.set(Calendar.DATE, 1);
        earliest.add(Calendar.YEAR, -3);

        currDate.setTime(Calendar.getInstance().getTime());
        Calendar src = Calendar.getInstance();
        src.setTime(dafaultToDateForColumn(columnIndex));
        Calendar min = Calendar.getInstance();
        min.add(Calendar.YEAR, - 3);

        android.app.AlertDialog dialog = null;
        if (labelTag.equals("columnTitle1")) {
            // Writes the picked range to both the post data and the display data, then refetches;
            // the column 1 title is refreshed in postSuccess once the response arrives.
            dialog = new DateRangePickerDialog(activity, new DateRangePickerDialog.OnRangeSelectedListener() {
                @Override
                public void onRangeSelected(Calendar intStartDate, Calendar intEndDate) {
                    if (intStartDate != null && intEndDate != null) {
                        firstFormPost.getPostData().put("FROM_DATE", simpleDateFormat.format(intStartDate.getTime()));
                        firstFormPost.getPostData().put("TO_DATE", simpleDateFormat.format(intEndDate.getTime()));
                        firstFormPost.getDisplayData().put("FROM_DATE", simpleDateFormat.format(intStartDate.getTime()));
                        firstFormPost.getDisplayData().put("TO_DATE", simpleDateFormat.format(intEndDate.getTime()));
                        firstColumnText = fetchColumnData(firstFormPost, "fetchFirstColumnData");
                    }
                }
            }, startRangeDate, latest, earliest, src, currDate, min);
        } else if (labelTag.equals("columnTitle2")) {
            dialog = new DateRangePickerDialog(activity, new DateRangePickerDialog.OnRangeSelectedListener() {
                @Override
                public void onRangeSelected(Calendar intStartDate, Calendar intEndDate) {
                    if (intStartDate != null && intEndDate != null) {
                        secondFormPost.getPostData().put("FROM_DATE", simpleDateFormat.format(intStartDate.getTime()));
                        secondFormPost.getPostData().put("TO_DATE", simpleDateFormat.format(intEndDate.getTime()));
                        secondFormPost.getDisplayData().put("FROM_DATE", simpleDateFormat.format(intStartDate.getTime()));
                        secondFormPost.getDisplayData().put("TO_DATE", simpleDateFormat.format(intEndDate.getTime()));
                        secondColumnText = fetchColumnData(secondFormPost, "fetchSecondColumnData");
                        // The header row exists only after the first column's response has drawn
                        // it, and setColumnHeader reads headerRowContainer.
                        if (headerRowContainer != null) {
                            setColumnHeader(2, secondColumnText, "0.0", "0.0");
                        }
                    }
                }
            }, startRangeDate, latest, earliest, src, currDate, min);
        } else if (labelTag.equals("columnTitle3")) {
            dialog = new DateRangePickerDialog(activity, new DateRangePickerDialog.OnRangeSelectedListener() {
                @Override
                public void onRangeSelected(Calendar intStartDate, Calendar intEndDate) {
                    if (intStartDate != null && intEndDate != null) {
                        thirdFormPost.getPostData().put("FROM_DATE", simpleDateFormat.format(intStartDate.getTime()));
                        thirdFormPost.getPostData().put("TO_DATE", simpleDateFormat.format(intEndDate.getTime()));
                        thirdFormPost.getDisplayData().put("FROM_DATE", simpleDateFormat.format(intStartDate.getTime()));
                        thirdFormPost.getDisplayData().put("TO_DATE", simpleDateFormat.format(intEndDate.getTime()));
                        thirdColumnText = fetchColumnData(thirdFormPost, "fetchThirdColumnData");
                        if (headerRowContainer != null) {
                            setColumnHeader(3, thirdColumnText, "0.0", "0.0");
                        }
                    }
                }
            }, startRangeDate, latest, earliest, src, currDate, min);
        }

        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * Reads the column's FROM_DATE as dd/MM/yyyy; text that does not parse falls back to the
     * current time.
     */
    Date dafaultFromDateForColumn(int columnIndex) {
        DrateTorPost formPost = null;
        if (columnIndex == 1) {
            formPost = firstFormPost;
        } else if (columnIndex == 2) {
            formPost = secondFormPost;
        } else if (columnIndex == 3) {
            formPost = thirdFormPost;
        }
        Date frDate = null;

        try {
            frDate = simpleDateFormat.parse((String)formPost.getPostData().get("FROM_DATE"));
        } catch (ParseException pe) {
            frDate = new Date();
        }
        return frDate;
    }


    /**
     * Same as the from-date lookup, but it reads TO_DATE.
     */
    Date dafaultToDateForColumn(int columnIndex) {
        DrateTorPost formPost = null;
        if (columnIndex == 1) {
            formPost = firstFormPost;
        } else if (columnIndex == 2) {
            formPost = secondFormPost;
        } else if (columnIndex == 3) {
            formPost = thirdFormPost;
        }
        Date toDate = null;

        try {
            toDate = simpleDateFormat.parse((String)formPost.getPostData().get("TO_DATE"));
        } catch (ParseException pe) {
            toDate = new Date();
        }
        return toDate;
    }


    /**
     * Builds the drill-down post for one column: the current report's adapter, every forwarded
     * value, the source column's date range, then the tapped row's cells. Cell i of rawData is
     * matched to the i-th table element in sorted order, so the raw row must follow that column
     * order. Elements flagged for forwarding also write their cell into the shared forwarded maps,
     * so each later call in handleDrilldown already sees them.
     */
    DrateTorPost ddColumnDrateTorPost(DrateTorPost srcPost, int columnIndex, ArrayList rawData) {
        DrateTorPost formPost = new DrateTorPost();
        formPost.setAdapterId(getDotReport().getAdapterId());
        formPost.setAdapterType(getDotReport().getAdapterTypeCode());
        formPost.setModuleId(ClientVariable.currentModuleContext());
        formPost.setDocId(getDotReport().getAdapterTypeCode());
        Set<String> keys = forwardedDataPost.keySet();
        for (String k : keys) {
            formPost.getPostData().put(k, forwardedDataPost.get(k));
        }
        formPost.getPostData().put("FROM_DATE", srcPost.getPostData().get("FROM_DATE"));
        formPost.getPostData().put("TO_DATE", srcPost.getPostData().get("TO_DATE"));
        // Sorted table element keys give the cell index for each element of the raw row.
        ArrayList sortedReportComponents = SimpleDotReportListView.sortReportComponents(getDotReport().getReportElements(), "TABLE");
        for (int i = 0 ; i < sortedReportComponents.size(); i++) {
            String key = (String)sortedReportComponents.get(i);
            ReportElement element = (ReportElement)getDotReport().getReportElements().get(key);
            if (element.isUseForward()) {
                forwardedDataDisplay.put(element.getElementId(), rawData.get(i));
                forwardedDataPost.put(element.getElementId(), rawData.get(i));
                formPost.getPostData().put(element.getElementId(), rawData.get(i));
            }
            // A table element that is in the network field table also puts its cell into the post,
            // even when it is not flagged for forwarding.
            int dbFieldIndex = getDotReport().getNetworkFieldTable().indexOf(key);
            if (dbFieldIndex < 0) continue;  //Field is not being sent to server
            // The drilled row's value for this network field is added to the drill-down post.
            formPost.getPostData().put(element.getElementId(), rawData.get(i));
        }
        return formPost;
    }

    /**
     * Puts the inflated header layout into one cell that fills the whole table row, then sets the
     * column-0 title and the titles of columns 1 to 3 with zero totals. This must run before any
     * later setColumnHeader call, since those read headerRowContainer.
     */
    protected void drawTableHeaderRow(XMWTableLayout t) {
        TableRow rowHeader = new XMWTableRow(activity);
        headerRowContainer = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.xmw_custom_report_table_header_quantity_value, null);
        // A width of 0 with weight 1 lets the single cell stretch across the row.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        lp.rightMargin = 2;
        lp.bottomMargin = 2;
        rowHeader.addView(headerRowContainer, lp);
        t.addView(rowHeader);
        setZeroColumnHeader();
        setColumnHeader(1, firstColumnText, "0.0", "0.0");
        setColumnHeader(2, secondColumnText, "0.0", "0.0");
        setColumnHeader(3, thirdColumnText, "0.0", "0.0");
    }


    /**
     * Shows the dialog if none is up, counts the request and sends it with the context string that
     * postSuccess routes on. It returns the header text "FROM\r\nTO" at once, before any response.
     */
    String fetchColumnData(DrateTorPost freq, String context) {
        if (prog == null) {
            prog = new XMWProgressDialog(activity);
            prog.show();
        }
        loaderCount++;
        System.out.println("Calling fetchColumnData for context = " + context);
        ReportRequest rr = new ReportRequest(freq, context, this);
        rr.sendReport(activity);
        serviceMap.put(context, rr);
        String retval = freq.getPostData().get("FROM_DATE") + "\r\n" + freq.getPostData().get("TO_DATE");
        System.out.println("column header = " + retval);
        return  retval;
    }


    /**
     * Looks up the report definition in the module's report map: by the first response's view
     * report id once that response has arrived, and by the form's submit adapter id before then.
     */
    Report getDotReport() {
        ClientVariable cv = ClientVariable.getInstance(ClientVariable.currentModuleContext());
        return (Report) cv.getDOT_REPORT_MAP().get(firstResponse != null ? firstResponse.getViewReportId() : drateTor.getSubmitAdapterId());
    }


    public int getLayoutResourceId() {
        return R.layout.xmw_simple_report_screen_listview;
    }


    /**
     * For each column it uses that column's own raw row and falls back to the other columns' rows,
     * so a key missing in one column still forwards values. Example: a row found only in the third
     * response uses thirdRawData for all three posts. The form and the three posts are encoded to
     * JSON for the new fragment; any exception is swallowed, so a failed drill-down does nothing.
     */
    void handleDrilldown(int position) {
        // Both maps are null when the arguments did not carry them, and ddColumnDrateTorPost
        // writes into them.
        if (forwardedDataDisplay == null) {
            forwardedDataDisplay = new HashMap();
        }
        if (forwardedDataPost == null) {
            forwardedDataPost = new HashMap();
        }
        RowData rowData = sortedList.get(position);
        try {
            ArrayList rawData = pickGoodRawData(rowData.firstRawData, rowData.secondRawData, rowData.thirdRawData);
            DrateTorPost ddFirstPost = ddColumnDrateTorPost(firstFormPost, position, rawData);
            rawData = pickGoodRawData(rowData.secondRawData, rowData.firstRawData, rowData.thirdRawData);
            DrateTorPost ddSecondPost = ddColumnDrateTorPost(secondFormPost, position, rawData);
            rawData = pickGoodRawData(rowData.thirdRawData, rowData.firstRawData, rowData.secondRawData);
            DrateTorPost ddThirdPost = ddColumnDrateTorPost(thirdFormPost, position, rawData);
            CustomerCompareReportQuantityValue cmpRptFrag = newInstance(JsonCodec.encode(drateTor).toString(), forwardedDataDisplay, forwardedDataPost, JsonCodec.encode(ddFirstPost).toString(), JsonCodec.encode(ddSecondPost).toString(), JsonCodec.encode(ddThirdPost).toString());
            // Adding rather than replacing keeps this fragment under the new one; the back-stack
            // name comes from the current time in milliseconds.
            activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.menu_detail_container, cmpRptFrag).addToBackStack("" + System.currentTimeMillis()).commit();
        }  catch (Exception ee) {
        }
    }


    /**
     * The adapter is attached before any data arrives; getCount returns 0 until sortedList is set.
     */
    void initGraphicsComponents() {
        reportListView = (ListView)rootView.findViewById(R.id.reportListView);
        tableLayout = (XMWTableLayout)rootView.findViewById(R.id.tableLayout);
        headerLayout = (XMWLinearLayout)rootView.findViewById(R.id.headerLayout);
        listAdapter = new ReportAdapter();
        reportListView.setAdapter(listAdapter);
    }


    /**
     * The form and the three posts travel as JSON strings and are decoded in onCreate; the
     * forwarded maps travel as Serializable.
     */
    public static CustomerCompareReportQuantityValue newInstance(String formJson, HashMap<String, Object> forwardedDataDisplay,
                                                               HashMap<String, Object> forwardedDataPost, String firstFormPost, String secondFormPost,
                                                               String thirdFormPost) {
        Bundle args = new Bundle();
        args.putString("DOT_FORM_STRING", formJson);
        args.putSerializable("forwardedDataDisplay", forwardedDataDisplay);
        args.putSerializable("forwardedDataPost", forwardedDataPost);
        args.putString("firstFormPost", firstFormPost);
        args.putString("secondFormPost", secondFormPost);
        args.putString("thirdFormPost", thirdFormPost);
        CustomerCompareReportQuantityValue frag = new CustomerCompareReportQuantityValue();
        frag.setArguments(args);
        return frag;
    }


    /**
     * A JSONException while decoding is only printed and leaves the remaining form and post fields
     * unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (XMWActivity) getActivity();
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            String jsonForm3 = getArguments().getString("DOT_FORM_STRING");
            forwardedDataDisplay = (HashMap) getArguments().getSerializable("forwardedDataDisplay");
            forwardedDataPost = (HashMap) getArguments().getSerializable("forwardedDataPost");

            try {
                drateTor = (Form) JsonCodec.decode(new JSONObject(jsonForm3));
                firstFormPost = (DrateTorPost) JsonCodec.decode(new JSONObject(getArguments().getString("firstFormPost")));
                secondFormPost = (DrateTorPost) JsonCodec.decode(new JSONObject(getArguments().getString("secondFormPost")));
                thirdFormPost = (DrateTorPost) JsonCodec.decode(new JSONObject(getArguments().getString("thirdFormPost")));
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }


    /**
     * The date format and an empty dataSet must be ready before any response comes back.
     * headerRowContainer is reset so that the first response draws the header row again. All three
     * requests start together.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResourceId(), container, false);
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        initGraphicsComponents();
        headerRowContainer = null;
        dataSet = new HashMap<>();
        firstColumnText  = fetchColumnData(firstFormPost, "fetchFirstColumnData");
        secondColumnText = fetchColumnData(secondFormPost, "fetchSecondColumnData");
        thirdColumnText = fetchColumnData(thirdFormPost, "fetchThirdColumnData");

        // Replaces the date-range texts returned by fetchColumnData, so the headers first drawn
        // show these fixed labels.
        firstColumnText = "FTD";
        secondColumnText = "MTD";
        thirdColumnText = "YTD";

        activity.getSupportActionBar().setTitle("");
        return rootView;
    }


    /**
     * Returns the first non-null list in argument order, or null when all three are null.
     */
    ArrayList pickGoodRawData(ArrayList data1, ArrayList data2, ArrayList data3) {
        if (data1 != null) {
            return data1;
        }
        if (data2 != null) {
            return data2;
        }
        return data3;
    }


    /**
     * Only releases the loader count; the column keeps the figures it had before. The guard stops
     * the count from going below zero.
     */
    @Override
    public void postFailed(DrateTorPost in, String fromJobContext, String failureMessage) {
        if (loaderCount > 0) {
            loaderCount--;
            if (loaderCount == 0) {
                prog.dismiss();
                prog = null;
            }
        }
    }


    /**
     * Releases the loader before handling the data, then routes on the context string, ignoring
     * case.
     */
    @Override
    public void postSuccess(DrateTorPost in, String fromJobContext, ReportPostResponse response) {
        if (loaderCount > 0) {
            loaderCount--;
            if (loaderCount == 0) {
                prog.dismiss();
                prog = null;
            }
        }
        System.out.println("Received Server Response in postSuccess for context = " + fromJobContext);
        if (fromJobContext.equalsIgnoreCase("fetchFirstColumnData")) {
            firstResponse = response;
            // The first response for column 1 draws the headline and the header row once; later
            // column-1 refetches only rewrite its title.
            if (headerRowContainer == null) {
                ClientConstants.COMPONET_DRAW.addHeadline(activity, headerLayout,  getDotReport().getScreenHeader());
                drawTableHeaderRow(tableLayout);
            } else {
                setColumnHeader(1, firstColumnText, "0.0", "0.0");
            }

            // Merging, taking a snapshot, sorting and notifying all happen under the dataSet lock.
            // A new comparator is built each time, so it reads the report's sort option as it
            // stands then.
            synchronized (dataSet) {
                addFirstSetData(firstResponse);
                sortedList = new ArrayList(dataSet.values());
                Collections.sort(sortedList, new SortComparator());
                listAdapter.notifyDataSetChanged();
            }
        } else if (fromJobContext.equalsIgnoreCase("fetchSecondColumnData")) {
            secondResponse = response;
            synchronized (dataSet) {
                addSecondSetData(secondResponse);
                sortedList = new ArrayList(dataSet.values());
                Collections.sort(sortedList, new SortComparator());
                listAdapter.notifyDataSetChanged();
            }
        } else if (fromJobContext.equalsIgnoreCase("fetchThirdColumnData")) {
            thirdResponse = response;
            synchronized (dataSet) {
                addThirdSetData(thirdResponse);
                sortedList = new ArrayList(dataSet.values());
                Collections.sort(sortedList, new SortComparator());
                listAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Finds cells by tag: the title comes from line0, and the amount and quantity come from line1.
     * line1 is hidden on every call, so the two totals written here are not shown. secondChange
     * goes to totalAmount and thirdChange goes to totalQty.
     */
    void setColumnHeader(int columnNo, final String firstChange, final String secondChange, final String thirdChange) {
        View v0 = headerRowContainer.findViewWithTag("line0");
        final View v1 = headerRowContainer.findViewWithTag("line1");
        v1.setVisibility(View.GONE);

        LinearLayout line1View = (LinearLayout)v0.findViewWithTag("column" + columnNo);
        final TextView cell0 = (TextView)line1View.findViewWithTag("columnTitle" + columnNo);
        LinearLayout line2View = (LinearLayout)v1.findViewWithTag("column" + columnNo);
        TextView cell1 = (TextView)line2View.findViewWithTag("totalAmount" + columnNo);
        TextView cell2 = (TextView)line2View.findViewWithTag("totalQty" + columnNo);
        cell0.setText(firstChange);
        cell1.setText(secondChange);
        cell2.setText(thirdChange);
        cell0.invalidate();
        cell1.invalidate();
        cell2.invalidate();
    }


    /**
     * Sets the column-0 title from the first table element and writes a fixed label into its
     * totals cell. That totals line is then hidden by the setColumnHeader calls that
     * drawTableHeaderRow makes next.
     */
    void setZeroColumnHeader() {
        View v0 = headerRowContainer.findViewWithTag("line0");
        final View v1 = headerRowContainer.findViewWithTag("line1");


        LinearLayout line1View = (LinearLayout)v0.findViewWithTag("column0");
        final TextView cell0 = (TextView)line1View.findViewWithTag("columnTitle0");
        LinearLayout line2View = (LinearLayout)v1.findViewWithTag("column0");
        TextView cell1 = (TextView)line2View.findViewWithTag("totalAmount0");
        cell0.setText(zeroColumnHeading());
        cell1.setText("Summary" + "\r\n" + "(In Lacs)");

    }



    /**
     * Reads a total from the response's header data; it returns null when the key is absent.
     */
    String totalHeaderQuantity(ReportPostResponse resp) {
        HashMap headerData = resp.getHeaderData();
        return (String)headerData.get("TOTAL_QUANTITY");
    }

    String totalHeaderValue(ReportPostResponse resp) {
        HashMap headerData = resp.getHeaderData();
        return (String)headerData.get("TOTAL_AMT");
    }


    /**
     * Uses the display text of the first table element in sorted order, and "NA" when there are no
     * elements or that element is missing.
     */
    String zeroColumnHeading() {
        ArrayList sortedReportComponents = SimpleDotReportListView.sortReportComponents(getDotReport().getReportElements(), "TABLE");
        String key = null;
        if (sortedReportComponents.size() > 0) {
            key = (String)sortedReportComponents.get(0);
            ReportElement element = (ReportElement)getDotReport().getReportElements().get(key);
            if (element != null) {
                return element.getDisplayText();
            }
        }
        return "NA";
    }


    /**
     * Sort settings come from the report's drill-down option, read as a key-value map.
     * FIRST_FIELD_NAME is matched against the sorted table element keys to find the cell to
     * compare, and the last match wins. A parse failure or no match leaves the index at -1, and
     * rows then sort by rowKey. Example: with keys CUST, QTY, AMT, FIRST_FIELD_NAME AMT and order
     * DESC, cell 2 is compared with the two arguments swapped.
     */
    class SortComparator implements java.util.Comparator<RowData>{

        String sortFieldName = "";
        String sortFieldType = "";
        String sortOrder = "";
        int sortColumnIndex = -1;

        SortComparator() {
            Report dotRptReference = getDotReport();
            String sortParamUnParseData = dotRptReference.getDrilldownOption();
            ArrayList sortedReportComponents = SimpleDotReportListView.sortReportComponents(dotRptReference.getReportElements(), "TABLE");
            if (sortParamUnParseData != null && sortParamUnParseData.length() > 0) {
                try {
                    HashMap map = XmwUtils.parseKeyValueMap(sortParamUnParseData);
                    sortFieldName = (String)map.get("FIRST_FIELD_NAME");
                    sortFieldType = (String)map.get("FIRST_FIELD_TYPE");
                    sortOrder = (String)map.get("FIRST_FIELD_ORDER");
                    for (int i = 0; i < sortedReportComponents.size(); i++) {
                        if (sortedReportComponents.get(i).equals(sortFieldName)) {
                            sortColumnIndex = i;
                        }
                    }
                } catch (Exception ee) {
                }
            }
        }


        @Override
        public int compare(RowData o1, RowData o2) {
            ArrayList rawData1 = pickGoodRawData(o1.firstRawData, o1.secondRawData, o1.thirdRawData);
            ArrayList rawData2 = pickGoodRawData(o2.firstRawData, o2.secondRawData, o2.thirdRawData);
            if (sortColumnIndex > -1) {
                // Cells that both parse as numbers compare numerically, others as strings.
                String fldName1 = (String)rawData1.get(sortColumnIndex);
                String fldName2 = (String)rawData2.get(sortColumnIndex);

                if ("DESC".equals(sortOrder)) {
                    return AppUtils.compareNumbersOrText(fldName2, fldName1);
                } else {
                    return AppUtils.compareNumbersOrText(fldName1, fldName2);
                }
            }
            // Falls back to ascending String order of the row keys.
            return o1.rowKey.compareTo(o2.rowKey);
        }
    }


    /**
     * Serves rows from sortedList by position, using one row layout and one view type.
     */
    class ReportAdapter extends BaseAdapter {

        public ReportAdapter() {
        }


        /**
         * Writes the row key and six quantity and value strings into cells found by tag, and logs
         * the figures at error level.
         */
        void bindRow(LinearLayout view, RowData row) {

            Log.e("setViewContent-Qty",": "+ row.rowKey+" : "+row.firstQty+" : "+row.secondQty+" : "+row.thirdQty);
            Log.e("setViewContent-value",": "+ row.rowKey+" : "+row.firstValue +" : "+row.secondValue+" : "+row.thirdValue);

            TextView txt = ((TextView)(view.findViewWithTag("column0").findViewWithTag("columnTitle0")));
            txt.setText(row.rowKey);
            txt = ((TextView)(view.findViewWithTag("column1").findViewWithTag("columnQty1")));
            txt.setText(row.firstQty);
            txt = ((TextView)(view.findViewWithTag("column1").findViewWithTag("columnValue1")));
            txt.setText(row.firstValue);
            txt = ((TextView)(view.findViewWithTag("column2").findViewWithTag("columnQty2")));
            txt.setText(row.secondQty);
            txt = ((TextView)(view.findViewWithTag("column2").findViewWithTag("columnValue2")));
            txt.setText(row.secondValue);
            txt = ((TextView)(view.findViewWithTag("column3").findViewWithTag("columnQty3")));
            txt.setText(row.thirdQty);
            txt = ((TextView)(view.findViewWithTag("column3").findViewWithTag("columnValue3")));
            txt.setText(row.thirdValue);
        }


        @Override
        public int getCount() {
            return sortedList != null ? sortedList.size() : 0;
        }


        @Override
        public Object getItem(int position) {
            RowData row = sortedList.get(position);
            return row;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public int getItemViewType(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled view is reused; the click listener is set again on each bind so that it
            // holds the current position.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.xmw_custom_report_table_quantity_value, null);
            }

            try {
                RowData row = sortedList.get(position);
                LinearLayout llView = (LinearLayout)view;
                bindRow(llView, row);
                llView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The drill-down flag is checked at tap time rather than at bind time.
                        if (clickable(position)) {
                            handleDrilldown(position);
                        }
                    }
                });
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return view;
        }


        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }
}
