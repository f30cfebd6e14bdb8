/*
 * Android screen where an employee asks for a password reset by entering an employee number.
 * onCreate inflates the layout, binds the views, sets fonts, prefills the number from the
 * launching intent and wires the back and submit buttons. Submit checks the input, then
 * sendForgotPasswordRequest posts a JSON body with Volley. Each server reply or error is shown
 * through showResultDialog, which closes the screen only after a SUCCESS reply. bindViews has to
 * run first, since the font and prefill steps use the fields it assigns.
 */
package com.norbetix.polycab.employee.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;
import app.util2.XmwUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWProgressDialog;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.polycab.employee.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends XMWActivity {

	/**
	 * regIdField supplies the employee number for the request, while secondInputField is read only
	 * in the empty-input check.
	 */
	EditText regIdField, secondInputField;
	Button submitButton;
	LinearLayout backIconLayout;
	TextView headingView, regCodeLabel;

	/**
	 * Set to this in bindViews and used as the Context for fonts, toasts and dialogs, so it is
	 * null until bindViews runs.
	 */
	XMWActivity activity;

	private void prefillRegId() {
		// Reads the REG_ID extra that the launching intent is expected to carry.
		String regId = getIntent().getExtras().getString("REG_ID");
		regIdField.setText(regId);
	}

	private void applyTypefaces() {
		headingView.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
		regCodeLabel.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
		regIdField.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
		submitButton.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		// bindViews must come before applyTypefaces and prefillRegId, because both use the view
		// fields it assigns.
		bindViews();
		applyTypefaces();
		prefillRegId();
		backIconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checking if there is atleast one input field is present or
				// not; the second field is never bound, so treat it as empty
				if ((regIdField.getText().toString().equals(""))
						&& ((secondInputField == null || secondInputField.getText().toString().equals("")))) {
					// toast alert the user
					XMWToast.makeText(activity,
							"Both fields are empty!Please enter atleast one field.", Toast.LENGTH_LONG)
							.show();
				} else {
					sendForgotPasswordRequest();
				}

			}
		});

	}

	/**
	 * Builds an object with opcode, authToken and a nested data object, so typing E123 sends
	 * data.employee_number as "E123". If a put throws, the trace is printed and the partly built
	 * object is still returned.
	 */
	public JSONObject buildForgotPasswordRequest() {
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("opcode", "execute_forgetpassword");
			requestJson.put("authToken", "abcefghijklmn");
			JSONObject data = new JSONObject();
			data.put("employee_number", regIdField.getText().toString());
			requestJson.put("data", data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJson;
	}

	public void bindViews() {
		activity = this;

		backIconLayout = (LinearLayout) findViewById(R.id.layout_icon_back);
		headingView = (TextView) findViewById(R.id.heading);
		
		regCodeLabel = (TextView) findViewById(R.id.label_enter_reg_code);
		regIdField = (EditText) findViewById(R.id.value_reg_id);

		submitButton = (Button) findViewById(R.id.button_submit);

	}

	public void sendForgotPasswordRequest() {

		// When no network is reported, the method returns without building a request or showing
		// any dialog.
		if (ConnectivityUtil.isNetworkConnected(getApplicationContext())) {
			JSONObject request = buildForgotPasswordRequest();
			// The progress dialog opens before the request is queued, and every response and error
			// path below dismisses it.
			final XMWProgressDialog progressDialog = AppUtils
					.showProgressDialog(activity);
			Log.e("ForgotPassword", "networkCallCheckUserExist-Request = "
					+ request.toString());
			Log.e("ForgotPassword", "XmwcsConstant.URL_OPCODE_API = "
					+ XmwcsConstant.URL_OPCODE_API);
			Request<JSONObject> jsonRequest = new JsonRequest(Request.Method.POST,
					XmwcsConstant.URL_OPCODE_API, request,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject arg0) {
							AppUtils.dismissProgressDialog(progressDialog);
							Log.e("ForgotPassword", "onResponse = "
									+ arg0.toString());
							try {
								// The status must equal "SUCCESS" exactly. Any other value, such
								// as "FAILED", gives a FAIL dialog with the server's own message.
								if (arg0.getString("status").equals("SUCCESS")) {
									showResultDialog(arg0.getString("message"),
											"SUCCESS");
								} else {
									showResultDialog(arg0.getString("message"),
											"FAIL");
								}
							} catch (JSONException e) {
								// A missing status or message key lands here, so the user gets a
								// generic FAIL dialog.
								e.printStackTrace();
								AppUtils.dismissProgressDialog(progressDialog);
								showResultDialog("Unable to reset password. Please try again.",
										"FAIL");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// On a network error the progress dialog closes and a FAIL dialog is
							// shown.
							AppUtils.dismissProgressDialog(progressDialog);
							showResultDialog("Unable to reach the server. Please try again.",
									"FAIL");

						}
					});
			// Uses a 60-second timeout with 0 retries, so the POST goes out once and the error
			// listener runs after one failed or timed-out attempt.
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			jsonRequest.setTag(new Date());
			RequestQueueHolder.getInstance(getApplicationContext()).addToRequestQueue((jsonRequest));
		}
	}

	/**
	 * The type picks the OK button's action: "SUCCESS" dismisses and finishes the activity, while
	 * "FAIL" only dismisses. The callers here pass only these two values.
	 */
	public void showResultDialog(String message, String type) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		alertDialogBuilder.setMessage(message);
		// Because the dialog can't be cancelled, back or an outside tap won't close it, and the
		// user must press OK. After a SUCCESS reply, that press is what finishes the screen.
		alertDialogBuilder.setCancelable(false);
		if (type.equals("SUCCESS")) {
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int id) {
							dialog.dismiss();
							finish();
						}
					});

		} else if (type.equals("FAIL")) {
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int id) {
							dialog.dismiss();
						}
					});
		}

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
