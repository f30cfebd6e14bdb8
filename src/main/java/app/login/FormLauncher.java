/*
 * Routes a menu or form entry to the screen or action it names, and handles the server's reply to
 * a login or forgot-password call. The click listener calls handleFormAction, which reads
 * FORM_TYPE and FORM_ID from the formData map. Depending on the type, it adds a fragment to
 * menu_detail_container, sends a FOR_REPORT request whose handler then adds a report fragment, or
 * starts an outside intent. loginHandler takes a message with what 1 carrying a StructBootstrap;
 * on a successful login it sets the session's role flags and the static adapter ids before opening
 * the password-change screen or the dashboard. The ListScreenState singleton holds the
 * chat-visibility, selection-mode, price-label and selected-key values written here.
 */
package app.login;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.dratetor.draw.DrateTorRenderer;
import app.form.Form;
import app.remote.codec.ServiceMessage;
import app.remote.codec.StructBootstrap;
import app.report.Report;
import app.storage.RecentRequestDb;
import app.util.ListScreenState;
import app.util.PreferenceStore;

import com.norbetix.polycab.employee.activities.DashBoardActivity;
import com.norbetix.xmw.app.AppController;
import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.LoginRequest;
import com.norbetix.xmw.clientStruct.LoginResponse;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.clientStruct.SubmitResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWDialog;
import com.norbetix.xmw.customcomponents.XMWFragment;
import com.norbetix.xmw.customcomponents.XMWToast;
import com.norbetix.xmw.viewDraw.AddRowDrateTor;
import com.norbetix.xmw.viewDraw.ChangePasswordFragmentActivity;
import com.norbetix.xmw.viewDraw.MenuScreen;
import com.norbetix.xmw.viewDraw.RecentRecordsScreen;
import com.norbetix.xmw.viewDraw.ServerUtilities;
import com.norbetix.xmw.viewDraw.SimpleDotReport;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FormLauncher {

	/**
	 * Host activity: supplies the fragment manager, the password field, shared preferences and the
	 * context for every intent started here.
	 */
	XMWActivity activity;
	/**
	 * Cast to a HashMap in handleFormAction, which needs its FORM_TYPE and FORM_ID entries; a null
	 * value makes handleFormAction return at once.
	 */
	Object formData;
	/**
	 * Replaced by the key that setUserLogin returns when a login reply arrives.
	 */
	String sessionKey="";
	boolean keepSignedIn=false;
	/**
	 * Process-wide singleton; the role and profile values written here are left in it for other
	 * screens.
	 */
	ListScreenState  userSession;
	
	/**
	 * Both constructors fetch the same session singleton; they differ only in whether a session
	 * key or a keep-signed-in flag is stored.
	 */
	public FormLauncher(XMWActivity activity,Object formData,String sessionKey ){
		this.activity=activity;
		this.formData=formData;
		this.sessionKey=sessionKey;
		userSession= ListScreenState.getInstance();
	}
	
	public FormLauncher(XMWActivity activity,Object formData,boolean keepSignedIn){
		this.activity=activity;
		this.formData=formData;
		this.keepSignedIn=keepSignedIn;
		userSession= ListScreenState.getInstance();
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * replies are handled on that thread.
	 */
	public Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// 1: the server responded
				case 1:

					// The status, message, call name and both payloads are read through the
					// ServiceMessage type; the payloads are then cast according to the call name.
					ServiceMessage httpMessage = (StructBootstrap) msg.obj;
					// On a FAIL status, the message text holds key and value fields ended by '$'.
					// Only the ERROR_MSG part is shown, in an alert whose one button just
					// dismisses it.
					if (httpMessage.getStatus()
							.equalsIgnoreCase("FAIL")) {
						AlertDialog alertDialog = new XMWDialog(activity);
						DialogInterface.OnClickListener alerOnClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						};

						String strMessage = httpMessage.getMessage();
						alertDialog.setMessage(extractField(strMessage,
								"ERROR_MSG"));
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
								"OK", alerOnClickListener);
						alertDialog.show();

					} else {
						String callName = httpMessage.getCallName();
						if (callName.equals("FOR_LOGIN")) {
							LoginResponse userLoginResponse = (LoginResponse) httpMessage
									.getResponseData();

							// The role checks run before the login status is checked, so even a
							// rejected login resets the chat flag and the selection mode.
							setChatRole(userLoginResponse);
							applyRoleWiseAdapters(userLoginResponse);

							// A status of "0" means the server refused the login: its message is
							// shown as a toast and nothing else happens.
							if (userLoginResponse.getUserLoginStatus()
									.equals("0")) {
								XMWToast.makeText(activity,
										userLoginResponse.getUserLoginMsg(),
										Toast.LENGTH_LONG).show();
								return;
							}

							LoginRequest loginRequest = (LoginRequest) httpMessage
									.getRequestData();
							// setUserLogin yields the session key; onLoginSuccess then decides
							// whether to continue, and if it returns false the response message is
							// shown in an alert.
							sessionKey = ClientConstants.LOGIN_REQUEST_PROCESS_UTIL
									.setUserLogin(activity, loginRequest);
							if (ClientConstants.LOGIN_REQUEST_PROCESS_UTIL
									.onLoginSuccess(userLoginResponse,
											activity, sessionKey)) {

								ClientVariable.init(
										"xmwpolycab",
										false);
								// A pass state of "1" forces a password change: the
								// change-password screen opens with FORM_ID DOT_FORM_1 and this
								// activity finishes. On this path the auth token is not saved and
								// no push registration is done.
								if (userLoginResponse.getPassState().equals(
										"1")) {
									HashMap<String, String> attachData = new HashMap<String, String>();
									attachData.put("FORM_ID",
											"DOT_FORM_1");
									Intent intent = new Intent(
											activity,
											ChangePasswordFragmentActivity.class);
									intent.putExtra(
											"launchType",
											"changepassword");
									intent.putExtra("attachData",
											attachData);
									activity.startActivity(intent);
									// clear old password from password field
									clearPasswordField();
									activity.finish();
								} else {
									SharedPreferences sp = activity
											.getSharedPreferences(
													"LoginDetail",
													Context.MODE_PRIVATE);
									String userNameSp = sp.getString(
											"uname", "");
									String keepSigninSp = sp
											.getString(
													"Keep_Signin",
													"");
									// Writes the profile's customer name into the session before
									// the dashboard opens.
									saveUserName(userLoginResponse);
									String authToken = userLoginResponse.getJwtOauthToken();

									Log.e("XmwElementEventHandler" ,"authToken received");
									// The JWT goes into the app-context store and auto-login is
									// switched on, so later launches can skip this form.
									PreferenceStore store = PreferenceStore.getInstance();
									store.saveAuthToken(AppController.getAppContext(),authToken);
									store.saveAutoLogin(activity,true);
									Intent dashboardIntent = new Intent(activity, DashBoardActivity.class);
									// CLEAR_TOP removes any activities above an existing dashboard
									// instance in the task, so it is reused instead of stacked.
									dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									if (ClientConstants.isNotificationsButtonShown) {
										dashboardIntent.putExtra("notify",
												"true");
									}

									dashboardIntent.putExtra(
											"launchType",
											"normal");
									// The dashboard data is read back from the module's
									// ClientVariable, which onLoginSuccess is expected to have
									// filled, and is handed to populateDashboard before the
									// dashboard starts.
									HashMap<Integer, HashMap> dashboardDataMap = ClientVariable
											.getInstance(
													ClientVariable
															.currentModuleContext())
											.getCLIENT_LOGIN_RESPONSE()
											.getUserDashboardData();
									ClientConstants.XMW_UTIL
											.populateDashboard(
													dashboardDataMap,
													1);
									registerPushToken(activity);
									activity.startActivity(dashboardIntent);
									// finishAffinity closes this activity and those below it in
									// the same task, so Back from the dashboard does not return to
									// the login form.
									activity.finishAffinity();
									activity.finish();
									clearPasswordField();
								}
							} else {
								ClientConstants.XMW_UTIL
										.showAlert(activity,
												userLoginResponse
														.getUserLoginMsg());
							}

						} else if (callName
								.equals("FOR_FORGOT_PASSWORD")) {

							SubmitResponse response = (SubmitResponse) httpMessage
									.getResponseData();
							ClientConstants.XMW_UTIL.showMessageDialog(activity,
									response.getSubmitMessage(), false, false,
									null);
						}
					}
					break;
				default:
					break;
				}

			} catch (Exception e) {
				// Any failure, such as a bad cast or a null status, is printed and dropped, and
				// the screen stays as it was.
				e.printStackTrace();
			}
		}
	};

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {
				// Exceptions from the dispatch are caught here so a bad entry cannot crash the
				// click callback.
				handleFormAction();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Chooses the fragment for a form by the Form's subtype, looked up by FORM_ID in the current
	 * module's DOT_FORM_MAP. Null arguments are replaced with empty values first, so the fragment
	 * constructors never receive null. A subtype outside the six shown adds nothing.
	 */
	private void showFormFragment(HashMap<String, Object> formData,
			DrateTorPost originalPost,
			HashMap<String, Object> effectiveInputElements,
			HashMap<String, Object> memberValues) {

		if (effectiveInputElements == null)
			effectiveInputElements = new HashMap<String, Object>();
		if (memberValues == null)
			memberValues = new HashMap<>();
		if (formData == null)
			formData = new HashMap<>();
		if (originalPost == null)
			originalPost = new DrateTorPost();

		String formID = (String) formData.get("FORM_ID");

		Form form = (Form) ClientVariable.getInstance(
				ClientVariable.currentModuleContext()).getDOT_FORM_MAP()
				.get(formID);

		if (form.getFormSubType()
				.equals("SIMPLE")
				|| form.getFormSubType().equals(
						"CHANGE_PASSWORD")
				|| form.getFormSubType().equals("SIMPLEADDROW")
				|| form.getFormSubType().equals("SIMPLEADDROW_SAMEFORM")) {

			// The four plain subtypes share one factory, which picks the fragment class from the
			// form id.
			XMWFragment fragment = ClientConstants.getClassNameForForm(formID,
					originalPost, effectiveInputElements, memberValues,
					formData,activity);

			activity.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_up,
							R.anim.slide_out_up)
					.add(R.id.menu_detail_container,
							fragment)
					.addToBackStack("" + System.currentTimeMillis())
					.commit();

		} else if (form.getFormSubType().equals(
				"BUTTON")) {

			// A BUTTON form is shown as a menu built from that form's menu map, titled with the
			// form's screen header.
			HashMap menuMap = DrateTorRenderer
					.getFormMenuMap(formID);
			MenuScreen smallMenusFragment = new MenuScreen(menuMap,
					form.getScreenHeader(), false, false);

			activity.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_up,
							R.anim.slide_out_up)
					.add(R.id.menu_detail_container,
							smallMenusFragment)
					.addToBackStack("" + System.currentTimeMillis())
					.commit();

		} else if (form.getFormSubType().equals(
				"ADD_ROW")) {

			AddRowDrateTor addRowDrateTor = new AddRowDrateTor(originalPost,
					effectiveInputElements, memberValues, formData);

			activity.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_up,
							R.anim.slide_out_up)
					.add(R.id.menu_detail_container,
							addRowDrateTor)
					.addToBackStack("" + System.currentTimeMillis())
					.commit();
		}
	}

	/**
	 * Holds the running registration task; onPostExecute sets it back to null.
	 */
	AsyncTask<Void, Void, Void> registerTask = null;

	/**
	 * Reads the stored push token from the LoginDetail preferences once the GCMRegistrar device
	 * and manifest checks pass. If either check throws, the token stays empty and no registration
	 * is attempted.
	 */
	private void registerPushToken(final Context context) {

		String token = "";
		try {
			com.google.android.gcm.GCMRegistrar.checkDevice(context);
			com.google.android.gcm.GCMRegistrar.checkManifest(context);
			SharedPreferences sp = context.getSharedPreferences(
					"LoginDetail", Context.MODE_PRIVATE);
			token = sp.getString("PUSH_TOKEN", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != token && token.length() > 0) {
			try {
				final String regIdCopy = token;
				registerTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Runs off the main thread. If the server does not accept the token, the
						// device is also unregistered from GCM.
						boolean registered = ServerUtilities.register(context,
								regIdCopy);
						// the server registration failed, so unregister the device from GCM
						if (!registered) {
							com.google.android.gcm.GCMRegistrar
									.unregister(context);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						registerTask = null;
					}

				};
				registerTask
						.execute(new Void[] { null, null, null });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches on FORM_TYPE. A missing FORM_TYPE throws a NullPointerException, which the click
	 * listener catches. An unknown type does nothing.
	 */
	public void handleFormAction() {

		final HashMap formData = (HashMap) this.formData;
		if (formData == null)
			return;
		String formAction = (String) formData.get("FORM_TYPE");

		if (formAction.equals("SUBMIT")
				|| formAction.equals("VIEW")) {

			showFormFragment(formData, null, null, null);

		} else if (formAction.equals("VIEW_DIRECT")) {

			String formId = (String) formData.get("FORM_ID");
			// FORM_ID holds the doc id and the description joined by '$'. For example, "R12$Sales"
			// gives the doc id "R12" and the description "Sales". An id without '$' makes
			// substring(0, -1) throw.
			String docId = formId.substring(0, formId.indexOf("$"));
			String docDesc = formId.substring(formId.indexOf("$") + 1);

			final DrateTorPost post = new DrateTorPost();

			post.setDocId(docId);
			post.setDocDesc(docDesc);
			post.setModuleId(ClientVariable
					.currentModuleContext());
			post.setDocId(docId);

			// Called once the FOR_REPORT reply arrives. It builds the report fragment from the
			// reply and the same post. commitAllowingStateLoss still adds the fragment if the
			// activity has already saved its state.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						StructBootstrap httpMessage = (StructBootstrap) msg.obj;
						ReportPostResponse mpr = ((ReportPostResponse) httpMessage
								.getResponseData());
						HashMap<String, Object> effectiveInputElements = new HashMap<>();
						HashMap<String, Object> memberValues = new HashMap<>();

						XMWFragment xmwFragment = ClientConstants
								.getClassNameForReport(
										docId, post,
										effectiveInputElements, memberValues,
										mpr, activity);

						activity.getSupportFragmentManager()
								.beginTransaction()
								.setCustomAnimations(R.anim.slide_in_up,
										R.anim.slide_out_up)
								.add(R.id.menu_detail_container,
										xmwFragment)
								.addToBackStack("" + System.currentTimeMillis())
								.commitAllowingStateLoss();
					}
				}
			};
			// The request is asynchronous; the fragment appears only when the handler receives
			// what 1, and other message codes are ignored.
			ClientConstants.NETWORK_UTIL
					.sendRequest("FOR_REPORT", post,activity, XmwcsConstant.SERVICE_URL, handler);

		} else if (formAction.equals("VIEW_DIRECT_EDIT")) {

			String formId = (String) formData.get("FORM_ID");
			String docId = formId.substring(0, formId.indexOf("$"));

			String docDesc = formId.substring(formId.indexOf("$") + 1);

			final DrateTorPost post = new DrateTorPost();
			post.setDocId(docId);
			post.setDocDesc(docDesc);

			post.setModuleId(ClientVariable
					.currentModuleContext());
			post.setDocId(docId);

			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						StructBootstrap httpMessage = (StructBootstrap) msg.obj;
						ReportPostResponse mpr = ((ReportPostResponse) httpMessage
								.getResponseData());
						HashMap<String, Object> effectiveInputElements = new HashMap<>();
						HashMap<String, Object> memberValues = new HashMap<>();

						XMWFragment xmwFragment = ClientConstants
								.getClassNameForReport(
										docId, post,
										effectiveInputElements, memberValues,
										mpr, activity);

						activity.getSupportFragmentManager()
								.beginTransaction()
								.setCustomAnimations(R.anim.slide_in_up,
										R.anim.slide_out_up)
								.add(R.id.menu_detail_container,
										xmwFragment)
								.addToBackStack("" + System.currentTimeMillis())
								.commit();

					}
				}

			};
			ClientConstants.NETWORK_UTIL
					.sendRequest("FOR_REPORT", post,activity, XmwcsConstant.SERVICE_URL, handler);

		} else if (formAction.equals("URL_LAUNCH")) {

			String formId = (String) formData.get("FORM_ID");

			Log.v("Debug", "DOC_TYPE_URL_LAUNCH formId: "
					+ formId);

			Form form = (Form) ClientVariable.getInstance(
					ClientVariable.currentModuleContext())
					.getDOT_FORM_MAP().get(formId);
			// The target address is the form's LINK extended property, opened with ACTION_VIEW so
			// the system picks the app.
			String link = (String) form.getExtendedPropertyMap().get(
					"LINK");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));
			activity.startActivity(intent);

		} else if (formAction.equals("CONTENT_FORM")) {


		} else if (formAction.equals("EMAIL_LAUNCH")) {

			String formId = (String) formData.get("FORM_ID");

			Log.v("Debug", "DOC_TYPE_URL_LAUNCH formId: "
					+ formId);

			final ClientVariable cv = ClientVariable.getInstance(ClientVariable.currentModuleContext());

			// The master data entry keyed by FORM_ID holds the recipients joined by commas. For
			// example, "one,two" gives two addresses, in that order.
			String recipients = (String) cv.getCLIENT_MASTERDETAIL().getMasterData().get(formId);

			final String[] emailIds = recipients
					.split(",");


				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_EMAIL, emailIds);
				intent.putExtra(Intent.EXTRA_TEXT, buildEmailBody());
				try {
					// With no mail app installed, the ActivityNotFoundException is dropped, so the
					// tap does nothing.
					activity.startActivity(Intent.createChooser(intent,
							"Choose an Email client :"));
				} catch (ActivityNotFoundException e) {

				}

		} else if (formAction.equals("LOGOUT")) {

			// Only asks for confirmation; the "logout" action key tells showConfirmDialog what to
			// do once the user confirms.
			ClientConstants.XMW_UTIL
					.showConfirmDialog(activity
							.getResources()
							.getString(R.string.logout_message),
							activity, "logout");

		}

		else if (formAction.equals("RECENT_REPORT")) {

			// Builds the report reply locally from saved recent requests instead of asking the
			// server; FORM_ID is used as the report id.
			String formId = (String) formData.get("FORM_ID");


			ReportPostResponse mpr = new ReportPostResponse();
			mpr.setViewReportId(formId);

			final ClientVariable cv = ClientVariable.getInstance(ClientVariable.currentModuleContext());

			Report report = (Report) cv.getDOT_REPORT_MAP()
					.get(formId);

			// The TABLE-sorted element list fixes the column order for every row that
			// buildDocIdLists builds.
			ArrayList fieldList = SimpleDotReport.sortReportComponents(
					report.getReportElements(),
					"TABLE");

			HashMap recentData = new HashMap();
			try {
				RecentRequestDb recentDb = RecentRequestDb.getInstance(activity);
				// The logged-in user name is passed as both query arguments. If the lookup throws,
				// recentData stays empty and the screen lists no rows.
				recentData = recentDb.queryRecentRequests(cv.getCLIENT_USER_LOGIN().getUserName(), cv.getCLIENT_USER_LOGIN().getUserName());
			} catch (Throwable e) {
				e.printStackTrace();
			}

			ArrayList data = buildDocIdLists(recentData, fieldList);

			// Index 0 holds the table rows and index 1 the doc ids; both lists have the same
			// order, so row i belongs to doc id i.
			mpr.setTableData((ArrayList) data.get(0));
			ArrayList docIdList = (ArrayList) data.get(1);

			RecentRecordsScreen recentRecordsScreen = new RecentRecordsScreen(
					docIdList, new HashMap<String, Object>(),
					new HashMap<String, Object>(), mpr);

			activity.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_up,
							R.anim.slide_out_up)
					.add(R.id.menu_detail_container,
							recentRecordsScreen)
					.addToBackStack("" + System.currentTimeMillis())
					.commit();

		}
	}

	protected void clearPasswordField() {
		EditText editTextPassword = (EditText) activity
				.findViewById(R.id.et_password);
		// Needs et_password in the host activity's layout; without it, findViewById returns null
		// and setText throws.
		editTextPassword.setText("");
	}

	// Returns the text after the given key up to the next '$', without a leading ':'
	private String extractField(String source, String start) {

		String fieldVal = "";
		// Example: "ERROR_MSG: Bad login$X" gives ": Bad login". The colon is stripped after
		// trim(), so the result keeps its leading space: " Bad login". A missing key returns "".
		int gotIt = source.indexOf(start);
		if (gotIt != -1) {
			gotIt += start.length();
			fieldVal = source.substring(gotIt);
			int find = fieldVal.indexOf("$");
			if (find != -1)
				fieldVal = fieldVal.substring(0, find);
			fieldVal = fieldVal.trim();
			if (fieldVal.startsWith(":"))
				fieldVal = fieldVal.substring(1);
		}

		return fieldVal;

	}

	/**
	 * Builds the prefilled mail body with CRLF line breaks. It ends with the customer code from
	 * the master data and the name from the "mydetail" report header, or an empty name when that
	 * report is absent. Any exception leaves the buffer empty, so the body is "".
	 */
	String buildEmailBody() {

		StringBuffer buffer = new StringBuffer();
		final ClientVariable cv = ClientVariable.getInstance(ClientVariable.currentModuleContext());
		try {
			String customerName = (String) cv.getCLIENT_MASTERDETAIL().getMasterData().get("USER_NAME");
			// USER_ID is read only when USER_NAME is present; otherwise the code is the null
			// USER_NAME value, which append writes as the text "null".
			String customerId =  (customerName != null) ? (String) cv.getCLIENT_MASTERDETAIL().getMasterData().get("USER_ID") : customerName;
			ReportPostResponse rpr = (ReportPostResponse) cv.getCLIENT_LOGIN_RESPONSE().getUserDashboardData().get("mydetail");
			if(rpr != null) {
				customerName = (String) rpr.getHeaderData().get("E_CUSTOMER_NAME");
			}
			else{
				customerName = "";
			}
			buffer.append("Enter your query.\r\n\r\nThanks, and regards,").append("\r\nCustomer Code: ").append(customerId).append("\r\nCustomer Name: ").append(customerName);
		} catch (Exception e) {
		}
		return buffer.toString();
	}

	// Returns the rows of the recent records at index 0 and their doc ids at index 1
     private ArrayList buildDocIdLists(HashMap<String,HashMap> reportData,ArrayList reportFields){

		// Walks the records in the map's key order, which HashMap leaves unspecified. Each record
		// adds its MAX_DOC_ID to one list and a row of field values to the other, so the two lists
		// stay the same length.
		ArrayList toReturn = new ArrayList();

		Set set = reportData.keySet();
		Iterator itr = set.iterator();
		String key="";
		ArrayList<String> docIdList = new ArrayList<String>();
		ArrayList<ArrayList<String>> recentRecords = new ArrayList<ArrayList<String>>();
		while (itr.hasNext()) {
			key = (String) itr.next();
			HashMap<String,String> recordMap = (HashMap<String,String>)reportData.get(key);
			String docId =  recordMap.get("MAX_DOC_ID");
			docIdList.add(docId);
			ArrayList<String> row = new ArrayList<String>();
			// Values follow the order of reportFields, and a field missing from the record adds
			// null. For example, two records and three fields give two rows of three values and
			// two doc ids.
			for (int i = 0; i < reportFields.size(); i++) {
				Object fieldCode = reportFields.get(i);
				String column = "";
				column = recordMap.get(fieldCode);
				row.add(column);
			}
			recentRecords.add(row);
		}
		 toReturn.add(recentRecords);
		 toReturn.add(docIdList);
		 return toReturn;
	}
	
	/**
	 * Finds the user's level from LEVEL_WISE_ROLES, stores it as the session price label, and sets
	 * the three static report adapter ids to match. Each entry must be a JSONObject; an entry
	 * without "rolename" throws JSONException, which ends that loop and keeps whatever was found
	 * before it.
	 */
	private void applyRoleWiseAdapters(LoginResponse res){
		String role="";
		ArrayList arr ;
		String arrName;
		// Reset first so the accept role of an earlier login does not carry over.
		userSession.setSelectionMode(false);
		if(res!=null && res.getClientMasterDetail()!= null)  {
			   // When the master detail or the role list is missing, only the selection-mode reset
			   // above takes effect; the price label and adapter ids keep their earlier values.
			   arr =  (ArrayList)res.getUserDashboardData().get("LEVEL_WISE_ROLES");
			 if(arr!=null){ 
				 
					 try {
						 // Selection mode marks the "Accept On Chat" role.
						 for(int i=0; i<arr.size();i++){

							if ((arrName =(String)((JSONObject) (arr.get(i))).get("rolename")).equals("Accept On Chat")) {
									userSession.setSelectionMode(true);
								 break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					  try {

						 // The first entry, in list order, that matches one of the six head roles
						 // wins, and the loop stops there. For example, [STATE_HEAD, BU_HEAD]
						 // gives STATE_HEAD. Other role names, including the two empty branches,
						 // change nothing.
						 for(int i=0; i<arr.size();i++){
							 if ((arrName =(String)((JSONObject) (arr.get(i))).get("rolename")).equals("NATIONAL_ALL")) {
								 role="NATIONAL_ALL";
							 break;

							} else if (arrName.equals("BU_HEAD")) {
								role="BU_HEAD";
								 break;

							 }else if (arrName.equals("REGIONAL_HEAD")) {
								 role="REGIONAL_HEAD";
						  		break;

							}else if (arrName.equals("STATE_HEAD")) {
								 role="STATE_HEAD";
						  		break;

							}
							  else if (arrName.equals("MULTIPLE_REGIONAL_HEAD")) {
								 role="MULTIPLE_REGIONAL_HEAD";
						  		break;

							}
							
							  else if (arrName.equals("MULTIPLE_STATE_HEAD")) {
								 role="MULTIPLE_STATE_HEAD";
						  		break;

							}
							  else if (arrName.equals("Accept On Chat")) {

							}
							  else if (arrName.equals("NON_WNC_BU")) {

								  }

				 		  }

					} catch (JSONException e) {
						e.printStackTrace();
					} 
					Log.e("XmwElementElementHandler", "setAdapterIdsRoleWise - role............"+role);	 
					userSession.setPriceLabel(role);
					// The three national-level roles share the BU-wise adapters; each single head
					// role narrows the view one level. An empty role falls back to the employee
					// portal adapters.
					if(userSession.getPriceLabel().equals("NATIONAL_ALL") || userSession.getPriceLabel().equals("MULTIPLE_REGIONAL_HEAD") || userSession.getPriceLabel().equals("MULTIPLE_STATE_HEAD") ) {
						XmwcsConstant.ADAPTER_ID_SALES = "DR_NATIONAL_SALES_BU";
						XmwcsConstant.ADAPTER_ID_OUTSTANDING = "DR_NATIONAL_PAYMENT_OUTSTANDING_BU_WISE";
						XmwcsConstant.ADAPTER_ID_OVERDUE = "DR_NATIONAL_OVERDUE_BU_WISE";
						}else if(userSession.getPriceLabel().equals("BU_HEAD")){
								XmwcsConstant.ADAPTER_ID_SALES = "DR_BU_SALES_REGION_WISE";
								XmwcsConstant.ADAPTER_ID_OUTSTANDING = "DR_BU_PAYMENT_OUTSTANDING_REGION_WISE";
								XmwcsConstant.ADAPTER_ID_OVERDUE = "DR_BU_OVERDUE_REGION_WISE";
						}else if(userSession.getPriceLabel().equals("REGIONAL_HEAD")){
								XmwcsConstant.ADAPTER_ID_SALES = "DR_BU_SALES_STATE_WISE";
								XmwcsConstant.ADAPTER_ID_OUTSTANDING = "DR_BU_REGION_PAYMENT_OUTSTANDING_STATE_WISE";
								XmwcsConstant.ADAPTER_ID_OVERDUE = "DR_BU_REGION_OVERDUE_STATE_WISE";
						}else if(userSession.getPriceLabel().equals("STATE_HEAD")){
								XmwcsConstant.ADAPTER_ID_SALES = "DR_BU_SALES_CUSTOMER_WISE";
								XmwcsConstant.ADAPTER_ID_OUTSTANDING = "DR_BU_PAYMENT_OUTSTANDING_CUSTOMER_WISE";
								XmwcsConstant.ADAPTER_ID_OVERDUE = "DR_BU_OVERDUE_CUSTOMER_WISE";
						}else {
								XmwcsConstant.ADAPTER_ID_SALES = "DOT_REPORT_CUSTOMER_WISE_SALE";
								XmwcsConstant.ADAPTER_ID_OUTSTANDING = "EMP_PORTAL_PAYMENT_OUTSTANDING";
								XmwcsConstant.ADAPTER_ID_OVERDUE = "DOT_REPORT_EMP_PORTAL_OVER_DUE";
												}
					}
				}
			}
	
	/*** Marks the user as visible when the CHAIRMAN_CHAT role is present *****/
	private void setChatRole(LoginResponse res) {
		ArrayList arr;
		String arrName;
		// Reset before the role scan so a chat role from an earlier login does not carry over; it
		// becomes true only if an entry's role name is CHAIRMAN_CHAT.
		userSession.setVisible(false);
		Log.e("XmwElementEventHandler" ,"singleTon.setChatRole....."+userSession.isVisible());		
		if(res!=null && res.getClientMasterDetail()!= null)  {
			   arr =  (ArrayList)res.getUserDashboardData().get("LEVEL_WISE_ROLES");
			   if(arr!=null){ 
				   try {
						
						 for(int i=0; i<arr.size();i++){
							
							if ((arrName =(String)((JSONObject) (arr.get(i))).get("rolename")).equals("CHAIRMAN_CHAT")) {
									userSession.setVisible(true);
								 break;
							}
				 		}
						 Log.e("XmwElementEventHandler" ,"singleTon.setChatRole....."+userSession.isVisible());
					} catch (JSONException e) {
						e.printStackTrace();
					} 
			   }
		   }
	}
	
	/**** Stores the customer name from the user profile **/
	private void saveUserName(LoginResponse res) {
		// Reads customer_name from the USER_PROFILE map into the session's selected key. Without
		// that map, the earlier selected key is kept.
		HashMap<String, String> map = (HashMap<String, String>) res.getUserDashboardData().get("USER_PROFILE");
		if (map != null) {
			String name = map.get("customer_name");
			Log.e("XmwElementEventHandler" ,"name................. = "+name);
			userSession.setSelectedKey(name);
		}
	}	
}
