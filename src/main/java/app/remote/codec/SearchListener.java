/*
 * Receives SearchService outcomes: the SearchRequest-typed reply on success, a reason string on
 * failure.
 */
package app.remote.codec;

import com.norbetix.xmw.clientStruct.DrateTorPost;

public interface SearchListener {
	public void onResult(DrateTorPost response, String tag, com.norbetix.xmw.clientStruct.SearchRequest result) ;
	public void postFailed(DrateTorPost resonse, String tag , String reason);

}
