/*
 * Sends a DrateTorPost form as a "FOR_REPORT" request and turns the reply message into listener
 * callbacks. The form and tag given to the constructor are passed back unchanged in every
 * callback, so a caller can tell which request a callback belongs to.
 */
package app.remote.codec;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;
import com.norbetix.xmw.constants.ClientConstants;
import com.norbetix.xmw.constants.XmwcsConstant;
import com.norbetix.xmw.customcomponents.XMWActivity;

/**
 * Posts a report form and returns a ReportPostResponse to the listener. The send methods differ
 * only in logging.
 */
public class ReportRequest {
	DrateTorPost form = null;
	String tag = "";
	ReportListener listener = null;

	public ReportRequest(DrateTorPost form, String tag, ReportListener listener) {
		this.form = form;
		this.tag = tag;
		this.listener = listener;
	}

	public void sendReport(final XMWActivity parent) {

		// new Handler() binds to the calling thread's Looper, so sendReport needs a thread that
		// has one, and handleMessage runs on it.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					// what == 1 means success with a StructBootstrap in obj; response data of any
					// other type triggers no callback.
					if (msg.what == 1) {
						StructBootstrap sb = (StructBootstrap) msg.obj;
						if (sb.getResponseData() instanceof ReportPostResponse) {
							ReportPostResponse rpr = (ReportPostResponse) sb
									.getResponseData();
							Log.e("XMWReportService",
									"reportPostResponse = " + tag
											+ "   " + rpr.toJson());
							if (listener != null)
								listener.postSuccess(form, tag, rpr);
						}
					} else {
						// Other what values fail, with the Message's toString text as the reason.
						if (listener != null)
							listener.postFailed(form, tag, msg.toString());
					}
				} catch (Exception e) {
					// A failed cast or an exception from postSuccess lands here and is reported
					// with its message, which may be null.
					if (listener != null)
						listener.postFailed(form, tag, e.getMessage());
				}
			}
		};
		ClientConstants.NETWORK_UTIL.sendRequest("FOR_REPORT", form,
				parent, XmwcsConstant.SERVICE_URL, handler);

	}
	
	/**
	 * Same handling as sendReport but without the log line.
	 */
	public void sendReportQuietly(final XMWActivity parent) {

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 1) {
						StructBootstrap sb = (StructBootstrap) msg.obj;
						if (sb.getResponseData() instanceof ReportPostResponse) {
							ReportPostResponse rpr = (ReportPostResponse) sb
									.getResponseData();
							if (listener != null)
								listener.postSuccess(form, tag, rpr);
						}
					} else {
						if (listener != null)
							listener.postFailed(form, tag, msg.toString());
					}
				} catch (Exception e) {
					if (listener != null)
						listener.postFailed(form, tag, e.getMessage());
				}
			}
		};
		ClientConstants.NETWORK_UTIL.sendRequest("FOR_REPORT", form,
				parent, XmwcsConstant.SERVICE_URL, handler);

	}

}
