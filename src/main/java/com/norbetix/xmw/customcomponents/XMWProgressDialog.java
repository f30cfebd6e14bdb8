/*
 * An AlertDialog that shows a loading title and message from a custom layout as soon as it is
 * constructed, so new alone puts it on screen. A Timer refreshes the message every 15 seconds
 * through a Handler, because the timer task runs on a background thread while views must be
 * changed on the handler's thread. onStop cancels the timer. Touches outside the dialog do not
 * close it.
 */
package com.norbetix.xmw.customcomponents;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util2.XmwUtils;

import com.polycab.employee.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class XMWProgressDialog extends AlertDialog {

	String messageStr;

	private Timer timer;

	public XMWProgressDialog(Context context) {
		super(context);

		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.custom_progress_bar, null);

		TextView title = (TextView) dialogView.findViewById(R.id.title);
		final TextView message = (TextView) dialogView
				.findViewById(R.id.message);
		messageStr = "Please wait, loading.";

		title.setText(context.getResources().getString(R.string.loading));
		message.setText(messageStr);
		title.setTypeface(XmwUtils.getRobotoTypeface(context, Typeface.BOLD));
		message.setTypeface(XmwUtils.getRobotoTypeface(context, 2));

		// The dialog is shown before setContentView so that AlertDialog's own layout, installed on
		// first show, is already in place and then replaced by the custom view.
		show();

		setContentView(dialogView);

		
		try {
			final Handler mhHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (message != null) {
						message.setText(messageStr); 
					}
				}
			};

			timer = new Timer();

			TimerTask mhTimerMethod = new TimerTask() {
				@Override
				public void run() {
					messageStr = "Please wait, loading.";
					mhHandler.sendEmptyMessage(0);
				}
			};

			// Runs once immediately (delay 0), then every 15000 ms until onStop cancels the timer.
			timer.scheduleAtFixedRate(mhTimerMethod, 0, 15000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setCanceledOnTouchOutside(false);

		// hide the progress number view of the platform dialog, if present
		try {
			// Looks for a field named mProgressNumber in the superclass and hides it through
			// reflection. Any failure is swallowed, so the dialog still shows.
			Method method = TextView.class.getMethod("setVisibility", int.class);
			Class<?> superClazz = this.getClass().getSuperclass();

			Field[] allFields = superClazz.getDeclaredFields();
			for (Field field : allFields) {
				if (field.getName().equalsIgnoreCase("mProgressNumber")) {
					field.setAccessible(true);
					Object tmp = field.get(this);
					method.invoke((TextView) tmp, View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Changes the title only once the custom layout is set; before that, findViewById returns null
	 * and the call does nothing.
	 */
	public void setUploadingTitle(String str) {
		TextView title = (TextView) findViewById(R.id.title);
		if (title != null) {
			title.setText(str.toString());
		}
	}

	public void setDownloadingTitle(String str) {
		TextView title = (TextView) findViewById(R.id.title);
		if (title != null) {
			title.setText(str.toString());
		}
	}
}
