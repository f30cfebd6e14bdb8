/*
 * Runs the dashboard screen: it shows sales figures for five periods, outstanding and overdue
 * charts, an optional popup fetched from the server and, when a stored approval URL exists, an
 * approval web view. onCreateView binds the views and then, for each card, either rebuilds it from
 * results held in DashBoardSingleton or sends report requests through fetchColumnData. Each report
 * comes back to postSuccess or postFailed with its context string, which routes it to a handler.
 * The five sales period tables are turned into key/value maps, and once all five are present they
 * are merged into one JSON row per product. A round of requests is sent again every 10 minutes,
 * and on resume after the fragment has been stopped.
 */
package com.norbetix.polycab.employee.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;
import app.util.ListScreenState;
import app.util.PreferenceStore;
import app.remote.codec.ReportListener;
import app.remote.codec.ReportRequest;
import app.util2.XmwUtils;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.polycab.employee.Model.PopUpDetailsResponse;
import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.polycab.employee.dashboardViewPager.BusinessUnitCardPagerAdapter;
import com.norbetix.polycab.employee.dashboardViewPager.CreditExposurePagerAdapter;
import com.norbetix.polycab.employee.dashboardViewPager.OutstandingChartPagerAdapter;
import com.norbetix.polycab.employee.dashboardViewPager.OverdueChartPagerAdapter;
import com.norbetix.polycab.employee.dashboardViewPager.SalesAggregatePagerAdapter;
import com.norbetix.polycab.employee.dashboardViewPager.WrapContentHeightViewPager;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.polycab.employee.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReportListener, so every ReportRequest built in fetchColumnData calls back
 * postSuccess or postFailed on this instance. The context string passed with each request is the
 * only thing that tells one report from another. Most fields are view references bound in
 * initializeVariables, so any method that touches them must run after onCreateView has started.
 */
public class DashboardFragment extends XMWFragment implements ReportListener {

    private Dialog dialog;
    ViewPager sales_aggregate_pager, outstanding_pager, scheme_pager, overdue_pager;
    protected CardView collection_bu_card;
    protected TextView collection_bu_no_data;
    protected ViewPager collection_bu_pager;
    protected TabLayout collection_bu_dots;
    protected ProgressBar collection_bu_progress_bar;
    Context mContext;
    XMWActivity activity;
    TextView tv_no_data, last_sync_time, welcomeMessage, tv_credit_no_data, tv_sales_bu_no_data;
    protected TextView tv_scheme_no_data, tv_order_no_data;
    ProgressBar progress_bar, credit_progress, sales_progress, sales_bu_progress;
    protected ProgressBar order_pendency_progress, scheme_progress;
    LinearLayout layout_sales_aggregate;
    CardView card_sales, outstanding, card_sales_bu;
    protected CardView card_scheme, card_order;
    /**
     * One map per sales period, keyed by product key, with the amount as the value. LinkedHashMap
     * keeps the server's row order, so the merged rows follow the order of the YTD table. A null
     * map means that period has not yet arrived in the current round.
     */
    LinkedHashMap<String, String> hashMapYTD, hashMapMTD, hashMapFTD, hashMapLFTD, hashMapLMTD;
    protected TabLayout tabLayout;
    protected TabLayout creditDots;
    ReportPostResponse postResponse;
    int requestCount = 0;
    /**
     * The posts last sent for outstanding and overdue are kept so that the chart adapters built
     * from the responses receive the same request objects. Each call of the matching request
     * method replaces them with a new object.
     */
    DrateTorPost drateTorPostOutstanding, drateTorPostOverdue, drateTorPostBuWise;
    protected DrateTorPost drateTorPostCollectionBu;
    protected ListScreenState singleTon;
    protected BusinessUnitCardPagerAdapter collectionBuViewPager;
    ViewPager sales_bu_pager;
    SalesAggregatePagerAdapter salesViewPager;
    OutstandingChartPagerAdapter outstandingViewPager;
    androidx.viewpager.widget.PagerAdapter orderViewPager;
    CreditExposurePagerAdapter salesBuWiseViewPager;
    /**
     * Holds the result of the latest merge. Each call of mergeFtdMtdYtdResponse replaces it.
     */
    JSONArray arrayMergedSetFtdMtdYtd;
    /**
     * One flag per report context, set in postSuccess. They are cleared together only when all
     * seven are true, so a flag set in a round that did not finish still counts toward the next
     * round.
     */
    boolean flagFTDResponse, flagMTDResponse, flagYTDResponse, flagOutstandingResponse, flagOverdueResponse, flagLFTDResponse, flagLMTDResponse;
    /**
     * Starts false and is set to true only in onStop; this class never clears it. After the first
     * stop, every onResume takes one of its refresh branches.
     */
    boolean flagIfAppOpensFromBackground;
    /** Runs only the 10-minute refresh. */
    final Handler refreshHandler = new Handler();
    protected boolean flagCollectionBu;


    /**
     * Returns a new fragment with no arguments on each call. Nothing is cached.
     */
    public static XMWFragment getInstance() {
        return new DashboardFragment();
    }

    /**
     * This builds a new Dialog on each call and keeps it in the field that the OK listeners
     * dismiss. It is built on the activity kept when the view was made, so it still shows when
     * another screen has replaced the dashboard by the time the delayed call runs.
     */
    private void handleResponse(PopUpDetailsResponse popUpDetailsResponse) {
        dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dashboardpopup);
        // Width follows the window and height follows the content, so long popup text grows the
        // dialog downward instead of filling the screen.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With cancelling turned off, the back key does not close the popup. Only the OK listeners
        // set below dismiss it.
        dialog.setCancelable(false);
        LinearLayout header = dialog.findViewById(R.id.header_linear_layout);
        TextView textTitle = dialog.findViewById(R.id.text_title);
        TextView txtOk = dialog.findViewById(R.id.txt_Ok);
        WebView webView = dialog.findViewById(R.id.web_view);
        ProgressBar loaderProgressBar = dialog.findViewById(R.id.loader_progressBar);
        ImageView imageView = dialog.findViewById(R.id.image_view);
        RelativeLayout relativeLayout = dialog.findViewById(R.id.container);
        // The first data item decides the layout. A non-empty image reference shows the image
        // area, and otherwise a non-empty title shows text only. If both are empty, there is
        // nothing to show and no dialog. getPct_image_upload_ref and getPct_title must not return
        // null.
        if (!((PopUpDetailsResponse.Data) popUpDetailsResponse.getData().get(0)).getPct_image_upload_ref().equalsIgnoreCase("")) {
            header.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            if (!((PopUpDetailsResponse.Data) popUpDetailsResponse.getData().get(0)).getPct_title().equalsIgnoreCase("")) {
                // Each pass overwrites the same title and web view, so only the last item's title
                // and content remain visible. For example, with three items the third item's title
                // is shown. The listener is set again on each pass with the same effect.
                for (int i = 0; i < popUpDetailsResponse.getData().size(); i++) {
                    textTitle.setText(((PopUpDetailsResponse.Data) popUpDetailsResponse.getData().get(i)).getPct_title());
                    webView.loadData(((PopUpDetailsResponse.Data) popUpDetailsResponse.getData().get(i)).getPct_content(), "text/html; charset=utf-8", "utf-8");
                    header.setVisibility(View.VISIBLE);
                    txtOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
            String s = ((PopUpDetailsResponse.Data) popUpDetailsResponse.getData().get(0)).getPct_image_upload_ref();
            // The image reference is appended to the query exactly as given. A reference of
            // "a.png" gives SERVICE_URL_BASE_CONTEXT + "/xmwdwn?dtype=xmw&fname=a.png".
            String pct_image_upload_ref = XmwcsConstant.SERVICE_URL_BASE_CONTEXT + "/xmwdwn?dtype=xmw&fname=" + s;
            // fit() waits until imageView has been measured, and centerCrop fills its bounds. In
            // this branch, the OK button is made visible only from these two callbacks, so it
            // appears once the load has ended, whether or not it succeeded.
            Picasso.with(mContext).load(pct_image_upload_ref).fit().centerCrop().into(imageView, new Callback() {
                @Override
                public void onError() {
                    loaderProgressBar.setVisibility(View.GONE);
                    txtOk.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess() {
                    loaderProgressBar.setVisibility(View.GONE);
                    txtOk.setVisibility(View.VISIBLE);
                }
            });
            // Setting the listener here also covers an empty title, where the loop above never
            // runs and no listener would otherwise exist.
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (!((PopUpDetailsResponse.Data) popUpDetailsResponse.getData().get(0)).getPct_title().equalsIgnoreCase("")) {
            for (int i = 0; i < popUpDetailsResponse.getData().size(); i++) {
                textTitle.setText(((PopUpDetailsResponse.Data) popUpDetailsResponse.getData().get(i)).getPct_title());
                webView.loadData(((PopUpDetailsResponse.Data) popUpDetailsResponse.getData().get(i)).getPct_content(), "text/html; charset=utf-8", "utf-8");
                header.setVisibility(View.VISIBLE);
                relativeLayout.setVisibility(View.GONE);

                txtOk.setVisibility(View.VISIBLE);
                txtOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            dialog.setCanceledOnTouchOutside(false);
        } else {
            // The dialog has already been built and stored in the field, but it is left unshown.
            return;
        }
        dialog.show();
    }

    /**
     * Must run before any other method that reads the view fields. mContext is taken from
     * getActivity here, so the popup dialog and the typefaces use the host activity as their
     * context.
     */
    private void initializeVariables(View v) {
        mContext = getActivity();
        singleTon = ListScreenState.getInstance();
        welcomeMessage = v.findViewById(R.id.welcome_message);
        last_sync_time = v.findViewById(R.id.last_sync_time);
        progress_bar = v.findViewById(R.id.progress_bar);
        layout_sales_aggregate = v.findViewById(R.id.layout_sales_aggregate);
        sales_progress = v.findViewById(R.id.sales_progress);
        tv_no_data = v.findViewById(R.id.tv_no_data);
        credit_progress = v.findViewById(R.id.credit_progress);
        scheme_progress = v.findViewById(R.id.scheme_progress);
        order_pendency_progress = v.findViewById(R.id.order_pendency_progress);
        tv_credit_no_data = v.findViewById(R.id.tv_credit_no_data);
        tv_scheme_no_data = v.findViewById(R.id.tv_scheme_no_data);
        tv_order_no_data = v.findViewById(R.id.tv_order_no_data);
        card_sales = v.findViewById(R.id.card_sales);
        card_scheme = v.findViewById(R.id.card_scheme);
        outstanding = v.findViewById(R.id.outstanding);
        card_order = v.findViewById(R.id.card_order);
        // The cast throws ClassCastException if the layout declares sales_aggregate_pager as a
        // different view type.
        sales_aggregate_pager = (WrapContentHeightViewPager) v.findViewById(R.id.sales_aggregate_pager);
        outstanding_pager = v.findViewById(R.id.outstanding_pager);
        scheme_pager = v.findViewById(R.id.scheme_pager);
        overdue_pager = v.findViewById(R.id.overdue_pager);
        tabLayout = v.findViewById(R.id.tabDots);

        creditDots = v.findViewById(R.id.creditDots);

        // The listener only logs the selected page index. Paging has no other effect on the
        // dashboard state.
        sales_aggregate_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.e("DashboardFragment", "position.............." + i);
            }
        });

    }

    /**
     * Sends a single POST with the popup opcode and the stored auth token. A JSONException while
     * building the body is logged, and the request is still sent with the fields added before the
     * failure. Errors from the server are ignored, so a failed fetch shows no popup.
     */
    private void networkCallForPopUp() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        JSONObject object = new JSONObject();
        try {
            object.put("opcode", "POPUP_VALUE_FETCH");
            object.put("authToken", preferenceStore.getAuthToken(getActivity()));
            object.put("pct_valid_till", "2021-10-22 00:00:00");
            object.put("isactive", "0");
            object.put("pct_business_rule", "Cables");
        } catch (JSONException e) {
            Log.d("exception", e.toString());
        }
        Request<JSONObject> request = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_OPCODE_API, object, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Gson gson1 = new Gson();
                // The whole response is mapped onto PopUpDetailsResponse. getData() must not
                // return null, or the size check below throws.
                PopUpDetailsResponse popUpDetailsResponse = gson1.fromJson(jsonObject.toString(), PopUpDetailsResponse.class);

                // An empty data list shows nothing. A non-empty list guarantees that
                // handleResponse can read item 0.
                if (popUpDetailsResponse.getData().size() > 0) {
                    // The Handler is bound to the thread that delivers the response, and the popup
                    // is built 1000 ms (1 second) after the response arrives.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Handler", "Running Handler");
                            // Not on an activity that has finished meanwhile.
                            if (!activity.isFinishing() && !activity.isDestroyed())
                                handleResponse(popUpDetailsResponse);
                        }
                    }, 1000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // With Volley's DefaultRetryPolicy(60000, 1, 1.0f), the first attempt waits 60000 ms.
        // There is one retry, and its timeout grows by 60000 × 1.0, to 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        request.setTag(new Date());
        // The request is queued through the shared RequestQueueHolder, obtained with the activity
        // kept in onCreate.
        RequestQueueHolder.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Uses add rather than replace, so the approval fragment is laid over whatever is in
     * menu_detail_container. addToBackStack(null) lets the back key remove it again. getActivity()
     * must be non-null when this runs.
     */
    private void openPopUpForSpaApproval(String url) {

        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        Fragment spaApproverFragment = new SpaApproverWebViewFragment();
        spaApproverFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.menu_detail_container, spaApproverFragment).addToBackStack(null).commit();
    }


    /**
     * Opens the approval view only when the stored URL is neither null nor empty. The token is
     * joined with "&authToken=", so the stored URL is expected to already carry a query string.
     */
    private void openWebViewForCobApproval() {
        Log.d("lsd;l", String.valueOf(PreferenceStore.getInstance().getCobApprovalUrl(activity)));
        if (!(PreferenceStore.getInstance().getCobApprovalUrl(activity) == null)) {
            if (!PreferenceStore.getInstance().getCobApprovalUrl(activity).equals("")) {
                // here I have to pass auth token and I get a url from preference store Cob Approval

                String url = PreferenceStore.getInstance().getCobApprovalUrl(activity) + "&authToken=" + PreferenceStore.getInstance().getAuthToken(activity);
                openPopUpForSpaApproval(url);
                Log.d("CobUrl", PreferenceStore.getInstance().getCobApprovalUrl(activity));
            }
        }
    }

    /**
     * The first run comes 600000 ms (10 minutes) after the view is created. Each run posts itself
     * again for another 10 minutes, until onDestroyView removes it. Only the global progress bar
     * is shown, not the per-card ones.
     */
    private void refresfAtRegularInterval() {

        Log.e("MainActivity", "loadAgain.....................");
        // The runnable reschedules itself through the same handler with postDelayed(this, …). That
        // is why removing callbacks from refreshHandler stops the whole chain.
        final Handler handler = refreshHandler;
        handler.postDelayed(new Runnable() {
            @Override

            public void run() {

                Log.e("DashboardActivity", "run.....................");

                // The global bar shown here is hidden again only in postSuccess, once all seven
                // reports of a round have succeeded.
                progress_bar.setVisibility(View.VISIBLE);
                setSalesAggrigateDataRefresh();
                setOutstandingAmountRefresh();
                getOverdueRefresh();
                handler.postDelayed(this, 600000);

            }

        }, 600000);
    }

    /**
     * Applies the same Roboto typeface variant from XmwUtils to the four "no data" labels.
     * mContext must already be set by initializeVariables.
     */
    private void setTypeFace() {
        tv_credit_no_data.setTypeface(XmwUtils.getRobotoTypeface(mContext, 1));
        tv_scheme_no_data.setTypeface(XmwUtils.getRobotoTypeface(mContext, 1));
        tv_no_data.setTypeface(XmwUtils.getRobotoTypeface(mContext, 1));
        tv_order_no_data.setTypeface(XmwUtils.getRobotoTypeface(mContext, 1));
    }

    /**
     * A selected key that is null, empty or the literal text "null" gives the generic greeting.
     * Otherwise a key such as "X" gives "Dear X," followed by the greeting on a new line.
     */
    private void setWelcomeMessage() {
        if ((singleTon.getSelectedKey() == null) || (singleTon.getSelectedKey().equals(""))
                || (singleTon.getSelectedKey().equals("null"))) {
            welcomeMessage.setText("Welcome to Acme!");
        } else {
            welcomeMessage.setText("Dear " + singleTon.getSelectedKey() + "," + "\nWelcome to Acme!");
        }
    }

    /**
     * Handles the sales, outstanding and overdue cards independently. When DashBoardSingleton
     * returns a non-null result for a card, the card is rebuilt from it with no network call.
     * Otherwise that card's request method is called and its per-card progress bar is shown.
     */
    public void checkIfSingletonHasResponses() {
        Log.e("DashboardFragment", "checkIfSingletonHasResponses...........");
        if (DashBoardSingleton.getInstance().getSalesAggregateJson() != null) {
            Log.e("DashboardFragment", "DashBoardSingleton.getInstance().getSalesAggregateJson() != null");
            requestCount = 0;
            tv_no_data.setVisibility(View.GONE);
            card_sales.setVisibility(View.GONE);
            card_scheme.setVisibility(View.GONE);
            sales_aggregate_pager.setVisibility(View.VISIBLE);
            // The pager does not save or restore its own state through the parent hierarchy. A
            // recreated view therefore starts on the new adapter and does not restore an old page
            // index.
            sales_aggregate_pager.setSaveFromParentEnabled(false);
            salesViewPager = new SalesAggregatePagerAdapter(activity, mContext, DashBoardSingleton.getInstance().getSalesAggregateJson());
            // With autoRefresh set to true, the dot tabs follow adapter changes. That is why the
            // dots fill in even though the adapter is set on the next line.
            tabLayout.setupWithViewPager(sales_aggregate_pager, true);
            sales_aggregate_pager.setAdapter(salesViewPager);
            // A non-null pack label is set in postSuccess after a complete round. Only then is the
            // "Sales as on" label shown and the global bar hidden.
            if (singleTon.getPackLabel() != null) {
                progress_bar.setVisibility(View.INVISIBLE);
                last_sync_time.setVisibility(View.VISIBLE);
                Calendar currentDate = Calendar.getInstance(Locale.getDefault());
                String currentTime;
                // On the 1st of a month, one day is subtracted, so the label shows the last day of
                // the previous month with the current clock time. On any other day, it shows
                // today.
                if (currentDate.get(Calendar.DATE) == 1) {
                    currentDate.add(Calendar.DATE, -1);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM, HH:mm:ss");
                    currentTime = "Sales as on: " + dateFormat.format(currentDate.getTime());
                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d, MMM, HH:mm:ss");
                    currentTime = "Sales as on: " + dateFormat.format(currentDate.getTime());
                }
                last_sync_time.setText(currentTime);
            }
        } else {
            Log.e("DashboardFragment", "DashBoardSingleton.getInstance().getSalesAggregateJson() = null");
            setSalesAggrigateData();
        }
        if (DashBoardSingleton.getInstance().getOutstandingJson() != null) {
            Log.e("DashboardFragment", "DashBoardSingleton.getInstance().getOutstandingJson() != null");
            credit_progress.setVisibility(View.GONE);
            outstanding.setVisibility(View.GONE);
            outstanding_pager.setVisibility(View.VISIBLE);
            outstandingViewPager = new OutstandingChartPagerAdapter(activity, DashBoardSingleton.getInstance().getOutstandingJson(), DashBoardSingleton.getInstance().getOutstandingReportResponse(), drateTorPostOutstanding);
            outstanding_pager.setAdapter(outstandingViewPager);
        } else {
            Log.e("DashboardFragment", "DashBoardSingleton.getInstance().getOutstandingJson() = null");
            setOutstandingAmount();
        }
        if (DashBoardSingleton.getInstance().getOverdueJson() != null) {
            Log.e("DashboardFragment", "DashBoardSingleton.getInstance().getOverdueJson() != null");
            card_order.setVisibility(View.GONE);
            order_pendency_progress.setVisibility(View.GONE);
            overdue_pager.setVisibility(View.VISIBLE);
            tv_order_no_data.setVisibility(View.GONE);
            orderViewPager = new OverdueChartPagerAdapter(activity, DashBoardSingleton.getInstance().getOverdueJson(), DashBoardSingleton.getInstance().getOverdueReportResponse(), drateTorPostOverdue);
            overdue_pager.setAdapter(orderViewPager);
        } else {
            Log.e("DashboardFragment", "DashBoardSingleton.getInstance().getOverdueJson() = null");
            getOverdue();
        }
    }

    /**
     * Requires all five maps to be non-null. Rows come only from YTD keys. For example, YTD
     * {"Wires":"500"} with FTD {"Wires":"20"} and no matching MTD, LFTD or LMTD entry gives
     * {"ProductName":"Wires","YTD":"500","FTD":"20","MTD":"","LFTD":"","LMTD":""}. A key found
     * only in FTD or another period gets no row.
     */
    public JSONArray createJsonarray() {
        JSONArray jsonArray = new JSONArray();

        Iterator<Map.Entry<String, String>> mapIterator = hashMapYTD.entrySet().iterator();

        while (mapIterator.hasNext()) {
            Map.Entry<String, String> mapElement = mapIterator.next();
            System.out.println(mapElement.getKey() + " = " + mapElement.getValue());

            JSONObject obj = new JSONObject();

            String s, ytd;
            try {

                s = mapElement.getKey();
                ytd = mapElement.getValue();
                obj.put("ProductName", s);
                obj.put("YTD", ytd);

                if (hashMapFTD.containsKey(s)) {
                    obj.put("FTD", hashMapFTD.get(s));
                } else {
                    obj.put("FTD", "");
                }
                if (hashMapMTD.containsKey(s)) {
                    obj.put("MTD", hashMapMTD.get(s));
                } else {
                    obj.put("MTD", "");
                }

                if (hashMapLFTD.containsKey(s)) {
                    obj.put("LFTD", hashMapLFTD.get(s));
                } else {
                    obj.put("LFTD", "");
                }

                if (hashMapLMTD.containsKey(s)) {
                    obj.put("LMTD", hashMapLMTD.get(s));
                } else {
                    obj.put("LMTD", "");
                }
                jsonArray.put(obj);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each entry is removed from hashMapYTD once it has been turned into a row, so the YTD
            // map is always empty when this method returns.
            mapIterator.remove();
        }
        return jsonArray;
    }

    /**
     * The context string is handed to ReportRequest along with this listener and returns unchanged
     * in postSuccess or postFailed, where it selects the handler. drateTorPost must be non-null,
     * because it is serialised for the log line first. activity must be set, so this cannot run
     * before onCreate.
     */
    public void fetchColumnData(DrateTorPost drateTorPost, String fetchSalesbuWiseData) {
        Log.e("Request", "******" + fetchSalesbuWiseData + drateTorPost.toJson().toString());
        System.out.println("Calling fetchColumnData for context = " + fetchSalesbuWiseData);
        ReportRequest reportRequest = new ReportRequest(drateTorPost, fetchSalesbuWiseData, this);
        reportRequest.sendReport(activity);

    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    public View getLayout(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.dashboard_fragment, container, false);
    }

    /**
     * The request is stored in drateTorPostOverdue so that handleOverdueResponse can pass the same
     * post to the adapter.
     */
    protected void getOverdue() {
        order_pendency_progress.setVisibility(View.VISIBLE);
        drateTorPostOverdue = new DrateTorPost();
        drateTorPostOverdue.setAdapterId(XmwcsConstant.ADAPTER_ID_OVERDUE);
        drateTorPostOverdue.setAdapterType("CLASSLOADER");
        drateTorPostOverdue.setModuleId("xmwpolycab");
        drateTorPostOverdue.setDocDesc("pending appreciation");
        fetchColumnData(drateTorPostOverdue, "fetchOverdue");
    }

    /**
     * Sends the same overdue request as getOverdue but leaves the per-card progress bar alone. The
     * timer and onResume use this variant and show only the global bar.
     */
    protected void getOverdueRefresh() {
        drateTorPostOverdue = new DrateTorPost();
        drateTorPostOverdue.setAdapterId(XmwcsConstant.ADAPTER_ID_OVERDUE);
        drateTorPostOverdue.setAdapterType("CLASSLOADER");
        drateTorPostOverdue.setModuleId("xmwpolycab");
        drateTorPostOverdue.setDocDesc("pending appreciation");
        fetchColumnData(drateTorPostOverdue, "fetchOverdue");
    }

    /**
     * More than one table row counts as data. One row or none shows the no-data card. When there
     * is data, the response is also stored in DashBoardSingleton, and the post kept by
     * setCollectionBu is passed to the adapter.
     */
    public void handleCollectionBuResponse(ReportPostResponse response) {
        ArrayList<ArrayList<String>> json = response.getTableData();
        if (json.size() > 1) {
            collection_bu_progress_bar.setVisibility(View.GONE);
            collection_bu_card.setVisibility(View.GONE);
            collection_bu_pager.setVisibility(View.VISIBLE);
            DashBoardSingleton.getInstance().setReportPostResponseCollectionBu(response);
            collectionBuViewPager = new BusinessUnitCardPagerAdapter(activity, json, drateTorPostCollectionBu, response);
            collection_bu_dots.setupWithViewPager(collection_bu_pager, true);
            collection_bu_pager.setAdapter(collectionBuViewPager);

            collection_bu_dots.setVisibility(View.VISIBLE);
        } else {
            collection_bu_card.setVisibility(View.VISIBLE);
            collection_bu_pager.setVisibility(View.GONE);
            collection_bu_progress_bar.setVisibility(View.GONE);
            collection_bu_no_data.setVisibility(View.VISIBLE);
            collection_bu_dots.setVisibility(View.GONE);
        }
    }

    /**
     * Each period handler only replaces its map. The merge is triggered afterwards in postSuccess,
     * once all five maps are non-null.
     */
    public void handleFTDResponse(ReportPostResponse response) {
        hashMapFTD = hashMapFTD(response);
    }

    public void handleLFTDResponse(ReportPostResponse response) {
        hashMapLFTD = hashMapLFTD(response);
    }

    public void handleLMTDResponse(ReportPostResponse response) {
        hashMapLMTD = hashMapLMTD(response);
    }

    public void handleMTDResponse(ReportPostResponse response) {
        hashMapMTD = hashMapMTD(response);
    }


    /**
     * As with the other charts, a table of one row or fewer takes the no-data branch. On data, the
     * table and response are stored in DashBoardSingleton, so a recreated view can rebuild the
     * chart without a request. The dot tabs are hidden in both branches after setup.
     */
    public void handleOutstandingResponse(ReportPostResponse response) {
        ArrayList<ArrayList<String>> json = response.getTableData();
        if (json.size() > 1) {
            credit_progress.setVisibility(View.GONE);
            outstanding.setVisibility(View.GONE);
            outstanding_pager.setVisibility(View.VISIBLE);
            DashBoardSingleton.getInstance().setOutstandingJson(json);
            DashBoardSingleton.getInstance().setOutstandingReportResponse(response);
            OutstandingChartPagerAdapter outstandingAdapter = new OutstandingChartPagerAdapter(activity, json, response, drateTorPostOutstanding);
            creditDots.setupWithViewPager(outstanding_pager, true);
            outstanding_pager.setAdapter(outstandingAdapter);
        } else {
            outstanding.setVisibility(View.VISIBLE);
            outstanding_pager.setVisibility(View.GONE);
            credit_progress.setVisibility(View.GONE);
            tv_credit_no_data.setVisibility(View.VISIBLE);
        }
        creditDots.setVisibility(View.GONE);
    }


    /**
     * Any exception while reading the table or building the chart is printed and swallowed, and
     * the card keeps whatever state it had before.
     */
    public void handleOverdueResponse(ReportPostResponse response) {
        try {
            ArrayList<ArrayList<String>> json = response.getTableData();
            if (json.size() > 1) {
                card_order.setVisibility(View.GONE);
                order_pendency_progress.setVisibility(View.GONE);
                overdue_pager.setVisibility(View.VISIBLE);
                tv_order_no_data.setVisibility(View.GONE);
                System.out.println("order json*****************" + json.toString());
                DashBoardSingleton.getInstance().setOverdueJson(json);
                DashBoardSingleton.getInstance().setOverdueReportResponse(response);
                orderViewPager = new OverdueChartPagerAdapter(activity, json, response, drateTorPostOverdue);
                overdue_pager.setAdapter(orderViewPager);
            } else {
                order_pendency_progress.setVisibility(View.GONE);
                tv_order_no_data.setVisibility(View.VISIBLE);
                card_order.setVisibility(View.VISIBLE);
                overdue_pager.setVisibility(View.GONE);
            }
        } catch (Exception es) {
            es.printStackTrace();
        }
    }

    public void handleYTDResponse(ReportPostResponse response) {
        hashMapYTD = hashMapYTD(response);
    }

    /**
     * Each row must have at least three cells, or get() throws IndexOutOfBoundsException. An empty
     * second cell makes the first cell the key: ["Wires","","300"] gives "Wires" → "300", and
     * ["Cables","LT","1200"] gives "Cables-LT" → "1200". A repeated key keeps its first position
     * but takes the later row's amount. The other four period methods build their maps the same
     * way.
     */
    public LinkedHashMap<String, String> hashMapFTD(ReportPostResponse postResponse) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        ArrayList<ArrayList<String>> json = postResponse.getTableData();
        if (json.size() > 0) {
            for (int i = 0; i < json.size(); i++) {
                hashMap.put(json.get(i).get(1).equals("") ? json.get(i).get(0) : json.get(i).get(0) + "-" + json.get(i).get(1), json.get(i).get(2));
            }
        }
        return hashMap;
    }

    public LinkedHashMap<String, String> hashMapLFTD(ReportPostResponse postResponse) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        ArrayList<ArrayList<String>> json = postResponse.getTableData();
        if (json.size() > 0) {
            for (int i = 0; i < json.size(); i++) {
                hashMap.put(json.get(i).get(1).equals("") ? json.get(i).get(0) : json.get(i).get(0) + "-" + json.get(i).get(1), json.get(i).get(2));
            }
        }
        return hashMap;
    }

    public LinkedHashMap<String, String> hashMapLMTD(ReportPostResponse postResponse) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        ArrayList<ArrayList<String>> json = postResponse.getTableData();
        if (json.size() > 0) {
            for (int i = 0; i < json.size(); i++) {
                hashMap.put(json.get(i).get(1).equals("") ? json.get(i).get(0) : json.get(i).get(0) + "-" + json.get(i).get(1), json.get(i).get(2));
            }
        }
        return hashMap;
    }

    public LinkedHashMap<String, String> hashMapMTD(ReportPostResponse postResponse) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        ArrayList<ArrayList<String>> json = postResponse.getTableData();
        if (json.size() > 0) {
            for (int i = 0; i < json.size(); i++) {
                hashMap.put(json.get(i).get(1).equals("") ? json.get(i).get(0) : json.get(i).get(0) + "-" + json.get(i).get(1), json.get(i).get(2));
            }

        }
        return hashMap;
    }

    /**
     * The map built here decides which products appear in the merged array, because
     * createJsonarray iterates only over the YTD map.
     */
    public LinkedHashMap<String, String> hashMapYTD(ReportPostResponse postResponse) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        ArrayList<ArrayList<String>> json = postResponse.getTableData();
        if (json.size() > 0) {
            for (int i = 0; i < json.size(); i++) {
                hashMap.put(json.get(i).get(1).equals("") ? json.get(i).get(0) : json.get(i).get(0) + "-" + json.get(i).get(1), json.get(i).get(2));
            }
        }
        return hashMap;
    }

    /**
     * createJsonarray empties the YTD map as it builds the rows, so the array must be taken before
     * the maps are cleared. The result is then sorted into one of three cases: the all-zero single
     * row, one or more real rows, or no rows.
     */
    public void mergeFtdMtdYtdResponse() {
        try {
            arrayMergedSetFtdMtdYtd = createJsonarray();
            // The next merge waits for all five periods of a new round.
            hashMapYTD = hashMapMTD = hashMapFTD = hashMapLFTD = hashMapLMTD = null;
            // A single row whose product name, YTD, FTD and MTD are all "0" is treated as no data,
            // whatever its LFTD and LMTD values. Any other single row shows the pager.
            if (arrayMergedSetFtdMtdYtd.length() == 1 && arrayMergedSetFtdMtdYtd.getJSONObject(0).getString("ProductName").equals("0")
                    && arrayMergedSetFtdMtdYtd.getJSONObject(0).getString("YTD").equals("0") &&
                    arrayMergedSetFtdMtdYtd.getJSONObject(0).getString("FTD").equals("0") &&
                    arrayMergedSetFtdMtdYtd.getJSONObject(0).getString("MTD").equals("0")) {
                card_sales.setVisibility(View.VISIBLE);
                card_scheme.setVisibility(View.VISIBLE);
                sales_progress.setVisibility(View.GONE);
                scheme_progress.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
                tv_scheme_no_data.setVisibility(View.VISIBLE);
                sales_aggregate_pager.setVisibility(View.GONE);
            } else if (arrayMergedSetFtdMtdYtd.length() > 0) {

                sales_progress.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.GONE);
                // Storing the merged array lets checkIfSingletonHasResponses rebuild the sales
                // pager after the view is recreated, without sending the five requests again.
                DashBoardSingleton.getInstance().setSalesAggregateJson(arrayMergedSetFtdMtdYtd);
                card_sales.setVisibility(View.GONE);
                card_scheme.setVisibility(View.GONE);
                sales_aggregate_pager.setVisibility(View.VISIBLE);
                salesViewPager = new SalesAggregatePagerAdapter(activity, mContext, arrayMergedSetFtdMtdYtd);
                tabLayout.setupWithViewPager(sales_aggregate_pager, true);
                sales_aggregate_pager.setAdapter(salesViewPager);

                JSONArray obj = new JSONArray();
                // The pager is already set up before this block runs. If getYDTdata returns null
                // or lacks TABLE_DATA or OBJECT_DATA, the exception is caught below and the sales
                // card stays as already shown. Each element needs index 0 for the name and index 2
                // for the YTD amount.
                JSONArray jsonArray = DashBoardSingleton.getInstance().getYDTdata().getJSONObject("TABLE_DATA").getJSONArray("OBJECT_DATA");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = new JSONObject();

                    object.put("name", jsonArray.getJSONObject(i).getJSONArray("OBJECT_DATA").get(0));
                    object.put("YTD", jsonArray.getJSONObject(i).getJSONArray("OBJECT_DATA").get(2));
                    obj.put(object);
                }
                System.out.println("Schem Aaray********************" + obj.toString());
            } else {
                card_sales.setVisibility(View.VISIBLE);
                card_scheme.setVisibility(View.VISIBLE);
                sales_progress.setVisibility(View.GONE);
                scheme_progress.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
                tv_scheme_no_data.setVisibility(View.VISIBLE);
                sales_aggregate_pager.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by anything other than
        // DashBoardActivity. The field is read by the adapters, the request queue and the popup
        // delay check.
        activity = (DashBoardActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are bound before the welcome text and typefaces use them, and
        // cards are filled or requested before the 10-minute timer is scheduled. The approval view
        // and popup fetch run last.
        View view = getLayout(inflater, container);
        Log.e("DashboardFragment", "onCreateView......................");
        initializeVariables(view);
        // TextView marquee scrolling runs only while the view is selected. This has an effect only
        // if the layout sets marquee ellipsizing.
        welcomeMessage.setSelected(true);
        setWelcomeMessage();
        Log.e("DashboardFragment", "singleTon.getDashboardRefreshTime()..........." + singleTon.getPackLabel());
        setTypeFace();
        checkIfSingletonHasResponses();
        refresfAtRegularInterval();
        openWebViewForCobApproval();
        networkCallForPopUp();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView schedules the refresh again.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("DashboardFragment", "onDestroy..............");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("DashboardFragment", "onPause..............");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("DashboardFragment", "onResume.................");
        Log.e("DashboardFragment", "singleTon.getFragmentOpenOtherThenDashboard()................." + singleTon.isRefreshing());
        Log.e("DashboardFragment", "flagIfAppOpensFromBackground................." + flagIfAppOpensFromBackground);
        // After a stop, returning with isRefreshing false sends a full round and shows the global
        // bar.
        if (flagIfAppOpensFromBackground && !singleTon.isRefreshing()) {
            progress_bar.setVisibility(View.VISIBLE);
            setSalesAggrigateDataRefresh();
            setOutstandingAmountRefresh();
            getOverdueRefresh();
        } else if (flagIfAppOpensFromBackground && singleTon.isRefreshing() && singleTon.getPackLabel() != null) {
            progress_bar.setVisibility(View.INVISIBLE);
            last_sync_time.setVisibility(View.VISIBLE);
            Calendar currentDate = Calendar.getInstance(Locale.getDefault());
            String currentTime;
            if (currentDate.get(Calendar.DATE) == 1) {
                currentDate.add(Calendar.DATE, -1);
                SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM, HH:mm:ss");
                currentTime = "Sales as on: " + dateFormat.format(currentDate.getTime());
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM, HH:mm:ss");
                currentTime = "Sales as on: " + dateFormat.format(currentDate.getTime());
            }
            last_sync_time.setText(currentTime);

        }
        // The refreshing flag is cleared on every resume, so it affects at most the one onResume
        // that follows the moment it was set.
        singleTon.setRefreshing(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("DashboardFragment", "onStart..............");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("DashboardFragment", "onStop..............");
        // Marks that the fragment has been stopped, so the next onResume refreshes or relabels
        // instead of relying only on onCreateView.
        flagIfAppOpensFromBackground = true;

    }

    @Override
    public void postFailed(DrateTorPost postData, String contextOfTheCall, String errMsg) {
        Log.e("DashboardFragment", "postFailed - " + contextOfTheCall + "     message -    " + errMsg);
        if (contextOfTheCall.equals("fetchOutstanding")) {
            credit_progress.setVisibility(View.GONE);
        } else if (contextOfTheCall.equals("fetchYDTData") || contextOfTheCall.equals("fetchMDTData") ||
                contextOfTheCall.equals("fetchFDTData")) {
            sales_progress.setVisibility(View.GONE);
        } else if (contextOfTheCall.equals("fetchOverdue")) {
            order_pendency_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void postSuccess(DrateTorPost postData, String contextOfTheCall, ReportPostResponse response) {
        if (contextOfTheCall.equals("fetchOverdue")) {
            System.out.println("Order Array 12***************************" + response.toJson());
            handleOverdueResponse(response);
            flagOverdueResponse = true;
        } else if (contextOfTheCall.equals("fetchFDTData")) {
            Log.e("fetchFDTData", "Response................." + response.toJson());
            handleFTDResponse(response);
            flagFTDResponse = true;
        } else if (contextOfTheCall.equals("fetchMDTData")) {
            Log.e("fetchMDTData", "Response....................." + response.toJson());
            handleMTDResponse(response);
            flagMTDResponse = true;
        } else if (contextOfTheCall.equals("fetchYDTData")) {
            Log.e("fetchYDTData", "Response..................." + response.toJson());
            handleYTDResponse(response);
            flagYTDResponse = true;
        } else if (contextOfTheCall.equals("fetchOutstanding")) {
            Log.e("fetchOutstanding", "Response...................." + response.toJson());
            handleOutstandingResponse(response);
            flagOutstandingResponse = true;
        } else if (contextOfTheCall.equals("fetchLMTDData")) {
            Log.e("fetchLMTDData", "Response................." + response.toJson());
            handleLMTDResponse(response);
            flagLMTDResponse = true;
        } else if (contextOfTheCall.equals("fetchLFDTData")) {
            Log.e("fetchLFDTData", "Response................." + response.toJson());
            handleLFTDResponse(response);
            flagLFTDResponse = true;
        }
        Log.e("DashboardFragment", "flagLFTDResponse................." + flagLFTDResponse);
        Log.e("DashboardFragment", "flagFTDResponse................." + flagFTDResponse);
        Log.e("DashboardFragment", "flagLMTDResponse................." + flagLMTDResponse);
        Log.e("DashboardFragment", "flagMTDResponse................." + flagMTDResponse);
        Log.e("DashboardFragment", "flagYTDResponse................." + flagYTDResponse);
        Log.e("DashboardFragment", "flagOutstandingResponse................." + flagOutstandingResponse);
        Log.e("DashboardFragment", "flagOverdueResponse................." + flagOverdueResponse);
        // Requires a success for all seven contexts. For example, if six reports have arrived and
        // the overdue one is still pending, the global bar stays visible.
        if (flagLFTDResponse && flagFTDResponse && flagLMTDResponse && flagMTDResponse &&
                flagYTDResponse && flagOutstandingResponse && flagOverdueResponse) {
            progress_bar.setVisibility(View.INVISIBLE);
            flagLFTDResponse = false;
            flagFTDResponse = false;
            flagLMTDResponse = false;
            flagMTDResponse = false;
            flagYTDResponse = false;
            flagOutstandingResponse = false;
            flagOverdueResponse = false;
            last_sync_time.setVisibility(View.VISIBLE);
            // Storing the current time as the pack label marks that a full round has finished.
            // checkIfSingletonHasResponses and onResume test this label before showing the sync
            // time.
            singleTon.setPackLabel(AppUtils.getCurrentTime());
            Calendar currentDate = Calendar.getInstance(Locale.getDefault());
            String currentTime;
            if (currentDate.get(Calendar.DATE) == 1) {
                currentDate.add(Calendar.DATE, -1);
                SimpleDateFormat dateFormat = new SimpleDateFormat("d, MMM, HH:mm:ss");
                currentTime = "Sales as on: " + dateFormat.format(currentDate.getTime());
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("d, MMM, HH:mm:ss");
                currentTime = "Sales as on: " + dateFormat.format(currentDate.getTime());
            }
            last_sync_time.setText(currentTime);
        }

        // The merge runs once all five sales maps of the round are in. A period with no sales
        // leaves its column empty, and a YTD with none shows the "no data" state.
        if (hashMapLFTD != null) {
            if (hashMapFTD != null) {
                if (hashMapLMTD != null) {
                    if (hashMapMTD != null) {
                        if (hashMapYTD != null) {
                            mergeFtdMtdYtdResponse();
                        }
                    }
                }
            }
        }
    }

    /**
     * The post is kept in drateTorPostCollectionBu so that handleCollectionBuResponse can pass it
     * to the business-unit adapter. The per-card bar is shown until that handler runs.
     */
    protected void setCollectionBu() {
        collection_bu_progress_bar.setVisibility(View.VISIBLE);
        drateTorPostCollectionBu = new DrateTorPost();
        drateTorPostCollectionBu.setAdapterId("DR_COLLECTION_ANALYSIS_BU_WISE");
        drateTorPostCollectionBu.setDocId("DR_COLLECTION_ANALYSIS_BU_WISE");
        drateTorPostCollectionBu.setAdapterType("CLASSLOADER");
        drateTorPostCollectionBu.setModuleId("xmwpolycab");
        fetchColumnData(drateTorPostCollectionBu, "fetchCollectionBu");
    }

    /**
     * The post is kept in drateTorPostOutstanding for the chart adapter built when the response
     * arrives.
     */
    protected void setOutstandingAmount() {
        credit_progress.setVisibility(View.VISIBLE);
        drateTorPostOutstanding = new DrateTorPost();
        drateTorPostOutstanding.setAdapterId(XmwcsConstant.ADAPTER_ID_OUTSTANDING);
        drateTorPostOutstanding.setDocDesc("Customer Wise sales of a sales person");
        drateTorPostOutstanding.setDocId("EMP_PORTAL_PAYMENT_OUTSTANDING");
        drateTorPostOutstanding.setAdapterType("CLASSLOADER");
        drateTorPostOutstanding.setModuleId("xmwpolycab");
        fetchColumnData(drateTorPostOutstanding, "fetchOutstanding");
    }

    /**
     * Same request as setOutstandingAmount, without turning on the per-card progress bar.
     */
    protected void setOutstandingAmountRefresh() {
        drateTorPostOutstanding = new DrateTorPost();
        drateTorPostOutstanding.setAdapterId(XmwcsConstant.ADAPTER_ID_OUTSTANDING);
        drateTorPostOutstanding.setDocDesc("Customer Wise sales of a sales person");
        drateTorPostOutstanding.setDocId("EMP_PORTAL_PAYMENT_OUTSTANDING");
        drateTorPostOutstanding.setAdapterType("CLASSLOADER");
        drateTorPostOutstanding.setModuleId("xmwpolycab");
        fetchColumnData(drateTorPostOutstanding, "fetchOutstanding");
    }

    /**
     * Sends five sales requests that share one adapter id and differ only in period label and date
     * range. Responses may arrive in any order; postSuccess waits until all five maps are non-null
     * before merging.
     */
    protected void setSalesAggrigateData() {
        requestCount = 0;
        sales_progress.setVisibility(View.VISIBLE);
        scheme_progress.setVisibility(View.VISIBLE);
        DrateTorPost drateTorPost1 = new DrateTorPost();
        DrateTorPost drateTorPost3 = new DrateTorPost();
        DrateTorPost drateTorPost4 = new DrateTorPost();
        DrateTorPost drateTorPost5 = new DrateTorPost();
        DrateTorPost drateTorPost6 = new DrateTorPost();


        drateTorPost3.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        drateTorPost3.setAdapterType("CLASSLOADER");
        drateTorPost3.setDocDesc("FTD");
        drateTorPost3.setModuleId("xmwpolycab");
        // FTD covers a single day: today is both the start and the end.
        drateTorPost3.getPostData().put("FROM_DATE", AppUtils.getCurrentDate());
        drateTorPost3.getPostData().put("TO_DATE", AppUtils.getCurrentDate());


        drateTorPost4.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        drateTorPost4.setAdapterType("CLASSLOADER");
        drateTorPost4.setDocDesc("MTD");
        drateTorPost4.setModuleId("xmwpolycab");
        // MTD runs from the 1st of the current month to today. The start date is built in
        // day/month/year order from the AppUtils month and year strings.
        drateTorPost4.getPostData().put("FROM_DATE", "01/" + AppUtils.getCurrentMonth() + "/" + AppUtils.getCurrentYear());
        drateTorPost4.getPostData().put("TO_DATE", AppUtils.getCurrentDate());


        drateTorPost5.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        drateTorPost5.setAdapterType("CLASSLOADER");
        drateTorPost5.setDocDesc("YTD");
        drateTorPost5.setModuleId("xmwpolycab");
        // The financial year starts on 1 April
        if (AppUtils.getCurrentMonth().equals("01") || AppUtils.getCurrentMonth().equals("02") || AppUtils.getCurrentMonth().equals("03")) {
            // For month "02" of year Y, the start is 01/04/(Y−1). For month "07", the start is
            // 01/04/Y. Integer.valueOf throws NumberFormatException if the year string is not
            // numeric.
            int minusYear = Integer.valueOf(AppUtils.getCurrentYear()) - 1;
            drateTorPost5.getPostData().put("FROM_DATE", "01/04/" + String.valueOf(minusYear));
        } else {
            drateTorPost5.getPostData().put("FROM_DATE", "01/04/" + AppUtils.getCurrentYear());
        }
        drateTorPost5.getPostData().put("TO_DATE", AppUtils.getCurrentDate());
        // drateTorPostBuWise refers to the same YTD post object, so it carries the same
        // financial-year date range.
        drateTorPostBuWise = drateTorPost5;

        drateTorPost6.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        drateTorPost6.setAdapterType("CLASSLOADER");
        drateTorPost6.setDocDesc("LFTD");
        drateTorPost6.setModuleId("xmwpolycab");
        // LFTD covers yesterday alone, with the same date as start and end.
        drateTorPost6.getPostData().put("FROM_DATE", AppUtils.getYesterdayDate());
        drateTorPost6.getPostData().put("TO_DATE", AppUtils.getYesterdayDate());

        drateTorPost1.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        drateTorPost1.setAdapterType("CLASSLOADER");
        drateTorPost1.setDocDesc("LMTD");
        drateTorPost1.setModuleId("xmwpolycab");
        // LMTD runs from the first day of the previous month to the date AppUtils gives for the
        // previous month.
        drateTorPost1.getPostData().put("FROM_DATE", AppUtils.getFirstDayOfPreviousMonth());
        drateTorPost1.getPostData().put("TO_DATE", AppUtils.getPreviousMonthDate());

        // Requests are sent in the order LFTD, FTD, LMTD, MTD, YTD. Responses are handled as they
        // arrive, so the order of arrival is not fixed.
        fetchColumnData(drateTorPost6, "fetchLFDTData");
        fetchColumnData(drateTorPost3, "fetchFDTData");
        fetchColumnData(drateTorPost1, "fetchLMTDData");
        fetchColumnData(drateTorPost4, "fetchMDTData");
        fetchColumnData(drateTorPost5, "fetchYDTData");
    }

    /**
     * Used by the 10-minute timer and onResume. It shows no per-card progress bars; its callers
     * show the global bar.
     */
    protected void setSalesAggrigateDataRefresh() {
        requestCount = 0;
        // Periods left from a round that did not complete are not merged with this round's.
        hashMapYTD = hashMapMTD = hashMapFTD = hashMapLFTD = hashMapLMTD = null;
        DrateTorPost drateTorPost1 = new DrateTorPost();
        DrateTorPost drateTorPost3 = new DrateTorPost();
        DrateTorPost drateTorPost4 = new DrateTorPost();
        DrateTorPost drateTorPost5 = new DrateTorPost();
        DrateTorPost drateTorPost6 = new DrateTorPost();


        drateTorPost3.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        drateTorPost3.setAdapterType("CLASSLOADER");
        drateTorPost3.setDocDesc("FTD");
        drateTorPost3.setModuleId("xmwpolycab");
        drateTorPost3.getPostData().put("FROM_DATE", AppUtils.getCurrentDate());
        drateTorPost3.getPostData().put("TO_DATE", AppUtils.getCurrentDate());


        drateTorPost4.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        drateTorPost4.setAdapterType("CLASSLOADER");
        drateTorPost4.setDocDesc("MTD");
        drateTorPost4.setModuleId("xmwpolycab");
        drateTorPost4.getPostData().put("FROM_DATE", "01/" + AppUtils.getCurrentMonth() + "/" + AppUtils.getCurrentYear());
        drateTorPost4.getPostData().put("TO_DATE", AppUtils.getCurrentDate());


        drateTorPost5.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        drateTorPost5.setAdapterType("CLASSLOADER");
        drateTorPost5.setDocDesc("YTD");
        drateTorPost5.setModuleId("xmwpolycab");
        // The financial year starts on 1 April
        if (AppUtils.getCurrentMonth().equals("01") || AppUtils.getCurrentMonth().equals("02") || AppUtils.getCurrentMonth().equals("03")) {
            int minusYear = Integer.valueOf(AppUtils.getCurrentYear()) - 1;
            drateTorPost5.getPostData().put("FROM_DATE", "01/04/" + String.valueOf(minusYear));
        } else {
            drateTorPost5.getPostData().put("FROM_DATE", "01/04/" + AppUtils.getCurrentYear());
        }
        drateTorPost5.getPostData().put("TO_DATE", AppUtils.getCurrentDate());
        drateTorPostBuWise = drateTorPost5;

        drateTorPost6.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        drateTorPost6.setAdapterType("CLASSLOADER");
        drateTorPost6.setDocDesc("LFTD");
        drateTorPost6.setModuleId("xmwpolycab");
        drateTorPost6.getPostData().put("FROM_DATE", AppUtils.getYesterdayDate());
        drateTorPost6.getPostData().put("TO_DATE", AppUtils.getYesterdayDate());

        drateTorPost1.setAdapterId(XmwcsConstant.ADAPTER_ID_SALES);
        drateTorPost1.setAdapterType("CLASSLOADER");
        drateTorPost1.setDocDesc("LMTD");
        drateTorPost1.setModuleId("xmwpolycab");
        drateTorPost1.getPostData().put("FROM_DATE", AppUtils.getFirstDayOfPreviousMonth());
        drateTorPost1.getPostData().put("TO_DATE", AppUtils.getPreviousMonthDate());


        // The same five contexts as the first load, so postSuccess treats refreshed and first-load
        // responses alike.
        fetchColumnData(drateTorPost6, "fetchLFDTData");
        fetchColumnData(drateTorPost3, "fetchFDTData");
        fetchColumnData(drateTorPost1, "fetchLMTDData");
        fetchColumnData(drateTorPost4, "fetchMDTData");
        fetchColumnData(drateTorPost5, "fetchYDTData");
    }
}
