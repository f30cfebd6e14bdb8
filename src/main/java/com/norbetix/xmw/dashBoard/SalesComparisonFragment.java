/*
 * Shows per-item sales for a current period beside the same period a year earlier, as a two-tab
 * (MTD and YTD) list where each row draws two horizontal bars against one shared scale. On a tab's
 * first visit, a current-period report request is sent. Its response fills a map keyed by item
 * name and then requests the last-year period, whose response merges into that map and redraws.
 * updateSizeInfoMtd/Ytd sort the map once into a list, set maximumCurr and notify the one adapter,
 * which picks its list from currentDisplaying. Later tab clicks reuse the cached map, and
 * generatePDF renders header, axis, every shown row and footer as images into a PDF file.
 */
package com.norbetix.xmw.dashBoard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.remote.codec.ReportListener;
import app.remote.codec.ReportRequest;
import app.util2.XmwUtils;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWHorizontalAxis;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.polycab.employee.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.achartengine.GraphicalView;

public class SalesComparisonFragment extends XMWFragment implements ReportListener 
{
	/**
	 * 0 while the MTD tab is shown, 1 for YTD; the adapter, both last-year response branches and
	 * generatePDF branch on it. onCreateView always overwrites this initial 1.
	 */
	int currentDisplaying = 1;
	/**
	 * Its width sizes the bars in getView and rowView; before layout it is 0, which those methods
	 * replace with fixed fallbacks.
	 */
	LinearLayout lay;
	ListView listview;
	private TextView mtd;
	private TextView ytd;
	LinearLayout lineUnderMtd;
	LinearLayout lineUnderYtd;
	XMWLinearLayout chartContainer,chartContainer2;

	GraphicalView mChart,mChart2;
	Resources res;
	DrateTorPost drateTorPost,drateTorPost2;
	int[] currentGraphWidthMtd;
	int[] lastGraphWidthMtd;
	int[] currentGraphWidthYtd;
	int[] lastGraphWidthYtd;
	TextView currentYearText, lastYearText;
	SharedPreferences sharedpreferences;
	/**
	 * Read as "YYYY-YYYY": substring(0,4) is the start year and substring(5,9) the end year; a
	 * shorter string throws StringIndexOutOfBoundsException.
	 */
	String selectedFinancialYear;
	String currentFinancialYear;
	TextView inrText;
	TextView bottomText;
	LinearLayout salesAxis;
	LinearLayout salesComp;
	
	/**
	 * TOTAL_AMT header totals from the four response kinds, kept as the received strings; each
	 * stays "" when a response has no such header.
	 */
	String currentmtd = "";
	String lastmtd = "";
	String cuurentytd ="";
	String lastytd = "";

	/**
	 * Keyed by the row's name column. Null means not loaded, which makes a tab click send the
	 * request; postSuccess replaces it on each current-period response, and postFailed resets it
	 * on a last-year failure.
	 */
	protected HashMap<String,SalesItem> mtdDataSetMap=null;
	protected HashMap<String,SalesItem> ytdDataSetMap=null;

	/**
	 * Built from the map the first time updateSizeInfoMtd runs; the adapter shows no MTD rows
	 * while it is null.
	 */
	ArrayList<SalesItem> mtdSortedList = null;
	/**
	 * Current-year value of every MTD row, appended by addFirstSetData; its maximum seeds
	 * maximumCurr.
	 */
	ArrayList<Float> mtdMaximumCurrentYear = new ArrayList<Float>();
	/**
	 * Last-year values only for items absent from the current-year set, since addSecondSetData
	 * appends just for new items.
	 */
	ArrayList<Float> mtdMaximumLastYear= new ArrayList<Float>();
	ArrayList<String> mtdProduct_IdY = new ArrayList<String>();

	ArrayList<SalesItem> ytdSortedList = null;
	ArrayList<Float> ytdMaximumCurrentYear = new ArrayList<Float>();
	ArrayList<Float> ytdMaximumLastYear= new ArrayList<Float>();
	ArrayList<String> ytdProduct_IdY = new ArrayList<String>();

	/**
	 * Scale for every bar and the axis, taken from the current-year and last-year values of the tab
	 * being shown; 0 when it has none.
	 */
	Float maximumCurr;

	/**
	 * One adapter serves both tabs; it re-reads currentDisplaying on every call, so a tab switch
	 * needs only a notify.
	 */
	SalesListAdapter listViewAdapter = new SalesListAdapter();

	/**
	 * Set in onCreate by a cast to DashBoardActivity, so any other host activity throws
	 * ClassCastException there.
	 */
	protected XMWActivity activity;

	/**
	 * Keys into the login response's dashboard data, read only by useMTD_DataFromLoginResponse.
	 */
	final String KEY_salesSummaryMTD = "salesSummaryMTD";
	final String KEY_salesSummaryDivisionWiseLastMTD = "salesSummaryDivisionWiseLastMTD";
	/**
	 * Target of the last generatePDF call; its name carries day, month and year without zero
	 * padding.
	 */
	File file;

	/**
	 * setHasOptionsMenu(true) is what makes onCreateOptionsMenu run for this fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (DashBoardActivity) getActivity();
		setHasOptionsMenu(true);		
	}

	/**
	 * menu.clear() removes every item already in the menu before super runs, so this screen shows
	 * no options entries.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.equals("");
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * View lookups must come first because the tab listeners and the initial load use them.
	 * selectedFinancialYear is read before the initial branch, which then opens MTD for the
	 * current financial year and YTD for a past one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.xmw_sales_comparision_bar, container, false);

		// These calendar years feed only the labels in the current-year branch below.
		Calendar c = Calendar.getInstance();
		int currentYear = c.get(Calendar.YEAR);
		int lastYear = currentYear-1;

		lay = (LinearLayout) rootView.findViewById(R.id.midLayout);
		listview = (ListView) rootView.findViewById(R.id.listView);
		// Attached before any data arrives; getCount returns 0 while the sorted list is null.
		listview.setAdapter(listViewAdapter);		

		chartContainer = (XMWLinearLayout)rootView.findViewById(R.id.SalesComparisionBar);
		res = getResources();

		mtd = (TextView) rootView.findViewById(R.id.mtdGraph);
		ytd = (TextView) rootView.findViewById(R.id.ytdGraph);
		lineUnderMtd = (LinearLayout) rootView.findViewById(R.id.line_under_mtd);
		lineUnderYtd = (LinearLayout) rootView.findViewById(R.id.line_under_ytd);
		inrText = (TextView)rootView.findViewById(R.id.inr_text);
		bottomText = (TextView)rootView.findViewById(R.id.bottom_text);

		ytd.setTextColor(ContextCompat.getColor(activity,R.color.unselected_tab));
		mtd.setTextColor(ContextCompat.getColor(activity, R.color.selected_tab));

		lineUnderYtd.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.unselected_tab));
		lineUnderMtd.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_tab));
		
		salesAxis = (LinearLayout) rootView.findViewById(R.id.salesChartAxis);

		salesComp = (LinearLayout) rootView.findViewById(R.id.sales_Comparision); 

		mtd.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{		
				mtdAction();
			}
		});

		ytd.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Set before any request so that, when the last-year YTD response arrives,
				// postSuccess sees YTD showing and redraws.
				currentDisplaying=1;

				// A null map sends a fresh request pair; otherwise the cached data is only
				// rescaled and redrawn.
				if(ytdDataSetMap == null)
				{
					if(selectedFinancialYear.equals(currentFinancialYear))
					{
						currentYearYtd();
					}
					else
					{
						// With 2022-2023 selected this passes "2022" and "2023", which requests
						// 1/4/2022 to 31/3/2023.
						currentYearYtd(selectedFinancialYear.substring(0,4), selectedFinancialYear.substring(5,9));
					}
				}
				else
				{
					updateSizeInfoYtd();
				}

				ytd.setTextColor(ContextCompat.getColor(activity, R.color.selected_tab));
				mtd.setTextColor(ContextCompat.getColor(activity, R.color.unselected_tab));
				lineUnderYtd.setVisibility(View.VISIBLE);
				lineUnderMtd.setVisibility(View.GONE);
				lineUnderYtd.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_tab));
				lineUnderMtd.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.unselected_tab));
			}
		});

		currentYearText = (TextView) rootView.findViewById(R.id.current_Year);
		lastYearText = (TextView) rootView.findViewById(R.id.lastYear);
		// Both strings are compared with equals throughout, so the current-year path is taken only
		// on an exact text match.
		selectedFinancialYear = AppUtils.getSelectedFinancialYear();
		currentFinancialYear = XmwUtils.getCurrentFinancialYear();
		String fromyear = selectedFinancialYear.substring(0,4);
		String toyear = selectedFinancialYear.substring(5,9);

		if (selectedFinancialYear.equals(currentFinancialYear)) 
		{
			ytd.setTextColor(ContextCompat.getColor(activity,R.color.unselected_tab));
			mtd.setTextColor(ContextCompat.getColor(activity, R.color.selected_tab));
			lineUnderYtd.setVisibility(View.GONE);
			lineUnderMtd.setVisibility(View.VISIBLE);
			lineUnderYtd.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.unselected_tab));
			lineUnderMtd.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_tab));
			currentDisplaying=0;
			currentYearText.setText(String.valueOf(currentYear));
			lastYearText.setText(String.valueOf(lastYear));
		
			mtdAction();

		}
		else
		{
			ytd.setTextColor(ContextCompat.getColor(activity, R.color.selected_tab));
			mtd.setTextColor(ContextCompat.getColor(activity, R.color.unselected_tab));
			lineUnderYtd.setVisibility(View.VISIBLE);
			lineUnderMtd.setVisibility(View.GONE);
			lineUnderYtd.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_tab));
			lineUnderMtd.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.unselected_tab));
			

			// For 2022-2023 selected, the labels read 2022 (end year minus one) and 2021 (start
			// year minus one).
			int currentYearSub = Integer.valueOf(selectedFinancialYear.substring(5, 9));
			currentYearText.setText(String.valueOf(currentYearSub-1));
			int lastYearSub = Integer.valueOf(selectedFinancialYear.substring(0, 4));
			lastYearText.setText(String.valueOf(lastYearSub-1));
			currentDisplaying=1;

			currentYearYtd(fromyear, toyear);
		}
		// Runs after every findViewById above, since it styles those views.
		setTypeFace();
		return rootView;
	}


	/**
	 * Shared by the MTD tab click and the initial current-year load.
	 */
	private void mtdAction() 
	{
		// Set before the request so the getLastYearMtd branch of postSuccess redraws this tab.
		currentDisplaying = 0;

		if(mtdDataSetMap == null)
		{
			if(selectedFinancialYear.equals(currentFinancialYear)) 
			{
				currentYearMtd();
			}
			else
			{
				// A past year's MTD uses today's month and day within that financial year:
				// on 15 Aug with "2022-2023" the range is 1/8/2022 to 15/8/2022.
				int year = pastMtdYear();
				currentYearMtd(String.valueOf(year));
			}
		}
		else
		{
			// The map already holds both periods, so only the scale and list are refreshed.
			updateSizeInfoMtd();
		}
		ytd.setTextColor(ContextCompat.getColor(activity, R.color.unselected_tab));
		mtd.setTextColor(ContextCompat.getColor(activity, R.color.selected_tab));
		lineUnderYtd.setVisibility(View.GONE);
		lineUnderMtd.setVisibility(View.VISIBLE);
		lineUnderYtd.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.unselected_tab));
		lineUnderMtd.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_tab));

	}

	private void setTypeFace() 
	{

		mtd.setTypeface(XmwUtils.getTypeface(activity, 1));
		ytd.setTypeface(XmwUtils.getTypeface(activity, 1));
		inrText.setTypeface(XmwUtils.getTypeface(activity, 2));
		bottomText.setTypeface(XmwUtils.getTypeface(activity, 2));
		currentYearText.setTypeface(XmwUtils.getTypeface(activity, 2));
		lastYearText.setTypeface(XmwUtils.getTypeface(activity, 2));

	}

	/**
	 * Calendar.MONTH is zero-based with APRIL equal to 3. With 2022-2023 selected, a call in
	 * August returns 2022 and a call in February returns 2023.
	 */
	private int pastMtdYear()
	{
		// April to December fall in the start year, January to March in the end year.
		if (Calendar.getInstance().get(Calendar.MONTH) >= Calendar.APRIL)
		{
			return Integer.valueOf(selectedFinancialYear.substring(0, 4));
		}
		return Integer.valueOf(selectedFinancialYear.substring(5, 9));
	}

	/**
	 * Requires mtdDataSetMap to be non-null when mtdSortedList has not been built yet. The scale
	 * is the largest current-year value, raised by any larger lastValue. For example, current
	 * values 5 and 12 with last values 8 and 15 give 12, then 15; with no data it stays 0.
	 */
	private void updateSizeInfoMtd() 
	{
		// The list holds the same SalesItem objects as the map, so later lastValue merges show
		// through. Items added after this point, or a replacement map, are not picked up.
		if (mtdSortedList == null) 
		{
			mtdSortedList = new ArrayList<SalesItem>(mtdDataSetMap.values());
			Collections.sort(mtdSortedList, new SalesItemComparator());
		}
		
		if(mtdMaximumCurrentYear != null && mtdMaximumCurrentYear.size()> 0)
			{
				maximumCurr=Collections.max(mtdMaximumCurrentYear);
			}	
		else
		{
			maximumCurr = new Float(0);
		}
		for (SalesItem s : mtdSortedList)
		{
			if (s.lastValue > maximumCurr)
			{
				maximumCurr = (float) s.lastValue;
			}
		}

		// invalidateViews forces every visible row to be rebuilt with the new scale, not just the
		// count.
		listViewAdapter.notifyDataSetChanged();
		listview.invalidateViews();
		
	}

	private void updateSizeInfoYtd() 
	{
		if (ytdSortedList == null) 
		{
			ytdSortedList = new ArrayList<SalesItem>(ytdDataSetMap.values());
			Collections.sort(ytdSortedList, new SalesItemComparator());
		}
		if(ytdMaximumCurrentYear != null && ytdMaximumCurrentYear.size()> 0)
		{
			maximumCurr=Collections.max(ytdMaximumCurrentYear);
		}
		else
		{
			maximumCurr = new Float(0);
		}
		for (SalesItem s : ytdSortedList)
		{
			if (s.lastValue > maximumCurr)
			{
				maximumCurr = (float) s.lastValue;
			}
		}

		listViewAdapter.notifyDataSetChanged();
		listview.invalidateViews();
	}

	/**
	 * Does nothing once the map exists. The source tag "currentYearMtd" is what routes the
	 * response in postSuccess.
	 */
	public void currentYearMtd()
	{
		if(mtdDataSetMap==null)
		{
			DrateTorPost drateTorPost=new DrateTorPost();
			drateTorPost.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
			drateTorPost.setAdapterType("CLASSLOADER");
			drateTorPost.setModuleId("xmwpolycab");
			
			drateTorPost.getPostData().put("FROM_DATE", XmwUtils.getCurrentMtdStartDate());
			drateTorPost.getPostData().put("TO_DATE", XmwUtils.getTodayDate());
			Log.e("SalesCompBarChart", "Request - drateTorPost, currentYearMtd.............................."+ drateTorPost.toJson().toString());
			// The reply arrives through postSuccess or postFailed of this fragment with the same
			// source string.
			new ReportRequest(drateTorPost,"currentYearMtd",this).sendReportQuietly(activity);
		}
	}

	/**
	 * Dates are built as d/M/yyyy without zero padding; the month is Calendar.MONTH plus one,
	 * because that field is zero-based.
	 */
	public void currentYearMtd(String toyear)
	{

		if(mtdDataSetMap==null)
		{
			DrateTorPost drateTorPost=new DrateTorPost();
			drateTorPost.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
			drateTorPost.setAdapterType("CLASSLOADER");
			drateTorPost.setModuleId("xmwpolycab");
			Calendar calender = Calendar.getInstance();
			int cMonth = calender.get(Calendar.MONTH);
			int cDate = calender.get(Calendar.DATE);
			int currentMonth = cMonth+1;
			

			// TO_DATE is today's day and month placed in the given year, so a past year's MTD
			// covers the same number of days as the current month so far.
			drateTorPost.getPostData().put("TO_DATE", cDate+"/"+currentMonth+"/"+toyear);
			drateTorPost.getPostData().put("FROM_DATE", "1/"+currentMonth+"/"+toyear);

			Log.e("SalesCompBarChart", "Request - drateTorPost, currentYearMtd(year).............................."+ drateTorPost.toJson().toString());
			new ReportRequest(drateTorPost,"currentYearMtd",this).sendReportQuietly(activity);
		}
	}

	/**
	 * Covers the financial year start date given by XmwUtils up to today; it is skipped once the
	 * YTD map exists.
	 */
	public void currentYearYtd()
	{
		if(ytdDataSetMap==null)
		{
			DrateTorPost drateTorPost=new DrateTorPost();
			drateTorPost.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
			drateTorPost.setAdapterType("CLASSLOADER");
			drateTorPost.setModuleId("xmwpolycab");
			
			drateTorPost.getPostData().put("FROM_DATE", XmwUtils.getCurrentYtdStartDate());
			drateTorPost.getPostData().put("TO_DATE", XmwUtils.getTodayDate());
			Log.e("SalesCompBarChart", "Request - drateTorPost, currentYearYtd.............................."+ drateTorPost.toJson().toString());
			new ReportRequest(drateTorPost,"currentYearYtd",this).sendReportQuietly(activity);
		}
	}

	/**
	 * Covers the whole financial year, from 1 April of the start year to 31 March of the end year.
	 */
	public void currentYearYtd(String fromyear, String toyear)
	{
		if(ytdDataSetMap==null)
		{
			DrateTorPost drateTorPost=new DrateTorPost();
			drateTorPost.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
			drateTorPost.setAdapterType("CLASSLOADER");
			drateTorPost.setModuleId("xmwpolycab");
			
			drateTorPost.getPostData().put("TO_DATE", "31/3/"+toyear);
			drateTorPost.getPostData().put("FROM_DATE", "1/4/"+fromyear);
			Log.e("SalesCompBarChart", "Request - drateTorPost, currentYearYtd(fromyear, toyear).............................."+ drateTorPost.toJson().toString());
			new ReportRequest(drateTorPost,"currentYearYtd",this).sendReportQuietly(activity);
		}
	}
	/**
	 * Has no null guard, unlike the current-period senders; every call sends a request, and
	 * postSuccess calls it once per current-year MTD response.
	 */
	public void getLastYearMtd()
	{
		DrateTorPost drateTorPost=new DrateTorPost();
		drateTorPost.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
		drateTorPost.setAdapterType("CLASSLOADER");
		drateTorPost.setModuleId("xmwpolycab");
		
		drateTorPost.getPostData().put("TO_DATE", XmwUtils.getLastYearMtdEndDate());
		drateTorPost.getPostData().put("FROM_DATE", XmwUtils.getLastYearMtdStartDate());
		Log.e("SalesCompBarChart", "Request - drateTorPost, getLastYearMtd.............................."+ drateTorPost.toJson().toString());
		new ReportRequest(drateTorPost,"getLastYearMtd",this).sendReportQuietly(activity);
	}

	/**
	 * The caller passes the year already reduced by one: for "2022-2023" on 15 Aug this requests
	 * 1/8/2021 to 15/8/2021.
	 */
	public void getLastYearMtd(String toyear)
	{
		DrateTorPost drateTorPost=new DrateTorPost();
		drateTorPost.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
		drateTorPost.setAdapterType("CLASSLOADER");
		drateTorPost.setModuleId("xmwpolycab");
		Calendar calender = Calendar.getInstance();
		int cMonth = calender.get(Calendar.MONTH);
		int cDate = calender.get(Calendar.DATE);
		// The month is Calendar.MONTH plus one, as in currentYearMtd(String).
		int currentMonth = cMonth+1;

		drateTorPost.getPostData().put("TO_DATE", cDate+"/"+currentMonth+"/"+toyear);
		drateTorPost.getPostData().put("FROM_DATE", "1/"+currentMonth+"/"+toyear);
		Log.e("SalesCompBarChart", "Request - drateTorPost, getLastYearMtd(year).............................."+ drateTorPost.toJson().toString());
		new ReportRequest(drateTorPost,"getLastYearMtd",this).sendReportQuietly(activity);
	}

	/**
	 * The last-year YTD range comes wholly from XmwUtils; the response is merged by the
	 * "getLastYearYtd" branch.
	 */
	public void getLastYearYtd()
	{
		DrateTorPost drateTorPost=new DrateTorPost();
		drateTorPost.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
		drateTorPost.setAdapterType("CLASSLOADER");
		drateTorPost.setModuleId("xmwpolycab");
		
		drateTorPost.getPostData().put("TO_DATE", XmwUtils.getLastYearYtdEndDate());
		drateTorPost.getPostData().put("FROM_DATE", XmwUtils.getLastYearYtdStartDate());
		
		Log.e("SalesCompBarChart", "Request - drateTorPost, getLastYearYtd.............................."+ drateTorPost.toJson().toString());
		new ReportRequest(drateTorPost,"getLastYearYtd",this).sendReportQuietly(activity);
	}

	/**
	 * Unlike getLastYearMtd(String), this subtracts one from both years itself: "2022" and "2023"
	 * give 1/4/2021 to 31/3/2022. Non-numeric input throws NumberFormatException into the caller's
	 * catch.
	 */
	public void getLastYearYtd(String fromyear, String toyear)
	{
		DrateTorPost drateTorPost=new DrateTorPost();
		drateTorPost.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
		drateTorPost.setAdapterType("CLASSLOADER");
		drateTorPost.setModuleId("xmwpolycab");
		int toyearS= Integer.valueOf(toyear);
	    toyear=String.valueOf(toyearS-1);
		drateTorPost.getPostData().put("TO_DATE", "31/3/"+toyear);
		int fromyearS= Integer.valueOf(fromyear);
		fromyear=String.valueOf(fromyearS-1);			
		drateTorPost.getPostData().put("FROM_DATE", "1/4/"+fromyear);
		Log.e("SalesCompBarChart", "Request - drateTorPost, getLastYearYtd(fromyear, toyear).............................."+ drateTorPost.toJson().toString());
		new ReportRequest(drateTorPost,"getLastYearYtd",this).sendReportQuietly(activity);
	}

	/**
	 * Responses arrive in pairs: the current-period response creates a fresh map, stores its total
	 * and only then requests the last-year period; the last-year response merges into that same
	 * map and triggers the redraw, only while that tab is showing. The list therefore
	 * shows nothing until both have arrived, and a last-year response meeting a null map throws
	 * and is swallowed by the catch below.
	 */
	@Override
	public void postSuccess(DrateTorPost postDataObject, String source,ReportPostResponse reportResponse) 
	{
		// Logs the full response JSON for each source before branching.
		Log.e("SalesCompBarChart", "reportResponse............................"+ source+"................" + reportResponse.toJson().toString());
		if(source.equals("getLastYearYtd"))
		{
			try 
			{
				HashMap<Object, Object> headerData = reportResponse.getHeaderData();
				// Cleared first so that a repeated last-year response does not pile up values from
				// earlier merges.
				ytdMaximumLastYear.clear();
				if(headerData!=null && headerData.get("TOTAL_AMT")!=null)
				{
					lastytd=((String)headerData.get("TOTAL_AMT"));

				}
				// Merges into the map that the current-year YTD response created.
				addSecondSetData(reportResponse,ytdDataSetMap, ytdMaximumLastYear);
				if(currentDisplaying == 1)
				{
					updateSizeInfoYtd();
				}

			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
		}
		else if(source.equals("currentYearYtd"))
		{
			try 
			{
				HashMap<Object, Object> headerData = reportResponse.getHeaderData();
				// A fresh map replaces any earlier one, so items from an older response are not
				// kept.
				ytdDataSetMap =new HashMap<String, SalesItem>();
				ytdMaximumCurrentYear.clear();
				if(headerData!=null && headerData.get("TOTAL_AMT")!=null)
				{
					cuurentytd=((String)headerData.get("TOTAL_AMT"));
				}

				addFirstSetData(reportResponse,ytdDataSetMap, ytdMaximumCurrentYear);
				
				// Chooses the same range form as the current-period request, so both periods line
				// up.
				if(selectedFinancialYear.equals(currentFinancialYear))
				{
					getLastYearYtd();
				}
				else
				{
					getLastYearYtd(selectedFinancialYear.substring(0,4), selectedFinancialYear.substring(5,9));
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else if(source.equals("currentYearMtd"))
		{
			try 
			{
				HashMap<Object, Object> headerData = reportResponse.getHeaderData();
				mtdDataSetMap = new HashMap<String, SalesItem>();
				mtdMaximumCurrentYear.clear();

				if(headerData!=null && headerData.get("TOTAL_AMT")!=null)
				{
					currentmtd=((String)headerData.get("TOTAL_AMT"));
				}
				addFirstSetData(reportResponse,mtdDataSetMap, mtdMaximumCurrentYear);
				if(selectedFinancialYear.equals(currentFinancialYear))
				{
					getLastYearMtd();
				}
				else
				{
					// With 2022-2023 selected in August, pastMtdYear gives 2022 and "2021" is
					// passed, so last year's MTD is 1/8/2021 onward.
					int currentYearSub = pastMtdYear();
					getLastYearMtd(String.valueOf(currentYearSub-1));
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else if (source.equals("getLastYearMtd"))
		{
			try 
			{
				HashMap<Object, Object> headerData = reportResponse.getHeaderData();
				mtdMaximumLastYear.clear();
				if(headerData!=null && headerData.get("TOTAL_AMT")!=null)
				{
					lastmtd=((String)headerData.get("TOTAL_AMT"));
				}
				addSecondSetData(reportResponse,mtdDataSetMap, mtdMaximumLastYear);
				if(currentDisplaying == 0)
				{
					updateSizeInfoMtd();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Nothing is shown and the map stays null, or is reset to null when a last-year request
	 * fails, so a tab click retries the request.
	 */
	@Override
	public void postFailed(DrateTorPost postDataObject, String source,String errorMsg) 
	{
		// Only last-year failures reset a map; after a current-period failure the map keeps
		// whatever it held.
		if(source.equals("getLastYearMtd"))
		{
			mtdDataSetMap = null;
		}
		else if(source.equals("getLastYearYtd"))
		{
			ytdDataSetMap = null;
		}
	}

	/**
	 * Every method indexes the list chosen by currentDisplaying, through toArray, so items follow
	 * the sorted order.
	 */
	public class SalesListAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() 
		{
			// Returns 0 when the shown tab's list has not been built, which keeps the ListView
			// empty until both responses arrive.
			Collection listToUse = currentDisplaying==0?mtdSortedList:ytdSortedList;
			return listToUse!=null?listToUse.toArray().length:0;
		}

		@Override
		public Object getItem(int position) 
		{
			// Needs a non-null list; the ListView calls this only within getCount's range.
			return (currentDisplaying==0?mtdSortedList:ytdSortedList).toArray()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A new row is inflated on every call and convertView is ignored, so label visibility
			// set for one item never carries over to another.
			final SalesItem item = (SalesItem) (currentDisplaying==0?mtdSortedList:ytdSortedList).toArray()[position];

			convertView = activity.getLayoutInflater().inflate(R.layout.simplerow, null);
			TextView lobLabel = (TextView) convertView.findViewById(R.id.lob_label);
			TextView lobName = (TextView) convertView.findViewById(R.id.lob_name);
			TextView currentBar = (TextView) convertView.findViewById(R.id.currentBar);
			TextView currentBarValue = (TextView) convertView.findViewById(R.id.currentBarvalue);
			TextView lastBar = (TextView) convertView.findViewById(R.id.lastBar);
			TextView lastBarValue = (TextView) convertView.findViewById(R.id.lastBarvalue);

			// Only the text before the first "-" is shown; a name such as "ABC-12" is shown as
			// "ABC", and a name with no "-" is shown whole.
			String[] parts = null;
			String newString = item.name;
			parts = newString.split("-");
			lobName.setText(parts[0]);

			lobLabel.setTypeface(XmwUtils.getTypeface(activity, 2));
			lobName.setTypeface(XmwUtils.getTypeface(activity, 1));
			currentBar.setTypeface(XmwUtils.getTypeface(activity, 2));
			currentBarValue.setTypeface(XmwUtils.getTypeface(activity, 2));
			lastBar.setTypeface(XmwUtils.getTypeface(activity, 2));
			lastBarValue.setTypeface(XmwUtils.getTypeface(activity, 2));

			// Orientation 1 is portrait, which uses half of lay's width; other orientations use
			// 30%. The fallbacks 200 and 130 apply while lay has not been laid out and reports
			// width 0.
			int LinearLayoutWidth ;
			int orientation = getResources().getConfiguration().orientation;
			if(orientation == 1 )
			{
				LinearLayoutWidth = (int)(lay.getWidth()*0.5);
				if(LinearLayoutWidth==0)
				{
					LinearLayoutWidth = 200;
				}				
			}
			else
			{
				LinearLayoutWidth = (int)(lay.getWidth()*0.3);
				if(LinearLayoutWidth==0)
				{
					LinearLayoutWidth = 130;
				}
			}

			int barWidth = LinearLayoutWidth;
			// This doubled width only decides where the value label goes. For example, barWidth
			// 200, value 30 and an axis maximum of 100 give 60, then 120 px.
			int current_width = (int) ((barWidth * item.currentValue) / ChatScreenFragment.getAxisMaximum(maximumCurr)) ;
			current_width = (current_width) * 2;

			int last_width = (int) ((barWidth * item.lastValue) / ChatScreenFragment.getAxisMaximum(maximumCurr)) ;
			last_width = (last_width) * 2;

			Rect rect;
			
			rect = new Rect();
			// Measures the raw value text in the bar's paint. If the estimated bar is wider, the
			// formatted value goes inside the bar, otherwise in the separate label made visible
			// beside it.
			currentBar.getPaint().getTextBounds(String.valueOf(item.currentValue), 0, String.valueOf(item.currentValue).length(), rect);

			// Show the value inside the bar when it fits, otherwise beside it
			if (current_width > rect.width()) 
			{
				currentBar.setText(convertCurrencyString(String.valueOf(item.currentValue)));
			}
			else
			{
				currentBarValue.setVisibility(View.VISIBLE);
				currentBarValue.setText(convertCurrencyString(String.valueOf(item.currentValue)));
			}

			rect = new Rect();
			lastBar.getPaint().getTextBounds(String.valueOf(item.lastValue), 0, String.valueOf(item.lastValue).length(), rect);

			if (last_width > rect.width()) 
			{
				lastBar.setText(convertCurrencyString(String.valueOf(item.lastValue)));
			}
			else
			{
				lastBarValue.setVisibility(View.VISIBLE);
				lastBarValue.setText(convertCurrencyString(String.valueOf(item.lastValue)));
			}	

			// The drawn width is proportional to salesAxis, which showAxis fills with an axis of
			// the same maximum, so bars line up with the ticks. For example, a 600 px axis, value
			// 30 and maximum 100 give 180 px.
			currentBar.setWidth((int) (salesAxis.getWidth()*item.currentValue / ChatScreenFragment.getAxisMaximum(maximumCurr)));
			lastBar.setWidth((int) (salesAxis.getWidth()*item.lastValue / ChatScreenFragment.getAxisMaximum(maximumCurr)));
			
			// Tapping a row opens the detail dialog with the short name and both raw values.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					String[] parts = null;
					String newString = item.name;
					parts = newString.split("-");
					show(parts[0],String.valueOf(item.currentValue),String.valueOf(item.lastValue));
				}
			});
			
			// The axis is rebuilt whenever row 0 is drawn. runOnUiThread from the main thread runs
			// at once, and getView runs only after layout, so salesAxis already has a width.
			if(position==0)
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override  
					public void run()  
					{
						showAxis();       
					}
				});
			}

			return convertView;
		}
	}
	
	/**
	 * Builds the MTD map from reports in the login response instead of the network. If the
	 * last-year report is absent it requests it, and if the current report is absent it falls back
	 * to currentYearMtd.
	 */
	void useMTD_DataFromLoginResponse() 
	{
		ClientVariable clientVariable = ClientVariable.getInstance(ClientVariable.currentModuleContext());
		
		// Both lookups assume getCLIENT_LOGIN_RESPONSE() and its dashboard data are present.
		ReportPostResponse mtdReport = (ReportPostResponse) clientVariable.getCLIENT_LOGIN_RESPONSE().getUserDashboardData().get(KEY_salesSummaryMTD);
		ReportPostResponse lastyearmtdReport = (ReportPostResponse) clientVariable.getCLIENT_LOGIN_RESPONSE().getUserDashboardData().get(KEY_salesSummaryDivisionWiseLastMTD);
		
		if(mtdReport != null)  
		{
			try 
			{
				HashMap<Object, Object> headerData = mtdReport.getHeaderData();
				mtdDataSetMap = new HashMap<String, SalesItem>();
				mtdMaximumCurrentYear.clear();
				if(headerData!=null && headerData.get("TOTAL_AMT")!=null)
				{
					currentmtd=((String)headerData.get("TOTAL_AMT"));

				}
				addFirstSetData(mtdReport,mtdDataSetMap, mtdMaximumCurrentYear);

				// Unlike postSuccess, this path redraws at once without checking which tab is
				// shown.
				if(lastyearmtdReport != null)
				{
					try 
					{					
						HashMap<Object, Object> headerDataLastMTD = lastyearmtdReport.getHeaderData();
						mtdMaximumLastYear.clear();
						if(headerDataLastMTD!=null && headerDataLastMTD.get("TOTAL_AMT")!=null)
						{
							lastmtd=((String)headerDataLastMTD.get("TOTAL_AMT"));
						}
						addSecondSetData(lastyearmtdReport,mtdDataSetMap, mtdMaximumLastYear);
						updateSizeInfoMtd();

					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				else
				{
					getLastYearMtd();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			currentYearMtd();
		}
	}	

	/**
	 * Every row becomes a SalesItem with lastValue 0. A repeated name replaces the earlier map
	 * entry, but both values stay in the maximum list, so the scale can come from a replaced row.
	 */
	public void addFirstSetData(ReportPostResponse datasetReport,HashMap<String, SalesItem> dataSetMap, ArrayList<Float> maximumCurrentYear2)
	{
		// Column 0 is the item name and column 2 the value, parsed as a float. An empty table
		// adds nothing, and a non-numeric value throws NumberFormatException, which propagates to
		// the caller's catch.
		ArrayList<ArrayList<String>> tableData = datasetReport.getTableData();

		// Drop the leading "All" / blank summary row
		if(!tableData.isEmpty() && (tableData.get(0).get(0).equals("All") || tableData.get(0).get(0).equals("")))
		{
			// parseInt("0") yields an int, so ArrayList.remove(int) drops the first row by index
			// instead of removing an equal object.
			tableData.remove(Integer.parseInt("0"));
		}

		for(ArrayList<String> currentRow : tableData)
		{      
			SalesItem item  = new SalesItem();
			item.name= (currentRow.get(0));
			item.currentValue= (Float.valueOf(currentRow.get(2)));
			item.lastValue= ((0));
			
			maximumCurrentYear2.add(Float.valueOf(currentRow.get(2)));

			dataSetMap.put(currentRow.get(0),item);  
		}       
	}

	/**
	 * Matches rows to existing items by name. It needs a non-empty table, since get(0) on an empty
	 * one throws IndexOutOfBoundsException into the caller's catch.
	 */
	public void addSecondSetData(ReportPostResponse datasetReport,HashMap<String, SalesItem> dataSetMap, ArrayList<Float> maximumLastYear2)
	{
		ArrayList<ArrayList<String>> tableData = datasetReport.getTableData();
		
		// Same leading-row rule as addFirstSetData: a first row named "All" or "" is removed.
		if(tableData.get(0).get(0).equals("All") || tableData.get(0).get(0).equals(""))
		{
			tableData.remove(Integer.parseInt("0"));
		}

		for(ArrayList<String> currentRow : tableData)
		{
			// A name found in the map gets its lastValue filled in. A name missing there becomes a
			// new item with currentValue 0, and only then is its value added to the last-year
			// maximum list.
			SalesItem existingPojo = dataSetMap.get(currentRow.get(0));
			
			if(existingPojo != null)
			{
					// The maximum list is not touched here; updateSizeInfoMtd/Ytd still scan every
					// item's lastValue, so matched items count toward the scale.
					existingPojo.lastValue= (Float.valueOf(currentRow.get(2)));
			}
			else
			{
				SalesItem item  = new SalesItem();
				item.name= (currentRow.get(0));
				item.currentValue= ((0));
				item.lastValue= (Float.valueOf(currentRow.get(2)));
				
				maximumLastYear2.add(Float.valueOf(currentRow.get(2)));

				dataSetMap.put(currentRow.get(0),item);  
			}
		}      
	}

	/**
	 * Formats with the device's default locale, so the decimal separator follows that locale.
	 */
	public String roundToTwoDecimal(Double d) 
	{		
		return String.format(Locale.getDefault(), "%.2f", d);
	}

	/**
	 * Repeats getView's width rule for the PDF but applies the doubled width directly to both
	 * bars, with no value labels; it is called for each index of the shown list.
	 */
	View rowView(int index) 
	{
		final SalesItem item = (SalesItem) (currentDisplaying==0?mtdSortedList:ytdSortedList).toArray()[index];
		View pdfconvertView = activity.getLayoutInflater().inflate(R.layout.simplerow, null);
		TextView pdfcurrentBar = (TextView) pdfconvertView .findViewById(R.id.currentBar);
		TextView pdflastBar = (TextView) pdfconvertView .findViewById(R.id.lastBar);
		
		int LinearLayoutWidth ;
		
		int orientation = getResources().getConfiguration().orientation;
		if(orientation == 1 )
		{
			LinearLayoutWidth = (int)(lay.getWidth()*0.5);
			if(LinearLayoutWidth==0)
			{
				LinearLayoutWidth = 200;
			}				
		}
		else
		{
			LinearLayoutWidth = (int)(lay.getWidth()*0.3);
			if(LinearLayoutWidth==0)
			{
				LinearLayoutWidth = 130;
			}
		}
		
		int barWidth = LinearLayoutWidth;

		// For example, a 200 px base, value 30 and an axis maximum of 100 give a 60 px width, then
		// a 120 px bar.
		int current_width = (int) ((barWidth * item.currentValue) / ChatScreenFragment.getAxisMaximum(maximumCurr));
		current_width = (current_width) * 2;
		pdfcurrentBar.setWidth(current_width);

		int last_width = (int) ((barWidth * item.lastValue) / ChatScreenFragment.getAxisMaximum(maximumCurr));
		last_width = (last_width) * 2 ;
		pdflastBar.setWidth(last_width);

		return pdfconvertView;

	}

	/**
	 * Writes one PDF: a title, then snapshots of a freshly inflated header, an axis drawn with the
	 * current maximum, every row of the shown tab, and a freshly inflated footer. Each snapshot is
	 * drawn to a bitmap, stored as a JPEG at quality 100, and added as a centered image.
	 */
	public void generatePDF()
	{
		
		Collection list = currentDisplaying == 0 ? mtdSortedList : ytdSortedList;
		final Object[] array2 = list.toArray();
		
		Document documentY = new Document();
		ByteArrayOutputStream pdfbyte = new ByteArrayOutputStream();

		try 
		{ 
			Paragraph linetoprint = new Paragraph("Sales Comparision Bar");

			Font f2 = new Font(1);
			f2.setSize(28);
			// In iText, alignment 1 is center, used for the title and every image below.
			linetoprint.setAlignment(1);
			linetoprint.setFont(f2);


			Calendar currentDate = Calendar.getInstance();
			int cDate = currentDate.get(Calendar.DATE);
			int cMonth = currentDate.get(Calendar.MONTH);
			int cYear = currentDate.get(Calendar.YEAR);
			int currentMonth = cMonth+1;
	
			// The file goes into a PDF folder under external storage, created if it does not
			// exist, and a file of the same name on the same day is overwritten.
			String dPath = "";
			String foldername = "/PDF";
			String extstorage = Environment.getExternalStorageDirectory().getAbsolutePath();
			dPath = extstorage + foldername;
			File f = new File(dPath);
			if(!f.exists())			
			{
				f.mkdirs();
			}
			
			file = new File(f,"SalesComparisionChart"+"_"+cDate+"_"+currentMonth+"_"+cYear+".pdf");	
			// The writer must be bound before open(), and content can be added only after open().
			PdfWriter.getInstance(documentY,new FileOutputStream(file));
			documentY.open();
			
			documentY.add(linetoprint);
			
			LayoutInflater inflater = activity.getLayoutInflater();
			// The header and footer come from a new copy of the layout rather than the live views,
			// so they show the layout's static content.
			View dialogLayout = inflater.inflate(R.layout.xmw_sales_comparision_bar,null);
			
			LinearLayout topLayout = (LinearLayout)dialogLayout.findViewById(R.id.topLayout);
			topLayout.setDrawingCacheEnabled(true);
			// Measuring UNSPECIFIED lets the view take its natural size, which sets the bitmap
			// size taken from the drawing cache.
			topLayout.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			topLayout.layout(0, 0, topLayout.getMeasuredWidth(), topLayout.getMeasuredHeight());
			topLayout.buildDrawingCache(true);
			Bitmap b2 = Bitmap.createBitmap(topLayout.getDrawingCache());
			topLayout.setDrawingCacheEnabled(false); // clear drawing cache
			b2.compress(Bitmap.CompressFormat.JPEG, 100, pdfbyte);
			
			Image image2 = Image.getInstance(pdfbyte.toByteArray());
			image2.setAlignment(1);		
			
			documentY.add(image2);
			
			LinearLayout axisLay = (LinearLayout) dialogLayout.findViewById(R.id.salesChartAxis);
			
			// Built like showAxis but sized from the live salesAxis, so the PDF axis matches the
			// on-screen width.
			XMWHorizontalAxis axis = new XMWHorizontalAxis(activity.getApplicationContext());
			axis.setMinValue(0);
			axis.setDescending(false);
			axis.setFontSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, res.getDisplayMetrics()));
			axis.setMaxValue(ChatScreenFragment.getAxisMaximum(maximumCurr));
			axis.setLayoutParams(new RelativeLayout.LayoutParams(salesAxis.getWidth(), salesAxis.getHeight()));
			axisLay.addView(axis);
			
			axisLay.setDrawingCacheEnabled(true);
			axisLay.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			axisLay.layout(0, 0, axisLay.getMeasuredWidth(), axisLay.getMeasuredHeight());
			axisLay.buildDrawingCache(true);
			Bitmap axisImage = Bitmap.createBitmap(axisLay.getDrawingCache());
			axisLay.setDrawingCacheEnabled(false); // clear drawing cache
		
			ByteArrayOutputStream outputStreamAxis = new ByteArrayOutputStream();
		    axisImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStreamAxis);
		    
			Image axisData = Image.getInstance(outputStreamAxis.toByteArray());
			axisData.setAlignment(1);	
			
			documentY.add(axisData);
			
			for(int i=0;i<array2.length;i++ )
			{
				// One image per item, in the sorted order the adapter uses.
				View pdfConvertViewNew = rowView(i);

				pdfConvertViewNew.setDrawingCacheEnabled(true);
				pdfConvertViewNew.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
				// Rows are laid out at a fixed 400 by 145 px whatever they measured, so every row
				// image has the same size.
				pdfConvertViewNew.layout(0, 0, 400, 145);
				pdfConvertViewNew.buildDrawingCache(true);
				Bitmap b = Bitmap.createBitmap(pdfConvertViewNew.getDrawingCache());
				pdfConvertViewNew.setDrawingCacheEnabled(false); // clear drawing cache
				ByteArrayOutputStream opdfStream = new ByteArrayOutputStream();

				b.compress(Bitmap.CompressFormat.JPEG, 100, opdfStream);

				Image image1 = Image.getInstance(opdfStream.toByteArray());
				image1.setAlignment(1);
				documentY.add(image1);

				opdfStream.flush();
			}			
			
			LinearLayout bottomLayout = (LinearLayout) dialogLayout.findViewById(R.id.bottomLayout);
			bottomLayout.setDrawingCacheEnabled(true);
			bottomLayout.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
			bottomLayout.layout(0, 0, bottomLayout.getMeasuredWidth(), bottomLayout.getMeasuredHeight());
			bottomLayout.buildDrawingCache(true);
			Bitmap b1 = Bitmap.createBitmap(bottomLayout.getDrawingCache());
			bottomLayout.setDrawingCacheEnabled(false); // clear drawing cache
			ByteArrayOutputStream outputStream1 = new ByteArrayOutputStream();
			b1.compress(Bitmap.CompressFormat.JPEG, 100, outputStream1);
			
			Image image3 = Image.getInstance(outputStream1.toByteArray());
			image3.setAlignment(1);		
			
			documentY.add(image3);
			
		} catch (Exception ex) 
		{
			// Any failure while building the file is shown to the user as a toast with the
			// exception message.
			Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
		} finally 
		{
			// Runs on success and failure alike, so the document is always closed.
			documentY.close();
		}
	}
	
	/**
	 * Shows a modal dialog with three lines: name, and current and last values passed through
	 * convertCurrencyString after the R.string.rs prefix. It is closed only by its OK button,
	 * since outside touches are turned off after showing.
	 */
	public void show(final String customername,final String currentSale,final String lastSale)
	{   
		final AlertDialog.Builder b = new AlertDialog.Builder(activity);
	
		TextView custmrName = new TextView(activity);
		int layout_margin = (int)activity.getResources().getDimension(R.dimen.left_right_margin);
		int textSize = (int)activity.getResources().getDimension(R.dimen.label_text_size);
		
		TextView currentSaleText = new TextView(activity);
		TextView lastSaleText = new TextView(activity);
		
		custmrName.setTextColor(ContextCompat.getColor(activity, R.color.black));
		currentSaleText.setTextColor(ContextCompat.getColor(activity, R.color.black));
		lastSaleText.setTextColor(ContextCompat.getColor(activity, R.color.black));
		
		custmrName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		currentSaleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		lastSaleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		custmrName.setTypeface(XmwUtils.getTypeface(activity, 2));
		currentSaleText.setTypeface(XmwUtils.getTypeface(activity, 2));
		lastSaleText.setTypeface(XmwUtils.getTypeface(activity, 2));
		
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(layout_margin, layout_margin, layout_margin, 20);
		linearLayout.addView(custmrName);
		linearLayout.addView(currentSaleText);
		linearLayout.addView(lastSaleText);
		b.setView(linearLayout);
		
		NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
		custmrName.setText("Customer Name: "+customername);
		// The values arrive as raw float strings, such as "250.0", and are formatted here as in
		// the bar labels.
		currentSaleText.setText("Current Year Sale: "+activity.getResources().getString(R.string.rs)+convertCurrencyString(currentSale));
		lastSaleText.setText("Last Year Sale: "+activity.getResources().getString(R.string.rs)+convertCurrencyString(lastSale));
		
		b.setNegativeButton("OK",new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();			
			}
		});
		
		AlertDialog alert = b.create();
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	
		alert.show();
		alert.setCanceledOnTouchOutside(false);
		
	}
	
	/**
	 * Picks a unit from the number of integer digits and returns the rounded result as a Double.
	 * With 8 or more digits it divides by 10,000,000, with 6 or 7 by 100,000, and below 6 it
	 * leaves the value as is; for example "1234.5" gives "1234.50", then 1234.5.
	 */
	private Double convertCurrency(String value)
	{
		String string ="";
		String firstPartInteger = "";
		  try 
		  {
			  // Exponent notation, such as a float printed as "1.2E7", is first expanded by
			  // rounding so that the digit count is taken from plain digits.
			  if((value.contains("E")) || (value.contains("e")))
			  {
				  double d1 = Double.parseDouble(value);
				  String r1 = roundToTwoDecimal(d1);
				  firstPartInteger = r1.substring(0, r1.indexOf('.'));
			  }
			  else
			  {
				  firstPartInteger = value.substring(0, value.indexOf('.'));
			  }
		  } 
		  catch (Exception e1) 
		  {
			  firstPartInteger = value;
			  e1.printStackTrace();
		  }
		  
		try
		{	
			 // The digit count chooses the divisor, and the unit suffix is appended after
			 // rounding.
			 if (firstPartInteger.length() >= 8)
			 {
				 double rzero=Double.parseDouble(value)/10000000;
				 string="";
				 string+= roundToTwoDecimal(rzero);
				 string+="Cr";
			 }
			 else if (firstPartInteger.length() < 6) 
			 {
				 double d = Double.parseDouble(value);
				 string="";
				 string+= roundToTwoDecimal(d);			
			 } 
			 else 
			 {
				 double rzero=Double.parseDouble(value)/100000;
				 string="";
				 string+= roundToTwoDecimal(rzero);
				 string+="L";		
			 }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			string="";
		}
		return Double.parseDouble(string);
	}
	
	// Shows values with three or more integer digits divided by 100 as "Cr", others as "L"
	private String convertCurrencyString(String value)
	{
		// The integer digits choose the unit. "250.0" has three digits, so it becomes 2.50 plus
		// "Cr"; "45.5" has two, so it becomes "45.50L". Any parse failure returns "".
		String string ="";
		String firstPartInteger = "";
		  try 
		  {
			  // Exponent notation is expanded first; for example "1.2E7" rounds to "12000000.00",
			  // whose integer part has 8 digits.
			  if((value.contains("E")) || (value.contains("e")))
			  {
				  double d1 = Double.parseDouble(value);
				  String r1 = roundToTwoDecimal(d1);
				  firstPartInteger = r1.substring(0, r1.indexOf('.'));
			  }
			  else
			  {
				  // With no '.', indexOf returns -1 and substring throws, so the catch uses the
				  // whole value as the integer part.
				  firstPartInteger = value.substring(0, value.indexOf('.'));
			  }
		  } 
		  catch (Exception e1) 
		  {
			  firstPartInteger = value;
			  e1.printStackTrace();
		  }
		  
		try
		{	
			 // Values of 100 or more are divided by 100 and tagged "Cr"; smaller ones keep their
			 // value and are tagged "L".
			 if (firstPartInteger.length() >= 3)
			 {
				 double rzero=Double.parseDouble(value)/100;
				 string="";
				 string+= roundToTwoDecimal(rzero);
				 string+="Cr";
			 }
			 else
			 {
				 string="";
				 string+= roundToTwoDecimal(Double.parseDouble(value));
				 string+="L";		
			 }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			string="";
		}
		return string;
	}
	
	/**
	 * Rebuilds the axis at salesAxis's current size, so it must run after layout; getView calls it
	 * when row 0 is drawn.
	 */
	public void showAxis()
	{
		int parentWidth = salesAxis.getWidth();
		int parentHeight = salesAxis.getHeight();
		
		// Old axes are removed first, so repeated calls from every redraw of row 0 do not stack
		// axes.
		salesAxis.removeAllViews();
		
		XMWHorizontalAxis axis = new XMWHorizontalAxis(activity.getApplicationContext());
		axis.setMinValue(0);
		axis.setDescending(false);
		axis.setFontSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, res.getDisplayMetrics()));
		// Uses the same ChatScreenFragment.getAxisMaximum(maximumCurr) as the bar widths, so the
		// bars and the ticks share one scale.
		axis.setMaxValue(ChatScreenFragment.getAxisMaximum(maximumCurr));
		axis.setLayoutParams(new RelativeLayout.LayoutParams(parentWidth, parentHeight));
		
		salesAxis.addView(axis);
	}
}
