/*
 * STAND-IN, not part of the app: the ad, analytics and messaging services the app talks to, played by the backend
 * stand-in (BackendStandIn) on the same server: the LanneRo ad network (https://api.adnetwork.example/), the ad server
 * of AdsStrategy's ADTECH placements (https://api.adnetwork.example/adtech/), the stats API and the push service
 * (https://api.stats.example/api/ and http://api.wmaker.net/api/, the obvizo.* methods), and Countly (its host in
 * the settings pointed at https://api.stats.example). Every request is recorded: a test reads them with
 * AdsAndStatsStandIn.of(server).getHits(kind).
 *
 * Data folder (every file optional, read at each request):
 *   adnetwork/<pool>.json or adnetwork/campaigns.json   the LanneRo campaign of a pool, or of every pool, in the
 *       format of com.lannero.android.publisher.utils.LanneRoAdCampaign:
 *       {"config": {"matching_url": url}, "campaigns": [{"campaign_id", "ranking", "mobsearch_ad_url", "title"?}],
 *        "keywords": [{"word", "campaign_id": [ids]}]}
 *   adnetwork/adtech/<alias>.json   the ad server's ad of a placement: {"image", "clickurl", "html", "width", "height"}
 *
 * Routes:
 *   GET /?pool=..&output=json|xhtml&...   the ad network: output=json (MobSearch) answers the campaign, cut to output_nb
 *       campaigns, with what disp_campaign, disp_config and disp_keywords ask; output=xhtml (MobWall) answers the wall,
 *       a page of the campaigns that calls mraid.ready() (mraid.noAd() when there are none). No campaign: 404.
 *   GET /adtech/?alias=..&kind=..         the ad server: {"ad": {...}} or {"ad": null}
 *   GET|POST /i?app_key=..&device_id=..   Countly: {"result": "Success"}
 *   POST /api/ method=...                 obvizo.ping: {"stat":"ok","pingType":"ok"}; obvizo.createSocialUser:
 *       {"stat":"ok"}; obvizo.registerPush (udid): {"stat":"ok","token": the device's token};
 *       obvizo.unregisterPush (udid): {"stat":"ok"}.
 * What is not theirs (the other paths on "/", the other methods on "/api/", such as the upload API's) goes on to the
 * route that was on the same prefix before register was called.
 *
 * Registration, last in BackendStandIn.registerRoutes(): AdsAndStatsStandIn.register(this);
 */
package com.obvizo.v2.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsAndStatsStandIn {

	/** Kinds of the requests recorded */
	public static final String AD_NETWORK = "adnetwork";
	public static final String AD_SERVER = "adserver";
	public static final String STATS = "stats";
	public static final String COUNTLY = "countly";
	public static final String PUSH = "push";

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final Map<BackendStandIn, AdsAndStatsStandIn> INSTANCES = Collections.synchronizedMap(new WeakHashMap<BackendStandIn, AdsAndStatsStandIn>());

	private final BackendStandIn mServer;
	private final BackendStandIn.Route mOtherRoot;
	private final BackendStandIn.Route mOtherApi;
	private final Map<String, List<Map<String, String>>> mHits = new ConcurrentHashMap<String, List<Map<String, String>>>();
	private final Map<String, String> mPushDevices = new ConcurrentHashMap<String, String>();

	private AdsAndStatsStandIn(BackendStandIn server) {
		mServer = server;
		mOtherRoot = registeredRoute(server, "/");
		mOtherApi = registeredRoute(server, "/api/");
	}

	/**
	 * Adds the routes to the server, after its others
	 */
	public static AdsAndStatsStandIn register(BackendStandIn server) {
		AdsAndStatsStandIn standIn = new AdsAndStatsStandIn(server);
		server.route("/", standIn::root);
		server.route("/adtech/", standIn::adServer);
		server.route("/api/", standIn::api);
		INSTANCES.put(server, standIn);
		return standIn;
	}

	/** The stand-in registered on the server, null if none */
	public static AdsAndStatsStandIn of(BackendStandIn server) {
		return INSTANCES.get(server);
	}

	/** The route the server has on the prefix, null if none (BackendStandIn does not tell its routes) */
	@SuppressWarnings("unchecked")
	private static BackendStandIn.Route registeredRoute(BackendStandIn server, String prefix) {
		try {
			Field routes = BackendStandIn.class.getDeclaredField("mRoutes");
			routes.setAccessible(true);
			return ((Map<String, BackendStandIn.Route>) routes.get(server)).get(prefix);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No routes on " + server, e);
		}
	}

	/** The parameters of each request of a kind (AD_NETWORK, AD_SERVER, STATS, COUNTLY, PUSH), in their order */
	public List<Map<String, String>> getHits(String kind) {
		List<Map<String, String>> hits = mHits.get(kind);
		return hits != null ? Collections.unmodifiableList(hits) : Collections.<Map<String, String>>emptyList();
	}

	/** The devices registered for push: udid to token */
	public Map<String, String> getPushDevices() {
		return Collections.unmodifiableMap(mPushDevices);
	}

	public void clearHits() {
		mHits.clear();
	}

	private void record(String kind, BackendStandIn.Request r) {
		List<Map<String, String>> hits = mHits.get(kind);
		if (hits == null) {
			mHits.putIfAbsent(kind, new CopyOnWriteArrayList<Map<String, String>>());
			hits = mHits.get(kind);
		}
		hits.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(r.params())));
	}

	/* ---------------- "/": the ad network, Countly, else the static files ---------------- */

	private void root(BackendStandIn.Request r) throws IOException {
		String path = r.path();
		if ("/".equals(path) && r.param("pool") != null) {
			adNetwork(r);
		} else if ("/i".equals(path) || "/i/".equals(path)) {
			record(COUNTLY, r);
			ObjectNode o = JsonNodeFactory.instance.objectNode();
			o.put("result", "Success");
			r.sendJson(200, o);
		} else {
			other(mOtherRoot, r);
		}
	}

	private void adNetwork(BackendStandIn.Request r) throws IOException {
		record(AD_NETWORK, r);
		String pool = r.param("pool");
		File f = new File(mServer.getDataDir(), "adnetwork/" + pool + ".json");
		if (pool.contains("/") || pool.contains("..") || !f.isFile()) {
			f = new File(mServer.getDataDir(), "adnetwork/campaigns.json");
		}
		if (!f.isFile()) {
			r.sendJson(404, BackendStandIn.fail("no campaign for pool " + pool));
			return;
		}
		JsonNode campaign = JSON.readTree(r.withBaseUrl(BackendStandIn.readText(f)));
		if ("xhtml".equals(r.param("output"))) {
			r.send(200, "text/html; charset=utf-8", wall(campaign).getBytes(StandardCharsets.UTF_8));
			return;
		}
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		if ("1".equals(r.param("disp_config")) && campaign.has("config")) {
			o.set("config", campaign.get("config"));
		}
		if ("1".equals(r.param("disp_campaign"))) {
			int max = (int) BackendStandIn.parseLong(r.param("output_nb"), Integer.MAX_VALUE);
			ArrayNode campaigns = o.putArray("campaigns");
			for (JsonNode c : campaign.path("campaigns")) {
				if (campaigns.size() >= max) break;
				campaigns.add(c);
			}
		}
		if ("1".equals(r.param("disp_keywords")) && campaign.has("keywords")) {
			o.set("keywords", campaign.get("keywords"));
		}
		r.sendJson(200, o);
	}

	/** The MobWall: the campaigns as links, and the MRAID calls the wall waits for */
	private static String wall(JsonNode campaign) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"></head><body>");
		List<JsonNode> campaigns = new ArrayList<JsonNode>();
		for (JsonNode c : campaign.path("campaigns")) {
			campaigns.add(c);
		}
		for (JsonNode c : campaigns) {
			b.append("<p><a href=\"").append(escape(c.path("mobsearch_ad_url").asText(""))).append("\">")
					.append(escape(c.path("title").asText(c.path("campaign_id").asText("")))).append("</a></p>");
		}
		b.append("<p><a href=\"javascript:mraid.close()\">Close</a></p><script>")
				.append(campaigns.isEmpty() ? "mraid.noAd();" : "mraid.ready();").append("</script></body></html>");
		return b.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/* ---------------- /adtech/: the ad server ---------------- */

	private void adServer(BackendStandIn.Request r) throws IOException {
		record(AD_SERVER, r);
		String alias = r.param("alias");
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		File f = alias == null || alias.contains("/") || alias.contains("..") ? null : new File(mServer.getDataDir(), "adnetwork/adtech/" + alias + ".json");
		if (f != null && f.isFile()) {
			o.set("ad", JSON.readTree(r.withBaseUrl(BackendStandIn.readText(f))));
		} else {
			o.putNull("ad");
		}
		r.sendJson(200, o);
	}

	/* ---------------- /api/: stats and push ---------------- */

	private void api(BackendStandIn.Request r) throws IOException {
		String method = r.param("method");
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		if ("obvizo.ping".equals(method)) {
			record(STATS, r);
			o.put("stat", "ok");
			o.put("pingType", "ok");
		} else if ("obvizo.createSocialUser".equals(method)) {
			record(STATS, r);
			o.put("stat", "ok");
		} else if ("obvizo.registerPush".equals(method)) {
			record(PUSH, r);
			String udid = r.param("udid");
			if (udid == null || udid.length() == 0) {
				r.sendJson(400, BackendStandIn.fail("no udid"));
				return;
			}
			String token = "push-" + UUID.nameUUIDFromBytes(udid.getBytes(StandardCharsets.UTF_8));
			mPushDevices.put(udid, token);
			o.put("stat", "ok");
			o.put("token", token);
		} else if ("obvizo.unregisterPush".equals(method)) {
			record(PUSH, r);
			if (r.param("udid") != null) {
				mPushDevices.remove(r.param("udid"));
			}
			o.put("stat", "ok");
		} else {
			other(mOtherApi, r);
			return;
		}
		r.sendJson(200, o);
	}

	private static void other(BackendStandIn.Route route, BackendStandIn.Request r) throws IOException {
		if (route != null) {
			route.handle(r);
		} else {
			r.sendJson(404, BackendStandIn.fail("not found: " + r.path()));
		}
	}
}
