/*
 * Shows a stored request, found by the document id given to the constructor, with a resubmit
 * button when its status is empty. onCreateView inflates the layout and calls inflateScreen, which
 * reads the record from RecentRequestDb, decodes the saved DrateTorPost from JSON and finds its
 * Form. Forms of subtype ADD_ROW are shown as a table through addTable, drawRowsForTable and
 * insertRow, and other forms as text fields through drawDocument. Both paths end in
 * addResubmitButton, which sends the stored post again and saves the result as a draft.
 */
package com.norbetix.xmw.viewDraw;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import app.remote.codec.JsonCodec;
import app.remote.codec.StructBootstrap;
import app.dratetor.draw.DrateTorRenderer;
import app.form.Form;
import app.form.FormElement;
import app.login.RequestManager;
import app.storage.RecentRequestDb;
import app.util2.DrateTorPostUtil;
import app.util2.XmwUtils;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.SubmitResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWButton;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWTableRow;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@Keep
public class DocumentViewScreen extends Fragment {
    /**
     * Set in onCreate, so it is null until then; inflateScreen runs later, from onCreateView.
     */
    XMWActivity activity;
    private XMWLinearLayout headerLayout;
    private XMWLinearLayout mainLayout;
    private Form drateTor;
    String drateTorId = "";
    DrateTorPost drateTorPost;
    private XMWTableLayout tableLayout;
    String maxDocId = "";
    /**
     * Replaced by the record's STATUS value in inflateScreen. An empty status is what shows the
     * resubmit button.
     */
    String status = "";
    /**
     * Keeps the id that inflateScreen uses to find the stored record.
     */
    public DocumentViewScreen(String maxDocId){
        this.maxDocId = maxDocId;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (XMWActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.xmw_doc_view_screen, container, false);
        inflateScreen(rootView);
        return rootView;
    }

    /**
     * Adds one text view per element in sorted order, filled with the posted value stored under
     * that element's id. Elements whose type equals BUTTON or SUB_HEADER are skipped, and the
     * resubmit button comes last.
     */
    private void drawDocument() {
        HashMap<String, FormElement> elementsmap = drateTor.getElements();
        ArrayList<Object> sortedFields = DrateTorRenderer.getSortedComponentKeys(elementsmap);
        for (Object obj : sortedFields) {
            FormElement formElement = elementsmap.get(obj);
            if ((!formElement.getElementType().equals("BUTTON")) && (!formElement.getElementType().equals("SUB_HEADER"))) {
                String elementid = formElement.getElementId();
                String displayText = formElement.getDisplayText();
                String fieldData = (String) drateTorPost.getPostData().get(elementid);
                ClientConstants.COMPONET_DRAW.addTextView(activity, mainLayout, null, elementid, displayText, fieldData, false);
            }
        }
        addResubmitButton();
    }

    /**
     * Loads the record for the current user's login and id, decodes its JSON DrateTorPost, then
     * draws either a table or a field list. Failures are only printed.
     */
    private void inflateScreen(View view) {
        try {
            headerLayout = (XMWLinearLayout) view.findViewById(R.id.headerLayout);
            mainLayout = (XMWLinearLayout) view.findViewById(R.id.mainLayout);
            tableLayout = (XMWTableLayout) view.findViewById(R.id.tableLayout);
            Throwable e;

            try {
                ClientVariable clientData = ClientVariable.getInstance(ClientVariable.currentModuleContext());
                RecentRequestDb rrDb = RecentRequestDb.getInstance(activity);
                // The user name is passed as both of the first two lookup arguments, together with
                // maxDocId.
                HashMap requestHmap = rrDb.findRecentRequest(clientData.getCLIENT_USER_LOGIN().getUserName(),
                        clientData.getCLIENT_USER_LOGIN().getUserName(), maxDocId);
                String serializedForm = (String) requestHmap.get(RecentRequestDb.RecentRequestColumns.columnDrateTorPost);
                // The stored column holds the post as JSON text, which JsonCodec turns back into a
                // DrateTorPost.
                JSONObject obj = new JSONObject(serializedForm);
                drateTorPost = (DrateTorPost) JsonCodec.decode(obj);
                // DOC_ID names the form, and it is used as the key into the client form map.
                drateTorId = (String) requestHmap.get("DOC_ID");
                status = (String) requestHmap.get("STATUS");
                drateTor = (Form) ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(drateTorId);  // Get the form information from the DrateTorId
                String screenHeader = drateTor.getScreenHeader();
                ClientConstants.COMPONET_DRAW.addHeadline(activity, headerLayout, screenHeader);
                if(drateTor.getFormSubType().equals("ADD_ROW")){
                    addTable();
                }else {
                    drawDocument();
                }

            } catch (Throwable th) {
                // A failure at any step stops the drawing at that point. It is only printed, so
                // the screen may be blank or partial.
                e = th;
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Takes the column ids from addRowColumn, split on "$", and draws a header row of their
     * display texts. The Integer stored under the table name is treated as the last row index, so
     * every row from 0 up to it is checked. A value of 2 checks rows 0, 1 and 2, and draws only
     * those whose "tableName:row" entry equals "row added".
     */
    public void addTable(){
        HashMap<String, FormElement> elementsmap = drateTor.getElements();
        ArrayList<Object> rowColumns = XmwUtils.splitString(drateTor.getAddRowColumn(), "$");
        String rowHeader[] = new String[rowColumns.size()];
        for (int col = 0; col < rowColumns.size(); col++) {
            String elementId = rowColumns.get(col).toString();
            FormElement noArgSelector = (FormElement) elementsmap.get(elementId);
            rowHeader[col] = noArgSelector.getDisplayText();
        }
        insertRow(rowHeader, true, "", null);
        int totalColumns = ((Integer) drateTorPost.getPostData().get(drateTor.getTableName())).intValue() + 1;
        for (int row = 0; row < totalColumns; row++) {
            if ((drateTorPost.getPostData().get(drateTor.getTableName() + ":" + row) != null) && ((String) drateTorPost.getPostData().get(drateTor.getTableName() + ":" + row)).equals("row added")) {
                drawRowsForTable(drateTor, row);
            }
        }
        addResubmitButton();
    }

    /** The resubmit button appears only when the stored status is empty. It sends the stored post. */
    private void addResubmitButton() {
        if(status.equals("")) {
            String btnName = activity.getResources().getString(R.string.resubmit);
            ClientConstants.COMPONET_DRAW.addButton(activity, mainLayout, "resubmit", btnName, "FORM_SUBMIT", drateTor,
                    drateTorPost, null, null, 0, null);
            // The button drawn by addButton is fetched back by its "resubmit" tag. Setting the
            // listener below replaces any click listener addButton gave it.
            XMWButton resub = (XMWButton) mainLayout.findViewWithTag("resubmit");
            resub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler is created inside the click, which runs on the main thread, so
                    // it receives the network result there. Message 0 saves the post as a draft
                    // with no response. Message 1 carries a StructBootstrap whose response data is
                    // saved with the draft.
                    Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                switch (msg.what) {
                                    case 0:
                                        new DrateTorPostUtil(drateTor, activity, drateTorPost).saveDraft(null, true);
                                        break;
                                    case 1:
                                        StructBootstrap struct1 = (StructBootstrap) msg.obj;
                                        SubmitResponse submitResponse = (SubmitResponse) struct1.getResponseData();
                                        new DrateTorPostUtil(drateTor, activity, drateTorPost).saveDraft(submitResponse, true);
                                        break;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    // The request type follows the form: FOR_REPORT by default, FOR_SUBMIT for
                    // SUBMIT forms, and FOR_CHANGE_PASSWORD for SUBMIT forms of subtype
                    // CHANGE_PASSWORD.
                    String request = "FOR_REPORT";
                    RequestManager nUtil = ClientConstants.NETWORK_UTIL;
                    if (drateTor.getFormType().equals("SUBMIT")) {
                        request = "FOR_SUBMIT";
                        if (drateTor.getFormSubType().equals("CHANGE_PASSWORD"))
                            request = "FOR_CHANGE_PASSWORD";
                    }
                    nUtil.sendRequestWithProgress(request, drateTorPost, activity, XmwcsConstant.SERVICE_URL, mHandler);
                }
            });
        }
    }
    /**
     * Builds one table row for the given index, reading each column's value from post data under
     * "elementId:row", such as "QTY:3" for column QTY in row 3. Columns whose element is not set
     * for display keep a null cell. The row is tagged with its index as text.
     */
    public void drawRowsForTable(Form dratetor, int row) {
        ArrayList<Object> rowData = new ArrayList<Object>();
        rowData.add(new Integer(row));
        rowData.add(dratetor.getFormId());
        ArrayList<Object> rowColumns = XmwUtils.splitString(dratetor.getAddRowColumn(), "$");
        HashMap<String, FormElement> elementsmap = dratetor.getElements();
        String rowValues[] = new String[rowColumns.size()];
        for (int col = 0; col < rowColumns.size(); col++) {
            String elementId = rowColumns.get(col).toString();
            FormElement formElement = elementsmap.get(elementId);
            if (formElement.isElementDisplay()) {
                rowValues[col] = (String) drateTorPost.getPostData().get(formElement.getElementId() + ":" + row);
            }
        }
        insertRow(rowValues, false, "" + row, dratetor);
        mainLayout.invalidate();
    }

    /**
     * Appends one row to tableLayout with a cell for each entry of body. Each cell has equal
     * weight and a 2-pixel right and bottom margin. Header rows use labels in the header colour,
     * while body rows use text views and carry the given tag.
     */
    public void insertRow(String[] body, boolean header, String tag, Form dratetor) {
        TableRow row = new XMWTableRow(activity);
        for (int col = 0; col < body.length; col++) {
            TextView textElement;
            if (header) {
                textElement = new XMWLabel(activity);
                textElement.setTextColor(activity.getResources().getColor(R.color.header_body_color));
            } else {
                textElement = new XMWTextView(activity);
                row.setTag(tag);
            }
            TableRow.LayoutParams lp;
            textElement.setText(body[col]);
            lp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            lp.rightMargin = 2;
            lp.bottomMargin = 2;
            textElement.setLayoutParams(lp);
            row.addView(textElement);
        }
        tableLayout.addView(row);
    }
}
