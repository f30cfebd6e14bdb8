/*
 * Contract for objects JsonCodec encodes as structure envelopes and rebuilds through registered
 * prototypes.
 */
package app.remote.codec;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonStruct {
	public int getTypeId();
	JSONObject toJson() throws JSONException;
	Object fromJson( JSONObject object);
}
