// Part of the stand-in for the app's back-end server (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The chat API: POST {requestId, authToken, username, requestData} -> {status, responseData, errorData} over chat.json's threads and messages. */
final class Chat {
	private final Store st;

	Chat(Store st) {
		this.st = st;
	}

	JsonObject handle(String op, JsonElement body) {
		JsonObject b = body.getAsJsonObject(), rd = Util.obj(b, "requestData"), u = st.tokenUser(Util.s(b, "authToken")), out = new JsonObject();
		if (u == null || u != st.user(Util.s(b, "username"))) return answer(null, "Your session has expired. Please log in again.");
		String me = Util.s(u, "id");
		JsonArray threads = Util.arr(st.f("chat"), "threads"), msgs = Util.arr(st.f("chat"), "messages");
		JsonObject t = thread(st, (int) Util.num(Util.s(rd, rd.has("chatThreadId") ? "chatThreadId" : "chatThread")));
		if (op.matches("pushMessage|messages|updateChatThreadStatus|messagesRead") && (t == null || !member(t, me))) return answer(null, "Chat thread not found");
		switch (op) {
			case "getContacts": {
				JsonArray c = new JsonArray(), h = new JsonArray();
				for (JsonElement x : st.f("users").getAsJsonArray("users")) {
					if (Util.s(x, "id").equals(me) || Util.s(x, "password").isEmpty()) continue;
					JsonObject o = new JsonObject();
					o.addProperty("userId", Util.s(x, "id") + "@employee");
					o.addProperty("name", Util.s(x, "name"));
					o.addProperty("emailId", Util.s(x, "email"));
					(Util.s(x, "chatHidden").equals("true") ? h : c).add(o);
				}
				out.add("contacts", c);
				out.add("hiddenContacts", h);
				break;
			}
			case "createChatThread": {
				JsonObject to = st.user(Util.s(rd, "to")), m = Util.obj(rd, "message");
				if (to == null || Util.s(to, "id").equals(me)) return answer(null, "Unknown recipient");
				if (Util.s(rd, "subject").trim().isEmpty() || Util.s(m, "message").trim().isEmpty()) return answer(null, "Subject and message are required");
				int id = 0;
				for (JsonElement x : threads) id = Math.max(id, x.getAsJsonObject().get("id").getAsInt());
				t = new JsonObject();
				t.addProperty("id", id + 1);
				t.addProperty("subject", Util.s(rd, "subject"));
				t.addProperty("fromUserId", me + "@employee");
				t.addProperty("toUserId", Util.s(to, "id") + "@employee");
				t.addProperty("status", "Open");
				for (String k : new String[] {"spaNo", "spaExpiry", "lmeNote"}) t.addProperty(k, Util.s(rd, k));
				t.add("deletedBy", new JsonArray());
				threads.add(t);
				out.addProperty("chatThreadId", id + 1);
				out.addProperty("messageId", add(msgs, t, me, Util.s(m, "message"), Util.s(m, "messageType"), Util.s(m, "hiddenMessage")));
				break;
			}
			case "chatThreads": {
				JsonArray a = new JsonArray();
				for (JsonElement x : threads) if (member(x.getAsJsonObject(), me) && !deleted(x, me)) a.add(view(x.getAsJsonObject(), me));
				out.add("chatThreads", a);
				break;
			}
			case "chatThreadsGroupByUser": {
				Map<String, JsonArray> g = new LinkedHashMap<>();
				for (JsonElement x : threads)
					if (member(x.getAsJsonObject(), me)) {
						String other = bare(Util.s(x, "fromUserId")).equalsIgnoreCase(me) ? Util.s(x, "toUserId") : Util.s(x, "fromUserId");
						g.computeIfAbsent(other, k -> new JsonArray()).add(view(x.getAsJsonObject(), me));
					}
				JsonArray a = new JsonArray();
				for (Map.Entry<String, JsonArray> e : g.entrySet()) {
					JsonObject o = new JsonObject();
					o.addProperty("userId", e.getKey());
					o.addProperty("name", Util.s(st.user(e.getKey()), "name"));
					o.add("threads", e.getValue());
					a.add(o);
				}
				out.add("groupByUser", a);
				break;
			}
			case "pushMessage":
				if (Util.s(t, "status").equals("Close")) return answer(null, "This chat is closed");
				if (Util.s(rd, "message").trim().isEmpty()) return answer(null, "Message is empty");
				out.addProperty("chatThreadId", t.get("id").getAsInt());
				out.addProperty("messageId", add(msgs, t, me, Util.s(rd, "message"), Util.s(rd, "messageType"), Util.s(rd, "hiddenMessage")));
				break;
			case "messages": {
				JsonArray a = new JsonArray();
				for (JsonElement m : msgs) if (Util.s(m, "chatThreadId").equals(Util.s(t, "id"))) a.add(dated(m.getAsJsonObject()));
				out.add("messages", a);
				break;
			}
			case "updateChatThreadStatus":
				if (Util.s(rd, "status").isEmpty()) return answer(null, "Status is required");
				for (String k : new String[] {"status", "closingMessage", "closingRemark"}) if (rd.has(k)) t.addProperty(k, Util.s(rd, k));
				out.addProperty("chatThreadId", t.get("id").getAsInt());
				out.addProperty("status", Util.s(t, "status"));
				break;
			case "deleteChatThreads": {
				int n = 0;
				for (JsonElement id : Util.arr(rd, "chatThreads")) {
					JsonObject x = thread(st, id.getAsInt());
					if (x != null && member(x, me) && !deleted(x, me)) {
						x.getAsJsonArray("deletedBy").add(me);
						n++;
					}
				}
				out.addProperty("deleted", n);
				break;
			}
			case "messagesRead": {
				int n = 0;
				List<String> ids = Query.list(rd, "messageIds");
				for (JsonElement m : msgs)
					if (ids.contains(Util.s(m, "id")) && Util.s(m, "chatThreadId").equals(Util.s(t, "id")) && bare(Util.s(m, "to")).equalsIgnoreCase(me) && !Util.s(m, "messageRead").equals("true")) {
						m.getAsJsonObject().addProperty("messageRead", true);
						n++;
					}
				out.addProperty("read", n);
				break;
			}
			default: return answer(null, "Unknown request " + op);
		}
		return answer(out, "");
	}

	private static JsonObject answer(JsonObject data, String err) {
		JsonObject r = new JsonObject(), e = new JsonObject();
		r.addProperty("status", data != null);
		r.add("responseData", data == null ? new JsonObject() : data);
		e.addProperty("displayMessage", err);
		r.add("errorData", e);
		return r;
	}

	private int add(JsonArray msgs, JsonObject t, String me, String text, String type, String hidden) {
		int id = 0;
		for (JsonElement x : msgs) id = Math.max(id, x.getAsJsonObject().get("id").getAsInt());
		String to = bare(Util.s(t, "fromUserId")).equalsIgnoreCase(me) ? Util.s(t, "toUserId") : Util.s(t, "fromUserId");
		JsonObject m = new JsonObject();
		m.addProperty("id", id + 1);
		m.addProperty("chatThreadId", t.get("id").getAsInt());
		m.addProperty("from", me + "@employee");
		m.addProperty("to", to);
		m.addProperty("message", text);
		m.addProperty("messageType", type.isEmpty() ? "Text" : type);
		m.addProperty("messageDate", System.currentTimeMillis());
		m.addProperty("hiddenMessage", hidden);
		m.addProperty("messageStatusForFrom", "Sent");
		m.addProperty("messageStatusForTo", "Delivered");
		m.addProperty("messageRead", false);
		msgs.add(m);
		return id + 1;
	}

	/** A message with messageDate in epoch millis (seed messages give "ago" in minutes instead). */
	private static JsonObject dated(JsonObject m) {
		JsonObject r = m.deepCopy();
		if (r.has("ago")) r.addProperty("messageDate", System.currentTimeMillis() - r.remove("ago").getAsLong() * 60000L);
		return r;
	}

	/** The thread as a user sees it: deleted flag, unread count and time of the last message. */
	private JsonObject view(JsonObject t, String me) {
		JsonObject v = t.deepCopy();
		v.remove("deletedBy");
		v.addProperty("deleted", deleted(t, me));
		int unread = 0;
		long last = 0;
		for (JsonElement m : Util.arr(st.f("chat"), "messages"))
			if (Util.s(m, "chatThreadId").equals(Util.s(t, "id"))) {
				last = Math.max(last, dated(m.getAsJsonObject()).get("messageDate").getAsLong());
				if (bare(Util.s(m, "to")).equalsIgnoreCase(me) && !Util.s(m, "messageRead").equals("true")) unread++;
			}
		v.addProperty("lastMessageOn", last);
		v.addProperty("unreadMessageCount", unread);
		return v;
	}

	static JsonObject thread(Store st, int id) {
		for (JsonElement x : Util.arr(st.f("chat"), "threads")) if (x.getAsJsonObject().get("id").getAsInt() == id) return x.getAsJsonObject();
		return null;
	}

	static boolean member(JsonObject t, String uid) {
		return bare(Util.s(t, "fromUserId")).equalsIgnoreCase(uid) || bare(Util.s(t, "toUserId")).equalsIgnoreCase(uid);
	}

	private static boolean deleted(JsonElement t, String me) {
		return Query.list(t.getAsJsonObject(), "deletedBy").contains(me);
	}

	static String bare(String id) {
		int at = id.indexOf('@');
		return at < 0 ? id : id.substring(0, at);
	}
}
