// Part of the stand-in for the app's back-end server (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports and searches computed from data rows, the request's POST_DATA and the user's scope, as told by the
 * specs in queries.json. Column expressions: a row field, "=text", "sum:field[:FTD|LFTD|MTD|LMTD|YTD|LYTD]",
 * "lakh:field[:period]" (that sum in lakh, two decimals), "count", "last:field", "post:KEY", "user:field", "today", "pct:i:j" (growth of column j over column i), "diff:i:j" (column i less column j),
 * "doc:KIND" (Generate/Processing/Download label of a row's document), "uri:KIND" (its download path, ending in a .pdf file name),
 * "path:PREFIX:field" (the prefix followed by a row field, e.g. a document link), "exposure" (the credit exposure of the rows' accounts).
 */
final class Query {
	private static final Set<String> NOT_FILTERS = new LinkedHashSet<>(Arrays.asList("SEARCH_TEXT", "SEARCH_BY", "FROM_DATE", "TO_DATE"));
	private final Store st;

	Query(Store st) {
		this.st = st;
	}

	/** The spec of a report or search id; a string value names the spec it shares. */
	JsonObject spec(String section, String id) {
		JsonElement s = id == null ? null : Util.obj(st.f("queries"), section).get(id);
		return s != null && s.isJsonPrimitive() ? spec(section, s.getAsString()) : s != null && s.isJsonObject() ? s.getAsJsonObject() : null;
	}

	/** Rows of the spec's table within the user's scope, the spec's fixed filter, the date range and the posted values. */
	List<JsonObject> rows(JsonObject spec, JsonObject post, JsonObject user) {
		JsonObject where = Util.obj(st.f("queries"), "_where").deepCopy();
		for (Map.Entry<String, JsonElement> e : Util.obj(spec, "where").entrySet()) where.add(e.getKey(), e.getValue());
		LocalDate from = Util.date(Util.s(post, "FROM_DATE")), to = Util.date(Util.s(post, "TO_DATE"));
		List<JsonObject> out = new ArrayList<>();
		next:
		for (JsonObject row : st.table(Util.s(spec, "table"))) {
			if (user != null && !st.inScope(user, row)) continue;
			for (Map.Entry<String, JsonElement> e : Util.obj(spec, "filter").entrySet()) {
				String v = e.getValue().getAsString();
				if (!(v.equals("$user") ? Util.s(user, "id") : v).equalsIgnoreCase(field(row, e.getKey()))) continue next;
			}
			LocalDate d = Util.date(field(row, "date"));
			if (d != null && (from != null && d.isBefore(from) || to != null && d.isAfter(to))) continue;
			for (Map.Entry<String, JsonElement> e : post.entrySet()) {
				String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString().trim() : "";
				String f = where.has(e.getKey()) ? where.get(e.getKey()).getAsString() : e.getKey();
				String rv = f.isEmpty() || NOT_FILTERS.contains(e.getKey()) || blank(v) ? null : field(row, f);
				if (rv != null && !rv.equalsIgnoreCase(v)) continue next;
			}
			out.add(row);
		}
		return out;
	}

	static boolean blank(String v) {
		return v.isEmpty() || v.equalsIgnoreCase("All") || v.startsWith("Select") || v.startsWith("[") || v.startsWith("{");
	}

	/** A row field looked up without regard to case; null when the row has no such field. */
	static String field(JsonObject row, String f) {
		for (Map.Entry<String, JsonElement> e : row.entrySet())
			if (e.getKey().equalsIgnoreCase(f)) return Util.s(row, e.getKey());
		return null;
	}

	/** A ReportPostResponse (struct 5) for report spec id. */
	JsonObject report(String id, JsonObject spec, JsonObject post, JsonObject user) {
		List<JsonObject> rows = rows(spec, post, user);
		List<String> cols = list(spec, "cols");
		boolean agg = false;
		for (String c : cols) agg |= c.startsWith("sum:") || c.startsWith("lakh:") || c.equals("count");
		List<List<String>> table = new ArrayList<>();
		if (agg) {
			Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
			for (JsonObject r : rows) {
				StringBuilder k = new StringBuilder();
				for (String c : cols) if (isField(c)) k.append(field(r, c)).append('\u0001');
				groups.computeIfAbsent(k.toString(), x -> new ArrayList<>()).add(r);
			}
			for (List<JsonObject> g : groups.values()) table.add(cells(cols, g, post, user));
		} else if (!cols.isEmpty()) for (JsonObject r : rows) table.add(cells(cols, List.of(r), post, user));
		int sort = spec.has("sort") ? spec.get("sort").getAsInt() : agg ? 1 : 0;
		if (sort != 0) {
			int i = Math.abs(sort) - 1, sign = sort < 0 ? -1 : 1;
			table.sort((a, b) -> sign * compare(a.get(i), b.get(i)));
		}
		if (spec.has("total") && !table.isEmpty()) {
			List<String> t = cells(cols, rows, post, user);
			for (int i = 0; i < cols.size(); i++) if (isField(cols.get(i))) t.set(i, "");
			t.set(0, Util.s(spec, "total"));
			table.add(0, t);
		}
		if (spec.has("limit") && table.size() > spec.get("limit").getAsInt()) table = table.subList(0, spec.get("limit").getAsInt());
		JsonArray td = new JsonArray();
		for (List<String> r : table) td.add(Util.strings(r));
		if (table.isEmpty()) td = Util.arr(spec, "empty");
		JsonObject r = Env.struct(5);
		r.addProperty("VIEW_REPORT_ID", spec.has("report") ? Util.s(spec, "report") : id);
		r.addProperty("SUBMIT_MESSAGE", table.isEmpty() ? Util.s(st.app(), "noDataMessage") : "");
		r.add("HEADER_DATA", values(Util.obj(spec, "header"), rows, post, user));
		r.add("TABLE_DATA", td);
		r.add("SUB_HEADER_DATA", new JsonArray());
		r.add("FOOTER_DATA", values(Util.obj(spec, "footer"), rows, post, user));
		return r;
	}

	/** A SearchRequest (struct 9): rows matching SEARCH_TEXT in the code (SBC), name (SBN) or any column. */
	JsonObject search(JsonObject spec, JsonObject post, JsonObject user) {
		List<String> cols = list(spec, "cols");
		String text = Util.s(post, "SEARCH_TEXT").trim().toLowerCase(), by = Util.s(post, "SEARCH_BY");
		int at = by.equals("SBC") ? 0 : by.equals("SBN") && cols.size() > 1 ? 1 : -1;
		Set<List<String>> recs = new LinkedHashSet<>();
		for (JsonObject r : rows(spec, post, user)) {
			List<String> c = cells(cols, List.of(r), post, user);
			boolean hit = text.isEmpty();
			for (int i = 0; i < c.size() && !hit; i++) hit = (at < 0 || at == i) && c.get(i).toLowerCase().contains(text);
			if (hit && recs.size() < 200) recs.add(c);
		}
		return searchResult(Util.arr(spec, "headers"), Util.s(spec, "submit"), Util.arr(spec, "display"), recs);
	}

	static JsonObject searchResult(JsonArray headers, String submit, JsonArray display, Iterable<List<String>> recs) {
		JsonArray rec = new JsonArray();
		for (List<String> r : recs) rec.add(Util.strings(r));
		JsonObject o = Env.struct(9);
		o.addProperty("SEARCH_MESSAGE", rec.size() == 0 ? "No records found" : "");
		o.add("SEARCH_HEADER_DETAIL", headers);
		o.addProperty("SEARCH_DATA_FOR_SUBMIT", submit);
		o.add("SEARCH_DATA_FOR_DISPLAY", display);
		o.add("SEARCH_RECORD", rec);
		return o;
	}

	private JsonObject values(JsonObject exprs, List<JsonObject> rows, JsonObject post, JsonObject user) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : exprs.entrySet()) o.addProperty(e.getKey(), cell(e.getValue().getAsString(), rows, post, user));
		return o;
	}

	private List<String> cells(List<String> cols, List<JsonObject> g, JsonObject post, JsonObject user) {
		List<String> r = new ArrayList<>();
		for (String c : cols) r.add(cell(c, g, post, user));
		for (int i = 0; i < cols.size(); i++)
			if (cols.get(i).startsWith("pct:")) {
				String[] p = cols.get(i).split(":");
				double a = Util.num(r.get(Integer.parseInt(p[1]) - 1)), b = Util.num(r.get(Integer.parseInt(p[2]) - 1));
				r.set(i, a == 0 ? "0%" : Util.fmt(Math.round((b - a) * 1000 / a) / 10.0) + "%");
			} else if (cols.get(i).startsWith("diff:")) {
				String[] p = cols.get(i).split(":");
				r.set(i, Util.fmt(Util.num(r.get(Integer.parseInt(p[1]) - 1)) - Util.num(r.get(Integer.parseInt(p[2]) - 1))));
			}
		return r;
	}

	private static boolean isField(String c) {
		return !c.isEmpty() && c.indexOf(':') < 0 && !c.startsWith("=") && !c.equals("count") && !c.equals("today");
	}

	private String cell(String c, List<JsonObject> g, JsonObject post, JsonObject user) {
		String[] p = c.split(":", 3);
		JsonObject first = g.isEmpty() ? new JsonObject() : g.get(0);
		switch (c.startsWith("=") ? "=" : p[0]) {
			case "=": return c.substring(1);
			case "count": return Integer.toString(g.size());
			case "today": return Util.dmy(LocalDate.now());
			case "pct": case "diff": return "";
			case "post": return Util.s(post, p[1]);
			case "user": return user == null ? "" : Util.s(user, p[1]);
			case "last": return g.isEmpty() ? "" : nz(field(g.get(g.size() - 1), p[1]));
			case "doc": return docLabel(p[1], first);
			case "uri": return "invoicepdf?type=" + p[1] + "&inv=" + Util.s(first, "invoice_no") + "&file=" + p[1] + "_" + Util.s(first, "invoice_no") + ".pdf";
			case "path": return p[1] + nz(field(first, p[2]));
			case "exposure":
				double x = 0;
				for (JsonObject r : g) x += st.exposure(field(r, "customer_number"))[1];
				return Util.fmt(x);
			case "sum": case "lakh":
				LocalDate[] w = p.length > 2 ? window(p[2]) : null;
				double s = 0;
				for (JsonObject r : g) {
					LocalDate d = Util.date(field(r, "date"));
					if (w == null || d != null && !d.isBefore(w[0]) && !d.isAfter(w[1])) s += Util.num(nz(field(r, p[1])));
				}
				return p[0].equals("lakh") ? String.format("%.2f", s / 100000) : Util.fmt(s);
			default: return nz(field(first, c));
		}
	}

	/** "Generate Invoice", "Processing" or "Download Invoice" (RTC alike) for the row's invoice document. */
	private String docLabel(String kind, JsonObject row) {
		String name = kind.equals("INV") ? "Invoice" : kind;
		String s = st.docState(kind + ":" + Util.s(row, "invoice_no"), Util.s(row, kind.toLowerCase() + "_ready").equals("true"));
		return s.equals("READY") ? "Download " + name : s.equals("PROCESSING") ? "Processing" : "Generate " + name;
	}

	/** Date window of a period name; L-prefixed periods are the same period one year earlier. */
	static LocalDate[] window(String w) {
		LocalDate t = LocalDate.now();
		boolean last = w.startsWith("L");
		if (last) t = t.minusYears(1);
		switch (last ? w.substring(1) : w) {
			case "FTD": return new LocalDate[] {t, t};
			case "MTD": return new LocalDate[] {t.withDayOfMonth(1), t};
			default:
				LocalDate fy = LocalDate.of(t.getMonthValue() < 4 ? t.getYear() - 1 : t.getYear(), 4, 1);
				return new LocalDate[] {fy, t};
		}
	}

	private static String nz(String v) {
		return v == null ? "" : v;
	}

	private static int compare(String a, String b) {
		boolean na = a.matches("-?[0-9.]+%?"), nb = b.matches("-?[0-9.]+%?");
		return na && nb ? Double.compare(Util.num(a.replace("%", "")), Util.num(b.replace("%", ""))) : a.compareToIgnoreCase(b);
	}

	static List<String> list(JsonObject o, String k) {
		List<String> r = new ArrayList<>();
		for (JsonElement e : Util.arr(o, k)) r.add(e.getAsString());
		return r;
	}
}
