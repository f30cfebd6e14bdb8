/*
 * Shows a report in which two columns get custom cells: column 15 holds a "View" link that asks
 * the server for a chat link and opens it, and column 16 holds a download icon that opens a PDF
 * URL built from the row. Row values are read by fixed positions from the table data in
 * reportPostResponse. The class registers itself as the ReportListener for the chat-link request,
 * so the reply arrives in postSuccess, which opens the returned link. Search is turned off when
 * the screen is created.
 */
package com.norbetix.polycab.employee.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import app.util.PreferenceStore;
import app.report.ReportElement;
import app.remote.codec.ReportListener;
import app.remote.codec.ReportRequest;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.polycab.employee.R;

import java.util.List;

@Keep
public class ChatHeadReport extends ReportHorizontalScroll implements ReportListener{

    /**
     * A failed chat-link request is dropped without any message to the user.
     */
    @Override
    public void postFailed(DrateTorPost postData, String outcome, String errorMessage)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setEnableSearch(false);
    }

    /**
     * The same container can be rendered again for a row, so any view already tagged with the row
     * index is removed before a new one is added; this prevents duplicate links or icons. Cells in
     * other columns keep the default rendering.
     */
    @Override
    public void customRenderElement(ReportElement recdElement, int rowIndex, int columnIndex, String cellValue, FrameLayout containerLayout)
    {
        Log.d(TAG, "ChatHeadReport.customRenderElement() + rowIndex = " + rowIndex + ", colIndex = " + columnIndex);

        if(columnIndex == 15) // chat link column
        {
            // The tag is the row index as text, so row 3 gets the tag "3".
            String viewTag = "" + rowIndex;
            TextView viewLinkView = (TextView)containerLayout.findViewWithTag(viewTag);
            if (viewLinkView != null)
            {
                containerLayout.removeView(viewLinkView);
            }

            viewLinkView = new TextView(activity);
            viewLinkView.setTag(viewTag);
            viewLinkView.setText("View");
            viewLinkView.setTypeface(viewLinkView.getTypeface(), Typeface.BOLD);
            viewLinkView.setPaintFlags(viewLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            viewLinkView.setGravity(Gravity.CENTER);
            containerLayout.addView(viewLinkView);

            viewLinkView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    getLinkAndLaunch(rowIndex);
                }
            });
        }
        else if (columnIndex == 16) // pdf column
        {
            String viewTag = "" + rowIndex;
            ImageView pdfImageView = (ImageView)containerLayout.findViewWithTag(viewTag);
            if (pdfImageView != null)
            {
                containerLayout.removeView(pdfImageView);
            }

            pdfImageView = new ImageView(activity);
            pdfImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.download));
            pdfImageView.setTag(viewTag);
            containerLayout.addView(pdfImageView);

            pdfImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    downloadPdf(rowIndex);
                }
            });
        }
    }

    /**
     * Sends row positions 2, 5 and 17 as FROM, TO and THREAD_ID to the DR_XMW_CHAT_LINK adapter.
     * The reply comes back to postSuccess with that same outcome string.
     */
    private void getLinkAndLaunch(int rowIndex)
    {
        List<String> recdRowList = (List<String>) reportPostResponse.getTableData().get(rowIndex);
        DrateTorPost request = new DrateTorPost();
        request.setModuleId("xmwpolycab");
        request.setAdapterId("DR_XMW_CHAT_LINK");
        request.setAdapterType("CLASSLOADER");

        request.getPostData().put("FROM", recdRowList.get(2));
        request.getPostData().put("TO", recdRowList.get(5));
        request.getPostData().put("THREAD_ID", recdRowList.get(17));

        ReportRequest formRequest = new ReportRequest(request, "DR_XMW_CHAT_LINK", this);
        formRequest.sendReport(activity);
    }

    /**
     * Row positions 17, 7, 2 and 5 become the threadid, spaNo, from and to query parameters. Each
     * is escaped with Uri.encode, so a value of "a b" is sent as "a%20b", while the auth token is
     * appended as it is. The ACTION_VIEW intent passes the URL to whichever app handles it, and a
     * failure to start one is caught and logged.
     */
    private void downloadPdf(int rowIndex)
    {
        List<String> recdRowList = (List<String>) reportPostResponse.getTableData().get(rowIndex);
        String threadId = String.valueOf(recdRowList.get(17));
        String spaNo = String.valueOf(recdRowList.get(7));
        String fromActorName = String.valueOf(recdRowList.get(2));
        String toActorName = String.valueOf(recdRowList.get(5));
        String authToken = PreferenceStore.getInstance().getAuthToken(activity);

        String pdfUrl = XmwcsConstant.SERVICE_URL_BASE_CONTEXT + "/chatpdf?threadid=" + Uri.encode(threadId) + "&spaNo=" + Uri.encode(spaNo) + "&from=" + Uri.encode(fromActorName) + "&to=" + Uri.encode(toActorName) + "&authToken=" + authToken;

        try
        {
            Log.v(TAG, "downloadPdf(): threadId = " + threadId);
            Intent launchAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
            activity.startActivity(launchAppIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void postSuccess(DrateTorPost drateTorPost, String outcome, ReportPostResponse reportPostResponse)
    {
        // Only the chat-link reply is handled here. If the header data is missing nothing happens;
        // otherwise its CHAT_LINK value is opened with ACTION_VIEW.
        if (outcome.equals("DR_XMW_CHAT_LINK"))
        {
            if (reportPostResponse.getHeaderData() != null)
            {
                String chatLInk = (String)reportPostResponse.getHeaderData().get("CHAT_LINK");
                try
                {
                    Log.v(TAG, "chatLInk = " + chatLInk);
                    Intent launchAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(chatLInk));
                    activity.startActivity(launchAppIntent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
