/*
 * Stand-in for the app's HTTP backend (the real one cannot be had here): a small in-memory server on loopback,
 * JDK only, serving the paths of com.braremex.utils.Consts in the reply envelope the app reads
 * ({"result":"succeed"|"fail","message":...,"items":...}). Routes live in the other classes of this package.
 * The SMS gateway's stand-in prints each code it makes ("SMS <mobile> <code>") and keeps it in lastSms.
 * Start: java backend.Backend [port] [seed file], or Backend.start(port, seed) from a test.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Backend {

	/** One path's handler; returns the whole reply (use ok/fail). Throw Fail to answer fail(message). */
	public interface Route {
		JSONObject handle(Req q) throws Exception;
	}

	public static class Fail extends Exception {
		public Fail(String message) {
			super(message);
		}
	}

	/** An account; the fields the app reads of a user go into info (nickname, avatar, sex, ...). */
	public static class Account {
		public int id;
		public String mobile, password, token, payPassword, openid, apptype;
		public double money;
		public JSONObject info = new JSONObject();
	}

	/** A request: query, form and multipart text fields in one map, uploaded files by field name. */
	public class Req {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(String path) {
			this.path = path;
		}

		public String p(String name) {
			return params.get(name);
		}

		public String p(String name, String def) {
			String v = params.get(name);
			return v == null || v.length() == 0 ? def : v;
		}

		public int i(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		/** The account of access-token, or Fail ("认证失败" for a token no longer valid: the screens then log in again). */
		public Account user() throws Fail {
			Account a = byToken.get(p("access-token", ""));
			if (a == null)
				throw new Fail(p("access-token", "").isEmpty() ? "请先登录" : "认证失败");
			return a;
		}
	}

	public final Map<String, Route> routes = new HashMap<String, Route>();
	public final List<Account> accounts = new ArrayList<Account>();
	public final Map<String, Account> byToken = new HashMap<String, Account>();
	/** mobile -> the last SMS code sent to it */
	public final Map<String, String> lastSms = new HashMap<String, String>();
	/** notices: each {"id","to" (uid),"kind",...fields the notice lists read}; "read" once listed */
	public final List<JSONObject> notices = new ArrayList<JSONObject>();
	/** follows as "from>to" uid pairs */
	public final Set<String> follows = new LinkedHashSet<String>();
	/** uploaded files by name, served at /files/name */
	public final Map<String, byte[]> stored = new HashMap<String, byte[]>();
	/** chats: {"id","from","to" (uids),"content","create_at","read","pushed"} */
	public final List<JSONObject> chats = new ArrayList<JSONObject>();
	/** Puts a user's idea counts into its profile (article_num, join_num, collect_num, crowd_num, tender_num, bid_num); set by Ideas. */
	public BiConsumer<Account, JSONObject> counts = (a, o) -> {
	};
	/** While set, each request's connection is closed unanswered, as a network failure shows to the app. */
	public volatile boolean down;
	private int nextId = 1;
	private HttpServer server;

	public static JSONObject ok(Object items) {
		return ok(items, "成功");
	}

	public static JSONObject ok(Object items, String message) {
		JSONObject o = new JSONObject();
		try {
			o.put("result", "succeed");
			o.put("message", message);
			o.put("items", items == null ? new JSONArray() : items);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	public static JSONObject fail(String message) {
		JSONObject o = new JSONObject();
		try {
			o.put("result", "fail");
			o.put("message", message);
			o.put("items", new JSONArray());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	/** Puts key, value, key, value... into o; returns o. */
	public static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	/** The time now, as the app shows times. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A new id for any record (ideas, comments, notices, ...), unique across the server. */
	public synchronized int newId() {
		return nextId++;
	}

	public Account account(int id) {
		for (Account a : accounts)
			if (a.id == id)
				return a;
		return null;
	}

	public Account byMobile(String mobile) {
		for (Account a : accounts)
			if (mobile != null && mobile.equals(a.mobile))
				return a;
		return null;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static Backend start(int port, String seed) throws Exception {
		Backend b = new Backend();
		Users.register(b);
		Ideas.register(b);
		if (seed != null)
			Users.seed(b, new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b::serve);
		b.server.start();
		return b;
	}

	public static void main(String[] args) throws Exception {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
		System.out.println("backend stand-in at " + b.url());
	}

	private void serve(HttpExchange ex) throws IOException {
		if (down) {
			ex.close();
			return;
		}
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/files/") && stored.containsKey(path.substring(7))) {
				out = stored.get(path.substring(7));
				type = "image/png";
			} else {
				Req q = new Req(path);
				parse(ex.getRequestURI().getRawQuery(), q.params);
				byte[] body = readAll(ex.getRequestBody());
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/form-data"))
					multipart(body, ct.substring(ct.indexOf("boundary=") + 9), q);
				else
					parse(new String(body, StandardCharsets.UTF_8), q.params);
				Route r = routes.get(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
				JSONObject reply;
				synchronized (this) {
					try {
						reply = r == null ? fail("no such path " + path) : r.handle(q);
					} catch (Fail f) {
						reply = fail(f.getMessage());
					}
				}
				out = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
		} catch (Exception e) {
			e.printStackTrace();
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, out.length);
		}
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	static void parse(String s, Map<String, String> into) throws IOException {
		if (s == null || s.length() == 0)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Splits a multipart/form-data body into text params and files. */
	private static void multipart(byte[] body, String boundary, Req q) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary.replace("\"", ""))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head)
				continue;
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, head).contains("filename="))
				q.files.put(key, bytes);
			else
				q.params.put(key, new String(bytes, StandardCharsets.UTF_8));
		}
	}
}
