/*
 * Shows one notification's message in its own activity. onCreate parses the JSON string passed as
 * the "json" intent extra and puts NOTIFY_CONTENT_MSG into the text view. It reveals a download
 * button only when NOTIFY_EXTRA_INFO carries a usable CONTENT_DOWNLOAD_URL. The button starts a
 * FileDownloadTask for that URL, and the back image finishes the activity.
 */
package com.norbetix.xmw.viewDraw;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.FileDownloadTask;
import app.util2.XmwUtils;

import com.polycab.employee.R;

import org.json.JSONObject;

public class NotificationMessageScreen extends Activity {

	Activity activity;

	LinearLayout mainLayout;

	/**
	 * Makes the download button visible and binds it to this URL; the parameter is final so the
	 * click listener can capture it.
	 */
	private void addContentToScreen(LinearLayout lParentContainer, final String contentDownloadUrl) {
		Button btnDownload = (Button) lParentContainer.findViewById(R.id.button1);
		btnDownload.setVisibility(View.VISIBLE);
		btnDownload.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.BOLD));		
		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				(new XmwUtils()).showToast(activity, "Download started. You can check the progress in notification bar on the top.");
				// download request
				new FileDownloadTask().execute(activity, contentDownloadUrl, false);
			}
		});
	}

	private void addMessageToScreen(LinearLayout lParentContainer, String message) {
		TextView tv = (TextView) lParentContainer.findViewById(R.id.textView1);
		tv.setText(message);
		tv.setTypeface(XmwUtils.getRobotoTypeface(activity, Typeface.BOLD));
		lParentContainer.invalidate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();

		setContentView(R.layout.notification_message_screen);
		// Stored so the anonymous listeners can refer to this activity.
		this.activity = this;
		this.mainLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
		ImageView imgViewBack = (ImageView) this.findViewById(R.id.imageView1);
		imgViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// JSON Data
		String receivedJsonString = (String) intent.getStringExtra("json");
		String message = null;
		// A missing or unparsable extra, or one without NOTIFY_CONTENT_MSG, ends in the outer
		// catch and leaves the screen with neither message nor button.
		try {
			Log.v("Debug", "receivedJsonString:  " + receivedJsonString);
			JSONObject jsonObj = new JSONObject(receivedJsonString);
			message = jsonObj.getString("NOTIFY_CONTENT_MSG");
			this.addMessageToScreen(this.mainLayout, message);
			// If any download request
			try {
				JSONObject jsonExtraInfo = jsonObj.getJSONObject("NOTIFY_EXTRA_INFO");
				String contentDownloadUrl = jsonExtraInfo.getString("CONTENT_DOWNLOAD_URL");
				// Null, empty, the text "null" (in any case) or a string URLUtil rejects leaves
				// the button untouched; any other value adds it.
				if (contentDownloadUrl == null || contentDownloadUrl.equalsIgnoreCase("null") || contentDownloadUrl.length() <= 0 || !URLUtil.isValidUrl(contentDownloadUrl)) {
				} else {
					this.addContentToScreen(this.mainLayout, contentDownloadUrl);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the stored intent is replaced; the message drawn in onCreate stays until the
		// activity is created again.
		this.setIntent(intent);
		this.activity = this;
	}
}
