/*
 * Opens a URL passed in the fragment arguments in a WebView with JavaScript on, showing a progress
 * dialog while each page loads. onCreate reads the url before onCreateView inflates the layout and
 * starts the load, after which the stored approval URL in PreferenceStore is cleared.
 */
package com.norbetix.polycab.employee.fragments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.PreferenceStore;

import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

public class SpaApproverWebViewFragment extends SimpleDrateTor {

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read with get and cast, so a value under "url" that is not a String throws
            // ClassCastException.
            url = (String) getArguments().get("url");
        }
    }

    private void inflateScree(View view) {
        WebView wv = view.findViewById(R.id.webView);
        wv.setWebViewClient(new ProgressWebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url);
        // Runs right after the load is requested, not after it finishes, since loadUrl returns at
        // once; the stored URL is cleared even if the page then fails.
        PreferenceStore.getInstance().clearCobApprovalUrl(activity);
    }

    private class ProgressWebViewClient extends WebViewClient {

        ProgressDialog progressDialog;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true tells the WebView the host handled the link, and nothing here loads
            // it, so tapping a link leaves the current page in place.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The dialog is closed only while it is still showing and the WebView is on screen.
            if (progressDialog!=null && progressDialog.isShowing()  && view.isShown()){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            // Back can cancel the dialog, but touches outside it cannot.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_spa_approver_web_view, container, false);
        inflateScree(view);
        return view;
    }
}
