/*
 * Receives ReportRequest outcomes: the ReportPostResponse reply on success, a reason string on
 * failure.
 */
package app.remote.codec;

import com.norbetix.xmw.clientStruct.DrateTorPost;
import com.norbetix.xmw.clientStruct.ReportPostResponse;

public interface ReportListener {
	public void postSuccess(DrateTorPost response, String tag, ReportPostResponse result) ;
	public void postFailed(DrateTorPost resonse, String tag , String reason);
}
