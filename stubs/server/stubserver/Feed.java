// Part of the stand-in for the app's back-end server (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The struct-envelope API: a ServiceCall (struct 0) in, a ServiceCall out, dispatched on CALL_NAME. */
final class Feed {
	private static final Set<String> OPEN = new HashSet<>(Arrays.asList("FOR_LOGIN", "FOR_UPDATE_APP_VERSION", "FOR_SEARCH_IGNORE_SESSION", "FOR_NOTIFY_DEVICE_DEREGISTER"));
	private static final String[] FORM = {"formId", "screenName", "screenDesc", "screenHeader", "screenMenuConfig", "formType", "formSubType", "adapterType", "submitAdapterId", "viewAdapterId", "extendedProperty"};
	private static final String[] FELEM = {"elementId", "elementPosition", "description", "displayText", "optional", "dataType", "length", "default", "isElementDisplay", "elementType", "isHistoryCache", "isElementDependOnOther", "dependedElementName", "dependedElementValue", "valueSetElementName", "format", "elementStyle", "masterValueMapping", "columnConfig", "extendedProperty", "isUseForward", "eventDetail", "readonly", "enableAll"};
	private static final String[] REPORT = {"reportId", "screenName", "screenHeader", "screenMenuConfig", "reportType", "reportPlaces", "adapterType", "viewAdapterId", "isDrilldown", "drilldownDetail", "extendedProperty"};
	private static final String[] RELEM = {"elementId", "elementPosition", "description", "displayText", "optional", "dataType", "length", "default", "isElementDisplay", "place", "valueDependOn", "elementType", "format", "elementStyle", "extendedProperty", "isUseForward", "dependedElementName", "dependedElementValue", "valueSetElementName"};

	/** A refused call: becomes STATUS FAIL with MESSAGE "ERROR_TYPE:t$ERROR_SUB_TYPE:s$ERROR_MSG:msg". */
	static final class Fail extends RuntimeException {
		final int type, sub;

		Fail(int type, int sub, String msg) {
			super(msg);
			this.type = type;
			this.sub = sub;
		}
	}

	private final StubServer srv;
	private final Store st;
	private final Query q;

	Feed(StubServer srv, Store st) {
		this.srv = srv;
		this.st = st;
		this.q = new Query(st);
	}

	/** Answers one posted ServiceCall envelope. */
	JsonElement handle(JsonElement body) {
		JsonObject call = Env.dec(body).getAsJsonObject();
		String name = Util.s(call, "CALL_NAME"), sid = Util.s(call, "DSERVICE_ID");
		JsonObject req = Util.obj(call, "REQUEST_DATA"), out = Env.struct(0);
		out.addProperty("DSERVICE_ID", sid);
		out.addProperty("CALL_NAME", Util.s(call, "CALL_NAME"));
		JsonElement echo = Util.obj(body, Env.DATA).get("REQUEST_DATA");
		if (echo != null && echo.isJsonObject()) out.add("REQUEST_DATA", Env.rawOf(echo.getAsJsonObject()));
		try {
			String uid = st.sessionUser(sid);
			if (uid == null && !OPEN.contains(name)) throw new Fail(3, 3, "Your session has expired. Please log in again.");
			JsonObject user = st.user(uid), post = Util.obj(req, "POST_DATA");
			JsonObject res;
			switch (name) {
				case "FOR_LOGIN": res = login(req, out); break;
				case "FOR_LOGOUT": res = logout(sid, uid, post); break;
				case "FOR_CHANGE_PASSWORD": res = changePassword(user, post); break;
				case "FOR_UPDATE_APP_VERSION": res = version(req); break;
				case "FOR_NOTIFY_DEVICE_REGISTER": res = register(uid, req); break;
				case "FOR_NOTIFY_DEVICE_DEREGISTER": res = submitted(st.devices.remove(Util.s(req, "DEVICE_REGISTER_ID")) != null ? "1" : "0", "Device deregistered", ""); break;
				case "FOR_REPORT": case "FOR_DISPLAY": res = report(user, req, post); break;
				case "FOR_SUBMIT": res = submit(user, req, post); break;
				case "FOR_SEARCH": case "FOR_SEARCH_IGNORE_SESSION": res = search(user, req, post); break;
				case "GET_CATEGORY_FROM_CATALOG": res = categories(req); break;
				case "GET_PRODUCTS": res = products(req); break;
				default: throw new Fail(1, 0, "Unknown call " + name);
			}
			out.addProperty("STATUS", "SUCCESS");
			out.addProperty("MESSAGE", "");
			out.add("RESPONSE_DATA", res);
		} catch (Fail f) {
			out.addProperty("STATUS", "FAIL");
			out.addProperty("MESSAGE", "ERROR_TYPE:" + f.type + "$ERROR_SUB_TYPE:" + f.sub + "$ERROR_MSG:" + f.getMessage());
		}
		return Env.enc(out);
	}

	private JsonObject login(JsonObject req, JsonObject out) {
		JsonObject u = st.user(Util.s(req, "USER_NAME")), r = Env.struct(2);
		String pw = Util.s(req, "PASSWORD");
		r.addProperty("PASS_STATE", "0");
		r.addProperty("MAX_DOC_NO", 0);
		r.addProperty("USER_LOGIN_STATUS", "0");
		if (!Util.s(req, "MODULE_ID").equals(Util.s(st.app(), "module"))) r.addProperty("USER_LOGIN_MSG", "Unknown module " + Util.s(req, "MODULE_ID"));
		else if (u != null && Util.s(u, "password").isEmpty()) r.addProperty("USER_LOGIN_MSG", "This Registry ID is not registered yet. Please sign up.");
		else if (u == null || !Util.s(u, "password").equals(pw)) r.addProperty("USER_LOGIN_MSG", "Invalid Registry ID or Password");
		if (r.has("USER_LOGIN_MSG")) return r;
		String id = Util.s(u, "id"), sid = "S-" + st.random(12), jwt = "jwt." + st.random(24);
		st.sessions.put(sid, new String[] {id, Long.toString(System.currentTimeMillis()), jwt});
		st.tokens.put(jwt, id);
		out.addProperty("DSERVICE_ID", sid);
		r.addProperty("USER_LOGIN_STATUS", "1");
		r.addProperty("USER_LOGIN_MSG", "Welcome " + Util.s(u, "name"));
		r.addProperty("PASS_STATE", Util.s(u, "passState"));
		r.addProperty("PASS_STATE_MSG", Util.s(u, "passState").equals("1") ? "Please change your password to continue" : "");
		r.add("MENU_DETAIL", menu(Util.obj(st.f("menu"), "menu"), st.roles(u), true));
		int max = 0;
		for (JsonElement s : st.submissions) if (Util.s(s, "user").equals(id)) max = Math.max(max, s.getAsJsonObject().get("max_doc_no").getAsInt());
		r.addProperty("MAX_DOC_NO", max);
		LocalDateTime now = LocalDateTime.now();
		JsonArray dt = new JsonArray();
		for (int v : new int[] {now.getYear(), now.getMonthValue() - 1, now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond()}) dt.add(v);
		r.add("SERVER_DATE_TIME", dt);
		r.addProperty("JWT_OAUTH_TOKEN", jwt);
		JsonObject dash = new JsonObject(), profile = new JsonObject(), mine = Env.struct(5), head = new JsonObject();
		JsonArray roles = new JsonArray();
		for (String role : st.roles(u)) {
			JsonObject o = new JsonObject();
			o.addProperty("rolename", role);
			roles.add(Env.rawOf(o));
		}
		dash.add("LEVEL_WISE_ROLES", roles);
		for (String k : new String[] {"name", "id", "email", "mobile"}) profile.addProperty(k.equals("name") ? "customer_name" : k, Util.s(u, k));
		dash.add("USER_PROFILE", profile);
		head.addProperty("E_CUSTOMER_NAME", Util.s(u, "name"));
		head.addProperty("E_REGISTRY_ID", id);
		mine.addProperty("VIEW_REPORT_ID", "mydetail");
		mine.add("HEADER_DATA", head);
		mine.add("TABLE_DATA", new JsonArray());
		dash.add("mydetail", mine);
		r.add("USER_DASHBOARD_DATA", dash);
		JsonObject master = Env.struct(3), md = Util.obj(srv.withBase(st.f("master")), "master"), dot = Env.struct(8), forms = new JsonObject(), reports = new JsonObject();
		md.addProperty("USER_NAME", Util.s(u, "name"));
		md.addProperty("USER_ID", id);
		master.add("MODULE_UPDATE_DETAIL", new JsonObject());
		master.add("MASTER_DATA_REFRESH", new JsonObject());
		master.add("MASTER_DATA", md);
		for (Map.Entry<String, JsonElement> f : Util.obj(srv.withBase(st.f("forms")), "forms").entrySet())
			forms.add(f.getKey(), struct(102, FORM, "formId", f.getKey(), f.getValue().getAsJsonObject(), "ELEMENTS", 103, FELEM));
		for (Map.Entry<String, JsonElement> f : Util.obj(st.f("reports"), "reports").entrySet())
			reports.add(f.getKey(), struct(105, REPORT, "reportId", f.getKey(), f.getValue().getAsJsonObject(), "reportElement", 106, RELEM));
		dot.add("DOT_FORMS", forms);
		dot.add("DOT_REPORTS", reports);
		master.add("DOT_CLIENT_XML_DATA", dot);
		r.add("CLIENT_MASTER_DETAIL", master);
		return r;
	}

	/** Menu entries the roles may see (entries with "roles" need one of them), each parent with CHILD_MENU_DETAIL. */
	private static JsonObject menu(JsonObject m, List<String> roles, boolean top) {
		JsonObject r = new JsonObject();
		for (Map.Entry<String, JsonElement> e : m.entrySet()) {
			JsonObject item = e.getValue().getAsJsonObject().deepCopy();
			List<String> need = Query.list(item, "roles");
			need.retainAll(roles);
			if (item.has("roles") && need.isEmpty()) continue;
			item.remove("roles");
			if (top) item.add("CHILD_MENU_DETAIL", menu(Util.obj(item, "CHILD_MENU_DETAIL"), roles, false));
			r.add(e.getKey(), item);
		}
		return r;
	}

	/** A form or report definition as a struct whose string fields are all present and whose elements are structs. */
	private static JsonObject struct(int id, String[] keys, String idKey, String idVal, JsonObject src, String elemKey, int elemId, String[] elemKeys) {
		JsonObject s = strings(id, keys, src);
		s.addProperty(idKey, idVal);
		JsonObject els = new JsonObject();
		int pos = 0;
		for (Map.Entry<String, JsonElement> e : Util.obj(src, elemKey).entrySet()) {
			JsonObject el = e.getValue().getAsJsonObject().deepCopy();
			el.addProperty("elementId", e.getKey());
			pos++;
			if (!el.has("elementPosition")) el.addProperty("elementPosition", Integer.toString(pos));
			for (String k : new String[] {"isElementDisplay:1", "readonly:0", "optional:0", "enableAll:0", "isUseForward:0"})
				if (!el.has(k.split(":")[0])) el.addProperty(k.split(":")[0], k.split(":")[1]);
			els.add(e.getKey(), strings(elemId, elemKeys, el));
		}
		s.add(elemKey, els);
		return s;
	}

	/** The keys as strings ("" when unset), but an unset length (a column width) and a key set to null (e.g. a label without style) stay absent, as the app reads them as null. */
	private static JsonObject strings(int id, String[] keys, JsonObject src) {
		JsonObject s = Env.struct(id);
		for (String k : keys) if (src.has(k) ? !src.get(k).isJsonNull() : !k.equals("length")) s.addProperty(k, Util.s(src, k));
		return s;
	}

	private JsonObject logout(String sid, String uid, JsonObject post) {
		String[] s = st.sessions.remove(sid);
		st.tokens.remove(s[2]);
		int n = 0;
		if (Util.s(post, "FOR_NOTIFY_DEVICE_DEREGISTER").equals("1"))
			for (Iterator<JsonObject> it = st.devices.values().iterator(); it.hasNext(); ) {
				JsonObject d = it.next();
				if (Util.s(d, "USER_ID").equalsIgnoreCase(uid) && (Util.s(post, "APP_ID").isEmpty() || Util.s(d, "APP_ID").equals(Util.s(post, "APP_ID")))) {
					it.remove();
					n++;
				}
			}
		JsonObject r = submitted("S", "You have been logged out successfully", "");
		r.getAsJsonObject("SUBMIT_RESPONSE_DATA").addProperty("DEVICES_DEREGISTERED", Integer.toString(n));
		return r;
	}

	private JsonObject changePassword(JsonObject u, JsonObject post) {
		String old = Util.s(post, "OLD_PASSWORD"), pw = Util.s(post, "NEW_PASSWORD");
		String err = !old.equals(Util.s(u, "password")) ? "Old password is incorrect"
				: pw.length() < 6 ? "New password must have at least 6 characters"
				: !pw.equals(Util.s(post, "CONFIRM_PASSWORD")) ? "New password and confirm password do not match"
				: pw.equals(old) ? "New password must differ from the old one" : null;
		if (err != null) return submitted("0", err, "");
		u.addProperty("password", pw);
		u.addProperty("passState", "0");
		return submitted("1", "Password changed successfully", "");
	}

	static JsonObject submitted(String status, String msg, String tracker) {
		JsonObject r = Env.struct(6);
		r.addProperty("TRACKER_NO", tracker);
		r.addProperty("SUBMIT_MESSAGE", msg);
		r.addProperty("SUBMIT_STATUS", status);
		r.add("SUBMIT_RESPONSE_DATA", new JsonObject());
		return r;
	}

	private JsonObject version(JsonObject req) {
		JsonObject v = Util.obj(Util.obj(srv.withBase(st.app()), "versions"), Util.s(req, "DEVICE_TYPE"));
		if (!v.has("major")) throw new Fail(1, 1, "No version information for " + Util.s(req, "DEVICE_TYPE"));
		int major = v.get("major").getAsInt(), appMajor = (int) Util.num(Util.s(req, "APP_VERSION").split("\\.")[0]);
		JsonObject r = Env.struct(200);
		r.addProperty("MAJOR_VERSION", major);
		r.addProperty("MINOR_VERSION", v.get("minor").getAsInt());
		r.addProperty("APP_DOWNLOAD_URL", Util.s(v, "url"));
		r.addProperty("FORCE_UPDATE", appMajor < major ? 1 : 0);
		return r;
	}

	private JsonObject register(String uid, JsonObject d) {
		if (Util.s(d, "DEVICE_REGISTER_ID").isEmpty()) throw new Fail(1, 2, "Device registration id is missing");
		if (!Util.s(d, "USER_ID").equalsIgnoreCase(uid)) throw new Fail(1, 2, "Device registration is for another user");
		JsonObject copy = d.deepCopy();
		copy.remove(Env.STRUCT);
		st.devices.put(Util.s(d, "DEVICE_REGISTER_ID"), copy);
		return submitted("1", "Device registered", "");
	}

	private JsonObject report(JsonObject user, JsonObject req, JsonObject post) {
		String id = Util.s(req, "ADAPTER_ID").isEmpty() ? Util.s(req, "DOC_ID") : Util.s(req, "ADAPTER_ID");
		JsonObject spec = q.spec("reports", id);
		if (spec == null) spec = q.spec("reports", id = Util.s(req, "DOC_ID"));
		if (spec == null) throw new Fail(1, 1, "Report " + id + " is not available");
		return srv.withBase(q.report(id, spec, post, user));
	}

	/** Stores a submitted form with a tracker number (one naming a stored TRACKER_NO of the user edits that record); a repeated MAX_DOC_NO of the same user gets the first answer. */
	private JsonObject submit(JsonObject user, JsonObject req, JsonObject post) {
		String uid = Util.s(user, "id"), doc = Util.s(req, "DOC_ID"), max = Util.s(req, "MAX_DOC_NO");
		for (JsonElement s : st.submissions)
			if (Util.s(s, "user").equals(uid) && Util.s(s, "doc_id").equals(doc) && Util.s(s, "max_doc_no").equals(max))
				return submitted("1", Util.s(s, "message"), Util.s(s, "tracker_no"));
		JsonObject form = Util.obj(Util.obj(st.f("forms"), "forms"), doc);
		for (Map.Entry<String, JsonElement> e : Util.obj(form, "ELEMENTS").entrySet()) {
			JsonObject el = e.getValue().getAsJsonObject();
			boolean input = !Arrays.asList("BUTTON", "LABEL", "SUB_HEADER").contains(Util.s(el, "elementType"));
			if (input && !Util.s(el, "optional").equals("1") && !Util.s(el, "isElementDisplay").equals("0") && Query.blank(Util.s(post, e.getKey())))
				return submitted("0", Util.s(el, "displayText") + " is required", "");
		}
		LocalDate from = Util.date(Util.s(post, "FROM_DATE")), to = Util.date(Util.s(post, "TO_DATE"));
		if (from != null && to != null && from.isAfter(to)) return submitted("0", "From Date must not be after To Date", "");
		for (JsonElement s : st.submissions)
			if (Util.s(s, "user").equals(uid) && !Util.s(post, "TRACKER_NO").isEmpty() && Util.s(s, "tracker_no").equals(Util.s(post, "TRACKER_NO"))) {
				for (Map.Entry<String, JsonElement> e : post.entrySet()) s.getAsJsonObject().addProperty(e.getKey().toLowerCase(), Util.s(post, e.getKey()));
				return submitted("1", Util.s(s, "tracker_no") + " updated", Util.s(s, "tracker_no"));
			}
		String tracker = st.next("TRK"), desc = Util.s(req, "DOC_DESC").isEmpty() ? doc : Util.s(req, "DOC_DESC");
		JsonObject row = new JsonObject();
		for (Map.Entry<String, JsonElement> e : post.entrySet()) row.addProperty(e.getKey().toLowerCase(), Util.s(post, e.getKey()));
		row.addProperty("user", uid);
		row.addProperty("doc_id", doc);
		row.addProperty("doc_desc", desc);
		row.addProperty("max_doc_no", (int) Util.num(max));
		row.addProperty("tracker_no", tracker);
		row.addProperty("date", Util.dmy(LocalDate.now()));
		row.addProperty("message", desc + " submitted successfully");
		st.submissions.add(row);
		return submitted("1", Util.s(row, "message"), tracker);
	}

	private JsonObject search(JsonObject user, JsonObject req, JsonObject post) {
		String id = Util.s(req, "DOC_ID").isEmpty() ? Util.s(req, "ADAPTER_ID") : Util.s(req, "DOC_ID");
		JsonObject spec = q.spec("searches", id);
		if (spec == null) spec = q.spec("searches", id = Util.s(req, "ADAPTER_ID"));
		if (spec != null) return q.search(spec, post, user);
		JsonObject master = Util.obj(Util.obj(st.f("master"), "master"), id);
		if (master.size() == 0) throw new Fail(1, 1, "Search " + id + " is not available");
		String text = Util.s(post, "SEARCH_TEXT").toLowerCase();
		List<List<String>> recs = new ArrayList<>();
		for (Map.Entry<String, JsonElement> e : master.entrySet())
			if ((e.getKey() + " " + Util.s(master, e.getKey())).toLowerCase().contains(text)) recs.add(Arrays.asList(e.getKey(), Util.s(master, e.getKey())));
		JsonArray heads = new JsonArray(), disp = new JsonArray();
		heads.add("CODE:Code");
		heads.add("NAME:Name");
		disp.add("NAME");
		return Query.searchResult(heads, "CODE", disp, recs);
	}

	/** A lob code named directly or through a customer account's business unit; null when neither. */
	private String lob(String v) {
		for (JsonElement c : Util.arr(st.f("products"), "categories")) if (Util.s(c, "lobCode").equalsIgnoreCase(v)) return Util.s(c, "lobCode");
		JsonObject[] a = st.account(v);
		return a == null ? null : Util.s(a[1], "bu_group");
	}

	private JsonObject categories(JsonObject req) {
		String lob = lob(Util.s(req, "BUSINESS_VERTICAL"));
		if (lob == null) lob = lob(Util.s(req, "CUSTOMER_NUMBER"));
		JsonArray list = new JsonArray();
		for (JsonElement c : Util.arr(st.f("products"), "categories"))
			if (lob == null || Util.s(c, "lobCode").equalsIgnoreCase(lob)) list.add(Env.rawOf(c.getAsJsonObject()));
		JsonObject r = Env.struct(302);
		r.addProperty("MODULE_ID", Util.s(st.app(), "module"));
		r.add("CATEGORY_LIST", list);
		return r;
	}

	private JsonObject products(JsonObject req) {
		String lob = lob(Util.s(req, "BUSINESS_VERTICAL"));
		String[][] keys = {{"PRIMARY_CATEGORY", "primaryCategory"}, {"PRIMARY_SUBCATEGORY", "primarySubCategory"}, {"SECONDARY_CATEGORY", "secondaryItemCategory"}, {"SECONDARY_SUBCATEGORY", "secondaryItemSubCategory"}};
		JsonArray list = new JsonArray();
		next:
		for (JsonElement p : Util.arr(st.f("products"), "items")) {
			if (lob != null && !Util.s(p, "lobCode").equalsIgnoreCase(lob)) continue;
			for (String[] k : keys)
				if (!Util.s(req, k[0]).isEmpty() && !Util.s(req, k[0]).equalsIgnoreCase(Util.s(p, k[1]))) continue next;
			list.add(Env.rawOf(p.getAsJsonObject()));
		}
		JsonObject r = Env.struct(303);
		r.addProperty("MODULE_ID", Util.s(st.app(), "module"));
		r.add("PRODUCT_LIST", list);
		return r;
	}
}
