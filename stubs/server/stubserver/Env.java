// Part of the stand-in for the app's back-end server (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Map;

/** Envelope codec of the app's struct protocol: {"OBJECT_ID":1..7,"OBJECT_DATA":..,"JSON_STRUCTURE_ID":id}. */
final class Env {
	static final String ID = "OBJECT_ID", DATA = "OBJECT_DATA", SID = "JSON_STRUCTURE_ID";
	/** Marker keys of plain trees given to enc: "$s" = struct id, "$raw" = emit the object as is. */
	static final String STRUCT = "$s", RAW = "$raw";

	private Env() {}

	/** Plain tree to envelopes: objects become maps (or structs with "$s"), arrays lists, scalars envelopes. */
	static JsonElement enc(JsonElement v) {
		if (v == null || v.isJsonNull()) return JsonNull.INSTANCE;
		JsonObject e = new JsonObject();
		if (v.isJsonPrimitive()) {
			JsonPrimitive p = v.getAsJsonPrimitive();
			e.addProperty(ID, p.isBoolean() ? 6 : p.isNumber() ? (p.getAsString().contains(".") ? 5 : 2) : 1);
			e.add(DATA, p);
			return e;
		}
		if (v.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : v.getAsJsonArray()) a.add(inner(x));
			e.addProperty(ID, 4);
			e.add(DATA, a);
			return e;
		}
		JsonObject o = v.getAsJsonObject();
		if (o.has(RAW)) return raw(o);
		JsonObject d = new JsonObject();
		for (Map.Entry<String, JsonElement> x : o.entrySet())
			if (!x.getKey().equals(STRUCT)) d.add(x.getKey(), inner(x.getValue()));
		if (o.has(STRUCT)) {
			e.addProperty(ID, 7);
			e.addProperty(SID, o.get(STRUCT).getAsInt());
		} else e.addProperty(ID, 3);
		e.add(DATA, d);
		return e;
	}

	/** Inside maps, lists and structs scalars stay raw and containers become envelopes. */
	private static JsonElement inner(JsonElement x) {
		return x == null || x.isJsonNull() || x.isJsonPrimitive() ? x : enc(x);
	}

	private static JsonObject raw(JsonObject o) {
		JsonObject r = o.deepCopy();
		r.remove(RAW);
		return r;
	}

	/** Envelopes to a plain tree; structs keep their id under "$s", raw objects stay as they are. */
	static JsonElement dec(JsonElement v) {
		if (v == null || !v.isJsonObject()) return v;
		JsonObject o = v.getAsJsonObject();
		if (!o.has(ID)) return o;
		int t = o.get(ID).getAsInt();
		JsonElement d = o.get(DATA);
		if (t == 4 && d != null && d.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : d.getAsJsonArray()) a.add(dec(x));
			return a;
		}
		if ((t == 3 || t == 7) && d != null && d.isJsonObject()) {
			JsonObject r = new JsonObject();
			if (t == 7) r.add(STRUCT, o.get(SID));
			for (Map.Entry<String, JsonElement> x : d.getAsJsonObject().entrySet()) r.add(x.getKey(), dec(x.getValue()));
			return r;
		}
		return d == null ? JsonNull.INSTANCE : d;
	}

	/** A plain struct object with the given id. */
	static JsonObject struct(int id) {
		JsonObject o = new JsonObject();
		o.addProperty(STRUCT, id);
		return o;
	}

	/** Marks a plain object to be sent without an envelope. */
	static JsonObject rawOf(JsonObject o) {
		JsonObject r = o.deepCopy();
		r.addProperty(RAW, true);
		return r;
	}
}
