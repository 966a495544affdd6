/*
 * STAND-IN, not part of the app: the app builder's sign-in service (the "user API" that
 * com.obvizo.v2.data.social.GBApiUserManager calls at https://api.appbuilder.example/userapi/user/<call>),
 * played from the accounts it keeps in the backend stand-in's data folder.
 * Register it on the backend stand-in with: route("/userapi/user/", new UserApiStandIn(mDataDir));
 * or call answer(method, path, params) directly.
 *
 * Requests (as GBApiUserRequestUtils makes them): POST, form-urlencoded, headers Accept-Charset and GBPlatform;
 * every call but updatePhoto sends appId, udid, pushToken.
 *   create          type=intern, credentials="<email>:<password>", attribs={"displayName","lg","geoloc"?}
 *   login           type=intern, credentials="<email or name>:<password>", attribs={"lg","geoloc"?,"location"?}
 *   socialLogin     type=facebook|twitter, credentials="facebook_<id>:" or "twitter_<id>:",
 *                   attribs={"geoloc"?, "facebook"|"twitter": {identifier, name, profilePictureUrl(Big), mail...},
 *                   "socialAccountsUrl": {service: url}}
 *   getUser         userId
 *   updateUser      userId, attribs={"displayName"?, "description"?, "lg", "geoloc"?, "location"?, "intern": {fieldId: {"value"}},
 *                   "socialAccountsUrl": {service: url}}   (a null intern or socialAccountsUrl leaves the stored one)
 *   updatePhoto     userId, appId, data=base64 JPEG
 *   updateLogin     userId, login (a new e-mail)
 *   updatePassword  userId, oldPassword (when the account has a password), newPassword
 *   logout          userId
 *   deleteUser      userId
 *   forgot          login (e-mail or name)
 * Answers (JSON; GBApiUserManager reads "stat", then "user", "url" or "error"):
 *   {"stat":"ok","user":{"userId","login","hasPasswd","lg","email","location","urlPhoto",
 *    "attribs":{"displayName","description","location","socialAccountsUrl":{...},"intern":{fieldId:{"value"}},...},
 *    "authorization":{sectionId:"0"|"1"}}}                 create, login, socialLogin, getUser, updateUser,
 *                                                          updateLogin, updatePassword
 *   {"stat":"ok","url":"<photo url>"}                      updatePhoto (the photo is then served by the stand-in)
 *   {"stat":"ok"}                                          logout, deleteUser, forgot
 *   {"stat":"ko","error":{"jsonCode","defaultMessage","hiddenMessage"}} with HTTP 400 (missing or malformed field),
 *   403 (wrong password), 404 (unknown account), 409 (e-mail already used)
 *   (not 401: the JVM's HttpURLConnection, on which the app runs under Robolectric, answers a 401 to a streamed POST,
 *   as GBNetworkManager sends them, with an HttpRetryException and no error body; Android's gives the body)
 *
 * Accounts: userapi/accounts.json in the data folder, a JSON array of records, read at each request and written
 * at each change (a test may write it first):
 *   {"userId", "type": "intern"|"facebook"|"twitter", "login" (e-mail, intern accounts), "password" (clear text,
 *    absent for social accounts until they set one), "socialId" ("facebook_<id>", "twitter_<id>"), "email",
 *    "urlPhoto", "attribs": {...as answered}, "authorization": {sectionId: "0"|"1"}, "appId",
 *    "loggedIn", "lastConnection", "passwordResetRequested" (date of the last forgot)}
 * Photos go to files/userapi/photos/ (served at /userapi/photos/<file>).
 */
package com.obvizo.v2.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class UserApiStandIn implements BackendStandIn.Route {

	public static final String PREFIX = "/userapi/user/";
	public static final String ACCOUNTS_FILE = "userapi/accounts.json";
	public static final String PHOTOS_DIR = "files/userapi/photos";

	/** The e-mail rule of the app's sign-up form (LoginOrSignupActivity), case-insensitive. */
	private static final Pattern EMAIL = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);

	private static final ObjectMapper JSON = new ObjectMapper();

	private final File mDataDir;

	/** An answer: HTTP status and JSON body. */
	public static class Answer {
		public final int status;
		public final ObjectNode body;

		Answer(int status, ObjectNode body) {
			this.status = status;
			this.body = body;
		}
	}

	public UserApiStandIn(File dataDir) {
		mDataDir = dataDir;
	}

	@Override
	public void handle(BackendStandIn.Request request) throws IOException {
		Answer a = answer(request.method(), request.path(), request.params());
		request.sendJson(a.status, a.body);
	}

	/**
	 * Answers one call of the user API.
	 * @param path the request path, e.g. /userapi/user/login (only its last segment counts)
	 * @param params the form parameters of the request
	 */
	public synchronized Answer answer(String method, String path, Map<String, String> params) throws IOException {
		if (!"POST".equalsIgnoreCase(method)) {
			return error(405, "USERAPI_METHOD", "The user API is called with POST", method + " " + path);
		}
		String call = path;
		while (call.endsWith("/")) {
			call = call.substring(0, call.length() - 1);
		}
		call = call.substring(call.lastIndexOf('/') + 1);

		List<ObjectNode> accounts = readAccounts();
		if ("create".equals(call)) {
			return create(accounts, params);
		} else if ("login".equals(call)) {
			return login(accounts, params);
		} else if ("socialLogin".equals(call)) {
			return socialLogin(accounts, params);
		} else if ("forgot".equals(call)) {
			return forgot(accounts, params);
		}

		// the other calls name an account
		String userId = params.get("userId");
		if (isEmpty(userId)) {
			return error(400, "USERAPI_MISSING_USERID", "Missing user", "no userId");
		}
		ObjectNode account = findBy(accounts, "userId", userId);
		if (account == null) {
			return error(404, "USERAPI_UNKNOWN_USER", "This account does not exist", "unknown userId " + userId);
		}

		if ("getUser".equals(call)) {
			return userAnswer(account);
		} else if ("updateUser".equals(call)) {
			return updateUser(accounts, account, params);
		} else if ("updatePhoto".equals(call)) {
			return updatePhoto(accounts, account, params);
		} else if ("updateLogin".equals(call)) {
			return updateLogin(accounts, account, params);
		} else if ("updatePassword".equals(call)) {
			return updatePassword(accounts, account, params);
		} else if ("logout".equals(call)) {
			account.put("loggedIn", false);
			writeAccounts(accounts);
			return ok();
		} else if ("deleteUser".equals(call)) {
			accounts.remove(account);
			writeAccounts(accounts);
			return ok();
		}
		return error(404, "USERAPI_UNKNOWN_CALL", "Unknown request", "no call " + call);
	}

	/* ---------------- calls ---------------- */

	private Answer create(List<ObjectNode> accounts, Map<String, String> params) throws IOException {
		String[] credentials = splitCredentials(params.get("credentials"));
		ObjectNode attribs = parseObject(params.get("attribs"));
		String email = credentials[0].trim();
		String password = credentials[1];
		String displayName = attribs.path("displayName").asText("").trim();

		if (isEmpty(email) || isEmpty(password) || isEmpty(displayName)) {
			return error(400, "USERAPI_MISSING_FIELD", "Please fill all information before sign up",
					"email, password and displayName are required");
		}
		if (!EMAIL.matcher(email).matches()) {
			return error(400, "USERAPI_INVALID_EMAIL", "Please enter a valid email", "malformed email " + email);
		}
		if (findLogin(accounts, email) != null) {
			return error(409, "USERAPI_EMAIL_ALREADY_USED", "This email is already used", "login exists " + email);
		}

		ObjectNode account = JsonNodeFactory.instance.objectNode();
		account.put("userId", newUserId());
		account.put("type", "intern");
		account.put("login", email);
		account.put("email", email);
		account.put("password", password);
		account.put("appId", params.get("appId") == null ? "" : params.get("appId"));
		ObjectNode stored = account.putObject("attribs");
		stored.put("displayName", displayName);
		mergeAttribs(stored, attribs);
		connect(account);
		accounts.add(account);
		writeAccounts(accounts);
		return userAnswer(account);
	}

	private Answer login(List<ObjectNode> accounts, Map<String, String> params) throws IOException {
		String[] credentials = splitCredentials(params.get("credentials"));
		String login = credentials[0].trim();
		if (isEmpty(login) || isEmpty(credentials[1])) {
			return error(400, "USERAPI_MISSING_FIELD", "Please enter a login and a password", "login and password are required");
		}
		ObjectNode account = findLogin(accounts, login);
		if (account == null) {
			return error(404, "USERAPI_UNKNOWN_LOGIN", "This account does not exist", "unknown login " + login);
		}
		if (!account.has("password") || !credentials[1].equals(account.path("password").asText())) {
			return error(403, "USERAPI_WRONG_PASSWORD", "Wrong password", "wrong password for " + login);
		}
		mergeAttribs(account.with("attribs"), parseObject(params.get("attribs")));
		connect(account);
		writeAccounts(accounts);
		return userAnswer(account);
	}

	private Answer socialLogin(List<ObjectNode> accounts, Map<String, String> params) throws IOException {
		String type = params.get("type");
		String socialId = splitCredentials(params.get("credentials"))[0].trim();
		if (!("facebook".equals(type) || "twitter".equals(type)) || !socialId.startsWith(type + "_") || socialId.length() == type.length() + 1) {
			return error(400, "USERAPI_INVALID_SOCIAL", "Connection impossible", "type " + type + " credentials " + socialId);
		}
		ObjectNode attribs = parseObject(params.get("attribs"));
		JsonNode service = attribs.path(type);

		ObjectNode account = findBy(accounts, "socialId", socialId);
		if (account == null) {
			account = JsonNodeFactory.instance.objectNode();
			account.put("userId", newUserId());
			account.put("type", type);
			account.put("socialId", socialId);
			account.put("appId", params.get("appId") == null ? "" : params.get("appId"));
			ObjectNode stored = account.putObject("attribs");
			stored.put("displayName", service.path("name").asText(service.path("username").asText("")));
			if (!service.path("mail").asText("").isEmpty()) {
				account.put("email", service.path("mail").asText());
			}
			if (!service.path("profilePictureUrlBig").asText("").isEmpty()) {
				account.put("urlPhoto", service.path("profilePictureUrlBig").asText());
			}
			if (!service.path("localization").asText("").isEmpty()) {
				stored.put("location", service.path("localization").asText());
			}
			accounts.add(account);
		}
		ObjectNode stored = account.with("attribs");
		// the service's data replace the last ones; the accounts urls add to the others
		if (service.isObject()) {
			stored.set(type, service);
		}
		JsonNode urls = attribs.path("socialAccountsUrl");
		if (urls.isObject()) {
			stored.with("socialAccountsUrl").setAll((ObjectNode) urls);
		}
		if (attribs.has("geoloc")) {
			stored.set("geoloc", attribs.get("geoloc"));
		}
		connect(account);
		writeAccounts(accounts);
		return userAnswer(account);
	}

	private Answer updateUser(List<ObjectNode> accounts, ObjectNode account, Map<String, String> params) throws IOException {
		ObjectNode attribs = parseObject(params.get("attribs"));
		if (attribs.has("displayName") && attribs.path("displayName").asText("").trim().isEmpty()) {
			return error(400, "USERAPI_MISSING_FIELD", "Please enter your name", "empty displayName");
		}
		mergeAttribs(account.with("attribs"), attribs);
		writeAccounts(accounts);
		return userAnswer(account);
	}

	private Answer updatePhoto(List<ObjectNode> accounts, ObjectNode account, Map<String, String> params) throws IOException {
		String data = params.get("data");
		byte[] photo;
		try {
			photo = isEmpty(data) ? new byte[0] : Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			photo = new byte[0];
		}
		if (photo.length == 0) {
			return error(400, "USERAPI_INVALID_PHOTO", "The photo could not be read", "no or bad base64 data");
		}
		String name = account.path("userId").asText() + "-" + System.currentTimeMillis() + ".jpg";
		File dir = new File(mDataDir, PHOTOS_DIR);
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), photo);

		String url = BackendStandIn.BASE_URL_TOKEN + "/userapi/photos/" + name;
		account.put("urlPhoto", url);
		writeAccounts(accounts);

		ObjectNode o = JsonNodeFactory.instance.objectNode();
		o.put("stat", "ok");
		o.put("url", url);
		return new Answer(200, o);
	}

	private Answer updateLogin(List<ObjectNode> accounts, ObjectNode account, Map<String, String> params) throws IOException {
		String login = params.get("login") == null ? "" : params.get("login").trim();
		if (!EMAIL.matcher(login).matches()) {
			return error(400, "USERAPI_INVALID_EMAIL", "Please enter a valid email", "malformed email " + login);
		}
		ObjectNode owner = findLogin(accounts, login);
		if (owner != null && owner != account) {
			return error(409, "USERAPI_EMAIL_ALREADY_USED", "This email is already used", "login exists " + login);
		}
		account.put("login", login);
		account.put("email", login);
		writeAccounts(accounts);
		return userAnswer(account);
	}

	private Answer updatePassword(List<ObjectNode> accounts, ObjectNode account, Map<String, String> params) throws IOException {
		String newPassword = params.get("newPassword");
		if (isEmpty(newPassword)) {
			return error(400, "USERAPI_MISSING_FIELD", "Please enter a new password", "empty newPassword");
		}
		if (account.has("password") && !account.path("password").asText().equals(params.get("oldPassword"))) {
			return error(403, "USERAPI_WRONG_PASSWORD", "Wrong password", "old password does not match");
		}
		account.put("password", newPassword);
		writeAccounts(accounts);
		return userAnswer(account);
	}

	private Answer forgot(List<ObjectNode> accounts, Map<String, String> params) throws IOException {
		String login = params.get("login") == null ? "" : params.get("login").trim();
		if (isEmpty(login)) {
			return error(400, "USERAPI_MISSING_FIELD", "Please enter your email", "empty login");
		}
		ObjectNode account = findLogin(accounts, login);
		if (account == null) {
			return error(404, "USERAPI_UNKNOWN_LOGIN", "This account does not exist", "unknown login " + login);
		}
		// the real service mails a reset link: the stand-in notes the request
		account.put("passwordResetRequested", now());
		writeAccounts(accounts);
		return ok();
	}

	/* ---------------- accounts ---------------- */

	private List<ObjectNode> readAccounts() throws IOException {
		File f = new File(mDataDir, ACCOUNTS_FILE);
		List<ObjectNode> list = new ArrayList<ObjectNode>();
		if (f.isFile()) {
			for (JsonNode n : JSON.readTree(f)) {
				if (n.isObject()) {
					list.add((ObjectNode) n);
				}
			}
		}
		return list;
	}

	private void writeAccounts(List<ObjectNode> accounts) throws IOException {
		File f = new File(mDataDir, ACCOUNTS_FILE);
		f.getParentFile().mkdirs();
		ArrayNode a = JsonNodeFactory.instance.arrayNode();
		a.addAll(accounts);
		Files.write(f.toPath(), JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(a));
	}

	private static ObjectNode findBy(List<ObjectNode> accounts, String field, String value) {
		for (ObjectNode a : accounts) {
			if (value.equals(a.path(field).asText(null))) {
				return a;
			}
		}
		return null;
	}

	/** The account whose login (e-mail) or name is the given one, case-insensitive. */
	private static ObjectNode findLogin(List<ObjectNode> accounts, String login) {
		for (ObjectNode a : accounts) {
			if (login.equalsIgnoreCase(a.path("login").asText(""))) {
				return a;
			}
		}
		for (ObjectNode a : accounts) {
			if (a.has("login") && login.equalsIgnoreCase(a.path("attribs").path("displayName").asText(""))) {
				return a;
			}
		}
		return null;
	}

	/** Sent attributes over the stored ones; a null or absent intern / socialAccountsUrl leaves the stored one. */
	private static void mergeAttribs(ObjectNode stored, ObjectNode sent) {
		for (Iterator<Map.Entry<String, JsonNode>> it = sent.fields(); it.hasNext(); ) {
			Map.Entry<String, JsonNode> e = it.next();
			if (e.getValue() == null || e.getValue().isNull()) {
				continue;
			}
			stored.set(e.getKey(), e.getValue());
		}
	}

	private static void connect(ObjectNode account) {
		account.put("loggedIn", true);
		account.put("lastConnection", now());
	}

	/** The account as the app reads it (GBAppApiUser.refreshUserFromJson). */
	static ObjectNode userJson(ObjectNode account) {
		ObjectNode u = JsonNodeFactory.instance.objectNode();
		u.put("userId", account.path("userId").asText());
		if (account.has("login")) {
			u.put("login", account.path("login").asText());
		}
		u.put("hasPasswd", account.has("password"));
		JsonNode attribs = account.path("attribs");
		if (attribs.has("lg")) {
			u.put("lg", attribs.path("lg").asText());
		}
		if (account.has("email")) {
			u.put("email", account.path("email").asText());
		}
		if (attribs.has("location")) {
			u.put("location", attribs.path("location").asText());
		}
		if (account.has("urlPhoto")) {
			u.put("urlPhoto", account.path("urlPhoto").asText());
		}
		u.set("attribs", attribs.isObject() ? attribs.deepCopy() : JsonNodeFactory.instance.objectNode());
		if (account.path("authorization").isObject()) {
			u.set("authorization", account.get("authorization").deepCopy());
		}
		return u;
	}

	/* ---------------- answers ---------------- */

	private static Answer userAnswer(ObjectNode account) {
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		o.put("stat", "ok");
		o.set("user", userJson(account));
		return new Answer(200, o);
	}

	private static Answer ok() {
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		o.put("stat", "ok");
		return new Answer(200, o);
	}

	private static Answer error(int status, String code, String message, String hidden) {
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		o.put("stat", "ko");
		ObjectNode e = o.putObject("error");
		e.put("jsonCode", code);
		e.put("defaultMessage", message);
		e.put("hiddenMessage", hidden);
		return new Answer(status, o);
	}

	/* ---------------- helpers ---------------- */

	/** "login:password" split at the first colon (a password may hold colons); a missing part is "". */
	private static String[] splitCredentials(String credentials) {
		if (credentials == null) {
			return new String[] { "", "" };
		}
		int colon = credentials.indexOf(':');
		if (colon < 0) {
			return new String[] { credentials, "" };
		}
		return new String[] { credentials.substring(0, colon), credentials.substring(colon + 1) };
	}

	private static ObjectNode parseObject(String text) {
		if (isEmpty(text)) {
			return JsonNodeFactory.instance.objectNode();
		}
		try {
			JsonNode n = JSON.readTree(text);
			return n != null && n.isObject() ? (ObjectNode) n : JsonNodeFactory.instance.objectNode();
		} catch (IOException e) {
			return JsonNodeFactory.instance.objectNode();
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static String newUserId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
	}
}
