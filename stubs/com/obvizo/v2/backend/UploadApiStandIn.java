/*
 * STAND-IN, not part of the app: the part of the backend stand-in that receives what users send,
 * the upload API (https://api.wmaker.net/api/, methods post.add, post.uploadGetTicket, post.upload,
 * video.upload, obvizo.getPushLink), the mail sent after a submission (/apiv3/sendMail/) and the
 * forms (/apiv3/submitForm/<sectionId>/ and its files /apiv3/submitItemForm/<sectionId>/).
 * Hooked on a BackendStandIn with UploadApiStandIn.register(server).
 *
 * What it keeps, in the stand-in's data folder (a test reads it back):
 *   submissions/<post_id>.json                 a submitted post: status, title, parent_id, author, content,
 *                                              latitude/longitude, and its uploaded files
 *   submissions/<post_id>/<file name>          the uploaded photo or video of the post
 *   mails/<n>.json                             each mail asked after a submission (item_id, type, item, section_id)
 *   forms/<sectionId>/<id_reponse>.json        a sent form: its datas (the fields as JSON) and its files
 *   forms/<sectionId>/<id_reponse>/<field id>-<file name>   a file of a sent form
 * Optional data file api_keys.json ({"<api_key>": "<api_secret_key>"}): when present, the upload API
 * accepts only these keys, signed as the app signs (api_sig = md5(secret + key + method), lower case).
 *
 * Answers: the upload API {"stat":"ok", ...} or {"stat":"fail","message":...}; sendMail {"stat":"ok"}
 * or {"stat":"fail"}; submitForm {"stat":"ok","id_reponse":"<id>"} or {"stat":"error","message":...};
 * submitItemForm {"stat":"ok"} or {"stat":"error"}. Every answer is one line of JSON.
 */
package com.obvizo.v2.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UploadApiStandIn {

	private static final ObjectMapper JSON = new ObjectMapper();

	private final BackendStandIn mServer;

	/** Upload tickets given and not used yet */
	private final Map<String, Boolean> mTickets = new ConcurrentHashMap<String, Boolean>();

	private UploadApiStandIn(BackendStandIn server) {
		mServer = server;
	}

	/** Adds the upload, mail and form routes to the server. */
	public static void register(BackendStandIn server) {
		UploadApiStandIn api = new UploadApiStandIn(server);
		server.route("/api/", api::uploadApi);
		server.route("/apiv3/sendMail/", api::sendMail);
		server.route("/apiv3/submitForm/", api::submitForm);
		server.route("/apiv3/submitItemForm/", api::submitItemForm);
	}

	/* ---------------- upload API ---------------- */

	/** /api/ : one method of the upload API, named by the parameter "method". */
	private void uploadApi(BackendStandIn.Request r) throws IOException {
		String method = r.param("method");
		if (method == null || method.length() == 0) {
			r.sendJson(200, BackendStandIn.fail("missing method"));
			return;
		}
		String signatureError = checkSignature(r.param("api_key"), r.param("api_sig"), method);
		if (signatureError != null) {
			r.sendJson(200, BackendStandIn.fail(signatureError));
			return;
		}
		switch (method) {
			case "post.add":
				postAdd(r);
				break;
			case "post.uploadGetTicket":
				uploadGetTicket(r);
				break;
			case "post.upload":
				upload(r, "paragraph_id", "photo");
				break;
			case "video.upload":
				upload(r, "para_id", "video");
				break;
			case "obvizo.getPushLink":
				getPushLink(r);
				break;
			default:
				r.sendJson(200, BackendStandIn.fail("unknown method " + method));
				break;
		}
	}

	/** null when the key and the signature are accepted, else why not. */
	private String checkSignature(String apiKey, String apiSig, String method) throws IOException {
		if (apiKey == null || apiKey.length() == 0) {
			return "missing api_key";
		}
		if (apiSig == null || !apiSig.matches("[0-9a-f]{32}")) {
			return "invalid api_sig";
		}
		// Without api_keys.json only the form of api_sig is checked, so any api_key with any 32
		// lower-case hex digits passes.
		File keys = new File(mServer.getDataDir(), "api_keys.json");
		if (keys.isFile()) {
			JsonNode secret = JSON.readTree(keys).get(apiKey);
			if (secret == null) {
				return "unknown api_key";
			}
			if (!md5(secret.asText() + apiKey + method).equals(apiSig)) {
				return "invalid api_sig";
			}
		}
		return null;
	}

	/** post.add: a new post with its first paragraph; answers its post_id and para_id. */
	private void postAdd(BackendStandIn.Request r) throws IOException {
		String author = r.param("author");
		if (author == null || author.trim().length() == 0) {
			r.sendJson(200, BackendStandIn.fail("missing author"));
			return;
		}
		String postId;
		File postFile;
		synchronized (this) {
			File dir = new File(mServer.getDataDir(), "submissions");
			dir.mkdirs();
			int n = 1;
			while (new File(dir, n + ".json").exists()) {
				n++;
			}
			postId = String.valueOf(n);
			postFile = new File(dir, postId + ".json");
			ObjectNode post = JsonNodeFactory.instance.objectNode();
			post.put("post_id", postId);
			post.put("para_id", postId + "-1");
			post.put("status", value(r, "status"));
			post.put("title", value(r, "title"));
			post.put("parent_id", value(r, "parent_id"));
			post.put("author", author);
			post.put("content", value(r, "first_paragraph"));
			if (r.param("latitude") != null && r.param("longitude") != null) {
				post.put("latitude", r.param("latitude"));
				post.put("longitude", r.param("longitude"));
			}
			post.put("date", now());
			post.putArray("files");
			write(postFile, post);
		}
		ObjectNode ok = ok();
		ok.put("post_id", postId);
		ok.put("para_id", postId + "-1");
		r.sendJson(200, ok);
	}

	/** post.uploadGetTicket: a ticket that one upload uses. */
	private void uploadGetTicket(BackendStandIn.Request r) throws IOException {
		String ticket = UUID.randomUUID().toString().replace("-", "");
		mTickets.put(ticket, Boolean.TRUE);
		ObjectNode ok = ok();
		ok.put("ticket_id", ticket);
		r.sendJson(200, ok);
	}

	/** post.upload and video.upload: the file of a post's paragraph, with a ticket. */
	private void upload(BackendStandIn.Request r, String paragraphParam, String kind) throws IOException {
		String postId = r.param("post_id");
		String paragraphId = r.param(paragraphParam);
		String ticket = r.param("ticket_id");
		byte[] file = r.files().get("file");
		if (ticket == null || mTickets.remove(ticket) == null) {
			r.sendJson(200, BackendStandIn.fail("invalid ticket_id"));
			return;
		}
		File postFile = postId == null || postId.contains("..") || postId.contains("/") ? null : new File(mServer.getDataDir(), "submissions/" + postId + ".json");
		if (postFile == null || !postFile.isFile()) {
			r.sendJson(200, BackendStandIn.fail("unknown post_id " + postId));
			return;
		}
		if (file == null || file.length == 0) {
			r.sendJson(200, BackendStandIn.fail("missing file"));
			return;
		}
		synchronized (this) {
			ObjectNode post = (ObjectNode) JSON.readTree(postFile);
			if (paragraphId == null || !paragraphId.equals(post.path("para_id").asText())) {
				r.sendJson(200, BackendStandIn.fail("unknown paragraph " + paragraphId));
				return;
			}
			String name = safeName(r.fileName("file"), kind);
			File dir = new File(mServer.getDataDir(), "submissions/" + postId);
			dir.mkdirs();
			Files.write(new File(dir, name).toPath(), file);
			ObjectNode entry = post.withArray("files").addObject();
			entry.put("type", kind);
			entry.put("name", name);
			entry.put("size", file.length);
			if (r.param("type") != null) {
				entry.put("paragraph_type", r.param("type"));
			}
			if (r.param("align") != null) {
				entry.put("align", r.param("align"));
			}
			write(postFile, post);
		}
		r.sendJson(200, ok());
	}

	/** obvizo.getPushLink: the app tells which notification it opened. */
	private void getPushLink(BackendStandIn.Request r) throws IOException {
		String id = r.param("id_notif");
		if (id == null || id.length() == 0) {
			r.sendJson(200, BackendStandIn.fail("missing id_notif"));
			return;
		}
		ObjectNode ok = ok();
		ok.put("id_notif", id);
		r.sendJson(200, ok);
	}

	/* ---------------- mail ---------------- */

	/** /apiv3/sendMail/?item_id=&type=submitteditem&item=text|photo|video&section_id= : the mail about a submitted post. */
	private void sendMail(BackendStandIn.Request r) throws IOException {
		String itemId = r.param("item_id");
		String type = r.param("type");
		String item = r.param("item");
		if (itemId == null || itemId.contains("..") || itemId.contains("/") || !new File(mServer.getDataDir(), "submissions/" + itemId + ".json").isFile()) {
			r.sendJson(200, BackendStandIn.fail("unknown item_id " + itemId));
			return;
		}
		if (!"submitteditem".equals(type) || item == null || !item.matches("text|photo|video")) {
			r.sendJson(200, BackendStandIn.fail("invalid type or item"));
			return;
		}
		synchronized (this) {
			File dir = new File(mServer.getDataDir(), "mails");
			dir.mkdirs();
			int n = 1;
			while (new File(dir, n + ".json").exists()) {
				n++;
			}
			ObjectNode mail = JsonNodeFactory.instance.objectNode();
			mail.put("item_id", itemId);
			mail.put("type", type);
			mail.put("item", item);
			mail.put("section_id", value(r, "section_id"));
			mail.put("platform", value(r, "platform"));
			mail.put("date", now());
			write(new File(dir, n + ".json"), mail);
		}
		r.sendJson(200, ok());
	}

	/* ---------------- forms ---------------- */

	/** /apiv3/submitForm/<sectionId>/ with datas (a JSON object, one member a field): keeps the response, answers its id. */
	private void submitForm(BackendStandIn.Request r) throws IOException {
		List<String> seg = r.segments();
		if (seg.isEmpty() || seg.get(0).contains("..")) {
			r.sendJson(200, error("no section"));
			return;
		}
		JsonNode datas;
		try {
			datas = JSON.readTree(r.param("datas") == null ? "" : r.param("datas"));
		} catch (IOException e) {
			datas = null;
		}
		if (datas == null || !datas.isObject()) {
			r.sendJson(200, error("datas is not a JSON object"));
			return;
		}
		String responseId;
		synchronized (this) {
			File dir = new File(mServer.getDataDir(), "forms/" + seg.get(0));
			dir.mkdirs();
			int n = 1;
			while (new File(dir, n + ".json").exists()) {
				n++;
			}
			responseId = String.valueOf(n);
			ObjectNode response = JsonNodeFactory.instance.objectNode();
			response.put("id_reponse", responseId);
			response.put("section_id", seg.get(0));
			response.set("datas", datas);
			response.put("platform", value(r, "platform"));
			response.put("version", value(r, "version"));
			if (r.param("udid") != null) {
				response.put("udid", r.param("udid"));
			}
			response.put("date", now());
			response.putObject("files");
			write(new File(dir, responseId + ".json"), response);
		}
		ObjectNode ok = ok();
		ok.put("id_reponse", responseId);
		r.sendJson(200, ok);
	}

	/** /apiv3/submitItemForm/<sectionId>/ with id_reponse, id_field and the file: a file of a sent form. */
	private void submitItemForm(BackendStandIn.Request r) throws IOException {
		List<String> seg = r.segments();
		String responseId = r.param("id_reponse");
		String fieldId = r.param("id_field");
		byte[] file = r.files().get("file");
		if (seg.isEmpty() || seg.get(0).contains("..") || responseId == null || !responseId.matches("[0-9]+")) {
			r.sendJson(200, error("no section or response"));
			return;
		}
		File responseFile = new File(mServer.getDataDir(), "forms/" + seg.get(0) + "/" + responseId + ".json");
		if (!responseFile.isFile()) {
			r.sendJson(200, error("unknown response " + responseId));
			return;
		}
		if (fieldId == null || fieldId.length() == 0 || file == null || file.length == 0) {
			r.sendJson(200, error("missing field or file"));
			return;
		}
		synchronized (this) {
			String name = safeName(fieldId, "field") + "-" + safeName(r.fileName("file"), "file");
			File dir = new File(mServer.getDataDir(), "forms/" + seg.get(0) + "/" + responseId);
			dir.mkdirs();
			Files.write(new File(dir, name).toPath(), file);
			ObjectNode response = (ObjectNode) JSON.readTree(responseFile);
			response.with("files").put(fieldId, name);
			write(responseFile, response);
		}
		r.sendJson(200, ok());
	}

	/* ---------------- helpers ---------------- */

	private static ObjectNode ok() {
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		o.put("stat", "ok");
		return o;
	}

	private static ObjectNode error(String message) {
		ObjectNode o = JsonNodeFactory.instance.objectNode();
		o.put("stat", "error");
		o.put("message", message);
		return o;
	}

	private static String value(BackendStandIn.Request r, String name) {
		String v = r.param(name);
		return v == null ? "" : v;
	}

	/** A file name without any path, else the default. */
	private static String safeName(String name, String defaultName) {
		if (name == null) return defaultName;
		name = name.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		return name.length() == 0 || name.startsWith(".") ? defaultName : name;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
	}

	private static void write(File f, JsonNode node) throws IOException {
		Files.write(f.toPath(), JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(node));
	}

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte d : digest) {
				b.append(String.format("%02x", d & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
