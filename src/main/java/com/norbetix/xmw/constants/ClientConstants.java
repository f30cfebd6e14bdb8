/*
 * Collects app-wide constants and shared helper singletons, and builds the fragment shown for a
 * form or report. Both builders look up the ClientVariable of the module on top of the context
 * stack and ask it for a class name registered against the form id. When none is registered they
 * fall back to a built-in view class. They then create that class through Fragment.instantiate,
 * with the passed data packed into a Bundle as its arguments. Because the lookup goes through the
 * current module context, ClientVariable.init must have pushed a module before either builder is
 * called.
 */
package com.norbetix.xmw.constants;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.login.RequestManager;
import app.util2.DrateTorPostUtil;
import app.util2.LoginHelper;
import app.util2.XmwUtils;
import app.ui.form.FormFieldFactory;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWFragment;

import java.util.HashMap;

public class ClientConstants {
	
	public static final String MOBILET_ID_DEFAULT = "YOUR_MOBILET_ID";
	public static final boolean SHOW_TABULAR_ORDER_FEEDBACK  = true;
	public static final boolean IS_SUPPORT_MULTI_LANG  = false;
	public static final String LANGUAGE_DEFAULT = "en";
	public static final String STORAGE_CLIENT_ID = "XmwClient";
	public static final String STORAGE_DATA_MAP = "DATA_MAP";
	public static final String STORAGE_DATA_UPDATE_TRACKER_MAP= "DATA_UPDATE";
	public static final String STORAGE_KEY_XML = "XML_";
	public static final String STORAGE_KEY_MASTER = "MASTER_";
	public static final String STORAGE_MAX_DOC_ID = "MAX_DOC_ID";
	
	public static final int E_MAIL = 1;
	
	public static final int SAVE_TO_PDF = 0;
	
	
	/// Constants for sorting	--
	public static final int SORT_AS_INTEGER = 1;
	public static final int SORT_AS_STRING = 2;
	
	public static final int MTD =3;
	public static final int YTD =2;
	
	
	public static final String DB_NAME = "xmwcs.db";
	
	/**
	 * These helpers are created once when the class loads and are shared by every caller through
	 * these static fields.
	 */
	public static final XmwUtils XMW_UTIL = new XmwUtils();
	public static boolean isNotificationsButtonShown = true;
	
	public static final RequestManager NETWORK_UTIL = new RequestManager();
	public static final LoginHelper LOGIN_REQUEST_PROCESS_UTIL = new LoginHelper();
	public static final FormFieldFactory COMPONET_DRAW = new FormFieldFactory();

	public static final DrateTorPostUtil DOT_FORM_POST_UTIL = new DrateTorPostUtil();
	
	/**
	 * Unlike the constants above, these sizes are plain static ints and can be changed at run time
	 * by any code that writes to them.
	 */
	public static int THEME = 1;	
	public static int COMPONENT_TEXT_HEIGHT = 16;
	public static int COMPONENT_TEXT_HEIGHT_LARGE = 16;
	public static int COMPONENT_TEXT_HEIGHT_SMALL = 12;
	public static int COMPONENT_TEXT_HEIGHT_SMALL_ATTENDANCE_REPORT = 14;
	public static int COMPONENT_ROW_TEXT_HEIGHT = 13;
	public static int COMPONENT_HEIGHT = 1;
	public static int COMPONENT_WIDTH = 1;
	public static int COMPONENT_HEIGHT_LARGE = 1;
	public static int COMPONENT_HEIGHT_SMALL = 1;
	
	/**
	 * Returns a fragment instance, not a class name. The class comes from the current module's
	 * registration for formId, with SimpleDrateTor as the fallback.
	 */
	public static XMWFragment getClassNameForForm(String formId,DrateTorPost formPostInfo,HashMap<String, Object> dataForNextScreenDisplay,HashMap<String, Object> dataForNextScreenPost
			,HashMap<String, Object> buttonAttachData,XMWActivity activity)
	{
		// The class name is resolved per module, so the same formId can open different fragments
		// in different modules.
		Log.e("ClientCon Form", "formId = " +formId);
		
		ClientVariable clientVar = ClientVariable.getInstance(ClientVariable.currentModuleContext());
		
		String activityClassName = clientVar.fragmentStringForForm(formId);
		Log.e("ClientConstants", "activityClass = " +activityClassName);		
	
		XMWFragment drateTor = null;
		Bundle data = new Bundle();
		
		
		// Fragment.instantiate sets this Bundle as the new fragment's arguments, so the created
		// class reads these values back under the same keys.
		data.putSerializable("drateTorPost", formPostInfo);
		data.putSerializable("dataForNextScreenDisplay", dataForNextScreenDisplay);
		data.putSerializable("dataForNextScreenPost", dataForNextScreenPost);
		
		data.putSerializable("buttonAttachData", buttonAttachData);
		
		
		
		if (activityClassName == null)
		{
			Log.e("ClientConstant Form", "activity class null");	
			activityClassName = "com.norbetix.xmw.viewDraw.SimpleDrateTor";				
		}
		
		    // The named class must extend XMWFragment and have a public no-argument constructor;
		    // otherwise instantiation or this cast throws at run time.
		    drateTor =	
					(XMWFragment) Fragment.instantiate(activity,
					activityClassName, data);
		
		
		
		
				return drateTor;
		
	}
	
	/**
	 * Follows the same steps as getClassNameForForm with three differences: the lookup uses the
	 * report registrations, the Bundle carries the forwarded data and the report response, and the
	 * fallback is the report list view.
	 */
	public static XMWFragment getClassNameForReport(String formId,DrateTorPost formPostInfo,HashMap forwardedDataDisplay,HashMap forwardedDataPost,
			ReportPostResponse reportPostResponse,XMWActivity activity)
	{
		Log.e("ClientCon Report", "formId = " +formId);
		
		ClientVariable clientVar = ClientVariable.getInstance(ClientVariable.currentModuleContext());
		String activityClassName = clientVar.fragmentStringForReport(formId);
		Log.e("ClientCon-getNForReport", "activityClass = " +activityClassName);		
		
		XMWFragment drateTor = null;
		Bundle data = new Bundle();
		
		data.putSerializable("drateTorPost", formPostInfo);
		
		data.putSerializable("forwardedDataDisplay", forwardedDataDisplay);
		data.putSerializable("forwardedDataPost", forwardedDataPost);
		data.putSerializable("reportPostResponse", reportPostResponse);

		if (activityClassName == null)
		{
			Log.e("ClientConstant Report", "activity class null");	
			activityClassName = "com.norbetix.xmw.viewDraw.SimpleDotReportListView";				
		}
		
		    drateTor =	
					(XMWFragment) Fragment.instantiate(activity,
					activityClassName, data);
		
				return drateTor;
		
	}
	
	

}
