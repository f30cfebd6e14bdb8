// Part of the stand-in for the app's back-end server (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The opcode API: POST {"opcode", "authToken", "data", ...} -> {"status", "message", ...}. */
final class Opcodes {
	private static final Set<String> OPEN = new HashSet<>(Arrays.asList("execute_forgetpassword", "userexist", "genertedotp", "verifyotp", "setpassword", "termsandcondition", "acceptterms"));
	private final StubServer srv;
	private final Store st;

	Opcodes(StubServer srv, Store st) {
		this.srv = srv;
		this.st = st;
	}

	JsonObject handle(JsonObject b) {
		String op = Util.s(b, "opcode");
		JsonObject d = Util.obj(b, "data"), u = st.tokenUser(Util.s(b, "authToken"));
		if (!OPEN.contains(op) && u == null) return Util.status("ERROR", "Your session has expired. Please log in again.");
		switch (op) {
			case "execute_forgetpassword": return forgot(st.user(Util.s(d, "employee_number")));
			case "userexist": return exists(st.user(Util.s(d, "registry_id")));
			case "genertedotp": return otp(st.user(Util.s(d, "registry_id")));
			case "verifyotp": return verify(st.user(Util.s(d, "registry_id")), Util.s(d, "pinotp"));
			case "setpassword": return setPassword(st.user(Util.s(d, "registry_id")), Util.s(d, "password"));
			case "termsandcondition": return terms();
			case "acceptterms": return accept(d);
			case "role_based_registry_ids_accounts": return accounts(u);
			case "POPUP_VALUE_FETCH": return popups(b);
			case "checkOverdueBlock": return overdue(u, Util.s(d, "USERNAME"));
			case "checkAvailableLimitBlock": return limit(u, Util.s(d, "ACCOUNT_NUMBER").isEmpty() ? Util.s(b, "ACCOUNT_NUMBER") : Util.s(d, "ACCOUNT_NUMBER"));
			case "createSalesOrder": return createOrder(u, Util.obj(d, "pc_so_header"), Util.arr(d, "pc_so_line_items"));
			case "statusSalesOrder": return orderStatus(u, Util.s(d, "TRACKER_ID"), Util.s(d, "ACCOUNT_NUMBER"));
			case "reConfirmation": return reconfirm(u, d);
			case "customer_onboard": return onboard(u, d);
			case "cob2_pan_already_exists": return pan(Util.s(b, "customerpan").isEmpty() ? Util.s(d, "customerpan") : Util.s(b, "customerpan"));
			case "SPA_REQUEST_DETAIL": return spaDetail(u, Util.s(b, "SPAHREFID").isEmpty() ? Util.s(d, "SPAHREFID") : Util.s(b, "SPAHREFID"));
			case "SPA_REQUEST_APPROVE": return spaApprove(u, Util.s(b, "status"), d);
			case "vehicleTracker": return vehicle(Util.s(d, "vehiclenumber"));
			case "cn_checkStatus": case "cn_regenerate": return creditNote(u, op.equals("cn_regenerate"), d);
			default: return Util.status("ERROR", "Unknown opcode " + op);
		}
	}

	private JsonObject forgot(JsonObject u) {
		if (u == null || Util.s(u, "password").isEmpty()) return Util.status("ERROR", "This employee number is not registered");
		String temp = "T" + st.otp();
		u.addProperty("password", temp);
		u.addProperty("passState", "1");
		st.outbox.put(Util.s(u, "id"), temp);
		String mail = Util.s(u, "email");
		return Util.status("SUCCESS", "A temporary password has been sent to " + mail.charAt(0) + "***" + mail.substring(mail.indexOf('@')));
	}

	private JsonObject exists(JsonObject u) {
		if (u == null) return Util.status("ERROR", "Registry ID not found");
		return Util.s(u, "password").isEmpty() ? Util.status("ERROR", "Registry ID is not registered yet") : Util.status("SUCCESS", "This Registry ID is already registered. Please log in.");
	}

	private JsonObject otp(JsonObject u) {
		if (u == null) return Util.status("ERROR", "Registry ID not found");
		int code = st.otp();
		st.otps.put(Util.s(u, "id"), new long[] {code, System.currentTimeMillis() + st.app().get("otpMinutes").getAsLong() * 60000L, 0});
		st.outbox.put(Util.s(u, "id"), Integer.toString(code));
		String m = Util.s(u, "mobile");
		return Util.status("SUCCESS", "OTP sent to the mobile number ending " + m.substring(Math.max(0, m.length() - 4)));
	}

	private JsonObject verify(JsonObject u, String pin) {
		long[] o = u == null ? null : st.otps.get(Util.s(u, "id"));
		if (o == null) return Util.status("ERROR", "Please request an OTP first");
		if (System.currentTimeMillis() > o[1]) return Util.status("ERROR", "The OTP has expired. Please request a new one.");
		if (!Long.toString(o[0]).equals(pin.trim())) return Util.status("ERROR", "Invalid OTP");
		o[2] = 1;
		return Util.status("SUCCESS", "OTP verified");
	}

	private JsonObject setPassword(JsonObject u, String pw) {
		long[] o = u == null ? null : st.otps.get(Util.s(u, "id"));
		if (o == null || o[2] != 1) return Util.status("ERROR", "Please verify the OTP first");
		if (pw.length() < 6) return Util.status("ERROR", "Password must have at least 6 characters");
		st.otps.remove(Util.s(u, "id"));
		u.addProperty("password", pw);
		u.addProperty("passState", "0");
		return Util.status("SUCCESS", "Password set successfully");
	}

	private JsonObject terms() {
		JsonObject r = Util.status("SUCCESS", "");
		JsonArray a = new JsonArray();
		for (JsonElement t : Util.arr(st.app(), "terms")) {
			JsonObject o = t.getAsJsonObject().deepCopy();
			o.remove("text");
			o.addProperty("urls", srv.baseUrl() + "/terms?lang=" + Util.s(t, "languages_type"));
			a.add(o);
		}
		r.add("responseData", a);
		return r;
	}

	private JsonObject accept(JsonObject d) {
		JsonObject u = st.user(Util.s(d, "registryid"));
		if (u == null || Util.s(u, "password").isEmpty()) return Util.status("ERROR", "Registry ID is not registered");
		if (!Util.s(d, "agree").equals("1")) return Util.status("ERROR", "The terms and conditions were not accepted");
		for (JsonElement t : Util.arr(st.app(), "terms"))
			if (Util.s(t, "languages_type").equals(Util.s(d, "language")) && Util.s(t, "version").equals(Util.s(d, "version"))) {
				JsonObject c = d.deepCopy();
				c.addProperty("date", Util.dmy(LocalDate.now()));
				st.consents.add(c);
				return Util.status("SUCCESS", "Thank you for accepting the terms and conditions");
			}
		return Util.status("ERROR", "These terms and conditions are out of date. Please reload them.");
	}

	private JsonObject accounts(JsonObject u) {
		JsonObject r = Util.status("SUCCESS", "");
		r.add("customers", customers(st.customers(u)));
		r.add("customers_unfiltered", customers(st.customers(null)));
		return r;
	}

	private static JsonArray customers(List<JsonObject> cs) {
		JsonArray a = new JsonArray();
		for (JsonObject c : cs) {
			JsonObject o = new JsonObject();
			JsonArray acc = new JsonArray();
			o.addProperty("registry_id", Util.s(c, "registry_id"));
			o.addProperty("customer_name", Util.s(c, "customer_name"));
			for (JsonElement x : c.getAsJsonArray("accounts")) {
				JsonObject y = new JsonObject();
				y.addProperty("customer_number", Util.s(x, "customer_number"));
				y.addProperty("bu_group", Util.s(x, "bu_group"));
				acc.add(y);
			}
			o.add("accounts", acc);
			a.add(o);
		}
		return a;
	}

	private JsonObject popups(JsonObject b) {
		JsonArray a = new JsonArray();
		for (JsonElement p : Util.arr(st.app(), "popups")) {
			JsonObject o = p.getAsJsonObject().deepCopy();
			int days = o.remove("validDays").getAsInt();
			if (days < 0 || !Util.s(b, "pct_business_rule").isEmpty() && !Util.s(o, "pct_business_rule").equalsIgnoreCase(Util.s(b, "pct_business_rule"))) continue;
			o.addProperty("pct_valid_till", LocalDate.now().plusDays(days) + " 00:00:00");
			a.add(o);
		}
		JsonObject r = Util.status("SUCCESS", "");
		r.add("data", a);
		return r;
	}

	/** The customer (registry id) if the user may see it, else null. */
	private JsonObject customer(JsonObject u, String reg) {
		for (JsonObject c : st.customers(u)) if (Util.s(c, "registry_id").equalsIgnoreCase(reg)) return c;
		return null;
	}

	private JsonObject overdue(JsonObject u, String reg) {
		if (customer(u, reg) == null) return Util.status("ERROR", "Registry ID " + reg + " is not in your territory");
		int days = st.app().get("overdueBlockDays").getAsInt();
		double due = 0;
		for (JsonObject r : st.table("outstanding"))
			if (Util.s(r, "registry_id").equalsIgnoreCase(reg) && Util.num(Util.s(r, "days_overdue")) > days) due += Util.num(Util.s(r, "overdue"));
		return due > 0 ? Util.status("ERROR", "Order booking is blocked: " + Util.fmt(due) + " is overdue by more than " + days + " days")
				: Util.status("SUCCESS", "No overdue block");
	}

	private JsonObject limit(JsonObject u, String acct) {
		JsonObject[] a = st.account(acct);
		if (a == null || customer(u, Util.s(a[0], "registry_id")) == null) return Util.status("ERROR", "Account " + acct + " is not in your territory");
		double[] e = st.exposure(acct);
		return e[0] - e[1] <= 0 ? Util.status("ERROR", "Credit limit exhausted: limit " + Util.fmt(e[0]) + ", exposure " + Util.fmt(e[1]))
				: Util.status("SUCCESS", "Available limit: " + Util.fmt(e[0] - e[1]));
	}

	private JsonObject createOrder(JsonObject u, JsonObject h, JsonArray items) {
		String acct = Util.s(h, "ACCOUNT_NUMBER"), reg = Util.s(h, "USERNAME");
		JsonObject[] a = st.account(acct);
		if (a == null || !Util.s(a[0], "registry_id").equalsIgnoreCase(reg)) return Util.status("ERROR", "Account " + acct + " does not belong to " + reg);
		if (customer(u, reg) == null) return Util.status("ERROR", "Registry ID " + reg + " is not in your territory");
		if (items.size() == 0) return Util.status("ERROR", "Please add at least one item");
		boolean spa = Util.s(h, "IS_SPA").equalsIgnoreCase("YES");
		double tax = st.app().get("taxPercent").getAsDouble(), disc = Util.num(Util.s(a[1], "discount")), sum = 0, taxSum = 0;
		JsonArray lines = new JsonArray();
		for (JsonElement l : items) {
			JsonObject p = null;
			for (JsonElement i : Util.arr(st.f("products"), "items"))
				if (Util.s(i, "inventoryItemId").equals(Util.s(l, "INVENTORY_ITEM_ID")) || Util.s(i, "itemNo").equals(Util.s(l, "ITEM_CODE"))) p = i.getAsJsonObject();
			double qty = Util.num(Util.s(l, "QTY")), pack = Util.num(Util.s(p, "packSize")), list = Util.num(Util.s(p, "price"));
			if (p == null) return Util.status("ERROR", "Unknown item " + Util.s(l, "ITEM_CODE"));
			if (qty <= 0 || pack > 0 && qty % pack != 0) return Util.status("ERROR", "Quantity of " + Util.s(p, "itemNo") + " must be a positive multiple of " + Util.fmt(Math.max(pack, 1)));
			double unit = spa ? Util.num(Util.s(l, "USER_PRICE")) : Math.round(list * (100 - disc)) / 100.0, amt = unit * qty, t = Math.round(amt * tax) / 100.0;
			if (unit <= 0) return Util.status("ERROR", "Please enter a price for " + Util.s(p, "itemNo"));
			JsonObject o = new JsonObject();
			o.addProperty("ORDERED_ITEM", Util.s(p, "itemNo"));
			o.addProperty("DESCRIPTION", Util.s(p, "shortDesc"));
			o.addProperty("QUANTITY", Util.fmt(qty));
			o.addProperty("STATUS_FLAG", "S");
			o.addProperty("LIST_PRICE", Util.fmt(list));
			o.addProperty("UNIT_SELLING_PRICE", Util.fmt(unit));
			o.addProperty("LINE_AMOUNT", Util.fmt(amt));
			o.addProperty("LINE_TAX_AMOUNT", Util.fmt(t));
			o.addProperty("TOT_LINE_AMOUNT", Util.fmt(amt + t));
			o.addProperty("PERCENT_DISCOUNT", spa ? Util.fmt(Math.round((1 - unit / list) * 10000) / 100.0) : Util.fmt(disc));
			o.addProperty(spa ? "SPA_UNIT_PRICE" : "ISCODE", spa ? Util.fmt(unit) : Util.s(p, "itemNo"));
			lines.add(o);
			sum += amt;
			taxSum += t;
		}
		JsonObject tot = new JsonObject();
		tot.addProperty("LINE_AMOUNT", Util.fmt(sum));
		tot.addProperty("LINE_TAX_AMOUNT", Util.fmt(taxSum));
		tot.addProperty("TOT_LINE_AMOUNT", Util.fmt(sum + taxSum));
		lines.add(tot);
		double[] e = st.exposure(acct);
		boolean hold = e[1] + sum + taxSum > e[0];
		JsonObject o = new JsonObject();
		String tracker = st.next("");
		o.addProperty("system_number", tracker);
		o.addProperty("order_number", "SO" + tracker);
		o.addProperty("registry_id", Util.s(a[0], "registry_id"));
		o.addProperty("customer_number", acct);
		o.addProperty("customer_account", acct);
		o.addProperty("business_vertical", Util.s(a[1], "bu_group"));
		for (String k : new String[] {"BILL_TO", "SHIP_TO", "DELIVERY_DATE"}) o.addProperty(k.toLowerCase(), Util.s(h, k));
		o.addProperty("bill_to_address", site(Util.s(h, "BILL_TO")));
		o.addProperty("ship_to_address", site(Util.s(h, "SHIP_TO")));
		o.addProperty("customer_po", Util.s(h, "PURCHASE_NUMBER"));
		o.addProperty("date", Util.dmy(LocalDate.now()));
		o.addProperty("order_type", spa ? "SPA Order" : "Standard Order");
		o.addProperty("spa_attachment_id", Util.s(h, "spa_attachment_id"));
		o.addProperty("total", Util.fmt(sum + taxSum));
		o.addProperty("status", hold ? "HOLD" : "AWAITING");
		o.addProperty("status_flag", hold ? "H" : "S");
		o.addProperty("error_message", hold ? "Credit limit " + Util.fmt(e[0]) + " exposure " + Util.fmt(e[1]) + " order " + Util.fmt(sum + taxSum) + " exceeds by " + Util.fmt(e[1] + sum + taxSum - e[0]) : "");
		o.addProperty("user", Util.s(u, "id"));
		o.add("lines", lines);
		st.orders.add(o);
		JsonObject r = Util.status("SUCCESS", "Order received");
		r.addProperty("TRACKER_ID", tracker);
		return r;
	}

	private String site(String code) {
		for (JsonObject s : st.table("sites")) if (Util.s(s, "code").equals(code)) return Util.s(s, "name") + ", " + Util.s(s, "address");
		return "";
	}

	private JsonObject order(JsonObject u, String tracker, String acct) {
		for (JsonElement o : st.orders)
			if (Util.s(o, "system_number").equals(tracker) && (acct.isEmpty() || Util.s(o, "customer_number").equals(acct)) && customer(u, Util.s(o, "registry_id")) != null)
				return o.getAsJsonObject();
		return null;
	}

	private JsonObject orderStatus(JsonObject u, String tracker, String acct) {
		JsonObject o = order(u, tracker, acct), h = new JsonObject();
		if (o == null) return Util.status("ERROR", "Order " + tracker + " not found");
		String[][] keys = {{"STATUS_FLAG", "status_flag"}, {"TRACKER_ID", "system_number"}, {"ORDER_NUMBER", "order_number"}, {"CUSTOMER_PO", "customer_po"}, {"PO_DATE", "date"},
				{"ERROR_MESSAGE", "error_message"}, {"BILL_TO_SITE", "bill_to_address"}, {"SHIP_TO_SITE", "ship_to_address"}, {"USERNAME", "registry_id"}, {"ACCOUNT_NUMBER", "customer_number"}, {"ORDER_TYPE", "order_type"}, {"ORDER_STATUS", "status"}};
		for (String[] k : keys) h.addProperty(k[0], Util.s(o, k[1]));
		JsonObject r = Util.status("SUCCESS", Util.s(o, "error_message"));
		r.add("so_header", h);
		r.add("so_lines", o.get("lines"));
		return r;
	}

	private JsonObject reconfirm(JsonObject u, JsonObject d) {
		JsonObject o = order(u, Util.s(d, "tracker_id"), Util.s(d, "account_number"));
		if (o == null) return Util.status("ERROR", "Order " + Util.s(d, "tracker_id") + " not found");
		if (!Util.s(o, "status").equals("AWAITING")) return Util.status("ERROR", "Order " + Util.s(o, "order_number") + " is already " + Util.s(o, "status").toLowerCase());
		boolean ok = Util.s(d, "confirmation_flag").toLowerCase().contains("confirm");
		o.addProperty("status", ok ? "CONFIRMED" : "CANCELLED");
		return Util.status("SUCCESS", "Order " + Util.s(o, "order_number") + (ok ? " confirmed" : " cancelled"));
	}

	private JsonObject onboard(JsonObject u, JsonObject d) {
		String pan = Util.s(d, "customerPAN").toUpperCase(), err = !pan.matches("[A-Z]{5}[0-9]{4}[A-Z]") ? "Please enter a valid PAN"
				: Util.s(d, "companyName").trim().isEmpty() || Util.s(d, "fisrtName").trim().isEmpty() ? "Company name and first name are required"
				: !Util.s(d, "mobileNumber").matches("[0-9]{10}") ? "Please enter a valid 10 digit mobile number"
				: !Util.s(d, "copEmail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Please enter a valid e-mail address"
				: pan(pan).get("panstatus").getAsInt() == 1 ? "Pan number already exists" : null;
		if (err != null) return Util.status("ERROR", err);
		JsonObject o = d.deepCopy();
		String ref = st.next("COB");
		o.addProperty("reference", ref);
		o.addProperty("customerPAN", pan);
		o.addProperty("initiatedBy", Util.s(u, "id"));
		st.onboardings.add(o);
		return Util.status("SUCCESS", "Customer onboarding initiated with reference " + ref + ". A link has been sent to " + Util.s(d, "copEmail"));
	}

	private JsonObject pan(String pan) {
		JsonArray a = new JsonArray();
		for (JsonObject c : st.customers(null))
			if (Util.s(c, "pan").equalsIgnoreCase(pan))
				for (JsonElement x : c.getAsJsonArray("accounts")) {
					JsonObject o = new JsonObject();
					o.addProperty("businessVertical", Util.s(x, "bu_group"));
					o.addProperty("customerName", Util.s(c, "customer_name"));
					o.addProperty("customerNumber", Util.s(x, "customer_number"));
					o.addProperty("customerPanNo", Util.s(c, "pan"));
					o.addProperty("registryId", Util.s(c, "registry_id"));
					a.add(o);
				}
		boolean pending = false;
		for (JsonElement o : st.onboardings) pending |= Util.s(o, "customerPAN").equalsIgnoreCase(pan);
		boolean found = a.size() > 0 || pending;
		JsonObject r = Util.status("SUCCESS", found ? "Pan number already exists" : "Pan number is available");
		r.addProperty("panstatus", found ? 1 : 0);
		r.add("data", a);
		return r;
	}

	private JsonObject spa(JsonObject u, String id) {
		for (JsonElement s : st.f("spa").getAsJsonArray("requests")) {
			JsonObject[] a = st.account(Util.s(s, "customer_number"));
			if (Util.s(s, "spahrefid").equals(id) && a != null && customer(u, Util.s(a[0], "registry_id")) != null) return s.getAsJsonObject();
		}
		return null;
	}

	private JsonObject spaDetail(JsonObject u, String id) {
		JsonObject s = spa(u, id);
		if (s == null) return Util.status("ERROR", "SPA request " + id + " not found");
		JsonObject r = Util.status("SUCCESS", "");
		r.addProperty("SPAHREFID", s.get("spahrefid").getAsInt());
		r.add("data", s);
		return r;
	}

	private JsonObject spaApprove(JsonObject u, String status, JsonObject d) {
		JsonObject s = spa(u, Util.s(d, "spahrefId"));
		if (s == null) return Util.status("ERROR", "SPA request " + Util.s(d, "spahrefId") + " not found");
		if (!Util.s(s, "status").equals("Pending")) return Util.status("ERROR", "SPA request " + Util.s(d, "spahrefId") + " is already " + Util.s(s, "status").toLowerCase());
		if (!status.matches("approved|rejected")) return Util.status("ERROR", "Unknown decision " + status);
		for (JsonElement l : Util.arr(d, "spaLines")) {
			JsonObject line = null;
			for (JsonElement x : Util.arr(s, "spalines")) if (Util.s(x, "spalrefid").equals(Util.s(l, "spalrefId"))) line = x.getAsJsonObject();
			if (line == null) return Util.status("ERROR", "SPA line " + Util.s(l, "spalrefId") + " not found");
			line.addProperty("SpaApprovedValue", Util.s(l, "approvedValue"));
			line.addProperty("spaapproved", Util.num(Util.s(l, "approvedValue")));
		}
		s.addProperty("status", status.equals("approved") ? "Approved" : "Rejected");
		s.addProperty("approvedBy", Util.s(d, "approvedBy"));
		s.addProperty("approvedDate", Util.dmy(LocalDate.now()));
		for (String[] k : new String[][] {{"approverRemark", "approverRemarks"}, {"approverRemarks2", "approverRemarks2"}, {"approverRemarks3", "approverRemarks3"}, {"lmeCopper", "lmeCopper"}, {"usdInr", "usdInr"}, {"spa_payment_terms", "spa_payment_terms"}})
			if (d.has(k[1])) s.addProperty(k[0], Util.s(d, k[1]));
		return Util.status("SUCCESS", "SPA request " + Util.s(s, "spahrefid") + " " + status);
	}

	private JsonObject vehicle(String no) {
		JsonObject last = null;
		for (JsonObject v : st.table("vehicles"))
			if (Util.s(v, "vehicle").replace(" ", "").equalsIgnoreCase(no.replace(" ", "")) && (last == null || Util.num(Util.s(v, "day")) >= Util.num(Util.s(last, "day")))) last = v;
		if (last == null) return Util.status("ERROR", "No tracking data for vehicle " + no);
		JsonObject r = Util.status("SUCCESS", ""), p = new JsonObject();
		String[][] keys = {{"Latitude", "lat"}, {"Longitude", "lng"}, {"Location", "location"}, {"Date", "date"}, {"Vehicle_No", "vehicle"}};
		for (String[] k : keys) p.addProperty(k[0], Util.s(last, k[1]));
		r.add("responseData", p);
		return r;
	}

	private JsonObject creditNote(JsonObject u, boolean regenerate, JsonObject d) {
		JsonObject row = null;
		for (JsonObject r : st.table("credit_notes"))
			if (Util.s(r, "invoice_no").equals(Util.s(d, "invoicenumber")) && customer(u, Util.s(r, "registry_id")) != null) row = r;
		if (row == null) return Util.status("ERROR", "Credit note " + Util.s(d, "invoicenumber") + " not found");
		String key = "CN:" + Util.s(row, "invoice_no"), s = st.docState(key, Util.s(row, "pdf_ready").equals("true"));
		JsonObject r;
		if (s.equals("NONE") && regenerate) {
			st.docJobs.put(key, System.currentTimeMillis());
			r = Util.status("SUCCESS", "Regenerate Request accepted. The document will be ready shortly.");
		} else r = Util.status("SUCCESS", s.equals("READY") ? "Available" : s.equals("PROCESSING") ? "Processing" : "Not generated");
		r.addProperty("downloadurl", s.equals("READY") ? "cndownload?inv=" + Util.s(row, "invoice_no") : "");
		r.addProperty("generateurl", s.equals("NONE") && !regenerate ? "cn_regenerate" : "");
		return r;
	}
}
