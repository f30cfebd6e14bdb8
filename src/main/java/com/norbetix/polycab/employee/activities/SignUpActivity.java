/*
 * Runs a three-step employee sign-up on one screen: request an OTP for a registry id, verify that
 * OTP, then set a password. The submit button's tag marks the current step. onCreate sets it to
 * the request step, onOtpSent moves it to verify, and onOtpVerified moves it to create-password;
 * the click listener dispatches on that tag. Each step checks its input, builds a JSON body with
 * its own opcode and posts it through the shared Volley queue to the same URL. The request step
 * first asks whether the user exists and only then chains into fetchOtp. A 30 second
 * CountDownTimer gates the resend link after each OTP is sent.
 */
package com.norbetix.polycab.employee.activities;

import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.ConnectivityUtil;
import app.util.PreferenceStore;
import app.util2.XmwUtils;
import app.network.JsonRequest;
import app.network.RequestQueueHolder;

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

public class SignUpActivity extends XMWActivity {

    /**
     * Set to this by bindViews and passed as the context to dialogs, toasts, typefaces and
     * preferences, so bindViews must run before any of those.
     */
    XMWActivity activity;
    LinearLayout backLayout;
    TextView signUpLabel, regCodeLabel, otpLabel, passwordLabel, confirmPasswordLabel;
    EditText registryIdInput, otpInput, passwordInput, confirmPasswordInput;
    Button submitButton;
    /**
     * A field rather than a local because sendOtpRequest opens the dialog and fetchOtp's callbacks
     * dismiss it when the chained request finishes.
     */
    XMWProgressDialog progressDialog;
    TextView countdownText, resendButton;
    LinearLayout rootLayout;
    LinearLayout otpLayout,createPasswordLayout,otpTimerLayout,notReceiveOtpLayout;
    /**
     * Null until the first startCountdown; kept so a running countdown can be cancelled when a new
     * one starts, when the OTP is verified and when the activity is destroyed.
     */
    CountDownTimer countDownTimer;
    ImageView showPasswordIcon,hidePasswordIcon,showConfirmPasswordIcon,hideConfirmPasswordIcon;

    /**
     * sendOtp and fetchOtp compare against these with equals to choose what a successful response
     * does: the request action switches the screen to the OTP step, while the resend action only
     * restarts the countdown.
     */
    String requestOtpAction="Request for OTP";
    String resendOtpAction="Resend OTP";
    // The submit button's tag tells which step of the sign-up flow it triggers
    private String requestOtpTag = "Request OTP";
    private String verifyOtpTag = "Verify OTP";
    private String createPasswordTag = "Create Password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_sign_up);

        // bindViews assigns activity and every view field, so it must come before applyTypefaces
        // and resetSubmitButton, which dereference them.
        bindViews();
        applyTypefaces();
        // Gives the button its first tag; the click listener below compares getTag() with the tag
        // strings, so this has to happen before any click.
        resetSubmitButton();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag matching none of the three strings makes the click do nothing.
                if (submitButton.getTag().equals(requestOtpTag))
                    submitRegistryId();
                else if (submitButton.getTag().equals(verifyOtpTag))
                    submitOtp();
                else if (submitButton.getTag().equals(createPasswordTag))
                    submitPassword();
            }
        });

        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the transformation method on the next line is what makes the typed
                // characters readable; swapping the icons leaves only the hide icon visible.
                passwordInput.setInputType ( android.text.InputType.TYPE_CLASS_TEXT |
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD );
                passwordInput.setTransformationMethod (null);
                showPasswordIcon.setVisibility(View.GONE);
                hidePasswordIcon.setVisibility(View.VISIBLE);
            }
        });

        hidePasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Masking comes back through a new PasswordTransformationMethod, and the icons
                // swap back so the show icon is visible again.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                showPasswordIcon.setVisibility(View.VISIBLE);
                hidePasswordIcon.setVisibility(View.GONE);
            }
        });

        showConfirmPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as for the password field, applied to the confirmation field and its
                // own pair of icons.
                confirmPasswordInput.setInputType ( android.text.InputType.TYPE_CLASS_TEXT |
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD );
                confirmPasswordInput.setTransformationMethod (null);
                showConfirmPasswordIcon.setVisibility(View.GONE);
                hideConfirmPasswordIcon.setVisibility(View.VISIBLE);
            }
        });

        hideConfirmPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                confirmPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
                showConfirmPasswordIcon.setVisibility(View.VISIBLE);
                hideConfirmPasswordIcon.setVisibility(View.GONE);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void openTermsConditions() {
        // Opened on top of this screen; this activity is not finished here, so going back returns
        // to the sign-up form.
        startActivity(new Intent(activity,TermsConditions.class));
    }

    /**
     * Reached only after the server accepted the new password; stores the registry id and password
     * exactly as typed through PreferenceStore.
     */
    private void saveCredentials() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        preferenceStore.saveRegistryId(activity,registryIdInput.getText().toString());
        preferenceStore.savePassword(activity,passwordInput.getText().toString());
    }

    private void resetSubmitButton() {
        submitButton.setTag(requestOtpTag);
        submitButton.setText(requestOtpTag);
    }

    // 30 second countdown before the OTP can be requested again
    private void startCountdown() {
        // One Date is reused for every tick and only its minute and second fields are overwritten,
        // so the mm:ss pattern shows just the remaining time and the date's other fields never
        // appear.
        SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
        final Date date = new Date();
        // Cancelling the previous timer stops two countdowns from writing the same label, as
        // happens when a resend succeeds while an older countdown is still running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for 30000 ms in total with one tick every 1000 ms.
        countDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: millisUntilFinished 25400 gives seconds (25400 / 1000) % 60 = 25 and
                // minutes (25400 / 60000) % 60 = 0, so the label reads " - 00:25".
                int seconds = (int) (millisUntilFinished / 1000) % 60 ;
                int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
                date.setMinutes(minutes);
                date.setSeconds(seconds);
                countdownText.setText(" - "+timeFormat.format(date));
                // Every tick keeps the resend link disabled and in the label colour; onFinish
                // re-enables it in a different colour and hides the countdown text.
                resendButton.setTextColor(getResources().getColor(R.color.login_label_text));
                resendButton.setEnabled(false);
            }
            public void onFinish() {
                countdownText.setVisibility(View.GONE);
                resendButton.setEnabled(true);
                resendButton.setTextColor(getResources().getColor(R.color.splash_background));
            }
        }.start();
    }

    private void applyTypefaces() {
        // XmwUtils.getRobotoTypeface receives style code 1 for the title and the button and code 2
        // for the field labels.
        signUpLabel.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
        regCodeLabel.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        otpLabel.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        passwordLabel.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        confirmPasswordLabel.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        submitButton.setTypeface(XmwUtils.getRobotoTypeface(activity, 1));
    }

    private void submitPassword() {
        // An empty password sets an error on the field. A non-empty one must equal the
        // confirmation exactly, case and spaces included, before the request is sent, so an empty
        // confirmation falls through to the mismatch toast.
        if (passwordInput.getText().toString().equals("")) {
            passwordInput.setError("Enter password");
        } else {
            if (passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString()))
            {
                // AppUtils.showKeyboard is called right before the request is sent.
                AppUtils.showKeyboard(activity);
                sendSetPasswordRequest();

            }else {
                XMWToast.makeText(activity,"Password and Confirm Password are not same.Please re enter!",Toast.LENGTH_LONG).show();
            }

        }
    }
    private void submitRegistryId() {
        // Only an empty string is rejected; spaces pass and are sent as typed.
        if (registryIdInput.getText().toString().equals("")) {
            XMWToast.makeText(activity,"Enter Registry Id",Toast.LENGTH_LONG).show();
        } else {
            AppUtils.showKeyboard(activity);
            sendOtpRequest();
        }
    }

    private void submitOtp() {
        // Same empty-only check as for the registry id, here for the OTP field.
        if (otpInput.getText().toString().equals("")) {
            XMWToast.makeText(activity,"Enter OTP",Toast.LENGTH_LONG).show();
        } else {
            AppUtils.showKeyboard(activity);
            sendVerifyOtpRequest();
        }
    }

    private void cancelCountdown() {
        // Relies on startCountdown having run, which onOtpSent does on the normal path that leads
        // to onOtpVerified.
        countDownTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks from updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void onOtpVerified() {
        // Hides OTP entry, the timer, the not-received hint and the resend link, shows the
        // password fields, and moves the button to the create-password step.
        otpInput.setEnabled(false);
        otpTimerLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);
        createPasswordLayout.setVisibility(View.VISIBLE);
        submitButton.setTag(createPasswordTag);
        submitButton.setText(createPasswordTag);
        notReceiveOtpLayout.setVisibility(View.GONE);
        resendButton.setVisibility(View.GONE);
        cancelCountdown();
    }

    private void onOtpSent() {
        // Locking the registry id keeps later requests, which all read it from this field, tied to
        // the id the OTP was sent for.
        registryIdInput.setEnabled(false);
        otpTimerLayout.setVisibility(View.VISIBLE);
        otpLayout.setVisibility(View.VISIBLE);
        submitButton.setTag(verifyOtpTag);
        submitButton.setText(verifyOtpTag);
        resendButton.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.VISIBLE);
        startCountdown();
    }

    /**
     * Body for the existence check: opcode userexist, an empty authToken and the registry id
     * nested under data. The other builders use the same shape and differ only in opcode and data
     * fields. If a put throws, the stack trace is printed and the partly filled object is
     * returned.
     */
    public JSONObject buildUserExistJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("opcode", "userexist");
            object.put("authToken", "");
            JSONObject dataObject = new JSONObject();
            dataObject.put("registry_id", registryIdInput.getText().toString());
            object.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Builds the OTP generation body with opcode genertedotp; used by both fetchOtp and sendOtp.
     */
    public JSONObject createJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("opcode", "genertedotp");
            object.put("authToken", "");
            JSONObject dataObject = new JSONObject();
            dataObject.put("registry_id", registryIdInput.getText().toString());
            object.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public JSONObject buildVerifyOtpJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("opcode", "verifyotp");
            object.put("authToken", "");
            JSONObject dataObject = new JSONObject();
            dataObject.put("registry_id", registryIdInput.getText().toString());
            // The typed OTP is sent as a string under pinotp, next to the registry id.
            dataObject.put("pinotp", otpInput.getText().toString());
            object.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public JSONObject buildSetPasswordJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("opcode", "setpassword");
            object.put("authToken", "");
            JSONObject dataObject = new JSONObject();
            dataObject.put("registry_id", registryIdInput.getText().toString());
            // The password goes in as typed; submitPassword has already checked that it matches
            // the confirmation.
            dataObject.put("password", passwordInput.getText().toString());
            object.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * Requests a fresh OTP with resendOtpAction, so success only restarts the countdown and leaves
     * the step and button tag unchanged.
     */
    public void resendOTP(View v) {
        sendOtp(resendOtpAction);
    }

    public void bindViews() {
        activity = this;
        backLayout = (LinearLayout) findViewById(R.id.layout_icon_back);
        signUpLabel = (TextView) findViewById(R.id.label_signup);
        regCodeLabel = (TextView) findViewById(R.id.label_enter_reg_code);
        registryIdInput = (EditText) findViewById(R.id.reg_id);
        otpLabel = (TextView) findViewById(R.id.label_otp);
        otpInput = (EditText) findViewById(R.id.enter_otp);
        otpTimerLayout = (LinearLayout) findViewById(R.id.layout_otp_timer);
        otpLayout = (LinearLayout) findViewById(R.id.otp_lay);
        rootLayout = (LinearLayout) findViewById(R.id.layout);
        createPasswordLayout=(LinearLayout)findViewById(R.id.layout_create_password);
        passwordLabel=(TextView)findViewById(R.id.label_password);
        passwordInput =(EditText) findViewById(R.id.password);
        showPasswordIcon=(ImageView)findViewById(R.id.icon_eye_password);
        hidePasswordIcon=(ImageView)findViewById(R.id.icon_eye_hidden_password);
        confirmPasswordLabel=(TextView)findViewById(R.id.label_confirm_password);
        confirmPasswordInput =(EditText) findViewById(R.id.confirm_password);
        showConfirmPasswordIcon=(ImageView)findViewById(R.id.icon_eye_con_password);
        hideConfirmPasswordIcon=(ImageView)findViewById(R.id.icon_eye_hidden_con_password);
        submitButton =(Button)findViewById(R.id.button_submit);
        notReceiveOtpLayout=(LinearLayout)findViewById(R.id.layout_not_receive_otp);
        countdownText=(TextView)findViewById(R.id.down_counter);
        resendButton=(TextView)findViewById(R.id.button_resend_otp);
        // The resend label comes from a string resource parsed as HTML, so markup in that resource
        // is rendered as formatting.
        resendButton.setText(Html.fromHtml(getString(R.string.otp_signup)));

    }


    // Checks whether the user already exists; if not, an OTP is requested
    public void sendOtpRequest()
    {
        // Without a connection the method returns without opening a dialog or sending anything.
        if(ConnectivityUtil.isNetworkConnected(getApplicationContext()))
        {
            final JSONObject jsonObject = buildUserExistJson();
            // Stored in the field rather than a local so fetchOtp can dismiss it.
            progressDialog = AppUtils.showProgressDialog(activity);

            Log.e("SignUpActivity", "networkCallCheckUserExist-Request = " + jsonObject.toString());
            JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_GET_OTP, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {

                    Log.e("SignUpActivity", "onResponse = " + response.toString());
                    try {
                        // SUCCESS here means the user already exists, so the server's message is
                        // shown and the flow stops. Any other status chains to fetchOtp with the
                        // dialog still open.
                        if(response.getString("status").equals("SUCCESS")) {
                            XMWToast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                            AppUtils.dismissProgressDialog(progressDialog);
                        }else{
                            fetchOtp(requestOtpAction);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.dismissProgressDialog(progressDialog);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgressDialog(progressDialog);

                }
            });
            // 60 second timeout, zero retries and a backoff multiplier of 1.0, so a slow or failed
            // request reaches the error listener after a single attempt.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            // Each request is tagged with the time it was created.
            jsonRequest.setTag(new Date());
            RequestQueueHolder.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);

        }
    }
    public void sendSetPasswordRequest()
    {
        if(ConnectivityUtil.isNetworkConnected(getApplicationContext()))
        {
            JSONObject jsonObject = buildSetPasswordJson();
            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);

            Log.e("SignUpActivity", "networkCallSetPassword-Request");
            JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_GET_OTP, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    // The dialog is dismissed before parsing, so it closes even when the status
                    // field is missing.
                    AppUtils.dismissProgressDialog(progressDialog);
                    Log.e("SignUpActivity", "onResponse = " + response.toString());
                    try {
                        // On SUCCESS the credentials are saved before the terms screen opens; any
                        // other status leaves the form as it is.
                        if(response.getString("status").equals("SUCCESS")) {
                            saveCredentials();
                            openTermsConditions();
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
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            jsonRequest.setTag(new Date());
            RequestQueueHolder.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);

        }
    }
    // Reuses the progress dialog opened by sendOtpRequest
    public void fetchOtp(final String action)
    {
        if(ConnectivityUtil.isNetworkConnected(getApplicationContext()))
        {
            JSONObject jsonObject = createJson();

            Log.e("SignUpActivity", "networkCallToGetOTOP-Request = " + jsonObject.toString());
            JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_GET_OTP, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {

                    // Dismisses the dialog that sendOtpRequest stored in the shared field.
                    AppUtils.dismissProgressDialog(progressDialog);
                    Log.e("SignUpActivity", "onResponse = " + response.toString());
                    try {
                        if(response.getString("status").equals("SUCCESS")) {
                            // A first request moves the screen to the OTP step; a resend only
                            // shows the countdown again and restarts it.
                            if(action.equals(requestOtpAction))
                            {
                                onOtpSent();
                            }else if(action.equals(resendOtpAction))
                            {
                                countdownText.setVisibility(View.VISIBLE);
                                startCountdown();
                            }
                        }else{
                            // On a non-SUCCESS status the server's message is shown and the step
                            // does not change.
                            XMWToast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.dismissProgressDialog(progressDialog);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgressDialog(progressDialog);

                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            jsonRequest.setTag(new Date());
            RequestQueueHolder.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);

        }
    }
    /**
     * Same OTP generation request as fetchOtp, but it opens its own dialog held in a local, for
     * resends that skip the existence check.
     */
    public void sendOtp(final String action) {

        // Same offline behaviour as the other senders: nothing is sent and no dialog appears.
        if(ConnectivityUtil.isNetworkConnected(getApplicationContext()))
        {
            JSONObject jsonObject = createJson();
            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);

            Log.e("SignUpActivity", "networkCallToGetOTOP-Request = " + jsonObject.toString());
            JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_GET_OTP, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {

                    AppUtils.dismissProgressDialog(progressDialog);
                    Log.e("SignUpActivity", "onResponse = " + response.toString());
                    try {
                        if(response.getString("status").equals("SUCCESS")) {
                            if(action.equals(requestOtpAction))
                            {
                                onOtpSent();
                            }else if(action.equals(resendOtpAction))
                            {
                                countdownText.setVisibility(View.VISIBLE);
                                startCountdown();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.dismissProgressDialog(progressDialog);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgressDialog(progressDialog);

                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            jsonRequest.setTag(new Date());
            RequestQueueHolder.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);

        }
    }

    public void sendVerifyOtpRequest() {
        if(ConnectivityUtil.isNetworkConnected(getApplicationContext()))
        {
            JSONObject jsonObject = buildVerifyOtpJson();
            final XMWProgressDialog progressDialog = AppUtils.showProgressDialog(activity);

            // The request body is logged before sending.
            Log.e("SignUpActivity", "networkCallVerifyTOP-Request = " + jsonObject.toString());
            JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, XmwcsConstant.URL_GET_OTP, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {

                    AppUtils.dismissProgressDialog(progressDialog);
                    Log.e("SignUpActivity", "onResponse = " + response.toString());
                    try {
                        // Only SUCCESS advances to the password step; otherwise the button keeps
                        // the verify tag, so the user can correct the OTP and submit again.
                        if(response.getString("status").equals("SUCCESS")) {
                            onOtpVerified();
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
            // Same single-attempt, 60 second policy as the other requests.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
            jsonRequest.setTag(new Date());
            RequestQueueHolder.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);

        }
    }



}
