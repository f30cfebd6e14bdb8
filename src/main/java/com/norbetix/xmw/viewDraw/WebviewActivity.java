package com.norbetix.xmw.viewDraw;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norbetix.xmw.customcomponents.XMWActivity;
import com.polycab.employee.R;

/**
 * Full-screen page for the address passed in the "url" extra. Links on the page open in the same
 * WebView.
 */
public class WebviewActivity extends XMWActivity {

	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
