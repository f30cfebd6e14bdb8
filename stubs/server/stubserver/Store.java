// Part of the stand-in for the app's back-end server (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Data files loaded into memory plus the state the server builds up (sessions, orders, uploads ...). */
final class Store {
	final Path dir;
	final Map<String, JsonObject> files = new HashMap<>();
	final Map<String, String[]> sessions = new HashMap<>(); // DSERVICE_ID -> {user, last-use millis, JWT}
	final Map<String, String> tokens = new HashMap<>(); // JWT -> user
	final Map<String, String> outbox = new HashMap<>(); // user -> last OTP / temporary password sent
	final Map<String, long[]> otps = new HashMap<>(); // user -> {otp, expiry millis, verified}
	final Map<String, JsonObject> devices = new HashMap<>(); // push token -> DeviceRegistration
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<String, Long> docJobs = new HashMap<>(); // document key -> time generation was asked
	final JsonArray submissions = new JsonArray(), orders = new JsonArray(), onboardings = new JsonArray(), consents = new JsonArray();
	private final SecureRandom rnd = new SecureRandom();
	private int seq = 1000;

	Store(Path dir) throws IOException {
		this.dir = dir;
		for (String n : new String[] {"app", "users", "customers", "menu", "forms", "reports", "queries", "master", "rows", "products", "spa", "chat"})
			try (Reader r = Files.newBufferedReader(dir.resolve(n + ".json"), StandardCharsets.UTF_8)) {
				files.put(n, JsonParser.parseReader(r).getAsJsonObject());
			}
	}

	JsonObject f(String name) {
		return files.get(name);
	}

	JsonObject app() {
		return f("app");
	}

	synchronized String next(String prefix) {
		return prefix + (++seq);
	}

	String random(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	int otp() {
		return 100000 + rnd.nextInt(900000);
	}

	/** The user record for a registry id or alias (case-insensitive, "@employee" suffixes ignored), or null. */
	JsonObject user(String id) {
		if (id == null) return null;
		int at = id.indexOf('@');
		String k = (at >= 0 ? id.substring(0, at) : id).trim();
		for (JsonElement u : f("users").getAsJsonArray("users"))
			if (Util.s(u, "id").equalsIgnoreCase(k) || !k.isEmpty() && Util.s(u, "alias").equalsIgnoreCase(k)) return u.getAsJsonObject();
		return null;
	}

	List<String> roles(JsonObject user) {
		List<String> r = new ArrayList<>();
		for (JsonElement e : user.getAsJsonArray("roles")) r.add(e.getAsString());
		return r;
	}

	/** The user of a live session, refreshing its idle timer; null when unknown or idle too long. */
	String sessionUser(String sid) {
		String[] s = sid == null ? null : sessions.get(sid);
		long now = System.currentTimeMillis();
		if (s == null) return null;
		if (now - Long.parseLong(s[1]) > app().get("sessionMinutes").getAsLong() * 60000L) {
			sessions.remove(sid);
			return null;
		}
		s[1] = Long.toString(now);
		return s[0];
	}

	JsonObject tokenUser(String jwt) {
		return jwt == null ? null : user(tokens.get(jwt));
	}

	/** Customers with the accounts a user may see (those matching every field of the user's scope); null user = all. */
	List<JsonObject> customers(JsonObject user) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonElement e : f("customers").getAsJsonArray("customers")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			JsonArray acc = new JsonArray();
			for (JsonElement a : c.getAsJsonArray("accounts"))
				if (user == null || inScope(user, flat(c, a.getAsJsonObject()))) acc.add(a);
			c.add("accounts", acc);
			if (acc.size() > 0) r.add(c);
		}
		return r;
	}

	boolean inScope(JsonObject user, JsonObject row) {
		JsonObject sc = user.getAsJsonObject("scope");
		for (Map.Entry<String, JsonElement> e : sc.entrySet())
			if (row.has(e.getKey()) && !Util.s(row, e.getKey()).equalsIgnoreCase(e.getValue().getAsString())) return false;
		return true;
	}

	/** The customer and account of a customer number, as {customer, account}, or null. */
	JsonObject[] account(String number) {
		for (JsonElement c : f("customers").getAsJsonArray("customers"))
			for (JsonElement a : c.getAsJsonObject().getAsJsonArray("accounts"))
				if (Util.s(a, "customer_number").equals(number)) return new JsonObject[] {c.getAsJsonObject(), a.getAsJsonObject()};
		return null;
	}

	/** A customer's fields (without its lists), with bu from the account when one is given. */
	static JsonObject flat(JsonObject c, JsonObject acct) {
		JsonObject r = new JsonObject();
		for (Map.Entry<String, JsonElement> e : c.entrySet())
			if (e.getValue().isJsonPrimitive()) r.add(e.getKey(), e.getValue());
		if (acct != null) r.addProperty("bu", Util.s(acct, "bu_group"));
		return r;
	}

	/** READY, PROCESSING or NONE for a generated document; asked documents become ready after app.docSeconds. */
	String docState(String key, boolean ready) {
		Long t = docJobs.get(key);
		if (ready || t != null && System.currentTimeMillis() - t >= app().get("docSeconds").getAsLong() * 1000L) return "READY";
		return t == null ? "NONE" : "PROCESSING";
	}

	/** Credit limit, exposure (outstanding plus open orders) of an account. */
	double[] exposure(String acct) {
		JsonObject[] a = account(acct);
		double out = 0;
		for (JsonObject r : table("outstanding")) if (Util.s(r, "customer_number").equals(acct)) out += Util.num(Util.s(r, "amount"));
		for (JsonElement o : orders)
			if (Util.s(o, "customer_number").equals(acct) && Util.s(o, "status").matches("AWAITING|CONFIRMED")) out += Util.num(Util.s(o, "total"));
		return new double[] {Util.num(Util.s(a[1], "limit")), out};
	}

	/** One row per customer account: customer fields, bu, customer_number and limit. */
	private JsonArray accounts() {
		JsonArray r = new JsonArray();
		for (JsonObject c : customers(null))
			for (JsonElement a : c.getAsJsonArray("accounts")) {
				JsonObject o = flat(c, a.getAsJsonObject());
				o.add("customer_number", a.getAsJsonObject().get("customer_number"));
				o.add("limit", a.getAsJsonObject().get("limit"));
				r.add(o);
			}
		return r;
	}

	/** Rows of a table joined with their customer fields and a dd/MM/yyyy "date" from the "day" offset. */
	List<JsonObject> table(String name) {
		JsonArray src = name.equals("orders") ? orders : name.equals("submissions") ? submissions : name.equals("spa") ? f("spa").getAsJsonArray("requests") : name.equals("chats") ? f("chat").getAsJsonArray("threads")
				: name.equals("items") ? f("products").getAsJsonArray("items") : name.equals("accounts") ? accounts() : f("rows").getAsJsonArray(name);
		List<JsonObject> r = new ArrayList<>();
		if (src == null) return r;
		for (JsonElement e : src) {
			JsonObject row = e.getAsJsonObject().deepCopy();
			JsonObject[] ca = row.has("customer_number") ? account(Util.s(row, "customer_number")) : null;
			if (ca != null)
				for (Map.Entry<String, JsonElement> x : flat(ca[0], ca[1]).entrySet())
					if (!row.has(x.getKey())) row.add(x.getKey(), x.getValue());
			if (row.has("day")) row.addProperty("date", Util.dmy(LocalDate.now().plusDays(row.get("day").getAsLong())));
			r.add(row);
		}
		return r;
	}
}
