/*
 * Form field that looks up records from a remote search as the user types and offers the matches
 * in a popup list. configure builds a label and a text box inside this layout and attaches
 * SearchTextWatcher to the box. At exactly three characters one search request is sent, its reply
 * is cached in searchResponse, and longer text is filtered locally against that cache. The popup
 * has its own search box over the same cache, and choosing a row writes its text back into the
 * main box. The watchers, the network handler and the popup callbacks all share searchResponse,
 * window, filteredList and cursorPosition.
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.form.Form;
import app.form.FormElement;
import app.remote.codec.StructBootstrap;
import app.util.AppUtils;
import app.util.PreferenceStore;
import app.util2.XmwUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.SearchRequest;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XMWSuggestiveSearch extends XMWLinearLayout {

    static final String TAG = "XMWSuggestiveSearch";
    XMWEditText editText;
    XMWLabel label;
    XMWLinearLayout mainLayout;
    String title;
    Form drateTor;
    FormElement formElement;
    /**
     * Cached reply of the last accepted search; null means there is no usable data, and both text
     * watchers reset it when the text drops below three characters.
     */
    SearchRequest searchResponse;
    String masterValueMapping;
    XMWActivity xmwActivity;
    /**
     * Caret position recorded when the main box changes, used to put the caret in the same place
     * in the popup's search box.
     */
    int cursorPosition = 0;

    /**
     * Set true only when a popup row is clicked; reset when a popup opens and when the popup's
     * search box refilters the cached rows.
     */
    boolean flagPopupListClicked = false;
    /**
     * Current popup; showPopupWindow dismisses it before replacing it, so at most one popup is
     * referenced.
     */
    PopupWindow window;
    ArrayList<String> filteredList = new ArrayList<String>();

    /**
     * A release over the right compound drawable of editText clears the text and closes the popup,
     * and the touch is consumed; other touches return false so normal editing continues.
     */
    private void setSearchRightDrawableTouchEvent(final EditText editText) {


        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right drawable in the left, top, right, bottom array returned by
                // getCompoundDrawables.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts as on the icon when its x lies within the icon's width of the
                    // box's right edge: with a 600 px right edge and a 48 px icon, any x of 552 or
                    // more matches.
                    if (event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        editText.setText("");
                        if (window != null) {
                            window.dismiss();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Clears from inside the popup: it empties the main form box first, which runs
     * SearchTextWatcher, and then the popup box, which runs the popup watcher's empty-text branch;
     * it also drops the cached reply.
     */
    private void setSearchRightDrawableTouchEventPopup(final EditText editText, final EditText editTextFormField) {


        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        editTextFormField.setText("");
                        editText.setText("");
                        searchResponse = null;
                        if (window != null) {
                            window.dismiss();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }


    /**
     * Builds the label and text box and adds this layout to mainLayout; editText is created here,
     * so getEditText, the watchers and searches all depend on configure having run first.
     */
    public void configure(XMWActivity activity, XMWLinearLayout mainLayout, Form form, FormElement element, String moduleId) {

        xmwActivity = activity;
        this.mainLayout = mainLayout;
        drateTor = form;
        formElement = element;
        title = element.getDisplayText();
        masterValueMapping = element.getMasterValueMapping();

        this.setOrientation(LinearLayout.VERTICAL);

        boolean isOptional = formElement.isOptional();

        LinearLayout.LayoutParams sparam;
        LinearLayout.LayoutParams labelParam;
        LinearLayout.LayoutParams eparam;
        sparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


        // Dimensions are read from resources in pixels and truncated to int.
        int margin = (int) this.getContext().getResources().getDimension(R.dimen.left_right_margin);

        int textViewLeft = margin;
        int textViewRight = margin;

        int topBottomGap = (int) this.getContext().getResources().getDimension(R.dimen.input_box_bottom_margin);
        int labelTextBoxGap = (int) this.getContext().getResources().getDimension(R.dimen.label_input_box_difference);
        int paddingLeftEditText = (int) this.getContext().getResources().getDimension(R.dimen.padding_left_edit_text);
        int editTextHeight = (int) this.getContext().getResources().getDimension(R.dimen.input_box_height);

        eparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        eparam.setMargins(textViewLeft, topBottomGap, textViewRight, 0);

        labelParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                (int) editTextHeight);
        labelParam.setMargins(textViewLeft, labelTextBoxGap, textViewRight, 0);
        editText = new XMWEditText(getContext());
        editText.setBackgroundResource(R.drawable.border);
        editText.setPadding(paddingLeftEditText, 0, paddingLeftEditText, 0);
        // right image
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.delete_chat, 0);
        editText.setTag(formElement.getElementId() + "_edittext");
        setSearchRightDrawableTouchEvent(editText);

        editText.setSingleLine(true);
        editText.setAttachData(null);
        // Any readonly value other than the string "0" greys out and disables the box; getReadonly
        // must not return null here.
        if (!formElement.getReadonly().equals("0")) {
            editText.setBackgroundColor(getContext().getResources().getColor(R.color.disable_text_field));
            editText.setEnabled(false);

        } else
            editText.setEnabled(true);
        // The text box gets a fixed height of input_box_height, with the label-to-box gap as its
        // top margin.
        editText.setLayoutParams(labelParam);

        // Only NUMERIC, FLOAT, AMOUNT and PHONE change the keyboard type; any other data type, or
        // null, keeps the default.
        String dataType = formElement.getDataType();
        if (dataType != null) {
            if (dataType.equals("NUMERIC"))
                editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            else if (dataType.equals("FLOAT") || dataType.equals("AMOUNT"))
                editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            else if (dataType.equals("PHONE"))
                editText.setRawInputType(InputType.TYPE_CLASS_PHONE);
        }


        label = new XMWLabel(this.getContext());
        label.setTag(formElement.getElementId() + "_label");
        // Required fields get a red asterisk appended through Html.fromHtml, so in that case the
        // title is parsed as HTML.
        if (!isOptional) {
            Spanned spannedText = Html.fromHtml(title + "<font color='#cc292c'>*</font>");
            label.setText(spannedText);
        } else {
            label.setText(title);

        }
        label.setTextColor(ContextCompat.getColor(getContext(), R.color.label_text_color));
        label.setTypeface(XmwUtils.getRobotoTypeface(getContext(), 2));
        label.setLayoutParams(labelParam);
        addView(label);
        addView(editText);


        this.setLayoutParams(sparam);
        // Replaces labelParam on the label with eparam, so the label wraps its content below the
        // top gap; labelParam stays only on the text box.
        label.setLayoutParams(eparam);
        mainLayout.addView(this);


        editText.addTextChangedListener(new SearchTextWatcher());


    }


    /**
     * Rebuilds the display rows from the cached reply and stores the row-to-id map on editText. It
     * keeps the rows that contain the filter text, ignoring case and surrounding spaces, and opens
     * the popup even when nothing matches, so the no-match message shows. With no cached reply it
     * does nothing.
     */
    public void filterSearchRecordsInitially(String filerString, XMWActivity activity) {
        if (searchResponse != null) {
            HashMap<String, String> field_id_mapping = new HashMap<>();
            List<String> items = makeListViewDataForSearch(searchResponse.getSearchRecord(), field_id_mapping);
            // The map is replaced on every filter run, so it matches the rows offered most
            // recently.
            editText.setAttachData(field_id_mapping);
            filteredList = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                // For filter " ACM" and row "C01 Acme ", the two sides trim and lowercase to "acm"
                // and "c01 acme", so the row is kept.
                if (items.get(i).trim().toLowerCase().contains(filerString.trim().toLowerCase())) {
                    filteredList.add(items.get(i));
                }
            }
            if (filteredList != null && filteredList.size() > 0 || filteredList.size() == 0)
                showPopupWindow(activity, editText, filteredList);
        }
    }

// watcher to call network

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Under three characters the cached reply is discarded; exactly three sends a fresh
            // search for that text; longer text filters the existing cache without a request.
            // Typing "abcd" therefore makes one request at "abc" and filters locally at "abcd".
            if (charSequence.length() == 0 || charSequence.length() < 3)
                searchResponse = null;
            else if (charSequence.length() == 3) {
                cursorPosition = editText.getSelectionStart();
                searchNetworkcall(charSequence.toString());
            } else if (charSequence.length() > 3) {
                cursorPosition = editText.getSelectionStart();
                filterSearchRecordsInitially(charSequence.toString(), xmwActivity);
            }


        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


    public XMWSuggestiveSearch(Context context) {
        super(context);

    }

    public XMWSuggestiveSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XMWEditText getEditText() {
        return editText;
    }

    public XMWLabel getLabel() {
        return label;
    }

    public String getTitle() {
        return title;

    }

    /**
     * Caches the reply from the network handler and filters it against whatever the box holds now,
     * which may be longer than the query that was sent.
     */
    protected void handleSearchResult(Object msgObj) {
        searchResponse = (SearchRequest) ((StructBootstrap) msgObj).getResponseData();


        if (!editText.getText().toString().equals("")) {
            filterSearchRecordsInitially(editText.getText().toString(), xmwActivity);
        }


    }


    /**
     * Joins each record's columns into one string, each column followed by a space, and maps that
     * string to the record's first column. For a record ["C01", "Acme"] the row is "C01 Acme " and
     * the map gets "C01 Acme " to "C01". Identical rows share one map key, and the later one
     * overwrites. The first column is cast to String, so records must be non-empty with a String
     * first element.
     */
    public ArrayList makeListViewDataForSearch(ArrayList searchRecord, HashMap<String, String> field_id_mapping) {

        ArrayList translation = new ArrayList();
        String multicolumnData;
        for (int i = 0; i < searchRecord.size(); i++) {
            ArrayList singleRowResponse = (ArrayList) searchRecord.get(i);

            multicolumnData = "";
            for (int j = 0; j < singleRowResponse.size(); j++) {

                multicolumnData += singleRowResponse.get(j) + " ";
            }
            translation.add(multicolumnData);
            field_id_mapping.put(multicolumnData, (String) singleRowResponse.get(0));
        }

        return translation;
    }


    /**
     * Sends one search request with the text, a fixed search mode, the stored registry id and the
     * current module, using masterValueMapping as the document id; the reply arrives in
     * handleMessage.
     */
    void searchNetworkcall(String s) {
        DrateTorPost drateTorPost = new DrateTorPost();
        drateTorPost.getPostData().put("SEARCH_TEXT", s.toString());
        drateTorPost.getPostData().put("SEARCH_BY", "SBC");
        drateTorPost.getPostData().put("USERNAME", PreferenceStore.getInstance().getRegistryId(this.getContext()));
        drateTorPost.setModuleId(ClientVariable.currentModuleContext());
        drateTorPost.setDocId(masterValueMapping);

        // The no-argument Handler uses the Looper of the thread that calls searchNetworkcall, so
        // replies are handled on that thread.
        Handler drateTorResponseHandler = new Handler() {
            @Override
            public void handleMessage(final Message msgObj) {
                try {
                    String currentText = editText.getText().toString();
                    // Drops a stale reply: it is used only if the box still holds at least three
                    // characters and begins with the query that was sent. Query "abc" accepts the
                    // text "abcd" but not "abx" or "ab".
                    if (currentText.length() < 3 || !currentText.startsWith(s))
                        return;
                    handleSearchResult(msgObj.obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH", drateTorPost, xmwActivity, XmwcsConstant.SERVICE_URL, drateTorResponseHandler);
    }


    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Inflates the popup layout and copies the main box's text and caret into the popup's search
     * box. It then fills the list from list, or shows the no-match message, and replaces any open
     * popup with a new one placed at the field's screen top.
     */
    public void showPopupWindow(XMWActivity activity, XMWEditText editText, List<String> list) {
        int left_right_margin = (int) activity.getResources().getDimension(R.dimen.left_right_margin);
        LayoutInflater layoutInflater
                = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_window, null);
        final EditText etSearch = (EditText) popupView.findViewById(R.id.et_search);
        setSearchRightDrawableTouchEventPopup(etSearch, editText);
        etSearch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ClientConstants.COMPONENT_TEXT_HEIGHT);
        etSearch.setTypeface(XmwUtils.getRobotoTypeface(activity, 2));
        final ListView listView = (ListView) popupView.findViewWithTag("listView");
        TextView textViewNoCustomer = (TextView) popupView.findViewById(R.id.no_customer);

        // The text is copied before the popup watcher is added below, so this copy does not run
        // that watcher.
        etSearch.setText(editText.getText().toString());
        // Puts the caret where it was in the main box when the last search or filter ran.
        etSearch.setSelection(cursorPosition);
        if (list.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.popup_window_row, R.id.popup_window_row_text, list);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            textViewNoCustomer.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            textViewNoCustomer.setVisibility(View.VISIBLE);
        }
        etSearch.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence searchString, int i, int i1, int i2) {
                                                // Emptying the popup text clears the main box and
                                                // the cache, and closes the popup.
                                                if (searchString.length() == 0) {
                                                    searchResponse = null;
                                                    editText.setText("");
                                                    if (window != null) {
                                                        window.dismiss();
                                                    }

                                                } else if (searchString.length() < 3) {
                                                    // One or two characters are copied, with the caret,
                                                    // back to the main box, which resets the cache again
                                                    // through SearchTextWatcher; the popup closes and no
                                                    // search is sent from here.
                                                    searchResponse = null;
                                                    editText.setText(etSearch.getText().toString());
                                                    editText.setSelection(etSearch.getSelectionStart());
                                                    if (window != null) {
                                                        window.dismiss();
                                                    }
                                                } else if (searchString.length() >= 3) {
                                                    // Exactly three characters in the popup reuses the
                                                    // cache instead of sending a request; with no cache
                                                    // the list is left unchanged.
                                                    if (searchString.length() == 3) {
                                                        if (searchResponse == null)
                                                            return;
                                                        HashMap<String, String> field_id_mapping = new HashMap<>();
                                                        List<String> items = makeListViewDataForSearch(searchResponse.getSearchRecord(), field_id_mapping);
                                                        filteredList = new ArrayList<>();

                                                        for (int index = 0; index < items.size(); index++) {
                                                            if (items.get(index).trim().toLowerCase().contains(searchString.toString().trim().toLowerCase())) {
                                                                filteredList.add(items.get(index));
                                                            }
                                                        }
                                                        // The adapter is rebuilt over the new filteredList;
                                                        // with no match the list hides and the no-match text
                                                        // shows.
                                                        if (filteredList != null && filteredList.size() > 0) {
                                                            listView.setAdapter(null);
                                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.popup_window_row, R.id.popup_window_row_text, filteredList);
                                                            listView.setAdapter(adapter);
                                                            listView.setVisibility(View.VISIBLE);
                                                            textViewNoCustomer.setVisibility(View.GONE);
                                                        } else if (filteredList.size() == 0) {
                                                            listView.setVisibility(View.GONE);
                                                            textViewNoCustomer.setVisibility(View.VISIBLE);
                                                        }

                                                    } else if (searchString.length() > 3) {
                                                        // call only filter logic from already available data
                                                        if (searchResponse == null)
                                                            return;
                                                        // Same filtering as the three-character case, over
                                                        // the cached rows.
                                                        HashMap<String, String> field_id_mapping = new HashMap<>();
                                                        List<String> items = makeListViewDataForSearch(searchResponse.getSearchRecord(), field_id_mapping);
                                                        filteredList = new ArrayList<>();

                                                        for (int index = 0; index < items.size(); index++) {
                                                            if (items.get(index).trim().toLowerCase().contains(searchString.toString().trim().toLowerCase())) {
                                                                filteredList.add(items.get(index));
                                                            }
                                                        }
                                                        if (filteredList != null && filteredList.size() > 0) {
                                                            listView.setAdapter(null);
                                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.popup_window_row, R.id.popup_window_row_text, filteredList);
                                                            listView.setAdapter(adapter);
                                                            listView.setVisibility(View.VISIBLE);
                                                            textViewNoCustomer.setVisibility(View.GONE);
                                                        } else if (filteredList.size() == 0) {
                                                            listView.setVisibility(View.GONE);
                                                            textViewNoCustomer.setVisibility(View.VISIBLE);
                                                        }


                                                    }


                                                    // Reached only when a cache existed and the list was
                                                    // refreshed.
                                                    flagPopupListClicked = false;
                                                }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {

                                            }
                                        }

        );


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // setText runs SearchTextWatcher on the main box. For a row longer than three
                // characters that refilters and opens a new popup, which reassigns window, so the
                // flag and the dismiss below apply to that newest popup.
                editText.setText((listView.getItemAtPosition(i)).toString());

                editText.setSelection(listView.getItemAtPosition(i).toString().length());
                flagPopupListClicked = true;
                if (window != null) {
                    window.dismiss();
                }

            }
        });
        // The screen width comes from the default display; the popup is that width minus the side
        // margin on both sides, so 1080 px with 32 px margins gives 1016 px.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int screenWidth = size.x;
        editText.requestFocus();
        Rect screenRect = AppUtils.getScreenRect(editText);
        // Fixed popup height in pixels; the touch interceptor below uses the same 580 as the
        // bottom edge of the area it lets through.
        int popupHeight = 580;
        // Closes the previous popup before window is overwritten, so no popup is left open without
        // a reference.
        if (window != null) {
            window.dismiss();
        }
        window = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, popupHeight, true);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.update();

        window.setWidth(screenWidth - (left_right_margin * 2));


        // Shown at the top of the screen, centred horizontally and moved down to the field's top
        // as given by AppUtils.getScreenRect, so the popup's top lines up with the field's top.
        window.showAtLocation(popupView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 1, screenRect.top);
        flagPopupListClicked = false;

        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bounds below use the full screen width rather than the narrower popup width.
                Log.e(TAG, "onTouch............................");

                Log.e(TAG, "flagPopupListClicked..................." + flagPopupListClicked);
                // consume touches that fall outside the popup area
                return event.getX() < 0 || event.getX() > (float) screenWidth || event.getY() < 0 || event.getY() > (float) 580;

            }
        });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.e(TAG, "setOnDismissListener...................");
                // The dismiss listener only logs; dismissals after a click and without one are
                // handled the same.
                if (flagPopupListClicked == false) {
                    Log.e(TAG, "flagPopupListClicked..................." + flagPopupListClicked);


                }
            }
        });


    }


}
