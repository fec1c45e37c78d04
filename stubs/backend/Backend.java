// Stands in for the app's backend servers (www.travelapp.example, www.app-server.example, www.tripnotes.example,
// www.grouptravel.example) and the map web services APIHelper calls (restapi.amap.com regeo, api.map.baidu.com geoconv,
// apis.map.qq.com translate, api.go2map.com translate). WebUtils sends every backend URL here with its path and query
// kept, so requests are routed by path only. All state is kept in memory; seed.json beside this file holds what no job of
// the app creates (ads, categories, keywords, places, a few users with travels, discoveries and groups).
// Run: java -cp <zxing core jar> stubs/backend/Backend.java [port]   (JDK 17, listens on 127.0.0.1, default port 8089;
// zxing core draws the group QR codes, start.sh finds or fetches it)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Serves every request from one in-memory store. serve turns the query string, form body or
 * multipart body into a Req and picks a Route by path, or image for any /uploads/ path. It runs
 * the route while holding the db lock and writes the result as JSON or Raw bytes, always with HTTP
 * status 200. Each db table is a list of maps; seq keeps each table's highest id, raised by
 * loadSeed from seed.json and by insert. Most routes answer in a code/msg/result envelope, and an
 * Err becomes a failure envelope. The map, weather and chat routes answer in their own shapes
 * instead.
 */
public class Backend {
	static final Map<String, List<Map<String, Object>>> db = new HashMap<>();
	static final Map<String, Long> seq = new HashMap<>();
	static final Map<String, byte[]> uploads = new HashMap<>();
	static Map<String, Object> seed;
	static final ThreadLocal<String> BASE = new ThreadLocal<>();
	static final Map<String, Route> routes = new HashMap<>();
	static final Random rnd = new Random();

	interface Route { Object run(Req r) throws Exception; }

	static class Req {
		String path, host;
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
	}

	static class Err extends RuntimeException {
		final String code;
		Err(String code, String msg) { super(msg); this.code = code; }
	}

	/** A reply that is not JSON (page or image). */
	static class Raw {
		final String type; final byte[] body;
		Raw(String type, byte[] body) { this.type = type; this.body = body; }
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		System.setProperty("java.awt.headless", "true");
		String src = System.getProperty("jdk.launcher.sourcefile", "stubs/backend/Backend.java");
		File seedFile = new File(new File(src).getAbsoluteFile().getParentFile(), "seed.json");
		loadSeed(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		routes();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", Backend::serve);
		server.start();
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
	}

	// ---------------------------------------------------------------- HTTP plumbing

	static void serve(HttpExchange ex) {
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath().replaceAll("/+$", "");
			String host = ex.getRequestHeaders().getFirst("Host");
			r.host = host == null ? "127.0.0.1" : host;
			parseForm(ex.getRequestURI().getRawQuery(), r.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
				if (m.find()) multipart(body, m.group(1), r);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), r.p);
			}
			BASE.set("http://" + r.host);
			Object out;
			Route route = r.path.startsWith("/uploads/") ? Backend::image : routes.get(r.path);
			if (route == null) {
				out = fail("404", "接口不存在: " + r.path);
			} else {
				try {
					synchronized (db) { out = route.run(r); }
				} catch (Err e) {
					out = fail(e.code, e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					out = fail("500", "服务器错误: " + e);
				}
			}
			Raw raw = out instanceof Raw ? (Raw) out : new Raw("application/json; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", raw.type);
			ex.sendResponseHeaders(200, raw.body.length);
			ex.getResponseBody().write(raw.body);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i <= 0) continue; // a name without '=' is a null value: treated as absent
			into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = hdrEnd < 0 ? -1 : indexOf(body, delim, hdrEnd + 4);
			if (next < 0) break;
			String hdr = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			byte[] val = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(hdr);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(hdr);
			Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(hdr);
			if (name.find()) {
				if (file.find()) {
					r.files.put(name.group(1), val);
					r.p.put(name.group(1), file.group(1));
				} else {
					r.p.put(name.group(1), new String(val, cs.find() ? java.nio.charset.Charset.forName(cs.group(1)) : StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- envelope, params, JSON

	static String ok(Object result) { return okm("success", result); }

	static String okm(String msg, Object result) { return json(m("code", "200", "msg", msg, "result", result)); }

	static String fail(String code, String msg) { return json(m("code", code, "msg", msg)); }

	static String fail(String code, String msg, Object result) { return json(m("code", code, "msg", msg, "result", result)); }

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	/** A sent param, trimmed; null when absent, empty or the text "null". */
	static String p(Req r, String k) {
		String v = r.p.get(k);
		if (v == null) return null;
		v = v.trim();
		return v.isEmpty() || v.equals("null") ? null : v;
	}

	static String need(Req r, String k) {
		String v = p(r, k);
		if (v == null) throw new Err("104", "缺少参数: " + k);
		return v;
	}

	static int num(Req r, String k, int def) {
		try { return p(r, k) == null ? def : (int) Double.parseDouble(p(r, k)); } catch (NumberFormatException e) { return def; }
	}

	static Double dbl(String v) {
		try { return v == null ? null : Double.valueOf(v); } catch (NumberFormatException e) { return null; }
	}

	static String str(Object o) {
		if (o == null) return "";
		if (o instanceof Double && (Double) o == Math.rint((Double) o) && !o.toString().contains("E")) return String.valueOf(((Double) o).longValue());
		return o.toString();
	}

	static long lng(Object o) {
		try { return (long) Double.parseDouble(str(o)); } catch (NumberFormatException e) { return 0; }
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	static void write(StringBuilder b, Object o) {
		if (o == null) b.append("null");
		else if (o instanceof Map) {
			b.append('{');
			int n = 0;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (n++ > 0) b.append(',');
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			int n = 0;
			for (Object x : (Collection<?>) o) {
				if (n++ > 0) b.append(',');
				write(b, x);
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) b.append(o);
		else {
			String s = o.toString();
			if (s.startsWith("/uploads/") && BASE.get() != null) s = BASE.get() + s; // stored files get this server's address
			b.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c == '\n') b.append("\\n");
				else if (c == '\r') b.append("\\r");
				else if (c == '\t') b.append("\\t");
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}

	/** Small JSON reader: objects become LinkedHashMap, arrays ArrayList, integers Long, other numbers Double. */
	static class JsonReader {
		final String s; int i;
		JsonReader(String s) { this.s = s; }

		Object read() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				i++; ws();
				if (s.charAt(i) == '}') { i++; return map; }
				while (true) {
					ws(); String k = (String) read(); ws(); i++; // ':'
					map.put(k, read()); ws();
					if (s.charAt(i++) == '}') return map;
				}
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				i++; ws();
				if (s.charAt(i) == ']') { i++; return list; }
				while (true) {
					list.add(read()); ws();
					if (s.charAt(i++) == ']') return list;
				}
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				i++;
				while (s.charAt(i) != '"') {
					char ch = s.charAt(i++);
					if (ch == '\\') {
						char e = s.charAt(i++);
						if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
						else b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
					} else b.append(ch);
				}
				i++;
				return b.toString();
			}
			if (s.startsWith("true", i)) { i += 4; return true; }
			if (s.startsWith("false", i)) { i += 5; return false; }
			if (s.startsWith("null", i)) { i += 4; return null; }
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(st, i);
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
	}

	// ---------------------------------------------------------------- in-memory tables

	static List<Map<String, Object>> t(String table) { return db.computeIfAbsent(table, k -> new ArrayList<>()); }

	static Map<String, Object> find(String table, String key, Object val) {
		for (Map<String, Object> row : t(table)) if (str(row.get(key)).equals(str(val))) return row;
		return null;
	}

	static List<Map<String, Object>> where(String table, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<>();
		rows:
		for (Map<String, Object> row : t(table)) {
			for (int i = 0; i < kv.length; i += 2) if (!str(row.get((String) kv[i])).equals(str(kv[i + 1]))) continue rows;
			out.add(row);
		}
		return out;
	}

	/** Adds a row under a new id (key "id", or "uid" for users). */
	static Map<String, Object> insert(String table, Map<String, Object> row) {
		long id = seq.merge(table, 1L, Long::sum);
		Map<String, Object> full = new LinkedHashMap<>();
		full.put(table.equals("users") ? "uid" : "id", id);
		full.putAll(row);
		t(table).add(full);
		return full;
	}

	static void track(String table, Map<String, Object> row) {
		t(table).add(row);
		seq.merge(table, lng(row.get(table.equals("users") ? "uid" : "id")), Math::max);
	}

	static <T> List<T> page(List<T> all, Req r, int defSize) {
		int size = Math.max(1, num(r, "page_size", defSize)), page = Math.max(1, num(r, "page", 1));
		int from = Math.min(all.size(), (page - 1) * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	static String salt() { return String.format("%06d", rnd.nextInt(1000000)); }

	@SuppressWarnings("unchecked")
	static void loadSeed(String text) {
		seed = (Map<String, Object>) new JsonReader(text).read();
		List<Map<String, Object>> places = (List<Map<String, Object>>) seed.get("places");
		for (Map<String, Object> u : (List<Map<String, Object>>) seed.get("users")) {
			Map<String, Object> row = new LinkedHashMap<>(u);
			String pw = (String) row.remove("password");
			row.put("salt", salt());
			row.put("pwd", md5(pw + row.get("salt")));
			row.put("chat_pwd", md5(pw + row.get("salt")));
			row.put("create_time", now());
			track("users", row);
		}
		for (String table : new String[] {"follows", "groups", "discover_cates"})
			for (Map<String, Object> r : (List<Map<String, Object>>) seed.get(table)) track(table, new LinkedHashMap<>(r));
		for (Map<String, Object> tr : (List<Map<String, Object>>) seed.get("travels")) {
			Map<String, Object> travel = new LinkedHashMap<>(tr);
			for (Map<String, Object> n : (List<Map<String, Object>>) travel.remove("nodes")) {
				Map<String, Object> node = new LinkedHashMap<>(n);
				Map<String, Object> pl = places.get((int) lng(node.remove("place")));
				node.put("travel_id", travel.get("id"));
				node.put("uid", travel.get("uid"));
				for (String k : new String[] {"country", "city", "district", "street"}) node.put(k, pl.get(k));
				node.put("streetnumber", pl.get("number"));
				node.put("longitude", str(pl.get("lon")));
				node.put("latitude", str(pl.get("lat")));
				for (Map<String, Object> im : (List<Map<String, Object>>) node.remove("images")) {
					Map<String, Object> img = new LinkedHashMap<>(im);
					img.put("travel_detail_id", node.get("id"));
					img.put("travel_id", travel.get("id"));
					track("images", img);
				}
				track("nodes", node);
			}
			track("travels", travel);
		}
		for (Map<String, Object> d : (List<Map<String, Object>>) seed.get("discoveries")) {
			Map<String, Object> row = new LinkedHashMap<>(d);
			Map<String, Object> pl = places.get((int) lng(row.remove("place")));
			row.put("longitude", str(pl.get("lon")));
			row.put("latitude", str(pl.get("lat")));
			row.put("create_time", now());
			track("discoveries", row);
		}
	}

	// ---------------------------------------------------------------- shared views of rows

	static Map<String, Object> user(Object uid) {
		Map<String, Object> u = find("users", "uid", uid);
		if (u == null) throw new Err("102", "用户不存在");
		return u;
	}

	static Map<String, Object> user(Req r, String key) { return user(need(r, key)); }

	static String s(Map<String, Object> row, String k) { return row == null ? "" : str(row.get(k)); }

	static Map<String, Object> brief(Map<String, Object> u) { return m("uid", u.get("uid"), "user_name", s(u, "username"), "icon", s(u, "icon")); }

	static String initial(String name) {
		if (name == null || name.isEmpty()) return "#";
		char c = Character.toUpperCase(name.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	static int likes(String type, Object relatedId) { return where("likes", "type", type, "related_id", relatedId).size(); }

	static int comments(String type, Object relatedId) { return where("comments", "type", type, "related_id", relatedId).size(); }

	static boolean liked(Object uid, String type, Object relatedId) { return !where("likes", "uid", uid, "type", type, "related_id", relatedId).isEmpty(); }

	/** The login result object (mapi-login / qqlogin / sinalogin). */
	static Map<String, Object> loginResult(Map<String, Object> u, boolean withPwd) {
		u.put("login_time", now());
		Map<String, Object> res = m("uid", u.get("uid"), "username", s(u, "username"), "email", s(u, "email"), "group", s(u, "groupid"),
				"usergroup", s(u, "groupname"), "icon", s(u, "icon"), "nickname", s(u, "username"), "code", s(u, "salt"));
		if (withPwd) res.put("user_pwd", s(u, "chat_pwd"));
		return res;
	}

	static Map<String, Object> newUser(String username, String email, String icon) {
		String base = username == null || username.isEmpty() ? "旅行者" : username, name = base;
		for (int i = 2; find("users", "username", name) != null; i++) name = base + i;
		String salt = salt();
		return insert("users", m("username", name, "email", email == null ? "" : email, "salt", salt, "pwd", "", "chat_pwd", md5(UUID.randomUUID() + salt),
				"groupid", "1", "groupname", "普通用户", "icon", icon == null || icon.isEmpty() ? "/uploads/avatar_default.png" : icon, "my_intro", "", "sex", "0",
				"create_time", now(), "hide_location", false));
	}

	static void notice(Object toUid, Map<String, Object> from, String content) {
		insert("messages", m("kind", "system", "from_uid", from == null ? 0L : from.get("uid"), "to_uid", toUid, "content", content, "create_time", now()));
	}

	static Map<String, Object> travelRow(Map<String, Object> tr) {
		Map<String, Object> u = find("users", "uid", tr.get("uid"));
		List<Map<String, Object>> nodes = where("nodes", "travel_id", tr.get("id")), images = where("images", "travel_id", tr.get("id"));
		String cover = "";
		for (Map<String, Object> im : images) if (cover.isEmpty() || s(im, "is_cover").equals("1")) cover = s(im, "image");
		Set<String> cities = new LinkedHashSet<>();
		int likeCount = 0, commentCount = comments("2", tr.get("id"));
		for (Map<String, Object> n : nodes) { cities.add(s(n, "city")); likeCount += likes("3", n.get("id")); }
		for (Map<String, Object> im : images) likeCount += likes("4", im.get("id"));
		Map<String, Object> first = nodes.isEmpty() ? tr : nodes.get(0);
		return m("id", str(tr.get("id")), "uid", tr.get("uid"), "username", s(u, "username"), "icon", s(u, "icon"), "title", s(tr, "title"),
				"description", s(tr, "description"), "status", s(tr, "status"), "trip_start", s(tr, "trip_start"), "longitude", s(first, "longitude"),
				"latitude", s(first, "latitude"), "zoom", tr.get("zoom") == null ? "5" : s(tr, "zoom"), "url", cover, "city_list", "[" + String.join(",", cities) + "]",
				"likecount", str(likeCount), "commentcount", str(commentCount), "sharecount", tr.get("sharecount") == null ? "0" : s(tr, "sharecount"),
				"group_number", s(tr, "group_number"), "product_title", s(tr, "product_title"), "product_url", s(tr, "product_url"),
				"supplier_name", s(tr, "supplier_name"), "share_url", "http://www.travelshare.example/travel?id=" + str(tr.get("id")));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> discoveryRow(Map<String, Object> d) {
		Map<String, Object> u = find("users", "uid", d.get("uid"));
		List<Object> imgs = (List<Object>) d.get("images");
		return m("id", d.get("id"), "uid", d.get("uid"), "username", s(u, "username"), "icon", s(u, "icon"), "title", s(d, "title"),
				"image", imgs == null || imgs.isEmpty() ? "" : str(imgs.get(0)), "like_nums", str(lng(d.get("likes")) + likes("1", d.get("id"))),
				"price", d.get("price"), "saleprice", d.get("saleprice") == null ? 0.0 : d.get("saleprice"), "cate_id", d.get("cate_id"),
				"address", s(d, "address"), "create_time", s(d, "create_time"));
	}

	static Map<String, Object> groupRow(Map<String, Object> g) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : g.entrySet()) if (!(e.getValue() instanceof List)) row.put(e.getKey(), str(e.getValue()));
		row.put("member_count", str(((List<?>) g.get("members")).size()));
		row.put("tour_count", str(where("travels", "group_number", g.get("group_number")).size()));
		row.put("is_out", s(g, "end_time").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0 ? "0" : "1");
		row.put("is_delete", "0");
		row.put("code_url", "/uploads/qr_group_" + str(g.get("id")) + ".png");
		return row;
	}

	/** The groups a user is a member or guide of. */
	static List<Map<String, Object>> groupsOf(Object uid) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> g : t("groups")) {
			boolean in = false;
			for (String k : new String[] {"members", "tours"}) for (Object x : (List<?>) g.get(k)) in |= str(x).equals(str(uid));
			if (in) out.add(g);
		}
		return out;
	}

	static boolean friends(Object a, Object b) {
		return !where("friends", "uid", a, "to_uid", b, "status", "1").isEmpty() || !where("friends", "uid", b, "to_uid", a, "status", "1").isEmpty();
	}

	static double distance(double lon1, double lat1, double lon2, double lat2) {
		double r = Math.toRadians(1), a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lon2 - lon1) * r / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---------------------------------------------------------------- endpoints

	@SuppressWarnings("unchecked")
	static void routes() {
		// ----- account (www.travelapp.example, https for login/register)
		routes.put("/mapi-register", r -> {
			String name = need(r, "username"), email = need(r, "email"), pw = need(r, "password1");
			if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new Err("105", "邮箱格式不正确");
			if (!pw.equals(p(r, "password2"))) throw new Err("106", "两次输入的密码不一致");
			if (pw.length() < 6) throw new Err("107", "密码不能小于6个字符");
			if (find("users", "email", email) != null) throw new Err("101", "该邮箱已被注册");
			if (find("users", "username", name) != null) throw new Err("103", "该昵称已被使用");
			Map<String, Object> u = newUser(name, email, null);
			u.put("pwd", md5(pw + u.get("salt")));
			u.put("chat_pwd", u.get("pwd"));
			if (p(r, "umeng_token") != null) u.put("umeng_token", p(r, "umeng_token"));
			notice(u.get("uid"), null, "欢迎加入！注册礼包已为你准备好，去个人中心领取吧。");
			return okm("注册成功", m("uid", u.get("uid"), "username", s(u, "username"), "email", s(u, "email"), "groupid", s(u, "groupid"),
					"groupname", s(u, "groupname"), "icon", s(u, "icon"), "nikename", s(u, "username"), "code", s(u, "salt")));
		});
		routes.put("/mapi-login", r -> {
			String name = need(r, "username"), pw = need(r, "password");
			Map<String, Object> u = find("users", "username", name);
			if (u == null) u = find("users", "email", name);
			if (u == null || s(u, "pwd").isEmpty() || !md5(pw + s(u, "salt")).equals(s(u, "pwd"))) throw new Err("101", "用户名或密码错误");
			if (p(r, "umeng_token") != null) u.put("umeng_token", p(r, "umeng_token"));
			return okm("登录成功", loginResult(u, false));
		});
		routes.put("/mapi-qqlogin", r -> {
			String openid = need(r, "openid");
			need(r, "oauth_token");
			Map<String, Object> u = find("users", "qq_openid", openid);
			if (u == null) (u = newUser(p(r, "nickname"), "", null)).put("qq_openid", openid);
			return okm("登录成功", loginResult(u, true));
		});
		routes.put("/mapi-sinalogin", r -> {
			String sinaUid = need(r, "sina_uid");
			need(r, "access_token");
			Map<String, Object> u = find("users", "sina_uid", sinaUid);
			if (u == null) {
				String icon = null;
				try { icon = p(r, "icon") == null ? null : new String(Base64.getDecoder().decode(p(r, "icon").replaceAll("\\s", "")), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { }
				(u = newUser(p(r, "screen_name"), "", icon)).put("sina_uid", sinaUid);
			}
			return okm("登录成功", loginResult(u, true));
		});
		routes.put("/mapi-userinfo", r -> {
			Map<String, Object> u = user(r, "uid");
			return ok(m("uid", str(u.get("uid")), "username", s(u, "username"), "icon", s(u, "icon"), "email", s(u, "email"), "sex", s(u, "sex"),
					"group_id", s(u, "groupid"), "my_intro", s(u, "my_intro"), "focus_count", str(where("follows", "uid", u.get("uid")).size()),
					"focused_count", str(where("follows", "fuid", u.get("uid")).size()), "score", str(lng(u.get("score"))), "verify", "0",
					"xpoint", s(u, "lon"), "ypoint", s(u, "lat"), "locate_time", s(u, "locate_time"), "login_time", s(u, "login_time"),
					"update_time", s(u, "update_time"), "create_time", s(u, "create_time"), "mobile", s(u, "mobile"), "company", s(u, "company"),
					"idcard", "", "tourcard", "", "byear", "", "bmonth", "", "bday", "", "frist_letter", initial(s(u, "username"))));
		});
		routes.put("/mapi-signhtml", r -> {
			Map<String, Object> u = user(r, "uid");
			u.put("my_intro", p(r, "intro") == null ? "" : p(r, "intro"));
			u.put("update_time", now());
			return okm("签名已更新", "true");
		});
		routes.put("/mapi-avatar", r -> {
			Map<String, Object> u = user(r, "uid");
			byte[] data = r.files.get("Filedata");
			if (data == null || data.length == 0) throw new Err("104", "没有上传图片");
			String name = "/uploads/avatar_" + str(u.get("uid")) + "_" + (seq.merge("files", 1L, Long::sum)) + ext(p(r, "Filedata"));
			uploads.put(name, data);
			u.put("icon", name);
			return okm("头像已更新", m("icon", name));
		});
		routes.put("/mapi-registergift", r -> {
			Map<String, Object> u = user(r, "uid");
			Map<String, Object> gift = find("gifts", "uid", u.get("uid"));
			if (gift != null) return fail("103", "你已领取过注册礼包", m("id", gift.get("id")));
			Map<String, Object> g = (Map<String, Object>) seed.get("gift");
			gift = insert("gifts", m("uid", u.get("uid"), "title", g.get("title"), "amount", g.get("amount"), "rule", g.get("rule"),
					"code", md5(u.get("uid") + ":" + u.get("salt")).substring(0, 10).toUpperCase(), "create_time", now(),
					"expire", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + lng(g.get("valid_days")) * 86400000L))));
			return okm("领取成功", m("id", gift.get("id")));
		});
		routes.put("/mapi-showgift", r -> {
			Map<String, Object> g = find("gifts", "id", need(r, "gift_id"));
			String html = g == null ? "<p>礼包不存在</p>" : "<h3>" + esc(s(g, "title")) + "</h3><p>领取人：" + esc(s(user(g.get("uid")), "username"))
					+ "</p><p>优惠券：<b>" + s(g, "amount") + "元</b>（" + esc(s(g, "rule")) + "）</p><p>券码：" + s(g, "code") + "</p><p>有效期至："
					+ s(g, "expire") + "</p>";
			return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>注册礼包</title></head><body>" + html
					+ "</body></html>").getBytes(StandardCharsets.UTF_8));
		});
		// Toggles whether the user's location is hidden from others; "true" = hidden now.
		routes.put("/mapi-showlocation", r -> {
			Map<String, Object> u = user(r, "uid");
			boolean hidden = !Boolean.TRUE.equals(u.get("hide_location"));
			u.put("hide_location", hidden);
			return okm(hidden ? "位置已隐藏" : "位置已公开", String.valueOf(hidden));
		});
		routes.put("/mapi-updatelocation", r -> {
			Map<String, Object> u = user(r, "uid");
			Double lon = dbl(need(r, "longitude")), lat = dbl(need(r, "latitude"));
			if (lon == null || lat == null) throw new Err("104", "经纬度不正确");
			u.put("lon", lon); u.put("lat", lat); u.put("locate_time", now());
			if (p(r, "address") != null) u.put("address", p(r, "address"));
			return okm("位置已更新", "true");
		});
		routes.put("/mapi-userlocation", r -> {
			Map<String, Object> me = user(r, "uid");
			Double lon = dbl(p(r, "longitude")), lat = dbl(p(r, "latitude"));
			if (lon != null && lat != null) { me.put("lon", lon); me.put("lat", lat); me.put("locate_time", now()); }
			else { lon = dbl(s(me, "lon")); lat = dbl(s(me, "lat")); }
			List<Object[]> near = new ArrayList<>();
			for (Map<String, Object> u : t("users")) {
				Double ulon = dbl(s(u, "lon")), ulat = dbl(s(u, "lat"));
				if (u == me || ulon == null || ulat == null || Boolean.TRUE.equals(u.get("hide_location"))) continue;
				near.add(new Object[] {lon == null ? Double.MAX_VALUE : distance(lon, lat, ulon, ulat), u});
			}
			near.sort(Comparator.comparingDouble(o -> (Double) o[0]));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Object[] o : page(near, r, 20)) {
				double d = (Double) o[0];
				Map<String, Object> u = (Map<String, Object>) o[1];
				out.add(m("uid", u.get("uid"), "user_name", s(u, "username"), "icon", s(u, "icon"), "my_intro", s(u, "my_intro"),
						"square", d == Double.MAX_VALUE ? "未知" : d < 1000 ? Math.round(d) + "m" : String.format("%.1fkm", d / 1000)));
			}
			return ok(out);
		});
		routes.put("/mapi-upgrade", r -> ok(seed.get("upgrade")));
		routes.put("/mapi-custom", r -> ok(seed.get("custom_share")));

		// ----- home screen content
		routes.put("/mapi-get_adv_app", r -> ok(seed.get("ads")));
		routes.put("/mapi-package", r -> ok(seed.get("package")));
		routes.put("/mapi-travel/do-list", r -> {
			List<Map<String, Object>> all = new ArrayList<>(t("travels"));
			all.sort((a, b) -> Long.compare(lng(b.get("id")), lng(a.get("id"))));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> tr : page(all, r, 10)) out.add(travelRow(tr));
			return ok(out);
		});
		routes.put("/mapi-travel/do-display", r -> {
			Map<String, Object> tr = find("travels", "id", need(r, "travel_id"));
			if (tr == null) throw new Err("404", "游记不存在");
			String uid = p(r, "uid");
			List<Map<String, Object>> nodes = where("nodes", "travel_id", tr.get("id"));
			nodes.sort(Comparator.comparing(n -> s(n, "date") + " " + s(n, "hour")));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> n : nodes) {
				List<Map<String, Object>> imgs = new ArrayList<>();
				for (Map<String, Object> im : where("images", "travel_detail_id", n.get("id")))
					imgs.add(m("id", im.get("id"), "travel_detail_id", n.get("id"), "description", s(im, "description"), "image", s(im, "image"),
							"is_cover", s(im, "is_cover"), "like_count", likes("4", im.get("id")), "comment_nums", comments("4", im.get("id")),
							"like", uid != null && liked(uid, "4", im.get("id")), "width", im.get("width"), "height", im.get("height")));
				Map<String, Object> row = m("id", n.get("id"), "nodeid", n.get("id"), "uid", n.get("uid"), "description", s(n, "description"), "like_count", likes("3", n.get("id")),
						"comment_nums", comments("3", n.get("id")), "like", uid != null && liked(uid, "3", n.get("id")), "cate", s(n, "cate"),
						"cate_id", s(n, "cate_id"), "date", s(n, "date"), "hour", s(n, "hour"));
				for (String k : new String[] {"country", "city", "district", "street", "streetnumber", "latitude", "longitude", "address"}) row.put(k, s(n, k));
				row.put("attraction", n.get("attraction") == null ? m("name", "", "description", "") : n.get("attraction"));
				row.put("imagelist", imgs);
				out.add(row);
			}
			return ok(out);
		});
		routes.put("/mapi-travel/do-delete", r -> {
			Map<String, Object> tr = find("travels", "id", need(r, "id"));
			if (tr == null) return okm("游记已删除", "true");
			if (!s(tr, "uid").equals(p(r, "uid"))) throw new Err("103", "无权删除该游记");
			t("travels").remove(tr);
			t("images").removeAll(where("images", "travel_id", tr.get("id")));
			t("nodes").removeAll(where("nodes", "travel_id", tr.get("id")));
			return okm("游记已删除", "true");
		});
		routes.put("/mapi-discover/do-list", r -> {
			String cate = p(r, "cate_id"), uid = p(r, "uid"), kw = p(r, "keywords");
			if (cate == null && uid == null && kw == null) throw new Err("104", "请输入搜索关键词"); // an empty search
			List<Map<String, Object>> all = new ArrayList<>();
			for (Map<String, Object> d : t("discoveries")) {
				if (cate != null && !s(d, "cate_id").equals(cate) || uid != null && !s(d, "uid").equals(uid)) continue;
				if (kw != null && !(s(d, "title") + s(d, "content") + s(d, "tag_name") + s(d, "address")).contains(kw)) continue;
				all.add(d);
			}
			all.sort((a, b) -> Long.compare(lng(b.get("id")), lng(a.get("id"))));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> d : page(all, r, 10)) out.add(discoveryRow(d));
			return ok(out);
		});

		// ----- follows, fans
		routes.put("/mapi-fans", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> f : page(where("follows", "fuid", user(r, "uid").get("uid")), r, 10)) out.add(followRow(f.get("uid")));
			return ok(out);
		});
		routes.put("/mapi-follow", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> f : page(where("follows", "uid", user(r, "uid").get("uid")), r, 10)) out.add(followRow(f.get("fuid")));
			return ok(out);
		});
		routes.put("/mapi-followcount", r -> ok(str(where("follows", "uid", user(r, "uid").get("uid")).size())));
		routes.put("/mapi-fanscount", r -> ok(str(where("follows", "fuid", user(r, "uid").get("uid")).size())));
		// uid follows / unfollows fuid; result "true" when following afterwards.
		routes.put("/mapi-focus", r -> {
			Map<String, Object> me = user(r, "uid"), other = user(r, "fuid");
			if (me == other) throw new Err("105", "不能关注自己");
			List<Map<String, Object>> f = where("follows", "uid", me.get("uid"), "fuid", other.get("uid"));
			if (!f.isEmpty()) { t("follows").removeAll(f); return okm("已取消关注", "false"); }
			insert("follows", m("uid", me.get("uid"), "fuid", other.get("uid")));
			notice(other.get("uid"), me, s(me, "username") + " 关注了你");
			return okm("关注成功", "true");
		});
		routes.put("/mapi-check_focus", r -> ok(String.valueOf(!where("follows", "uid", user(r, "uid").get("uid"), "fuid", user(r, "to_uid").get("uid")).isEmpty())));

		// ----- groups and guides (www.travelapp.example/mobile-*)
		routes.put("/mobile-group/do-group_list", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> g : groupsOf(user(r, "id").get("uid"))) out.add(groupRow(g));
			if (out.isEmpty()) throw new Err("105", "你还没有加入旅途圈");
			return ok(out);
		});
		routes.put("/mobile-group/do-groupbyuid", r -> {
			Map<String, Object> best = null;
			for (Map<String, Object> g : groupsOf(user(r, "uid").get("uid"))) {
				Map<String, Object> row = groupRow(g);
				if (best == null || "0".equals(row.get("is_out")) && !"0".equals(best.get("is_out"))
						|| row.get("is_out").equals(best.get("is_out")) && s(row, "start_time").compareTo(s(best, "start_time")) > 0) best = row;
			}
			if (best == null) throw new Err("105", "你还没有加入旅途圈");
			return ok(best);
		});
		routes.put("/mobile-group/do-member", r -> {
			Map<String, Object> g = find("groups", "id", need(r, "id"));
			if (g == null) throw new Err("404", "旅途圈不存在");
			List<Map<String, Object>> members = new ArrayList<>(), tours = new ArrayList<>();
			for (Object uid : (List<?>) g.get("members")) if (find("users", "uid", uid) != null) members.add(brief(user(uid)));
			for (Object uid : (List<?>) g.get("tours")) if (find("users", "uid", uid) != null) tours.add(brief(user(uid)));
			return ok(m("member_list", members, "tour_list", tours));
		});
		routes.put("/mobile-tour/do-tour_list", r -> {
			Set<String> seen = new HashSet<>();
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> g : groupsOf(user(r, "id").get("uid")))
				for (Object uid : (List<?>) g.get("tours")) if (seen.add(str(uid)) && find("users", "uid", uid) != null) out.add(brief(user(uid)));
			return ok(out);
		});

		// ----- comments and likes kept by the stand-in (read by the user centre)
		routes.put("/mapi-comment/do-mine", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : where("comments", "uid", user(r, "uid").get("uid"))) {
				Map<String, Object> row = new LinkedHashMap<>(c);
				row.put("id", str(c.get("related_id"))); // My_Commnet opens the thread of this id
				row.put("image", target(s(c, "type"), c.get("related_id")));
				out.add(0, row);
			}
			return ok(out);
		});
		// A user's likes; each row's uid is the liked item's author, whom a comment on it is for.
		routes.put("/mapi-userlike", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> l : where("likes", "uid", user(r, "uid").get("uid"))) {
				String type = s(l, "type");
				Map<String, Object> row = m("id", str(l.get("id")), "type", type, "date", s(l, "create_time"), "url", target(type, l.get("related_id")));
				Map<String, Object> node = null, author = null;
				if (type.equals("1")) {
					Map<String, Object> d = author = find("discoveries", "id", l.get("related_id"));
					row.put("discover_id", str(l.get("related_id")));
					row.put("description", s(d, "title"));
					row.put("address", s(d, "address"));
				} else if (type.equals("2")) {
					Map<String, Object> tr = author = find("travels", "id", l.get("related_id"));
					row.put("travel_id", str(l.get("related_id")));
					row.put("description", s(tr, "title"));
				} else if (type.equals("4")) {
					Map<String, Object> im = find("images", "id", l.get("related_id"));
					node = find("nodes", "id", im == null ? null : im.get("travel_detail_id"));
					row.put("travel_detail_id", str(l.get("related_id")));
					row.put("description", s(im, "description"));
				} else {
					node = find("nodes", "id", l.get("related_id"));
					row.put("travel_detail_id", str(l.get("related_id")));
					row.put("description", s(node, "description"));
				}
				if (node != null) { row.put("travel_id", str(node.get("travel_id"))); row.put("address", s(node, "address")); author = node; }
				row.put("uid", s(author, "uid"));
				out.add(0, row);
			}
			return ok(page(out, r, 20));
		});
		routes.put("/mapi-comment/do-add", r -> {
			Map<String, Object> u = user(r, "uid");
			String to = p(r, "to_uid");
			Map<String, Object> c = insert("comments", m("uid", u.get("uid"), "to_uid", to == null ? "0" : to, "type", need(r, "type"),
					"related_id", need(r, "related_id"), "parent_id", p(r, "parent_id") == null ? "0" : p(r, "parent_id"), "content", need(r, "content"),
					"grade", str(num(r, "grade", 0)), "create_time", now()));
			if (to != null && !to.equals(str(u.get("uid"))) && find("users", "uid", to) != null) notice(to, u, s(u, "username") + " 评论了你：" + s(c, "content"));
			return okm("评论成功", str(c.get("id")));
		});
		routes.put("/mapi-comment/do-list", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> c : where("comments", "type", need(r, "type"), "related_id", need(r, "related_id"))) {
				Map<String, Object> u = find("users", "uid", c.get("uid"));
				out.add(0, m("id", str(c.get("id")), "uid", str(c.get("uid")), "username", s(u, "username"), "avatar", s(u, "icon"), "content", s(c, "content"),
						"grade", s(c, "grade"), "create_time", s(c, "create_time")));
			}
			return ok(page(out, r, 20));
		});
		routes.put("/mapi-comment/do-delete", r -> {
			Map<String, Object> c = find("comments", "id", need(r, "id"));
			if (c == null) throw new Err("404", "评论不存在");
			if (!s(c, "uid").equals(p(r, "uid"))) throw new Err("103", "只能删除自己的评论");
			t("comments").remove(c);
			return okm("评论已删除", "true");
		});
		routes.put("/mapi-feedback/do-add", r -> okm("反馈已提交", str(insert("feedback", m("uid", p(r, "uid"), "content", need(r, "content"),
				"contact", p(r, "contact"), "create_time", now())).get("id"))));
		// Toggle like; the app compares msg with "添加喜欢成功".
		routes.put("/mapi-favorite/do-add", r -> {
			Map<String, Object> u = user(r, "uid");
			String rel = need(r, "related_id"), type = need(r, "type");
			List<Map<String, Object>> l = where("likes", "uid", u.get("uid"), "type", type, "related_id", rel);
			if (!l.isEmpty()) { t("likes").removeAll(l); return okm("取消喜欢成功", "false"); }
			insert("likes", m("uid", u.get("uid"), "type", type, "related_id", rel, "create_time", now()));
			return okm("添加喜欢成功", "true");
		});
		routes.put("/mapi-favorite/do-check", r -> liked(user(r, "uid").get("uid"), need(r, "type"), need(r, "related_id"))
				? okm("已喜欢", "true") : fail("105", "未喜欢"));

		// ----- private, group and system messages
		routes.put("/mapi-message/do-mymsg", r -> {
			Map<String, Object> me = user(r, "uid");
			Map<String, Map<String, Object>> last = new LinkedHashMap<>();
			for (Map<String, Object> msg : where("messages", "kind", "private")) {
				String other = s(msg, "from_uid").equals(str(me.get("uid"))) ? s(msg, "to_uid") : s(msg, "to_uid").equals(str(me.get("uid"))) ? s(msg, "from_uid") : null;
				if (other != null) { last.remove(other); last.put(other, msg); }
			}
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map.Entry<String, Map<String, Object>> e : last.entrySet()) {
				Map<String, Object> o = user(e.getKey());
				out.add(0, m("id", str(e.getValue().get("id")), "from_user_id", str(o.get("uid")), "from_user_name", s(o, "username"), "from_user_icon", s(o, "icon"),
						"to_user_id", str(me.get("uid")), "to_user_icon", s(me, "icon"), "content", s(e.getValue(), "content"), "create_time", s(e.getValue(), "create_time")));
			}
			return ok(out);
		});
		// Newest page_size messages of the conversation older than minid (when minid > 0), oldest first.
		routes.put("/mapi-message/do-msglist", r -> {
			Object me = user(r, "uid").get("uid"), other = user(r, "to_uid").get("uid");
			long minid = lng(p(r, "minid"));
			List<Map<String, Object>> conv = new ArrayList<>();
			for (Map<String, Object> msg : where("messages", "kind", "private")) {
				boolean mine = s(msg, "from_uid").equals(str(me)) && s(msg, "to_uid").equals(str(other)) || s(msg, "from_uid").equals(str(other)) && s(msg, "to_uid").equals(str(me));
				if (mine && (minid <= 0 || lng(msg.get("id")) < minid)) conv.add(msg);
			}
			int size = Math.max(1, num(r, "page_size", 20));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> msg : conv.subList(Math.max(0, conv.size() - size), conv.size())) {
				Map<String, Object> from = user(msg.get("from_uid"));
				out.add(m("id", str(msg.get("id")), "content", s(msg, "content"), "from_user_id", str(from.get("uid")), "from_user_name", s(from, "username"),
						"from_user_icon", s(from, "icon"), "to_user_id", s(msg, "to_uid"), "create_time", s(msg, "create_time")));
			}
			return ok(out);
		});
		routes.put("/mapi-message/do-system", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> msg : where("messages", "kind", "system", "to_uid", user(r, "uid").get("uid"))) {
				Map<String, Object> from = find("users", "uid", msg.get("from_uid"));
				out.add(0, m("id", str(msg.get("id")), "content", s(msg, "content"), "from_user_id", from == null ? "0" : s(from, "uid"),
						"from_user_name", from == null ? "系统消息" : s(from, "username"), "from_user_icon", from == null ? "/uploads/system.png" : s(from, "icon"),
						"create_time", s(msg, "create_time")));
			}
			return ok(out);
		});
		routes.put("/mapi-message/do-send_msg", r -> {
			Object me = user(r, "uid").get("uid"), other = user(r, "to_uid").get("uid");
			Map<String, Object> msg = insert("messages", m("kind", "private", "from_uid", me, "to_uid", other, "content", need(r, "content"), "create_time", now()));
			return okm("发送成功", str(msg.get("id")));
		});
		// A group broadcast from a member or guide: each other member gets it among their notices.
		routes.put("/mapi-message/do-group_msg", r -> {
			Map<String, Object> u = user(r, "uid"), g = find("groups", "group_number", need(r, "tuan_number"));
			if (g == null) throw new Err("404", "旅途圈不存在");
			if (!groupsOf(u.get("uid")).contains(g)) throw new Err("105", "你不是该旅途圈成员");
			Map<String, Object> msg = insert("messages", m("kind", "group", "from_uid", u.get("uid"), "group_id", g.get("id"), "content", need(r, "content"), "create_time", now()));
			for (Object x : (List<?>) g.get("members")) if (!str(x).equals(str(u.get("uid")))) notice(x, u, s(g, "group_name") + "：" + s(msg, "content"));
			return okm("发送成功", str(msg.get("id")));
		});

		// ----- friends
		routes.put("/mapi-friends/do-jia", r -> {
			Map<String, Object> me = user(r, "uid"), other = user(r, "to_uid");
			if (me == other) throw new Err("105", "不能添加自己为好友");
			if (friends(me.get("uid"), other.get("uid"))) return okm("你们已经是好友", "false");
			if (where("friends", "uid", me.get("uid"), "to_uid", other.get("uid"), "status", "0").isEmpty()) {
				insert("friends", m("uid", me.get("uid"), "to_uid", other.get("uid"), "status", "0", "create_time", now()));
				notice(other.get("uid"), me, s(me, "username") + " 申请加你为好友");
			}
			return okm("好友申请已发送", "true");
		});
		// "true" = not friends yet: the space offers adding (SpaceActivity reads it so).
		routes.put("/mapi-friends/do-checkfriend", r -> ok(String.valueOf(!friends(user(r, "uid").get("uid"), user(r, "to_uid").get("uid")))));
		routes.put("/mapi-friends/do-dealwith", r -> {
			Map<String, Object> me = user(r, "uid"), other = user(r, "to_uid");
			List<Map<String, Object>> req = where("friends", "uid", other.get("uid"), "to_uid", me.get("uid"), "status", "0");
			if (req.isEmpty()) throw new Err("105", "没有该好友申请");
			boolean agree = "1".equals(p(r, "is_agree"));
			if (agree) req.get(0).put("status", "1"); else t("friends").removeAll(req);
			notice(other.get("uid"), me, s(me, "username") + (agree ? " 通过了你的好友申请" : " 拒绝了你的好友申请"));
			return okm(agree ? "已添加好友" : "已拒绝", String.valueOf(agree));
		});
		routes.put("/mapi-friends/do-remove", r -> {
			Object a = user(r, "uid").get("uid"), b = user(r, "to_uid").get("uid");
			if (!friends(a, b)) throw new Err("105", "你们还不是好友");
			t("friends").removeAll(where("friends", "uid", a, "to_uid", b));
			t("friends").removeAll(where("friends", "uid", b, "to_uid", a));
			return okm("已删除好友", "true");
		});
		routes.put("/mapi-friends/do-list", r -> {
			Object me = user(r, "uid").get("uid");
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> f : t("friends")) {
				if (!s(f, "status").equals("1")) continue;
				String other = s(f, "uid").equals(str(me)) ? s(f, "to_uid") : s(f, "to_uid").equals(str(me)) ? s(f, "uid") : null;
				if (other == null || find("users", "uid", other) == null) continue;
				Map<String, Object> o = user(other);
				out.add(m("to_uid", other, "to_user_name", s(o, "username"), "to_user_name_initials", initial(s(o, "username")),
						"remark_name", "", "remark_name_initials", "", "icon", s(o, "icon")));
			}
			return ok(out);
		});
		routes.put("/mapi-finduser", r -> {
			String kw = need(r, "keywords");
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> u : t("users"))
				if (s(u, "username").contains(kw) || s(u, "email").equalsIgnoreCase(kw) || s(u, "uid").equals(kw))
					out.add(m("uid", u.get("uid"), "username", s(u, "username"), "icon", s(u, "icon"), "nikename", s(u, "username"),
							"groupid", s(u, "groupid"), "groupname", s(u, "groupname")));
			if (out.isEmpty()) throw new Err("105", "未找到用户");
			return ok(page(out, r, 20));
		});

		// ----- map web services (not enveloped: each answers in its own service's shape)
		routes.put("/v3/geocode/regeo", r -> {
			// No key parameter is checked, and only a single lon,lat pair is read, unlike AMap's
			// regeo, which requires a key and with batch=true takes several points. The address
			// returned is that of the nearest seed place, however far away it is, and
			// addressComponent lacks AMap's adcode and citycode fields.
			String[] ll = need(r, "location").split(",");
			Double lon = dbl(ll[0]), lat = ll.length > 1 ? dbl(ll[1]) : null;
			if (lon == null || lat == null) return json(m("status", "0", "info", "INVALID_PARAMS", "infocode", "20000"));
			Map<String, Object> best = null;
			double bd = Double.MAX_VALUE;
			for (Map<String, Object> pl : (List<Map<String, Object>>) seed.get("places")) {
				double d = distance(lon, lat, ((Number) pl.get("lon")).doubleValue(), ((Number) pl.get("lat")).doubleValue());
				if (d < bd) { bd = d; best = pl; }
			}
			Map<String, Object> comp = m("country", best.get("country"), "province", best.get("province"), "city", best.get("city"), "district", best.get("district"),
					"township", best.get("township"), "streetNumber", m("street", best.get("street"), "number", best.get("number"), "distance", String.format("%.1f", bd)));
			return json(m("status", "1", "info", "OK", "infocode", "10000", "regeocode", m("formatted_address",
					"" + best.get("province") + best.get("city") + best.get("district") + best.get("township") + best.get("street") + best.get("number"), "addressComponent", comp)));
		});
		// GCJ-02 -> BD-09 (from=3, to=5).
		routes.put("/geoconv/v1", r -> {
			// The from, to and ak parameters are ignored, so every pair is converted as GCJ-02 to
			// BD-09. Baidu's geoconv requires ak and converts from whatever system from names,
			// WGS-84 by default, so GPS input comes out differently here than from the service.
			List<Map<String, Object>> out = new ArrayList<>();
			for (String pair : need(r, "coords").split(";")) {
				String[] xy = pair.split(",");
				double x = Double.parseDouble(xy[0]), y = Double.parseDouble(xy[1]), k = Math.PI * 3000 / 180;
				double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * k), th = Math.atan2(y, x) + 0.000003 * Math.cos(x * k);
				out.add(m("x", z * Math.cos(th) + 0.0065, "y", z * Math.sin(th) + 0.006));
			}
			return json(m("status", 0, "result", out));
		});
		// type 5 = already Tencent (GCJ-02) coordinates: returned as they are.
		routes.put("/ws/coord/v1/translate", r -> {
			// The type and key parameters are ignored, so GPS, Baidu or any other coordinates come
			// back unchanged. Tencent's translate requires key and converts each of those types
			// into its own coordinates.
			List<Map<String, Object>> out = new ArrayList<>();
			for (String pair : need(r, "locations").split(";")) {
				String[] xy = pair.split(",");
				out.add(m("lat", Double.parseDouble(xy[0]), "lng", Double.parseDouble(xy[1])));
			}
			return json(m("status", 0, "message", "query ok", "locations", out));
		});
		// lon,lat -> spherical Mercator metres.
		routes.put("/engine/api/translate/json", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (String pair : need(r, "points").split(";")) {
				String[] xy = pair.split(",");
				double lon = Double.parseDouble(xy[0]), lat = Double.parseDouble(xy[1]), e = 20037508.34;
				out.add(m("x", lon * e / 180, "y", Math.log(Math.tan((90 + lat) * Math.PI / 360)) / (Math.PI / 180) * e / 180));
			}
			return json(m("status", "ok", "response", m("points", out)));
		});
		routesTravelsOnline();
		routesDiscovery();
		routesShop();
		routesSocial();
		routesChatMaps();
		routesNotebook();
	}

	static Map<String, Object> followRow(Object uid) {
		Map<String, Object> u = user(uid);
		return m("id", str(u.get("uid")), "uid", str(u.get("uid")), "user_name", s(u, "username"), "icon", s(u, "icon"), "my_intro", s(u, "my_intro"));
	}

	/** The picture of what a like or comment points at: discovery "1", travel "2", node "3" or image "4". */
	@SuppressWarnings("unchecked")
	static String target(String type, Object id) {
		if (type.equals("1")) {
			Map<String, Object> d = find("discoveries", "id", id);
			List<Object> imgs = d == null ? null : (List<Object>) d.get("images");
			return imgs == null || imgs.isEmpty() ? "" : str(imgs.get(0));
		}
		if (type.equals("2")) {
			Map<String, Object> tr = find("travels", "id", id);
			return tr == null ? "" : str(travelRow(tr).get("url"));
		}
		Map<String, Object> im = type.equals("4") ? find("images", "id", id) : null;
		if (im == null) for (Map<String, Object> x : where("images", "travel_detail_id", id)) { im = x; break; }
		return s(im, "image");
	}

	static String ext(String filename) {
		int i = filename == null ? -1 : filename.lastIndexOf('.');
		return i < 0 ? ".jpg" : filename.substring(i).toLowerCase();
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	/** Uploaded files as sent; a group's QR picture codes its join text; any other /uploads/ name gets a plain picture coloured from its name. */
	static Object image(Req r) throws Exception {
		byte[] data = uploads.get(r.path);
		if (data != null) return new Raw(r.path.endsWith(".png") ? "image/png" : "image/jpeg", data);
		Matcher qr = Pattern.compile("/uploads/qr_group_(\\d+)\\.png").matcher(r.path);
		Map<String, Object> g = qr.matches() ? find("groups", "id", qr.group(1)) : null;
		// a group's code holds the text that a member's scan (my_group, EaseGroupsActivity) joins by
		BitMatrix bits = g == null ? null : new QRCodeWriter().encode(json(m("group_number", s(g, "group_number"))), BarcodeFormat.QR_CODE, 240, 240);
		int size = bits == null ? 64 : 240, rgb = Color.HSBtoRGB((r.path.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				img.setRGB(x, y, bits != null ? (bits.get(x, y) ? 0 : 0xffffff) : (x / 8 + y / 8) % 2 == 0 ? rgb : new Color(rgb).darker().getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Raw("image/png", out.toByteArray());
	}

	// ---------------------------------------------------------------- travels online: my and a user's travels, city search,
	// group itineraries (seed "templates" per tpl_id), weather per city (seed "weather", asked by the AMap weather stand-in
	// in the AMap web service's shape) and the web map page that Travel_Markers posts its points to.
	@SuppressWarnings("unchecked")
	static void routesTravelsOnline() {
		routes.put("/mapi-travel/do-mine", r -> {
			List<Map<String, Object>> all = where("travels", "uid", user(r, "uid").get("uid"));
			all.sort((a, b) -> Long.compare(lng(b.get("id")), lng(a.get("id"))));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> tr : page(all, r, 10)) out.add(travelRow(tr));
			return ok(out);
		});
		// Travels with a node in a city whose name holds city_name (SearchList sends its page size as "Page_size").
		routes.put("/mapi-travel/do-search_city", r -> {
			String city = need(r, "city_name");
			if (p(r, "page_size") == null && p(r, "Page_size") != null) r.p.put("page_size", p(r, "Page_size"));
			List<Map<String, Object>> all = new ArrayList<>();
			for (Map<String, Object> tr : t("travels"))
				for (Map<String, Object> n : where("nodes", "travel_id", tr.get("id")))
					if (s(n, "city").contains(city.replaceAll("市$", ""))) { all.add(tr); break; }
			all.sort((a, b) -> Long.compare(lng(b.get("id")), lng(a.get("id"))));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> tr : page(all, r, 10)) {
				Map<String, Object> row = travelRow(tr);
				out.add(m("travel_id", row.get("id"), "title", row.get("title"), "description", row.get("description"), "url", row.get("url"),
						"icon", row.get("icon"), "user_name", row.get("username"), "uid", row.get("uid"), "city_list", row.get("city_list"),
						"tuanid", row.get("group_number"), "product_title", row.get("product_title"), "product_url", row.get("product_url"),
						"supplier_name", row.get("supplier_name"), "share_url", row.get("share_url"), "latitude", row.get("latitude"),
						"longitude", row.get("longitude"), "zoom", row.get("zoom")));
			}
			return ok(out);
		});
		// A group's itinerary: the group, its guides ("tour") and the days of its template ("node").
		routes.put("/mobile-travelTemplate/do-list", r -> {
			Map<String, Object> g = find("groups", "group_number", need(r, "group_number"));
			if (g == null) throw new Err("404", "旅途圈不存在");
			Map<String, Object> res = groupRow(g);
			List<Map<String, Object>> tours = new ArrayList<>(), nodes = new ArrayList<>();
			for (Object uid : (List<?>) g.get("tours")) if (find("users", "uid", uid) != null) tours.add(brief(user(uid)));
			List<Map<String, Object>> tpl = (List<Map<String, Object>>) ((Map<String, Object>) seed.get("templates")).get(s(g, "tpl_id"));
			int i = 0;
			for (Map<String, Object> n : tpl == null ? new ArrayList<Map<String, Object>>() : tpl) {
				Calendar day = Calendar.getInstance(); // day N of the itinerary is the start date plus N-1 days
				day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(s(g, "start_time")));
				day.add(Calendar.DAY_OF_MONTH, (int) lng(n.get("days")) - 1);
				Map<String, Object> row = m("id", s(g, "tpl_id") + "-" + ++i, "tpl_id", s(g, "tpl_id"), "create_time",
						new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), "zoom", "12", "type", "0");
				for (Map.Entry<String, Object> e : n.entrySet()) row.put(e.getKey(), str(e.getValue()));
				nodes.add(row);
			}
			res.put("tour", tours);
			res.put("node", nodes);
			return ok(res);
		});
		// AMap web service weather: extensions "base" gives the live weather, "all" the forecast of the next days.
		routes.put("/v3/weather/weatherInfo", r -> {
			// The city is matched only as an exact key of the seed weather table, and no key
			// parameter is checked, while AMap's weather service requires a key.
			String city = need(r, "city");
			Map<String, Object> w = (Map<String, Object>) ((Map<String, Object>) seed.get("weather")).get(city);
			if (w == null) return json(m("status", "0", "info", "INVALID_PARAMS: no weather for " + city, "infocode", "20003"));
			String time = now();
			if (!"all".equals(p(r, "extensions")))
				return json(m("status", "1", "info", "OK", "infocode", "10000", "lives", List.of(m("province", w.get("province"), "city", city,
						"weather", w.get("weather"), "temperature", w.get("temperature"), "winddirection", w.get("winddirection"),
						"windpower", w.get("windpower"), "humidity", w.get("humidity"), "reporttime", time))));
			List<Map<String, Object>> casts = new ArrayList<>();
			Calendar day = Calendar.getInstance();
			for (Map<String, Object> c : (List<Map<String, Object>>) w.get("casts")) {
				Map<String, Object> cast = new LinkedHashMap<>(c);
				cast.put("date", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
				casts.add(cast);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			return json(m("status", "1", "info", "OK", "infocode", "10000", "forecasts", List.of(m("province", w.get("province"), "city", city,
					"reporttime", time, "casts", casts))));
		});
		// The web map page: the posted points listed as a plain page.
		routes.put("/amap_changelocation.php", r -> {
			Map<String, Object> param = (Map<String, Object>) new JsonReader(need(r, "param")).read();
			StringBuilder b = new StringBuilder("<html><body><h3>" + esc(s(param, "apiname")) + " " + esc(s(param, "latitude")) + ","
					+ esc(s(param, "longitude")) + " zoom " + esc(s(param, "zoom")) + "</h3><ol>");
			for (Map<String, Object> pt : (List<Map<String, Object>>) param.get("point"))
				b.append("<li>").append(esc(s(pt, "tit"))).append(" (").append(esc(s(pt, "lat"))).append(", ").append(esc(s(pt, "lon"))).append(")</li>");
			return new Raw("text/html; charset=utf-8", b.append("</ol></body></html>").toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	// ----- discoveries (www.app-server.example/mapi-discover/*): categories, detail, publish with photos, delete
	@SuppressWarnings("unchecked")
	static void routesDiscovery() {
		// The discovery named by a param, if any; refused when it belongs to another user than uid.
		java.util.function.BiFunction<Req, String, Map<String, Object>> own = (r, key) -> {
			Map<String, Object> d = find("discoveries", "id", need(r, key));
			if (d != null && !s(d, "uid").equals(need(r, "uid"))) throw new Err("103", "无权修改该发现");
			return d;
		};
		routes.put("/mapi-discover/do-cate", r -> ok(t("discover_cates")));
		routes.put("/mapi-discover/do-get_discover_hot_keywords", r -> ok(seed.get("hot_keywords")));
		routes.put("/mapi-discover/do-detail", r -> {
			Map<String, Object> d = find("discoveries", "id", need(r, "discover_id"));
			if (d == null) throw new Err("404", "发现不存在");
			Map<String, Object> row = discoveryRow(d);
			List<Map<String, Object>> data = new ArrayList<>();
			List<Object> imgs = (List<Object>) d.get("images");
			for (int i = 0; i < imgs.size(); i++) data.add(m("id", i + 1, "image", str(imgs.get(i)), "like_count", lng(row.get("like_nums"))));
			return ok(m("travel", m("title", s(d, "title"), "price", d.get("price"), "saleprice", row.get("saleprice"), "uid", d.get("uid"),
					"username", row.get("username"), "description", s(d, "content"), "address", s(d, "address"), "comment_nums", str(comments("1", d.get("id")))), "data", data));
		});
		routes.put("/mapi-discover/do-add", r -> {
			Map<String, Object> u = user(r, "uid");
			if (find("discover_cates", "id", need(r, "cate_id")) == null) throw new Err("105", "分类不存在");
			Map<String, Object> d = insert("discoveries", m("uid", u.get("uid"), "cate_id", lng(need(r, "cate_id")), "title", need(r, "title"),
					"content", need(r, "content"), "tag_name", p(r, "tag_name") == null ? "" : p(r, "tag_name"), "address", p(r, "address") == null ? "" : p(r, "address"),
					"price", dbl(p(r, "price")), "saleprice", dbl(need(r, "saleprice")), "likes", 0L, "images", new ArrayList<Object>(), "type", p(r, "type"),
					"longitude", p(r, "longitude"), "latitude", p(r, "latitude"), "create_time", now()));
			return okm("发布成功", str(d.get("id")));
		});
		routes.put("/mapi-discover/do-upload", r -> {
			Map<String, Object> d = own.apply(r, "discover_id");
			byte[] data = r.files.get("image");
			if (d == null) throw new Err("404", "发现不存在");
			if (data == null || data.length == 0) throw new Err("104", "没有上传图片");
			String name = "/uploads/d" + str(d.get("id")) + "_" + seq.merge("files", 1L, Long::sum) + ext(p(r, "image"));
			uploads.put(name, data);
			((List<Object>) d.get("images")).add(name);
			return okm("上传成功", name);
		});
		routes.put("/mapi-discover/do-delete", r -> {
			Map<String, Object> d = own.apply(r, "id");
			if (d != null) t("discoveries").remove(d);
			return okm("删除成功", "true");
		});
		routes.put("/mapi-discover/do-deletenode", r -> {
			Map<String, Object> d = own.apply(r, "id");
			if (d != null) ((List<Object>) d.get("images")).clear();
			return okm("删除成功", "true");
		});
		routes.put("/mapi-discover/do-mine", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> d : where("discoveries", "uid", user(r, "uid").get("uid"))) out.add(0, discoveryRow(d));
			return ok(out);
		});
	}

	// ---------------------------------------------------------------- shop: cart prices, shipping address, orders, payment

	/** An order as do-myorder and do-order_deail give it: its goods grouped by seller, all values text. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> orderRow(Map<String, Object> o) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : o.entrySet()) if (!(e.getValue() instanceof List)) row.put(e.getKey(), str(e.getValue()));
		Map<String, Map<String, Object>> items = new LinkedHashMap<>();
		for (Map<String, Object> g : (List<Map<String, Object>>) o.get("goods")) {
			Map<String, Object> item = items.computeIfAbsent(str(g.get("salerid")), k -> m("salerid", k, "user_name", s(user(k), "username"), "goods_list", new ArrayList<>()));
			((List<Object>) item.get("goods_list")).add(m("id", str(g.get("id")), "title", s(g, "title"), "image", s(g, "image"), "amount", str(g.get("amount")), "unit_price", s(g, "unit_price")));
		}
		row.put("items", new ArrayList<>(items.values()));
		return row;
	}

	@SuppressWarnings("unchecked")
	static boolean sells(Map<String, Object> o, Object uid) {
		for (Map<String, Object> g : (List<Map<String, Object>>) o.get("goods")) if (str(g.get("salerid")).equals(str(uid))) return true;
		return false;
	}

	static Map<String, Object> order(Req r, String key) {
		Map<String, Object> o = find("orders", "id", need(r, key));
		if (o == null) throw new Err("404", "订单不存在");
		return o;
	}

	static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

	static boolean unpaid(Map<String, Object> o) { return s(o, "pay_status").equals("0") || s(o, "pay_status").equals("2"); }

	@SuppressWarnings("unchecked")
	static void routesShop() {
		// Current sale prices of the goods in a cart (ids comma-separated; unknown ids are left out).
		routes.put("/mapi-discover/do-get_discover_price", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			if (p(r, "id") != null) for (String id : p(r, "id").split(",")) {
				Map<String, Object> d = find("discoveries", "id", id.trim());
				if (d != null) out.add(discoveryRow(d));
			}
			return ok(out);
		});
		// Each user keeps one shipping address.
		routes.put("/mapi-usershipaddress", r -> {
			Map<String, Object> a = find("ship_addresses", "uid", user(r, "uid").get("uid"));
			if (a == null) return fail("404", "暂无收货地址");
			return ok(m("id", str(a.get("id")), "consignee", s(a, "consignee"), "mobile", s(a, "mobile"), "region", s(a, "region"), "address", s(a, "address")));
		});
		routes.put("/mapi-updateusershipaddress", r -> {
			Map<String, Object> u = user(r, "uid");
			Map<String, Object> fields = m("uid", u.get("uid"), "consignee", need(r, "nickname"), "mobile", need(r, "mobile"), "region", need(r, "region"),
					"address", need(r, "address"), "zip", p(r, "zip") == null ? "" : p(r, "zip"));
			Map<String, Object> a = find("ship_addresses", "uid", u.get("uid"));
			if (a == null) insert("ship_addresses", fields); else a.putAll(fields);
			return okm("地址已保存", "true");
		});
		// Goods ids and counts in the same order; prices are the goods' current sale prices.
		routes.put("/mapi-discover/do-add_order", r -> {
			Map<String, Object> buyer = user(r, "uid");
			String[] ids = need(r, "discover_id").split(","), counts = need(r, "amount").split(",");
			if (ids.length != counts.length) throw new Err("105", "商品与数量不符");
			List<Map<String, Object>> goods = new ArrayList<>();
			double total = 0;
			for (int i = 0; i < ids.length; i++) {
				Map<String, Object> d = find("discoveries", "id", ids[i].trim());
				long n = lng(counts[i].trim());
				if (d == null) throw new Err("404", "商品不存在: " + ids[i]);
				if (n < 1) throw new Err("105", "商品数量不正确");
				double price = d.get("saleprice") == null ? 0 : ((Number) d.get("saleprice")).doubleValue();
				total += price * n;
				goods.add(m("id", d.get("id"), "salerid", d.get("uid"), "title", s(d, "title"), "image", str(discoveryRow(d).get("image")), "amount", n, "unit_price", money(price)));
			}
			Map<String, Object> o = insert("orders", m("uid", buyer.get("uid"), "pay_status", "0", "is_delivery", "0", "is_recept", "-1", "status", "0",
					"payment_fee", money(total), "total_price", money(total), "real_name", need(r, "real_name"), "mobile", need(r, "mobile"),
					"address", need(r, "address"), "address_id", p(r, "address_id") == null ? "" : p(r, "address_id"), "bank_id", need(r, "bank_id"),
					"remark", p(r, "remark") == null ? "" : p(r, "remark"), "express_name", "", "delivery_number", "", "create_time", now(), "goods", goods));
			o.put("order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", lng(o.get("id"))));
			return okm("下单成功", m("order_sn", o.get("order_sn"), "payment_fee", o.get("payment_fee")));
		});
		// The orders a user bought or sells goods in, newest first.
		routes.put("/mapi-discover/do-myorder", r -> {
			Object uid = user(r, "uid").get("uid");
			String kw = p(r, "keywords");
			List<Map<String, Object>> all = new ArrayList<>();
			for (Map<String, Object> o : t("orders"))
				if ((s(o, "uid").equals(str(uid)) || sells(o, uid)) && (kw == null || json(o).contains(kw))) all.add(o);
			all.sort((a, b) -> Long.compare(lng(b.get("id")), lng(a.get("id"))));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> o : page(all, r, 10)) out.add(orderRow(o));
			return ok(out);
		});
		routes.put("/mapi-discover/do-order_deail", r -> ok(orderRow(order(r, "order_id"))));
		routes.put("/mapi-discover/do-express", r -> ok(seed.get("couriers")));
		// The seller ships a paid order, or corrects the courier and number before it is received.
		routes.put("/mapi-discover/do-delivery", r -> {
			Map<String, Object> o = order(r, "orderid");
			if (!sells(o, user(r, "uid").get("uid"))) throw new Err("103", "只有卖家可以发货");
			if (!s(o, "pay_status").equals("1") || s(o, "is_recept").equals("1")) throw new Err("106", "订单当前不能发货");
			Map<String, Object> courier = null;
			for (Map<String, Object> c : (List<Map<String, Object>>) seed.get("couriers")) if (str(c.get("id")).equals(need(r, "expressid"))) courier = c;
			if (courier == null) throw new Err("404", "快递公司不存在");
			o.putAll(m("is_delivery", "1", "is_recept", "0", "express_name", s(courier, "name"), "delivery_number", need(r, "delivery_number")));
			return okm("已发货", "true");
		});
		routes.put("/mapi-discover/do-confirm_receipt", r -> {
			Map<String, Object> o = order(r, "orderid");
			if (!s(o, "uid").equals(str(user(r, "uid").get("uid")))) throw new Err("103", "只有买家可以确认收货");
			if (!s(o, "is_delivery").equals("1") || !s(o, "is_recept").equals("0")) throw new Err("106", "订单尚未发货或已收货");
			o.putAll(m("is_recept", "1", "status", "1"));
			return okm("已确认收货", "true");
		});
		// The seller changes what an unpaid order costs.
		routes.put("/mapi-discover/do-modify_amount", r -> {
			Map<String, Object> o = order(r, "orderid");
			if (!sells(o, user(r, "uid").get("uid"))) throw new Err("103", "只有卖家可以修改价格");
			if (!unpaid(o)) throw new Err("106", "订单已支付");
			Double fee = dbl(need(r, "newamount"));
			if (fee == null || fee <= 0) throw new Err("105", "价格不正确");
			o.put("payment_fee", money(fee));
			o.put("modify_reason", need(r, "description"));
			return okm("价格已修改", m("orderid", str(o.get("id")), "payment_fee", o.get("payment_fee")));
		});
		routes.put("/mapi-discover/do-remove_order", r -> {
			Map<String, Object> o = order(r, "order_id");
			if (!unpaid(o)) throw new Err("106", "已支付的订单不能删除");
			t("orders").remove(o);
			return okm("订单已删除", "true");
		});
		// The payment service's page (a billing service: not rebuilt). It always answers that the order is unpaid;
		// its link back to the orders calls the app's "jumpaction" bridge.
		routes.put("/alipayapi.php", r -> {
			Map<String, Object> o = find("orders", "order_sn", need(r, "WIDout_trade_no"));
			String html = o == null ? "<p>订单不存在</p>" : "<p>订单号：" + esc(s(o, "order_sn")) + "</p><p>应付金额：￥" + s(o, "payment_fee")
					+ "</p><p>支付状态：未支付</p><p>在线支付暂不可用，订单保留为未支付。</p>";
			return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>在线支付</title></head><body>" + html
					+ "<button onclick=\"window.jumpaction.intentOrder()\">返回我的订单</button></body></html>").getBytes(StandardCharsets.UTF_8));
		});
		// The payment service's notice that an order was paid. The app never calls it: only the tests do.
		routes.put("/alipay-notify", r -> {
			Map<String, Object> o = find("orders", "order_sn", need(r, "out_trade_no"));
			if (o == null) throw new Err("404", "订单不存在");
			if (!"TRADE_SUCCESS".equals(p(r, "trade_status"))) return okm("未支付", "false");
			o.put("pay_status", "1");
			return okm("已支付", "true");
		});
	}

	// ---------------------------------------------------------------- social: joining groups, own groups, the group map page

	@SuppressWarnings("unchecked")
	static void routesSocial() {
		// Joins the group named by a scanned QR code; msg is shown to the user.
		routes.put("/mobile-group/do-member_add", r -> {
			Map<String, Object> u = user(r, "uid"), g = find("groups", "group_number", need(r, "group_number"));
			if (g == null) throw new Err("404", "旅途圈不存在");
			List<Object> members = (List<Object>) g.get("members");
			for (Object x : members) if (str(x).equals(str(u.get("uid")))) return fail("105", "你已在" + s(g, "group_name") + "中");
			members.add(u.get("uid"));
			return okm("已加入" + s(g, "group_name"), str(g.get("id")));
		});
		// mapi.php?mod=mobile&action=group&do=mygroup|create: the groups a user creates (mygroup answers the latest).
		routes.put("/mapi.php", r -> {
			Map<String, Object> u = user(r, "uid"), own = null;
			for (Map<String, Object> g : where("owngroups", "uid", u.get("uid"))) own = g; // the latest
			if ("mygroup".equals(p(r, "do"))) {
				if (own == null) throw new Err("105", "你还没有创建群");
				return ok(m("groupid", str(own.get("id")), "groupname", s(own, "group_name"), "groupdesc", s(own, "group_desc"), "groupnotice", s(own, "group_notice")));
			}
			if (!"create".equals(p(r, "do"))) throw new Err("404", "接口不存在: do=" + p(r, "do"));
			own = insert("owngroups", m("uid", u.get("uid"), "group_name", need(r, "group_name"), "group_desc", str(p(r, "group_desc")),
					"group_notice", str(p(r, "group_notice")), "create_time", now()));
			return okm("创建成功", str(own.get("id")));
		});
		// The group map page: where each member and guide of the group last reported being.
		routes.put("/mobile-showmap", r -> {
			Map<String, Object> me = user(r, "uid"), g = find("groups", "id", need(r, "id"));
			if (g == null) throw new Err("404", "旅途圈不存在");
			StringBuilder rows = new StringBuilder();
			for (String k : new String[] {"tours", "members"})
				for (Object uid : (List<?>) g.get(k)) {
					Map<String, Object> u = find("users", "uid", uid);
					if (u == null) continue;
					boolean hidden = Boolean.TRUE.equals(u.get("hide_location")) || s(u, "lon").isEmpty();
					rows.append("<li>").append(k.equals("tours") ? "[导游] " : "").append(esc(s(u, "username"))).append(u == me ? "（我）" : "").append("：")
							.append(hidden ? "位置未公开" : s(u, "lat") + "," + s(u, "lon") + " " + esc(s(u, "address"))).append("</li>");
				}
			return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(s(g, "group_name"))
					+ "</title></head><body><h3>" + esc(s(g, "group_name")) + "</h3><ul>" + rows + "</ul></body></html>").getBytes(StandardCharsets.UTF_8));
		});
	}

	// ---------------------------------------------------------------- chat server (EaseMob's part) for the chat stand-in

	/** A chat user's groups: the tour groups they are a member or guide of, under their huanxin ids. */
	static List<Map<String, Object>> chatGroupsOf(String uid) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> g : t("groups")) {
			boolean in = false;
			for (String k : new String[] {"members", "tours"}) for (Object x : (List<?>) g.get(k)) in |= str(x).equals(uid);
			if (in && !s(g, "huanxin_id").isEmpty()) out.add(g);
		}
		return out;
	}

	static void routesChatMaps() {
		// Chat login: the account name is the uid, the password the one the backend keeps for chat.
		routes.put("/easemob/token", r -> {
			// The uid and chat password are read as form parameters, and grant_type and the client
			// credentials are ignored. EaseMob's token call takes a JSON body carrying grant_type.
			// The token made here is never checked by the other /easemob routes, while EaseMob's
			// REST API refuses those calls without a bearer token.
			Map<String, Object> u = find("users", "uid", p(r, "username"));
			if (u == null || !s(u, "chat_pwd").equals(p(r, "password")))
				return json(m("error", "invalid_grant", "error_description", "invalid username or password"));
			return json(m("access_token", md5(s(u, "uid") + s(u, "chat_pwd") + now()), "expires_in", 604800, "user", m("username", s(u, "uid"))));
		});
		routes.put("/easemob/joined_chatgroups", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> g : chatGroupsOf(need(r, "username"))) out.add(m("groupid", s(g, "huanxin_id"), "groupname", s(g, "group_name")));
			return json(m("data", out));
		});
		routes.put("/easemob/chatgroups", r -> {
			Map<String, Object> g = find("groups", "huanxin_id", need(r, "group_id"));
			if (g == null) return json(m("error", "resource_not_found", "error_description", "group not found"));
			List<Map<String, Object>> aff = new ArrayList<>();
			for (Object x : (List<?>) g.get("tours")) aff.add(m(aff.isEmpty() ? "owner" : "member", str(x)));
			for (Object x : (List<?>) g.get("members")) aff.add(m(aff.isEmpty() ? "owner" : "member", str(x)));
			return json(m("data", List.of(m("id", s(g, "huanxin_id"), "name", s(g, "group_name"), "description", s(g, "description"),
					"affiliations_count", aff.size(), "affiliations", aff))));
		});
		// A contact request, kept for the user it is sent to until their chat connection takes it.
		routes.put("/easemob/contacts/invite", r -> {
			if (find("users", "uid", need(r, "to")) == null) return json(m("error", "service_resource_not_found", "error_description", "user not found"));
			insert("chat_invitations", m("from", need(r, "from"), "to", need(r, "to"), "reason", f(r, "reason")));
			return json(m("action", "post"));
		});
		// The requests kept for a user, handed over once, oldest first.
		routes.put("/easemob/contacts/invitations", r -> {
			List<Map<String, Object>> kept = where("chat_invitations", "to", need(r, "username")), out = new ArrayList<>();
			t("chat_invitations").removeAll(kept);
			for (Map<String, Object> i : kept) out.add(m("from", s(i, "from"), "reason", s(i, "reason")));
			return json(m("data", out));
		});
	}

	// ---------------------------------------------------------------- notebook sync and attractions

	/** A travel of the user that a sync names; a new or unknown id is refused. */
	static Map<String, Object> ownTravel(Req r) {
		Map<String, Object> tr = find("travels", "id", need(r, "travel_id"));
		if (tr == null) throw new Err("404", "游记不存在");
		if (!s(tr, "uid").equals(str(user(r, "uid").get("uid")))) throw new Err("103", "无权修改该游记");
		return tr;
	}

	/** A sent param, or "" when absent. */
	static String f(Req r, String k) { return p(r, k) == null ? "" : p(r, k); }

	static Map<String, Object> poiRow(Map<String, Object> a) {
		return m("id", str(a.get("id")), "name", s(a, "name"), "address", s(a, "address"), "lat", s(a, "lat"), "lng", s(a, "lng"),
				"grade", s(a, "grade"), "price", s(a, "price"), "description", s(a, "description"));
	}

	@SuppressWarnings("unchecked")
	static void routesNotebook() {
		// the seeded travels' attractions are the first places one can tag a node with
		for (Map<String, Object> n : t("nodes")) {
			Map<String, Object> a = (Map<String, Object>) n.get("attraction");
			if (a == null || s(a, "name").isEmpty() || find("attractions", "name", a.get("name")) != null) continue;
			Map<String, Object> row = insert("attractions", m("name", a.get("name"), "city", s(n, "city"), "address", s(n, "address"),
					"lat", s(n, "latitude"), "lng", s(n, "longitude"), "grade", 0, "price", "", "description", s(a, "description"))); // not rated yet
			n.put("attraction_id", row.get("id"));
		}
		routes.put("/mapi-attractions", r -> {
			String name = p(r, "name"), city = p(r, "city_name");
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> a : t("attractions"))
				if ((name == null || s(a, "name").contains(name)) && (city == null || s(a, "city").contains(city))) out.add(poiRow(a));
			return ok(page(out, r, 10));
		});
		routes.put("/mapi-addattractions", r -> {
			String name = need(r, "name"), city = p(r, "city_name") == null ? "" : p(r, "city_name");
			for (Map<String, Object> a : t("attractions"))
				if (s(a, "name").equals(name) && s(a, "city").contains(city)) return ok(poiRow(a));
			return ok(poiRow(insert("attractions", m("name", name, "city", city, "address", p(r, "address") == null ? "" : p(r, "address"),
					"lat", f(r, "latitude"), "lng", f(r, "longitude"), "grade", 0, "price", "", "description", "")))); // not rated yet
		});
		routes.put("/mapi-travel/do-syn_travel", r -> {
			Map<String, Object> u = user(r, "uid");
			Map<String, Object> tr = p(r, "travel_id") == null ? null : ownTravel(r);
			if (tr == null) tr = insert("travels", m("uid", u.get("uid"), "status", "1", "sharecount", "0", "group_number", "", "product_title", "",
					"product_url", "", "supplier_name", "", "create_time", now()));
			tr.put("title", need(r, "travel_name"));
			for (String k : new String[] {"trip_start", "zoom", "longitude", "latitude"}) if (p(r, k) != null) tr.put(k, p(r, k));
			tr.put("description", f(r, "travel_description"));
			if (p(r, "tuan_id") != null) tr.put("group_number", p(r, "tuan_id"));
			return okm("同步成功", str(tr.get("id")));
		});
		routes.put("/mapi-travel/do-syn_node", r -> {
			Map<String, Object> tr = ownTravel(r);
			String status = need(r, "nodestatus");
			Map<String, Object> n = p(r, "nodeid") == null ? null : find("nodes", "id", p(r, "nodeid"));
			if (n != null && !s(n, "travel_id").equals(str(tr.get("id")))) throw new Err("103", "节点不属于该游记");
			if (status.equals("2")) {
				if (n != null) {
					t("nodes").remove(n);
					for (Map<String, Object> im : where("images", "travel_detail_id", n.get("id"))) { t("images").remove(im); uploads.remove(s(im, "image")); }
				}
				return okm("节点已删除", p(r, "nodeid") == null ? "0" : p(r, "nodeid"));
			}
			if (n == null) n = insert("nodes", m("travel_id", tr.get("id"), "uid", tr.get("uid"), "cate", "", "create_time", now()));
			for (String k : new String[] {"description", "date", "hour", "cate_id", "address", "country", "city", "district", "street", "streetnumber",
					"longitude", "latitude", "zoom", "type"}) n.put(k, f(r, k));
			Map<String, Object> a = p(r, "attraction_id") == null ? null : find("attractions", "id", p(r, "attraction_id"));
			if (a != null) {
				String desc = p(r, "attraction_desc") == null ? s(a, "description") : p(r, "attraction_desc");
				n.put("attraction", m("name", s(a, "name"), "description", desc));
				n.put("attraction_id", a.get("id"));
				n.put("attraction_grade", f(r, "attraction_grade"));
				n.put("attraction_price", f(r, "attraction_price"));
			}
			return okm("同步成功", str(n.get("id")));
		});
		routes.put("/mapi-travel/do-syn_image", r -> {
			user(r, "uid");
			String status = need(r, "status");
			Map<String, Object> im = p(r, "imageid") == null ? null : find("images", "id", p(r, "imageid"));
			if (status.equals("2")) {
				if (im != null) { t("images").remove(im); uploads.remove(s(im, "image")); }
				return okm("图片已删除", "true");
			}
			if (status.equals("3") && im == null) return okm("图片不存在", "true");
			Map<String, Object> n = p(r, "nodeid") == null ? null : find("nodes", "id", p(r, "nodeid"));
			if (status.equals("0")) {
				byte[] data = r.files.get("image");
				if (n == null) throw new Err("404", "节点不存在");
				if (data == null || data.length == 0) throw new Err("104", "没有上传图片");
				BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(data));
				if (img == null) throw new Err("105", "图片格式不支持");
				String name = "/uploads/travel_" + str(n.get("id")) + "_" + seq.merge("files", 1L, Long::sum) + ext(p(r, "image"));
				uploads.put(name, data);
				im = insert("images", m("travel_id", n.get("travel_id"), "image", name, "width", img.getWidth(), "height", img.getHeight()));
			}
			// a photo taken off every node stays with its travel but no node shows it
			im.put("travel_detail_id", n == null ? "" : n.get("id"));
			im.put("description", f(r, "description"));
			im.put("is_cover", f(r, "is_cover"));
			if (s(im, "is_cover").equals("1"))
				for (Map<String, Object> other : where("images", "travel_id", im.get("travel_id"))) if (other != im) other.put("is_cover", "0");
			return okm("同步成功", str(im.get("id")));
		});
	}
}
