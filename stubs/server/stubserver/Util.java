// Part of the stand-in for the app's back-end server (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Small JSON, number and date helpers. */
final class Util {
	static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private Util() {}

	/** A field as text ("" when absent or null); arrays and objects as their JSON. */
	static String s(JsonElement o, String k) {
		if (o == null || !o.isJsonObject()) return "";
		JsonElement v = o.getAsJsonObject().get(k);
		return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
	}

	static JsonObject obj(JsonElement o, String k) {
		JsonElement v = o != null && o.isJsonObject() ? o.getAsJsonObject().get(k) : null;
		return v != null && v.isJsonObject() ? v.getAsJsonObject() : new JsonObject();
	}

	static JsonArray arr(JsonElement o, String k) {
		JsonElement v = o != null && o.isJsonObject() ? o.getAsJsonObject().get(k) : null;
		return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v.replace(",", "").trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Whole numbers without decimals, others with two. */
	static String fmt(double d) {
		return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : String.format("%.2f", d);
	}

	static String dmy(LocalDate d) {
		return d.format(DMY);
	}

	/** Parses d/M/yyyy (one or two digit day and month); null when it is not such a date. */
	static LocalDate date(String v) {
		String[] p = v == null ? new String[0] : v.trim().split("[/-]");
		try {
			return p.length == 3 ? LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[1]), Integer.parseInt(p[0])) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static JsonObject status(String status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("message", message);
		return o;
	}

	static JsonArray strings(Iterable<String> v) {
		JsonArray a = new JsonArray();
		for (String x : v) a.add(x);
		return a;
	}
}
