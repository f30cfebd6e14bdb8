/*
 * Shows one dashboard card with a sales aggregate header and, when the data holds a non-zero
 * value, a pie chart of the rows beneath it. instantiateItem reads the aggregate from rows.get(0)
 * and passes the whole row list to drawPieChart, which charts at most rows 1 to 5 using each row's
 * column 0 name and column 2 value. Amounts of 100 or more are divided by 100 and marked "Cr";
 * smaller non-zero amounts keep their value and are marked "L". Tapping the card opens a report
 * list fragment that receives formPost, reportResponse and the FROM_DATE and TO_DATE entries of
 * the post data.
 */
package com.norbetix.polycab.employee.dashboardViewPager;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import app.util.AppUtils;
import app.util2.XmwUtils;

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

public class CreditExposurePagerAdapter extends PagerAdapter {

	private static char[] UNIT_SUFFIXES = { 'k', 'm', 'b', 't' };
	com.norbetix.xmw.customcomponents.XMWActivity activity;
	/**
	 * Each inner list is one table row, and only index 0 (a label) and index 2 (a numeric string)
	 * are read. Row 0 is the aggregate used for the header, so the list must hold at least one row
	 * with at least three columns.
	 */
	ArrayList<ArrayList<String>> rows;
	ReportPostResponse reportResponse;
	/**
	 * Read only when the card is tapped; its post data must hold FROM_DATE and TO_DATE as strings,
	 * because both are cast to String.
	 */
	DrateTorPost formPost;

	public CreditExposurePagerAdapter(
			com.norbetix.xmw.customcomponents.XMWActivity activity,
			ArrayList<ArrayList<String>> rows,
			ReportPostResponse reportResponse, DrateTorPost formPost) {
		this.activity = activity;
		this.rows = rows;
		this.reportResponse = reportResponse;
		this.formPost = formPost;
	}

	@Override
	public int getCount() {

		// The adapter always has a single page, so position is never used to choose data.
		return 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view itself as the page key, so identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}

	private LayoutInflater inflater;

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// The inflater is fetched again on every instantiateItem call, and the field keeps only
		// the latest one.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.dashboard_third_card, container,
				false);
		CardView cardInsight = view.findViewById(R.id.credit_details);

		TextView tvHeader = (TextView) view.findViewById(R.id.tv_scheme_header);
		tvHeader.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
		TextView tvCreditLimit = (TextView) view
				.findViewById(R.id.tv_credit_limit);
		tvCreditLimit.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
		TextView tvOverDue = (TextView) view.findViewById(R.id.tv_over_due);
		tvOverDue.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
		TextView tvRemainingColorDesc = (TextView) view
				.findViewById(R.id.tv_remaining_color_desc);
		tvRemainingColorDesc.setTypeface(XmwUtils.getRobotoTypeface(activity,
				2));
		TextView tvUsedColorDesc = (TextView) view
				.findViewById(R.id.tv_used_color_desc);
		tvUsedColorDesc
				.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));

		TextView tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
		tvNoData.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));

		LinearLayout chart = (LinearLayout) view.findViewById(R.id.chart);

		// The chart is drawn only when at least one row has a non-zero value
		boolean isCreditExposureDataAllZero = true;
		for (int i = 0; i < rows.size(); i++) {
			// Only the exact strings "0" and "0.0" count as zero here; any other text, for example
			// "0.00", counts as non-zero and causes the chart to be drawn.
			if (!rows.get(i).get(2).equals("0")
					&& !rows.get(i).get(2).equals("0.0")) {
				isCreditExposureDataAllZero = false;
				break;
			}
		}
		if (!isCreditExposureDataAllZero) {
			drawPieChart(chart, rows);
		}

		// Column 2 must parse as a double, or NumberFormatException ends instantiateItem. For
		// example, "250" is 100 or more, so 2.5 is formatted and followed by "Cr".
		if (Double.parseDouble(rows.get(0).get(2)) >= 100) {
			Double total = Double.parseDouble(rows.get(0).get(2)) / 100;
			String headerText = "Sales Aggregate - <font color=#cc292c>"
					+ activity.getResources().getString(R.string.rs)
					+ AppUtils.formatGroupedNumber(String.valueOf(total))
					+ "Cr" + "</font>";
			tvHeader.setText(
					Html.fromHtml(headerText));
		} else {

			Double total = Double.parseDouble(rows.get(0).get(2));
			// A zero aggregate skips formatGroupedNumber and shows the literal 0.0 after the
			// currency symbol.
			if (total == 0) {
				String headerText = "Sales Aggregate - <font color=#cc292c>"
						+ activity.getResources().getString(R.string.rs)
						+ 0.0 + "</font>";
				tvHeader.setText(
						Html.fromHtml(headerText));
			} else {
				String headerText = "Sales Aggregate - <font color=#cc292c>"
						+ activity.getResources().getString(R.string.rs)
						+ AppUtils.formatGroupedNumber(String.valueOf(total))
						+ "L" + "</font>";
				tvHeader.setText(
						Html.fromHtml(headerText));
			}
		}

		// The listener is set on the whole page view, so a tap anywhere on the card opens the
		// report list.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment listFrag = new SimpleDotReportListView();
				Bundle args = new Bundle();
				HashMap<String, String> forwardedDataPost = new HashMap<String, String>();
				forwardedDataPost.put("FROM_DATE",
						(String) formPost.getPostData().get("FROM_DATE"));
				forwardedDataPost.put("TO_DATE", (String) formPost.getPostData().get("TO_DATE"));

				args.putSerializable("drateTorPost", formPost);
				// The same date map is passed under both the display key and the post key.
				args.putSerializable("forwardedDataDisplay",
						forwardedDataPost);
				args.putSerializable("forwardedDataPost",
						forwardedDataPost);
				args.putSerializable("reportPostResponse", reportResponse);
				listFrag.setArguments(args);

				// Adding the fragment with a back stack entry lets the back button remove the list
				// fragment and show the dashboard again.
				activity.getSupportFragmentManager().beginTransaction()
						.add(R.id.menu_detail_container, listFrag, "dashboardfrag")
						.addToBackStack("dashboardfrag").commit();

				activity.enableViews(true);
			}
		});

		// The view must be added to the container before it is returned, as PagerAdapter expects;
		// destroyItem removes it again.
		container.addView(view);
		return view;
	}

	// piechart
	public void drawPieChart(LinearLayout chart,
			ArrayList<ArrayList<String>> listTableData) {
		// Builds parallel arrays of values, colours and labels with one entry per charted row,
		// where index z - 1 holds row z, then hands them to AChartEngine as one pie series.
		DefaultRenderer renderer;
		ArrayList<String> salesData = new ArrayList<String>();

		Log.e("SalesBuWiseViewPager",
				"pieChart - listTableData.size()... " + listTableData.size());
		double[] values = null;
		int[] colors = null;
		String[] labels = null;

		// Row 0 holds the aggregate; at most five following rows are charted
		if (listTableData.size() == 6 || listTableData.size() > 6) {

			// With six or more rows, exactly five slices are drawn from rows 1 to 5, and any
			// further rows are not charted.
			values = new double[6 - 1];
			colors = new int[6 - 1];
			labels = new String[6 - 1];

			for (int z = 1; z <= 6 - 1; z++) {

				salesData.add(listTableData.get(z).get(2));
				// Each slice's colour is looked up by slice index in the status colour map, so
				// that map needs an entry for every index used, up to 4.
				colors[z - 1] = Color.parseColor(AppUtils.getStatusColorMap()
						.get(z - 1));

				// Labels follow the header's unit rule. A value of 1234 is divided to 12.34 and
				// shown with Cr, 45 is shown with L, and 0 is shown as (0.0) without formatting.
				if (Double.parseDouble(listTableData.get(z).get(2)) >= 100) {

					Double total = Double
							.parseDouble(listTableData.get(z).get(2)) / 100;
					labels[z - 1] = listTableData.get(z).get(0)
							+ "("
							+ AppUtils.formatGroupedNumber(String.valueOf(total))
							+ "Cr" + ")";
				} else {

					Double total = Double.parseDouble(listTableData.get(z)
							.get(2));
					if (total == 0) {
						labels[z - 1] = listTableData.get(z).get(0) + "(" + total
								+ ")";
					} else {
						labels[z - 1] = listTableData.get(z).get(0)
								+ "("
								+ AppUtils.formatGroupedNumber(String
								.valueOf(total)) + "L" + ")";
					}
				}
			}

		} else {

			// With fewer than six rows, every row after row 0 becomes a slice; a single row gives
			// empty arrays and a chart with no slices.
			values = new double[listTableData.size() - 1];
			colors = new int[listTableData.size() - 1];
			labels = new String[listTableData.size() - 1];

			for (int z = 1; z <= listTableData.size() - 1; z++) {
				salesData.add(listTableData.get(z).get(2));
				colors[z - 1] = Color.parseColor(AppUtils.getStatusColorMap()
						.get(z - 1));
				if (Double.parseDouble(listTableData.get(z).get(2)) >= 100) {

					Double total = Double
							.parseDouble(listTableData.get(z).get(2)) / 100;
					labels[z - 1] = listTableData.get(z).get(0)
							+ "("
							+ AppUtils.formatGroupedNumber(String.valueOf(total))
							+ "Cr" + ")";
				} else {

					Double total = Double.parseDouble(listTableData.get(z)
							.get(2));
					if (total == 0) {
						labels[z - 1] = listTableData.get(z).get(0) + "(" + total
								+ ")";
					} else {
						labels[z - 1] = listTableData.get(z).get(0)
								+ "("
								+ AppUtils.formatGroupedNumber(String
								.valueOf(total)) + "L" + ")";
					}
				}
			}
		}
		// salesData was filled in the same order as the arrays, so index k matches the label and
		// colour at k.
		for (int k = 0; k < salesData.size(); k++) {
			values[k] = Double.parseDouble(salesData.get(k));
		}

		CategorySeries series = new CategorySeries(
				"Credit / Exposure Chart");
		for (int i = 0; i < values.length; i++) {
			series.add(labels[i], values[i]);
		}
		// One SimpleSeriesRenderer is added per slice, in slice order, because the pie renderer
		// pairs renderers with series values by index.
		renderer = new DefaultRenderer();
		for (int i = 0; i < values.length; i++) {
			SimpleSeriesRenderer renderer1 = new SimpleSeriesRenderer();
			renderer1.setColor(colors[i]);
			renderer1.setDisplayChartValues(true);
			// Legend items are hidden for every slice, so only the slice labels name the rows.
			renderer1.setShowLegendItem(false);
			renderer1.setDisplayChartValuesDistance(10);
			renderer.addSeriesRenderer(renderer1);
		}
		renderer.setDisplayValues(false);
		renderer.setLegendTextSize(activity.getResources().getDimension(
				R.dimen.graph_legend_text_size)); // text size of legends
		renderer.setInScroll(false);
		renderer.setStartAngle(260);
		renderer.setLabelsTextSize(activity.getResources().getDimension(
				R.dimen.graph_labels_text_size)); // label size

		renderer.setLabelsColor(Color.DKGRAY);

		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(false);

		renderer.setClickEnabled(true);
		renderer.setInScroll(false);

		if (renderer.getSeriesRendererCount() > 0) {
		SimpleSeriesRenderer r = renderer.getSeriesRendererAt(0);
		r.setGradientEnabled(false);
		r.setGradientStart(0, Color.BLUE);
		r.setGradientStop(0, Color.GREEN);
		r.setHighlighted(false);
		r = renderer.getSeriesRendererAt(0);
		r.setGradientEnabled(false);
		r.setGradientStart(0, Color.WHITE);
		r.setGradientStop(0, Color.RED);
		r.setHighlighted(false);
		}

		// Clearing the container first keeps a redrawn page from showing two charts stacked in the
		// layout.
		chart.removeAllViews();
		chart.addView(ChartFactory.getPieChartView(activity,
				series, renderer));
	}
}
