// Stand-in for the app's back-end server: answers the app's feed, opcode, chat, upload and download calls from data files.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** HTTP front: routes <base>/... (base context /xmwpolycab) and /PushMessage/api/... to the API classes. */
public final class StubServer {
	static final String CTX = "/xmwpolycab", CHAT = "/PushMessage/api/";
	private final HttpServer http;
	final Store st;
	private final Feed feed;
	private final Opcodes ops;
	private final Chat chat;
	private final Docs docs;
	private final java.util.concurrent.atomic.AtomicInteger received = new java.util.concurrent.atomic.AtomicInteger(), answered = new java.util.concurrent.atomic.AtomicInteger();

	private StubServer(int port, Path dataDir) throws IOException {
		st = new Store(dataDir);
		feed = new Feed(this, st);
		ops = new Opcodes(this, st);
		chat = new Chat(st);
		docs = new Docs(st);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 = any free port) answering from the data files in dataDir. */
	public static StubServer start(int port, Path dataDir) throws IOException {
		return new StubServer(port, dataDir);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + CTX;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last one-time password or temporary password the server "sent" to a user, or null. */
	public String outbox(String userId) {
		synchronized (st) {
			JsonObject u = st.user(userId);
			return u == null ? null : st.outbox.get(Util.s(u, "id"));
		}
	}

	/** Push tokens registered for a user. */
	public List<String> devices(String userId) {
		synchronized (st) {
			List<String> r = new ArrayList<>();
			for (Map.Entry<String, JsonObject> e : st.devices.entrySet()) if (Util.s(e.getValue(), "USER_ID").equalsIgnoreCase(userId)) r.add(e.getKey());
			return r;
		}
	}

	/** DOC_IDs of the forms a user has submitted, oldest first. */
	public List<String> submissions(String userId) {
		synchronized (st) {
			List<String> r = new ArrayList<>();
			for (JsonElement e : st.submissions) if (Util.s(e, "user").equalsIgnoreCase(userId)) r.add(Util.s(e, "doc_id"));
			return r;
		}
	}

	/** Copies of a user's stored submissions (posted keys in lower case), oldest first. */
	public List<JsonObject> submitted(String userId) {
		synchronized (st) {
			List<JsonObject> r = new ArrayList<>();
			for (JsonElement e : st.submissions) if (Util.s(e, "user").equalsIgnoreCase(userId)) r.add(e.getAsJsonObject().deepCopy());
			return r;
		}
	}

	/** Ends every session, as an idle timeout would. */
	public void expireSessions() {
		synchronized (st) {
			st.sessions.clear();
		}
	}

	/** Publishes a new app version for a device type ("Android"), as a release would. */
	public void release(String deviceType, int major, int minor) {
		synchronized (st) {
			JsonObject v = Util.obj(st.app().getAsJsonObject("versions"), deviceType);
			v.addProperty("major", major);
			v.addProperty("minor", minor);
		}
	}

	/** Changes the first announcement's title and image name, as its author would. */
	public void announce(String title, String image) {
		synchronized (st) {
			JsonObject p = Util.arr(st.app(), "popups").get(0).getAsJsonObject();
			p.addProperty("pct_title", title);
			p.addProperty("pct_image_upload_ref", image);
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("Stand-in server at " + s.baseUrl());
	}

	/** A copy of o with every "{base}" replaced by this server's base URL. */
	JsonObject withBase(JsonObject o) {
		return JsonParser.parseString(o.toString().replace("{base}", baseUrl())).getAsJsonObject();
	}

	/** Requests answered so far. */
	public int answered() {
		return answered.get();
	}

	/** Whether a request is being answered now. */
	public boolean answering() {
		return received.get() != answered.get();
	}

	private void serve(HttpExchange ex) throws IOException {
		received.incrementAndGet();
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = params(ex.getRequestURI().getRawQuery());
		boolean post = ex.getRequestMethod().equals("POST");
		try {
			synchronized (st) {
				if (path.startsWith(CHAT) && post) send(ex, 200, "application/json", chat.handle(path.substring(CHAT.length()), body(ex)).toString().getBytes(StandardCharsets.UTF_8));
				else if (!path.startsWith(CTX + "/")) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				else {
					String rest = path.substring(CTX.length() + 1);
					if (post && rest.matches("feed|feed/notify|notify|appControl|productsearch")) json(ex, feed.handle(body(ex)));
					else if (post && rest.matches("[a-z]*(jsonservice|otpservice)")) json(ex, ops.handle(body(ex).getAsJsonObject()));
					else if (post && rest.equals("xmwfileupload")) json(ex, docs.upload(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes()));
					else {
						Object[] r = post ? null : docs.get(rest, params);
						if (r == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
						else send(ex, 200, (String) r[0], (byte[]) r[1]);
					}
				}
			}
		} catch (RuntimeException e) {
			send(ex, 400, "application/json", Util.status("ERROR", "Bad request").toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			answered.incrementAndGet();
		}
	}

	private static JsonElement body(HttpExchange ex) throws IOException {
		return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static void json(HttpExchange ex, JsonElement o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static Map<String, String> params(String q) {
		Map<String, String> m = new HashMap<>();
		if (q != null)
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}
}
