/*
 * Shows a terms-and-conditions screen and sends the user's acceptance. On create it binds the
 * views and reads the stored registry id and password. It then posts a "termsandcondition" request
 * whose responseData array lists languages, each with display text, a page URL, a language type
 * and a version. The first entry loads into the WebView by default, and one tappable row per entry
 * lets the user switch. Accepting posts "acceptterms" with the registry id and the current
 * languageType and termsVersion, which are shared fields set by the list code. On a SUCCESS reply
 * the screen runs the login request with the stored credentials.
 */
package com.norbetix.polycab.employee.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.login.FormLauncher;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.PreferenceStore;
import app.core.ui.util.ViewUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.xmw.clientStruct.LoginRequest;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.polycab.employee.R;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsConditions extends XMWActivity {

    /**
     * Set to this in initViews and used as the Context for dialogs, drawables, inflation and the
     * login handler, so initViews must run before any other method here.
     */
    XMWActivity activity;

    LinearLayout layoutLanguageArrow;
    LinearLayout layoutHidden;
    LinearLayout layoutLanguageList;
    ImageView arrowIndicator;
    TextView selectedLanguage;
    Button acceptButton;
    WebView webView;

    /**
     * Stays null until fetchLanguages gets a SUCCESS reply; each element is read for the keys
     * displaytext, urls, languages_type and version.
     */
    JSONArray languagesArray;

    PreferenceStore storage;

    String registryId;
    String loginToken;
    /**
     * languageType and termsVersion are what the acceptance request reports; populateLanguageList
     * sets them from entry 0 and each row tap overwrites them, so they stay null until the
     * language list arrives.
     */
    String languageType;
    String termsVersion;

    String loginDetailPrefsName = "LoginDetail";
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    // Perform Login Request
    private void performLogin() {
        try {
            LoginRequest loginRequest = new LoginRequest();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TermsConditions.this);

            // The server base comes from the default preferences key "PREF_LIST", falling back to
            // the production base. The feed and product-catalog URLs are rebuilt from it in these
            // static fields before the login request below reads SERVICE_URL.
            XmwcsConstant.SERVICE_URL_BASE_CONTEXT = sharedPreferences.getString("PREF_LIST", XmwcsConstant.PRODUSER_URL_BASE_CONTEXT);
            XmwcsConstant.SERVICE_URL = XmwcsConstant.SERVICE_URL_BASE_CONTEXT + "/feed";
            XmwcsConstant.SERVICE_URL_PRODUCT_CATALOG = XmwcsConstant.SERVICE_URL_BASE_CONTEXT + "/productsearch";

            loginRequest.setUserName(registryId);
            loginRequest.setPassword(loginToken);
            loginRequest.setModuleId("xmwpolycab");
            loginRequest.setLanguage("en");

            HashMap<String, String> deviceInfo = new HashMap<>();
            deviceInfo.put("DEVICE_MODEL", "Android");
            // The device id from ViewUtils is sent under the "IMEI" key, with Build.PRODUCT as the
            // device detail.
            deviceInfo.put("IMEI", ViewUtils.getDeviceId(activity));
            deviceInfo.put("DEVICE_DETAIL", Build.PRODUCT);

            loginRequest.setDeviceInfoMap(deviceInfo);

            // The request is stored in the module's ClientVariable instance and read back from
            // there, so the object sent is the one that instance holds as the current login.
            ClientVariable.getInstance(ClientVariable.currentModuleContext()).setCLIENT_USER_LOGIN(loginRequest);

            // Sent under the "FOR_LOGIN" key; the reply goes to the loginHandler of a FormLauncher
            // built with the registry id. Any exception is only printed, which leaves the user on
            // this screen.
            ClientConstants.NETWORK_UTIL.sendRequestWithProgress("FOR_LOGIN", ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN(), activity,
                    XmwcsConstant.SERVICE_URL, new FormLauncher(activity, "", registryId).loginHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs storage and activity, which initViews assigns; onCreate calls initViews first.
     */
    private void getLocalStorageCredentials() {
        registryId = storage.getRegistryId(activity);
        loginToken = storage.getPassword(activity);
    }

    private void loadTermsPage(String termsUrl) {
        loadWebPage(termsUrl);
    }

    private void setClickListeners() {
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptTerms();
            }
        });

        layoutLanguageArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The arrow's tag string works as a two-state toggle for the hidden language list.
                // The layout must give arrow_indicator one of these two strings as its starting
                // tag; any other value makes a tap change nothing.
                if (arrowIndicator.getTag().equals("Needs to slide down")) {
                    arrowIndicator.setTag("Needs to slide up");
                    arrowIndicator.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.upperarrow));
                    layoutHidden.setVisibility(View.VISIBLE);
                }
                else if (arrowIndicator.getTag().equals("Needs to slide up")) {
                    arrowIndicator.setTag("Needs to slide down");
                    arrowIndicator.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.downarrow));
                    layoutHidden.setVisibility(View.GONE);
                }
            }
        });
    }


    private void showTermsText() {
        try {
            // Entry 0 is the default language. With an empty responseData array getJSONObject(0)
            // throws, the exception is printed, and the title stays "Select Language" with no page
            // loaded.
            String htmlString = "<u>"+languagesArray.getJSONObject(0).getString("displaytext")+"</u>";
            selectedLanguage.setText(Html.fromHtml(htmlString));

            String url = languagesArray.getJSONObject(0).getString("urls");
            loadTermsPage(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void showSelectLanguageTitle() {

        String htmlString = "<u>Select Language</u>";
        selectedLanguage.setText(Html.fromHtml(htmlString));

    }


    private void populateLanguageList() {

        // With an empty array this guard leaves languageType and termsVersion unchanged instead of
        // throwing.
        if (languagesArray.length() > 0) {

            try {
                languageType = languagesArray.getJSONObject(0).getString("languages_type");
                termsVersion = languagesArray.getJSONObject(0).getString("version");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        for (int i=0; i<languagesArray.length(); i++) {

            // Inflates one row_list_language view per array entry and appends it, so the row order
            // matches the array order and row i maps to entry i.
            LayoutInflater inFlater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inFlater.inflate(R.layout.row_list_language, null);
            layoutLanguageList.addView(view);

            TextView languageName = (TextView) view.findViewById(R.id.language_name);
            try {
                languageName.setText(languagesArray.getJSONObject(i).getString("displaytext"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The index is captured as a final parameter so each row's listener reads its own
            // entry when tapped.
            bindLanguageRow(view, i);
        }
    }


    private void bindLanguageRow(View list_item, final int position) {

        list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the list as soon as a language is picked; the arrow is reset to match
                // at the end of this handler.
                layoutHidden.setVisibility(View.GONE);

                String termsUrl = null;
                try {
                    String htmlString = "<u>"+languagesArray.getJSONObject(position).getString("displaytext")+"</u>";
                    selectedLanguage.setText(Html.fromHtml(htmlString));
                    termsUrl = languagesArray.getJSONObject(position).getString("urls");

                    languageType = languagesArray.getJSONObject(position).getString("languages_type");
                    termsVersion = languagesArray.getJSONObject(position).getString("version");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // clearCache(true) also removes disk-cached files, so the newly chosen language's
                // page is fetched again instead of being served from the cache.
                webView.clearCache(true);

                loadTermsPage(termsUrl);

                // Puts the toggle back in its collapsed state so the next tap on the header opens
                // the list again.
                arrowIndicator.setTag("Needs to slide down");
                arrowIndicator.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.downarrow));
            }
        });
    }

    private void applyTypeface() {
        selectedLanguage.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.BOLD));
        acceptButton.setTypeface(ViewUtils.getRobotoTypeface(activity, Typeface.BOLD));
    }


    public JSONObject createJson() {
        // Body for the language-list call: the opcode, an empty authToken and an empty data
        // object.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("opcode", "termsandcondition");
            jobj.put("authToken", "");
            jobj.put("data", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }


    public JSONObject buildAcceptTermsJson() {

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("opcode", "acceptterms");
            jobj.put("authToken", "");

            JSONObject data = new JSONObject();
            data.put("registryid", registryId);
            data.put("language", languageType);
            // agree and disagree are fixed at "1" and "0", so this body can only report
            // acceptance.
            data.put("agree", "1");
            data.put("disagree", "0");
            data.put("version", termsVersion);

            jobj.put("data", data);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj;
    }

    public void initViews() {

        activity = this;

        storage = PreferenceStore.getInstance();

        prefs = getSharedPreferences(loginDetailPrefsName, Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        layoutLanguageArrow = (LinearLayout) findViewById(R.id.layout_lan_name_arrow_icon);
        layoutHidden = (LinearLayout) findViewById(R.id.layout_hidden);
        arrowIndicator = (ImageView) findViewById(R.id.arrow_indicator);
        selectedLanguage = (TextView) findViewById(R.id.selected_language);
        layoutLanguageList = (LinearLayout) findViewById(R.id.layout_list_languages);
        webView = (WebView) findViewById(R.id.webview);
        acceptButton = (Button) findViewById(R.id.button_accept);
    }

    public void loadWebPage(String url) {

        // Settings and clients are applied again on each load; a fresh TermsWebViewClient means
        // its dialog field starts null for every page.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new TermsWebViewClient());

        webView.setWebChromeClient(new WebChromeClient());

        // A wide viewport together with overview mode zooms out so the page's full width fits the
        // screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.loadUrl(url);
    }


    public void acceptTerms() {

        Context context = getApplicationContext();
        // With no network nothing is sent and nothing is shown; the user can tap again later.
        if (ConnectivityUtil.isNetworkConnected(context)) {

            JSONObject requestBody = buildAcceptTermsJson();

            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);

            Log.e("TermsConditions", "networkCallAcceptAction-Request = " + requestBody.toString());

            // Goes to the same endpoint as the language fetch; only the opcode in the body
            // separates the two calls.
            JsonRequest JsonObj = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_GET_OTP, requestBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    AppUtils.dismissProgressDialog(progressDialog);

                    Log.e("TermsConditions", "onResponse = " + response.toString());

                    try {
                        String status = response.getString("status");

                        // Only the exact string "SUCCESS" leads to login; any other status shows
                        // the server's "message" in a toast. A missing key throws JSONException,
                        // which is printed after the dialog is already dismissed.
                        if (status.equals("SUCCESS")) {

                            performLogin();
                        } else {
                            XMWToast.makeText(activity, response.getString("message"), 1).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request only closes the dialog, so the screen stays as it was and
                    // the button can be pressed again.
                    AppUtils.dismissProgressDialog(progressDialog);
                }
            });

            // A 60-second timeout with zero retries; with no retries the 1.0 backoff multiplier
            // never comes into play.
            JsonObj.setRetryPolicy(new DefaultRetryPolicy(
                    60000, 0, 1.0f));

            JsonObj.setTag(new Date());

            RequestQueueHolder.getInstance(getApplicationContext()).addToRequestQueue(JsonObj);
        }
    }


    public void fetchLanguages() {

        Context context = getApplicationContext();
        if (ConnectivityUtil.isNetworkConnected(context)) {

            JSONObject requestBody = createJson();

            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);

            Log.e("TermsConditions", "networkCallToGetLanguages-Request = " + requestBody.toString());

            JsonRequest JsonObj = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_GET_OTP, requestBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    AppUtils.dismissProgressDialog(progressDialog);

                    Log.e("TermsConditions", "onResponse = " + response.toString());

                    try {
                        String status = response.getString("status");

                        if (status.equals("SUCCESS")) {

                            // Replaces the whole array. showTermsText runs before
                            // populateLanguageList, so the default page starts loading before the
                            // rows are built; both read entry 0.
                            languagesArray = response.getJSONArray("responseData");

                            showTermsText();

                            populateLanguageList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgressDialog(progressDialog);
                }
            });

            JsonObj.setRetryPolicy(new DefaultRetryPolicy(
                    60000, 0, 1.0f));

            JsonObj.setTag(new Date());

            RequestQueueHolder.getInstance(getApplicationContext()).addToRequestQueue(JsonObj);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // uses it.
        setTheme(android.R.style.Theme_Black_NoTitleBar);
        getSupportActionBar().hide();

        setContentView(R.layout.terms_conditions);

        // initViews must come first because later steps use its fields. fetchLanguages returns
        // before the reply arrives, so the listeners are live while languageType and termsVersion
        // are still null.
        initViews();

        applyTypeface();

        getLocalStorageCredentials();

        showSelectLanguageTitle();

        fetchLanguages();

        setClickListeners();
    }


    class TermsWebViewClient extends WebViewClient {

        /**
         * One dialog per page load: onPageStarted creates and shows it, and onPageFinished
         * dismisses it and clears the reference.
         */
        ProgressDialog progressDialog;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String request) {
            Log.e("LaodUrl", "shouldOverrideUrlLoading");
            // Returning true means the WebView does not navigate for link taps, so the view stays
            // on the selected terms page.
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Log.e("LoadUrl", "onPageFinished");

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.e("LoadUrl", "onPageStarted");

            // Each page start replaces the reference with a new dialog. Setting it cancelable lets
            // the back key cancel it, but touches outside the dialog do not.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Cancelling the loading dialog closes the whole terms screen, not just the
                    // page load.
                    finish();
                }
            });
            progressDialog.show();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // Load failures are only logged; calling super keeps WebView's default handling.
            Log.e("LoadUrl", "onReceivedError-error = " + error.toString());

            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            // HTTP error responses are likewise only logged before the default handling runs.
            Log.e("LoadUrl", "onReceivedHttpError-errorResponse = " + errorResponse.toString());

            super.onReceivedHttpError(view, request, errorResponse);
        }
    }
}
