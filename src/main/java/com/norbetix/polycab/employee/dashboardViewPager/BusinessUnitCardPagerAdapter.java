/*
 * Feeds a ViewPager with one card per entry of cardRows. Each page is inflated in instantiateItem
 * and filled by bindCard, which chooses a column layout from the row's size. The currency caption
 * comes from the HEADER_CURRENCY element of the report that reportPostResponse names, with a fixed
 * fallback. Tapping a card opens SimpleDotReportCardList as a back-stacked fragment, built from
 * the same drateTorPost and reportPostResponse given to the constructor.
 */
package com.norbetix.polycab.employee.dashboardViewPager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import app.report.Report;
import app.report.ReportElement;
import app.core.ui.util.ViewUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.viewDraw.SimpleDotReportCardList;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessUnitCardPagerAdapter extends PagerAdapter {

	private XMWActivity activity;
	private ArrayList<ArrayList<String>> cardRows;
	private LayoutInflater layoutInflater;
	private DrateTorPost drateTorPost;
	private ReportPostResponse reportPostResponse;
	
	/**
	 * Keeps the list by reference. getCount reads cardRows.size() on each call, so changes to the
	 * list must be followed by notifyDataSetChanged to keep the pager consistent.
	 */
	public BusinessUnitCardPagerAdapter(XMWActivity context, ArrayList<ArrayList<String>> myCard, DrateTorPost drateTorPost, ReportPostResponse reportPostResponse) {
		this.activity = context;
		this.cardRows = myCard;
		this.drateTorPost = drateTorPost;
		this.reportPostResponse = reportPostResponse;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
	}

	@Override
	public int getCount() {
		return cardRows.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The view is inflated with attachToRoot false and added once by addView below. Passing
		// true as well would insert it into the container twice.
		layoutInflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View rootView = layoutInflater.inflate(R.layout.dashboard_item_collection_bu_pager, container,false);
		
		bindCard(rootView, position);

		container.addView(rootView);
		return rootView;
	}

	private void bindCard(View rootView, int position) {
        TextView cardHeader1Tv = (TextView) rootView.findViewById(R.id.card_header_0);
        TextView cardHeaderTv = (TextView) rootView.findViewById(R.id.card_header);
        TextView ftdLastTV = (TextView) rootView.findViewById(R.id.last_tv_ftd);
        TextView ftdTV = (TextView) rootView.findViewById(R.id.tv_ftd);
        TextView mtdLastTV = (TextView)rootView.findViewById(R.id.last_tv_mtd);
        TextView mtdTV = (TextView)rootView.findViewById(R.id.tv_mtd);
        TextView ytdTV = (TextView)rootView.findViewById(R.id.tv_ytd);
       
        cardHeader1Tv.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));
        cardHeaderTv.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));
        
        TextView cardCurrencyTv = (TextView) rootView.findViewById(R.id.card_currency);
        // findViewById returns null when the layout lacks card_currency, so the caption is set
        // only when the view exists.
        if (cardCurrencyTv != null) {
        	cardCurrencyTv.setText(getHeaderCurrency());
        }
        
        // Every card opens the same report. The position is not passed, only the adapter-wide post
        // and response plus two empty forwarded-data maps.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new SimpleDotReportCardList();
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
        
        // Rows of any size other than 8 or 9 leave the labels as inflated. Any exception, such as
        // a missing row, is printed and leaves the card partly filled.
        try{
            ArrayList<String> row = cardRows.get(position);
            // 8-column rows hold raw amounts that get the currency prefix; 9-column rows are shown as given
            if(row.size() == 8) {
            	// Columns 2 and 5 are not displayed in this layout.
            	cardHeaderTv.setText(row.get(0));
            	ftdLastTV.setText(formatAmount(activity, row.get(1)));
            	ftdTV.setText(formatAmount(activity, row.get(3)));
            	mtdLastTV.setText(formatAmount(activity, row.get(4)));
            	mtdTV.setText(formatAmount(activity, row.get(6)));
            	ytdTV.setText(formatAmount(activity, row.get(7)));
            } else if (row.size() == 9) {
            	// For example, ["A","B",...] gives "A - B", while an empty or null column 0 gives
            	// just "B".
            	if (row.get(0) == null || row.get(0).length() <= 0)
            		cardHeaderTv.setText(row.get(1));
            	else 
            		cardHeaderTv.setText(row.get(0) + " - " + row.get(1));
            	// Columns 3 and 6 are skipped here, mirroring the 8-column case shifted by one.
            	ftdLastTV.setText(row.get(2));
            	ftdTV.setText(row.get(4));
            	mtdLastTV.setText(row.get(5));
            	mtdTV.setText(row.get(7));
            	ytdTV.setText(row.get(8));
            }
        } catch(Exception e) {
        	e.printStackTrace();
        }

    }

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	/**
	 * Prefixes R.string.rs to the text as given. For example, "12.5" becomes rs + "12.5", and null
	 * or "" becomes rs + "0.0L".
	 */
	String formatAmount(Context context, String amount) {
		if (amount == null || amount.length() == 0) 
			return context.getResources().getString(R.string.rs) + "0.0L";
		return context.getResources().getString(R.string.rs) + amount;
	}

	/**
	 * Looks the report up in the current module's DOT report map. Returns the fallback caption
	 * when the id is empty, or when the report or its HEADER_CURRENCY element is absent.
	 */
	String getHeaderCurrency() {
		String reportId = reportPostResponse.getViewReportId();
		if (reportId != null && reportId.length() > 0) {
			Report report = (Report) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_REPORT_MAP().get(reportId);
			if (report != null) {
				ReportElement reportElement = (ReportElement) report.getReportElements().get("HEADER_CURRENCY");
				if (reportElement != null) {
					return reportElement.getDisplayText();
				}
			}
		}
		return "Amount in Crores";
	}
}
