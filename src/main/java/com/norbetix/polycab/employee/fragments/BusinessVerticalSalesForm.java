/*
 * Sets up a sales form screen whose FROM_DATE and TO_DATE rows are hidden, because the dates are
 * filled in at submit time. On submit it builds the form post once, then makes three copies with
 * different date ranges. The ranges are today only, the first of the current month to today, and
 * the latest 1 April to today. It JSON-encodes the form and the three posts and stacks
 * BusinessVerticalSalesReport over this screen. It relies on fields set by SimpleDrateTor:
 * activity, mainLayout, drateTorId and drateTorPost.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import app.util.AppUtils;
import app.form.Form;
import app.form.FormElement;
import app.remote.codec.JsonCodec;
import app.util2.DrateTorPostUtil;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWDateField;
import com.norbetix.xmw.viewDraw.SimpleDrateTor;
import com.polycab.employee.R;

import java.text.SimpleDateFormat;

@Keep
public class BusinessVerticalSalesForm extends SimpleDrateTor {

	SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View mainView = inflater.inflate(R.layout.xmw_simple_form_screen, container, false) ;
		inflateScreen(mainView) ;
		activity.getSupportActionBar().setTitle("");

		Log.e("BusinessVerticalSalesForm", "onCreateView");

		// The form must have a SUBMIT_BTN element, or the next lines throw NullPointerException.
		Form drateTor = (Form)ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(this.drateTorId) ;
		FormElement fe = drateTor.getElements().get("SUBMIT_BTN");
		String btnId = fe.getElementId();
		XMWButton btn = (XMWButton) mainLayout.findViewWithTag(btnId);
		// The date rows are hidden and the listener is set only when the tagged button exists and
		// the element type is BUTTON, in any case. Otherwise the screen keeps its default
		// behaviour.
		if(btn!=null&&fe.getElementType().equalsIgnoreCase( "BUTTON"))
		{
			// Views tagged FROM_DATE and TO_DATE must exist in this branch. Hiding each parent
			// removes the whole row, not just the field.
			XMWDateField fromDate = (XMWDateField) mainLayout.findViewWithTag("FROM_DATE");
			XMWDateField toDate = (XMWDateField) mainLayout.findViewWithTag("TO_DATE");
			((View)fromDate.getParent()).setVisibility(View.GONE);
			((View)toDate.getParent()).setVisibility(View.GONE);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					submitPressed();
				}
			});

		}

		return mainView;

	}

	void submitPressed(){
		Log.e("BusinessVerticalSalesForm", "Submit Pressed!");
		DrateTorPost submitForm;
		DrateTorPostUtil postUtil = new DrateTorPostUtil();
		Form drateTor = (Form)ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(this.drateTorId) ;
		FormElement fe = drateTor.getElements().get("SUBMIT_BTN");
		submitForm = postUtil.checkTypeAndSubmit(drateTor,activity,mainLayout,drateTorPost,dataForNextScreenDisplay,dataForNextScreenPost,false,fe);

		// The report receives six strings: the encoded form, the two next-screen maps, and the
		// three encoded posts, in column order first, second, third.
		BusinessVerticalSalesReport businessVerticalSalesReport = BusinessVerticalSalesReport.newInstance(JsonCodec.encode(drateTor).toString(),dataForNextScreenDisplay,dataForNextScreenPost,JsonCodec.encode(defaultColumnFirst(submitForm)).toString(),
				JsonCodec.encode(defaultColumnSecond(submitForm)).toString(),JsonCodec.encode(defaultColumnThird(submitForm)).toString());

		// Naming the back-stack entry with the current time gives each submit its own entry.
		activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.menu_detail_container,businessVerticalSalesReport).addToBackStack(System.currentTimeMillis()+"").commit();
	}

	DrateTorPost defaultColumnFirst(DrateTorPost form){
		// Each column writes its dates into form.copy() rather than into submitForm. The same
		// value goes into both post and display data so they agree.
		DrateTorPost localForm = (DrateTorPost) form.copy();
		localForm.getPostData().put("FROM_DATE",AppUtils.getCurrentDate());
		localForm.getPostData().put("TO_DATE",AppUtils.getCurrentDate());
		localForm.getDisplayData().put("FROM_DATE",AppUtils.getCurrentDate());
		localForm.getDisplayData().put("TO_DATE",AppUtils.getCurrentDate());

		Log.e("BusinessVertSalesForm", "defaultColumnFirst FROM_DATE - "+ AppUtils.getCurrentDate());
		Log.e("BusinessVertSalesForm", "defaultColumnFirst TO_DATE - "+ AppUtils.getCurrentDate());


		return localForm;
	}

	DrateTorPost defaultColumnSecond(DrateTorPost form){
		DrateTorPost localForm = (DrateTorPost) form.copy();
		// getCurrentMonth is compared with "01" in defaultColumnThird, so it yields two digits.
		// For month "07" of year Y, FROM_DATE is "01/07/Y".
		localForm.getPostData().put("FROM_DATE","01/"+AppUtils.getCurrentMonth()+"/"+AppUtils.getCurrentYear());
		localForm.getPostData().put("TO_DATE",AppUtils.getCurrentDate());
		localForm.getDisplayData().put("FROM_DATE","01/"+AppUtils.getCurrentMonth()+"/"+AppUtils.getCurrentYear());
		localForm.getDisplayData().put("TO_DATE",AppUtils.getCurrentDate());

		Log.e("BusinessVertSalesForm", "defaultColumnSecond FROM_DATE - "+"01/"+AppUtils.getCurrentMonth()+"/"+AppUtils.getCurrentYear());
		Log.e("BusinessVertSalesForm", "defaultColumnSecond TO_DATE - "+ AppUtils.getCurrentDate());

		return localForm;
	}

	DrateTorPost defaultColumnThird(DrateTorPost form){
		DrateTorPost localForm = (DrateTorPost) form.copy();
		String fromDate ="";
		// In months 01 to 03 of year Y the start is 01/04/(Y-1); in month 05 it is 01/04/Y. The
		// year string must parse as an integer.
		if(AppUtils.getCurrentMonth().equals("01")||AppUtils.getCurrentMonth().equals("02")||AppUtils.getCurrentMonth().equals("03")){
			fromDate = "01/04/"+String.valueOf(Integer.valueOf(AppUtils.getCurrentYear())-1);
		}else{
			fromDate = "01/04/"+AppUtils.getCurrentYear();
		}
		localForm.getPostData().put("FROM_DATE",fromDate);
		localForm.getPostData().put("TO_DATE",AppUtils.getCurrentDate());
		localForm.getDisplayData().put("FROM_DATE",fromDate);
		localForm.getDisplayData().put("TO_DATE",AppUtils.getCurrentDate());

		Log.e("BusinessVertSalesForm", "defaultColumnThird FROM_DATE - "+ fromDate);
		Log.e("BusinessVertSalesForm", "defaultColumnThird TO_DATE - "+ AppUtils.getCurrentDate());

		return localForm;
	}
}
