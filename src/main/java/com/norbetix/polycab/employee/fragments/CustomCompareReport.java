/*
 * Shows a four-column comparison list: a row label and one value from each of three separately
 * posted report requests, each post carrying its own FROM_DATE and TO_DATE. onCreateView sends the
 * three requests through fetchColumnData. Each postSuccess callback is identified by its context
 * string. It merges that column's table into dataSet by row label, re-sorts the rows into
 * sortedList and writes the column total into the header. A search box filters sortedList into
 * sortedListFiltered, and RowAdapter draws whichever list getDisplayList returns. Tapping a row,
 * or the totals line once all three columns have loaded, builds three new posts from the row's raw
 * data and opens another instance of this fragment on top.
 */
package com.norbetix.polycab.employee.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.form.Form;
import app.remote.codec.JsonCodec;
import app.remote.codec.ReportListener;
import app.remote.codec.ReportRequest;
import app.report.Report;
import app.report.ReportElement;
import app.util2.XmwUtils;
import app.util.AppUtils;

import com.norbetix.calendarview.DateRangePickerDialog;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWEditText;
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

/**
 * Implements ReportListener so that the ReportRequest objects built in fetchColumnData call back
 * into postSuccess and postFailed on this fragment.
 */
@Keep
public class  CustomCompareReport  extends XMWFragment implements
		ReportListener 
		{
	/**
	 * Each flag turns true on the first successful response for its column and is never reset. The
	 * closing block of postSuccess therefore runs only once all three columns have answered at
	 * least once, and after that on every response.
	 */
	boolean flagFirstRequest;
	boolean flagSecondRequest;
	boolean flagThirdRequest;

	public XMWActivity activity;
	LinearLayout headerRowContainer;
	XMWTableLayout tableLayout;
	ListView reportListView;
	XMWLinearLayout headerLayout;
	RowAdapter listAdapter;
	/**
	 * Maps each row label to its RowData, so a label that appears in several responses shares one
	 * row; this is how the three columns line up. Rows are never removed, only zeroed when a newer
	 * response lacks them.
	 */
	HashMap dataSet;
	/**
	 * All RowData values of dataSet, rebuilt and re-sorted after each response; null until the
	 * first response arrives, when the adapter shows no rows.
	 */
	ArrayList sortedList = null;
	/**
	 * Subset of sortedList matching the search text; null when the search box is empty.
	 */
	ArrayList sortedListFiltered = null;
	public View rootView;
	static String TAG = "CustomCompareReport";
	// Store any drill down data in a hashmap.
	HashMap forwardedDataDisplay;
	/**
	 * Values copied into every drill-down post before the date fields; the ddColumn methods add
	 * forwarded fields to it and it is handed on to child fragments.
	 */
	HashMap forwardedDataPost;
	/**
	 * Holds the last ReportRequest sent for each context string; refetching a column replaces its
	 * entry.
	 */
	HashMap serviceMap = new HashMap();
	/**
	 * Points at sortedList once all three columns have loaded and is used for the no-records
	 * check.
	 */
	ArrayList sortedListOriginalCopy = null;

	/**
	 * Column title text, two short dates on separate lines, set when the request is sent rather
	 * than when it answers.
	 */
	String firstColumnText;
	String secondColumnText;
	String thirdColumnText;
	/**
	 * Latest response per column; firstResponse also decides which report definition getDotReport
	 * looks up.
	 */
	ReportPostResponse firstResponse;
	ReportPostResponse secondResponse;
	ReportPostResponse thirdResponse;
	/**
	 * Posts that produce the three columns. The date picker writes new FROM_DATE and TO_DATE
	 * values into them before refetching, and drill-down copies their dates.
	 */
	DrateTorPost firstFormPost;
	DrateTorPost secondFormPost;
	DrateTorPost thirdFormPost;
	Toolbar toolbar;
	Form drateTor;
	/**
	 * dd/MM/yyyy format shared by parsing the posts' dates and formatting picked ranges; it is
	 * created in onCreateView, so the date methods need the view to exist first.
	 */
	SimpleDateFormat simpleDateFormat;

	/**
	 * The form and the three posts travel as JSON strings and the forwarded maps as Serializable
	 * values, so onCreate must decode them under the same keys used here.
	 */
	public static CustomCompareReport newInstance(String drateTorString,
			HashMap<String, Object> forwardedDataDisplay,
			HashMap<String, Object> forwardedDataPost, String firstFormPost,
			String secondFormPost, String thirdFormPost) {

		CustomCompareReport detailFragment = new CustomCompareReport();
		Bundle args = new Bundle();
		args.putString("DOT_FORM_STRING", drateTorString);
		args.putSerializable("forwardedDataDisplay",
				forwardedDataDisplay);
		args.putSerializable("forwardedDataPost",
				forwardedDataPost);
		args.putString("firstFormPost", firstFormPost);
		args.putString("secondFormPost", secondFormPost);
		args.putString("thirdFormPost", thirdFormPost);
		detailFragment.setArguments(args);

		return detailFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (XMWActivity) getActivity();
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

		// Init the standard action bar.
		setHasOptionsMenu(true);

		// The fragment must be created through newInstance, because onCreateView reads all three
		// decoded posts.
		if (getArguments() != null) {
			String drateTorString = getArguments().getString(
					"DOT_FORM_STRING");
			this.forwardedDataDisplay = (HashMap) getArguments()
					.getSerializable("forwardedDataDisplay");
			this.forwardedDataPost = (HashMap) getArguments().getSerializable(
					"forwardedDataPost");
			// A JSONException stops decoding at the failing string, so every field decoded after
			// it stays null; the error is only printed.
			try {
				this.drateTor = (Form) JsonCodec
						.decode(new JSONObject(drateTorString));
				this.firstFormPost = (DrateTorPost) JsonCodec
						.decode(new JSONObject(getArguments().getString(
								"firstFormPost")));
				this.secondFormPost = (DrateTorPost) JsonCodec
						.decode(new JSONObject(getArguments().getString(
								"secondFormPost")));
				this.thirdFormPost = (DrateTorPost) JsonCodec
						.decode(new JSONObject(getArguments().getString(
								"thirdFormPost")));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutResourceId(), container, false);
		simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// Order matters: initGraphicsComponents must create headerLayout, tableLayout and the
		// adapter before the fetches, the headline and the search box use them. drawTableHeaderRow
		// comes after the fetches because it reads the column texts they return.
		initGraphicsComponents();
		this.dataSet = new HashMap();

		// Request the data of the three columns; each call returns the column header text.
		this.firstColumnText = this.fetchColumnData(this.firstFormPost,
				"fetchFirstColumnData");
		this.secondColumnText = this.fetchColumnData(this.secondFormPost,
				"fetchSecondColumnData");
		this.thirdColumnText = this.fetchColumnData(this.thirdFormPost,
				"fetchThirdColumnData");

		// Draw any header components.
		ClientConstants.COMPONET_DRAW.addHeadline(this.activity,
				headerLayout, this.getDotReport().getScreenHeader());

		// Need to add optional search function above table.
        this.addSearchControl();

		// Place the table column header.
        this.drawTableHeaderRow(tableLayout);

        this.activity.getSupportActionBar().setTitle("");

		return rootView;
	}


	/**
	 * Adds a search box at the end of headerLayout. After the first column loads, postSuccess
	 * clears headerLayout and calls this again, so a box with empty text replaces the old one and
	 * any typed search is dropped.
	 */
	private void addSearchControl() {
		int margin = (int) activity.getResources().getDimension(
				R.dimen.left_right_margin);

		int padding = (int) activity.getResources().getDimension(
				R.dimen.left_right_margin);

		int bottomMargin =  (int) activity.getResources().getDimension(
				R.dimen.input_box_bottom_margin);
		int classLabelDiff = (int) activity.getResources().getDimension(
				R.dimen.label_input_box_difference);
		int paddingLeft = (int) activity.getResources().getDimension(
				R.dimen.padding_left_edit_text);

		int height =  (int) activity.getResources().getDimension(R.dimen.input_box_height);

		// The height comes from the input box dimension and the width fills the parent; the bottom
		// margin is a fixed 10 pixels rather than a resource value.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,height );
		params.setMargins(margin, margin, margin,10);


		XMWEditText searchControl = new XMWEditText(activity);
		searchControl.setBackgroundColor(ContextCompat.getColor(activity,R.color.background_add_from_catalogue));
		searchControl.setHint("Search");
		searchControl.setHintTextColor(ContextCompat.getColor(activity, R.color.back));
		searchControl.setTextColor(ContextCompat.getColor(activity, R.color.back));
		searchControl.setLayoutParams(params);
		headerLayout.addView(searchControl);
		AppUtils.focusAtEnd(searchControl);

		searchControl.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The search is case-insensitive and trimmed. Each field is tested both with and
				// without commas, so "1234" finds "1,234" and "1,2" still matches. It filters
				// sortedList as it stands now; when a second or third column response rebuilds sortedList,
				// sortedListFiltered keeps its old rows until the text changes.
				if (!s.toString().trim().equals("") && sortedList != null) {
					// Rebuilt from scratch on every change, keeping sortedList's sorted order.
					sortedListFiltered = new ArrayList();
					for (int i = 0; i < sortedList.size(); i++) {
						RowData rowData = (RowData) sortedList.get(i);
						String label = rowData.label;
						String firstValue = rowData.firstValue;
						String secondValue = rowData.secondValue;
						String thirdValue = rowData.thirdValue;
						label = label.replace(",","");
						firstValue = firstValue.replace(",","");
						secondValue = secondValue.replace(",","");
						thirdValue = thirdValue.replace(",","");
						if (label.toLowerCase().contains(s.toString().toLowerCase().trim())
								||  firstValue.toLowerCase().contains(s.toString().toLowerCase().trim())
								||  secondValue.toLowerCase().contains(s.toString().toLowerCase().trim())
								||  thirdValue.toLowerCase().contains(s.toString().toLowerCase().trim())
								||  rowData.label.toLowerCase().contains(s.toString().toLowerCase().trim())
								||  rowData.firstValue.toLowerCase().contains(s.toString().toLowerCase().trim())
								||  rowData.secondValue.toLowerCase().contains(s.toString().toLowerCase().trim())
								||  rowData.thirdValue.toLowerCase().contains(s.toString().toLowerCase().trim())
								) {
							sortedListFiltered.add(rowData);
						}
					}
				} else {
					// An empty search shows the whole list again.
					sortedListFiltered = null;
				}

				// An empty match list still makes getDisplayList fall back to sortedList, so a
				// search with no hits shows every row.
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	/**
	 * The layout must contain views with the ids reportListView, tableLayout and headerLayout,
	 * which initGraphicsComponents looks up.
	 */
	public int getLayoutResourceId() {
		return R.layout.xmw_simple_report_screen_listview;
	}

	void initGraphicsComponents() {
		this.reportListView = (ListView) rootView
				.findViewById(R.id.reportListView);
		this.tableLayout = (XMWTableLayout) rootView
				.findViewById(R.id.tableLayout);
		this.headerLayout = (XMWLinearLayout) rootView
				.findViewById(R.id.headerLayout);

		this.listAdapter = new RowAdapter();
		this.reportListView.setAdapter(this.listAdapter);
	}

	/**
	 * Returns the first non-null list in argument order, or null when all three are null. Callers
	 * pass a column's own raw row first so that column prefers its own data. For example, with
	 * firstRawData null and secondRawData set, pickGoodRawData(first, second, third) returns
	 * secondRawData.
	 */
	ArrayList pickGoodRawData(ArrayList firstTry, ArrayList secondTry, ArrayList thirdTry) {
		if (firstTry == null) {
			if (secondTry == null) {
				return thirdTry;
			}
			return secondTry;
		}
		return firstTry;
	}

	/**
	 * Builds a row label from the first two cells: ["All", "X"] gives "All", ["A"] gives "A",
	 * ["A", "B"] gives "A-B" and ["A", ""] gives "A". A null or empty list gives "". Cells 0 and 1
	 * must be Strings.
	 */
	String firstColumnRowValue(ArrayList listData) {
		if (listData != null && listData.size() > 0) {
			if (((String) listData.get(0)).equalsIgnoreCase("All")
					|| listData.size() == 1)
				return (String) listData.get(0);
			else if (listData.size() <= 1) {
				return "";
			} else if (((String) listData.get(1)).length() > 0) {
				return (String) listData.get(0) + "-" + (String) listData.get(1);
			}
			return (String) listData.get(0);
		}
		return "";
	}

	/**
	 * Merges the first column's response into dataSet. Resetting the column first means a label
	 * missing from the new response keeps its row but shows "0.0" and has no first raw row, while
	 * the other two columns stay untouched. If one response has the same label twice, only the
	 * later row's value is kept. Each row needs at least four cells, since the value is cell 3.
	 */
	void addFirstSetData(ReportPostResponse response) {
		ArrayList vector = response.getTableData();
		// Loop through the response and add its data into the data table.
		// First, mark every existing line to be old data.
		for (String key : (Set<String>) this.dataSet.keySet()) {
			RowData rowData = (RowData) this.dataSet.get(key);
			if (rowData != null) {
				rowData.firstValue = "0.0";
				rowData.firstRawData = null;
			}
		}
		for (int i = 0; i < vector.size(); i++) {
			String label;
			ArrayList listData = (ArrayList) vector.get(i);
			String yearmonth = "";
			// For this report id, the label is cell 0 and cell 1 joined by a dash even when cell 1
			// is empty, so ["A", ""] becomes "A-" here but "A" through firstColumnRowValue.
			// reportId must already be set, and postSuccess sets it before calling this.
			if (this.reportId.equals("DR_BU_SALES_CUSTOMER_WISE_V2")) {
				if (((String) listData.get(0)).equals("All")) {
					label = (String) listData.get(0);
				} else {
					label = (String) listData.get(0) + "-"
							+ (String) listData.get(1);
				}
			} else {
				label = this.firstColumnRowValue(listData);
			}

			RowData rowData = (RowData) this.dataSet.get(label);
			// A label new to dataSet starts with "0.0" in all three columns, so columns that never
			// mention it still show a number.
			if (rowData == null) {
				rowData = new RowData();
				rowData.firstValue = "0.0";
				rowData.secondValue = "0.0";
				rowData.thirdValue = "0.0";
				rowData.firstRawData = null;
				rowData.secondRawData = null;
				rowData.thirdRawData = null;
				this.dataSet.put(label, rowData);
			}
			rowData.firstValue = (String) listData.get(3);// column 3
			// yearmonth is never assigned anything but "", so note is always empty.
			rowData.note = yearmonth;
			rowData.label = label;
			rowData.firstRawData = listData;
		}
	}

	/**
	 * Same merge as addFirstSetData but for the second value and raw row. The three add methods
	 * must keep identical label rules, or one label could split into two rows.
	 */
	void addSecondSetData(ReportPostResponse response) {
		ArrayList vector = response.getTableData();
		// Loop through the response and add its data into the data table.
		// First, mark every existing line to be old data.
		for (String key : (Set<String>) this.dataSet.keySet()) {
			RowData rowData = (RowData) this.dataSet.get(key);
			if (rowData != null) {
				rowData.secondValue = "0.0";
				rowData.secondRawData = null;
			}
		}
		for (int i = 0; i < vector.size(); i++) {
			String label;
			ArrayList listData = (ArrayList) vector.get(i);
			String yearmonth = "";
			if (this.reportId.equals("DR_BU_SALES_CUSTOMER_WISE_V2")) {
				if (((String) listData.get(0)).equals("All")) {
					label = (String) listData.get(0);
				} else {
					label = (String) listData.get(0) + "-"
							+ (String) listData.get(1);
				}
			} else {
				label = this.firstColumnRowValue(listData);
			}

			RowData rowData = (RowData) this.dataSet.get(label);
			if (rowData == null) {
				rowData = new RowData();
				rowData.firstValue = "0.0";
				rowData.secondValue = "0.0";
				rowData.thirdValue = "0.0";
				rowData.firstRawData = null;
				rowData.secondRawData = null;
				rowData.thirdRawData = null;
				this.dataSet.put(label, rowData);
			}
			rowData.secondValue = (String) listData.get(3);// column 3
			rowData.note = yearmonth;
			rowData.label = label;
			rowData.secondRawData = listData;
		}
	}

	/**
	 * Same merge as addFirstSetData but for the third value and raw row, with the same label
	 * rules.
	 */
	void addThirdSetData(ReportPostResponse response) {
		ArrayList vector = response.getTableData();
		// Loop through the response and add its data into the data table.
		// First, mark every existing line to be old data.
		for (String key : (Set<String>) this.dataSet.keySet()) {
			RowData rowData = (RowData) this.dataSet.get(key);
			if (rowData != null) {
				rowData.thirdValue = "0.0";
				rowData.thirdRawData = null;
			}
		}
		for (int i = 0; i < vector.size(); i++) {
			String label;
			ArrayList listData = (ArrayList) vector.get(i);
			String yearmonth = "";
			if (this.reportId.equals("DR_BU_SALES_CUSTOMER_WISE_V2")) {
				if (((String) listData.get(0)).equals("All")) {
					label = (String) listData.get(0);
				} else {
					label = (String) listData.get(0) + "-"
							+ (String) listData.get(1);
				}
			} else {
				label = this.firstColumnRowValue(listData);
			}

			RowData rowData = (RowData) this.dataSet.get(label);
			if (rowData == null) {
				rowData = new RowData();
				rowData.firstValue = "0.0";
				rowData.secondValue = "0.0";
				rowData.thirdValue = "0.0";
				rowData.firstRawData = null;
				rowData.secondRawData = null;
				rowData.thirdRawData = null;
				this.dataSet.put(label, rowData);
			}
			rowData.thirdValue = (String) listData.get(3); // column 3
			rowData.note = yearmonth;
			rowData.label = label;
			rowData.thirdRawData = listData;
		}
	}

	/**
	 * Reads TOTAL_AMT from the response's header data for the column total; any exception while
	 * reading it yields "N/A".
	 */
	String totalHeaderValue(ReportPostResponse response) {
		try {
			return (String) response.getHeaderData().get("TOTAL_AMT");
		} catch (Exception e) {
			return "N/A";
		}
	}

	/**
	 * Filtered rows win only when there is at least one; otherwise this returns sortedList, which
	 * is null before the first response.
	 */
	public ArrayList<RowData> getDisplayList() {
		if (this.sortedListFiltered != null && this.sortedListFiltered.size() > 0) return this.sortedListFiltered;
		return sortedList;
	}

	/**
	 * Every row is clickable exactly when the report definition currently found by getDotReport
	 * allows drill-down.
	 */
	boolean clickable(int rowPosition) {
		Report dotReport = this.getDotReport();
		return dotReport.isDrilldown();

	}

	/**
	 * Reads getDisplayList on every call, so calling notifyDataSetChanged after swapping
	 * sortedList or sortedListFiltered is enough to redraw.
	 */
	class RowAdapter extends BaseAdapter {
		public RowAdapter() {
			super();
		}

		/**
		 * The row layout must hold views tagged column0 to column3, each containing a TextView
		 * tagged columnTitle0 to columnTitle3; values are shown as the received strings.
		 */
		void bindRow(LinearLayout layout, RowData rowData) {
			Log.d(TAG, ": " + rowData.label + " : " + rowData.firstValue
					+ " : " + rowData.secondValue + " : " + rowData.thirdValue);

			((TextView) layout.findViewWithTag("column0").findViewWithTag("columnTitle0")).setText(rowData.label);
			((TextView) layout.findViewWithTag("column1").findViewWithTag("columnTitle1")).setText(rowData.firstValue);
			((TextView) layout.findViewWithTag("column2").findViewWithTag("columnTitle2")).setText(rowData.secondValue);
			((TextView) layout.findViewWithTag("column3").findViewWithTag("columnTitle3")).setText(rowData.thirdValue);
		}

		public int getCount() {
			if (getDisplayList() != null)
				return getDisplayList().size();
			return 0;
		}

		public Object getItem(int position) {
			Object item = getDisplayList().get(position);
			return item;
		}

		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() {
			return 1;
		}

		public int getItemViewType(int position) {
			return 0;
		}

		/**
		 * Recycled row views are rebound on each call. The click listener looks the row up again
		 * by position at click time, so it acts on whatever the display list holds then. Rows
		 * labelled "All" never drill down. Any exception while binding is printed and the view is
		 * returned as it is.
		 */
		public View getView(final int position, View convertView,
				ViewGroup viewGroup) {
			View rowView;
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(R.layout.xmw_custom_report_table_row, null);
			} else {
				rowView = convertView;
			}

			try {
				RowData rowData = (RowData) getDisplayList().get(position);
				LinearLayout container = (LinearLayout) rowView;
				bindRow(container, rowData);

				container.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if (clickable(position)) {
							RowData rowData = (RowData) getDisplayList().get(position);
							String item = rowData.label;
							if (!item.equals("All"))
								handleDrilldown(position);
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return rowView;
		}
	}

	/**
	 * Opens a new instance of this fragment for the tapped row. Each column's post is built from
	 * that column's own raw row when present, else from another column's. A label missing from one
	 * column therefore still drills down with the other columns' field values but that column's
	 * own dates. The child is added over menu_detail_container and pushed on the back stack under
	 * a timestamp name.
	 */
	void handleDrilldown(int position) {
		if (this.forwardedDataDisplay == null)
			this.forwardedDataDisplay = new HashMap();
		if (this.forwardedDataPost == null)
			this.forwardedDataPost = new HashMap();

		RowData rowData = (RowData) this.getDisplayList().get(position);
		try {
			// choose the first raw data which is not null at all....
			ArrayList resourceState1 = this.pickGoodRawData(rowData.firstRawData, rowData.secondRawData, rowData.thirdRawData);
			DrateTorPost formPost1 = ddColumnDrateTorPost(this.firstFormPost, position, resourceState1);
			ArrayList resourceState2 = this.pickGoodRawData(rowData.secondRawData, rowData.firstRawData, rowData.thirdRawData);
			DrateTorPost formPost2 = ddColumnDrateTorPost(this.secondFormPost, position, resourceState2);
			ArrayList resourceState3 = this.pickGoodRawData(rowData.thirdRawData, rowData.firstRawData, rowData.secondRawData);
			DrateTorPost formPost3 = ddColumnDrateTorPost(this.thirdFormPost, position, resourceState3);
			// The child gets the same form and the forwarded maps that ddColumnDrateTorPost just
			// filled, so forwarded fields carry into deeper drill-downs.
			final CustomCompareReport fragment = newInstance(
					JsonCodec.encode(this.drateTor).toString(),
					this.forwardedDataDisplay, this.forwardedDataPost,
					JsonCodec.encode(formPost1).toString(),
					JsonCodec.encode(formPost2).toString(),
					JsonCodec.encode(formPost3).toString());

			this.activity.
					getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
					.add(R.id.menu_detail_container, fragment)
					.addToBackStack("" + System.currentTimeMillis()).commit();
		} catch (Exception ex) {
			// Any failure while building or encoding the posts ends in a short toast and no
			// navigation.
			Toast.makeText(this.activity, "Unable to open the details", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the same three posts and child fragment as handleDrilldown, but any failure is
	 * swallowed without a toast.
	 */
	void handleDrilldownRefresh(int position) {

		if (this.forwardedDataDisplay == null)
			this.forwardedDataDisplay = new HashMap();
		if (this.forwardedDataPost == null)
			this.forwardedDataPost = new HashMap();

		RowData rowData = (RowData) this.getDisplayList().get(position);
		try {
			ArrayList triple = this.pickGoodRawData(rowData.firstRawData,
					rowData.secondRawData, rowData.thirdRawData);
			DrateTorPost firstDrateTorPost = ddColumnDrateTorPost(
					this.firstFormPost, position, triple);
			triple = this.pickGoodRawData(rowData.secondRawData,
					rowData.firstRawData, rowData.thirdRawData);
			DrateTorPost secondDrateTorPost = ddColumnDrateTorPost(
					this.secondFormPost, position, triple);
			triple = this.pickGoodRawData(rowData.thirdRawData,
					rowData.firstRawData, rowData.secondRawData);
			DrateTorPost thirdDrateTorPost = ddColumnDrateTorPost(
					this.thirdFormPost, position, triple);

			final CustomCompareReport fragment = newInstance(
					JsonCodec.encode(this.drateTor).toString(),
					this.forwardedDataDisplay, this.forwardedDataPost,
					JsonCodec.encode(firstDrateTorPost).toString(),
					JsonCodec.encode(secondDrateTorPost).toString(),
					JsonCodec.encode(thirdDrateTorPost).toString());

			this.activity.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
					.add(R.id.menu_detail_container, fragment)
					.addToBackStack("" + System.currentTimeMillis()).commit();
		} catch (Exception ex) {
		}
	}

	/**
	 * View report id of the most recent response from any column; the add methods compare it to
	 * choose the label rule, so it must be set before they run.
	 */
	String reportId;

	/**
	 * Orders rows by the sort field named in the report's drill-down option, or by label when that
	 * field cannot be resolved. A new comparator is built for each sort, so it reads the report
	 * definition current at that moment.
	 */
	class RowComparator implements Comparator<RowData> {
		int sortColumnIndex = -1;
		String sortColumnFieldName = "";
		String sortColumnFieldType = "";
		String sortColumnFieldOrder = "";

		RowComparator() {
			int compareIndex = -1;
			Report dotReport = getDotReport();
			// The drill-down option is parsed as a key-value map: FIRST_FIELD_NAME picks the field
			// and FIRST_FIELD_ORDER the direction.
			String sortcolumninfo = dotReport.getDrilldownOption();
			ArrayList vectorFormFields = SimpleDotReportListView
					.sortReportComponents(dotReport.getReportElements(), "TABLE");
			// parse the string to see if sortcolumn is defined.
			if (sortcolumninfo != null && sortcolumninfo.length() > 0) {
				try {
					HashMap hashMapSortCol = XmwUtils.parseKeyValueMap(sortcolumninfo);
					this.sortColumnFieldName = (String) hashMapSortCol.get("FIRST_FIELD_NAME");
					this.sortColumnFieldType = (String) hashMapSortCol.get("FIRST_FIELD_TYPE");
					this.sortColumnFieldOrder = (String) hashMapSortCol.get("FIRST_FIELD_ORDER");
					// The index is the field's place in the TABLE-sorted element list, which is
					// also its cell index in the raw rows. A missing FIRST_FIELD_NAME is null and
					// matches nothing, and a parse error is ignored; both leave the index at -1.
					for (int i = 0; i < vectorFormFields.size(); i++) {
						if (vectorFormFields.get(i).equals(this.sortColumnFieldName))
							compareIndex = i;
					}
				} catch (Exception e) {
				}
			}

			this.sortColumnIndex = compareIndex;
		}

		public int compare(RowData o1, RowData o2) {
			String item1, item2;
			ArrayList o1Data, o2Data;
			// Sort values come from the first non-null raw row, preferring the first column's.
			o1Data = pickGoodRawData(o1.firstRawData, o1.secondRawData,
					o1.thirdRawData);
			o2Data = pickGoodRawData(o2.firstRawData, o2.secondRawData,
					o2.thirdRawData);
			// Values that both parse as numbers compare numerically, others as strings. The order
			// is descending only when the order field is "DESC".
			if (this.sortColumnIndex > -1) {
				item1 = (String) o1Data.get(this.sortColumnIndex);
				item2 = (String) o2Data.get(this.sortColumnIndex);
				if ("DESC".equals(this.sortColumnFieldOrder)) {
					return AppUtils.compareNumbersOrText(item2, item1);
				} else {
					return AppUtils.compareNumbersOrText(item1, item2);
				}
			} else {
				// The label fallback uses case-sensitive String.compareTo, so "b" sorts after "C".
				return o1.label.compareTo(o2.label);
			}
		}
	}

	/**
	 * Inflates the two-line header, line0 for titles and line1 for totals, into one table row with
	 * zero width and weight 1 so it fills the row. It then shows the label heading, "All" and
	 * "0.0" totals until responses arrive. headerRowContainer must be set here before
	 * setZeroColumnHeader, setColumnHeader or postSuccess use it.
	 */
	protected void drawTableHeaderRow(XMWTableLayout tableLayout) {
		XMWTableRow row = new XMWTableRow(this.activity);
 		LayoutInflater inflater = this.activity.getLayoutInflater();
		this.headerRowContainer = (LinearLayout) inflater.inflate(R.layout.xmw_custom_report_table_header, null);
		TableRow.LayoutParams params = new TableRow.LayoutParams(0,
				TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
		params.rightMargin = 2;
		params.bottomMargin = 2;
		row.addView(this.headerRowContainer, params);

		tableLayout.addView(row);

		this.setZeroColumnHeader();
		this.setColumnHeader(1, this.firstColumnText, "0.0");
		this.setColumnHeader(2, this.secondColumnText, "0.0");
		this.setColumnHeader(3, this.thirdColumnText, "0.0");
	}

	/**
	 * Looks up the report definition in the current module's report map. Once the first response
	 * has arrived it uses that response's view report id, and before that the form's submit
	 * adapter id. The heading, sort, drill-down flag and drill-down fields can therefore change
	 * after the first column loads.
	 */
	Report getDotReport() {
		ClientVariable clientVariable = ClientVariable.getInstance(ClientVariable
				.currentModuleContext());
		return (Report) clientVariable.getDOT_REPORT_MAP().get(
				this.firstResponse != null ? this.firstResponse.getViewReportId() : this.drateTor.getSubmitAdapterId());
	}

	/**
	 * Handles the answer for one column, selected by the context string given to fetchColumnData.
	 * The loader count drops first, so the progress dialog closes only when the last outstanding
	 * request answers. An unknown context updates no column but still reaches the final check.
	 */
	public void postSuccess(DrateTorPost formPost, String context,
			ReportPostResponse reportPostResponse) {
		if (loaderCount > 0) {
			loaderCount--;
			if (loaderCount == 0) {
				prog.dismiss();prog=null;

			}
		}
		Log.d(TAG, "Received Server Response in postSuccess for context = "
				+ context);
		if (context.equalsIgnoreCase("fetchFirstColumnData")) {
			this.firstResponse = reportPostResponse;
				 reportId = reportPostResponse.getViewReportId();
			Log.e("CustomCompareReport", "reportId........................"+reportId);
			// Redraw the header components for the received report.
			this.headerLayout.removeAllViews();
			ClientConstants.COMPONET_DRAW.addHeadline(this.activity,
				headerLayout, this.getDotReport().getScreenHeader());

            // A new search box replaces the one cleared with the headline, and the old filter is
            // dropped so it cannot show rows from the previous list.
            this.addSearchControl();
			this.sortedListFiltered = null;
			// The label heading is redrawn because getDotReport now resolves through the first
			// response's report id.
			this.setZeroColumnHeader();

			// Merging and rebuilding sortedList happen under one lock on dataSet, and a new list
			// is built so the previous sortedList object is not changed in place.
			synchronized (this.dataSet) {
				this.addFirstSetData(this.firstResponse);
				this.sortedList = new ArrayList(this.dataSet.values());
				Collections.sort(this.sortedList, new RowComparator());
			}
			// The total comes from this response's header; the title is the text returned when the
			// request was sent.
			this.setColumnHeader(1, this.firstColumnText, totalHeaderValue(this.firstResponse));
			this.listAdapter.notifyDataSetChanged();
			this.flagFirstRequest = true;
		} else if (context.equalsIgnoreCase("fetchSecondColumnData")) {
			this.secondResponse = reportPostResponse;
				reportId = reportPostResponse.getViewReportId();
				Log.e("CustomCompareReport", "reportId........................"+reportId);
			synchronized (this.dataSet) {
				this.addSecondSetData(this.secondResponse);
				this.sortedList = new ArrayList(this.dataSet.values());
				Collections.sort(this.sortedList, new RowComparator());
			}
			this.setColumnHeader(2, this.secondColumnText, totalHeaderValue(this.secondResponse));
			this.listAdapter.notifyDataSetChanged();
			this.flagSecondRequest = true;
		} else if (context.equalsIgnoreCase("fetchThirdColumnData")) {
			this.thirdResponse = reportPostResponse;
				reportId = reportPostResponse.getViewReportId();
				Log.e("CustomCompareReport", "reportId........................"+reportId);
			synchronized (this.dataSet) {
				this.addThirdSetData(this.thirdResponse);
				this.sortedList = new ArrayList(this.dataSet.values());
				Collections.sort(this.sortedList, new RowComparator());
			}
			this.setColumnHeader(3, this.thirdColumnText, totalHeaderValue(this.thirdResponse));
			this.listAdapter.notifyDataSetChanged();
			this.flagThirdRequest = true;
		}
		// Runs after every response once each column has answered at least once. An empty list
		// hides both header lines and shows the no-records layout.
		if (flagFirstRequest && flagSecondRequest && flagThirdRequest) {
			this.sortedListOriginalCopy = this.sortedList;
			RelativeLayout rowContainer = (RelativeLayout) headerRowContainer.findViewWithTag("layout_no_records");

			if (sortedListOriginalCopy.size() == 0) {
				headerRowContainer.findViewWithTag("line0").setVisibility(View.GONE);
				headerRowContainer.findViewWithTag("line1").setVisibility(View.GONE);
				rowContainer.setVisibility(View.VISIBLE);
			}else{
				// When drill-down is allowed, tapping the totals line opens a child for all
				// values. The first displayed row supplies the other fields, and
				// ddColumnDrateTorPostAll replaces its cell 0 with "All". Each later response sets
				// the listener again, replacing the previous one.
				if(this.getDotReport().isDrilldown()) {
					headerRowContainer.findViewWithTag("line1").setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {

							if (getDisplayList().size() > 0) {
								if (forwardedDataDisplay == null)
									forwardedDataDisplay = new HashMap();
								if (forwardedDataPost == null)
									forwardedDataPost = new HashMap();

								RowData rowData = (RowData) getDisplayList().get(0);
								try {
									// choose the first raw data which is not null at all....
									ArrayList resourceState1 = pickGoodRawData(rowData.firstRawData, rowData.secondRawData, rowData.thirdRawData);
									DrateTorPost formPost1 = ddColumnDrateTorPostAll(firstFormPost, 0, resourceState1);
									ArrayList resourceState2 = pickGoodRawData(rowData.secondRawData, rowData.firstRawData, rowData.thirdRawData);
									DrateTorPost formPost2 = ddColumnDrateTorPostAll(secondFormPost, 0, resourceState2);
									ArrayList resourceState3 = pickGoodRawData(rowData.thirdRawData, rowData.firstRawData, rowData.secondRawData);
									DrateTorPost formPost3 = ddColumnDrateTorPostAll(thirdFormPost, 0, resourceState3);
									final CustomCompareReport fragment = newInstance(
											JsonCodec.encode(drateTor).toString(),
											forwardedDataDisplay, forwardedDataPost,
											JsonCodec.encode(formPost1).toString(),
											JsonCodec.encode(formPost2).toString(),
											JsonCodec.encode(formPost3).toString());

									activity.
											getSupportFragmentManager().beginTransaction()
											.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up)
											.add(R.id.menu_detail_container, fragment)
											.addToBackStack("" + System.currentTimeMillis()).commit();
								} catch (Exception ex) {
									Toast.makeText(activity, "Unable to open the details", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			}

		}
	}

	/**
	 * Fills column 0 of both header lines: the heading from zeroColumnHeading, and the fixed text
	 * "All" in the totals line.
	 */
	void setZeroColumnHeader() {
		View line0 = this.headerRowContainer.findViewWithTag("line0");
		View line1 = this.headerRowContainer.findViewWithTag("line1");
		LinearLayout zeroLine = (LinearLayout) line0.findViewWithTag("column0");
		TextView zeroLineTextView = (TextView) zeroLine.findViewWithTag("columnTitle0");
		LinearLayout unitLine = (LinearLayout) line1.findViewWithTag("column0");
		TextView unitLineTextView = (TextView) unitLine.findViewWithTag("totalAmount0");
		zeroLineTextView.setText(this.zeroColumnHeading());
		unitLineTextView.setText("All");
	}

	/**
	 * Uses the display text of the first element in TABLE order, whose raw cell 0 supplies the row
	 * label. It returns "NA" when the report has no table elements or that element is missing from
	 * the element map.
	 */
	String zeroColumnHeading() {
		Report dotReport = getDotReport();
		ArrayList vectorFormFields = SimpleDotReportListView
				.sortReportComponents(dotReport.getReportElements(), "TABLE");
		if (vectorFormFields.size() > 0) {
			String primarymeasurefield = (String) vectorFormFields.get(0);
			ReportElement cp = (ReportElement) dotReport.getReportElements().get(primarymeasurefield);
			if (cp != null) {
				return cp.getDisplayText();
			}
		}
		return "NA";
	}

	/**
	 * arg0 becomes the title in line0 and arg1 the total in line1 of the given column. A total of
	 * exactly "0" shows as "0.0", while "0.00" or "N/A" show unchanged.
	 */
	void setColumnHeader(int index, String arg0, String arg1) {
		View line0 = this.headerRowContainer.findViewWithTag("line0");
		View line1 = this.headerRowContainer.findViewWithTag("line1");
		LinearLayout line0Column = (LinearLayout) line0.findViewWithTag("column" + index);
		TextView columnTitle = (TextView) line0Column.findViewWithTag("columnTitle" + index);
		LinearLayout line1Column = (LinearLayout) line1.findViewWithTag("column" + index);
		TextView columnTitle2 = (TextView) line1Column.findViewWithTag("totalAmount" + index);
		columnTitle.setText(arg0);
		if (arg1.equals("0")) {
			columnTitle2.setText("0.0");
		} else {
			columnTitle2.setText(arg1);
		}
		columnTitle.invalidate();
		columnTitle2.invalidate();
	}

	/**
	 * Opens a date range picker for a tapped column title, starting from that column's current
	 * FROM_DATE and TO_DATE. A chosen range is written to the column's post and display data as
	 * dd/MM/yyyy, and the column is fetched again. The new title text is stored at once but
	 * reaches the header only when postSuccess calls setColumnHeader. A null start or end changes
	 * nothing.
	 */
	void columnHeaderClickAction(String tag) {
		int columnIndex = 0;
		if (tag.equals("columnTitle1"))
			columnIndex = 1;
		else if (tag.equals("columnTitle2"))
			columnIndex = 2;
		else if (tag.equals("columnTitle3"))
			columnIndex = 3;

		Calendar yesterday = Calendar.getInstance();
		yesterday.setTime(this.dafaultFromDateForColumn(columnIndex));

		// minDate is the first day of the current month three years back and maxDate is now; the
		// dialog's other bounds are minDate1 (now) and maxDate1 (three years back).
		Calendar minDate = Calendar.getInstance();
		minDate.set(Calendar.DAY_OF_MONTH, 1);
		minDate.add(Calendar.YEAR, -3);

		Calendar maxDate = Calendar.getInstance();

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTime(this.dafaultToDateForColumn(columnIndex));
		Calendar minDate1 = Calendar.getInstance();
		Calendar maxDate1 = Calendar.getInstance();
		maxDate1.add(Calendar.YEAR, -3);
		AlertDialog datePicker = null;

		if (tag.equals("columnTitle1")) {

			datePicker = new DateRangePickerDialog(this.getActivity(), new DateRangePickerDialog.OnRangeSelectedListener() {
				public void onRangeSelected(Calendar startDate, Calendar endDate) {
					if (startDate == null || endDate == null) {

					} else {

						firstFormPost.getPostData().put("FROM_DATE",simpleDateFormat.format(startDate.getTime()) );
						firstFormPost.getPostData().put("TO_DATE", simpleDateFormat.format(endDate.getTime()));

						firstFormPost.getDisplayData().put("FROM_DATE", simpleDateFormat.format(startDate.getTime()));
						firstFormPost.getDisplayData().put("TO_DATE", simpleDateFormat.format(endDate.getTime()));
						firstColumnText = fetchColumnData(firstFormPost,"fetchFirstColumnData");
					}
				}
			}, yesterday, maxDate, minDate, tomorrow, minDate1, maxDate1);
		} else if (tag.equals("columnTitle2")) {
			datePicker = new DateRangePickerDialog(this.getActivity(), new DateRangePickerDialog.OnRangeSelectedListener() {
				public void onRangeSelected(Calendar startDate, Calendar endDate) {
					if (startDate == null || endDate == null) {

					} else {
						secondFormPost.getPostData().put("FROM_DATE", simpleDateFormat.format(startDate.getTime()));
						secondFormPost.getPostData().put("TO_DATE", simpleDateFormat.format(endDate.getTime()));

						secondFormPost.getDisplayData().put("FROM_DATE", simpleDateFormat.format(startDate.getTime()));
						secondFormPost.getDisplayData().put("TO_DATE", simpleDateFormat.format(endDate.getTime()));
						secondColumnText = fetchColumnData(secondFormPost,"fetchSecondColumnData");
					}
				}
			}, yesterday, maxDate, minDate, tomorrow, minDate1, maxDate1);
		} else if (tag.equals("columnTitle3")) {
			datePicker = new DateRangePickerDialog(this.getActivity(), new DateRangePickerDialog.OnRangeSelectedListener() {
				public void onRangeSelected(Calendar startDate, Calendar endDate) {
					if (startDate == null || endDate == null) {

					} else {
						thirdFormPost.getPostData().put("FROM_DATE", simpleDateFormat.format(startDate.getTime()));
						thirdFormPost.getPostData().put("TO_DATE", simpleDateFormat.format(endDate.getTime()));

						thirdFormPost.getDisplayData().put("FROM_DATE", simpleDateFormat.format(startDate.getTime()));
						thirdFormPost.getDisplayData().put("TO_DATE", simpleDateFormat.format(endDate.getTime()));
						thirdColumnText = fetchColumnData(thirdFormPost,"fetchThirdColumnData");
					}
				}
			}, yesterday, maxDate, minDate, tomorrow, minDate1, maxDate1);
		} else {
			return;
		}
		datePicker.show();
	}

	/**
	 * Parses the column's FROM_DATE as dd/MM/yyyy and falls back to the current time when the text
	 * does not parse; columnIndex must be 1 to 3.
	 */
	Date dafaultFromDateForColumn(int columnIndex) {
		DrateTorPost formPost = null;
		if (columnIndex == 1)
			formPost = this.firstFormPost;
		else if (columnIndex == 2)
			formPost = this.secondFormPost;
		else if (columnIndex == 3)
			formPost = this.thirdFormPost;

		String value = (String) formPost.getPostData().get("FROM_DATE");
		try {
			return simpleDateFormat.parse(value);
		} catch (ParseException e) {
		}


		return new Date();
	}

	/**
	 * Parses the column's TO_DATE the same way, also falling back to the current time when the
	 * text does not parse.
	 */
	Date dafaultToDateForColumn(int columnIndex) {
		DrateTorPost formPost = null;
		if (columnIndex == 1)
			formPost = this.firstFormPost;
		else if (columnIndex == 2)
			formPost = this.secondFormPost;
		else if (columnIndex == 3)
			formPost = this.thirdFormPost;

		String value = (String) formPost.getPostData().get("TO_DATE");
		try {
			return simpleDateFormat.parse(value);
		} catch (ParseException e) {
		}

		return new Date();
	}

	/**
	 * Shared progress dialog, shown while loaderCount is above zero and cleared to null on
	 * dismissal so the next fetch creates a new one.
	 */
	XMWProgressDialog prog = null;
	int loaderCount=0;
	/**
	 * Sends one column request and returns its header text at once. The first of several
	 * overlapping requests shows the progress dialog. Each request increments loaderCount and each
	 * postSuccess or postFailed decrements it, so the three startup requests close the dialog only
	 * after the third answer. The title is two short dates joined by CR LF so the header shows
	 * them on two lines.
	 */
	String fetchColumnData(DrateTorPost formPost, String context) {
		if (prog == null) {
			prog = new XMWProgressDialog((activity));
			prog.show();
		}
		loaderCount++;
		Log.d(TAG, "Calling fetchColumnData for context = " + context);
		ReportRequest request = new ReportRequest(formPost, context, this);
		request.sendReport(activity);
		this.serviceMap.put(context, request);
		String columnTitle = AppUtils
				.formatDateShort((String) formPost.getPostData().get("FROM_DATE"))
				+ "\r\n"
				+ AppUtils.formatDateShort((String) formPost.getPostData().get("TO_DATE"));
		Log.d(TAG, "column header = " + columnTitle);
		return columnTitle;
	}

	/**
	 * A failed column keeps its previous values and title text. Its flag is not set, so the
	 * all-columns block in postSuccess waits for a later success.
	 */
	public void postFailed(DrateTorPost formPost, String context, String msg) {
		if (loaderCount > 0) {
			loaderCount--;
			if (loaderCount == 0) {
				prog.dismiss();
				prog = null;

			}
		}
	}

	/**
	 * Builds the post for the drilled report of one column. Forwarded data goes in first, then
	 * this column's own FROM_DATE and TO_DATE, then the drill-down fields, so later puts win on a
	 * shared key. postdata is read by the index of each field in the TABLE-sorted component order,
	 * so the raw row must have at least that many entries. The method also has side effects:
	 * forwardedDataDisplay and forwardedDataPost gain the drill-down fields and keep them for
	 * later drill-downs, and the returned post also gains every field listed in the network fields.
	 */
	DrateTorPost ddColumnDrateTorPost(DrateTorPost formPost, int position,
			ArrayList postdata) {
		DrateTorPost drateTorPost = new DrateTorPost();
		// Adapter id, type and document id come from the report definition found by getDotReport,
		// so the child posts to that report's adapter.
		drateTorPost.setAdapterId(this.getDotReport().getAdapterId());
		drateTorPost.setAdapterType(this.getDotReport().getAdapterTypeCode());
		drateTorPost.setModuleId(ClientVariable.currentModuleContext());
		drateTorPost.setDocId(this.getDotReport().getAdapterTypeCode());

		// ... add all home grown data...
		for (String key : (Set<String>) this.forwardedDataPost.keySet())
			drateTorPost.getPostData().put(key, this.forwardedDataPost.get(key));

		// ... add time data...
		drateTorPost.getPostData().put("FROM_DATE",
				formPost.getPostData().get("FROM_DATE"));
		drateTorPost.getPostData().put("TO_DATE", formPost.getPostData().get("TO_DATE"));

		// ... add the drilldown data.
		ArrayList vectorFormFields = SimpleDotReportListView
				.sortReportComponents(this.getDotReport().getReportElements(), "TABLE");
		// Loop through all form fields.  For each field, look up the corresponding data in the
		// Array list of drill down data.
		for (int i = 0; i < vectorFormFields.size(); i++) {
			String fieldName = (String) vectorFormFields.get(i);
			ReportElement componentField = (ReportElement) this
					.getDotReport().getReportElements().get(fieldName);
			if (componentField.isUseForward()) {
				this.forwardedDataDisplay.put(componentField.getElementId(),
						postdata.get(i));
				this.forwardedDataPost.put(componentField.getElementId(), postdata.get(i));
				drateTorPost.getPostData().put(componentField.getElementId(), postdata.get(i));
			}
			// Any field listed in the report's network field table is sent, even if it is not
			// forwarded.
			int fieldIndex = this.getDotReport().getNetworkFieldTable().indexOf(fieldName);
			if (fieldIndex >= 0) {
				drateTorPost.getPostData().put(componentField.getElementId(), postdata.get(i));
			}
		}
		return drateTorPost;
	}

	/**
	 * Drills down from the header total row. It overwrites element 0 of a copy of postdata with
	 * "All", so the first column asks for all values. The raw list stored in the RowData keeps
	 * its own entry 0. Unlike ddColumnDrateTorPost, raw-data fields are
	 * also copied into both forwarded maps.
	 */
	DrateTorPost ddColumnDrateTorPostAll(DrateTorPost formPost, int position,
			ArrayList postdata) {
		postdata = new ArrayList(postdata);
		if (postdata.size() > 0) {
			postdata.set(0, "All");
		}

		DrateTorPost drateTorPost = new DrateTorPost();
		drateTorPost.setAdapterId(this.getDotReport().getAdapterId());
		drateTorPost.setAdapterType(this.getDotReport().getAdapterTypeCode());
		drateTorPost.setModuleId(ClientVariable.currentModuleContext());
		drateTorPost.setDocId(this.getDotReport().getAdapterTypeCode());

		// ... add all home grown data...
		for (String key : (Set<String>) this.forwardedDataPost.keySet())
			drateTorPost.getPostData().put(key, this.forwardedDataPost.get(key));

		// ... add time data...
		drateTorPost.getPostData().put("FROM_DATE",
				formPost.getPostData().get("FROM_DATE"));
		drateTorPost.getPostData().put("TO_DATE", formPost.getPostData().get("TO_DATE"));

		// ... add the drilldown data.
		ArrayList vectorFormFields = SimpleDotReportListView
				.sortReportComponents(this.getDotReport().getReportElements(), "TABLE");
		// Loop through all form fields.  For each field, look up the corresponding data in the
		// Array list of drill down data.
		for (int i = 0; i < vectorFormFields.size(); i++) {
			String fieldName = (String) vectorFormFields.get(i);
			ReportElement componentField = (ReportElement) this
					.getDotReport().getReportElements().get(fieldName);
			if (componentField.isUseForward()) {
				this.forwardedDataDisplay.put(componentField.getElementId(),
						postdata.get(i));
				this.forwardedDataPost.put(componentField.getElementId(), postdata.get(i));
				drateTorPost.getPostData().put(componentField.getElementId(), postdata.get(i));
			}
			int fieldIndex = this.getDotReport().getNetworkFieldTable().indexOf(fieldName);
			if (fieldIndex >= 0) {
				drateTorPost.getPostData().put(componentField.getElementId(), postdata.get(i));
				this.forwardedDataDisplay.put(componentField.getElementId(), postdata.get(i));
				this.forwardedDataPost.put(componentField.getElementId(), postdata.get(i));
			}
		}
		return drateTorPost;
	}

	/**
	 * One displayed row. The value strings start as "0.0" and are shown as received. Each raw list
	 * is the full response row for that column, or null when that column has no row for the label;
	 * the raw lists drive sorting and drill-down.
	 */
	class RowData {
		String label;
		String firstValue;
		String secondValue;
		String thirdValue;
		String note;
		ArrayList firstRawData;
		ArrayList secondRawData;
		ArrayList thirdRawData;
	}
}
