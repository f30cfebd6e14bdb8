/*
 * Draws a report as a horizontally scrollable list whose rows can be wider than the screen.
 * drawTableHeaderRow looks up each element's ReportElement and adds one bold header cell per shown
 * column to the given table. It returns the element types, a map of element id to column length,
 * and the element ids. These are the same shapes that computeWidth, initializeRow and configureRow
 * read from mainList at indexes 2, 3 and 4, with the forwarded display and post maps at 0 and 1.
 * Column lengths are read as dp and turned into pixels with the screen density, falling back to 80
 * dp, and WideAdapter builds each row's label cells once, then refills their text and click
 * handler for every position.
 */
package com.norbetix.xmw.viewDraw;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.report.ReportElement;
import app.core.ui.util.ViewUtils;

import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWTableRow;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class SimpleWideReport extends SimpleDotReportListView
{
    /**
     * Report list inside the horizontal scroll view; onCreateView sets its width to computeWidth
     * so it can be wider than the screen and scroll sideways.
     */
    public ListView listView;
    public SimpleWideReport()
    {
        super();
    }

    /**
     * Converts one column length, read as dp, to pixels. Any value Float.parseFloat rejects, null
     * included, keeps the 80 dp default: at density 2.0, "120" gives 240 px and null gives 160 px.
     * The int cast truncates, so "10.7" at density 1.5 gives 16.
     */
    public int computeColumnWidth(String columnLength)
    {
        int val = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        val = (int) (80 * metrics.density);
        try
        {
            val = (int) (Float.parseFloat(columnLength) * (metrics.density));
        } catch (Exception ex)
        {

        }
        return val;
    }

    /**
     * Total row width in pixels: the sum of the converted lengths of every LABEL, EXPAND and
     * CUSTOM_COLUMN element, each defaulting to 80 dp, while other types add nothing. It returns 0
     * unless mainList holds exactly five entries. At density 2.0, a LABEL of "100" plus an EXPAND
     * with no length gives 200 + 160 = 360 px.
     */
    public int computeWidth()
    {
        int widthVal = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (mainList != null && mainList.size() == 5)
        {
            ArrayList<String> elementTypes = (ArrayList<String>) mainList.get(2);
            HashMap<String, String> columnLengths = (HashMap<String, String>) mainList.get(3);
            ArrayList<String> elementIds = (ArrayList<String>) mainList.get(4);
            // Types and ids are indexed together, so the type list must be at least as long as the
            // id list the loop runs over.
            for (int column_counter = 0; column_counter < elementIds.size(); column_counter++)
            {
                if (elementTypes.get(column_counter).equals("LABEL") || elementTypes.get(column_counter).equals("EXPAND") || elementTypes.get(column_counter).equals("CUSTOM_COLUMN"))
                {
                    String width = columnLengths.get(elementIds.get(column_counter));
                    int val = (int) (80 * metrics.density);
                    try
                    {
                        val = (int) (Float.parseFloat(width) * (metrics.density));
                    } catch (Exception ex)
                    {

                    }
                    widthVal = widthVal + val;
                }
            }
        }
        System.out.println("Row Width = " + widthVal);
        return widthVal;
    }

    @Override
    protected ArrayList drawTableHeaderRow(ArrayList elementIds, XMWTableLayout parent, HashMap origIdAndReportElementHash)
    {
        // Reset on every header draw, then filled with the ids of HIDDEN elements in the order
        // they appear in elementIds.
        hiddenElements = new ArrayList<String>();
        ArrayList<String> fetchedRowElementTypes = new ArrayList<String>();
        HashMap<String, String> rowColumnWidths = new HashMap<String, String>();
        ArrayList<String> fetchedRowElements = new ArrayList<String>();
        ArrayList<String> fetchedDisplayRowElements = new ArrayList<String>();
        ArrayList<String> fetchedRowElementColumnHeaders = new ArrayList<String>();
        String headerElementId;
        String headerElementType;
        String displayColumnHeader;
        String columnLength;
        int i = 0;
        // Every element id needs a ReportElement in origIdAndReportElementHash; a missing one
        // fails with a NullPointerException at getElementType.
        while (i < elementIds.size())
        {
            headerElementId = (String) elementIds.get(i);
            ReportElement headerReportElement = (ReportElement) origIdAndReportElementHash.get(headerElementId);
            headerElementType = headerReportElement.getElementType();
            // SPEC_CHAR_IND keeps a full column, width included, but with blank header text.
            if (headerElementType.equals("SPEC_CHAR_IND"))
            {
                fetchedDisplayRowElements.add("");
                columnLength = headerReportElement.getLength();
                if (columnLength != null)
                {
                    rowColumnWidths.put(headerReportElement.getElementId(), columnLength);
                }
                fetchedRowElements.add(headerReportElement.getElementId());
            }
            else if (headerElementType.equals("HIDDEN") || headerElementType.equals("COLOR") || headerElementType.equals("COLOR_CLICK"))
            {
                if (headerElementType.equals("HIDDEN"))
                {
                    hiddenElements.add(headerReportElement.getElementId());
                }
            }
            else
            {
                displayColumnHeader = headerReportElement.getDisplayText();
                fetchedDisplayRowElements.add(displayColumnHeader);
                columnLength = headerReportElement.getLength();
                if (columnLength != null)
                {
                    rowColumnWidths.put(headerReportElement.getElementId(), columnLength);
                }
                fetchedRowElements.add(headerReportElement.getElementId());
            }
            // Types and ids are recorded for every element, shown or not, so index i here matches
            // index i of elementIds. fetchedDisplayRowElements and fetchedRowElements skip the
            // unshown ones.
            fetchedRowElementTypes.add(headerElementType);
            fetchedRowElementColumnHeaders.add(headerReportElement.getElementId());
            i++;
        }
        DisplayMetrics metrics;
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // One header row whose cells follow fetchedDisplayRowElements, so it has exactly one cell
        // per shown column.
        XMWTableRow tableAdapter = new XMWTableRow(getActivity());
        tableAdapter.setBackgroundResource(R.color.header_bg_color);
        for (i = 0; i < fetchedDisplayRowElements.size(); i++)
        {
            TextView textView = new XMWLabel(getActivity());
            textView.setGravity(Gravity.LEFT);
            textView.setPadding(5, 10, 5, 10);
            textView.setTypeface(ViewUtils.getRobotoTypeface(this.activity, Typeface.BOLD));
            textView.setTextSize(ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
            textView.setText(fetchedDisplayRowElements.get(i));
            Log.e("SimpleWideReport", "text = " + fetchedDisplayRowElements.get(i));
            textView.setTextColor(this.activity.getResources().getColor(R.color.header_body_color));
            TableRow.LayoutParams relativeParams;
            // A column with a length gets that many dp as a fixed width, or 80 dp if the length is
            // unparsable. A column without one shares the leftover row width by weight 1 with the
            // other unsized columns.
            if (fetchedRowElements.get(i) != null && rowColumnWidths.get(fetchedRowElements.get(i)) != null)
            {
                columnLength = (String) rowColumnWidths.get(fetchedRowElements.get(i));
                int val = (int) (80 * metrics.density);
                try
                {
                    val = (int) (Float.parseFloat(columnLength) * (metrics.density));
                } catch (Exception ex)
                {

                }
                relativeParams = new TableRow.LayoutParams(val, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            else
            {
                relativeParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            }
            // Leaves 2 px gaps to the right of and below each header cell.
            relativeParams.rightMargin = 2;
            relativeParams.bottomMargin = 2;
            tableAdapter.addView(textView, relativeParams);
        }
        parent.addView(tableAdapter);
        // Returned as [types, widths by id, ids], the order in which mainList is read at indexes
        // 2, 3 and 4 in this class.
        ArrayList lists = new ArrayList();
        lists.add(fetchedRowElementTypes);
        lists.add(rowColumnWidths);
        lists.add(fetchedRowElementColumnHeaders);
        return lists;
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.xmw_wide_report_screen_listview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.hScroll);
        // Fill viewport stretches the list to the screen when its computed width is smaller; the
        // scroll view scrolls when it is larger.
        horizontalScrollView.setFillViewport(true);
        horizontalScrollView.setSmoothScrollingEnabled(true);
        listView = (ListView) rootView.findViewById(R.id.reportListView);
        // computeWidth reads mainList here, so it yields 0 unless mainList already holds its five
        // entries when the view is created.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) computeWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(layoutParams);
        listView.setAdapter(new WideAdapter());
        horizontalScrollView.requestLayout();
        activity.getSupportActionBar().setTitle("");
        return rootView;

    }

    /**
     * Serves one record per row from getTableRowCount and getTableRowRecordForDisplay, using a
     * single row shape that is built once per view and rebound on reuse.
     */
    public class WideAdapter extends BaseAdapter
    {
        @Override
        public int getItemViewType(final int position)
        {
            return 1;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public boolean isEmpty()
        {
            return false;
        }

        /**
         * Observers are not kept, so notifyDataSetChanged on this adapter reaches no list view.
         */
        @Override
        public void registerDataSetObserver(final DataSetObserver dataSetObserver)
        {
        }

        @Override
        public void unregisterDataSetObserver(final DataSetObserver dataSetObserver)
        {
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        /**
         * Every row reports disabled, so the list does no item clicks or selection for it; taps
         * come only from the listener configureRow puts on each row view.
         */
        @Override
        public boolean isEnabled(final int position)
        {
            return false;
        }

        @Override
        public int getCount()
        {
            return getTableRowCount();
        }

        @Override
        public Object getItem(final int position)
        {
            return getTableRowRecordForDisplay(position);

        }

        @Override
        public long getItemId(final int position)
        {
            return position;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        /**
         * Only a new row runs initializeRow to create its cells. A recycled row keeps its cells,
         * and configureRow rewrites their text and the click handler for the new position.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            LinearLayout view;
            if (convertView == null)
            {
                view = new LinearLayout(getActivity());
                view.setOrientation(LinearLayout.HORIZONTAL);
                initializeRow(view);
            }
            else
            {
                view = (LinearLayout) convertView;
            }
            configureRow(view, position);
            return view;
        }

        // fills the row's label columns and attaches the drill-down click handler
        void configureRow(final LinearLayout view, final int position)
        {
            // Record values are indexed like elementIds, so value i belongs to element i.
            ArrayList<String> dataList = getTableRowRecordForDisplay(position);
            if (mainList != null && mainList.size() == 5)
            {
                ArrayList<String> elementTypes = (ArrayList<String>) mainList.get(2);
                HashMap<String, String> columnLengths = (HashMap<String, String>) mainList.get(3);
                ArrayList<String> elementIds = (ArrayList<String>) mainList.get(4);

                for (int i = 0; i < elementIds.size(); i++)
                {
                    if (elementTypes.get(i).equals("LABEL"))
                    {
                        // Finds the cell by the "column_i" tag set in initializeRow; if the tags
                        // drift apart, findViewWithTag returns null.
                        LinearLayout columnLayout = (LinearLayout) view.findViewWithTag("column_" + i);

                        XMWTextView textView = (XMWTextView) columnLayout.findViewWithTag("XMWTextView");
                        textView.setText(dataList.get(i));
                    }
                }
            }

            // A fresh listener is set on each bind so the captured position matches the row's
            // current record. Drill-down reports call handleDrillDown and others call noDrilldown,
            // both with the forwarded maps set in initializeRow.
            view.setOnClickListener(dotReport.isDrilldown() ? new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    handleDrillDown(position, forwardedDataDisplay, forwardedDataPost);
                }
            } : new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    noDrilldown(position, forwardedDataDisplay, forwardedDataPost);
                }
            });
        }

        /**
         * Builds the cells of a new row and also sets forwardedDataDisplay and forwardedDataPost
         * from mainList entries 0 and 1, which the click handlers pass on. Unlike configureRow, it
         * reads mainList without checking its size.
         */
        void initializeRow(final LinearLayout view)
        {
            forwardedDataDisplay = (HashMap<String, Object>) mainList.get(0);
            forwardedDataPost = (HashMap<String, Object>) mainList.get(1);
            ArrayList<String> elementTypes = (ArrayList<String>) mainList.get(2);
            HashMap<String, String> columnLengths = (HashMap<String, String>) mainList.get(3);
            ArrayList<String> elementIds = (ArrayList<String>) mainList.get(4);
            // The row takes the full computed width, matching the width given to the list in
            // onCreateView.
            view.setLayoutParams(new AbsListView.LayoutParams((int) computeWidth(), AbsListView.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < elementIds.size(); i++)
            {
                // A cell is built only for LABEL elements and tagged with its element index, so
                // configureRow can find it again after recycling.
                if (elementTypes.get(i).equals("LABEL"))
                {
                    LinearLayout columnLayout = new LinearLayout(getActivity());
                    columnLayout.setOrientation(LinearLayout.VERTICAL);

                    columnLayout.setLayoutParams(new LinearLayout.LayoutParams((int) computeColumnWidth(columnLengths.get(elementIds.get(i))), ViewGroup.LayoutParams.WRAP_CONTENT));
                    columnLayout.setTag("column_" + i);
                    TextView textView = new XMWTextView(activity);
                    textView.setMaxLines(2);
                    textView.setTextSize(12);
                    textView.setTag("XMWTextView");
                    // The text view gets the same converted width as its cell.
                    textView.setWidth(computeColumnWidth(columnLengths.get(elementIds.get(i))));

                    // AMOUNT, NUMERIC and FLOAT data are right-aligned; a null data type is
                    // treated as empty and stays left-aligned.
                    ReportElement reportElement = (ReportElement) getDotReport().getReportElements().get(elementIds.get(i));
                    String dataType = reportElement.getDataType() == null ? "" : reportElement.getDataType();
                    if (dataType.equals("AMOUNT") || dataType.equals("NUMERIC") || dataType.equals("FLOAT"))
                    {
                        textView.setGravity(Gravity.RIGHT);
                    }
                    // White cells, with text in the colour getContrastColor returns for white.
                    textView.setBackgroundColor(Color.parseColor("#" + "ffffff"));
                    textView.setTextColor(Color.parseColor(ClientConstants.XMW_UTIL.getContrastColor("ffffff")));

                    columnLayout.addView(textView);
                    view.addView(columnLayout);

                }
            }
        }
    }
}
