/*
 * Lists a form's added entries as rows of a table of text cells and keeps them in step with the
 * DrateTorPost maps. addDocDetailAsRow validates the form, copies its values into the post data
 * under row-suffixed keys, adds a header row when the table is empty, and then calls
 * populateDocDetailRow. populateDocDetailRow builds the data row from the display data and records
 * row markers under the form's table name. A long press on a data row asks for confirmation, and
 * confirmDeleteRow then removes the view and, through removeRowEntries, that row's keys.
 */
package app.util2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.ui.util.ViewUtils;
import app.form.Form;
import app.form.FormElement;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientVariable;
import com.norbetix.xmw.customcomponents.XMWActivity;
import com.norbetix.xmw.customcomponents.XMWDialog;
import com.norbetix.xmw.customcomponents.XMWLabel;
import com.norbetix.xmw.customcomponents.XMWLinearLayout;
import com.norbetix.xmw.customcomponents.XMWTableLayout;
import com.norbetix.xmw.customcomponents.XMWTableRow;
import com.norbetix.xmw.customcomponents.XMWTextView;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DocDetailTable {
    
    /**
     * Deletes elementId:rowNo from both maps for every element of the form, plus the
     * tableName:rowNo marker. The plain tableName entry, which holds the latest row number, is
     * left unchanged, and absent keys are ignored.
     */
    public static void removeRowEntries(Form formNew, DrateTorPost drateTorPost, String rowNo, XMWLinearLayout displayMapping) {
        HashMap<String, FormElement> mapInner = formNew.getElements();
            for(String key1:mapInner.keySet()) {
                FormElement el=mapInner.get(key1);
                drateTorPost.getDisplayData().remove(el.getElementId()+":"+rowNo);
                drateTorPost.getPostData().remove(el.getElementId()+":"+rowNo);
            }
            for (int i=0; i<mapInner.size(); i++) {
                
            }
            drateTorPost.getPostData().remove(formNew.getTableName()+":"+rowNo);
            drateTorPost.getDisplayData().remove(formNew.getTableName()+":"+rowNo);
    }

   /**
   * To delete a row from the table
   */
   protected static void confirmDeleteRow(final XMWActivity activity,
                                       final XMWTableLayout table,
                                       final DrateTorPost post,
                                       final Form formNew,
                                       final String rowTag,
                                       final XMWLinearLayout displayMapping) {
        AlertDialog alert=new XMWDialog(activity);
        alert.setMessage(activity.getResources().getString(R.string.delete_row_msg));
        DialogInterface.OnClickListener deleteHandler=new  DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int i) {
                View viewToFind = table.findViewWithTag(rowTag);
                table.removeView(viewToFind);
                removeRowEntries(formNew, post, rowTag, displayMapping);
                // Once the last data row is gone only the header is left as the single child.
                // Clearing it lets the next addDocDetailAsRow see an empty table and rebuild the
                // header.
                if(table.getChildCount()==1) {
                    table.removeAllViews();
                }
            }
        };

        DialogInterface.OnClickListener cancelHandler=new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int i) {dialog.dismiss();}
        };
        alert.setButton(activity.getResources().getString(R.string.cancel) ,cancelHandler);    
        alert.setButton(activity.getResources().getString(R.string.ok) ,deleteHandler);
        alert.setButton2(activity.getResources().getString(R.string.cancel) ,cancelHandler);
        alert.show();
    }
    
    /**
   * To create a row for the given table
   */
    public static void  buildRow(final XMWActivity activity,
                                  final XMWTableLayout table,
	                              String[] rowData,
				                  boolean header, String rowNo,
                                  final Form form,
                                  final DrateTorPost post,
                                  final XMWLinearLayout displayMapping,
                                  float weightArray[]) {
        // A row gets one cell per rowData entry. A non-null weightArray needs at least that many
        // entries; a null one gives every cell weight 1. Header rows are tagged "header", and data
        // rows are tagged with rowNo, which confirmDeleteRow uses with findViewWithTag.
        final XMWTableRow row=new XMWTableRow(activity);
        for(int i=0;i<rowData.length;i++) {
            final String rowTag=rowNo;
         TextView textView;
		 if(header) {
             textView=new XMWLabel(activity);
             textView.setTextColor(activity.getResources().getColor(R.color.header_body_color));
             row.setBackgroundResource(R.color.header_bg_color);
              row.setTag("header");
		}else {
             textView=new XMWTextView(activity);
             row.setTag(rowTag);
             row.setOnLongClickListener(new View.OnLongClickListener() {
                    // Returning false leaves the long press unconsumed.
                    public boolean onLongClick(View v) {
                            row.setError(null);
                            confirmDeleteRow(activity, table, post, form, rowTag, displayMapping);
                            return false;
                        }
                });	
		}
         textView.setMaxLines(3);
		 textView.setText(rowData[i]);
		 TableRow.LayoutParams params;
            if(weightArray==null) {
             // A width of 0 with a weight makes the cells share the row's width in proportion to
             // their weights; weights 1 and 2 give one third and two thirds.
             params=new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
            } else {
             params=new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,weightArray[i]);   
            }
		 params.bottomMargin = 1;
		 textView.setLayoutParams(params);
		 row.addView(textView);
	}
        table.addView(row);
    }
    
    /**
     * Returns false with nothing written when validation fails, and true otherwise. It returns
     * true even when the layout has no tableLayout, in which case only the data maps change.
     */
    public boolean
    addDocDetailAsRow(String formSequence, int rowNoOfTable,
                             DrateTorPost drateTorPost, XMWActivity mainActivity,
                             XMWLinearLayout mainLayout) {
        Form form = (Form)ClientVariable.getInstance(ClientVariable.currentModuleContext()).getDOT_FORM_MAP().get(formSequence);
        Log.v("Debug", "addDocDetailAsRow:: rowNoOfTable: "+rowNoOfTable);
        DrateTorPostUtil pUtil = new DrateTorPostUtil();
        boolean validateForm = pUtil.validateForm(form, mainActivity, mainLayout);
        if(!validateForm) {
            return false;
        } else {
            // The suffix, ":3" for row 3, gives the elementId:rowNo keys that populateDocDetailRow
            // reads and removeRowEntries deletes.
            pUtil.fillPostData(":"+rowNoOfTable, form, mainActivity, mainLayout, drateTorPost, null, null , true);
            XMWTableLayout table=(XMWTableLayout)mainLayout.findViewById(R.id.tableLayout);
            if(table!=null) {
                if(table.getChildCount()==0) {
                    //No records found. add the caption row before the data row
                    HashMap<String, FormElement> mapInner = form.getElements();
                    // getAddRowColumn lists the shown columns as element keys joined by "$". Each
                    // key must exist in the form's elements, or el is null and the loop throws.
                    ArrayList tempOrderedColumns = ViewUtils.splitString(form.getAddRowColumn(), "$");
                    String[] colStrArr = new String[tempOrderedColumns.size()];
                    float[] weightArray = new float[tempOrderedColumns.size()];
                    for(int count=0;count<tempOrderedColumns.size();count++) {
                                String columnKey = tempOrderedColumns.get(count).toString();
                                FormElement el=mapInner.get(columnKey);		
                                colStrArr[count] = el.getDisplayText();
                                weightArray[count]=columnWeight(el);
                    }
                    buildRow(mainActivity, table, colStrArr, true, "", null, null, mainLayout, weightArray);
                }
            }
            populateDocDetailRow(mainActivity, mainLayout, form, rowNoOfTable, drateTorPost);
        }
        return true;
    }

    /** A column's weight in the row: its length in percent of four, or 1 when it has none. */
    private static float columnWeight(FormElement el) {
        float weightSum=1.0f;
        try {
            // A length of "25" gives 0.25 × 4 = 1.0, and "50" gives 2.0. A missing or non-numeric
            // length throws here, so the default 1.0 is kept.
            weightSum =  (float) ((Integer.parseInt(el.getLength())/100.0) * 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weightSum;
    }

    public void populateDocDetailRow(XMWActivity mainActivity, XMWLinearLayout mainLayout, final Form form, int rowNo, DrateTorPost drateTorPost) {
        ArrayList value=new ArrayList();
        value.add(new Integer(rowNo));
        value.add(form.getFormId());

        ArrayList tempOrderedColumns = ViewUtils.splitString(form.getAddRowColumn(), "$");
        HashMap<String, FormElement> mapInner = form.getElements();
        String[] colStrArr = new String[tempOrderedColumns.size()];
        float[] weightArray = new float[tempOrderedColumns.size()];
        for(int count=0;count<tempOrderedColumns.size();count++) {
            String columnKey = tempOrderedColumns.get(count).toString();
            FormElement el=mapInner.get(columnKey);
            // A hidden element leaves its cell null, which the TextView shows as empty, so the row
            // still has one cell per column.
            if(el.isElementDisplay()) {
               colStrArr[count] =(String)drateTorPost.getDisplayData().get(el.getElementId()+":"+rowNo);
            }
            weightArray[count]=columnWeight(el);
        }
        XMWTableLayout table=(XMWTableLayout)mainLayout.findViewById(R.id.tableLayout);
        if(table!=null) {
            buildRow(mainActivity, table, colStrArr, false, ""+rowNo, form, drateTorPost, mainLayout, weightArray);
        }
        mainLayout.invalidate();
        // The tableName:rowNo marker records that the row exists, and the bare tableName entry
        // holds the number of the row added last, for example 3 after adding row 3.
        drateTorPost.getPostData().put(form.getTableName()+":"+rowNo, "row added");
        drateTorPost.getDisplayData().put(form.getTableName()+":"+rowNo, "row added For Display");
        drateTorPost.getPostData().put(form.getTableName(), new Integer(rowNo));
        drateTorPost.getDisplayData().put(form.getTableName(), new Integer(rowNo));
    }
}
