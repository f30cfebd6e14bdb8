// Part of the stand-in for the app's back-end server (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Multipart uploads and the documents the app downloads: credit notes, invoices, chat transcripts (PDF and the chat link's page), item sheets, terms, the SPA approver's page. */
final class Docs {
	private final Store st;

	Docs(Store st) {
		this.st = st;
	}

	/** Stores an image_file or pdf_file part sent with a valid authToken and answers its reference (ufmrefid). */
	JsonObject upload(String type, byte[] body) {
		Map<String, Object[]> parts = multipart(type, body);
		Object[] tok = parts.get("authToken"), f = parts.containsKey("image_file") ? parts.get("image_file") : parts.get("pdf_file");
		if (tok == null || st.tokenUser(new String((byte[]) tok[1], StandardCharsets.UTF_8).trim()) == null) return Util.status("failed", "Invalid or expired auth token");
		if (f == null || ((byte[]) f[1]).length == 0) return Util.status("failed", "No file received");
		if (((byte[]) f[1]).length > st.app().get("maxUploadBytes").getAsInt()) return Util.status("failed", "File is too large");
		String ref = st.next("UFM");
		st.uploads.put(ref, (byte[]) f[1]);
		JsonObject r = Util.status("SUCCESS", "File uploaded"), m = new JsonObject();
		m.addProperty("ufmrefid", ref);
		m.addProperty("filename", f[0] == null ? "" : (String) f[0]);
		m.addProperty("formId", parts.containsKey("formId") ? new String((byte[]) parts.get("formId")[1], StandardCharsets.UTF_8) : "");
		JsonArray a = new JsonArray();
		a.add(m);
		r.add("xmwuploadfilemaster", a);
		return r;
	}

	/** {content type, bytes} for a GET under the base context, or null when there is no such document. */
	Object[] get(String rest, Map<String, String> p) {
		switch (rest) {
			case "xmwdwn":
				for (JsonElement a : Util.arr(st.app(), "popups"))
					if (Util.s(a, "pct_image_upload_ref").equals(p.get("fname")) && !Util.s(a, "pct_image_upload_ref").isEmpty()) return new Object[] {"image/png", banner(Util.s(a, "pct_title"))};
				return st.uploads.containsKey(p.get("fname")) ? new Object[] {"application/octet-stream", st.uploads.get(p.get("fname"))} : null;
			case "appdownload": return new Object[] {"text/plain", ("App package " + Util.s(Util.obj(Util.obj(st.app(), "versions"), "Android"), "major") + "." + Util.s(Util.obj(Util.obj(st.app(), "versions"), "Android"), "minor")).getBytes(StandardCharsets.UTF_8)};
			case "terms":
				for (JsonElement t : Util.arr(st.app(), "terms"))
					if (Util.s(t, "languages_type").equals(p.get("lang")))
						return new Object[] {"text/html; charset=utf-8", ("<html><body><h3>" + Util.s(t, "displaytext") + "</h3><p>" + Util.s(t, "text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8)};
				return null;
			case "cndownload": {
				JsonObject row = row("credit_notes", "invoice_no", p.get("inv"));
				if (row == null || !st.docState("CN:" + p.get("inv"), Util.s(row, "pdf_ready").equals("true")).equals("READY")) return null;
				return pdf(Arrays.asList("Credit Note", "Invoice: " + Util.s(row, "invoice_no") + "  Date: " + Util.s(row, "date"), "Customer: " + Util.s(row, "customer_name") + " (" + Util.s(row, "customer_number") + ")", "Amount: " + Util.s(row, "amount")));
			}
			case "invoicepdf": {
				JsonObject row = row("dispatch", "invoice_no", p.get("inv"));
				String kind = p.getOrDefault("type", "INV"), key = kind + ":" + p.get("inv");
				if (row == null) return null;
				String s = st.docState(key, Util.s(row, kind.toLowerCase() + "_ready").equals("true"));
				if (s.equals("READY"))
					return pdf(Arrays.asList(kind.equals("INV") ? "Tax Invoice" : "Road Transport Challan", "Invoice: " + Util.s(row, "invoice_no") + "  Date: " + Util.s(row, "date"), "Customer: " + Util.s(row, "customer_name"), "Item: " + Util.s(row, "item") + "  Qty: " + Util.s(row, "qty"), "Amount: " + Util.s(row, "amount"), "Vehicle: " + Util.s(row, "vehicle")));
				if (s.equals("NONE")) st.docJobs.put(key, System.currentTimeMillis());
				JsonObject r = Util.status("SUCCESS", (kind.equals("INV") ? "Invoice" : kind) + " generation is in progress. Please check again shortly.");
				r.addProperty("tracker", key);
				return new Object[] {"application/json", r.toString().getBytes(StandardCharsets.UTF_8)};
			}
			case "chatpdf": {
				JsonObject u = st.tokenUser(p.get("authToken")), t = Chat.thread(st, (int) Util.num(p.getOrDefault("threadid", "0")));
				if (u == null || t == null || !Chat.member(t, Util.s(u, "id"))) return null;
				List<String> lines = new ArrayList<>(Arrays.asList("Chat " + Util.s(t, "id") + ": " + Util.s(t, "subject"), "SPA No: " + Util.s(t, "spaNo")));
				for (JsonElement m : Util.arr(st.f("chat"), "messages"))
					if (Util.s(m, "chatThreadId").equals(Util.s(t, "id"))) lines.add(Util.s(m, "from") + ": " + Util.s(m, "message"));
				return pdf(lines);
			}
			case "chatview": {
				JsonObject t = Chat.thread(st, (int) Util.num(p.getOrDefault("threadid", "0")));
				if (t == null) return null;
				StringBuilder h = new StringBuilder("<html><body><h3>Chat " + Util.s(t, "id") + ": " + Util.s(t, "subject") + "</h3><p>SPA No: " + Util.s(t, "spaNo") + "</p>");
				for (JsonElement m : Util.arr(st.f("chat"), "messages"))
					if (Util.s(m, "chatThreadId").equals(Util.s(t, "id"))) h.append("<p>").append(Util.s(m, "from")).append(": ").append(Util.s(m, "message")).append("</p>");
				return new Object[] {"text/html; charset=utf-8", h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8)};
			}
			case "itempdf": {
				for (JsonElement i : Util.arr(st.f("products"), "items"))
					if (Util.s(i, "itemNo").equals(p.get("item")))
						return pdf(Arrays.asList("Item " + Util.s(i, "itemNo"), Util.s(i, "shortDesc"), "List price: " + Util.s(i, "price") + " per " + Util.s(i, "uom")));
				return null;
			}
			case "spaapprover": {
				JsonObject u = st.tokenUser(p.get("authToken")), s = row("spa", "spahrefid", p.get("SPAHREFID"));
				if (u == null || s == null || !st.inScope(u, s)) return null;
				StringBuilder h = new StringBuilder("<html><body><h3>SPA Request " + Util.s(s, "spahrefid") + "</h3><p>" + Util.s(s, "customer_name") + " - " + Util.s(s, "opportunity") + "</p><p>Status: " + Util.s(s, "status") + "</p><p>Remark: " + Util.s(s, "approverRemark") + "</p><p>Approver: " + Util.s(s, "approvedBy") + "</p><table>");
				for (JsonElement l : Util.arr(s, "spalines"))
					h.append("<tr><td>").append(Util.s(l, "product")).append("</td><td>").append(Util.s(l, "qty_mtr")).append("</td><td>").append(Util.s(l, "spavalue")).append("</td><td>").append(Util.s(l, "SpaApprovedValue")).append("</td></tr>");
				return new Object[] {"text/html; charset=utf-8", h.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8)};
			}
			default: return null;
		}
	}

	private JsonObject row(String table, String key, String value) {
		for (JsonObject r : st.table(table)) if (Util.s(r, key).equals(value)) return r;
		return null;
	}

	/** An announcement's image: a 320x160 PNG banner, its colour taken from the title. */
	static byte[] banner(String title) {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(320, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(title.hashCode() & 0xffffff));
		g.fillRect(0, 0, 320, 160);
		g.dispose();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(img, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A one-page PDF showing the lines. */
	static Object[] pdf(List<String> lines) {
		StringBuilder c = new StringBuilder("BT /F1 11 Tf 14 TL 50 800 Td\n");
		for (String l : lines) c.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
		c.append("ET");
		String[] obj = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream"};
		StringBuilder p = new StringBuilder("%PDF-1.4\n");
		int[] off = new int[obj.length];
		for (int i = 0; i < obj.length; i++) {
			off[i] = p.length();
			p.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
		}
		int x = p.length();
		p.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
		for (int o : off) p.append(String.format("%010d 00000 n \n", o));
		p.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(x).append("\n%%EOF\n");
		return new Object[] {"application/pdf", p.toString().getBytes(StandardCharsets.ISO_8859_1)};
	}

	/** Parts of a multipart/form-data body: name -> {file name or null, bytes}. */
	static Map<String, Object[]> multipart(String type, byte[] body) {
		Map<String, Object[]> m = new HashMap<>();
		Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (bm == null || !bm.find()) return m;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
			int start = pos + delim.length, head = indexOf(body, crlf2, start), next = head < 0 ? -1 : indexOf(body, delim, head + 4);
			if (next < 0) break;
			String h = new String(body, start, head - start, StandardCharsets.ISO_8859_1);
			Matcher n = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(h), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
			if (n.find()) m.put(n.group(1), new Object[] {f.find() ? f.group(1) : null, Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2))});
			pos = next;
		}
		return m;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
