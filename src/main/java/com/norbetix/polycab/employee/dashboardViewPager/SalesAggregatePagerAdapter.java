/*
 * Fills up to 15 dashboard cards, one per object of a JSON array, each showing a product name plus
 * last and current FTD, MTD and YTD amounts. instantiateItem reads the object at its position and
 * formats each amount the same way: an empty or "0" string is shown as 0.0, and any other value is
 * shown in crore or lakh. A JSONException while filling the amounts stops the remaining amounts,
 * but the header is filled in its own try block. Tapping the card opens a sales comparison chart
 * fragment chosen by the role held in ListScreenState.
 */
package com.norbetix.polycab.employee.dashboardViewPager;

import android.content.Context;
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
import app.util.ListScreenState;
import app.util2.XmwUtils;

import com.norbetix.polycab.employee.fragments.SalesComparisionBarChartBUHead;
import com.norbetix.polycab.employee.fragments.SalesComparisionBarChartNationalAll;
import com.norbetix.polycab.employee.fragments.SalesComparisionBarChartRegion;
import com.norbetix.polycab.employee.fragments.SalesComparisionBarChartState;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.dashBoard.SalesComparisonFragment;
import com.polycab.employee.R;

import org.json.JSONArray;
import org.json.JSONException;

public class SalesAggregatePagerAdapter extends PagerAdapter {

	private static char[] UNIT_SUFFIXES = { 'k', 'm', 'b', 't', 'L' };
	XMWActivity activity;
	/**
	 * An array of objects, each expected to carry the string keys LFTD, FTD, LMTD, MTD, YTD and
	 * ProductName; the page position indexes straight into it.
	 */
	JSONArray salesData;
	/**
	 * Used for the inflater, typefaces and string resources, while activity is used only for
	 * fragment transactions and enableViews.
	 */
	Context context;

	public SalesAggregatePagerAdapter(XMWActivity activity, Context context,
			JSONArray salesDataJson) {
		this.activity = activity;
		this.context = context;
		this.salesData = salesDataJson;
	}

	@Override
	public int getCount() {
		// Pages are capped at 15, so array objects from index 15 on are never shown.
		if (salesData.length() > 15) {
			return 15;
		} else {
			return salesData.length();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The returned page key is the view itself, so identity comparison matches page to view.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		container.removeView((View) obj);
	}

	private LayoutInflater inflater;

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// context must be non-null, since the inflater and every resource lookup below use it.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.dashboard_first_card, container,
				false);
		CardView cardSalesAggregate = (CardView) view
				.findViewById(R.id.card_sales_aggregate);

		TextView tvHeader = (TextView) view.findViewById(R.id.card_header);

		TextView tvLastFTDSales = (TextView) view
				.findViewById(R.id.last_tv_ftd);
		TextView tvFTDSales = (TextView) view.findViewById(R.id.tv_ftd);
		tvLastFTDSales
				.setTypeface(XmwUtils.getRobotoTypeface(context, 1));
		tvFTDSales.setTypeface(XmwUtils.getRobotoTypeface(
				context, 1));

		TextView tvMTDSales = (TextView) view.findViewById(R.id.tv_mtd);

		tvMTDSales
				.setTypeface(XmwUtils.getRobotoTypeface(context, 1));
		TextView tvYTDSales = (TextView) view.findViewById(R.id.tv_ytd);

		tvYTDSales.setTypeface(XmwUtils.getRobotoTypeface(context,
				1));

		// This looks up the same view id as tvHeader, so both references point at the header whose
		// text is set at the end of instantiateItem.
		TextView tvHeaderSales = (TextView) view
				.findViewById(R.id.card_header);
		tvHeaderSales.setTypeface(XmwUtils.getRobotoTypeface(
				context, 1));

		TextView tvFooterMsg = (TextView) view
				.findViewById(R.id.tv_footer_msg);
		tvFooterMsg.setTypeface(XmwUtils.getRobotoTypeface(context,
				2));

		// The footer shows the current year from AppUtils, not a year taken from the sales data.
		tvFooterMsg.setText("Above data is a representation " + "Total Sale of "
				+ AppUtils.getCurrentYear());

		TextView tvLastFTDSalesHeading = (TextView) view
				.findViewById(R.id.last_ftd_label);
		tvLastFTDSalesHeading.setTypeface(XmwUtils
				.getRobotoTypeface(context, 2));

		TextView tvFTDSalesHeading = (TextView) view
				.findViewById(R.id.ftd_label);
		tvFTDSalesHeading.setTypeface(XmwUtils.getRobotoTypeface(
				context, 2));

		TextView tvLastMTDSales = (TextView) view
				.findViewById(R.id.last_tv_mtd);
		tvLastMTDSales
				.setTypeface(XmwUtils.getRobotoTypeface(context, 1));

		TextView tvLastMTDSalesHeading = (TextView) view
				.findViewById(R.id.last_mtd_label);
		tvLastMTDSalesHeading.setTypeface(XmwUtils
				.getRobotoTypeface(context, 2));

		TextView tvMTDSalesHeading = (TextView) view
				.findViewById(R.id.mtd_label);
		tvMTDSalesHeading.setTypeface(XmwUtils.getRobotoTypeface(
				context, 2));

		TextView tvYTDSalesHeading = (TextView) view
				.findViewById(R.id.ytd_label);
		tvYTDSalesHeading.setTypeface(XmwUtils.getRobotoTypeface(
				context, 2));

		cardSalesAggregate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The comparison chart follows the user's role, as the dashboard's adapter ids do.
				String role = ListScreenState.getInstance().getPriceLabel();

				// Views are re-enabled before the fragment is chosen and added.
				activity.enableViews(true);
				// The roles NATIONAL_ALL, BU_HEAD, REGIONAL_HEAD and STATE_HEAD each get their own
				// chart fragment, and any other label falls back to SalesComparisonFragment.
				// getPriceLabel must not return null, since equals is called on it.
				Fragment salesComparisonFragment = role.equals("NATIONAL_ALL") ? new SalesComparisionBarChartNationalAll()
						: role.equals("BU_HEAD") ? new SalesComparisionBarChartBUHead()
						: role.equals("REGIONAL_HEAD") ? new SalesComparisionBarChartRegion()
						: role.equals("STATE_HEAD") ? new SalesComparisionBarChartState() : new SalesComparisonFragment();

				// The back stack name uses the current time, so each tap gets its own entry name.
				activity.getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.menu_detail_container,
								salesComparisonFragment,
								"SalesComparisionBarChart")
						.addToBackStack("" + System.currentTimeMillis()).commit();
			}
		});

		/*
		 * Set sales data on dashboard; the length of the integer part decides
		 * whether a value is shown in crore or in lakh
		 */

		try {

			// Only the exact strings "" and "0" take the zero branch; a value such as "0.0" goes
			// through the unit logic and ends with the "L" suffix.
			if (salesData.getJSONObject(position).getString("LFTD")
					.equals("")
					|| salesData.getJSONObject(position).getString("LFTD")
							.equals("0")) {
				tvLastFTDSales.setText(context.getResources().getString(
						R.string.rs)
						+ 0.0 + "");
			} else {

				String lastFtdSplit;
				// The integer part is found by cutting at the first '.'. Values in exponent form,
				// such as "1.5E3", are first passed through AppUtils.roundToOneDecimal, and the
				// cut is made on its result.
				try {
					if (salesData.getJSONObject(position).getString("LFTD")
							.contains("E")
							|| salesData.getJSONObject(position).getString("LFTD")
									.contains("e")) {
						String roundedValue = AppUtils.roundToOneDecimal(
								salesData.getJSONObject(position)
										.getString("LFTD"));
						lastFtdSplit = roundedValue.substring(0,
								roundedValue.indexOf('.'));
					} else {
						lastFtdSplit = salesData
								.getJSONObject(position)
								.getString("LFTD")
								.substring(
										0,
										salesData.getJSONObject(position)
												.getString("LFTD")
												.indexOf('.'));
					}
				} catch (Exception e) {
					// A value with no '.' makes indexOf return -1 and substring throw, so the
					// whole string is used; for example, "250" gives a three-character part and is
					// shown as 2.5 before formatting, with "Cr". A JSONException from getString
					// here is not caught locally and goes to the outer handler.
					lastFtdSplit = salesData.getJSONObject(position)
							.getString("LFTD");
					e.printStackTrace();
				}
				System.out.println("Split Mdt*******************"
						+ lastFtdSplit);

				// Three or more characters means 100 or more for a plain positive value: "1234.56"
				// cuts to "1234" and shows 12.3456 formatted with "Cr", while "45.5" cuts to "45"
				// and is formatted as given with "L". A leading minus sign counts toward the
				// length, so "-12.5" takes the Cr branch.
				if (lastFtdSplit.length() >= 3) {
					Double total = Double.parseDouble(salesData
							.getJSONObject(position).getString("LFTD")) / 100;
					tvLastFTDSales.setText(context.getResources().getString(
							R.string.rs)
							+ ""
							+ AppUtils.formatGroupedNumber(String
									.valueOf(total)) + "Cr");
				} else {

					// The lakh branch formats the original string, not the cut integer part, so
					// its decimals are kept.
					String roundOffValue = salesData
							.getJSONObject(position).getString("LFTD");

					Log.e("mtd Round value", "****************************"
							+ roundOffValue);

					tvLastFTDSales
							.setText(context.getResources().getString(
									R.string.rs)
									+ AppUtils
											.formatGroupedNumber(roundOffValue)
									+ "L");

				}
			}

			// FTD follows the same steps as LFTD above, writing to tvFTDSales.
			if (salesData.getJSONObject(position).getString("FTD")
					.equals("")
					|| salesData.getJSONObject(position).getString("FTD")
							.equals("0")) {
				tvFTDSales.setText(context.getResources().getString(
						R.string.rs)
						+ 0.0 + "");
			} else {

				String ftdSplit;
				try {
					if (salesData.getJSONObject(position).getString("FTD")
							.contains("E")
							|| salesData.getJSONObject(position).getString("FTD")
									.contains("e")) {
						String roundedValue = AppUtils.roundToOneDecimal(
								salesData.getJSONObject(position)
										.getString("FTD"));
						ftdSplit = roundedValue.substring(0,
								roundedValue.indexOf('.'));
					} else {
						ftdSplit = salesData
								.getJSONObject(position)
								.getString("FTD")
								.substring(
										0,
										salesData.getJSONObject(position)
												.getString("FTD")
												.indexOf('.'));
					}
				} catch (Exception e) {
					ftdSplit = salesData.getJSONObject(position)
							.getString("FTD");
					e.printStackTrace();
				}
				System.out.println("Split Mdt*******************"
						+ ftdSplit);

				// As for LFTD, a non-numeric value makes parseDouble throw NumberFormatException,
				// which the JSONException handler does not catch.
				if (ftdSplit.length() >= 3) {
					Double total = Double.parseDouble(salesData
							.getJSONObject(position).getString("FTD")) / 100;
					tvFTDSales.setText(context.getResources().getString(
							R.string.rs)
							+ ""
							+ AppUtils.formatGroupedNumber(String
									.valueOf(total)) + "Cr");
				} else {

					String roundOffValue = salesData
							.getJSONObject(position).getString("FTD");

					Log.e("mtd Round value", "****************************"
							+ roundOffValue);

					tvFTDSales
							.setText(context.getResources().getString(
									R.string.rs)
									+ AppUtils
											.formatGroupedNumber(roundOffValue)
									+ "L");

				}
			}

			// LMTD follows the same steps as LFTD, except that its display step sits in its own
			// try block.
			if (salesData.getJSONObject(position).getString("LMTD")
					.equals("")
					|| salesData.getJSONObject(position).getString("LMTD")
							.equals("0")) {
				tvLastMTDSales.setText(context.getResources().getString(
						R.string.rs)
						+ 0.0 + "");
			} else {

				String lastMtdSplit;
				try {
					if (salesData.getJSONObject(position).getString("LMTD")
							.contains("E")
							|| salesData.getJSONObject(position).getString("LMTD")
									.contains("e")) {
						String roundedValue = AppUtils.roundToOneDecimal(
								salesData.getJSONObject(position)
										.getString("LMTD"));
						lastMtdSplit = roundedValue.substring(0,
								roundedValue.indexOf('.'));
					} else {
						lastMtdSplit = salesData
								.getJSONObject(position)
								.getString("LMTD")
								.substring(
										0,
										salesData.getJSONObject(position)
												.getString("LMTD")
												.indexOf('.'));
					}
				} catch (Exception e) {
					lastMtdSplit = salesData.getJSONObject(position)
							.getString("LMTD");
					e.printStackTrace();
				}
				System.out.println("Split Mdt*******************"
						+ lastMtdSplit);

				// Any exception while parsing or formatting LMTD is caught here, which leaves
				// tvLastMTDSales unchanged and lets the later amounts still be filled.
				try {
					if (lastMtdSplit.length() >= 3) {

						Double total = Double
								.parseDouble(salesData.getJSONObject(position)
										.getString("LMTD")) / 100;
						tvLastMTDSales.setText(context.getResources()
								.getString(R.string.rs)
								+ ""
								+ AppUtils.formatGroupedNumber(String
										.valueOf(total)) + "Cr");
					} else {

						String roundOffValue = salesData
								.getJSONObject(position).getString("LMTD");

						Log.e("mtd Round value",
								"****************************" + roundOffValue);

						tvLastMTDSales.setText(context.getResources()
								.getString(R.string.rs)
								+ ""
								+ AppUtils.formatGroupedNumber(roundOffValue)
								+ "L");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// MTD uses the same steps and, like LMTD, guards its display step so that a failure
			// here does not stop YTD.
			if (salesData.getJSONObject(position).getString("MTD")
					.equals("")
					|| salesData.getJSONObject(position).getString("MTD")
							.equals("0")) {
				tvMTDSales.setText(context.getResources().getString(
						R.string.rs)
						+ 0.0 + "");
			} else {

				String mtdSplit;
				try {
					if (salesData.getJSONObject(position).getString("MTD")
							.contains("E")
							|| salesData.getJSONObject(position).getString("MTD")
									.contains("e")) {
						String roundedValue = AppUtils.roundToOneDecimal(
								salesData.getJSONObject(position)
										.getString("MTD"));
						mtdSplit = roundedValue.substring(0,
								roundedValue.indexOf('.'));
					} else {
						mtdSplit = salesData
								.getJSONObject(position)
								.getString("MTD")
								.substring(
										0,
										salesData.getJSONObject(position)
												.getString("MTD")
												.indexOf('.'));
					}
				} catch (Exception e) {
					mtdSplit = salesData.getJSONObject(position)
							.getString("MTD");
					e.printStackTrace();
				}
				System.out.println("Split Mdt*******************"
						+ mtdSplit);

				try {
					if (mtdSplit.length() >= 3) {
						Double total = Double.parseDouble(salesData
								.getJSONObject(position).getString("MTD")) / 100;
						tvMTDSales.setText(context.getResources().getString(
								R.string.rs)
								+ ""
								+ AppUtils.formatGroupedNumber(String
										.valueOf(total)) + "Cr");
					} else {

						String roundOffValue = salesData
								.getJSONObject(position).getString("MTD");

						Log.e("mtd Round value",
								"****************************" + roundOffValue);

						tvMTDSales.setText(context.getResources().getString(
								R.string.rs)
								+ ""
								+ AppUtils.formatGroupedNumber(roundOffValue)
								+ "L");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// YTD follows the LFTD steps, with no inner guard around parsing or formatting.
			if (salesData.getJSONObject(position).getString("YTD")
					.equals("")
					|| salesData.getJSONObject(position).getString("YTD")
							.equals("0")) {
				tvYTDSales.setText(context.getResources().getString(
						R.string.rs)
						+ 0.0 + "");
			} else {

				String ydtSplit;
				try {
					if (salesData.getJSONObject(position).getString("YTD")
							.contains("E")
							|| salesData.getJSONObject(position).getString("YTD")
									.contains("e")) {
						String roundedValue = AppUtils.roundToOneDecimal(
								salesData.getJSONObject(position)
										.getString("YTD"));
						ydtSplit = roundedValue.substring(0,
								roundedValue.indexOf('.'));
					} else {
						ydtSplit = salesData
								.getJSONObject(position)
								.getString("YTD")
								.substring(
										0,
										salesData.getJSONObject(position)
												.getString("YTD")
												.indexOf('.'));
					}
				} catch (Exception e) {
					ydtSplit = salesData.getJSONObject(position)
							.getString("YTD");
					e.printStackTrace();
				}
				System.out.println("Split Ydt*******************"
						+ ydtSplit);

				if (ydtSplit.length() >= 3) {

					Double total = Double.parseDouble(salesData
							.getJSONObject(position).getString("YTD")) / 100;
					tvYTDSales.setText(context.getResources().getString(
							R.string.rs)
							+ ""
							+ AppUtils.formatGroupedNumber(String
									.valueOf(total)) + "Cr");

				} else {

					String roundOffValue = salesData
							.getJSONObject(position).getString("YTD");

					Log.e("ytd Round value",
							"****************************" + roundOffValue);

					tvYTDSales.setText(context.getResources().getString(
							R.string.rs)
							+ ""
							+ AppUtils.formatGroupedNumber(roundOffValue)
							+ "L");

				}
			}

		} catch (JSONException e1) {
			// Reached when a key is missing or the position has no object; the amounts after the
			// failing one are left unset.
			e1.printStackTrace();
		}

		// The header is filled separately, so it still shows ProductName when an amount lookup has
		// failed; the name sits inside a coloured font tag that Html.fromHtml renders.
		try {
			tvHeaderSales.setText(Html.fromHtml(
					"Sales Aggregate - <font color=#cc292c>"
							+ salesData.getJSONObject(position).getString(
									"ProductName") + "</font>"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		LinearLayout dots = (LinearLayout) view.findViewById(R.id.layoutDots);

		// The page view is added to the container and returned as its key, matching
		// isViewFromObject and destroyItem.
		container.addView(view);

		return view;
	}

}
