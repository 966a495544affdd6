/*
 * STAND-IN, not part of the app: a small local HTTP server that plays the app builder's backend
 * (settings, section items with paging, search, item details, comments, files, plugins, and the
 * "app deactivated" answer) from data files in a folder that a run or a test makes.
 * It binds 127.0.0.1 on a free port; point the app at it with System property "gb.backend" = getBaseUrl().
 * Routes are added per path prefix with route(prefix, handler); the longest matching prefix answers.
 *
 * Data folder layout (every file optional, read on each request so a test may change it at any time):
 *   settings.json                    newer settings served at /apiv3/getSettings/ (Last-Modified = file time)
 *   deactivated                      when present, settings, item, search and comment routes answer that the app is deactivated
 *   sections/<sectionId>.json        items of a section: a JSON array, or {"items":[...], "infos":{...}}
 *   sections/<sectionId>/<sub>.json  items of a subsection, asked as /apiv3/getItems/<sectionId>/<sub>/
 *   comments/<itemId>.json           comments of an item (JSON array, newest first); posted comments are added here;
 *                                    an item with "commentsEnabled": true gets "commentsUrl", "commentsPostUrl" and
 *                                    "commentsCount" from here when its data lacks them
 *   files/<path>                     any other file (images, fonts, html, geojson), served at /<path>
 *   plugins/<sectionId>/...          plugin files, served as one zip at /apiv3/getPlugin/<sectionId>/
 *   custom/<sectionId>.html          the page of a custom section, served at /apiv3/getCustomSection/<sectionId>/
 * In every served text file, {{BASE_URL}} is replaced with this server's base URL.
 *
 * Usage: java com.obvizo.v2.backend.BackendStandIn <data folder> [port]
 */
package com.obvizo.v2.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendStandIn {

	public static final String BASE_URL_TOKEN = "{{BASE_URL}}";
	public static final int DEFAULT_PER_PAGE = 10;

	/** One route: answers the requests whose path starts with its prefix. */
	public interface Route {
		void handle(Request request) throws IOException;
	}

	private static final ObjectMapper JSON = new ObjectMapper();

	private final File mDataDir;
	private final int mPort;
	private final Map<String, Route> mRoutes = new ConcurrentHashMap<String, Route>();
	private HttpServer mServer;
	private ExecutorService mExecutor;

	public BackendStandIn(File dataDir) {
		this(dataDir, 0);
	}

	public BackendStandIn(File dataDir, int port) {
		mDataDir = dataDir;
		mPort = port;
		registerRoutes();
	}

	private void registerRoutes() {
		route("/", this::staticFile);
		route("/apiv3/getSettings/", this::settings);
		route("/apiv3/getItems/", this::items);
		route("/apiv3/getLastItems/", this::items);
		route("/apiv3/getItem/", this::item);
		route("/apiv3/search/", this::search);
		route("/apiv3/searchUsers/", this::search);
		route("/apiv3/getComments/", this::comments);
		route("/apiv3/postComment/", this::postComment);
		route("/apiv3/getPlugin/", this::plugin);
		route("/apiv3/getCustomSection/", this::customSection);
		route("/userapi/user/", new UserApiStandIn(mDataDir));
		UploadApiStandIn.register(this);
		SocialSignInStandIn.register(this);
		AdsAndStatsStandIn.register(this);
	}

	public void route(String prefix, Route route) {
		mRoutes.put(prefix, route);
	}

	public synchronized BackendStandIn start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
		mServer.createContext("/", this::dispatch);
		mExecutor = Executors.newCachedThreadPool();
		mServer.setExecutor(mExecutor);
		mServer.start();
		return this;
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
			mExecutor.shutdown();
		}
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public File getDataDir() {
		return mDataDir;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: BackendStandIn <data folder> [port]");
			System.exit(2);
		}
		BackendStandIn server = new BackendStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
		System.out.println("Backend stand-in serving " + args[0] + " at " + server.getBaseUrl());
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String best = null;
			for (String prefix : mRoutes.keySet()) {
				if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
					best = prefix;
				}
			}
			Request request = new Request(this, exchange, best);
			mRoutes.get(best).handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				byte[] b = ("{\"stat\":\"fail\",\"message\":" + JSON.writeValueAsString(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(500, b.length);
				exchange.getResponseBody().write(b);
			} catch (IOException ignored) {
				// headers already sent
			}
		} finally {
			exchange.close();
		}
	}

	/* ---------------- routes ---------------- */

	private void settings(Request r) throws IOException {
		if (answerDeactivated(r)) return;
		File f = new File(mDataDir, "settings.json");
		if (!f.isFile()) {
			r.sendJson(404, fail("no settings"));
			return;
		}
		long modified = f.lastModified() / 1000;
		long timestamp = parseLong(r.param("timestamp"), -1);
		r.setHeader("Last-Modified", httpDate(modified * 1000));
		if (timestamp >= modified) {
			r.send(304, null, null);
			return;
		}
		r.send(200, "application/json; charset=utf-8", r.withBaseUrl(readText(f)).getBytes(StandardCharsets.UTF_8));
	}

	/** /apiv3/getItems/<sectionId>[/<sub>]/ : a page of a section's items. */
	private void items(Request r) throws IOException {
		if (answerDeactivated(r)) return;
		List<String> seg = r.segments();
		if (seg.isEmpty()) {
			r.sendJson(404, fail("no section"));
			return;
		}
		SectionData data = readSection(seg.get(0), seg.size() > 1 ? seg.get(1) : null);
		if (data == null) {
			r.sendJson(404, fail("unknown section " + seg));
			return;
		}
		List<JsonNode> items = filter(data.items, r.param("keywords"), null);
		sendPage(r, sortItems(items, r.param("sort"), r.param("geoloc")), data.infos);
	}

	/** /apiv3/getItem/<itemId>/ : one item, as a list of one, looked up in every section. */
	private void item(Request r) throws IOException {
		if (answerDeactivated(r)) return;
		List<String> seg = r.segments();
		String id = seg.isEmpty() ? r.param("id") : seg.get(seg.size() - 1);
		for (JsonNode n : allItems()) {
			if (id != null && id.equals(n.path("id").asText(null))) {
				sendPage(r, Collections.singletonList(n), null);
				return;
			}
		}
		r.sendJson(404, fail("unknown item " + id));
	}

	/** /apiv3/search/<sectionId>/ and /apiv3/searchUsers/<sectionId>/ : keywords (and filters) over a section, or over all sections. */
	private void search(Request r) throws IOException {
		if (answerDeactivated(r)) return;
		List<String> seg = r.segments();
		List<JsonNode> source;
		SectionData data = seg.isEmpty() ? null : readSection(seg.get(0), seg.size() > 1 ? seg.get(1) : null);
		source = data != null ? data.items : allItems();
		JsonNode filters = null;
		if (r.param("filters") != null && r.param("filters").length() > 0) {
			filters = JSON.readTree(r.param("filters")).path("arrayFields");
		}
		List<JsonNode> items = filter(source, r.param("keywords"), filters);
		sendPage(r, sortItems(items, r.param("sort"), r.param("geoloc")), null);
	}

	/** /apiv3/getComments/<itemId>/ : a page of an item's comments. */
	private void comments(Request r) throws IOException {
		if (answerDeactivated(r)) return;
		List<String> seg = r.segments();
		if (seg.isEmpty()) {
			r.sendJson(404, fail("no item"));
			return;
		}
		sendPage(r, readComments(seg.get(0)), null);
	}

	/** /apiv3/postComment/<itemId>/?name=&email=&content= : adds a comment, newest first. */
	private void postComment(Request r) throws IOException {
		if (answerDeactivated(r)) return;
		List<String> seg = r.segments();
		String content = r.param("content");
		if (seg.isEmpty() || content == null || content.trim().length() == 0) {
			r.sendJson(400, fail("missing item or content"));
			return;
		}
		String itemId = seg.get(0);
		synchronized (this) {
			List<JsonNode> list = readComments(itemId);
			ObjectNode c = JsonNodeFactory.instance.objectNode();
			c.put("id", itemId + "-" + System.currentTimeMillis());
			c.put("type", "comment");
			c.put("author", r.param("name") == null ? "" : r.param("name"));
			c.put("email", r.param("email") == null ? "" : r.param("email"));
			c.put("content", content);
			c.put("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
			if (r.param("socialUsername") != null) {
				c.put("socialType", r.param("socialType"));
				c.put("socialUserId", r.param("socialUserId"));
				c.put("author", r.param("socialUsername"));
			}
			list.add(0, c);
			ArrayNode a = JsonNodeFactory.instance.arrayNode();
			a.addAll(list);
			File f = new File(mDataDir, "comments/" + itemId + ".json");
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(a));
		}
		ObjectNode ok = JsonNodeFactory.instance.objectNode();
		ok.put("stat", "ok");
		r.sendJson(200, ok);
	}

	/** /apiv3/getPlugin/<sectionId>/ : the plugin folder, zipped. */
	private void plugin(Request r) throws IOException {
		List<String> seg = r.segments();
		File dir = seg.isEmpty() ? null : new File(mDataDir, "plugins/" + seg.get(0));
		if (dir == null || !dir.isDirectory()) {
			r.sendJson(404, fail("no plugin"));
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		addToZip(zip, dir, "", r);
		zip.close();
		r.send(200, "application/zip", bytes.toByteArray());
	}

	private void addToZip(ZipOutputStream zip, File dir, String prefix, Request r) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) {
				addToZip(zip, f, prefix + f.getName() + "/", r);
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(r.fileBytes(f));
				zip.closeEntry();
			}
		}
	}

	/** /apiv3/getCustomSection/<sectionId>/ : the page of a custom section, custom/<sectionId>.html. */
	private void customSection(Request r) throws IOException {
		List<String> seg = r.segments();
		File f = seg.isEmpty() || seg.get(0).contains("..") ? null : new File(mDataDir, "custom/" + seg.get(0) + ".html");
		if (f == null || !f.isFile()) {
			r.sendJson(404, fail("no page for " + seg));
			return;
		}
		r.setHeader("Last-Modified", httpDate(f.lastModified()));
		r.send(200, contentType(f.getName()), r.fileBytes(f));
	}

	/** Any other path: files/<path>. */
	private void staticFile(Request r) throws IOException {
		String path = r.path();
		File root = new File(mDataDir, "files");
		File f = new File(root, path.startsWith("/") ? path.substring(1) : path);
		if (path.contains("..") || !f.isFile()) {
			r.sendJson(404, fail("not found: " + path));
			return;
		}
		r.setHeader("Last-Modified", httpDate(f.lastModified()));
		r.send(200, contentType(f.getName()), r.fileBytes(f));
	}

	/* ---------------- data ---------------- */

	static class SectionData {
		List<JsonNode> items = new ArrayList<JsonNode>();
		JsonNode infos;
	}

	private SectionData readSection(String sectionId, String sub) throws IOException {
		File f = sub != null ? new File(mDataDir, "sections/" + sectionId + "/" + sub + ".json") : new File(mDataDir, "sections/" + sectionId + ".json");
		if (!f.isFile() && sub != null) {
			f = new File(mDataDir, "sections/" + sectionId + ".json");
		}
		if (!f.isFile() || f.getName().contains("..")) {
			return null;
		}
		JsonNode root = readJson(f);
		SectionData d = new SectionData();
		JsonNode items = root.isArray() ? root : root.path("items");
		for (JsonNode n : items) {
			d.items.add(n);
		}
		if (root.has("infos")) {
			d.infos = root.get("infos");
		}
		return d;
	}

	private List<JsonNode> allItems() throws IOException {
		List<JsonNode> all = new ArrayList<JsonNode>();
		collectItems(new File(mDataDir, "sections"), all);
		return all;
	}

	private void collectItems(File dir, List<JsonNode> into) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) {
				collectItems(f, into);
			} else if (f.getName().endsWith(".json")) {
				JsonNode root = readJson(f);
				for (JsonNode n : root.isArray() ? root : root.path("items")) {
					into.add(n);
				}
			}
		}
	}

	private List<JsonNode> readComments(String itemId) throws IOException {
		File f = new File(mDataDir, "comments/" + itemId + ".json");
		List<JsonNode> list = new ArrayList<JsonNode>();
		if (f.isFile() && !itemId.contains("..")) {
			JsonNode root = readJson(f);
			for (JsonNode n : root.isArray() ? root : root.path("items")) {
				list.add(n);
			}
		}
		return list;
	}

	private JsonNode readJson(File f) throws IOException {
		return JSON.readTree(readText(f));
	}

	private boolean answerDeactivated(Request r) throws IOException {
		if (new File(mDataDir, "deactivated").exists()) {
			ObjectNode o = JsonNodeFactory.instance.objectNode();
			o.put("stat", "fail");
			o.put("code", "APP_DEACTIVATED");
			o.put("message", "This app is deactivated");
			r.sendJson(403, o);
			return true;
		}
		return false;
	}

	/** Keeps the items whose text holds every keyword and that match every filter field ({"fieldId":"value"}). */
	static List<JsonNode> filter(List<JsonNode> items, String keywords, JsonNode filters) {
		List<String> words = new ArrayList<String>();
		if (keywords != null) {
			for (String w : keywords.toLowerCase(Locale.ROOT).split("\\s+")) {
				if (w.length() > 0) words.add(w);
			}
		}
		List<JsonNode> out = new ArrayList<JsonNode>();
		for (JsonNode item : items) {
			String text = allText(item).toLowerCase(Locale.ROOT);
			boolean ok = true;
			for (String w : words) {
				if (!text.contains(w)) {
					ok = false;
					break;
				}
			}
			if (ok && filters != null) {
				for (JsonNode field : filters) {
					Iterator<Map.Entry<String, JsonNode>> it = field.fields();
					while (ok && it.hasNext()) {
						Map.Entry<String, JsonNode> e = it.next();
						ok = fieldMatches(item, e.getKey(), e.getValue().asText().toLowerCase(Locale.ROOT));
					}
				}
			}
			if (ok) out.add(item);
		}
		return out;
	}

	private static String allText(JsonNode n) {
		if (n.isValueNode()) return n.asText();
		StringBuilder b = new StringBuilder();
		for (JsonNode c : n) {
			b.append(allText(c)).append(' ');
		}
		return b.toString();
	}

	/** True when the item holds key=value somewhere, either as a member or as {"id":key, "value":...}. */
	private static boolean fieldMatches(JsonNode n, String key, String value) {
		if (n.isObject()) {
			if (n.has(key) && allText(n.get(key)).toLowerCase(Locale.ROOT).contains(value)) return true;
			if (key.equals(n.path("id").asText(null)) && allText(n.path("value")).toLowerCase(Locale.ROOT).contains(value)) return true;
		}
		if (n.isContainerNode()) {
			for (JsonNode c : n) {
				if (fieldMatches(c, key, value)) return true;
			}
		}
		return false;
	}

	/**
	 * Sorts by distance when geoloc is "lat,lng" and items have latitude/longitude (and the sort, if any, is "nearby"),
	 * else by the field the sort names. With a geoloc, items get their "distance" in km.
	 */
	static List<JsonNode> sortItems(List<JsonNode> items, String sort, String geoloc) {
		List<JsonNode> out = new ArrayList<JsonNode>(items);
		final double[] here = parseLatLng(geoloc);
		for (int i = 0; here != null && i < out.size(); i++) {
			JsonNode n = out.get(i);
			if (n.isObject() && n.has("latitude") && n.has("longitude") && !n.has("distance")) {
				out.set(i, ((ObjectNode) n).deepCopy().put("distance", distance(here, n)));
			}
		}
		if (here != null && (sort == null || sort.length() == 0 || "nearby".equals(sort))) {
			Collections.sort(out, new Comparator<JsonNode>() {
				@Override
				public int compare(JsonNode a, JsonNode b) {
					return Double.compare(distance(here, a), distance(here, b));
				}
			});
		} else if (sort != null && sort.length() > 0) {
			// the users list's sortings: alpha by display name, recents by date, newest first (a JSON pointer)
			final String field = "alpha".equals(sort) ? "/attribs/displayName" : "/" + ("recents".equals(sort) ? "date" : sort);
			final int order = "recents".equals(sort) ? -1 : 1;
			Collections.sort(out, new Comparator<JsonNode>() {
				@Override
				public int compare(JsonNode a, JsonNode b) {
					JsonNode x = order > 0 ? a.at(field) : b.at(field), y = order > 0 ? b.at(field) : a.at(field);
					if (x.isNumber() && y.isNumber()) return Double.compare(y.asDouble(), x.asDouble());
					return x.asText("").compareToIgnoreCase(y.asText(""));
				}
			});
		}
		return out;
	}

	private static double[] parseLatLng(String geoloc) {
		if (geoloc == null) return null;
		String[] p = geoloc.split(",");
		if (p.length != 2) return null;
		try {
			return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double distance(double[] here, JsonNode item) {
		if (!item.has("latitude") || !item.has("longitude")) return Double.MAX_VALUE;
		double lat1 = Math.toRadians(here[0]), lat2 = Math.toRadians(item.path("latitude").asDouble());
		double dLat = lat2 - lat1, dLng = Math.toRadians(item.path("longitude").asDouble() - here[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Answers one page: {"stat":"ok","items":[...],"page":p,"per_page":n,"total":t,"next_page":url|null,"infos":{...}}.
	 * next_page is this request's URL with page+1 (a geoloc parameter is given back as [GEOLOC], for the app to fill).
	 */
	private void sendPage(Request r, List<JsonNode> all, JsonNode infos) throws IOException {
		int perPage = (int) parseLong(r.param("per_page"), DEFAULT_PER_PAGE);
		if (perPage <= 0) perPage = DEFAULT_PER_PAGE;
		int page = (int) Math.max(1, parseLong(r.param("page"), 1));
		int from = Math.min(all.size(), (page - 1) * perPage);
		int to = Math.min(all.size(), from + perPage);
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		o.put("stat", "ok");
		ArrayNode a = o.putArray("items");
		a.addAll(all.subList(from, to));
		o.put("page", page);
		o.put("per_page", perPage);
		o.put("total", all.size());
		for (int i = 0; i < a.size(); i++) {
			a.set(i, withComments(a.get(i)));
		}
		if (to < all.size()) {
			Map<String, String> next = new LinkedHashMap<String, String>(r.queryParams());
			next.put("page", String.valueOf(page + 1));
			next.put("per_page", String.valueOf(perPage));
			if (next.containsKey("geoloc")) next.put("geoloc", "[GEOLOC]");
			StringBuilder url = new StringBuilder(getBaseUrl()).append(r.path()).append('?');
			for (Map.Entry<String, String> e : next.entrySet()) {
				if (url.charAt(url.length() - 1) != '?') url.append('&');
				String v = e.getKey().equals("geoloc") ? e.getValue() : URLEncoder.encode(e.getValue(), "UTF-8");
				url.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(v);
			}
			o.put("next_page", url.toString());
		} else {
			o.putNull("next_page");
		}
		if (infos != null) o.set("infos", infos);
		r.sendJson(200, o);
	}

	/** An item whose comments are enabled gets the urls of its comments here, and their count, when its data lacks them. */
	private JsonNode withComments(JsonNode item) throws IOException {
		if (!item.isObject() || !item.path("commentsEnabled").asBoolean(false) || "comment".equals(item.path("type").asText())) {
			return item;
		}
		ObjectNode o = ((ObjectNode) item).deepCopy();
		String id = o.path("id").asText();
		String encodedId = URLEncoder.encode(id, "UTF-8");
		if (!o.has("commentsUrl")) {
			o.put("commentsUrl", BASE_URL_TOKEN + "/apiv3/getComments/" + encodedId + "/");
		}
		if (!o.has("commentsPostUrl")) {
			o.put("commentsPostUrl", BASE_URL_TOKEN + "/apiv3/postComment/" + encodedId + "/?name=[name]&email=[email]&content=[content]");
		}
		if (!o.has("commentsCount")) {
			o.put("commentsCount", readComments(id).size());
		}
		return o;
	}

	/* ---------------- helpers ---------------- */

	static ObjectNode fail(String message) {
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		o.put("stat", "fail");
		o.put("message", message);
		return o;
	}

	static long parseLong(String s, long def) {
		try {
			return s == null ? def : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String readText(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static String httpDate(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(millis));
	}

	static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".json") || n.endsWith(".geojson")) return "application/json; charset=utf-8";
		if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
		if (n.endsWith(".css")) return "text/css; charset=utf-8";
		if (n.endsWith(".js")) return "application/javascript; charset=utf-8";
		if (n.endsWith(".txt") || n.endsWith(".properties")) return "text/plain; charset=utf-8";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".webp")) return "image/webp";
		if (n.endsWith(".ttf")) return "font/ttf";
		if (n.endsWith(".otf")) return "font/otf";
		if (n.endsWith(".woff")) return "font/woff";
		if (n.endsWith(".mp3")) return "audio/mpeg";
		if (n.endsWith(".mp4")) return "video/mp4";
		return "application/octet-stream";
	}

	static boolean isText(String contentType) {
		return contentType != null && (contentType.startsWith("text/") || contentType.startsWith("application/json") || contentType.startsWith("application/javascript"));
	}

	/** One request: its method, path, parameters (query, url-encoded or multipart body), and the ways to answer. */
	public static class Request {
		private final BackendStandIn mServer;
		private final HttpExchange mExchange;
		private final String mPrefix;
		private final Map<String, String> mQuery = new LinkedHashMap<String, String>();
		private final Map<String, String> mParams = new LinkedHashMap<String, String>();
		private final Map<String, byte[]> mFiles = new LinkedHashMap<String, byte[]>();
		private final Map<String, String> mFileNames = new LinkedHashMap<String, String>();

		Request(BackendStandIn server, HttpExchange exchange, String prefix) throws IOException {
			mServer = server;
			mExchange = exchange;
			mPrefix = prefix;
			parseUrlEncoded(exchange.getRequestURI().getRawQuery(), mQuery);
			mParams.putAll(mQuery);
			if ("POST".equalsIgnoreCase(exchange.getRequestMethod()) || "PUT".equalsIgnoreCase(exchange.getRequestMethod())) {
				byte[] body = readAll(exchange.getRequestBody());
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
					parseMultipart(body, type);
				} else {
					parseUrlEncoded(new String(body, StandardCharsets.UTF_8), mParams);
				}
			}
		}

		public BackendStandIn server() {
			return mServer;
		}

		public HttpExchange exchange() {
			return mExchange;
		}

		public String method() {
			return mExchange.getRequestMethod();
		}

		public String path() {
			return mExchange.getRequestURI().getPath();
		}

		/** The path segments after the route's prefix. */
		public List<String> segments() {
			List<String> l = new ArrayList<String>();
			for (String s : path().substring(mPrefix.length()).split("/")) {
				if (s.length() > 0) l.add(s);
			}
			return l;
		}

		public String param(String name) {
			return mParams.get(name);
		}

		public Map<String, String> params() {
			return mParams;
		}

		public Map<String, String> queryParams() {
			return mQuery;
		}

		/** Files of a multipart body, by parameter name. */
		public Map<String, byte[]> files() {
			return mFiles;
		}

		public String fileName(String param) {
			return mFileNames.get(param);
		}

		public String header(String name) {
			return mExchange.getRequestHeaders().getFirst(name);
		}

		public void setHeader(String name, String value) {
			mExchange.getResponseHeaders().set(name, value);
		}

		public String withBaseUrl(String text) {
			return text.replace(BASE_URL_TOKEN, mServer.getBaseUrl());
		}

		/** A data file's bytes, with {{BASE_URL}} filled in when it is text. */
		public byte[] fileBytes(File f) throws IOException {
			byte[] b = Files.readAllBytes(f.toPath());
			if (isText(contentType(f.getName()))) {
				b = withBaseUrl(new String(b, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			}
			return b;
		}

		public void sendJson(int status, JsonNode body) throws IOException {
			send(status, "application/json; charset=utf-8", withBaseUrl(JSON.writeValueAsString(body)).getBytes(StandardCharsets.UTF_8));
		}

		public void send(int status, String contentType, byte[] body) throws IOException {
			if (contentType != null) {
				mExchange.getResponseHeaders().set("Content-Type", contentType);
			}
			if (body == null || body.length == 0) {
				mExchange.sendResponseHeaders(status, -1);
			} else {
				mExchange.sendResponseHeaders(status, body.length);
				OutputStream os = mExchange.getResponseBody();
				os.write(body);
				os.close();
			}
		}

		private static void parseUrlEncoded(String s, Map<String, String> into) throws IOException {
			if (s == null || s.length() == 0) return;
			for (String pair : s.split("&")) {
				if (pair.length() == 0) continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(decode(k), decode(v));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				// raw values such as [GEOLOC] or a lone %
				return s;
			}
		}

		private void parseMultipart(byte[] body, String contentType) throws IOException {
			int b = contentType.indexOf("boundary=");
			if (b < 0) return;
			String boundary = contentType.substring(b + 9).replace("\"", "");
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				start += 2; // CRLF
				int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headersEnd < 0) break;
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				int next = indexOf(body, delimiter, headersEnd + 4);
				if (next < 0) break;
				int end = next - 2; // CRLF before the delimiter
				byte[] content = new byte[Math.max(0, end - (headersEnd + 4))];
				System.arraycopy(body, headersEnd + 4, content, 0, content.length);
				String name = headerAttribute(headers, "name");
				String fileName = headerAttribute(headers, "filename");
				if (name != null) {
					if (fileName != null) {
						mFiles.put(name, content);
						mFileNames.put(name, fileName);
					} else {
						mParams.put(name, decode(new String(content, StandardCharsets.UTF_8)));
					}
				}
				pos = next;
			}
		}

		private static String headerAttribute(String headers, String attribute) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attribute + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++) {
					if (data[i + j] != pattern[j]) continue outer;
				}
				return i;
			}
			return -1;
		}

		static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
