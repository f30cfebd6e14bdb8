/*
 * Keeps one ClientVariable per module id in INSTANCE_MAP. Each instance holds that module's login,
 * master data, form and report maps, plus its own form-id-to-fragment-class registrations. init
 * registers a module and moves its id to the end of moduleContextStack, so currentModuleContext
 * returns the module most recently initialised. ClientConstants uses that id to pick whose
 * registrations decide which fragment to show. DEFAULT_INSTANCE is a separate pointer set only
 * when init is called with initMethod true, and clear empties the map and the stack together.
 */
package com.norbetix.xmw.constants;

import android.util.Log;

import app.dratetor.draw.DrateTorRenderer;

import com.norbetix.xmw.clientStruct.LoginRequest;
import com.norbetix.xmw.clientStruct.LoginResponse;
import com.norbetix.xmw.clientStruct.MasterDataResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class ClientVariable {

	public static HashMap INSTANCE_MAP = null;
	static ClientVariable DEFAULT_INSTANCE = null;
	LoginResponse CLIENT_LOGIN_RESPONSE = null;
	LoginRequest CLIENT_USER_LOGIN = null;
	MasterDataResponse CLIENT_MASTERDETAIL = null;
	HashMap CLIENT_APP_MASTER_DATA = null;
	HashMap DOT_FORM_MAP = null;
	HashMap DOT_REPORT_MAP = null;
	DrateTorRenderer DOT_FORM_DRAW = null;
	int MAX_DOC_ID_CREATED = 0;
	HashMap<String,String> m_CustomFormFragmentMap;
	HashMap<String,String> m_CustomReportFragmentMap;
	
	public static final ArrayList<String> moduleContextStack = new ArrayList<String>();

	/**
	 * Both registration maps start empty, so lookups on a fresh instance return null until a
	 * fragment is registered.
	 */
	public ClientVariable() {
		Log.e("ClientVariable", "ClientVariable");
		m_CustomFormFragmentMap = new HashMap<String, String>();
		m_CustomReportFragmentMap = new HashMap<String, String>();
	}
	public static void clear(){
		
		if( INSTANCE_MAP != null){
			try{
				// Exceptions are swallowed here, and DEFAULT_INSTANCE keeps pointing at its old
				// instance after the map is emptied.
				INSTANCE_MAP.clear();
				ClientVariable.moduleContextStack.clear();
			}
			catch (Exception e) {

			}
		}
	}

	public static ClientVariable getInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ClientVariable getInstance(String moduleId) {
		// Returns null when no module has been initialised or when moduleId was never passed to
		// init.
		if (INSTANCE_MAP != null)
			if (INSTANCE_MAP.get(moduleId) != null)
				return (ClientVariable) INSTANCE_MAP.get(moduleId);

		return null;
	}

	public String fragmentStringForForm(String formId)
	{
		String fragmentClass = m_CustomFormFragmentMap.get(formId);
		Log.e("ClientVariable", "className = " +fragmentClass);
		// Null means nothing was registered for formId, which ClientConstants treats as the cue to
		// use its default fragment.
		if(fragmentClass != null)
			return fragmentClass;
		return null;
	}
	
	public String fragmentStringForReport(String formId)
	{
		String fragmentClass = m_CustomReportFragmentMap.get(formId);
		Log.e("ClientVariable", "className = " +fragmentClass);
		if(fragmentClass != null)
			return fragmentClass;
		return null;
	}
	
	public static String currentModuleContext() {
		if(ClientVariable.moduleContextStack != null)
		{
			for( int i = 0; i<ClientVariable.moduleContextStack.size(); i++)
			{
				Log.v("Debug", "moduleContextStack i:"+i+"  =  "+ClientVariable.moduleContextStack.get(i));
			}
			// The top of the stack is the last element. The stack must not be empty here, since
			// get(-1) would throw IndexOutOfBoundsException.
			return ClientVariable.moduleContextStack.get(ClientVariable.moduleContextStack.size()-1);
		}
		return "";
	}

	public HashMap getCLIENT_APP_MASTER_DATA() {
		return CLIENT_APP_MASTER_DATA;
	}

	public LoginResponse getCLIENT_LOGIN_RESPONSE() {
		return CLIENT_LOGIN_RESPONSE;
	}

	public MasterDataResponse getCLIENT_MASTERDETAIL() {
		return CLIENT_MASTERDETAIL;
	}

	public LoginRequest getCLIENT_USER_LOGIN() {
		return CLIENT_USER_LOGIN;
	}
	
	public DrateTorRenderer getDOT_FORM_DRAW() {
		return DOT_FORM_DRAW;
	}
	
	public HashMap getDOT_FORM_MAP() {
		return DOT_FORM_MAP;
	}

	public HashMap getDOT_REPORT_MAP() {
		return DOT_REPORT_MAP;
	}

	public int getMAX_DOC_ID_CREATED() {
		return MAX_DOC_ID_CREATED;
	}
	
	public void registerFormFragment(String formId, String fragmentPackage)
	{
		Log.e("ClientVariable", "before registerFormFragmeput in map");
		// Registering the same formId again replaces the earlier class name.
		m_CustomFormFragmentMap.put(formId,fragmentPackage);
		Log.e("ClientVariable", "after registerFormFragmeput in map");
		
	}
	public void registerReportFragment(String formId, String fragmentPackage)
	{
		Log.e("ClientVariable", "before registerReportFragmeput in map");
		m_CustomReportFragmentMap.put(formId,fragmentPackage);
		Log.e("ClientVariable", "after registerReportFragmeput in map");
		
	}
	
	public static void init(String moduleId, boolean initMethod) {

		// A new instance is built on every call but kept only the first time a moduleId is seen,
		// so re-initialising a module keeps its existing data and registrations.
		ClientVariable var = new ClientVariable();

		if (INSTANCE_MAP == null)
			INSTANCE_MAP = new HashMap();

		if (!INSTANCE_MAP.containsKey(moduleId))
			INSTANCE_MAP.put(moduleId, var);
		
		// Removing before adding keeps each id at most once and moves it to the top: with stack
		// [A, B], init(A) leaves [B, A].
		if(ClientVariable.moduleContextStack.contains(moduleId))
			ClientVariable.moduleContextStack.remove(moduleId);
		
		ClientVariable.moduleContextStack.add(moduleId);

		// DEFAULT_INSTANCE is the mapped instance, the same one returned by getInstance(moduleId).
		if (initMethod)
			DEFAULT_INSTANCE = (ClientVariable) INSTANCE_MAP.get(moduleId);

	}

	public void setCLIENT_APP_MASTER_DATA(HashMap CLIENT_APP_MASTER_DATA) {
		this.CLIENT_APP_MASTER_DATA = CLIENT_APP_MASTER_DATA;
	}

	public void setCLIENT_LOGIN_RESPONSE(LoginResponse CLIENT_LOGIN_RESPONSE) {
		this.CLIENT_LOGIN_RESPONSE = CLIENT_LOGIN_RESPONSE;
	}

	public void setCLIENT_MASTERDETAIL(MasterDataResponse CLIENT_MASTERDETAIL) {
		this.CLIENT_MASTERDETAIL = CLIENT_MASTERDETAIL;
	}

	public void setCLIENT_USER_LOGIN(LoginRequest CLIENT_USER_LOGIN) {
		this.CLIENT_USER_LOGIN = CLIENT_USER_LOGIN;
	}
	
	public void setDOT_FORM_DRAW(DrateTorRenderer DOT_FORM_DRAW) {
		this.DOT_FORM_DRAW = DOT_FORM_DRAW;
	}

	public void setDOT_FORM_MAP(HashMap DOT_FORM_MAP) {
		this.DOT_FORM_MAP = DOT_FORM_MAP;
	}

	public void setDOT_REPORT_MAP(HashMap DOT_REPORT_MAP) {
		this.DOT_REPORT_MAP = DOT_REPORT_MAP;
	}

	public void setMAX_DOC_ID_CREATED(int MAX_DOC_ID_CREATED) {
		this.MAX_DOC_ID_CREATED = MAX_DOC_ID_CREATED;
	}
	
	
	
}
