/*
 * Shows one report side by side for three date ranges, merging the rows of each column's server
 * response by their first cell into one sorted list. onCreate decodes the report form and three
 * column posts from the arguments, and onCreateView sends one request per column through
 * fetchColumnData, sharing a single progress dialog counted by loaderCount. postSuccess routes
 * each response by its context string into the matching add*SetData method, rebuilds sortedList,
 * and the adapter renders it. Picking a new date range for a header re-fetches that column, and
 * tapping a row builds three drill-down posts and pushes a new instance of this same fragment.
 */
package com.norbetix.polycab.employee.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class SalesComparisonReport extends XMWFragment implements ReportListener {
	/**
	 * Inflated in onCreateView; the list, table and header views are all looked up from it.
	 */
	public View rootView;
	public XMWActivity activity;
	Toolbar toolbar;
	/**
	 * Report form decoded from the DOT_FORM_STRING argument; its submit adapter id locates the
	 * report definition until the first response arrives.
	 */
	Form drateTor;
	/**
	 * Values forwarded from the parent screen; ddColumnDrateTorPost copies them into every
	 * drill-down post and also adds row values to them.
	 */
	HashMap forwardedDataDisplay, forwardedDataPost;
	/**
	 * Holds the latest request per fetch context, so a re-fetch of a column replaces its earlier
	 * entry.
	 */
	HashMap<String, ReportRequest> serviceMap = new HashMap<String, ReportRequest>();
	/**
	 * Stays null until the first response is merged, so the adapter reports zero rows before that.
	 */
	ArrayList<ReportRow> sortedList = null;

	/**
	 * Once set, its view report id replaces the form's submit adapter id as the lookup key in
	 * getDotReport.
	 */
	ReportPostResponse firstResponse;
	ReportPostResponse secondResponse;
	ReportPostResponse thirdResponse;
	DrateTorPost firstFormPost, secondFormPost, thirdFormPost;

	ListView reportListView;
	XMWTableLayout tableLayout;
	LinearLayout headerRowContainer;
	XMWLinearLayout headerLayout;
	ReportRowAdapter listAdapter;

	/**
	 * Merged rows keyed by the first cell of each response row; rows are added or reset but never
	 * removed.
	 */
	HashMap<String, ReportRow> dataSet;
	/**
	 * One dialog shared by all in-flight requests; loaderCount tracks how many have not yet
	 * reported back.
	 */
	XMWProgressDialog prog = null;
	int loaderCount = 0;

	SimpleDateFormat simpleDateFormat;
	String firstColumnText, secondColumnText, thirdColumnText;

	public SalesComparisonReport() {
	}

	/**
	 * Passes the form and the three posts as JSON strings and the forwarded maps as Serializable,
	 * matching how onCreate reads them back.
	 */
	public static SalesComparisonReport newInstance(String drateTor, HashMap<String, Object> forwardedDataDisplay,
			HashMap<String, Object> forwardedDataPost, String firstFormPost, String secondFormPost,
			String thirdFormPost) {
		SalesComparisonReport fragment = new SalesComparisonReport();
		Bundle args = new Bundle();
		args.putString("DOT_FORM_STRING", drateTor);
		args.putSerializable("forwardedDataDisplay", forwardedDataDisplay);
		args.putSerializable("forwardedDataPost", forwardedDataPost);
		args.putString("firstFormPost", firstFormPost);
		args.putString("secondFormPost", secondFormPost);
		args.putString("thirdFormPost", thirdFormPost);
		fragment.setArguments(args);
		return fragment;
	}

	public int getLayoutResourceId() {
		return R.layout.xmw_simple_report_screen_listview;
	}

	/**
	 * One merged report line: key is the shared first cell, each value is cell 1 of that column's
	 * row, and each raw-data list is the whole row, null when the key is missing from that
	 * column's latest response.
	 */
	class ReportRow {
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
	 * Renders sortedList; it must be replaced and notifyDataSetChanged called together, as
	 * postSuccess does.
	 */
	class ReportRowAdapter extends BaseAdapter {
		public ReportRowAdapter() {
		}

		@Override
		public int getCount() {
			if (sortedList != null)
				return sortedList.size();
			else
				return 0;
		}

		public Object getItem(int arg0) {
			return sortedList.get(arg0);
		}

		/**
		 * Fills the four cells by view tags column0 to column3 and columnTitle0 to columnTitle3,
		 * so the row layout must carry those tags.
		 */
		void bindRow(LinearLayout view, ReportRow r) {
			System.out.println(": " + r.key + " : " + r.firstValue + " : " + r.secondValue + " : " + r.thirdValue);

			View c0 = view.findViewWithTag("column0");
			View c1 = view.findViewWithTag("column1");
			View c2 = view.findViewWithTag("column2");
			View c3 = view.findViewWithTag("column3");
			TextView title0 = (TextView) c0.findViewWithTag("columnTitle0");
			TextView title1 = (TextView) c1.findViewWithTag("columnTitle1");
			TextView title2 = (TextView) c2.findViewWithTag("columnTitle2");
			TextView title3 = (TextView) c3.findViewWithTag("columnTitle3");
			title0.setText(r.key);
			title1.setText(r.firstValue);
			title2.setText(r.secondValue);
			title3.setText(r.thirdValue);

		}

		/**
		 * Reuses convertView when given; the click listener is set on every bind so a recycled
		 * view drills into its current position, not an old one.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) activity.getLayoutInflater();
				view = vi.inflate(R.layout.xmw_custom_report_table_row, null);
			} else {
				view = convertView;
			}

			// Any binding error is printed and the view is still returned, leaving a recycled row
			// with its previous text.
			try {
				ReportRow r = sortedList.get(position);
				bindRow((LinearLayout) view, r);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (clickable(position)) {
							handleDrilldown(position);
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int arg0) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

	}

	/**
	 * Decodes the form and the three column posts; a JSON error is only printed and leaves the
	 * remaining fields null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (XMWActivity) getActivity();
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			String drateTorStr = getArguments().getString("DOT_FORM_STRING");
			forwardedDataDisplay = (HashMap) getArguments().getSerializable("forwardedDataDisplay");
			forwardedDataPost = (HashMap) getArguments().getSerializable("forwardedDataPost");
			try {
				drateTor = (Form) JsonCodec.decode(new JSONObject(drateTorStr));
				firstFormPost = (DrateTorPost) JsonCodec
						.decode(new JSONObject(getArguments().getString("firstFormPost")));
				secondFormPost = (DrateTorPost) JsonCodec
						.decode(new JSONObject(getArguments().getString("secondFormPost")));
				thirdFormPost = (DrateTorPost) JsonCodec
						.decode(new JSONObject(getArguments().getString("thirdFormPost")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The order matters: views and the adapter must exist before responses can arrive, and the
	 * column texts returned by fetchColumnData must be set before drawTableHeaderRow writes them
	 * into the header.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(getLayoutResourceId(), container, false);
		simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

		initGraphicsComponents();
		// Created before any request is sent because postSuccess synchronizes on it and merges
		// into it.
		dataSet = new HashMap<String, ReportRow>();

		firstColumnText = fetchColumnData(firstFormPost, "fetchFirstColumnData");
		secondColumnText = fetchColumnData(secondFormPost, "fetchSecondColumnData");
		thirdColumnText = fetchColumnData(thirdFormPost, "fetchThirdColumnData");

		ClientConstants.COMPONET_DRAW.addHeadline(activity, headerLayout, getDotReport().getScreenHeader());

		drawTableHeaderRow(tableLayout);

		activity.getSupportActionBar().setTitle("");
		return rootView;
	}

	/**
	 * Attaches the adapter at once, so the list shows empty until the first response is sorted.
	 */
	void initGraphicsComponents() {

		reportListView = (ListView) rootView.findViewById(R.id.reportListView);
		tableLayout = (XMWTableLayout) rootView.findViewById(R.id.tableLayout);
		headerLayout = (XMWLinearLayout) rootView.findViewById(R.id.headerLayout);

		listAdapter = new ReportRowAdapter();
		reportListView.setAdapter(listAdapter);
	}

	/**
	 * Rows are tappable whenever the report definition allows drilldown; the position is not
	 * consulted.
	 */
	boolean clickable(int pos) {
		return getDotReport().isDrilldown();
	}

	/**
	 * Maps the tapped header tag to column 1, 2 or 3, seeds the date range picker from that
	 * column's current FROM_DATE and TO_DATE, and on a chosen range rewrites both dates in the
	 * column's post and display data, re-fetches it and resets its header.
	 */
	void columnHeaderClickAction(String tag) {
		final int idx;
		if (tag.equals("columnTitle1")) {
			idx = 1;
		} else if (tag.equals("columnTitle2")) {
			idx = 2;
		} else if (tag.equals("columnTitle3")) {
			idx = 3;
		} else
			idx = 0;
		// The defaults come from the column's post data, falling back to today when a date cannot
		// be parsed.
		Calendar defaultFrom = Calendar.getInstance();
		defaultFrom.setTime(dafaultFromDateForColumn(idx));

		Calendar minFrom = Calendar.getInstance();
		Calendar maxFrom = Calendar.getInstance();
		maxFrom.set(java.util.Calendar.DAY_OF_MONTH, 1);
		maxFrom.add(Calendar.YEAR, -3);

		Calendar defaultTo = Calendar.getInstance();
		defaultTo.setTime(dafaultToDateForColumn(idx));

		Calendar minTo = Calendar.getInstance();
		Calendar maxTo = Calendar.getInstance();
		maxTo.add(Calendar.YEAR, -3);

		AlertDialog dlg = null;
		if (tag.equals("columnTitle" + 1))
			dlg = new DateRangePickerDialog(activity, new DateRangePickerDialog.OnRangeSelectedListener() {

				@Override
				public void onRangeSelected(Calendar from, Calendar to) {
					// A null end of the range leaves the column unchanged; otherwise both post and
					// display data get the same dd/MM/yyyy text so the header and the request
					// agree.
					if (from != null && to != null) {
						firstFormPost.getPostData().put("FROM_DATE", simpleDateFormat.format(from.getTime()));
						firstFormPost.getPostData().put("TO_DATE", simpleDateFormat.format(to.getTime()));
						firstFormPost.getDisplayData().put("FROM_DATE", simpleDateFormat.format(from.getTime()));
						firstFormPost.getDisplayData().put("TO_DATE", simpleDateFormat.format(to.getTime()));
						firstColumnText = fetchColumnData(firstFormPost, "fetchFirstColumnData");
						// The new response merges through addFirstSetData, which zeroes rows
						// missing from it.
						setColumnHeader(1, firstColumnText, "0.0");
					}
				}
			}, defaultFrom, minFrom, maxFrom, defaultTo, minTo, maxTo);
		else if (tag.equals("columnTitle" + 2))
			dlg = new DateRangePickerDialog(activity, new DateRangePickerDialog.OnRangeSelectedListener() {

				@Override
				public void onRangeSelected(Calendar from, Calendar to) {
					if (from != null && to != null) {
						secondFormPost.getPostData().put("FROM_DATE", simpleDateFormat.format(from.getTime()));
						secondFormPost.getPostData().put("TO_DATE", simpleDateFormat.format(to.getTime()));
						secondFormPost.getDisplayData().put("FROM_DATE", simpleDateFormat.format(from.getTime()));
						secondFormPost.getDisplayData().put("TO_DATE", simpleDateFormat.format(to.getTime()));
						secondColumnText = fetchColumnData(secondFormPost, "fetchSecondColumnData");
						setColumnHeader(2, secondColumnText, "0.0");
					}
				}
			}, defaultFrom, minFrom, maxFrom, defaultTo, minTo, maxTo);
		else if (tag.equals("columnTitle" + 3))
			dlg = new DateRangePickerDialog(activity, new DateRangePickerDialog.OnRangeSelectedListener() {

				@Override
				public void onRangeSelected(Calendar from, Calendar to) {
					if (from != null && to != null) {
						thirdFormPost.getPostData().put("FROM_DATE", simpleDateFormat.format(from.getTime()));
						thirdFormPost.getPostData().put("TO_DATE", simpleDateFormat.format(to.getTime()));
						thirdFormPost.getDisplayData().put("FROM_DATE", simpleDateFormat.format(from.getTime()));
						thirdFormPost.getDisplayData().put("TO_DATE", simpleDateFormat.format(to.getTime()));
						thirdColumnText = fetchColumnData(thirdFormPost, "fetchThirdColumnData");
						setColumnHeader(3, thirdColumnText, "0.0");
					}
				}
			}, defaultFrom, minFrom, maxFrom, defaultTo, minTo, maxTo);

		if (dlg != null)
			dlg.show();
	}

	/**
	 * Parses the column's FROM_DATE with the dd/MM/yyyy format; a ParseException yields the
	 * current date instead.
	 */
	Date dafaultFromDateForColumn(int col) {
		DrateTorPost dfp = null;
		if (col == 1)
			dfp = firstFormPost;
		else if (col == 2)
			dfp = secondFormPost;
		else if (col == 3)
			dfp = thirdFormPost;

		Date ret = null;
		try {
			ret = simpleDateFormat.parse((String) dfp.getPostData().get("FROM_DATE"));
		} catch (ParseException e) {
			ret = new Date();
		}
		return ret;
	}

	/**
	 * Same as the from-date lookup, reading TO_DATE, with the current date as the fallback.
	 */
	Date dafaultToDateForColumn(int col) {
		DrateTorPost dfp = null;
		if (col == 1)
			dfp = firstFormPost;
		else if (col == 2)
			dfp = secondFormPost;
		else if (col == 3)
			dfp = thirdFormPost;

		Date ret = null;
		try {
			ret = simpleDateFormat.parse((String) dfp.getPostData().get("TO_DATE"));
		} catch (ParseException e) {
			ret = new Date();
		}
		return ret;
	}

	/**
	 * Builds a fresh post for one drill-down column: report adapter ids, then every forwarded post
	 * value, then the source column's date range, then row cells selected by report element. Cells
	 * are taken by position, so the raw row must follow the order of sortReportComponents for
	 * TABLE elements; for example an element sorted first with use-forward set receives
	 * rowData.get(0).
	 */
	DrateTorPost ddColumnDrateTorPost(DrateTorPost srcDfp, int col, ArrayList rowData) {
		DrateTorPost dfp = new DrateTorPost();
		dfp.setAdapterId(getDotReport().getAdapterId());
		dfp.setAdapterType(getDotReport().getAdapterTypeCode());
		dfp.setModuleId(ClientVariable.currentModuleContext());
		dfp.setDocId(getDotReport().getAdapterTypeCode());

		// Copied before the dates so the source column's FROM_DATE and TO_DATE win over any
		// forwarded dates.
		Set keys = forwardedDataPost.keySet();
		for (Object key : keys) {
			dfp.getPostData().put((String) key, forwardedDataPost.get(key));
		}

		dfp.getPostData().put("FROM_DATE", srcDfp.getPostData().get("FROM_DATE"));
		dfp.getPostData().put("TO_DATE", srcDfp.getPostData().get("TO_DATE"));

		ArrayList rpElementList = SimpleDotReportListView.sortReportComponents(getDotReport().getReportElements(),
				"TABLE");
		for (int rpsIdx = 0; rpsIdx < rpElementList.size(); rpsIdx++) {
			String rpElementSrIdx = (String) rpElementList.get(rpsIdx);
			ReportElement rpElement = (ReportElement) getDotReport().getReportElements().get(rpElementSrIdx);
			// Besides the new post, forwarded elements are also written into both shared forwarded
			// maps, which are passed on to the child fragment and seen by the later column posts
			// built in the same click.
			if (rpElement.isUseForward()) {
				forwardedDataDisplay.put(rpElement.getElementId(), rowData.get(rpsIdx));
				forwardedDataPost.put(rpElement.getElementId(), rowData.get(rpsIdx));
				dfp.getPostData().put(rpElement.getElementId(), rowData.get(rpsIdx));
			}

			// Network-field values are added to the drill-down post.
			if (getDotReport().getNetworkFieldTable().indexOf(rpElementSrIdx) >= 0)
				dfp.getPostData().put(rpElement.getElementId(), rowData.get(rpsIdx));
		}
		return dfp;
	}

	/**
	 * Builds one drill-down post per column and opens a new comparison fragment with them, stacked
	 * over this one in the back stack.
	 */
	void handleDrilldown(int clickedRowIdx) {
		// ddColumnDrateTorPost writes into both forwarded maps, so they must exist before it runs.
		if (forwardedDataDisplay == null)
			forwardedDataDisplay = new HashMap();

		if (forwardedDataPost == null)
			forwardedDataPost = new HashMap();

		ReportRow rowData = sortedList.get(clickedRowIdx);
		try {
			// Each column prefers its own raw row and falls back to the others, so a key present
			// only in the second response still supplies cells for the first and third posts.
			ArrayList rowData1 = pickGoodRawData(rowData.firstRawData, rowData.secondRawData, rowData.thirdRawData);
			DrateTorPost fPost = ddColumnDrateTorPost(firstFormPost, clickedRowIdx, rowData1);

			ArrayList rowData2 = pickGoodRawData(rowData.secondRawData, rowData.firstRawData, rowData.thirdRawData);
			DrateTorPost sPost = ddColumnDrateTorPost(secondFormPost, clickedRowIdx, rowData2);

			ArrayList rowData3 = pickGoodRawData(rowData.thirdRawData, rowData.firstRawData, rowData.secondRawData);
			DrateTorPost tPost = ddColumnDrateTorPost(thirdFormPost, clickedRowIdx, rowData3);

			// The child receives the forwarded maps as already updated by the three
			// ddColumnDrateTorPost calls.
			SalesComparisonReport simpleReportFragment = SalesComparisonReport.newInstance(
					JsonCodec.encode(drateTor).toString(), forwardedDataDisplay, forwardedDataPost,
					JsonCodec.encode(fPost).toString(), JsonCodec.encode(sPost).toString(),
					JsonCodec.encode(tPost).toString());
			activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
					.add(R.id.menu_detail_container, simpleReportFragment).addToBackStack("" + System.currentTimeMillis()).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(activity, "Unable to open details for this row", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Looks up the report definition in the current module's report map, keyed by the first
	 * response's view report id once it exists and by the form's submit adapter id before that.
	 */
	Report getDotReport() {
		return (Report) ((ClientVariable) ClientVariable.getInstance(ClientVariable.currentModuleContext()))
				.getDOT_REPORT_MAP().get(
						(firstResponse != null ? firstResponse.getViewReportId() : drateTor.getSubmitAdapterId()));
	}

	/**
	 * Uses the display text of the first TABLE element in sorted order; with no elements, or no
	 * element for that index, the heading is NA.
	 */
	String zeroColumnHeading() {
		ArrayList rpElementList = SimpleDotReportListView.sortReportComponents(getDotReport().getReportElements(),
				"TABLE");
		String rpElementSrIdx = "NA";
		if (rpElementList.size() > 0) {
			rpElementSrIdx = (String) rpElementList.get(0);
			ReportElement rpElement = (ReportElement) getDotReport().getReportElements().get(rpElementSrIdx);
			if (rpElement != null)
				return rpElement.getDisplayText();
		}
		return "NA";
	}

	/**
	 * Sorts merged rows by the field named in the report's drilldown option, or by key when no
	 * such field is found.
	 */
	class ReportRowComparator implements Comparator<ReportRow> {
		int firstFieldIndex = -1;
		String firstFieldName = "";
		String firstFieldType = "";
		String firstFieldOrder = "";

		/**
		 * Reads FIRST_FIELD_NAME, FIRST_FIELD_TYPE and FIRST_FIELD_ORDER from the key-value option
		 * string and finds the field's position among the sorted TABLE elements; a parse error is
		 * swallowed and keeps the key order.
		 */
		ReportRowComparator() {
			Report report = getDotReport();
			String drilldownOption = report.getDrilldownOption();
			ArrayList rpElementList = SimpleDotReportListView.sortReportComponents(report.getReportElements(), "TABLE");
			if (drilldownOption != null && drilldownOption.length() > 0) {
				try {
					HashMap drilldownOptionMap = XmwUtils.parseKeyValueMap(drilldownOption);
					firstFieldName = (String) drilldownOptionMap.get("FIRST_FIELD_NAME");
					firstFieldType = (String) drilldownOptionMap.get("FIRST_FIELD_TYPE");
					firstFieldOrder = (String) drilldownOptionMap.get("FIRST_FIELD_ORDER");

					// When the name matches more than one position, the last one wins.
					for (int rpsIdx = 0; rpsIdx < rpElementList.size(); rpsIdx++)
						if (rpElementList.get(rpsIdx).equals(firstFieldName))
							firstFieldIndex = rpsIdx;

				} catch (Exception ex) {
				}
			}
		}

		@Override
		public int compare(ReportRow arg0, ReportRow arg1) {
			// Uses the first non-null raw row of each side, so a row sorts on whichever column's
			// data it has.
			ArrayList rd0 = pickGoodRawData(arg0.firstRawData, arg0.secondRawData, arg0.thirdRawData);
			ArrayList rd1 = pickGoodRawData(arg1.firstRawData, arg1.secondRawData, arg1.thirdRawData);
			// With a sort field set, rows lacking all raw data go after rows that have it, and two
			// such rows fall back to key order; for example rd0 null and rd1 present returns 1.
			if (firstFieldIndex > -1 && (rd0 == null || rd1 == null))
				return rd0 == null ? (rd1 == null ? arg0.key.compareTo(arg1.key) : 1) : -1;
			if (firstFieldIndex > -1) {
				// Cells that both parse as numbers compare numerically, others as strings.
				String val0 = (String) rd0.get(firstFieldIndex);
				String val1 = (String) rd1.get(firstFieldIndex);
				// DESC swaps the arguments to reverse the order; any other value, including a
				// missing one, sorts ascending.
				if ("DESC".equals(firstFieldOrder))
					return AppUtils.compareNumbersOrText(val1, val0);
				else
					return AppUtils.compareNumbersOrText(val0, val1);
			} else
				return arg0.key.compareTo(arg1.key);
		}
	}

	/**
	 * A failed column only releases its slot in the progress count, leaving that column's previous
	 * values in place.
	 */
	@Override
	public void postFailed(DrateTorPost callerPost, final String context, String errorText) {
		// Dismisses the shared dialog only when the last outstanding request has reported back;
		// the check stops the count from going below zero.
		if (loaderCount > 0) {
			loaderCount--;
			if (loaderCount == 0) {
				prog.dismiss();
				prog = null;
			}
		}
	}

	/**
	 * Merges the response into the column named by its context, re-sorts all rows into a new list
	 * and refreshes the list; an unknown context returns before the refresh.
	 */
	@Override
	public void postSuccess(DrateTorPost callerPost, final String context, final ReportPostResponse response) {
		if (loaderCount > 0) {
			loaderCount--;
			if (loaderCount == 0) {
				prog.dismiss();
				prog = null;
			}
		}
		System.out.println("Received Server Response in postSuccess for context = " + context);
		if (context.equalsIgnoreCase("fetchFirstColumnData")) {
			firstResponse = response;
			// The merge and the sort share one lock on dataSet so a sorted snapshot never mixes
			// half-merged rows.
			synchronized (dataSet) {
				addFirstSetData(firstResponse);
				ArrayList rowSetArrList = new ArrayList(dataSet.values());
				Collections.sort(rowSetArrList, new ReportRowComparator());
				sortedList = rowSetArrList;
			}
		} else if (context.equalsIgnoreCase("fetchSecondColumnData")) {
			secondResponse = response;
			synchronized (dataSet) {
				addSecondSetData(secondResponse);
				ArrayList rowSetArrList = new ArrayList(dataSet.values());
				Collections.sort(rowSetArrList, new ReportRowComparator());
				sortedList = rowSetArrList;
			}
		} else if (context.equalsIgnoreCase("fetchThirdColumnData")) {
			thirdResponse = response;
			synchronized (dataSet) {
				addThirdSetData(thirdResponse);
				ArrayList rowSetArrList = new ArrayList(dataSet.values());
				Collections.sort(rowSetArrList, new ReportRowComparator());
				sortedList = rowSetArrList;
			}
		} else
			return;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends the column's post under its context and returns the header text FROM_DATE and TO_DATE
	 * joined by a line break. The dialog is created only when none is showing, and each call adds
	 * one to loaderCount so the dialog stays up until every sent request has answered.
	 */
	String fetchColumnData(DrateTorPost drateTor, String fetchContext) {
		if (prog == null) {
			prog = new XMWProgressDialog(activity);
			prog.show();
		}
		loaderCount++;
		System.out.println("Calling fetchColumnData for context = " + fetchContext);
		ReportRequest service = new ReportRequest(drateTor, fetchContext, this);
		service.sendReport(activity);
		serviceMap.put(fetchContext, service);
		String dfpPdata = drateTor.getPostData().get("FROM_DATE") + "\r\n" + drateTor.getPostData().get("TO_DATE");
		System.out.println("column header = " + dfpPdata);
		return dfpPdata;
	}

	/**
	 * Writes a column's title into the line0 row and its second text into the totalAmountN view of
	 * line1, finding both by tag inside headerRowContainer, which drawTableHeaderRow must have
	 * set.
	 */
	void setColumnHeader(int colIndex, String headerA, String headerB) {
		LinearLayout headerRow = headerRowContainer;
		View row0 = headerRow.findViewWithTag("line0");
		View row1 = headerRow.findViewWithTag("line1");
		// The totals line is hidden on each call; its text is still updated.
		row1.setVisibility(View.GONE);
		LinearLayout column = (LinearLayout) row0.findViewWithTag("column" + colIndex);
		TextView header = (TextView) column.findViewWithTag("columnTitle" + colIndex);
		column = (LinearLayout) row1.findViewWithTag("column" + colIndex);
		TextView total = (TextView) column.findViewWithTag("totalAmount" + colIndex);

		header.setText(headerA);
		total.setText(headerB);
		header.invalidate();
		total.invalidate();
	}

	/**
	 * Fills column 0 with the first table element's heading and a fixed two-line summary label.
	 */
	void setZeroColumnHeader() {
		LinearLayout headerRow = headerRowContainer;
		View row0 = headerRow.findViewWithTag("line0");
		View row1 = headerRow.findViewWithTag("line1");

		LinearLayout column = (LinearLayout) row0.findViewWithTag("column0");
		TextView header = (TextView) column.findViewWithTag("columnTitle0");
		column = (LinearLayout) row1.findViewWithTag("column0");
		TextView total = (TextView) column.findViewWithTag("totalAmount0");
		header.setText(zeroColumnHeading());
		total.setText("Summary" + "\r\n" + "(In Lacs)");
	}

	/**
	 * First sets every existing row's first value to 0.0 and clears its raw data, so a key missing
	 * from the new response shows zero instead of stale data. For example existing rows A and B
	 * with response rows B,7 and C,3 leave A at 0.0, B at 7, and add C with the other two columns
	 * at 0.0.
	 */
	void addFirstSetData(ReportPostResponse response) {
		for (String key : dataSet.keySet()) {
			ReportRow reportRow = dataSet.get(key);
			if (reportRow != null) {
				reportRow.firstValue = "0.0";
				reportRow.firstRawData = null;
			}
		}

		ArrayList<ArrayList<String>> tableData = response.getTableData();
		for (ArrayList<String> tableRow : tableData) {
			String key = tableRow.get(0);
			ReportRow reportRow = dataSet.get(key);
			if (reportRow == null) {
				reportRow = new ReportRow();
				reportRow.firstValue = "0.0";
				reportRow.secondValue = "0.0";
				reportRow.thirdValue = "0.0";
				reportRow.firstRawData = null;
				reportRow.secondRawData = null;
				reportRow.thirdRawData = null;
				dataSet.put(key, reportRow);
			}
			reportRow.firstValue = tableRow.get(1);
			// The note is shared across columns, so whichever response merges last sets it; rows
			// with only two cells get an empty note.
			reportRow.note = tableRow.size() > 2 ? tableRow.get(2) : "";
			reportRow.key = key;
			// The response row is kept as the raw data for drill-down and sorting.
			reportRow.firstRawData = tableRow;
		}
	}

	/**
	 * Same merge as the first column, writing only the second value and raw data.
	 */
	void addSecondSetData(ReportPostResponse response) {
		for (String key : dataSet.keySet()) {
			ReportRow reportRow = dataSet.get(key);
			if (reportRow != null) {
				reportRow.secondValue = "0.0";
				reportRow.secondRawData = null;
			}
		}

		ArrayList<ArrayList<String>> tableData = response.getTableData();
		for (ArrayList<String> tableRow : tableData) {
			String key = tableRow.get(0);
			ReportRow reportRow = dataSet.get(key);
			if (reportRow == null) {
				reportRow = new ReportRow();
				reportRow.firstValue = "0.0";
				reportRow.secondValue = "0.0";
				reportRow.thirdValue = "0.0";
				reportRow.firstRawData = null;
				reportRow.secondRawData = null;
				reportRow.thirdRawData = null;
				dataSet.put(key, reportRow);
			}
			reportRow.secondValue = tableRow.get(1);
			reportRow.note = tableRow.size() > 2 ? tableRow.get(2) : "";
			reportRow.key = key;
			reportRow.secondRawData = tableRow;
		}
	}

	/**
	 * Same merge as the first column, writing only the third value and raw data.
	 */
	void addThirdSetData(ReportPostResponse response) {
		for (String key : dataSet.keySet()) {
			ReportRow reportRow = dataSet.get(key);
			if (reportRow != null) {
				reportRow.thirdValue = "0.0";
				reportRow.thirdRawData = null;
			}
		}

		ArrayList<ArrayList<String>> tableData = response.getTableData();
		for (ArrayList<String> tableRow : tableData) {
			String key = tableRow.get(0);
			ReportRow reportRow = dataSet.get(key);
			if (reportRow == null) {
				reportRow = new ReportRow();
				reportRow.firstValue = "0.0";
				reportRow.secondValue = "0.0";
				reportRow.thirdValue = "0.0";
				reportRow.firstRawData = null;
				reportRow.secondRawData = null;
				reportRow.thirdRawData = null;
				dataSet.put(key, reportRow);
			}
			reportRow.thirdValue = tableRow.get(1);
			reportRow.note = tableRow.size() > 2 ? tableRow.get(2) : "";
			reportRow.key = key;
			reportRow.thirdRawData = tableRow;
		}
	}

	// Returns the first of the given raw rows that is not null
	ArrayList pickGoodRawData(ArrayList rd1, ArrayList rd2, ArrayList rd3) {
		if (rd1 == null) {
			if (rd2 == null) {
				return rd3;
			} else
				return rd2;
		} else
			return rd1;
	}

	/**
	 * Inflates the header layout into a weighted table row, then fills all four header columns;
	 * headerRowContainer must be assigned before the set*Header calls, which look up views inside
	 * it.
	 */
	protected void drawTableHeaderRow(XMWTableLayout tableLayout) {
		TableRow headerRow = new XMWTableRow(activity);

		headerRowContainer = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.xmw_custom_report_table_header,
				null);
		TableRow.LayoutParams rowParamz = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT,
				1.0f);
		rowParamz.rightMargin = 2;
		rowParamz.bottomMargin = 2;
		headerRow.addView(headerRowContainer, rowParamz);

		tableLayout.addView(headerRow);

		setZeroColumnHeader();
		setColumnHeader(1, firstColumnText, "0.0");
		setColumnHeader(2, secondColumnText, "0.0");
		setColumnHeader(3, thirdColumnText, "0.0");
	}

	/**
	 * Reads the TOTAL_AMT entry from the response's header data.
	 */
	String totalHeaderValue(ReportPostResponse response) {
		return (String) response.getHeaderData().get("TOTAL_AMT");
	}
}
