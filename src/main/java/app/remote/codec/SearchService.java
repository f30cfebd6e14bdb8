/*
 * Posts a DrateTorPost form as a "FOR_SEARCH" request, returning the stored form and tag with each
 * listener callback.
 */
package app.remote.codec;

import android.os.Handler;
import android.os.Message;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;

/**
 * Sends the search form through sendRequest and reports to the listener from
 * the handler.
 */
public class SearchService {

	DrateTorPost form = null;
	String tag = "";
	SearchListener listener = null;
	public SearchService(DrateTorPost form, String tag, SearchListener listener){
		this.form = form;
		this.tag = tag;
		this.listener = listener;
	}
	
	public void send(XMWActivity activity)
	{
		// Created on the calling thread's Looper, so send must run on a thread with one; callbacks
		// arrive on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					// Success needs both what == 1 and response data that is a SearchRequest; any
					// other response type triggers no callback.
					if (message.what == 1) {
						StructBootstrap sb = (StructBootstrap) message.obj;
						if (sb.getResponseData() instanceof com.norbetix.xmw.clientStruct.SearchRequest) {
							com.norbetix.xmw.clientStruct.SearchRequest f = (com.norbetix.xmw.clientStruct.SearchRequest) sb.getResponseData();
							if (listener != null)
								listener.onResult(form, tag, f);
						}
					} else {
						if (listener != null)
							listener.postFailed(form, tag,message.toString());							
					}
				} catch (Exception e) {
					// A bad cast lands here and reports the exception message, which may be null.
					if (listener != null)
						listener.postFailed(form, tag,e.getMessage());						
				}
			}
		};
		ClientConstants.NETWORK_UTIL.sendRequest("FOR_SEARCH", form, activity, XmwcsConstant.SERVICE_URL, handler);		
	}

}
