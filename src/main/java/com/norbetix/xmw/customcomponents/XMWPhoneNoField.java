/*
 * A phone-number text field whose right-hand icon, when tapped, opens a searchable list of the
 * device's contacts and fills the field from the chosen one. A tap on the icon calls getContacts,
 * which shows a progress dialog and then builds the contact list and its dialog on a worker thread
 * that has its own Looper. Once the list dialog is built, the worker signals the handler, which
 * closes the progress dialog and shows the list. Picking a contact runs handleContactData, which
 * reads that contact's phone numbers and email addresses. It writes them into this field and into
 * any dependent fields it finds by tag in mainLayout, and asks the user to choose when there are
 * several. The prog and dialog fields are shared by the worker thread, the handler and
 * handleContactData.
 */
package com.norbetix.xmw.customcomponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;

import app.util2.XmwUtils;

import com.norbetix.xmw.constants.ClientConstants;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

public class XMWPhoneNoField extends EditText {

	/**
	 * Held as an Activity rather than a plain Context because readContacts calls managedQuery,
	 * which is an Activity method.
	 */
	private Activity context;
	/**
	 * Contact-picker icon; onTouchEvent uses its bounds for the hit test. It stays null when the
	 * single-argument constructor is used, so taps then never open the picker.
	 */
	private Drawable dRight;
	private Rect rBounds;
	/**
	 * Form layout that handleContactData searches with findViewWithTag for the dependent fields;
	 * it is null when the single-argument constructor is used.
	 */
	private View mainLayout;

	private XMWProgressDialog prog;
	private XMWDialog dialog;
	private Cursor contactsCursor;
	private SimpleCursorAdapter contactsListViewAdapter;

	Object attachData;

	/**
	 * Maps the keys FIRST_NAME, LAST_NAME and EMAIL to the tags of other form fields to fill from
	 * the chosen contact; when it is null, only this field is filled.
	 */
	private HashMap<String, String> dependentFields;

	/**
	 * Contacts _ID of the last picked contact; it stays empty until a contact is chosen and is
	 * returned by getContactID.
	 */
	String contactId = "";
	
	/**
	 * Full constructor: phone keyboard input, the picker icon drawn at its intrinsic size on the
	 * right, and references to the form layout and dependent-field map used after a pick.
	 */
	public XMWPhoneNoField(Activity context, View mainLayout,
			HashMap<String, String> dependentFields) {
		super(context);

		this.setMinHeight(ClientConstants.COMPONENT_HEIGHT);
		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ClientConstants.COMPONENT_TEXT_HEIGHT);
		this.setTypeface(XmwUtils.getRobotoTypeface(context, 2));
		this.context = context;
		this.mainLayout = mainLayout;
		this.dependentFields = dependentFields;

		this.setInputType(InputType.TYPE_CLASS_PHONE);

		this.dRight = this.getResources().getDrawable(
				R.drawable.xmw_phonenofield);
		this.setCompoundDrawablesWithIntrinsicBounds(null, null, dRight, null);
		this.setBackgroundResource(R.drawable.theme_edittext);
	}

	/**
	 * Styling-only constructor: it sets no icon, activity, layout or dependent fields, so the
	 * contact picker cannot be opened from a field built this way.
	 */
	public XMWPhoneNoField(Context context) {
		super(context);

		this.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ClientConstants.COMPONENT_TEXT_HEIGHT);
		this.setBackgroundResource(R.drawable.theme_edittext);
		this.setTypeface(XmwUtils.getRobotoTypeface(context, 2));
	}

	private void getContacts() {

		// The progress dialog stays up until the handler receives message 0 from the worker
		// thread.
		prog = new XMWProgressDialog(context);
		prog.show();

		try {

			Thread searchThread = new Thread(new Runnable() {

				@Override
				public void run() {

					// The worker needs its own Looper before it creates views and dialogs.
					// Looper.loop() below blocks until that looper quits, which happens when the
					// dialog is dismissed.
					Looper.prepare();
					final Looper workerLooper = Looper.myLooper();

					LinearLayout mainLayout = new XMWLinearLayout(context);
					mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					mainLayout.setOrientation(LinearLayout.VERTICAL);

					XMWEditText searchTexfField = new XMWEditText(context);
					final ListView contactsListView = new ListView(context);

					contactsListView.setCacheColorHint(Color.TRANSPARENT);

					// The contacts query and the adapter setup run here on the worker thread,
					// before the dialog is created.
					readContacts(contactsListView, searchTexfField);

					mainLayout.addView(searchTexfField);
					mainLayout.addView(contactsListView);

					dialog = new XMWDialog(context);

					dialog.setView(mainLayout);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							workerLooper.quit();
						}
					});

					// The dialog is assigned just above, before this message is sent, so the
					// handler always finds it set when it shows it.
					handler.sendEmptyMessage(0);

					Looper.loop();
				}
			});

			searchThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built without a Looper argument, so it delivers on the looper of the thread that constructed
	 * this field, and the dialog swap happens there. Only message 0 is acted on.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				if (msg.what == 0) {
					prog.cancel();
					dialog.show();
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	};

	/**
	 * Queries every contact. If there are none, it shows the phoneno_error2 text and leaves the
	 * list without an adapter or listeners. Otherwise it binds DISPLAY_NAME into the
	 * contact_list_item rows and wires item clicks and live filtering.
	 */
	void readContacts(final ListView contactsListView, XMWEditText searchField) {

		final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

		contactsCursor = context.managedQuery(CONTENT_URI, null, null, null,
				null);

		if (contactsCursor.getCount() == 0) {
			AlertDialog errorDialog = new XMWProgressDialog(context);
			errorDialog.setMessage(this.getResources().getString(
					R.string.phoneno_error2));
			errorDialog.show();
		} else {

			String[] fromColumns = new String[] { Contacts.DISPLAY_NAME };
			int[] toViews = new int[] { R.id.contact_list_item };

			contactsListViewAdapter = new SimpleCursorAdapter(context,
					R.layout.contact_list_item, contactsCursor, fromColumns,
					toViews);

			contactsListViewAdapter
					.setFilterQueryProvider(new FilterQueryProvider() {
						@Override
						public Cursor runQuery(CharSequence constraint) {
							// The typed text is wrapped in % and passed as a selection argument,
							// so it matches anywhere in the name: "an" matches both "Daniel" and
							// "Joanna".
							return context.managedQuery(CONTENT_URI, null,
									Contacts.DISPLAY_NAME + " LIKE ?",
									new String[] { "%" + constraint + "%" }, null);
						}
					});

			contactsListView.setAdapter(contactsListViewAdapter);
			contactsListView
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							handleContactData(position, contactsListView);
						}
					});

			searchField.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (contactsListViewAdapter != null) {
						contactsListViewAdapter.getFilter().filter(s);
						contactsListView.setAdapter(contactsListViewAdapter);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
			});
		}
	}

	/**
	 * Reads the name and _ID at the tapped position. It then queries phone and email rows by that
	 * id, splits the name, fills the fields and finally closes the contact list.
	 */
	protected void handleContactData(int position, AdapterView<ListAdapter> parent) {
		// cursor positioned on the selected contact
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		// get contact's display name
		String firstName = cursor.getString(cursor
				.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));

		// get contact's contactId
		this.contactId = cursor
				.getString(cursor.getColumnIndexOrThrow(Contacts._ID));

		// find phone numbers of selected contact
		Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI,
				null, Phone.CONTACT_ID + " = " + contactId, null, null);

		ArrayList<String> phnoArr = new ArrayList<String>();

		while (phones.moveToNext()) {
			String number = phones.getString(phones
					.getColumnIndex(Phone.NUMBER));
			// Only dashes are stripped: "98-765-43210" becomes "9876543210", while spaces and
			// brackets are kept.
			number = number.replaceAll("-", "");
			phnoArr.add(number);
		}
		phones.close();

		// collect the values for the EMAIL dependent field

		Cursor emails = context.getContentResolver().query(
				Email.CONTENT_URI, null,
				Email.CONTACT_ID + " = " + contactId, null, null);

		ArrayList<String> emailArr = new ArrayList<String>();

		while (emails.moveToNext()) {
			String number = emails.getString(emails
					.getColumnIndex(Email.DATA));
			emailArr.add(number);
		}
		emails.close();

		// parse NAME to first and last names
		String lastName = "";
		// The name is split at its first space, and lastName keeps that space: "Ravi Kumar Shah"
		// gives firstName "Ravi" and lastName " Kumar Shah". A name with no space leaves lastName
		// empty.
		if (firstName.indexOf(" ") != -1) {
			lastName = firstName.substring(firstName.indexOf(" "));
			firstName = firstName.substring(0, firstName.indexOf(" "));
		}

		// With no numbers, an error is shown; with one, it is filled in directly; with several, a
		// chooser dialog opens and the field is filled later, on the user's choice.
		if (phnoArr.size() == 0) {
			// no phone numbers found for contact
			this.requestFocus();
			setError(this.getResources().getString(R.string.phoneno_error1));
		} else if (phnoArr.size() == 1) {
			// only one number found, set it to EditText
			this.setText(phnoArr.get(0));
			this.requestFocus();
		} else {
			// several numbers found, make user select one
			handleMultipleValues(phnoArr, this);
		}

		// Each dependent field is found by its tag in mainLayout and cast to XMWEditText.
		if (this.dependentFields != null) {
			if (this.dependentFields.containsKey("FIRST_NAME")) {
				((XMWEditText) this.mainLayout.findViewWithTag(this.dependentFields.get("FIRST_NAME")))
						.setText(firstName);
			}
			if (this.dependentFields.containsKey("LAST_NAME")) {
				((XMWEditText) this.mainLayout.findViewWithTag(this.dependentFields.get("LAST_NAME")))
						.setText(lastName);
			}
			if (this.dependentFields.containsKey("EMAIL")) {
				// With no email for the contact, the EMAIL field is left unchanged.
				if (emailArr.size() == 0) {
					// nothing found for contact
				
				}else if (emailArr.size() == 1) {
					// only one value found, set it to EditText
					((XMWEditText) this.mainLayout.findViewWithTag(this.dependentFields
							.get("EMAIL"))).setText(emailArr.get(0));
					
				} else {
					// several values found, make user select one
					handleMultipleValues(emailArr,
							((XMWEditText) this.mainLayout.findViewWithTag(this.dependentFields.get("EMAIL"))));
				}
			}
		}		
		// Cancelling also dismisses the dialog, which fires its dismiss listener and quits the
		// worker thread's looper.
		dialog.cancel();
	}

	/**
	 * Opens a dialog with one radio button per value. A click copies that button's text into the
	 * target view and dismisses the dialog. The local dialog shadows the field, so the contact
	 * dialog reference is left untouched.
	 */
	private void handleMultipleValues(ArrayList<String> list, final View tragetComponention) {
		final XMWDialog dialog = new XMWDialog(context);

		LinearLayout mainLayout = new XMWLinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		for (int i = 0; i < list.size(); i++) {
			RadioButton radio = new XMWRadioButton(context);
			radio.setText(list.get(i));
			radio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View radioButton) {
					if (tragetComponention instanceof XMWPhoneNoField) {
						((XMWPhoneNoField) tragetComponention)
								.setText(((XMWRadioButton) radioButton).getText()
										.toString());
						// Focus returns to this field only when a phone number was picked, not an
						// email.
						XMWPhoneNoField.this.requestFocus();
					}else if (tragetComponention instanceof XMWEditText) {
						((XMWEditText) tragetComponention)
								.setText(((XMWRadioButton) radioButton).getText()
										.toString());
					}
					dialog.dismiss();
				}
			});
			mainLayout.addView(radio);
		}
		dialog.setView(mainLayout);
		dialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:

			// a tap on the right-hand drawable opens the contact picker
			if (this.dRight != null) {
				// The tap counts when x, relative to this view, lies between getWidth() minus the
				// right padding and the icon width and getWidth() minus the right padding. For
				// example, with width 700, icon 48 and padding 16, x must be 636 to 684.
				rBounds = this.dRight.getBounds();
				int x = (int) event.getX();
				if (x >= (this.getWidth() - this.getPaddingRight() - rBounds.width())
						&& x <= (this.getWidth() - this.getPaddingRight())) {

					getContacts();

					// The event is turned into a cancel before it reaches EditText, so the base
					// class treats it as an aborted gesture rather than a completed tap.
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Closes the contacts cursor when the field is garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		this.dRight = null;
		this.rBounds = null;
		if (contactsCursor != null) {
			contactsCursor.close();
		}
		super.finalize();
	}

	/**
	 * Replaces the platform error popup with a shake animation and a toast. Clearing focus first
	 * makes requestFocus give the field focus again even if it already had it.
	 */
	@Override
	public void setError(CharSequence error) {
		this.clearFocus();
		this.requestFocus();
		this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
		new XmwUtils().showToast(context, error.toString());
	}

	public Object getAttachData() {
		return attachData;
	}

	public void setAttachData(Object attachData) {
		this.attachData = attachData;
	}

	/**
	 * Returns an empty string until a contact has been picked.
	 */
	public String getContactID() {
		return contactId;
	}
}
