/*
 * Shows one ViewPager page holding an "Overdue" total and, when any amount is non-zero, a pie
 * chart of its breakdown. Each row's column 2 is an amount: row 0 feeds the header, and rows 1
 * through 5 feed chart slices. drawPieChart turns those rows into an achartengine category series
 * with per-slice colors from AppUtils, then swaps the result into the chart layout. Tapping the
 * page opens SimpleDotReportListView with the drateTorPost and reportPostResponse passed to the
 * constructor. Amounts of 100 or more are shown divided by 100 with "Cr"; the rest are shown with
 * "L".
 */
package com.norbetix.polycab.employee.dashboardViewPager;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import app.util.AppUtils;
import app.core.ui.util.ViewUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.viewDraw.SimpleDotReportListView;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class OverdueChartPagerAdapter extends PagerAdapter
{

	private static char[] magnitudeSuffixes = {'k', 'm', 'b', 't'};
	XMWActivity activity;
	/**
	 * Row 0 is the overdue total and later rows are slices. At least one row must be present,
	 * since instantiateItem reads rows.get(0) without a check.
	 */
	ArrayList<ArrayList<String>> rows;
	private LayoutInflater layoutInflater;
	
	ReportPostResponse reportPostResponse;
	DrateTorPost drateTorPost;
	
	/**
	 * A null list throws NullPointerException at the size log.
	 */
	public OverdueChartPagerAdapter(XMWActivity context, ArrayList<ArrayList<String>> listTableData, ReportPostResponse reportPostResponse, DrateTorPost drateTorPost) {
		this.activity = context;
		this.rows = listTableData;
		this.reportPostResponse = reportPostResponse;
		this.drateTorPost = drateTorPost;
		Log.e("OutstandingViewPAger", "listTableData size..................."+listTableData.size());
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
	}

	
	@Override
	public int getCount() {
		// The adapter always exposes exactly one page.
		return 1;
	}

	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The view is inflated unattached and added to the container once, just before it is
		// returned.
		layoutInflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		int dashboardLayoutId = R.layout.dashboard_third_card;
		View rootView = layoutInflater.inflate(dashboardLayoutId, container, false);
		
	    CardView creditDetails = (CardView) rootView.findViewById(R.id.credit_details);
	    TextView tvSchemeHeader = (TextView) rootView.findViewById(R.id.tv_scheme_header);
	    tvSchemeHeader.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));
	    
	    TextView creditLimit = (TextView) rootView.findViewById(R.id.tv_credit_limit);
	    creditLimit.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));
	    
	    TextView overDueTV = (TextView) rootView.findViewById(R.id.tv_over_due);
	    overDueTV.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));
	    
	    TextView remainingDescTV = (TextView) rootView.findViewById(R.id.tv_remaining_color_desc);
	    remainingDescTV.setTypeface(ViewUtils.getRobotoTypeface(activity, 2));
	    
	    TextView overdueDescTV = (TextView) rootView.findViewById(R.id.tv_used_color_desc);
	    overdueDescTV.setTypeface(ViewUtils.getRobotoTypeface(activity, 2));
	    
        TextView tv_no_graph = (TextView)rootView.findViewById(R.id.tv_no_data);
        tv_no_graph.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));
        
        LinearLayout chart = (LinearLayout)rootView.findViewById(R.id.chart);
        RelativeLayout layout_color_desc = (RelativeLayout)rootView.findViewById(R.id.layout_color_desc);
		 
        
        // The chart is drawn only when some row has a non-zero amount
        boolean showChart = true;       
        
        // The loop ends at the first row whose column 2 is not exactly "0" or "0.0". A value such
        // as "0.00" counts as non-zero, and no rows at all keeps showChart true.
        for(int i=0; i<rows.size();i++){
	      	 if(rows.get(i).get(2).equals("0") || rows.get(i).get(2).equals("0.0")){
	      		showChart = true;
	      	} else {
	      		showChart = false;
	      		break;
	      	}
      	}
      
        // No row-count check is made here, so a single non-zero row reaches drawPieChart. There it
        // produces zero slices, and the values.length guard skips the renderer lookups.
        if(!showChart)
        	drawPieChart(chart, rows);
        
        // Example: "150" becomes 1.5, passed to formatGroupedNumber as "1.5", and shown with "Cr".
        // A value that is not a number throws NumberFormatException.
        if(Double.parseDouble(rows.get(0).get(2)) >= 100) {
        	Double amount = Double.parseDouble(rows.get(0).get(2))/100;
			tvSchemeHeader.setText(Html.fromHtml("Overdue - <font color=#cc292c>" + activity.getResources().getString(R.string.rs)+AppUtils.formatGroupedNumber(String.valueOf(amount))+"Cr</font>"));
		}
		else {
			Double amount = Double.parseDouble(rows.get(0).get(2));
        	// An exact zero bypasses formatting and shows rs + "0.0" with no suffix.
        	if(amount == 0.0)
        		tvSchemeHeader.setText(Html.fromHtml("Overdue - <font color=#cc292c>" + activity.getResources().getString(R.string.rs)+"0.0</font>"));
        	else
        		tvSchemeHeader.setText(Html.fromHtml("Overdue - <font color=#cc292c>" + activity.getResources().getString(R.string.rs)+AppUtils.formatGroupedNumber(String.valueOf(amount))+"L</font>"));
        }

        // The tapped position is not used; every tap forwards the same post, response and two
        // empty maps.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new SimpleDotReportListView();
                Bundle bundle = new Bundle();

                bundle.putSerializable("drateTorPost", drateTorPost);
                bundle.putSerializable("forwardedDataDisplay", new HashMap<String, HashMap<String, String>>());
                bundle.putSerializable("forwardedDataPost", new HashMap<String, HashMap<String, String>>());
                bundle.putSerializable("reportPostResponse", reportPostResponse);


                fragment.setArguments(bundle);

                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.menu_detail_container, fragment,
                                "dashboardfrag")
                        .addToBackStack("dashboardfrag")
                        .commit();

                activity.enableViews(true);
            }
        });

		// The returned view serves as the page key matched by isViewFromObject and removed by
		// destroyItem.
		container.addView(rootView);
		return rootView;
	}
	
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}


	/**
	 * Picks column 0, then column 1, then "" by non-emptiness; a negative index returns "". The
	 * lookup uses the rows field, which matches the list passed to drawPieChart.
	 */
	String getRowLabel(int row) {
		if (row >= 0) {
			ArrayList<String> rowData = rows.get(row);
			String rl = rowData.get(0);
			String ql = rowData.get(1);
			return ((rl != null && rl.length() > 0)?rl:((ql != null && ql.length() > 0)?ql:""));
		}
		return "";
	}

	// Draws a pie chart of the rows after the first, at most five of them
	public void drawPieChart(LinearLayout chartLayout, ArrayList<ArrayList<String>> listTableData) {
		ArrayList<String> columnData = new ArrayList<String>();
		Log.e("OverdueViewPager","pieChart - listTableData.size()... "+listTableData.size());
		double[] values = null;
		int[] colors = null;
		String[] labels = null;
		// Six or more rows all chart rows 1 through 5. Fewer rows chart rows 1 through size-1; for
		// example, 3 rows give 2 slices and 1 row gives none.
		if(listTableData.size() != 6){
			if(listTableData.size() > 6){
				values = new double[5];
				colors = new int[5];
				labels = new String[5];
				for(int i=1; i<=5; i++) {
					columnData.add(listTableData.get(i).get(2));
					// Colors come from the status color map by slice index. An unparsable entry
					// makes Color.parseColor throw.
					colors[i-1] = Color.parseColor(AppUtils.getStatusColorMap().get(i-1));
					// For example, 300 is labelled "Label(3.0Cr)" after grouping, 25 is labelled
					// "Label(25.0L)", and an exact zero is labelled "Label(0.0)".
					if(Double.parseDouble(listTableData.get(i).get(2)) >= 100) {
						Double amount = Double.parseDouble(listTableData.get(i).get(2))/100;
						labels[i-1] = getRowLabel(i)+"("+AppUtils.formatGroupedNumber(String.valueOf(amount))+"Cr)";
					}
					else{
						Double amount = Double.parseDouble(listTableData.get(i).get(2));
						if(amount == 0.0)
							labels[i-1] = getRowLabel(i)+"("+amount+")";
						else
							labels[i-1] = getRowLabel(i)+"("+AppUtils.formatGroupedNumber(String.valueOf(amount))+"L)";
						}
					}
							
			} else{
				// One slot is reserved for each row after the header row.
				values = new double[listTableData.size()-1];
				colors = new int[listTableData.size()-1];
				labels = new String[listTableData.size()-1];
				for(int i=1; i<=listTableData.size()-1; i++) {
					columnData.add(listTableData.get(i).get(2));
					colors[i-1] = Color.parseColor(AppUtils.getStatusColorMap().get(i-1));
					if(Double.parseDouble(listTableData.get(i).get(2)) >= 100) {
						Double amount = Double.parseDouble(listTableData.get(i).get(2))/100;
						labels[i-1] = getRowLabel(i)+"("+AppUtils.formatGroupedNumber(String.valueOf(amount))+"Cr)";
					}
					else{
						Double amount = Double.parseDouble(listTableData.get(i).get(2));
						if(amount == 0.0)
							labels[i-1] = getRowLabel(i)+"("+amount+")";
						else
							labels[i-1] = getRowLabel(i)+"("+AppUtils.formatGroupedNumber(String.valueOf(amount))+"L)";
						}
					}
			}
		} else {	
			values = new double[5];
			colors = new int[5];
			labels = new String[5];
			for(int i=1; i<=5; i++) {
				columnData.add(listTableData.get(i).get(2));
				colors[i-1] = Color.parseColor(AppUtils.getStatusColorMap().get(i-1));
				if(Double.parseDouble(listTableData.get(i).get(2)) >= 100) {
					Double amount = Double.parseDouble(listTableData.get(i).get(2))/100;
					labels[i-1] = getRowLabel(i)+"("+AppUtils.formatGroupedNumber(String.valueOf(amount))+"Cr)";
				}
				else{
					Double amount = Double.parseDouble(listTableData.get(i).get(2));
					if(amount == 0.0)
						labels[i-1] = getRowLabel(i)+"("+amount+")";
					else
						labels[i-1] = getRowLabel(i)+"("+AppUtils.formatGroupedNumber(String.valueOf(amount))+"L)";
					}
				}
		}
		// Values are parsed in the order they were collected, keeping them aligned with labels and
		// colors.
		for(int i=0;i<columnData.size();i++){
			values[i] = Double.parseDouble(columnData.get(i));
		}
		
		// Instantiating CategorySeries to plot Pie Chart
		CategorySeries distributionSeries = new CategorySeries("Credit / Exposure Chart");
		for(int i=0; i < values.length;i++){ 
			distributionSeries.add(labels[i], values[i]);  
		}

		// Instantiating a renderer for the Pie Chart
		DefaultRenderer defaultRenderer = new DefaultRenderer();
		// Renderers are added in the same order as series entries, so each slice gets its matching
		// color.
		for(int i = 0;i<values.length;i++){
			SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
			seriesRenderer.setColor(colors[i]);
			seriesRenderer.setDisplayChartValues(true);
			seriesRenderer.setShowLegendItem(false);
			seriesRenderer.setDisplayChartValuesDistance(10);
            defaultRenderer.addSeriesRenderer(seriesRenderer);
		}

		defaultRenderer.setDisplayValues(false);

		// Setting display text size of the legend
		defaultRenderer.setLegendTextSize(activity.getResources().getDimension(R.dimen.graph_legend_text_size));
		
		defaultRenderer.setInScroll(false);
		defaultRenderer.setStartAngle(260);
		defaultRenderer.setLabelsTextSize(activity.getResources().getDimension(R.dimen.graph_labels_text_size));
		defaultRenderer.setLabelsColor(Color.DKGRAY);

		defaultRenderer.setZoomButtonsVisible(false);
		defaultRenderer.setPanEnabled(false);

		defaultRenderer.setClickEnabled(true);
		defaultRenderer.setInScroll(false);

		// With zero slices there is no renderer at index 0, so these calls are skipped.
		if (values.length > 0) {
		SimpleSeriesRenderer blueRenderer = defaultRenderer.getSeriesRendererAt(0);
		blueRenderer.setGradientEnabled(false);
		blueRenderer.setGradientStart(0,Color.BLUE);
		blueRenderer.setGradientStop(0,Color.GREEN);
		blueRenderer.setHighlighted(false);

		SimpleSeriesRenderer redRenderer = defaultRenderer.getSeriesRendererAt(0);
		redRenderer.setGradientEnabled(false);
		redRenderer.setGradientStart(0.0, Color.WHITE);
		redRenderer.setGradientStop(0.0, Color.RED);
		redRenderer.setHighlighted(false);
		}
		
		// Displaying the renderer on the layout 
		chartLayout.removeAllViews();
		// Old children are removed first, so only the new chart view remains in the layout.
		chartLayout.addView(ChartFactory.getPieChartView(activity, distributionSeries, defaultRenderer));
	}
}
