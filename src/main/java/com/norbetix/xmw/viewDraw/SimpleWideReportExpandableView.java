/*
 * Shows a report as a list whose rows fit the screen width, each with an arrow, and can expand to
 * show the row's HIDDEN values as name/value lines. ExpandableRowAdapter inflates a row layout
 * once, and buildRowLayout adds the arrow and the LABEL cells, which share the width by percentage
 * weights. For every position, bindRowData fills the cells and rebuilds the hidden lines, and
 * getView resets the row to collapsed and attaches the toggle. Element types, column lengths and
 * ids come from mainList at indexes 2, 3 and 4, the forwarded maps from 0 and 1, and the names of
 * hidden values from hiddenElements.
 */
package com.norbetix.xmw.viewDraw;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import app.report.ReportElement;

import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

@Keep

public class SimpleWideReportExpandableView extends SimpleDotReportListView
{
    /**
     * Arrow most recently made by buildRowLayout. getView copies it into the new row's holder
     * right after that call, so each row keeps its own arrow even though this field is overwritten
     * for every new row.
     */
    public ImageView imageExpandableViewIndicator;
    /**
     * Report list sized to the screen width, matching the row width set in buildRowLayout.
     */
    public ListView listView;

    public SimpleWideReportExpandableView()
    {
        super();
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.xmw_wide_report_screen_listview;
    }

    /**
     * Screen width in pixels from the default display's metrics, returned as a float.
     */
    public float getScreenWidth(Activity activity)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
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
        horizontalScrollView.setFillViewport(true);
        horizontalScrollView.setSmoothScrollingEnabled(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        listView = (ListView) rootView.findViewById(R.id.reportListView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(metrics.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(layoutParams);
        listView.setAdapter(new ExpandableRowAdapter());
        horizontalScrollView.requestLayout();
        activity.getSupportActionBar().setTitle("");
        return rootView;
    }

    /**
     * Serves one record per row from getTableRowCount and getTableRowRecordForDisplay; each row
     * can expand to show its hidden values.
     */
    class ExpandableRowAdapter extends BaseAdapter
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
         * Rows report disabled to the list; expanding is driven by the click listener getView sets
         * on each row layout.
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
         * Kept in the row view's tag so a recycled row can be rebound without looking its views up
         * again.
         */
        private class RowViewHolder
        {
            public LinearLayout rowLayout;
            public LinearLayout hiddenLayout;
            public XMWTextView nameView;
            public XMWTextView valueView;
            public ImageView indicator;
        }


        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            RowViewHolder holder;
            View view = convertView;
            // Only a newly inflated row gets its cells and arrow built. buildRowLayout must run
            // before the indicator is read, because it creates the arrow the holder takes.
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.simple_wide_row_expandable_view, parent, false);

                holder = new RowViewHolder();
                holder.rowLayout = (LinearLayout) view.findViewById(R.id.row_layout);
                holder.hiddenLayout = (LinearLayout) view.findViewById(R.id.hidden_layout);
                holder.nameView = (XMWTextView) view.findViewById(R.id.name);
                holder.valueView = (XMWTextView) view.findViewById(R.id.value);

                view.setTag(holder);

                buildRowLayout(holder.rowLayout);
                holder.indicator = imageExpandableViewIndicator;
            }
            else
            {
                holder = (RowViewHolder) view.getTag();
            }

            // Runs for new and recycled rows alike, so the cells and hidden lines always show the
            // current position's record.
            bindRowData(holder.rowLayout, holder.hiddenLayout, position);
            // A recycled row starts collapsed, whatever its previous position showed.
            holder.hiddenLayout.setVisibility(View.GONE);
            holder.indicator.setImageDrawable(null);
            holder.indicator.setBackground(ContextCompat.getDrawable(activity, R.drawable.down_arrow_grey));

            // toggles the hidden details and swaps the arrow indicator
            holder.rowLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    {
                        // The toggle reads the current visibility. Since every bind resets the row
                        // to GONE, the first tap after binding expands it and swaps in the up
                        // arrow.
                        if (holder.hiddenLayout.getVisibility() == View.VISIBLE)
                        {
                            holder.hiddenLayout.setVisibility(View.GONE);
                            holder.indicator.setImageDrawable(null);
                            holder.indicator.setBackground(ContextCompat.getDrawable(activity, R.drawable.down_arrow_grey));
                        }
                        else if (holder.hiddenLayout.getVisibility() == View.GONE)
                        {
                            holder.hiddenLayout.setVisibility(View.VISIBLE);
                            holder.indicator.setImageDrawable(null);
                            holder.indicator.setBackground(ContextCompat.getDrawable(activity, R.drawable.upperward_arrow_grey));
                        }
                    }
                }
            });

            return view;
        }

        // fills the label columns and rebuilds the hidden name/value rows
        void bindRowData(LinearLayout rowLayout, LinearLayout hiddenLayout, final int position)
        {

            // Values are indexed like elementIds; HIDDEN values are gathered in element order into
            // data_Row.
            ArrayList<String> dataList = getTableRowRecordForDisplay(position);
            if (mainList != null && mainList.size() == 5)
            {
                ArrayList<LinearLayout> hiddenList = new ArrayList<>();
                ArrayList<String> elementTypes = (ArrayList<String>) mainList.get(2);
                HashMap<String, String> columnLengths = (HashMap<String, String>) mainList.get(3);
                ArrayList<String> elementIds = (ArrayList<String>) mainList.get(4);
                ArrayList<String> data_Row = new ArrayList<String>();

                for (int i = 0; i < elementIds.size(); i++)
                {
                    if (elementTypes.get(i).equals("LABEL"))
                    {
                        // Finds the cell by the "column_i" tag buildRowLayout gave it.
                        LinearLayout columnLayout = (LinearLayout) rowLayout.findViewWithTag("column_" + i);

                        XMWTextView textView = (XMWTextView) columnLayout.findViewWithTag("XMWTextView");
                        textView.setText(dataList.get(i));
                        // Full width lets the text fill its column instead of keeping its own width.
                        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                        hiddenList.add(columnLayout);
                    }
                    else if (elementTypes.get(i).equals("HIDDEN"))
                    {
                        data_Row.add(dataList.get(i));
                    }
                }
                // Cleared before rebuilding, so a recycled row never keeps the previous record's
                // hidden lines.
                hiddenLayout.removeAllViews();
                LayoutInflater layoutInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The index-th hidden value is named from the index-th id in hiddenElements, so
                // that list must hold the HIDDEN ids in the same order and at least as many. A
                // record with no HIDDEN values leaves the section empty.
                for (int index = 0; index < data_Row.size(); index++)
                {
                    hiddenLayout.setBackgroundColor(Color.parseColor("#" + "ffffff"));
                    LinearLayout hiddenColumnLayout = new LinearLayout(activity);
                    hiddenColumnLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Negative top and bottom margins of 12 px pull consecutive name/value lines
                    // closer together.
                    params.setMargins(0, -12, 0, -12);
                    hiddenColumnLayout.setLayoutParams(params);
                    // Inflated without a parent, so layout attributes on that layout's root are
                    // not applied, and it gets the wrapper's default parameters when added.
                    View view = layoutInflater.inflate(R.layout.row, null);
                    TextView nameView = (TextView) view.findViewById(R.id.name);
                    TextView valueView = (TextView) view.findViewById(R.id.value);
                    nameView.setBackgroundColor(Color.parseColor("#" + "ffffff"));
                    nameView.setText(((ReportElement) getDotReport().getReportElements().get(hiddenElements.get(index))).getDisplayText());
                    nameView.setTextSize(ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);
                    valueView.setBackgroundColor(Color.parseColor("#" + "ffffff"));
                    valueView.setText(data_Row.get(index));
                    valueView.setTextSize(ClientConstants.COMPONENT_TEXT_HEIGHT_SMALL);

                    hiddenColumnLayout.addView(view);
                    hiddenLayout.addView(hiddenColumnLayout);
                }
            }
        }

        /**
         * Adds the arrow and one cell per LABEL element to a newly inflated row, and sets
         * forwardedDataDisplay and forwardedDataPost from mainList entries 0 and 1. It reads
         * mainList without checking its size.
         */
        void buildRowLayout(LinearLayout rowLayout)
        {
            forwardedDataDisplay = (HashMap<String, Object>) mainList.get(0);
            forwardedDataPost = (HashMap<String, Object>) mainList.get(1);
            ArrayList<String> elementTypes = (ArrayList<String>) mainList.get(2);
            HashMap<String, String> columnLengths = (HashMap<String, String>) mainList.get(3);
            ArrayList<String> elementIds = (ArrayList<String>) mainList.get(4);
            // The row spans the full screen width, and the weighted cells share whatever the arrow
            // leaves.
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams((int) getScreenWidth(activity), LinearLayout.LayoutParams.WRAP_CONTENT));
            Log.v("SimpleWideRepExpanView", "elementIds size" + elementIds.size());
            // A new arrow for each row, added first so it sits at the row's start.
            imageExpandableViewIndicator = new ImageView(activity);
            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconLayoutParams.setMargins(4, 12, 0, 0);
            imageExpandableViewIndicator.setLayoutParams(iconLayoutParams);
            imageExpandableViewIndicator.setBackground(ContextCompat.getDrawable(activity, R.drawable.down_arrow_grey));
            rowLayout.addView(imageExpandableViewIndicator);
            for (int i = 0; i < elementIds.size(); i++)
            {
                if (elementTypes.get(i).equals("LABEL"))
                {
                    LinearLayout columnLayout = new LinearLayout(getActivity());
                    columnLayout.setOrientation(LinearLayout.VERTICAL);
                    // The tag lets bindRowData find this cell again. The next weight is length /
                    // 100 × 4: "25" gives 1.0, "50" gives 2.0, and a missing length also gives
                    // 1.0. A length that is not an integer string makes Integer.parseInt throw.
                    columnLayout.setTag("column_" + i);
                    // column length is a percentage, turned into a layout weight
                    columnLayout.setLayoutParams(columnLengths.get(elementIds.get(i)) != null ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) ((((Integer.parseInt(String.valueOf(columnLengths.get(elementIds.get(i))))) / 100.0) * 4))) : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                    TextView textView = new XMWTextView(activity);
                    textView.setMaxLines(2);
                    textView.setTextSize(12);
                    textView.setTag("XMWTextView");
                    // AMOUNT, NUMERIC and FLOAT data are right-aligned; a null data type is
                    // treated as empty.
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
                    rowLayout.addView(columnLayout);
                }
            }
        }


    }

}
