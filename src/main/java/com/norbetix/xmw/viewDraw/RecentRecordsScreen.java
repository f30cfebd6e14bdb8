/*
 * Draws a report of recent records in a fragment from a report response handed to the constructor.
 * inflateScreen looks up the Report definition by the response's view report id and adds a
 * headline. makeReportScreen then walks the report's places in order: HEADER elements become
 * caption and value label pairs, and TABLE becomes an expandable list. In that list each data row
 * is a group with one child showing every visible column. Tapping a child opens DocumentViewScreen
 * for the document id at the same index in maxDocIdList. Header values marked for forwarding are
 * copied into the two forwarded maps.
 */
package com.norbetix.xmw.viewDraw;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.report.Report;
import app.report.ReportElement;
import app.util2.XmwUtils;

import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RecentRecordsScreen extends Fragment {

	XMWActivity activity;
	View rootView;
	
	HashMap<String, Object> forwardedDataDisplay;
	HashMap<String, Object> forwardedDataPost;
	ReportPostResponse reportPostResponse;
	ArrayList<String> maxDocIdList = new ArrayList<String>();
	
	public RecentRecordsScreen() {
	}
	
	/**
	 * Takes the forwarded maps, the report response and maxdocidreqs; entry i of maxdocidreqs must
	 * be the document id of table row i, because a tap on row i opens that id.
	 */
	public RecentRecordsScreen(ArrayList<String> maxdocidreqs, HashMap<String, Object> forwardedDataDisplay, HashMap<String, Object> forwardedDataPost, ReportPostResponse tabledata) {
		this.forwardedDataDisplay = forwardedDataDisplay;
		this.forwardedDataPost = forwardedDataPost;
		this.reportPostResponse = tabledata;
		this.maxDocIdList = maxdocidreqs;
	}

	/**
	 * For each header element in position order, adds a caption label, then a value label. The
	 * value comes from forwardedData when the element names a valueDependOn key present there,
	 * otherwise from the header data under the element id. So an element depending on "X", with
	 * forwardedData holding X as "42", shows "42".
	 */
	private void drawHeader(ArrayList<String> sortedComponentIdList, XMWLinearLayout mainLayout, HashMap<String, Object> forwardedData, HashMap<String, Object> forwardedParameter, HashMap<String, ReportElement> reportComponentMap, ReportPostResponse responseData) {
		HashMap<Object, Object> reportRecordValue = responseData.getHeaderData();
		for (int i = 0; i < sortedComponentIdList.size(); i++) {
			XMWLabel textView;
			String data;
			ReportElement reportElement = reportComponentMap.get(sortedComponentIdList.get(i));
			addLabel(mainLayout, reportElement.getDisplayText());
			// Key Value Label
			data = reportElement.getValueDependOn() != null && forwardedData.get(reportElement.getValueDependOn()) != null ? (String) forwardedData.get(reportElement.getValueDependOn()) : (String) reportRecordValue.get(reportElement.getElementId());
			// The caption and the value label are always added; only styled elements are styled.
			textView = (XMWLabel) this.addLabel(mainLayout, data);
			// Styling edits the value label's own RelativeLayout params, which addLabel has
			// already set.
			if(reportElement.getElementStyle()!=null){
				 this.styleOfLabel(reportElement.getElementStyle(), textView);
			}
			// Forwarded values go into both maps under the element id, so a later element whose
			// valueDependOn names that id shows the same value.
			if (reportElement.isUseForward()) {
				forwardedData.put(reportElement.getElementId(), data);
				forwardedParameter.put(reportElement.getElementId(), data);
			}
		}
	}

	/**
	 * Fills the expandable list with one group per row of table data, labelled by the visible
	 * table elements, or shows a no-records label instead.
	 */
	private void drawTable(ArrayList<String> sortedComponentIdList, ReportPostResponse responseData, HashMap<String, ReportElement> reportComponentMap) {

		ArrayList<String> labelList = new ArrayList<String>();
		ArrayList<ArrayList<String>> rowList = responseData.getTableData();
		
		// Check if no records, show no records label
		if(rowList.isEmpty())
		{
			XMWLabel noRecordsLable = new XMWLabel(activity);
			noRecordsLable.setText(getResources().getString(R.string.no_records));
			XMWLinearLayout mainLayout = (XMWLinearLayout)rootView.findViewById(R.id.mainLayoutUp);
			mainLayout.addView(noRecordsLable);
			return;
		}
		
		// Labels keep position order and skip HIDDEN elements; the adapter pairs cell i of every
		// row with label i, so rows must carry their visible cells in that same order.
		for (int i = 0; i < sortedComponentIdList.size(); i++) {
			ReportElement reportElement = (ReportElement) reportComponentMap.get(sortedComponentIdList.get(i));
			if(!reportElement.getElementType().equals("HIDDEN"))
				labelList.add(reportElement.getDisplayText());
		}

		ExpandableListView expList = (ExpandableListView) rootView.findViewById(R.id.expand_list); 
		MyExpandableAdapter myAdapter = new MyExpandableAdapter(activity, rowList, labelList);
		
		// setting the adapter on the ListView 
		expList.setAdapter(myAdapter);

	}
	


	/**
	 * Any exception, including a report id missing from DOT_REPORT_MAP, is printed and swallowed,
	 * leaving the screen partly drawn.
	 */
	private void inflateScreen(View view) {
		try {
			XMWLinearLayout mainLayoutUp  = (XMWLinearLayout)view.findViewById(R.id.mainLayoutUp);
			String reportId = reportPostResponse.getViewReportId();
			Report report = (Report)ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_REPORT_MAP().get(reportId);
			// Added before makeReportScreen runs, so the headline sits above the header labels.
			ClientConstants.COMPONET_DRAW.addHeadline(activity, mainLayoutUp, getResources().getString(R.string.recent_requests));
			// make the screen
			makeReportScreen(report, reportPostResponse, forwardedDataDisplay, forwardedDataPost, mainLayoutUp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// PlaceConstants = SubHeader, Header, Table, Footer
	// Make screen on the basis of component placement occurrence
	private void makeReportScreen(Report report, ReportPostResponse responseData, HashMap<String, Object> forwardedData, HashMap<String, Object> forwardedParameter, XMWLinearLayout mainLayout) {
		// Places come from one "$"-separated string, so "HEADER$TABLE" draws the header labels
		// first and then the table.
		ArrayList<Object> componentPlaceVector = XmwUtils.splitString(report.getReportPlaces(), "$");
		for (int i = 0; i < componentPlaceVector.size(); i++) {
			String componentPlace = (String) componentPlaceVector.get(i);
			System.out.println("component Place--->" + componentPlace);
			ArrayList<String> sortedComponentIdVector = this.sortReportComponents(report.getReportElements(), componentPlace);

			// FOOTER and SUBHEADER draw nothing, and any other place name is ignored.
			if (componentPlace.equals("HEADER")) {
				this.drawHeader(sortedComponentIdVector, mainLayout, forwardedData, forwardedParameter, report.getReportElements(), responseData);
			} else if (componentPlace.equals("TABLE")) {
				this.drawTable(sortedComponentIdVector, responseData, report.getReportElements());
			} else if (componentPlace.equals("FOOTER")) {
			} else if (componentPlace.equals("SUBHEADER")) {
			} 
		}
	}
	
	/**
	 * Applies ALIGNMENT and LINE entries parsed from the style string to the label and returns the
	 * same params object it changed.
	 */
	private RelativeLayout.LayoutParams styleOfLabel(String style, XMWLabel label) {
		RelativeLayout.LayoutParams llp;
		// The cast holds because addLabel always gives its labels RelativeLayout params.
		llp = (RelativeLayout.LayoutParams)label.getLayoutParams();
		HashMap<String, String> styleMap = XmwUtils.parseKeyValueMap(style);
		if (styleMap.get("ALIGNMENT") != null) {
			String alignment = styleMap.get("ALIGNMENT");
			if (alignment.equals("LEFT")) {
				llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (alignment.equals("RIGHT")) {
				llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else if (alignment.equals("HECNTER")) {
				llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else if (alignment.equals("VCENTER")) {
				llp.addRule(RelativeLayout.CENTER_VERTICAL);
			}
		}
		if (styleMap.get("LINE") != null) {
			String line = styleMap.get("LINE");
			// Of the LINE values, only MULTILINE changes the label; TICKER and NEWLINE do nothing.
			if (line.equals("MULTILINE")) {
				label.setInputType(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
			} else if (line.equals("TICKER")) {
			} else if (line.equals("NEWLINE")) {
			}
		}
		return llp;
	}
	/**
	 * Wraps each label in its own full-width RelativeLayout row with 5 pixel padding and appends
	 * it to mainLayout. The label is COMPONENT_WIDTH wide, at most two lines, and aligned left and
	 * vertically centred. It is returned so the caller can restyle it.
	 */
	public XMWLabel addLabel(XMWLinearLayout mainLayout,String labelContent) {
		RelativeLayout relativeLayout = new RelativeLayout(activity);
		relativeLayout.setPadding(5, 5, 5, 5);
		RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH , LinearLayout.LayoutParams.WRAP_CONTENT);
		XMWLabel label = new XMWLabel(activity);
		label.setText(labelContent);
		label.setMaxLines(2);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ClientConstants.COMPONENT_WIDTH,RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp.addRule(RelativeLayout.CENTER_VERTICAL);
		label.setLayoutParams(llp);
		
		relativeLayout.addView(label);
		relativeLayout.setLayoutParams(llp1);
		mainLayout.addView(relativeLayout);
		return label;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an XMWActivity; the adapter later uses it for its fragment manager and
		// inflater.
		this.activity = (XMWActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.xmw_complex_report_screen, container, false);
		// rootView must be assigned before inflateScreen, because drawTable looks up its views
		// through that field.
		inflateScreen(rootView);
		return rootView;
	}

	// identify held of contents to place on the screen
	// SUBHEADER, HEADER, TABLE, FOOTER
	public ArrayList sortReportComponents(HashMap componentMap, String componentPlace) {
		// Collects the ids of displayed elements for one place, together with their positions, in
		// two parallel lists.
		Iterator key = componentMap.keySet().iterator();
		ArrayList<String> componentIdVector = new ArrayList<String>();
		ArrayList<Object> componentPositionalNumberVector = new ArrayList<Object>();
		while (key.hasNext()) {
			String value = (String) key.next();
			ReportElement reportComponent = (ReportElement) componentMap.get(value);
			// Elements are dropped when not displayed or placed elsewhere, but HIDDEN ones still
			// pass here; drawTable filters those.
			if (reportComponent.isElementDisplay() && reportComponent.getPlace().equals(componentPlace)) {
				componentIdVector.add(value);
				componentPositionalNumberVector.add(reportComponent.getElementPosition());
			}
		}
		// Entry i of each list refers to the same element when both are passed to the sort, and
		// callers use the returned id list as position order.
		XmwUtils.sortByNumericKey(componentIdVector, componentPositionalNumberVector);
		System.out.println("Report Components Position Vector size " + componentPositionalNumberVector.size());
		return componentIdVector;
	}
	
	// Adapter class extends with BaseExpandableListAdapter
	public class MyExpandableAdapter extends BaseExpandableListAdapter{
		// Define activity context
		public XMWActivity activity;

		// one row of values per group, one label per column
		public ArrayList<ArrayList<String>> list;
		public ArrayList<String> label;
		public LayoutInflater minflater;
		/**
		 * Group currently open, or -1 before any expansion; onGroupExpanded uses it to collapse
		 * the previous group.
		 */
		int lastClicked = -1;


		public MyExpandableAdapter(XMWActivity act,  ArrayList<ArrayList<String>> rows, ArrayList<String> labels) { 
			this.list = rows;
			activity = act; 
			label = labels;
			minflater = activity.getLayoutInflater();

		} 

		public Object getChild(int groupPosition, int childPosition) { 
			return null;

		} 

		public long getChildId(int groupPosition, int childPosition) { 
			
			return 0;

		}

		// This function defines what our child view ill look like 
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			// Inflates a new child view on every call, ignoring convertView.
			View cv = minflater.inflate(R.layout.expand_child_row, null);
			XMWLinearLayout mainLayout = (XMWLinearLayout) cv.findViewById(R.id.mainLayout);

			// Adds one text view per visible label, with the cell at the same index; a row shorter
			// than the label list throws here.
			for(int i=0; i<label.size();i++)
			{
				ClientConstants.COMPONET_DRAW.addTextView(activity, mainLayout, null, "", label.get(i), list.get(groupPosition).get(i), true);
			}
			mainLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// groupPosition picks both the data row and its document id, so maxDocIdList
					// needs an entry for every row.
					DocumentViewScreen newDocument = new DocumentViewScreen(maxDocIdList.get(groupPosition));

					FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
					ft.add(R.id.menu_detail_container, newDocument);
					// The back stack entry is named after the current time, so each opened
					// document gets its own entry and Back removes it.
					ft.addToBackStack(""+System.currentTimeMillis());                     
					ft.commit(); 

				}
			});

			return cv;

		} 

		/**
		 * Every row has exactly one child, the detail view built in getChildView.
		 */
		public int getChildrenCount(int groupPosition) { 
			// Each Group will have only one Child
			int child = 1;
			return child;

		} 

		public Object getGroup(int groupPosition) { 

			return null;

		} 

		/**
		 * One group per data row.
		 */
		public int getGroupCount() {

			// One group per row
			int group_size = list.size();
			return group_size;

		} 

		public long getGroupId(int groupPosition) {

			return 0;

		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// convertView is reused when given; the colour and text are set afresh below, so a
			// recycled view shows the right row.
			if (convertView == null) {
						
				convertView = minflater.inflate(R.layout.expand_group_row, null);
			}	
			
			// Lists according to which the color branding is done 
			int drawList[] = { 
					R.color.highlight1,
					R.color.highlight2,
					R.color.highlight3,
					R.color.highlight4,
			};
			
			// Reduces the position modulo 4 by repeated subtraction, so group 9 becomes 5, then 1,
			// and uses the second highlight colour.
			int listPosition = groupPosition;
			while(listPosition > 3)
				listPosition = listPosition - 4;
			
			// Set the color for the groupview
			RelativeLayout highlight_color = (RelativeLayout) convertView.findViewById(R.id.highlight_color);
			String color = activity.getString(drawList[listPosition]);
			highlight_color.setBackgroundColor(Color.parseColor(color));
			
			CheckedTextView tv = (CheckedTextView) convertView.findViewById(R.id.textView1);
			// The group heading shows only the first label and the first cell of the row, joined
			// by " : ".
			tv.setText(label.get(0)+" : "+list.get(groupPosition).get(0));
			// The check mark follows the expanded state.
			tv.setChecked(isExpanded);
			return convertView;
		} 

		public boolean hasStableIds() {

			return false; 

		} 

		/**
		 * Children are not selectable; taps reach the click listener set on the child's mainLayout
		 * instead.
		 */
		public boolean isChildSelectable(int arg0, int arg1) {
			return false; 
		}
		
		public void onGroupCollapsed (int groupPosition)
		{
			super.onGroupCollapsed(groupPosition);
		}
		
		/**
		 * Keeps at most one group open. Expanding group 5 while group 2 is open collapses group 2
		 * and records 5 as lastClicked.
		 */
		public void onGroupExpanded (int groupPosition)
		{
			ExpandableListView expList = (ExpandableListView) ((View) activity.findViewById(R.id.expand_list));
			if (lastClicked != -1 && lastClicked != groupPosition) {
				expList.collapseGroup(lastClicked);
			}
			lastClicked = groupPosition;
			super.onGroupExpanded(groupPosition);
		}
	}
}
