/*
 * Stand-in for the app's backend server (no registry serves it). It answers the JSON API the app
 * calls under /api/ and keeps everything in memory: shopkeepers, customers, shops, offers,
 * categories and favourites. Uploaded pictures go to a temp folder and are served at /uploads/.
 * Each instance starts with fresh data.
 *
 * Start: java -cp target/classes com.miravik.stubserver.StubServer 8080   (binds 127.0.0.1)
 * In tests: StubServer s = StubServer.start(0); s.port(); s.stop();
 */
package com.miravik.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** Shops within this distance (km) of the posted point are "nearby". */
	public static final double NEARBY_KM = 10.0;

	static final String[] SHOP_FIELDS = { "shop_name", "description", "address", "latitude",
			"longitude", "landline_no", "start_time", "end_time", "category_id" };

	static class Keeper {
		String id, name, email, mobile, password;
	}

	static class Shop {
		String id, keeper, image = "";
		Map<String, String> f = new HashMap<>();
	}

	static class Offer {
		String id, shop, text, expire, image = "";
	}

	/** Parsed request: text fields, uploaded files (name -> bytes) and their file names. */
	static class Req {
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		Map<String, String> fileNames = new HashMap<>();

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}
	}

	private final HttpServer http;
	private final Path uploads;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private int seq = 0, fileSeq = 0;
	private final Map<String, Keeper> keepers = new LinkedHashMap<>();
	private final Map<String, String> customers = new HashMap<>(); // "email\nmobile" -> id
	private final Map<String, Shop> shops = new LinkedHashMap<>();
	private final Map<String, Offer> offers = new LinkedHashMap<>();
	private final Map<String, String> categories = new LinkedHashMap<>(); // id -> name
	private final Map<String, Set<String>> favs = new HashMap<>(); // customer -> shop ids

	private StubServer(int port) throws IOException {
		uploads = Files.createTempDirectory("stubserver-uploads");
		for (String c : new String[] { "Grocery", "Clothing", "Electronics", "Restaurants",
				"Pharmacy", "Books" }) {
			categories.put(nextId(), c);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/", this::handleApi);
		http.createContext("/uploads/", this::handleUpload);
		// One thread a request, so that a slow upload holds up no other call
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on the given port (0 = any free port). */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Stops the server and deletes the uploaded pictures. */
	public void stop() {
		http.stop(0);
		pool.shutdown();
		try (var files = Files.list(uploads)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.deleteIfExists(f);
			}
			Files.deleteIfExists(uploads);
		} catch (IOException e) {
			// best effort
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("StubServer listening on http://127.0.0.1:" + s.port() + "/api/");
	}

	// ---- HTTP plumbing ----

	private void handleApi(HttpExchange ex) throws IOException {
		try {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			String path = ex.getRequestURI().getPath().substring("/api/".length());
			Req r = parse(ex);
			Map<String, Object> answer;
			synchronized (this) {
				answer = route(path, r);
			}
			if (answer == null) {
				send(ex, 404, "application/json; charset=utf-8", toJson(fail("Unknown path")));
			} else {
				send(ex, 200, "application/json; charset=utf-8", toJson(answer));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", toJson(fail("Server error")));
		}
	}

	private void handleUpload(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/uploads/".length());
		Path f = uploads.resolve(name);
		if (!name.matches("[A-Za-z0-9_]+\\.[A-Za-z0-9]+") || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
				: ext.equals("webp") ? "image/webp" : ext.matches("jpe?g") ? "image/jpeg"
				: "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Reads query string and body (urlencoded, or multipart when a Content-Type has boundary=). */
	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		decodeForm(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String boundary = null;
		List<String> types = ex.getRequestHeaders().get("Content-Type");
		for (String t : types == null ? List.<String>of() : types) {
			Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(t);
			if (m.find()) {
				boundary = m.group(1).trim();
			}
		}
		if (boundary != null) {
			parseMultipart(body, boundary, r);
		} else {
			decodeForm(new String(body, StandardCharsets.UTF_8), r.p);
		}
		return r;
	}

	private static void decodeForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty()) {
				into.put(urlDecode(k), urlDecode(v));
			}
		}
	}

	private static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int end = indexOf(body, next, start);
			if (end < 0) {
				break;
			}
			int he = indexOf(body, headEnd, start);
			if (he >= 0 && he <= end) {
				String headers = new String(body, start, he - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, he + 4, end);
				String name = attr(headers, "name");
				String file = attr(headers, "filename");
				if (name != null && file == null) {
					r.p.put(name, new String(content, StandardCharsets.UTF_8));
				} else if (name != null && content.length > 0) {
					r.files.put(name, content);
					r.fileNames.put(name, file);
				}
			}
			pos = end + 2;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- the API ----

	private Map<String, Object> route(String path, Req r) {
		switch (path) {
		case "shopkeeper_register": {
			String email = r.get("email_id");
			if (email.isEmpty() || r.get("password").isEmpty()) {
				return fail("Email and password are required");
			}
			if (keeperByEmail(email) != null) {
				return fail("Email already registered");
			}
			Keeper k = new Keeper();
			k.id = nextId();
			k.name = r.get("shopkeeper_name");
			k.email = email;
			k.mobile = r.get("mobile_no");
			k.password = r.get("password");
			keepers.put(k.id, k);
			return ok("message", "Registered successfully", "shopkeeper_id", k.id);
		}
		case "shopkeeper_login": {
			Keeper k = keeperByEmail(r.get("email_id"));
			if (k == null || !k.password.equals(r.get("password"))) {
				return fail("Invalid email or password");
			}
			return ok("detail", obj("sid", k.id, "shopkeeper_name", k.name, "email_id", k.email,
					"mobile_no", k.mobile));
		}
		case "forgot_password": {
			Keeper k = keeperByEmail(r.get("email_id"));
			if (k == null) {
				return fail("Email address not found");
			}
			System.out.println("---- mail ----\nTo: " + k.email + "\nSubject: Your password\n\n"
					+ "Hello " + k.name + ", your password is: " + k.password + "\n--------------");
			return ok("message", "Password sent to your email address");
		}
		case "customer_login": {
			String mobile = r.get("customer_name"), email = r.get("customer_no");
			if (mobile.isEmpty() || email.isEmpty()) {
				return fail("Email and mobile number are required");
			}
			String key = email.toLowerCase() + "\n" + mobile;
			String id = customers.get(key);
			if (id == null) {
				id = nextId();
				customers.put(key, id);
			}
			return ok("customer_id", id);
		}
		case "get_shop_detail": {
			Shop s = shopOf(r.get("shopkeeper_id"));
			if (s == null) {
				return fail("No shop detail found");
			}
			List<Object> list = new ArrayList<>();
			for (Offer o : offers.values()) {
				if (o.shop.equals(s.id)) {
					list.add(obj("offer_id", o.id, "offer_image", url(o.image), "offer_intext", o.text,
							"expire_time", o.expire, "is_active", active(o) ? "1" : "0"));
				}
			}
			return ok("shop", shopJson(s), "offer", list);
		}
		case "get_category_list": {
			List<Object> list = new ArrayList<>();
			categories.forEach((id, name) -> list.add(obj("category_id", id, "category_name", name)));
			return ok("data", list);
		}
		case "create_custom_category": {
			String name = r.get("category_name");
			if (name.isEmpty()) {
				return fail("Category name is required");
			}
			for (String c : categories.values()) {
				if (c.equalsIgnoreCase(name)) {
					return fail("Category " + c + " already exists");
				}
			}
			String id = nextId();
			categories.put(id, name);
			return ok("message", "Category " + name + " added", "category_id", id);
		}
		case "add_shop_detail": {
			String keeper = r.get("shopkeeper_id");
			if (!keepers.containsKey(keeper)) {
				return fail("Unknown shopkeeper");
			}
			if (shopOf(keeper) != null) {
				return fail("Shop detail already added");
			}
			Shop s = new Shop();
			s.id = nextId();
			s.keeper = keeper;
			for (String k : SHOP_FIELDS) {
				s.f.put(k, r.get(k));
			}
			s.image = save(r, "shop_image", "");
			shops.put(s.id, s);
			return ok("message", "Shop detail added", "shop_id", s.id);
		}
		case "edit_shop_detail": {
			Shop s = shops.get(r.get("shop_id"));
			if (s == null) {
				return fail("Unknown shop");
			}
			for (String k : SHOP_FIELDS) {
				if (r.p.containsKey(k)) {
					s.f.put(k, r.get(k));
				}
			}
			s.image = save(r, "shop_image", s.image);
			return ok("message", "Shop detail updated", "shop_id", s.id);
		}
		case "add_offer_image": {
			Shop s = shopOf(r.get("shopkeeper_id"));
			if (s == null) {
				return fail("Please add shop detail first");
			}
			Offer o = new Offer();
			o.id = nextId();
			o.shop = s.id;
			o.text = r.get("offer_in_text");
			o.expire = r.get("expire_time");
			o.image = save(r, "offer_image", "");
			offers.put(o.id, o);
			return ok("message", "Offer added", "image_id", o.id);
		}
		case "update_offer": {
			Offer o = offers.get(r.get("offerid"));
			if (o == null) {
				return fail("Unknown offer");
			}
			o.text = r.get("offer_intext");
			o.expire = r.get("expire_date");
			return ok("message", "Offer updated");
		}
		case "remove_offer":
			if (offers.remove(r.get("image_id")) == null) {
				return fail("Unknown offer");
			}
			return ok("message", "Offer removed");
		case "get_nearby_shop": {
			double lat, lng;
			try {
				lat = Double.parseDouble(r.get("latitude"));
				lng = Double.parseDouble(r.get("longitude"));
			} catch (NumberFormatException e) {
				return fail("Invalid location");
			}
			String cat = r.get("category_id"), customer = r.get("customer_id");
			List<Shop> found = new ArrayList<>();
			Map<Shop, Double> dist = new HashMap<>();
			for (Shop s : shops.values()) {
				try {
					double d = km(lat, lng, Double.parseDouble(s.f.get("latitude")),
							Double.parseDouble(s.f.get("longitude")));
					if (s.f.get("category_id").equals(cat) && d <= NEARBY_KM) {
						found.add(s);
						dist.put(s, d);
					}
				} catch (NumberFormatException e) {
					// a shop without usable coordinates is never nearby
				}
			}
			found.sort((a, b) -> Double.compare(dist.get(a), dist.get(b)));
			if (found.isEmpty()) {
				return fail("No shops found nearby");
			}
			return ok("shop", shopList(found, customer));
		}
		case "get_fav_shops": {
			List<Shop> found = new ArrayList<>();
			for (String id : favs.getOrDefault(r.get("customer_id"), Set.of())) {
				found.add(shops.get(id));
			}
			if (found.isEmpty()) {
				return fail("No favourite shops");
			}
			return ok("shop", shopList(found, r.get("customer_id")));
		}
		case "add_fav":
		case "remove_fav": {
			String shop = r.get("shop_id"), customer = r.get("customer_id");
			if (!shops.containsKey(shop)) {
				return fail("Unknown shop");
			}
			if (customer.isEmpty()) {
				return fail("Unknown customer");
			}
			Set<String> set = favs.computeIfAbsent(customer, c -> new LinkedHashSet<>());
			if (path.equals("add_fav")) {
				set.add(shop);
				return ok("message", "Added to favourites");
			}
			set.remove(shop);
			return ok("message", "Removed from favourites");
		}
		default:
			return null;
		}
	}

	private String nextId() {
		return String.valueOf(++seq);
	}

	private Keeper keeperByEmail(String email) {
		for (Keeper k : keepers.values()) {
			if (k.email.equalsIgnoreCase(email)) {
				return k;
			}
		}
		return null;
	}

	private Shop shopOf(String keeper) {
		for (Shop s : shops.values()) {
			if (s.keeper.equals(keeper)) {
				return s;
			}
		}
		return null;
	}

	/** Stores an uploaded file part and returns its name, or the fallback when none was sent. */
	private String save(Req r, String part, String fallback) {
		byte[] data = r.files.get(part);
		if (data == null) {
			return fallback;
		}
		String fn = r.fileNames.get(part);
		String ext = fn.matches(".*\\.[A-Za-z0-9]{1,5}") ? fn.substring(fn.lastIndexOf('.') + 1)
				: (data[0] & 0xff) == 0x89 ? "png" : (data[0] & 0xff) == 0xff ? "jpg" : "bin";
		String name = "img_" + (++fileSeq) + "." + ext.toLowerCase();
		try {
			Files.write(uploads.resolve(name), data);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return name;
	}

	private String url(String image) {
		return image.isEmpty() ? "" : "http://127.0.0.1:" + port() + "/uploads/" + image;
	}

	private static boolean active(Offer o) {
		try {
			LocalDate d = LocalDate.parse(o.expire, DateTimeFormatter.ofPattern("yyyy-M-d"));
			return !d.isBefore(LocalDate.now());
		} catch (RuntimeException e) {
			return false;
		}
	}

	private Map<String, Object> shopJson(Shop s) {
		Map<String, Object> m = obj("shop_id", s.id);
		for (String k : SHOP_FIELDS) {
			m.put(k, s.f.get(k));
		}
		m.put("shop_image", url(s.image));
		int count = 0;
		for (Set<String> set : favs.values()) {
			count += set.contains(s.id) ? 1 : 0;
		}
		m.put("fav_count", String.valueOf(count));
		return m;
	}

	/** Shops as listed to a customer: is_fav and the active offers. */
	private List<Object> shopList(List<Shop> list, String customer) {
		Set<String> mine = favs.getOrDefault(customer, Set.of());
		List<Object> out = new ArrayList<>();
		for (Shop s : list) {
			Map<String, Object> m = shopJson(s);
			m.put("is_fav", mine.contains(s.id) ? "Y" : "N");
			List<Object> o = new ArrayList<>();
			for (Offer of : offers.values()) {
				if (of.shop.equals(s.id) && active(of)) {
					o.add(obj("offer_image", url(of.image), "offer_intext", of.text,
							"expire_time", of.expire));
				}
			}
			m.put("offer_image", o);
			out.add(m);
		}
		return out;
	}

	/** Great-circle distance in km (haversine). */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(a));
	}

	// ---- tiny JSON ----

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("status", 1);
		m.putAll(obj(kv));
		return m;
	}

	static Map<String, Object> fail(String message) {
		return obj("status", 0, "message", message);
	}

	static byte[] toJson(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object o : (List<?>) v) {
				sb.append(sep);
				write(sb, o);
				sep = ",";
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v == null) {
			sb.append("null");
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
			}
			sb.append('"');
		}
	}
}
