/*
 * Customizes two columns of a horizontally scrolling item sales report. customRenderElement is
 * called per cell: column 0 shows the item code in bold above the description from column 1 of the
 * same row, and column 7 shows a download icon when it holds a path. Tapping the icon calls
 * downloadPdf, which joins the service base context with that path and hands the URL to an
 * external viewer.
 */
package com.norbetix.polycab.employee.fragments;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import app.report.ReportElement;

import com.norbetix.xmw.constants.XmwcsConstant;
import com.polycab.employee.R;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ItemWiseSalesReport extends ReportHorizontalScroll {

    /**
     * rowIndex indexes the filtered rows, matching the row passed to customRenderElement. Column 7
     * holds a path relative to SERVICE_URL_BASE_CONTEXT.
     */
    private void downloadPdf(int rowIndex) {
        List<String> invoiceRow = (List<String>) getFilteredTableRows().get(rowIndex);

        String filePath = invoiceRow.get(7); //  URL of the report
        String pdfURL = XmwcsConstant.SERVICE_URL_BASE_CONTEXT + filePath;

        // Open external PDF viewer
        try {
            Log.v(TAG, "downloadPdf(): pdfurl = " + pdfURL);
            Intent openBrowse = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfURL));
            activity.startActivity(openBrowse);
        } catch (Exception e) {
            // A failure to start the activity, such as no installed app being able to open the
            // URL, is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public void customRenderElement( ReportElement element, int row, int col, String data, FrameLayout layout )
    {
        Log.d(TAG, "ItemWiseSalesReport.customRenderElement() + rowIndex = " + row + ", colIndex = " + col);
        // Each cell view is tagged with its row index as a string, so row 4 gives "4". Any earlier
        // view with that tag in the layout is removed first, so re-rendering a cell does not stack
        // views.
        if(col == 0)
        {
            //<b>item_code</b><br>item_description
            String tagName = "" + row;
            ArrayList<String> rowValues = (ArrayList<String>) getFilteredTableRows().get(row);

            String invoiceDesc = rowValues.get(1);
            Log.d(TAG, "ItemWiseSalesReport.customRenderElement() + item Code = " + data);
            Log.d(TAG, "ItemWiseSalesReport.customRenderElement() + invoiceDesc = " + invoiceDesc);
            TextView existingView = (TextView) layout.findViewWithTag(tagName);
            if(existingView != null)
            {
                layout.removeView(existingView);
            }

            TextView myTextView = new TextView(activity);
            myTextView.setMinLines(2);
            myTextView.setHorizontallyScrolling(false);
            myTextView.setTag(tagName);
            // The code is wrapped in bold tags and followed by a line break and the description.
            // Two minimum lines leave room for both, and disabled horizontal scrolling lets long
            // text wrap.
            String itemDesc = "<b>" + data + "</b><br />" + invoiceDesc;
            myTextView.setText(Html.fromHtml(itemDesc));
            layout.addView(myTextView);
        }
        else if(col == 7)
        {
            String tagName = "" + row;
            ImageView existingView = (ImageView) layout.findViewWithTag(tagName);
            if(existingView != null)
            {
                layout.removeView(existingView);
            }

            // A null or empty path leaves the cell blank once the old icon is removed, so rows
            // without a document get no icon.
            if(data != null && data.length() > 0)
            {
                ImageView myDrawIcon = new ImageView(activity);
                myDrawIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.download));
                myDrawIcon.setTag(tagName);
                layout.addView(myDrawIcon);
                myDrawIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The listener captures the row parameter, so each icon opens its own
                        // row's path.
                        downloadPdf(row);
                    }
                    });
            }
        }
    }
}
