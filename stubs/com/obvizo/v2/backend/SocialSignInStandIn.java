/*
 * STAND-IN, not part of the app: the two outside sign-in services, Twitter's OAuth 1.0a API (scribe's TwitterApi and
 * TwitterSharer name https://api.twitter.com) and Facebook's Graph API (the Facebook SDK names https://graph.facebook.com),
 * on the backend stand-in's server, where GBApplication.getBackendUrl points both hosts.
 * Hooked on a BackendStandIn with SocialSignInStandIn.register(server).
 *
 * Accounts, in the data folder (read at each request; a run or a test writes them):
 *   twitter/accounts.json    a JSON array of Twitter users as verify_credentials gives them: "id", "screen_name", "name",
 *                            "profile_image_url" (e.g. {{BASE_URL}}/twitter/ann_normal.png, a file under files/),
 *                            "location", "lang", "followers_count" (missing ones answer "", "en", 0)
 *   facebook/accounts.json   a JSON array of Facebook users as the Graph API's "me" gives them: "id", "name", "email",
 *                            "link", "locale", "picture": {"data": {"url"}}, ..., each with the "access_token" that
 *                            Facebook gives the app when this user signs in (the Facebook app or its web dialog, which
 *                            a run plays by handing the app that token)
 *
 * Twitter, OAuth 1.0a (the oauth_* values are read from the Authorization header, else from the parameters; signatures
 * are not checked: the stand-in does not know the consumer secret):
 *   POST /oauth/request_token    oauth_consumer_key, oauth_callback: a request token for that key,
 *                                "oauth_token=..&oauth_token_secret=..&oauth_callback_confirmed=true"
 *   GET  /oauth/authorize?oauth_token=   the page that asks the user: one link per account, back to the callback with
 *                                the token and a verifier for that account ("Sign in as @name"), and one that refuses
 *                                (the callback with denied=<token>, no verifier)
 *   POST /oauth/access_token     oauth_consumer_key, oauth_token, oauth_verifier (the ones given above): an access token
 *                                of the account, "oauth_token=..&oauth_token_secret=..&user_id=..&screen_name=.."
 *   GET  /1.1/account/verify_credentials.json   oauth_token (an access token): the account, with "id_str"
 *   Tokens live as long as the server. Errors answer 401 {"errors":[{"code","message"}]}, as Twitter does.
 * Facebook, Graph API (version v2.2, the one the SDK 3.23.1 names):
 *   GET /v2.2/me?access_token=..&fields=..   the fields asked ("picture.type(large)" asks "picture") of the account
 *                                whose access_token it is, with its "id"
 *   An unknown token answers 400 OAuthException (code 190); other Graph paths (the SDK's own app events and app
 *   settings) 400 GraphMethodException (code 100).
 */
package com.obvizo.v2.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialSignInStandIn {

	private static final String TWITTER_ACCOUNTS = "twitter/accounts.json";
	private static final String FACEBOOK_ACCOUNTS = "facebook/accounts.json";

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final Pattern OAUTH_HEADER = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"");

	private final File mDataDir;
	/** request token -> {consumer key, callback} */
	private final Map<String, String[]> mRequestTokens = new ConcurrentHashMap<String, String[]>();
	/** request token + " " + verifier -> Twitter account id */
	private final Map<String, String> mVerifiers = new ConcurrentHashMap<String, String>();
	/** access token -> Twitter account id */
	private final Map<String, String> mAccessTokens = new ConcurrentHashMap<String, String>();

	private SocialSignInStandIn(File dataDir) {
		mDataDir = dataDir;
	}

	/** Adds Twitter's OAuth and Facebook's Graph routes to the server. */
	public static void register(BackendStandIn server) {
		SocialSignInStandIn s = new SocialSignInStandIn(server.getDataDir());
		server.route("/oauth/request_token", s::requestToken);
		server.route("/oauth/authorize", s::authorize);
		server.route("/oauth/access_token", s::accessToken);
		server.route("/1.1/account/verify_credentials.json", s::verifyCredentials);
		server.route("/v2.2/", s::graph);
	}

	/* ---------------- Twitter ---------------- */

	private void requestToken(BackendStandIn.Request r) throws IOException {
		Map<String, String> oauth = oauth(r);
		String key = oauth.get("oauth_consumer_key");
		String callback = oauth.get("oauth_callback");
		if (isEmpty(key) || isEmpty(callback)) {
			twitterError(r, 32, "Could not authenticate you.");
			return;
		}
		String token = newToken();
		String secret = newToken();
		mRequestTokens.put(token, new String[] { key, callback });
		sendForm(r, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
	}

	private void authorize(BackendStandIn.Request r) throws IOException {
		String token = r.param("oauth_token");
		String[] pending = token == null ? null : mRequestTokens.get(token);
		if (pending == null) {
			r.send(404, "text/html; charset=utf-8", "<html><body>This page is no longer valid.</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String back = pending[1] + (pending[1].contains("?") ? "&" : "?");
		StringBuilder page = new StringBuilder("<html><body><p>Authorize this app to use your account?</p>\n");
		for (JsonNode account : accounts(TWITTER_ACCOUNTS)) {
			String verifier = newToken();
			mVerifiers.put(token + " " + verifier, account.path("id").asText());
			page.append("<a href=\"").append(back).append("oauth_token=").append(token).append("&oauth_verifier=").append(verifier)
					.append("\">Sign in as @").append(account.path("screen_name").asText()).append("</a>\n");
		}
		page.append("<a href=\"").append(back).append("denied=").append(token).append("\">Cancel</a>\n</body></html>");
		r.send(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void accessToken(BackendStandIn.Request r) throws IOException {
		Map<String, String> oauth = oauth(r);
		String token = oauth.get("oauth_token");
		String[] pending = token == null ? null : mRequestTokens.get(token);
		String accountId = pending == null ? null : mVerifiers.get(token + " " + oauth.get("oauth_verifier"));
		JsonNode account = find(TWITTER_ACCOUNTS, "id", accountId);
		if (account == null || !pending[0].equals(oauth.get("oauth_consumer_key"))) {
			twitterError(r, 89, "Invalid request token or verifier.");
			return;
		}
		mRequestTokens.remove(token);
		String access = account.path("id").asText() + "-" + newToken();
		mAccessTokens.put(access, accountId);
		sendForm(r, "oauth_token=" + access + "&oauth_token_secret=" + newToken() + "&user_id=" + accountId
				+ "&screen_name=" + URLEncoder.encode(account.path("screen_name").asText(), "UTF-8"));
	}

	private void verifyCredentials(BackendStandIn.Request r) throws IOException {
		String token = oauth(r).get("oauth_token");
		JsonNode account = find(TWITTER_ACCOUNTS, "id", token == null ? null : mAccessTokens.get(token));
		if (account == null) {
			twitterError(r, 89, "Invalid or expired token.");
			return;
		}
		ObjectNode user = account.deepCopy();
		user.put("id_str", account.path("id").asText());
		if (!user.has("location")) user.put("location", "");
		if (!user.has("lang")) user.put("lang", "en");
		if (!user.has("followers_count")) user.put("followers_count", 0);
		r.sendJson(200, user);
	}

	/** The oauth_* values of the Authorization header, over the request's parameters. */
	private static Map<String, String> oauth(BackendStandIn.Request r) throws IOException {
		Map<String, String> values = new HashMap<String, String>(r.params());
		String header = r.header("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = OAUTH_HEADER.matcher(header);
			while (m.find()) {
				values.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		return values;
	}

	private static void sendForm(BackendStandIn.Request r, String body) throws IOException {
		r.send(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void twitterError(BackendStandIn.Request r, int code, String message) throws IOException {
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		ObjectNode e = o.putArray("errors").addObject();
		e.put("code", code);
		e.put("message", message);
		r.sendJson(401, o);
	}

	/* ---------------- Facebook ---------------- */

	/** /v2.2/<path>: "me" for the access token's account; the SDK's other calls get Graph's error. */
	private void graph(BackendStandIn.Request r) throws IOException {
		if (!"GET".equals(r.method()) || !"me".equals(String.join("/", r.segments()))) {
			graphError(r, "GraphMethodException", 100, "Unsupported " + r.method().toLowerCase() + " request.");
			return;
		}
		String token = r.param("access_token");
		JsonNode account = find(FACEBOOK_ACCOUNTS, "access_token", token);
		if (account == null) {
			graphError(r, "OAuthException", 190, "Invalid OAuth access token.");
			return;
		}
		ObjectNode me = JsonNodeFactory.instance.objectNode();
		me.set("id", account.path("id"));
		String fields = r.param("fields") == null ? "name" : r.param("fields");
		for (String field : fields.split(",")) {
			String name = field.trim().split("[.{(]")[0];
			if (account.has(name) && !"access_token".equals(name)) {
				me.set(name, account.get(name));
			}
		}
		r.sendJson(200, me);
	}

	private static void graphError(BackendStandIn.Request r, String type, int code, String message) throws IOException {
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		ObjectNode e = o.putObject("error");
		e.put("message", message);
		e.put("type", type);
		e.put("code", code);
		r.sendJson(400, o);
	}

	/* ---------------- accounts ---------------- */

	private JsonNode accounts(String file) throws IOException {
		File f = new File(mDataDir, file);
		return f.isFile() ? JSON.readTree(f) : JsonNodeFactory.instance.arrayNode();
	}

	private JsonNode find(String file, String field, String value) throws IOException {
		for (JsonNode account : accounts(file)) {
			if (value != null && value.equals(account.path(field).asText(null))) {
				return account;
			}
		}
		return null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
