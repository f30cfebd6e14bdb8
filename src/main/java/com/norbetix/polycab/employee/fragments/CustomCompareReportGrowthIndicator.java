/*
 * Renders a comparison report of three server-fetched columns and shows, in the header and in each
 * row, the percent change between the first and third column amounts with a colored up or down
 * arrow. drawTableHeaderRow builds the header with placeholder totals. Each postSuccess call
 * merges one response into the shared dataSet, rebuilds and sorts sortedList, and refreshes the
 * list through GrowthIndicatorRowAdapter. The header indicator is drawn only once all three cached
 * totals are non-empty, so the responses may arrive in any order. Tapping a clickable row opens a
 * new instance of this fragment built from that row's drill-down forms.
 */
package com.norbetix.polycab.employee.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import app.remote.codec.JsonCodec;
import app.report.Report;
import app.report.ReportElement;
import app.util2.XmwUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWTableRow;
import com.norbetix.xmw.viewDraw.SimpleDotReportListView;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

@Keep
public class CustomCompareReportGrowthIndicator extends CustomCompareReport {
    /**
     * Formatted column totals cached from each response. Each stays empty until its column's
     * response arrives, and all three must be non-empty before postSuccess draws the header
     * indicator.
     */
    protected String headerValueOne = "";
    protected String headerValueTwo = "";
    protected String headerValueThree = "";
    static String TAG = "ReportGrowthIndicator";
    /**
     * Receives the report-filter label rows. It stays null when the layout has no mainLayoutUp
     * view, and then setReportFiltersInReportHeader adds nothing.
     */
    XMWLinearLayout reportHeaderLayout = null;

    /**
     * Packs the report definition, the forwarded maps and the three encoded column forms into the
     * arguments bundle, which Android keeps when the fragment is recreated. The three form strings
     * are posted one per column.
     */
    public static CustomCompareReportGrowthIndicator newInstance(String drateTor, HashMap<String, Object> forwardedDataDisplay
            ,HashMap<String, Object> forwardedDataPost, String firsFormPost,String secondFormPost, String thirdFormPost) {
        CustomCompareReportGrowthIndicator f = new CustomCompareReportGrowthIndicator();
        Bundle args = new Bundle();
        args.putString("DOT_FORM_STRING",drateTor);
        args.putSerializable("forwardedDataDisplay",forwardedDataDisplay);
        args.putSerializable("forwardedDataPost",forwardedDataPost);
        args.putString("firstFormPost",firsFormPost);
        args.putString("secondFormPost",secondFormPost);
        args.putString("thirdFormPost",thirdFormPost);
        f.setArguments(args);
        return f;
    }


    /**
     * Formats with the default locale, so 12.345 becomes "12.3" in most locales but "12,3" where a
     * comma is the decimal separator.
     */
    public static String roundToOneDecimal(Double number) {
        return String.format(Locale.getDefault(),"%.1f", number);
    }

    /**
     * The change is measured relative to first: (third - first) * 100 / first. For first = 200 and
     * third = 150 this gives -25, shown as "25.0%" with a red down arrow. For first = 80 and third
     * = 100 it gives 25, shown as "25.0%" with a green up arrow. A change of exactly zero counts
     * as growth.
     */
    private void showGrowthOrDec(Double first, Double third, TextView 
                                         growthOrDecrement, ImageView arrowImage) {
        String decrement;
        // A zero or negative base has no meaningful ratio, so "N/A" is shown and the arrow image
        // is cleared.
        if (first > 0){
            Double sub = third - first;
            sub = 100 * sub / first;
            if (sub < 0){
                // mutate() gives this drawable its own state, so the color filter does not tint
                // other users of the same drawable resource.
                Drawable downArrow = getResources().getDrawable(R.drawable.downward_arrow).mutate();
                    downArrow.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                arrowImage.setImageDrawable(downArrow);
                // The sign is dropped from the text, so only the arrow shows the direction.
                decrement = roundToOneDecimal(sub * -1) + "%";
            }else {
                Drawable upArrow = getResources().getDrawable(R.drawable.upward_arrow).mutate();
                    upArrow.setColorFilter(getResources().getColor(R.color.green_indicator), PorterDuff.Mode.SRC_ATOP);
                arrowImage.setImageDrawable(upArrow);
                decrement = roundToOneDecimal(sub) + "%";
            }
        }else {
            decrement = "N/A";
            arrowImage.setImageDrawable(null);

        }

        growthOrDecrement.setText(decrement);
    }

    /**
     * Appends one white row to dataLayoutTo. The label sits in the left half and the value is
     * right-aligned in the right half, each half with weight 1. A null dataLabel is shown as "--".
     */
    protected void addLabel(XMWLinearLayout dataLayoutTo, String label, String dataLabel){
        int left_margin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int right_margin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        int top_margin = (int) activity.getResources().getDimension(R.dimen.label_input_box_difference);

        LinearLayout inputLayout = new LinearLayout(activity);
        inputLayout.setPadding(left_margin,top_margin,right_margin,0);

        RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        inputLayout.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));

        LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT ,1.0f);
        leftParam.gravity = Gravity.LEFT;
        LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT ,1.0f);
        rightParam.gravity = Gravity.RIGHT;

        TextView label1 = new XMWLabel(activity);
        label1.setTextColor(R.color.black);
        label1.setText(label);
        label1.setTextColor(Color.parseColor("#000000"));
        label1.setId((int) System.currentTimeMillis());
        label1.setLayoutParams(leftParam);
        label1.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        inputLayout.addView(label1);

        TextView label2 = new TextView(activity);
        label2.setGravity(Gravity.RIGHT);
        label2.setTextColor(R.color.black);
        if (dataLabel == null) dataLabel = "--";
        label2.setText(dataLabel);
        label2.setTextColor(Color.parseColor("#000000"));
        label2.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        label2.setLayoutParams(rightParam);
        inputLayout.addView(label2);

        inputLayout.setLayoutParams(relParam);
        dataLayoutTo.addView(inputLayout);
    }

    /**
     * Sets the first header cell (line0, then column0, then columnTitle0) to zeroColumnHeading().
     * headerRowContainer must already have been built by drawTableHeaderRow, because the cell is
     * found by tag inside it.
     */
    void customizeZeroColumnHeader() {
        View v;
        LinearLayout tableRow, columnLayout;
        TextView textView;

        v = headerRowContainer.findViewWithTag("line0");
        //first line
        tableRow = v.findViewWithTag("column0");
        textView = tableRow.findViewWithTag("columnTitle0");
        v = headerRowContainer.findViewWithTag("line1");
        //second line
        columnLayout = v.findViewWithTag("column0");
        textView.setText(zeroColumnHeading());

    }

    /**
     * Wraps the inflated header layout in a single table row with weight 1 and 2-pixel right and
     * bottom margins. This must run before any postSuccess call, because later header updates look
     * up views by tag inside headerRowContainer. The column totals start as "0.0" until each
     * response replaces them.
     */
    @Override
    public void drawTableHeaderRow(XMWTableLayout xmwTableLayout) {
        TableRow tableRow = new XMWTableRow(this.activity);
        headerRowContainer = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.xmw_custom_report_table_header_growth_indicator, null);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, -2, 1.0f);
        layoutParams.rightMargin = 2;
        layoutParams.bottomMargin = 2;
        tableRow.addView(headerRowContainer, layoutParams);
        xmwTableLayout.addView(tableRow);
        setZeroColumnHeader();
        setColumnHeader(1, firstColumnText,"0.0");
        setColumnHeader(2, secondColumnText,"0.0");
        setColumnHeader(3,thirdColumnText,"0.0");
    }

    /**
     * Builds three drill-down post forms from the tapped row and adds a new instance of this
     * fragment on top. Each pickGoodRawData call gets that column's own raw row first, followed by
     * the other two. The maps are created when null so newInstance always receives maps. The new
     * fragment is added, not replaced, in menu_detail_container and pushed to the back stack under
     * a timestamp name, so Back returns here. Any exception while building, encoding or committing
     * is logged and shown as a toast, and no screen opens.
     */
    @Override
    void handleDrilldown(int pos) {
        if (forwardedDataDisplay == null) forwardedDataDisplay = new HashMap<String, Object>();
        if (forwardedDataPost == null) forwardedDataPost = new HashMap<String, Object>();
        CustomCompareReport.RowData rowData = (CustomCompareReport.RowData) getDisplayList().get(pos);
        try {
            ArrayList<String> rawData = pickGoodRawData(rowData.firstRawData,rowData.secondRawData,rowData.thirdRawData);

            DrateTorPost postForm = ddColumnDrateTorPost(firstFormPost, pos, rawData);

            ArrayList<String> rawData1 = pickGoodRawData(rowData.secondRawData,rowData.firstRawData,rowData.thirdRawData);

            DrateTorPost postForm1 = ddColumnDrateTorPost(secondFormPost, pos, rawData1);

            ArrayList<String> rawData2 = pickGoodRawData(rowData.thirdRawData,rowData.firstRawData,rowData.secondRawData);

            DrateTorPost postForm2 = ddColumnDrateTorPost(thirdFormPost, pos, rawData2);

            CustomCompareReportGrowthIndicator reportGrowthIndicator = newInstance(JsonCodec.encode(drateTor).toString(),
                    forwardedDataDisplay , forwardedDataPost, JsonCodec.encode(postForm).toString()
                    ,JsonCodec.encode(postForm1).toString()
                    ,JsonCodec.encode(postForm2).toString());
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
                    .add(R.id.menu_detail_container, reportGrowthIndicator)
                    .addToBackStack(System.currentTimeMillis() + "")
                    .commit();
        } catch (Exception e) {
            Log.e(TAG, "Drill-down could not be opened", e);
            Toast.makeText(activity, "Unable to open the details", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Binds the views from rootView and installs the growth-indicator adapter. reportHeaderLayout
     * may come back null, and later code checks for that.
     */
    @Override
    void initGraphicsComponents() {
        reportListView = (ListView)rootView.findViewById(R.id.reportListView);
        tableLayout = rootView.findViewById(R.id.tableLayout);
        headerLayout = rootView.findViewById(R.id.headerLayout);
        reportHeaderLayout = rootView.findViewById(R.id.mainLayoutUp);
        listAdapter = new GrowthIndicatorRowAdapter();
        reportListView.setAdapter(listAdapter);
    }

    /**
     * Dispatches on the context string of the finished request. loaderCount is decremented only
     * while it is positive, and the progress dialog is dismissed when the count reaches zero. Any
     * context, including one not matched below, still counts the loader down.
     */
    @Override
    public void postSuccess(DrateTorPost postfd, String context, ReportPostResponse postResponseObj) {
        if (loaderCount > 0 && (loaderCount-=1) == 0) {
            prog.dismiss();
            prog = null;
        }
        Log.d(TAG, "Received Server Response in postSuccess for context = " + context);
        if (context.equalsIgnoreCase("fetchFirstColumnData")) {
            firstResponse = postResponseObj;
            reportId = firstResponse.getViewReportId();
            Log.e(TAG,"reportId........................"+reportId);
            // Only the first-column response sets the zero-column heading and the report filter
            // labels.
            customizeZeroColumnHeader();
            // Merging and re-sorting happen while holding the dataSet lock, so other code that
            // locks dataSet cannot change it while values() is copied. sortedList is then replaced
            // with a new sorted list instead of being changed in place.
            synchronized (dataSet) {
                addFirstSetData(firstResponse);
                sortedList = new ArrayList<>(dataSet.values());
                Collections.sort(sortedList, new CustomCompareReport.RowComparator());
            }
            setColumnHeader(1, firstColumnText,totalHeaderValue(firstResponse));
            headerValueOne = totalHeaderValue(firstResponse);
            listAdapter.notifyDataSetChanged();

            setReportFiltersInReportHeader(firstResponse);

        } else if (context.equalsIgnoreCase("fetchSecondColumnData")) {
            secondResponse = postResponseObj;
            reportId = postResponseObj.getViewReportId();
            Log.e(TAG,"reportId........................"+reportId);
            synchronized (dataSet) {
                addSecondSetData(secondResponse);
                sortedList = new ArrayList<>(dataSet.values());
                Collections.sort(sortedList, new CustomCompareReport.RowComparator());
            }
            setColumnHeader(2, secondColumnText,totalHeaderValue(secondResponse));
            headerValueTwo = totalHeaderValue(secondResponse);
            listAdapter.notifyDataSetChanged();

        } else if (context.equalsIgnoreCase("fetchThirdColumnData")) {
            thirdResponse = postResponseObj;
            reportId = postResponseObj.getViewReportId();
            Log.e(TAG,"reportId........................"+reportId);
            synchronized (dataSet) {
                addThirdSetData(thirdResponse);
                sortedList = new ArrayList<>(dataSet.values());
                Collections.sort(sortedList, new CustomCompareReport.RowComparator());
            }
            setColumnHeader(3, thirdColumnText,totalHeaderValue(thirdResponse));
            headerValueThree = totalHeaderValue(thirdResponse);
            listAdapter.notifyDataSetChanged();
        }

        // This check runs after every response. Once all three totals are cached, the indicator is
        // computed again each time a column response arrives.
        if (!headerValueOne.equals("") &&
                !headerValueTwo.equals("") &&
                !headerValueThree.equals("")){
            setColumnHeaderIndicator();
        }
    }

    /**
     * The header growth uses the third total as the base and the first total as the new value,
     * with commas removed before parsing. For example, third "1,000" and first "1,250" give
     * "25.0%" with an up arrow. The arrow goes to line1 > column4 > totalAmount4 and the text to
     * column5 > totalAmount5. A total that is still not numeric after removing commas makes
     * parseDouble throw NumberFormatException.
     */
    void setColumnHeaderIndicator() {
        View v;
        LinearLayout tableRow, columnLayout;
        ImageView imageView;
        TextView textView;
        String substring;
        String firstValue;

        v = headerRowContainer.findViewWithTag("line0");
        //first line
        v = headerRowContainer.findViewWithTag("line1");

        //second line
        tableRow = v.findViewWithTag("column4");
        imageView = tableRow.findViewWithTag("totalAmount4");

        columnLayout = v.findViewWithTag("column5");
        textView = columnLayout.findViewWithTag("totalAmount5");

        substring = headerValueThree.replace(",","");
        firstValue = headerValueOne.replace(",","");
        showGrowthOrDec(Double.parseDouble(substring),Double.parseDouble(firstValue),textView,imageView);
    }

    /**
     * Adds one label row for each HEADER report element in sorted order, skipping ids that contain
     * "TOTAL". The value comes from the response header data under the same id. Nothing is added
     * when reportHeaderLayout or the report is null, or when the header data is null or empty. It
     * is called only from the first-column branch of postSuccess.
     */
    void setReportFiltersInReportHeader(ReportPostResponse response){
        if (reportHeaderLayout != null){
            Report report = this.getDotReport();
            if (report != null) {
                HashMap map = report.getReportElements();
                ArrayList components = SimpleDotReportListView.sortReportComponents(map,"HEADER");
                HashMap<Object,Object> filtersData = response.getHeaderData();
                if (filtersData != null && filtersData.size() > 0){
                    for (int i=0;i<components.size();i++){
                        String reportElementId = (String)components.get(i);
                        if (reportElementId.contains("TOTAL")){}else {
                            ReportElement reportElement  = (ReportElement)map.get(reportElementId);
                            addLabel(reportHeaderLayout,reportElement.getDisplayText(),(String)filtersData.get(reportElementId));
                        }
                    }
                }
            }
        }
    }


    /**
     * List adapter that shows each row's label, its three column values and the row's own growth
     * indicator.
     */
    class GrowthIndicatorRowAdapter extends RowAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused and a new one is inflated only when none is given.
            // bindRow writes every tagged field, and clears the icon and growth text when raw data
            // is missing, so content left from an earlier row is overwritten.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.xmw_custom_report_table_row_growth_indicator, null);
            }
            try {
                CustomCompareReport.RowData rowData = (CustomCompareReport.RowData) getDisplayList().get(position);
                LinearLayout row = (LinearLayout) convertView;
                bindRow(row, rowData);

                // A new listener is set on each bind, so it holds the current position. Taps on
                // rows for which clickable(position) is false do nothing.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickable(position)) handleDrilldown(position);
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        void bindRow(LinearLayout row, CustomCompareReport.RowData rowData) {
            Log.d(TAG, ": " + rowData.label + " : " + rowData.firstValue + " : " + rowData.secondValue + " : " +
            rowData.thirdValue
            );
            LinearLayout columnLayout;
            TextView textView;

        //first line
            columnLayout = row.findViewWithTag("column0");
            textView = columnLayout.findViewWithTag("columnTitle0");
            textView.setText(rowData.label);

            columnLayout = row.findViewWithTag("column1");
            textView = columnLayout.findViewWithTag("columnTitle1");
            textView.setText(rowData.firstValue);

            //second line
            columnLayout = row.findViewWithTag("column2");
            textView = columnLayout.findViewWithTag("columnTitle2");

            textView.setText(rowData.secondValue);

            columnLayout = row.findViewWithTag("column3");
            textView = columnLayout.findViewWithTag("columnTitle3");
            textView.setText(rowData.thirdValue);

            ImageView icon;

            columnLayout = row.findViewWithTag("column4");
            icon = columnLayout.findViewWithTag("columnTitle4");

            columnLayout = row.findViewWithTag("column5");
            textView = columnLayout.findViewWithTag("columnTitle5");
            ArrayList<String> third = null;
            ArrayList<String> first = null;
            // Index 2 of each raw row is parsed as the amount. If either raw row is missing, the
            // growth icon and text are cleared.
            if ((third =rowData.thirdRawData) != null && (first=rowData.firstRawData)!= null){
                Double thirdAmount = Double.parseDouble(third.get(2));
                Double firstAmount = Double.parseDouble(first.get(2));
                showGrowthOrDec(thirdAmount,firstAmount,textView,icon);
            } else {
                textView.setText("");
                icon.setImageDrawable(null);
            }
        }
    }
}
