/*
 * Builds a report screen inside a fragment from a report definition, which is looked up by the
 * response's view report id and filled with the server response's header, sub-header, table and
 * footer data. makeReportScreen walks the definition's places in their listed order and draws each
 * place's elements, which sortReportComponents orders by position. Table rows are rendered by a
 * chain of background tasks, one row per task, sharing the record list, a row counter and the
 * expand texts. Tapping a row copies its values into a post that is either sent to the service,
 * used to start a file download, or used to open the next report fragment. Header and row values
 * flagged for forwarding are written into the shared display and post maps, which footer submits
 * and later drill-downs carry along.
 */
package com.norbetix.xmw.viewDraw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import app.remote.codec.StructBootstrap;
import app.report.Report;
import app.report.ReportElement;
import app.util2.FileDownloadTask;
import app.util2.XmwUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.clientStruct.SubmitResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWDialog;
import com.norbetix.xmw.customcomponents.XMWEditText;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWTableRow;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.polycab.employee.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

@Keep
public class SimpleDotReport extends Fragment {

    /**
     * The inflated layout; inflateScreen and every draw method work on views found inside it.
     */
    View rootView;
    private XMWTableLayout tableLayout;
    private XMWLinearLayout headerLayout;
    XMWActivity activity;
    /**
     * Server response for this screen. Its view report id selects the definition, and its header,
     * sub-header, table and footer data fill the screen.
     */
    private ReportPostResponse reportPostResponse = null;
    /**
     * Set in inflateScreen and read by every drawing, submit and drill-down method, so none of
     * them can run before inflateScreen has set it.
     */
    private Report dotReport = null;
    /**
     * Sent as extras for the bar chart, both from the options menu and from reportButton.
     */
    ArrayList<String> product_Id = new ArrayList<String>();
    ArrayList<Float> product_Sale = new ArrayList<Float>();
    /**
     * Captured by drawHeader from the header labels whose display text is "Credit Limit" or
     * "Credit Exposure", and passed to the pie chart as strings.
     */
    String creditLimit, creditExposure;
    /**
     * Table records from the response. Each inner list holds one record's values, indexed in the
     * same order as the TABLE elements returned by sortReportComponents.
     */
    ArrayList<ArrayList<String>> recordsInTable;
    /**
     * Index of the record the next RecordRowLoader renders. Each task reads it once as its row
     * index and loadNextRecord increments it, so it ends equal to the record count.
     */
    int noOfReocrdsAddedInTable = 0;
    /**
     * One entry is appended per EXPAND cell, in render order. The SPEC_CHAR_IND click looks
     * entries up by row index, so the two match only while every earlier row has added exactly one
     * entry.
     */
    ArrayList<String> expandValue = new ArrayList<String>();
    /**
     * Forwarded display and post values from the previous screen. drawHeader and hanldeDrillDown
     * put into these same map objects, so their additions persist across taps.
     */
    HashMap<String, Object> forwardedDataDisplay;
    HashMap<String, Object> forwardedDataPost;

    /**
     * Fragments need a public no-argument constructor for the framework to recreate them; built
     * this way, the response and both forwarded maps stay null.
     */
    public SimpleDotReport() {
    }

    /**
     * The maps are stored by reference, so entries this screen adds are also visible through the
     * caller's map objects.
     */
    public SimpleDotReport(HashMap<String, Object> fwdDatDisplay, HashMap<String, Object> fwdDatPost,
                           ReportPostResponse pReportPostResponse) {
        forwardedDataDisplay = fwdDatDisplay;
        forwardedDataPost = fwdDatPost;
        reportPostResponse = pReportPostResponse;
    }

    /**
     * Caches the host as XMWActivity, and the cast requires that type. setHasOptionsMenu lets the
     * graph menu item reach onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (XMWActivity) getActivity();
        setHasOptionsMenu(true);
    }

    /**
     * Builds the whole screen while the view is created; only table rows arrive later through
     * RecordRowLoader. The title is cleared because the headline is drawn inside headerLayout
     * instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xmw_simple_report_screen,
                container, false);
        inflateScreen(rootView);
        activity.getSupportActionBar().setTitle("");
        return rootView;
    }

    /**
     * The graph item opens ChartDraw. Screens headed "Credit Details" get a pie chart fed by the
     * two credit strings, and screens headed "Sale Division Wise" get a bar chart fed by the
     * product lists. Any other item or header does nothing, yet true is returned, so every item
     * counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.graph) {
            if (dotReport.getScreenHeader().equals("Credit Details")) {
                Intent intent = new Intent(activity, ChartDraw.class);
                intent.putExtra("chartType", "PieChart");
                intent.putExtra("creditLimit", creditLimit);
                intent.putExtra("creditExposure", creditExposure);
                startActivity(intent);
            }
            if (dotReport.getScreenHeader().equals("Sale Division Wise")) {
                Intent intent = new Intent(activity, ChartDraw.class);
                intent.putExtra("chartType", "BarChart");
                intent.putExtra("product_ID", product_Id);
                intent.putExtra("product_Sale", product_Sale);
                startActivity(intent);
            }
        }
        return true;
    }

    /**
     * Looks up the layouts and the definition, draws the headline, then the places. Any exception
     * is printed and swallowed, so a failure leaves whatever was already drawn and stops there.
     */
    private void inflateScreen(View rootView) {
        try {
            headerLayout = (XMWLinearLayout) rootView
                    .findViewById(R.id.headerLayout);
            XMWLinearLayout mainLayoutUp = (XMWLinearLayout) rootView
                    .findViewById(R.id.mainLayoutUp);
            XMWLinearLayout mainLayoutDown = (XMWLinearLayout) rootView
                    .findViewById(R.id.mainLayoutDown);
            tableLayout = (XMWTableLayout) rootView
                    .findViewById(R.id.tableLayout);
            // Definitions come from the current module's DOT_REPORT_MAP keyed by the response's
            // view report id. With no entry, dotReport is null and the next statement throws into
            // the catch below.
            dotReport = (Report) ClientVariable
                    .getInstance(ClientVariable.currentModuleContext())
                    .getDOT_REPORT_MAP().get(reportPostResponse.getViewReportId());
            ClientConstants.COMPONET_DRAW.addHeadline(activity, headerLayout,
                    dotReport.getScreenHeader());
            Log.v("Debug", "dotReport.getReportType():  "
                    + dotReport.getReportType());
            makeReportScreen(forwardedDataDisplay, forwardedDataPost, mainLayoutUp, mainLayoutDown,
                    tableLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * reportPlaces is split on "$"; for example "HEADER$TABLE$FOOTER" draws header labels, then
     * starts the table, then adds footer controls, in that order. Unrecognised place names are
     * passed over. HEADER, FOOTER and SUBHEADER all draw into headerLayout, and mainLayoutDown
     * only receives the legend.
     */
    private void makeReportScreen(HashMap displayData, HashMap postData,
                                  XMWLinearLayout mainLayoutUp, XMWLinearLayout mainLayoutDown,
                                  XMWTableLayout tableLayout) {
        ArrayList componets = XmwUtils.splitString(
                dotReport.getReportPlaces(), "$");
        for (int i = 0; i < componets.size(); i++) {
            String noType = (String) componets.get(i);
            // Keys of the displayed elements for this place, already sorted by element position.
            ArrayList keyOfComponentsInPLace = sortReportComponents(
                    dotReport.getReportElements(), noType);
            if (noType.equals("HEADER")) {
                drawHeader(keyOfComponentsInPLace, headerLayout, displayData,
                        postData, dotReport.getReportElements());
            } else if (noType.equals("TABLE")) {
                // The legend is added to mainLayoutDown only for report type LEGEND, and before
                // any table row is loaded.
                if (dotReport.getReportType().equals("LEGEND")) {
                    makeLegends(mainLayoutDown);
                }
                drawTable(keyOfComponentsInPLace, dotReport.getReportElements(),
                        postData, displayData);
            } else if (noType.equals("FOOTER")) {
                drawFooter(keyOfComponentsInPLace, headerLayout,
                        dotReport.getReportElements(), postData);
            } else if (noType.equals("SUBHEADER")) {
                drawSubHeader(headerLayout);
            }
        }

    }

    /**
     * Adds a one-pixel divider, then handles each footer element in position order. BUTTON
     * elements get their entry from footerData keyed by element id, and every other element type
     * goes to drawFooterTextField.
     */
    private void drawFooter(ArrayList keyOfComponentsInPLace,
                            XMWLinearLayout headerLayout, HashMap reportElements, HashMap postData) {
        LinearLayout divider = new XMWLinearLayout(activity);
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundResource(R.color.light_divider);
        headerLayout.addView(divider);

        for (int i = 0; i < keyOfComponentsInPLace.size(); i++) {
            String keyOfComp = (String) keyOfComponentsInPLace.get(i);
            ReportElement dotReportElement = (ReportElement) reportElements
                    .get(keyOfComp);
            // The same footer map each pass; it maps element ids to a label string, or for buttons
            // to a map of submit values to labels.
            HashMap footerData = reportPostResponse.getFooterData();

            if (dotReportElement.getElementType().equals("BUTTON")) {
                drawButtonFooter(
                        dotReportElement,
                        headerLayout,
                        (HashMap) footerData.get(dotReportElement.getElementId()),
                        postData);
            } else {
                drawFooterTextField(dotReportElement, headerLayout, footerData);
            }
        }
    }

    /**
     * With a non-empty map, one button is drawn per entry, using the key as the submitted value
     * and the entry value as the label. For example, {"A":"Approve","R":"Reject"} gives two
     * buttons that post the element id with "A" or "R". Otherwise a single button posts the
     * element id as its own value and shows the display text. Button order follows the map's key
     * iteration.
     */
    private void drawButtonFooter(final ReportElement dotReportElement,
                                  final XMWLinearLayout headerLayout, HashMap buttonList,
                                  final HashMap postData) {
        if (buttonList != null && buttonList.size() > 0) {
            Set<String> buttons = buttonList.keySet();
            for (String keyOfMap : buttons) {
                String buttonText = (String) buttonList.get(keyOfMap);
                addButton(activity, headerLayout, keyOfMap, buttonText,
                        dotReportElement.getElementId(), postData);
            }
        } else {
            addButton(activity, headerLayout,
                    dotReportElement.getElementId(),
                    dotReportElement.getDisplayText(),
                    dotReportElement.getElementId(), postData);
        }
    }

    /**
     * Wraps a full-width button in a padded RelativeLayout. On click, submitReportData posts comp,
     * the element id, with buttonSubmitText as its value, and the button's tag carries the same
     * value.
     */
    private void addButton(XMWActivity context,
                           final XMWLinearLayout headerLayout, final String buttonSubmitText,
                           String buttonLabel, final String comp, final HashMap data) {
        final RelativeLayout layout = new RelativeLayout(context);
        layout.setPadding(15, 10, 15, 0);
        layout.setGravity(Gravity.CENTER);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        Button submit = new XMWButton(context);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReportData(headerLayout, comp, buttonSubmitText, data);
            }
        });
        submit.setTag(buttonSubmitText);
        submit.setText(buttonLabel);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        submit.setLayoutParams(params);
        layout.addView(submit);

        layout.setLayoutParams(layoutParams);
        headerLayout.addView(layout);
    }

    /**
     * Draws a label at the left and its value at the right, each COMPONENT_WIDTH wide, inside a
     * padded RelativeLayout. elementStyle is read through XmwUtils.parseKeyValueMap: ALIGNMENT
     * adds a rule to the value only, and LINE=NEWLINE moves the value under the label.
     */
    private void addLabel(XMWLinearLayout layout, String labelText, String labelValue,
                          String elementStyle) {
        RelativeLayout labelLayout = new RelativeLayout(activity);
        labelLayout.setPadding(5, 5, 5, 5);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        new RelativeLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH, LayoutParams.WRAP_CONTENT);
        new RelativeLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH, LayoutParams.WRAP_CONTENT);
        TextView label = new XMWLabel(activity);
        label.setText(labelText);
        // The id is taken from the clock truncated to int. Its only use is to anchor the value's
        // BELOW rule, so it has to be set on the label before valueParams refers to it.
        int labelId = (int) System.currentTimeMillis();
        label.setId(labelId);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                ClientConstants.COMPONENT_WIDTH, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        TextView value = new XMWLabel(activity);
        RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(
                ClientConstants.COMPONENT_WIDTH, LayoutParams.WRAP_CONTENT);
        valueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        valueParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Null or empty styles skip parsing and keep the default left-label, right-value layout.
        if (elementStyle != null && elementStyle.length() > 0) {
            HashMap styleMap = XmwUtils.parseKeyValueMap(elementStyle);
            if (styleMap.get("ALIGNMENT") != null) {
                String alignment = (String) styleMap.get("ALIGNMENT");
                if (alignment.equals("LEFT")) {
                    valueParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (alignment.equals("RIGHT")) {
                    valueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (alignment.equals("HECNTER")) {
                    valueParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else if (alignment.equals("VCENTER")) {
                    valueParams.addRule(RelativeLayout.CENTER_VERTICAL);
                }
            }
            if (styleMap.get("LINE") != null) {
                String line = (String) styleMap.get("LINE");
                if (line.equals("NEWLINE")) {
                    // value goes below its label
                    labelParams = new RelativeLayout.LayoutParams(
                            ClientConstants.COMPONENT_WIDTH, LayoutParams.WRAP_CONTENT);
                    labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // Placed below the label with a 5-pixel gap, and left-aligned in addition to
                    // the rules already added.
                    valueParams.addRule(RelativeLayout.BELOW, labelId);
                    valueParams.topMargin = 5;
                    valueParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            }
        }
        label.setLayoutParams(labelParams);
        labelLayout.addView(label);
        value.setText(labelValue);
        value.setLayoutParams(valueParams);
        labelLayout.addView(value);
        labelLayout.setLayoutParams(layoutParams);
        layout.addView(labelLayout);
    }

    /**
     * Adds a right-gravity button that opens ChartDraw with the given chart type. It passes all
     * four chart extras, whatever the chart type, so the chart activity picks the ones it needs.
     */
    private void reportButton(final XMWActivity context, XMWLinearLayout layout,
                              String buttonTag, String buttonLabel, String unusedText,
                              final String chartType) {
        RelativeLayout buttonLayout = new RelativeLayout(context);
        buttonLayout.setPadding(15, 10, 15, 0);
        buttonLayout.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        Button chartButton = new XMWButton(context);
        chartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChartDraw.class);
                intent.putExtra("chartType", chartType);
                intent.putExtra("product_ID", product_Id);
                intent.putExtra("product_Sale", product_Sale);
                intent.putExtra("creditLimit", creditLimit);
                intent.putExtra("creditExposure", creditExposure);
                startActivity(intent);
            }
        });
        chartButton.setTag(buttonTag);
        chartButton.setText(buttonLabel);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF);
        chartButton.setLayoutParams(params);
        buttonLayout.addView(chartButton);
        buttonLayout.setLayoutParams(layoutParams);
        layout.addView(buttonLayout);
    }

    /**
     * Builds a DrateTorPost from the definition's adapter, report and header values, the current
     * module and the module's highest created document id. It adds the remark text, the button's
     * value under comp and the forwarded post entries, sends it as FOR_SUBMIT, and shows the
     * returned submit message.
     */
    protected void submitReportData(final XMWLinearLayout headerLayout,
                                    String comp, String buttonSubmitText, HashMap data) {
        DrateTorPost dotFromPost = new DrateTorPost();

        dotFromPost.setAdapterId(dotReport.getAdapterId());
        dotFromPost.setDocId(dotReport.getReportId());
        dotFromPost.setDocDesc(dotReport.getScreenHeader());
        dotFromPost.setAdapterType(dotReport.getAdapterTypeCode());
        dotFromPost.setModuleId(ClientVariable.currentModuleContext());
        dotFromPost.setMaxDocNo(ClientVariable.getInstance(
                ClientVariable.currentModuleContext()).getMAX_DOC_ID_CREATED());
        // The remark text has its own try block. If no view is tagged REMARK_TEXTFIELD, the
        // remark is left out, and the button value and the forwarded data are still added.
        try {
            dotFromPost.getPostData().put(
                    "REMARK_TEXTFIELD",
                    ((XMWEditText) headerLayout.findViewWithTag("REMARK_TEXTFIELD"))
                            .getText().toString());
            dotFromPost.getDisplayData().put(
                    "REMARK_TEXTFIELD",
                    ((XMWEditText) headerLayout.findViewWithTag("REMARK_TEXTFIELD"))
                            .getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Forwarded entries are put after comp, so a forwarded key equal to comp replaces the
        // button value in the post data. Only the remark and comp reach the display data. A null
        // data map throws here after comp is added, and the request is still sent.
        try {
            dotFromPost.getPostData().put(comp, buttonSubmitText);
            dotFromPost.getDisplayData().put(comp, buttonSubmitText);
            Set<String> keysOfMap = data.keySet();
            for (String keyInMap : keysOfMap) {
                dotFromPost.getPostData().put(keyInMap,
                        data.get(keyInMap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Handler binds to the looper of the thread that creates it, and this method runs from
        // a button click, so replies are handled on the main thread. Code 0 is ignored. Code 1
        // carries a StructBootstrap whose response data is cast to SubmitResponse.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 0:
                            break;
                        case 1:
                            StructBootstrap bootstrapResponse = (StructBootstrap) msg.obj;
                            SubmitResponse submitResponse = (SubmitResponse) bootstrapResponse
                                    .getResponseData();
                            ClientConstants.XMW_UTIL.showCopyableDialog(activity,
                                    submitResponse.getSubmitMessage(),
                                    true, true, null);

                            break;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SUBMIT",
                dotFromPost, activity, XmwcsConstant.SERVICE_URL,
                handler);
    }

    /**
     * TEXTFIELD and TEXTAREA draw an input keyed by element id, with the display text, optional
     * flag and data type passed through. LABEL shows the footer value for the element, using the
     * element's default value when the footer value is an empty string. Other element types draw
     * nothing.
     */
    private void drawFooterTextField(ReportElement dotReportElement,
                                     XMWLinearLayout headerLayout, HashMap footerData) {
        if (dotReportElement.getElementType().equals("TEXTFIELD")) {
            ClientConstants.COMPONET_DRAW.addEditText(activity, headerLayout,
                    null, dotReportElement.getElementId(),
                    dotReportElement.getDisplayText(), null,
                    dotReportElement.isOptional(),
                    dotReportElement.getDataType(), null, 0);
        } else if (dotReportElement.getElementType().equals("TEXTAREA")) {
            ClientConstants.COMPONET_DRAW.addTextArea(
                    activity, headerLayout, null,
                    dotReportElement.getElementId(),
                    dotReportElement.getDisplayText(), null,
                    dotReportElement.isOptional(), null, 0);
        } else if (dotReportElement.getElementType().equals("LABEL")) {
            String labelValue = (String) footerData.get(dotReportElement
                    .getElementId());
            // A footer map with no entry for this id gives null here, and the equals call then
            // throws. That ends drawing at inflateScreen's catch.
            if (labelValue.equals("")
                    && dotReportElement.getDefaultValue() != null
                    && !dotReportElement.getDefaultValue().equals("")) {
                labelValue = dotReportElement.getDefaultValue();
            }
            ClientConstants.COMPONET_DRAW.addTextView(
                    activity, headerLayout, null,
                    dotReportElement.getElementId(),
                    dotReportElement.getDisplayText(), labelValue,
                    dotReportElement.isOptional());
        }
    }

    /**
     * No records gives a single "no records" label. Otherwise the title row is drawn and a
     * five-item bundle starts the first RecordRowLoader.
     */
    private void drawTable(ArrayList keyOfComponentsInPLace,
                           HashMap<String, ReportElement> reportElements, HashMap postData, HashMap displayData) {
        recordsInTable = reportPostResponse.getTableData();
        // A null table list throws at this size call, which ends drawing at inflateScreen's catch.
        Log.v("Debug", "nmber of records:  " + recordsInTable.size());
        if (recordsInTable.isEmpty()) {
            TextView noRecord = new XMWLabel(activity);
            noRecord.setText(getResources().getString(R.string.no_records));
            tableLayout.addView(noRecord);
        } else {
            ArrayList headerData = drawTableHeaderRow(keyOfComponentsInPLace,
                    tableLayout, reportElements);
            ArrayList tableData = new ArrayList();
            // Bundle positions 0 to 4 hold display data, post data, every element's type, lengths
            // by id and every element's id. doInBackground reads them back by these positions, so
            // the order must match there.
            tableData.add(displayData);
            tableData.add(postData);
            tableData.add(headerData.get(0));
            tableData.add(headerData.get(1));
            tableData.add(headerData.get(2));

            RecordRowLoader recordRowLoader = new RecordRowLoader();
            recordRowLoader.execute(new ArrayList[]{tableData});
        }

    }

    /**
     * Each task renders exactly one row. loadNextRecord then starts a new task for the next row,
     * so rows are built one after another and appended in record order. The chain ends when the
     * counter reaches the record count. A row whose processing throws is skipped, and the catch
     * below still calls loadNextRecord.
     */
    private class RecordRowLoader extends AsyncTask<ArrayList, Integer, Void> {
        /**
         * Taken from the bundle and kept on the task so that this row's drill-down listener
         * receives the same shared maps.
         */
        HashMap displayData = null;
        HashMap postData = null;

        /**
         * Builds one row's views off the main thread and attaches them to the table only through
         * runOnUiThread. After that it asks loadNextRecord to continue the chain.
         */
        @Override
        protected Void doInBackground(ArrayList... params) {
            ArrayList headerData = null;
            HashMap elementLength = null;
            ArrayList componentList = null;
            // Captured before loadNextRecord increments the counter, so the listeners created
            // below keep this row's index.
            final int rowIndex = noOfReocrdsAddedInTable;
            try {
                ArrayList data = params[0];
                // A bundle with fewer than two items leaves these locals null; the loop then
                // throws and the row is skipped.
                if (data.size() > 1) {
                    displayData = (HashMap) data.get(0);
                    postData = (HashMap) data.get(1);
                    headerData = (ArrayList) data.get(2);
                    elementLength = (HashMap) data.get(3);
                    componentList = (ArrayList) data.get(4);
                }

                final ArrayList<String> currentRecord = recordsInTable
                        .get(rowIndex);
                final XMWLinearLayout recordView = new XMWLinearLayout(activity);
                recordView.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
                recordView.setOrientation(LinearLayout.VERTICAL);
                recordView.setMinimumHeight(ClientConstants.COMPONENT_HEIGHT_SMALL / 2);

                TableRow recordHorizontalLayout = new XMWTableRow(activity);
                recordHorizontalLayout
                        .setMinimumHeight(ClientConstants.COMPONENT_HEIGHT_SMALL / 2);
                // bgColor is only set by COLOR or COLOR_CLICK cells and applies from the next cell
                // on. With types [COLOR, LABEL, LABEL], the row background and contrast text reach
                // both labels; with [LABEL, COLOR], the label stays black and no background is
                // set.
                String bgColor = "";
                String textColor = "#000000";
                // Rows are tappable only when the definition allows drill-down, and a CLICK or
                // COLOR_CLICK cell can still turn it off for this row.
                boolean hasClickEvent = true;
                if (dotReport.isDrilldown() == false) {
                    hasClickEvent = false;
                }
                for (int elementNumber = 0; elementNumber < componentList
                        .size(); elementNumber++) {
                    // Column weight is length percent times 4 over 100. "25" gives 1.0, "30" gives
                    // 1.2 and "50" gives 2.0; a missing length gives 1, and the title row uses the
                    // same rule so columns line up.
                    float typeNo;
                    if (componentList.get(elementNumber) != null
                            && elementLength.get(componentList
                            .get(elementNumber)) != null) {
                        typeNo = (float) ((Integer.parseInt((String) elementLength
                                .get(componentList.get(elementNumber))) / (double) 100) * 4);
                    } else {
                        typeNo = (float) 1;
                    }

                    if (bgColor != null && bgColor.length() > 0) {
                        recordHorizontalLayout.setBackgroundDrawable(XmwUtils
                                .getColorSelector(activity, bgColor));
                    }
                    // headerData here is the list of every element's type, in position order, so
                    // elementNumber indexes both the type and this record's value. Each record
                    // therefore needs one value per displayed TABLE element, including those that
                    // draw no cell.
                    if (headerData.get(elementNumber).equals("LABEL")) {
                        final TextView value = new XMWTextView(activity);
                        value.setBackgroundColor(Color.TRANSPARENT);

                        value.setText(currentRecord.get(elementNumber));
                        value.setMaxLines(3);
                        value.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
                        value.setMinHeight(ClientConstants.COMPONENT_HEIGHT_SMALL / 2);

                        // Once a colour is known, the contrast colour replaces black and stays for
                        // the rest of the row.
                        if (bgColor != null && bgColor.length() > 0) {
                            textColor = ClientConstants.XMW_UTIL
                                    .getContrastColor(bgColor);
                        }
                        // An unparsable colour string makes parseColor throw, and the catch below
                        // then skips the whole row.
                        value.setTextColor(Color.parseColor(textColor));


                        TableRow.LayoutParams layoutParam = new TableRow.LayoutParams(
                                0, LayoutParams.MATCH_PARENT, typeNo);
                        layoutParam.bottomMargin = 1;

                        recordHorizontalLayout.addView(value, layoutParam);

                    } else if (headerData.get(elementNumber).equals("COLOR")) {
                        // The record value is a key into the master-data map named by
                        // legendColorOn, and the string found there becomes the row colour. If
                        // that map is missing, this throws, which drops this row.
                        String colorKey = currentRecord.get(elementNumber);
                        HashMap colorMap = (HashMap) ClientVariable
                                .getInstance(
                                        ClientVariable.currentModuleContext())
                                .getCLIENT_APP_MASTER_DATA().get(
                                        dotReport.getLegendColorOn());
                        bgColor = (String) colorMap.get(colorKey);
                    } else if (headerData.get(elementNumber).equals("CLICK")) {
                        String clickKey = currentRecord.get(elementNumber);
                        HashMap colorMap = (HashMap) ClientVariable
                                .getInstance(
                                        ClientVariable.currentModuleContext())
                                .getCLIENT_APP_MASTER_DATA().get(
                                        dotReport.getClickEventOn());
                        String clickValue = (String) colorMap.get(clickKey);
                        if (clickValue.equals("0")) {
                            hasClickEvent = false;
                        }
                    } else if (headerData.get(elementNumber).equals(
                            "COLOR_CLICK")) {
                        String clickKey = currentRecord.get(elementNumber);
                        HashMap colorMap = (HashMap) ClientVariable
                                .getInstance(
                                        ClientVariable.currentModuleContext())
                                .getCLIENT_APP_MASTER_DATA().get(
                                        dotReport.getClickEventOn());
                        String clickValue = (String) colorMap.get(clickKey);
                        if (clickValue.equals("0")) {
                            hasClickEvent = false;
                        }
                        String colorKey = currentRecord.get(elementNumber);
                        colorMap = (HashMap) ClientVariable
                                .getInstance(
                                        ClientVariable.currentModuleContext())
                                .getCLIENT_APP_MASTER_DATA().get(
                                        dotReport.getLegendColorOn());
                        bgColor = (String) colorMap.get(colorKey);
                    } else if (headerData.get(elementNumber).equals(
                            "SPEC_CHAR_IND")) {
                        // A text cell that, when tapped, shows this row's expand text in a popup.
                        final XMWTextView value = new XMWTextView(activity);
                        value.setText(currentRecord.get(elementNumber));
                        value.setBackgroundColor(Color.TRANSPARENT);
                        value.setMaxLines(3);
                        value.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
                        value.setMinHeight(ClientConstants.COMPONENT_HEIGHT_SMALL / 2);

                        if (bgColor != null && bgColor.length() > 0) {
                            textColor = ClientConstants.XMW_UTIL.getContrastColor(bgColor);
                        }
                        value.setTextColor(Color.parseColor(textColor));

                        value.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // No popup is shown when this row has no expand entry or its entry
                                // is an empty string.
                                if (expandValue != null && rowIndex < expandValue.size()
                                        && expandValue.get(rowIndex).length() > 0) {
                                    addExpandableView(value,
                                            expandValue.get(rowIndex));
                                }
                            }
                        });

                        TableRow.LayoutParams layoutParam1 = new TableRow.LayoutParams(
                                0, LayoutParams.MATCH_PARENT, typeNo);
                        layoutParam1.bottomMargin = 1;

                        recordHorizontalLayout.addView(value, layoutParam1);

                    } else if (headerData.get(elementNumber).equals("EXPAND")) {
                        // EXPAND values get no cell; they are stored for the SPEC_CHAR_IND popup.
                        expandValue.add(currentRecord.get(elementNumber));
                    }
                }
                // The listener passes the captured rowIndex, so drill-down reads this record even
                // after later rows have loaded.
                if (hasClickEvent) {
                    recordHorizontalLayout
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hanldeDrillDown(rowIndex, displayData,
                                            postData);
                                }
                            });
                }
                recordView.addView(recordHorizontalLayout);

                LinearLayout divider = new XMWLinearLayout(activity);
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundResource(R.color.light_divider);
                recordView.addView(divider);

                // Views may be built on any thread but must be attached on the main thread. Posts
                // run in order, so rows appear in record order.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            tableLayout.addView(recordView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Called after the post, so the next row's attach is queued behind this one.
                loadNextRecord(data);

            } catch (Exception ex) {
                ex.printStackTrace();
                // data is out of scope here, so the original bundle is passed on and the chain
                // continues past the failed row.
                loadNextRecord(params[0]);
            }

            return null;

        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Increments the shared counter and starts another task while records remain. With three
         * records, tasks render indices 0, 1 and 2; after the third, the counter is 3, which is
         * not below 3, and the chain stops. With the default serial executor, the new task runs
         * after the current one returns.
         */
        protected void loadNextRecord(ArrayList tableData) {
            try {
                noOfReocrdsAddedInTable++;
                if (recordsInTable != null
                        && noOfReocrdsAddedInTable < recordsInTable.size()) {
                    RecordRowLoader recordRowLoader = new RecordRowLoader();
                    recordRowLoader.execute(new ArrayList[]{tableData});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows a popup menu anchored to the tapped cell, holding one item with the full text. Item
     * clicks are not handled.
     */
    protected void addExpandableView(XMWTextView value, String popUpMessage) {
        PopupMenu popUp = new PopupMenu(activity, value);
        popUp.getMenu().add(popUpMessage);
        popUp.show();
    }

    /**
     * Walks the TABLE elements in the same order as the record's values. Values flagged for
     * forwarding go into the shared display and post maps, so later taps and footer submits also
     * carry them. Values listed in the network field table go into the new post. SIMPLE_LINK
     * reports stop there and open the download; otherwise a request is sent or the next report
     * opens.
     */
    protected void hanldeDrillDown(int rowIndex, HashMap displayData,
                                   HashMap postData) {
        final DrateTorPost drateTorPost = new DrateTorPost();
        ArrayList componets = sortReportComponents(
                dotReport.getReportElements(), "TABLE");
        // The same list as recordsInTable, re-read from the response by the captured row index.
        ArrayList recordValues = (ArrayList) reportPostResponse.getTableData()
                .get(rowIndex);
        for (int i = 0; i < componets.size(); i++) {
            String keyOfComp = (String) componets.get(i);
            ReportElement dotReportElement = (ReportElement) dotReport
                    .getReportElements().get(keyOfComp);
            if (dotReportElement.isUseForward()) {
                displayData.put(dotReportElement.getElementId(),
                        recordValues.get(i));
                postData.put(dotReportElement.getElementId(),
                        recordValues.get(i));
            }
            // Only elements found in the definition's network field table go straight into the
            // request.
            int netWorkIndex = dotReport.getNetworkFieldTable()
                    .indexOf(keyOfComp);
            if (netWorkIndex >= 0) {
                drateTorPost.getPostData().put(dotReportElement.getElementId(),
                        recordValues.get(i));
            }

        }
        // The post built so far is dropped here, but the forwarded map updates made above remain.
        if (dotReport.getReportType().equals("SIMPLE_LINK")) {
            openMenu(rowIndex, displayData, postData);
            return;
        }
        drateTorPost.setAdapterId(dotReport.getAdapterId());
        drateTorPost.setAdapterType(dotReport.getAdapterTypeCode());
        drateTorPost.setModuleId(ClientVariable.currentModuleContext());
        // The document id is set to the adapter type code, the same value as the adapter type.
        drateTorPost.setDocId(dotReport.getAdapterTypeCode());

        // Every entry of the shared post map is added, including header forwards and this row's
        // forwards. Equal keys from the network fields are overwritten.
        Set<String> keysOfMap = postData.keySet();
        for (String keyOfMap : keysOfMap) {
            drateTorPost.getPostData().put(keyOfMap,
                    (String) postData.get(keyOfMap));
            Log.v("Debug", "hanldeDrillDown:  keyOfMap:  " + keyOfMap
                    + "  (String) forwardedDataPost.get(keyOfMap):  "
                    + (String) postData.get(keyOfMap));
        }
        // A SubmitResponse reply shows its message. A ReportPostResponse reply builds the next
        // report fragment with new empty maps, so forwarded values reach it only through the
        // request, and adds it above this one with a slide-up animation. The back stack name is
        // the current time, unique per commit.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 0:
                            break;
                        case 1:
                            StructBootstrap bootstrapResponse = (StructBootstrap) msg.obj;

                            if (bootstrapResponse.getResponseData() instanceof SubmitResponse) {
                                SubmitResponse submitResponse = (SubmitResponse) bootstrapResponse
                                        .getResponseData();
                                ClientConstants.XMW_UTIL.showCopyableDialog(activity,
                                        submitResponse.getSubmitMessage(), true, false, null);

                            } else if (bootstrapResponse.getResponseData() instanceof ReportPostResponse) {
                                ReportPostResponse postResponse = (ReportPostResponse) bootstrapResponse
                                        .getResponseData();
                                XMWFragment pageClassName = ClientConstants
                                        .getClassNameForReport(
                                                drateTorPost.getAdapterId(),
                                                drateTorPost, new HashMap(),
                                                new HashMap(),
                                                postResponse, activity);
                                activity.getSupportFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_up,
                                                R.anim.slide_out_up)
                                        .add(R.id.menu_detail_container,
                                                pageClassName)
                                        .addToBackStack("" + System.currentTimeMillis())
                                        .commit();
                            }
                            break;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Without a middle-screen message, the request is sent at once as FOR_SUBMIT when the call
        // name is FOR_SUBMIT and as FOR_REPORT otherwise. With a message, the same choice waits
        // for OK in a confirmation dialog.
        if (dotReport.isNetworkCall()) {
            if (dotReport.getMiddleScreenMessage() == null
                    || dotReport.getMiddleScreenMessage().equals("")) {
                ClientConstants.NETWORK_UTIL
                        .sendRequest(dotReport.getCallName().equals(
                                "FOR_SUBMIT") ? "FOR_SUBMIT"
                                : "FOR_REPORT", drateTorPost,
                                activity, XmwcsConstant.SERVICE_URL, handler);
            } else {
                AlertDialog alert = new XMWDialog(activity);
                alert.setMessage(dotReport.getMiddleScreenMessage());

                DialogInterface.OnClickListener okClicked = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        if (dotReport.getCallName().equals("FOR_SUBMIT")) {
                            ClientConstants.NETWORK_UTIL.sendRequest(
                                    "FOR_SUBMIT", drateTorPost,
                                    activity, XmwcsConstant.SERVICE_URL,
                                    handler);

                        } else {
                            ClientConstants.NETWORK_UTIL.sendRequest(
                                    "FOR_REPORT", drateTorPost,
                                    activity, XmwcsConstant.SERVICE_URL,
                                    handler);

                        }
                    }
                };
                DialogInterface.OnClickListener cancelClicked = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                    }
                };
                // setButton and setButton2 set the dialog's positive and negative buttons; Cancel
                // only closes the dialog.
                alert.setButton(activity.getResources().getString(R.string.ok),
                        okClicked);
                alert.setButton2(
                        activity.getResources().getString(R.string.cancel),
                        cancelClicked);
                alert.show();
            }

        } else {
            // No request is made; the next fragment is built directly for the target report.
            ReportPostResponse postResponse = new ReportPostResponse();
            postResponse.setViewReportId(drateTorPost.getAdapterId());
            // Without a network call, the next screen is built from a new response naming the
            // target report.
            XMWFragment pageClassName = ClientConstants
                    .getClassNameForReport(drateTorPost.getAdapterId(),
                            drateTorPost, new HashMap(), new HashMap(),
                            postResponse, activity);
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                    .add(R.id.menu_detail_container, pageClassName)
                    .addToBackStack("" + System.currentTimeMillis()).commit();

        }
    }

    /**
     * The download URL is read from the shared post map under the definition's URL field id, so it
     * is present only if that element was forwarded in hanldeDrillDown or drawHeader. The toast is
     * shown before the download task starts.
     */
    private void openMenu(int rowIndex, HashMap displayData, HashMap postData) {

        // check for URL field
        String urlFieldId = dotReport.getUrlField();
        String url = (String) postData.get(urlFieldId);
        Log.v("Debug", "openMenu url :  " + url + "  ,  " + urlFieldId);
        new XmwUtils()
                .showToast(activity,
                        "Download started. You can check the progress in notification bar on the top.");
        new FileDownloadTask().execute(activity, url);

    }

    /**
     * Each sub-header entry is a list of strings drawn as one horizontal row of equal-width text
     * views; for example, [["Code","Qty"],["A1","5"]] gives two rows of two columns. A null list
     * draws nothing. makeReportScreen passes headerLayout here.
     */
    private void drawSubHeader(XMWLinearLayout mainLayoutUp) {
        ArrayList<Object> subHeaderList = reportPostResponse.getSubHeaderData();
        if (subHeaderList != null) {
            for (int i = 0; i < subHeaderList.size(); i++) {
                ArrayList<Object> subHeaderValue = (ArrayList<Object>) subHeaderList
                        .get(i);
                LinearLayout ll = new XMWLinearLayout(activity);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < subHeaderValue.size(); j++) {
                    XMWTextView tv = new XMWTextView(activity);
                    tv.setText((String) subHeaderValue.get(j));
                    ll.addView(
                            tv,
                            new LinearLayout.LayoutParams(
                                    0,
                                    LayoutParams.WRAP_CONTENT, 1.0f));
                }
                mainLayoutUp.addView(ll);
            }

        }
    }

    /**
     * CURRENT_DATE_TIME elements show the server's value right-aligned or, without one, the
     * display text plus the local time as "MM/dd/yyyy HH:mm:ss" at double width. Every other
     * element shows its header value through addLabel, optionally replaced by a forwarded display
     * value.
     */
    private void drawHeader(ArrayList keyOfComponentsInPLace,
                            XMWLinearLayout layout, HashMap displayData, HashMap postData,
                            HashMap reportElements) {
        HashMap headerData = reportPostResponse.getHeaderData();
        for (int i = 0; i < keyOfComponentsInPLace.size(); i++) {
            String keyOfComp = (String) keyOfComponentsInPLace.get(i);
            ReportElement dotReportElement = (ReportElement) reportElements
                    .get(keyOfComp);
            Log.v("Debug", "***************SimpleDotReport keyOfComp:  "
                    + keyOfComp + "  comp type:  "
                    + dotReportElement.getElementType());
            Log.v("Debug",
                    "***************SimpleDotReport dotReportElement.getValueDependOn():  "
                            + ((ReportElement) dotReportElement)
                            .getValueDependOn());

            if (dotReportElement.getElementType().equals("CURRENT_DATE_TIME")) {
                RelativeLayout dateLayout = new RelativeLayout(activity);
                dateLayout.setPadding(5, 5, 5, 5);
                if (headerData
                        .get(dotReportElement.getElementId()) != null) {
                    TextView current = new XMWLabel(activity);
                    Log.v("Debug",
                            "(String)headerData.get(dotReportElement.getElementId()):  "
                                    + (String) headerData.get(dotReportElement
                                    .getElementId()));
                    current.setText((String) headerData
                            .get(dotReportElement.getElementId()));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ClientConstants.COMPONENT_WIDTH,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    current.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
                    current.setGravity(Gravity.RIGHT);
                    dateLayout.addView(current, params);
                } else {
                    TextView current = new XMWLabel(activity);
                    SimpleDateFormat dateformat = new SimpleDateFormat(
                            "MM/dd/yyyy HH:mm:ss");
                    Date now = new Date();
                    String dateTime = dateformat.format(now);
                    current.setText(dotReportElement.getDisplayText()
                            + " : " + dateTime);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ClientConstants.COMPONENT_WIDTH * 2,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    current.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
                    current.setGravity(Gravity.RIGHT);
                    dateLayout.addView(current, params);
                }
                headerLayout.addView(dateLayout);
            } else {
                String headerLabelvalue = (String) headerData
                        .get(dotReportElement.getElementId());

                // valueDependOn names a key in the forwarded display data; when that key has a
                // value, it replaces the server's header value.
                if (dotReportElement.getValueDependOn() != null
                        && displayData.get(dotReportElement.getValueDependOn()) != null) {
                    headerLabelvalue = (String) displayData
                            .get(dotReportElement.getValueDependOn());
                }
                String elementStyle = null;
                if (dotReportElement.getElementStyle() != null) {
                    elementStyle = dotReportElement.getElementStyle();
                } else {
                    // The credit strings are captured only for labels without a style, matched by
                    // display text, and feed the pie chart.
                    if(dotReportElement.getDisplayText().equals("Credit Limit")) {
                        creditLimit = headerLabelvalue;
                    }
                    if(dotReportElement.getDisplayText().equals("Credit Exposure")) {
                        creditExposure = headerLabelvalue;
                    }
                }
                addLabel(layout, dotReportElement.getDisplayText(),
                        headerLabelvalue, elementStyle);
                // Forwarded header values are written into the shared maps, so footer submits and
                // row drill-downs include them.
                if (dotReportElement.isUseForward()) {
                    displayData.put(dotReportElement.getElementId(),
                            headerLabelvalue);
                    postData.put(dotReportElement.getElementId(),
                            headerLabelvalue);
                }
            }
        }
    }

    /**
     * Keeps only displayed elements whose place equals type, then sorts their keys by element
     * position using XmwUtils.sortByNumericKey on two parallel lists. The sort makes the map's key
     * order irrelevant to the result, and both table drawing and drill-down rely on this order
     * matching the record values.
     */
    public static ArrayList sortReportComponents(HashMap dotReportElementMap,
                                                 String type) {
        Set<String> allComp = dotReportElementMap.keySet();
        Iterator<String> keysCompIterazble = allComp.iterator();
        ArrayList key = new ArrayList();
        ArrayList valueTOSort = new ArrayList();
        while (keysCompIterazble.hasNext()) {

            String keyOfComp = (String) keysCompIterazble.next();
            ReportElement dotReportElement = (ReportElement) dotReportElementMap
                    .get(keyOfComp);
            if (dotReportElement.isElementDisplay()
                    && dotReportElement.getPlace().equals(type)) {
                key.add(keyOfComp);
                valueTOSort.add(dotReportElement.getElementPosition());
            }
        }
        XmwUtils.sortByNumericKey(key, valueTOSort);
        return key;
    }

    /**
     * Draws the bold title row and returns a list of three items: every element's type, lengths by
     * element id, and every element's id. SPEC_CHAR_IND gets a blank title. HIDDEN, EXPAND, COLOR,
     * URL and COLOR_CLICK get no title column, and all other types show their display text. The
     * title row is added to headerLayout.
     */
    private ArrayList drawTableHeaderRow(ArrayList keyOfComponentsInPLace,
                                         XMWTableLayout tableLayoutTemp, HashMap reportElements) {
        HashMap elementLength = new HashMap();
        ArrayList allComponentIds = new ArrayList();
        ArrayList componentList = new ArrayList();
        ArrayList headerData = new ArrayList();
        ArrayList componentListFixed = new ArrayList();
        for (int i = 0; i < keyOfComponentsInPLace.size(); i++) {
            String keyOfComp = (String) keyOfComponentsInPLace.get(i);
            ReportElement dotReportElement = (ReportElement) reportElements
                    .get(keyOfComp);
            if (dotReportElement.getElementType().equals("SPEC_CHAR_IND")) {
                headerData.add("");
                if (dotReportElement.getLength() != null) {
                    elementLength.put(dotReportElement.getElementId(),
                            dotReportElement.getLength());
                }
                componentList.add(dotReportElement.getElementId());
            } else if (!(dotReportElement.getElementType().equals("HIDDEN")
                    || dotReportElement.getElementType().equals("EXPAND")
                    || dotReportElement.getElementType().equals("COLOR")
                    || dotReportElement.getElementType().equals("URL")
                    || dotReportElement.getElementType().equals("COLOR_CLICK"))) {
                headerData.add(dotReportElement.getDisplayText());
                if (dotReportElement.getLength() != null) {
                    elementLength.put(dotReportElement.getElementId(),
                            dotReportElement.getLength());
                }
                componentList.add(dotReportElement.getElementId());
            }
            // These two lists get an entry for every element, titled or not, so their indices line
            // up with record values rather than with titles.
            componentListFixed.add(dotReportElement.getElementType());
            allComponentIds.add(dotReportElement.getElementId());

        }

        TableRow tableRowLayout = new XMWTableRow(activity);
        tableRowLayout.setBackgroundResource(R.color.header_bg_color);
        for (int j = 0; j < headerData.size(); j++) {
            TextView titleText = new XMWLabel(activity);
            titleText.setPadding(5, 10, 5, 10);
            titleText.setTypeface(XmwUtils.getRobotoTypeface(activity,
                    Typeface.BOLD));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
            titleText.setText((String) headerData.get(j));
            titleText.setTextColor(activity.getResources().getColor(
                    R.color.header_body_color));
            float typeNo = 1;
            // componentList runs parallel to the titles, so j picks the matching element's length
            // and the column weight matches the rows.
            if (componentList.get(j) != null
                    && elementLength.get(componentList.get(j)) != null) {
                typeNo = (float) ((Integer.parseInt((String) elementLength
                        .get(componentList.get(j))) / (double) 100) * 4);
            } else {
                typeNo = (float) 1;
            }
            TableRow.LayoutParams layoutParam = new TableRow.LayoutParams(
                    0, LayoutParams.WRAP_CONTENT,
                    typeNo);
            layoutParam.bottomMargin = 2;
            tableRowLayout.addView(titleText, layoutParam);
        }
        headerLayout.addView(tableRowLayout);
        ArrayList headerDrawData = new ArrayList();
        headerDrawData.add(componentListFixed);
        headerDrawData.add(elementLength);
        headerDrawData.add(allComponentIds);
        return headerDrawData;
    }

    /**
     * Pairs the colour and name master-data maps by key, following the name map's key order, and
     * shows them in a three-column grid. A missing map throws and is caught, so no legend appears;
     * a name with no colour entry adds null to the colour list.
     */
    private void makeLegends(XMWLinearLayout legendView) {
        try {
            HashMap colorMap = (HashMap) ClientVariable
                    .getInstance(ClientVariable.currentModuleContext())
                    .getCLIENT_APP_MASTER_DATA()
                    .get(dotReport.getLegendColorOn());
            HashMap nameMap = (HashMap) ClientVariable
                    .getInstance(ClientVariable.currentModuleContext())
                    .getCLIENT_APP_MASTER_DATA()
                    .get(dotReport.getLegendNameDataOn());
            ArrayList colorList = new ArrayList();
            ArrayList nameList = new ArrayList();

            Set<String> key = nameMap.keySet();
            for (String it : key) {
                colorList.add(colorMap.get(it));
                nameList.add(nameMap.get(it));
            }
            GridView legend = new GridView(activity);
            legend.setNumColumns(3);
            GridAdapter gridAdapter = new GridAdapter(colorList, nameList);
            legend.setAdapter(gridAdapter);
            legendView.addView(legend);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Serves legend cells from two parallel lists of colour strings and names; the count comes
     * from the colour list.
     */
    public class GridAdapter extends BaseAdapter {

        ArrayList colorList;
        ArrayList nameList;

        public GridAdapter(ArrayList colorList, ArrayList nameList) {
            this.colorList = colorList;
            this.nameList = nameList;
        }

        public int getCount() {
            return colorList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new cell on every call. A parsable colour is drawn as a bordered swatch;
         * otherwise the raw colour string is shown as text in a blank box, followed by the name.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout gridView = new XMWLinearLayout(activity);
            gridView.setMinimumHeight(ClientConstants.COMPONENT_HEIGHT_SMALL / 2);
            gridView.setOrientation(LinearLayout.HORIZONTAL);
            gridView.setGravity(Gravity.CENTER_VERTICAL);

            TextView colorName = new XMWTextView(activity);
            colorName.setBackgroundResource(0);

            colorName.setGravity(Gravity.CENTER_VERTICAL);
            colorName.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            colorName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
            colorName.setMinHeight(ClientConstants.COMPONENT_HEIGHT_SMALL / 2);

            String sampleColor = "";
            int sampleColorInt = 0;
            try {
                // "#" is prefixed, so "FF0000" is parsed as "#FF0000". A parse failure or a result
                // of 0 ("#00000000") falls to the text branch.
                sampleColor = "#" + (String) colorList.get(position);
                sampleColorInt = Color.parseColor(sampleColor);
            } catch (Exception e) {
                sampleColorInt = 0;
            }

            if (sampleColorInt != 0) {
                LinearLayout colorSample = new XMWLinearLayout(activity);
                colorSample.setLayoutParams(new LinearLayout.LayoutParams(
                        ClientConstants.COMPONENT_HEIGHT_SMALL / 3,
                        ClientConstants.COMPONENT_HEIGHT_SMALL / 3));
                // The header-coloured outer box with 1-pixel padding forms a border around the
                // inner swatch.
                colorSample.setBackgroundResource(R.color.header_bg_color);
                colorSample.setPadding(1, 1, 1, 1);
                LinearLayout innerColorSample = new XMWLinearLayout(
                        activity);
                innerColorSample.setBackgroundColor(sampleColorInt);
                innerColorSample.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                colorSample.addView(innerColorSample);
                gridView.addView(colorSample);
            } else {
                LinearLayout colorSample = new XMWLinearLayout(activity);
                colorSample.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                colorSample.setMinimumWidth(ClientConstants.COMPONENT_HEIGHT_SMALL / 3);
                LinearLayout innerColorSample = new XMWLinearLayout(
                        activity);
                innerColorSample.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                colorSample.addView(innerColorSample);
                gridView.addView(colorSample);

                TextView colorNameText = new XMWTextView(activity);
                colorNameText.setBackgroundResource(0);
                colorNameText.setGravity(Gravity.CENTER);

                colorNameText.setText((String) colorList.get(position));
                innerColorSample.addView(colorNameText);
            }

            colorName.setText((String) nameList.get(position));
            gridView.addView(colorName);

            return gridView;
        }

    }
}
