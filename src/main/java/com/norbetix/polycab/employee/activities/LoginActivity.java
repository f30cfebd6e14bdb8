/*
 * Drives the login screen: onCreate binds the views, restores the saved user name and a password
 * encrypted with the key from KeyStoreCrypto from the "LoginDetail" preferences, sizes shared
 * component constants from the display, and starts a version check that reports back through
 * messageHandler. A manual login (loginClickEvent then performLogin) or an automatic one
 * (autoLogin) points the static service URLs in XmwcsConstant at a server, builds a LoginRequest
 * with device details, stores it in ClientVariable and sends it with a progress indicator to a
 * FormLauncher handler. Both paths read the same EditTexts and preference editor, so onCreate must
 * have run before either.
 */
package com.norbetix.polycab.employee.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.login.FormLauncher;
import app.remote.codec.StructBootstrap;
import app.util.FormRegistry;
import app.util.PreferenceStore;
import app.util.AppUtils;
import app.util2.VersionChecker;
import app.util2.RootDetector;
import app.core.ui.util.ViewUtils;
import app.util2.KeyStoreCrypto;

import com.norbetix.xmw.clientStruct.LoginRequest;
import com.norbetix.xmw.clientStruct.VersionInfo;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.viewDraw.ServerSettings;
import com.polycab.employee.R;

import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The fields are filled in onCreate; activity is set to this there and is the context passed to
 * dialogs, intents and network calls.
 */
public class LoginActivity extends XMWActivity {
	static String TAG = "LoginActivity";
	LinearLayout passwordLayout;
	TextView heading, subtitle, signUpText, forgotPasswordLabel;
	Button loginButton;
	TextView registryIdLabel, passwordLabel;
	private EditText registryIdField,passwordField;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	Calendar lastLoginCalendar;
	SimpleDateFormat dateFormat;
	String savedUsername;
	PreferenceStore helper;
	boolean autoLoginEnabled;
	ImageView logoImage;
	public  XMWActivity activity;

	/**
	 * Decrypted saved password, or "" when none is stored; autoLogin copies it into the password
	 * field and the Later button tests its length.
	 */
	String storedPassword ;
	String preferenceName = "LoginDetail";
	/**
	 * Result of encryptPassword, or null when encryption threw; performLogin stores it under
	 * "enc_pwd" or removes that key.
	 */
	private String encryptedPassword;
	/**
	 * Raw "enc_pwd" value read in onCreate, "" when absent.
	 */
	private String savedEncryptedPassword;
	/**
	 * Obtained in onCreate before any decrypt or encrypt call uses it.
	 */
	private Key encryptionKey;
	/**
	 * Module id sent with each LoginRequest; onCreate takes it from the "module" extra or sets a
	 * default.
	 */
	String moduleName = "";
	LinearLayout otpTimerLayout;
	/**
	 * Show/hide state of the password field, flipped by its touch listener.
	 */
	boolean passwordVisible = false;
	LinearLayout employeeLayout;

	/**
	 * Opens the version's download URL in whatever app handles ACTION_VIEW.
	 */
	private void openUpdate(VersionInfo versionInfo) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(versionInfo.getAppDownloadUrl()));
		activity.startActivity(intent);
	}

	/**
	 * Code 0 shows a notice and opens the download at once, 1 offers the optional-upgrade dialog,
	 * 2 runs autoLogin only when auto-login is enabled; other codes are ignored. onCreate passes
	 * this handler to VersionChecker.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Major upgrade is available, we will redirect user to browser
				ClientConstants.XMW_UTIL.showMessage(activity,
						"Major upgrade is available, downloading it.");
				VersionInfo versionInfo=(VersionInfo) msg.obj;
				openUpdate(versionInfo);
			}
			// Minor upgrade
			else if (msg.what == 1) {
				VersionInfo versionInfo=(VersionInfo) msg.obj;
				showUpgradeDialog(versionInfo);
			}
			// Perform auto-login
			else if (msg.what == 2) {
				if (autoLoginEnabled) {
					autoLogin();
				}
			}
		}
	};

	/**
	 * Saves the typed registry id through PreferenceStore; called from performLogin, so it runs on
	 * every manual login attempt.
	 */
	private void checkCredentials(){
		helper.saveRegistryId(activity,registryIdField.getText().toString());
	}
	/**
	 * The span runs from 0 to the string length, so the whole label is underlined; touch filtering
	 * drops taps while another window covers the view.
	 */
	private void setupForgotPasswordLabel() {
		SpannableString forgotPasswordString = new SpannableString("Forgot Password?");
		UnderlineSpan underlineSpan = new UnderlineSpan();
		forgotPasswordString.setSpan(underlineSpan, 0, forgotPasswordString.length(), 0);
		forgotPasswordLabel.setText(forgotPasswordString);
		forgotPasswordLabel.setFilterTouchesWhenObscured(true);
	}

	/**
	 * The bitmap is decoded only so AppUtils can scale the ImageView; the shown image is then set
	 * from the same resource.
	 */
	private void setupLogo() {
		Bitmap bg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.login_image);
		AppUtils.scaleImageView(activity, bg, logoImage);
		logoImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.login_image));

	}

	/**
	 * Joins device fields with semicolons, e.g. manufacturer Acme, model X1, SDK 33 and release 13
	 * give "Acme;X1;33;13".
	 */
	private void setOsVersion() {
		XmwcsConstant.OSVERSION = android.os.Build.MANUFACTURER + ";" + android.os.Build.MODEL + ";" + android.os.Build.VERSION.SDK_INT + ";" + android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Style index 1 goes to the heading and button, 2 to the labels and subtitle.
	 */
	private void applyTypefaces() {
		heading.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));
		loginButton.setTypeface(ViewUtils.getRobotoTypeface(activity, 1));
		registryIdLabel.setTypeface(ViewUtils.getRobotoTypeface(activity, 2));
		passwordLabel.setTypeface(ViewUtils.getRobotoTypeface(activity, 2));
		subtitle.setTypeface(ViewUtils.getRobotoTypeface(activity, 2));
		loginButton.setFilterTouchesWhenObscured(true);
	}

	private void openSignUp() {
		Intent intent = new Intent(activity, SignUpActivity.class);
		startActivity(intent);
	}

	 /**
	  * Persists credentials before sending: the user name under "uname", the encrypted password
	  * under "enc_pwd" (removed if encryption failed), and drops any value under "pwd". commit
	  * writes synchronously, so the values are kept even if sending fails. Server URLs are
	  * refreshed from preferences before the request is built, so it goes to the currently
	  * selected server. Any exception is only printed, and nothing is sent if it occurs before the
	  * network call.
	  */
	 protected void performLogin() {
		try {
			preferencesEditor.putString("uname",
					registryIdField.getText().toString());
			encryptPassword();
			if (encryptedPassword != null) {
				preferencesEditor.putString("enc_pwd", encryptedPassword);
			} else {
				preferencesEditor.remove("enc_pwd");
			}
			preferencesEditor.remove("pwd");
			preferencesEditor.commit();
			LoginRequest loginRequest = new LoginRequest();
				updateServerUrls();
				loginRequest.setUserName(registryIdField.getText()
						.toString());
			checkCredentials();
			loginRequest.setPassword(passwordField.getText().toString());
			loginRequest.setModuleId(moduleName);
			loginRequest.setLanguage("en");
			// The device map carries a fixed model label, the id from ViewUtils.getDeviceId under
			// "IMEI", and Build.PRODUCT.
			HashMap<String, String> deviceInfoMap = new HashMap<String, String>();
			deviceInfoMap.put("DEVICE_MODEL", "Android");
			deviceInfoMap.put("IMEI", ViewUtils.getDeviceId(activity));
			deviceInfoMap.put("DEVICE_DETAIL", android.os.Build.PRODUCT);
			loginRequest.setDeviceInfoMap(deviceInfoMap);
			// The request is stored in ClientVariable for the current module context and read back
			// from there when sending.
			ClientVariable.getInstance(ClientVariable.currentModuleContext()).setCLIENT_USER_LOGIN(loginRequest);
			Log.e("LoginActivity", "Requested Url................" + XmwcsConstant.SERVICE_URL);
			ClientConstants.NETWORK_UTIL.sendRequestWithProgress("FOR_LOGIN",
					ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN(), activity,
					XmwcsConstant.SERVICE_URL,
					new FormLauncher(activity, "", registryIdField.getText()
							.toString()).loginHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Fills the password field from storedPassword and logs in without user input; the registry
	  * id field must already hold the saved name, which onCreate sets. It relies on
	  * lastLoginCalendar and dateFormat from onCreate to stamp "Last_Auto_Login".
	  */
	 public void autoLogin() { // Check for device if having root or emulator

	try {
		// The dialog is shown and the method left when isRooted returns false and hasRootTraces
		// returns true; OK finishes the activity and the dialog cannot be cancelled. Exceptions
		// from the check are swallowed and login continues.
		if (!RootDetector.isRooted()
				&& RootDetector.hasRootTraces(LoginActivity.this)) {
			Log.d(TAG, "Root is enabled.");

			DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			};

			new AlertDialog.Builder(activity)
					.setTitle(
							activity.getResources().getString(
									R.string.app_name))
					.setMessage(
							activity.getResources().getString(
									R.string.init_root_enabled))
					.setIcon(R.drawable.app_icon)
					.setPositiveButton("OK", closeListener).show()
					.setCancelable(false);
			return;

		} else {
			Log.d(TAG, "Root is not.");
		}
	} catch (Exception e) {
	}

	 RootDetector.isRooted();
	 Log.d(TAG, "Running in emulator.");

		passwordField.setText(storedPassword);
		// The stamp uses the time held in lastLoginCalendar, captured when onCreate ran or when
		// the Later button reset it, not the time of this call.
		preferencesEditor.putString("Last_Auto_Login",
				dateFormat.format(lastLoginCalendar.getTime()));
		preferencesEditor.commit();
		try {

			LoginRequest loginRequest = new LoginRequest();
			// A case-insensitive match of the demo name switches all three service URLs to the
			// demo base and sends a fixed user name instead of the typed one; any other name uses
			// the preferred server.
			if (registryIdField.getText().toString()
					.equalsIgnoreCase("demouser")) {
				XmwcsConstant.SERVICE_URL_BASE_CONTEXT = XmwcsConstant.DEMOUSER_URL_BASE_CONTEXT;
				XmwcsConstant.SERVICE_URL = XmwcsConstant.SERVICE_URL_BASE_CONTEXT
						+ "/feed";
				XmwcsConstant.SERVICE_URL_PRODUCT_CATALOG = XmwcsConstant.SERVICE_URL_BASE_CONTEXT
						+ "/productsearch";
				loginRequest.setUserName("CTA0017");
				Log.v("Debug", "demouser");
			}
			else {
				updateServerUrls();
				loginRequest.setUserName(registryIdField.getText().toString());
			}
			loginRequest.setPassword(passwordField.getText().toString());
			loginRequest.setModuleId(moduleName);
			loginRequest.setLanguage("en");
			HashMap<String, String> deviceInfoMap = new HashMap<String, String>();
			deviceInfoMap.put("DEVICE_MODEL", "Android");
			deviceInfoMap.put("IMEI", ViewUtils.getDeviceId(activity));
			deviceInfoMap.put("DEVICE_DETAIL", android.os.Build.PRODUCT);
			loginRequest.setDeviceInfoMap(deviceInfoMap);
			ClientVariable.getInstance(ClientVariable.currentModuleContext()).setCLIENT_USER_LOGIN(loginRequest);
			Log.e("LoginActivity",
					"Requested Url- autoLogin................"
							+ XmwcsConstant.SERVICE_URL);
			ClientConstants.NETWORK_UTIL.sendRequestWithProgress("FOR_LOGIN",
					ClientVariable.getInstance(ClientVariable.currentModuleContext()).getCLIENT_USER_LOGIN(), activity,
					XmwcsConstant.SERVICE_URL,
					new FormLauncher(activity, "", registryIdField.getText()
							.toString()).loginHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the static endpoint URLs from "PREF_LIST" in default preferences, falling back to
	 * the production base. Each endpoint is the base plus a fixed path, e.g. base B gives B +
	 * "/feed" and B + "/productsearch".
	 */
	void updateServerUrls() {
		SharedPreferences sharedPreferences = PreferenceManager.
				getDefaultSharedPreferences(this);
		String serverPref = sharedPreferences.getString("PREF_LIST",
				XmwcsConstant.PRODUSER_URL_BASE_CONTEXT);

		XmwcsConstant.SERVICE_URL_BASE_CONTEXT = serverPref;
		XmwcsConstant.SERVICE_URL = XmwcsConstant.SERVICE_URL_BASE_CONTEXT
				+ "/feed";
		XmwcsConstant.SERVICE_URL_PRODUCT_CATALOG = XmwcsConstant.SERVICE_URL_BASE_CONTEXT
				+ "/productsearch";

		// The chat base is the server base with a fixed segment replaced by the chat API path; if
		// the segment is absent the base is used unchanged. Every chat endpoint below appends to
		// it, so they must be set after this line.
		XmwcsConstant.SERVICE_URL_BASE_CONTEXT_CHAT = serverPref.replace("xmwpolycab","PushMessage/api");

		XmwcsConstant.URL_CHAT = XmwcsConstant.SERVICE_URL_BASE_CONTEXT_CHAT+"/getContacts";
		XmwcsConstant.URL_CHAT_START = XmwcsConstant.SERVICE_URL_BASE_CONTEXT_CHAT+"/createChatThread";
		XmwcsConstant.URL_CHAT_THREADS_LIST = XmwcsConstant.SERVICE_URL_BASE_CONTEXT_CHAT+"/chatThreads";
		XmwcsConstant.URL_CHAT_PUSH_MESSAGE = XmwcsConstant.SERVICE_URL_BASE_CONTEXT_CHAT+"/pushMessage";
		XmwcsConstant.URL_CHAT_GET_CHAT_HISTORY = XmwcsConstant.SERVICE_URL_BASE_CONTEXT_CHAT+"/messages";
		XmwcsConstant.URL_CHAT_ACCEPT = XmwcsConstant.SERVICE_URL_BASE_CONTEXT_CHAT+"/updateChatThreadStatus";
		XmwcsConstant.URL_CHAT_THREADS_LIST_GROUPWISE  = XmwcsConstant.SERVICE_URL_BASE_CONTEXT_CHAT+"/chatThreadsGroupByUser";
		XmwcsConstant.URL_CHAT_THREADS_DELETE  = XmwcsConstant.SERVICE_URL_BASE_CONTEXT_CHAT+"/deleteChatThreads";
		XmwcsConstant.URL_CHAT_READ_MESSAGE  = XmwcsConstant.SERVICE_URL_BASE_CONTEXT_CHAT+"/messagesRead";

		Log.d(TAG, "Prefered Server is: " + serverPref);
	}


	 /**
	  * Encrypts the current password field text; on any failure sets encryptedPassword to null so
	  * performLogin removes the stored value instead of saving it.
	  */
	 public void encryptPassword()
	 {
		 try {
			 encryptedPassword= KeyStoreCrypto.encrypt(passwordField.getText().toString(), encryptionKey);
		 } catch (Exception e) {
			 e.printStackTrace();
			 Log.v("LoginScreen", "Got Exception, password will not be stored");
			 encryptedPassword= null;
		 }
	 }
	/**
	 * Stays "" unless decryptPassword runs, which makes storedPassword "" when nothing is saved.
	 */
	private String decryptedPassword="";
	 /**
	  * On failure falls back to the raw stored string, so a value that cannot be decrypted is used
	  * as the password as it is.
	  */
	 public void decryptPassword()
	 {
		 try {
			 decryptedPassword=KeyStoreCrypto.decrypt(savedEncryptedPassword, encryptionKey);
		 } catch (Exception e) {
			 e.printStackTrace();
			 Log.v("LoginScreen", "Got Exception, using password value as it is");
			 decryptedPassword= savedEncryptedPassword;
		 }
	 }
	/**
	 * Download opens the update URL; Later proceeds to autoLogin only when both the stored
	 * password and the saved user name are longer than one character and auto-login is enabled.
	 */
	public void showUpgradeDialog(final VersionInfo versionInfo) {
		// Minor upgrade is available.
		try {



			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						openUpdate(versionInfo);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						if (storedPassword.length() > 1
								&& savedUsername.length() > 1) {
							lastLoginCalendar = Calendar.getInstance();
							dateFormat = new SimpleDateFormat(
									"MMM dd, yyyy HH:mm");
							Calendar.getInstance();
							preferences.getString(
									"Last_Login", "");
							if (autoLoginEnabled) {
								autoLogin();
							}
						}
						break;
					}
				}
			};

			new AlertDialog.Builder(activity)
					.setTitle(activity.getResources().getString(R.string.app_name))
					.setMessage(activity.getResources().getString(R.string.init_error1))
					.setIcon(R.drawable.app_icon)
					.setPositiveButton("Download", listener)
					.setNegativeButton("Later", listener).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Manual entry point, also reached from the keyboard Done action. After the same root check as
	 * autoLogin it routes: a fixed code typed as the registry id opens ServerSettings; an empty id
	 * or empty password puts focus and an error on that field; only when both are non-empty is
	 * performLogin called.
	 */
	public void loginClickEvent(final View view) {

          Log.e("LoginActivity", "loginClickEvent");
		try {

			// Check for device if having root or emulator

			if (!RootDetector.isRooted()
					&& RootDetector.hasRootTraces(LoginActivity.this)) {
				Log.d(TAG, "Root is enabled.");

				DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				};

				new AlertDialog.Builder(activity)
						.setTitle(
								activity.getResources().getString(
										R.string.app_name))
						.setMessage(
								activity.getResources().getString(
										R.string.init_root_enabled))
						.setIcon(R.drawable.app_icon)
						.setPositiveButton("OK", closeListener).show()
						.setCancelable(false);
				return;

			} else {
				Log.d(TAG, "Root is not.");
			}
		} catch (Exception e) {

		}

		RootDetector.isRooted();
		Log.d(TAG, "Running in emulator.");
		// The fixed code in the id field opens server selection without logging in.
		if (registryIdField.getText().toString().equals("<server-settings-code>")) {
			Intent intent = new Intent(activity, ServerSettings.class);
			activity.startActivity(intent);
		}
		else if (registryIdField.getText().toString().length() > 0) {
			if (passwordField.getText().toString().length() > 0) {
				performLogin();
			} else {
				passwordField.requestFocus();
				passwordField.setError(getResources().getString(
						R.string.login_error1));
			}
		} else {
			registryIdField.requestFocus();
			registryIdField.setError(getResources().getString(
					R.string.login_error2));
		}
	}

	/**
	 * Everything is inside one try, so a failure at any step leaves the remaining setup undone and
	 * is only printed. Order matters: ClientVariable.init before form registration, the key before
	 * decryption, views bound before listeners and typefaces, and the version check last, since
	 * its handler may call autoLogin, which reads the fields set earlier.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			helper = PreferenceStore.getInstance();

			getSupportActionBar().hide();
			setContentView(R.layout.login_layout);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setOsVersion();
			// A non-empty "module" extra sets moduleName and the subtitle from the "header" extra;
			// otherwise the default module is used.
			if (getIntent().getStringExtra("module") != null && getIntent().getStringExtra("module").length() != 0) {
				moduleName = getIntent().getStringExtra("module");
				((TextView)findViewById(R.id.text)).setText(getIntent().getStringExtra("header"));
			} else {
				moduleName = "xmwpolycab";
			}
			activity = this;
			autoLoginEnabled =  helper.isAutoLogin(this);
			ClientVariable.init(moduleName, true);
			FormRegistry.registerFormFragments();
			FormRegistry.registerReportFragments();

			preferences = getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
			preferencesEditor = preferences.edit();
			savedUsername = preferences.getString("uname", "");
            encryptionKey= KeyStoreCrypto.getOrCreateSecretKey();
			savedEncryptedPassword=preferences.getString("enc_pwd", "");
			if (!savedEncryptedPassword.equals(""))
			{
				decryptPassword();
			}
			storedPassword = decryptedPassword;
			DisplayMetrics displaymetrics = activity.getResources()
					.getDisplayMetrics();
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
			// Swaps so width is the longer side in either orientation. E.g. 1080x2340 gives width
			// 2340 and height 1080, so COMPONENT_HEIGHT is 156, SMALL 137, LARGE 234 and
			// COMPONENT_WIDTH 520 (integer division).
			if (width < height) {
				int s = width;
				width = height;
				height = s;
			}
			ClientConstants.COMPONENT_HEIGHT = width / 15;
			ClientConstants.COMPONENT_HEIGHT_SMALL = width / 17;
			ClientConstants.COMPONENT_HEIGHT_LARGE = width / 10;
			ClientConstants.COMPONENT_WIDTH = height / 2 - 20;
			StructBootstrap.registerAll();
			logoImage = (ImageView) findViewById(R.id.imageview);
			heading = (TextView) findViewById(R.id.heading);
			subtitle = (TextView) findViewById(R.id.text);
			signUpText = (TextView) findViewById(R.id.sign_up);
			loginButton = (Button) findViewById(R.id.button_login);
			registryIdLabel = (TextView) findViewById(R.id.label_registry_id);
			passwordLabel = (TextView) findViewById(R.id.label_password);
			registryIdField = (EditText) findViewById(R.id.et_registry_id);
			passwordField = (EditText) findViewById(R.id.et_password);
			forgotPasswordLabel = (TextView) findViewById(R.id.forgot_password);
			employeeLayout = (LinearLayout) findViewById(R.id.emp_layout);
			otpTimerLayout = (LinearLayout) findViewById(R.id.layout_otp_timer);
			passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
			setupLogo();
			setupForgotPasswordLabel();
			forgotPasswordLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the same base, feed, product-search and chat base as updateServerUrls,
					// plus the opcode and upload endpoints, but not the individual chat URLs; then
					// opens ForgotPasswordActivity with the typed id as "REG_ID".
					String serverPref = XmwcsConstant.SERVICE_URL_BASE_CONTEXT =
							PreferenceManager.getDefaultSharedPreferences(activity).
									getString("PREF_LIST",
											XmwcsConstant.PRODUSER_URL_BASE_CONTEXT);

					XmwcsConstant.SERVICE_URL = XmwcsConstant.SERVICE_URL_BASE_CONTEXT
							+ "/feed";
					XmwcsConstant.SERVICE_URL_PRODUCT_CATALOG = XmwcsConstant.SERVICE_URL_BASE_CONTEXT
							+ "/productsearch";
					XmwcsConstant.SERVICE_URL_BASE_CONTEXT_CHAT = serverPref.replace("xmwpolycab","PushMessage/api");
					XmwcsConstant.URL_OPCODE_API = XmwcsConstant.SERVICE_URL_BASE_CONTEXT + "/jsonservice";
					XmwcsConstant.URL_UPLOAD_ATTACHMENT = XmwcsConstant.SERVICE_URL_BASE_CONTEXT + "/xmwfileupload";
					Intent intent=new Intent(activity,ForgotPasswordActivity.class);
					String registryId=registryIdField.getText().toString();
					intent.putExtra("REG_ID",registryId);
					startActivity(intent);
				}
			});
			passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Done toggles the soft keyboard and submits as if the login button were
					// clicked; other actions return false for default handling.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						(( InputMethodManager) LoginActivity.this.
								getSystemService(Context.
										INPUT_METHOD_SERVICE)).
								toggleSoftInput(1, 0);
						loginClickEvent(v);
						return true;
					}
					return false;
				}
			});

			passwordField.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// A release within the right drawable's width of the field's right edge
						// toggles visibility; this assumes the field has a right drawable at index
						// 2. The text is read before and set again after changing the input type,
						// and the event is consumed.
						if (event.getRawX() >= (passwordField.getRight() - passwordField.getCompoundDrawables()[2].getBounds().width())) {

							if (!passwordVisible) {
								passwordVisible = true;
								String text = passwordField.getText().toString();
								passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_pass_icon_black, 0);
								passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								passwordField.setText(text);
							} else {
								passwordVisible = false;
								String text = passwordField.getText().toString();
								passwordField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_pass_icon_grey, 0);
								passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
								passwordField.setText(text);
							}
							return true;
						}
					}
					return false;
				}
			});

			TextView signUpText = (TextView) findViewById(R.id.sign_up);
			// The sign-up text is rendered from an HTML string resource.
			signUpText.setText(Html.fromHtml(getString(R.string.login_signup)));
			// Prefills the saved user name, which autoLogin later sends.
			registryIdField.setText(savedUsername);
			applyTypefaces();
			// autoLogin uses these two values for the "Last_Auto_Login" stamp.
			lastLoginCalendar = Calendar.getInstance();
			dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");
			// Version check
			new VersionChecker(activity, messageHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void signUpClickEvent(final View view) {
          Log.e("LoginActivity", "signUpClickEvent");
		openSignUp();
	}
}
