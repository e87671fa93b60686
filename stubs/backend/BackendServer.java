/*
 * Stand-in for the app's backend, which cannot be reached here: one HTTP server on 127.0.0.1 that
 * serves both StaticVariables.serverUrl (assurance/functions.php, POST form field "type") and
 * StaticVariables.MAIN_SERVER (api/v1.0/), as the server contract in the README says. It starts
 * from data.json beside it and keeps in memory what is posted to it.
 *
 * Alone: java -cp <classes and gson> backend.BackendServer PORT (see README).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
	static final String[] VOICES = { "talk_to_govassurances", "talk_to_committee", "assurace_feedback",
			"commitee_reply", "sms_messages", "whatsapp_messages" };
	private final HttpServer server;
	private final JsonObject data;
	private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();

	private BackendServer(int port) throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
			data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = start(Integer.parseInt(args[0]));
		System.out.println("serverUrl   " + backend.serverUrl());
		System.out.println("MAIN_SERVER " + backend.mainServer());
	}

	public String serverUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/assurance/functions.php";
	}

	public String mainServer() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1.0/";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		String path = ex.getRequestURI().getPath();
		boolean post = "POST".equals(ex.getRequestMethod());
		JsonObject reply = new JsonObject();
		int code = 200;
		if (path.equals("/assurance/functions.php") && post) {
			reply = functions(form);
		} else if (path.startsWith("/api/v1.0/")) {
			String[] parts = path.substring("/api/v1.0/".length()).split("/");
			JsonObject user = user(ex);
			String what = parts[0] + (parts.length > 2 ? "/" + parts[2] : "") + (post ? " POST" : "");
			switch (what) {
			case "assurances":
				reply.add("results", data.get("assurances"));
				break;
			case "committee":
				reply.add("results", data.get("committee"));
				break;
			case "citizen-voices":
				for (String voice : VOICES)
					reply.add(voice, voice.equals("assurace_feedback") ? allFeedback() : data.get(voice));
				break;
			case "assurances/feedback":
			case "assurances/feedback POST":
				JsonArray feedback = data.getAsJsonObject("feedback").getAsJsonArray(parts[1]);
				if (feedback == null) {
					code = 404;
				} else if (!post) {
					reply.add("user_comments", feedback);
				} else if (user == null) {
					code = 401;
				} else {
					reply = comment(form.get("text"), user);
					feedback.add(reply);
					code = 201;
				}
				break;
			case "talk-to-committee POST":
				if (user == null) {
					code = 401;
				} else {
					reply = comment(form.get("text"), user);
					data.getAsJsonArray("talk_to_committee").add(reply);
					code = 201;
				}
				break;
			case "register POST":
				code = register(form, reply);
				break;
			default:
				code = 404;
			}
		} else {
			code = 404;
		}
		if (code >= 400)
			reply.addProperty("detail", code == 401 ? "Invalid token." : code == 400 ? "Every field is required." : "Not found.");
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonObject functions(Map<String, String> form) {
		JsonObject reply = new JsonObject();
		reply.addProperty("success", 1);
		switch (String.valueOf(form.get("type"))) {
		case "getchecked":
			reply.add("check", data.get("check"));
			break;
		case "get_assurance":
			reply.add("results", data.get("assurances"));
			break;
		case "get_report":
			reply.add("report", data.get("reports"));
			break;
		case "report_comment":
			JsonObject report = null;
			for (JsonElement r : data.getAsJsonArray("reports"))
				if (r.getAsJsonObject().get("id").getAsString().equals(form.get("report_id")))
					report = r.getAsJsonObject();
			String text = form.get("comment");
			if (report == null || text == null || text.trim().isEmpty())
				return failure(report == null ? "Unknown report." : "Empty comment.");
			JsonObject comment = new JsonObject();
			comment.addProperty("date", now());
			comment.addProperty("comment", text);
			comment.addProperty("name", form.get("username"));
			report.getAsJsonArray("comment").add(comment);
			break;
		default:
			return failure("Unknown type.");
		}
		return reply;
	}

	private int register(Map<String, String> form, JsonObject reply) {
		JsonObject user = new JsonObject();
		for (String field : new String[] { "first_name", "last_name", "region" }) {
			String value = form.get(field);
			if (value == null || value.trim().isEmpty())
				return 400;
			user.addProperty(field, value);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		users.put(token, user);
		reply.addProperty("token", token);
		for (Map.Entry<String, JsonElement> e : user.entrySet())
			reply.add(e.getKey(), e.getValue());
		return 201;
	}

	private JsonArray allFeedback() {
		JsonArray all = new JsonArray();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("feedback").entrySet())
			all.addAll(e.getValue().getAsJsonArray());
		return all;
	}

	private static JsonObject comment(String text, JsonObject user) {
		JsonObject name = new JsonObject();
		name.add("first_name", user.get("first_name"));
		name.add("last_name", user.get("last_name"));
		JsonObject comment = new JsonObject();
		comment.addProperty("created", now());
		comment.addProperty("text", text);
		comment.add("user", name);
		JsonObject item = new JsonObject();
		item.add("comment", comment);
		return item;
	}

	private static JsonObject failure(String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("success", 0);
		reply.addProperty("message", message);
		return reply;
	}

	private static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	private JsonObject user(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("Token ") ? users.get(auth.substring(6)) : null;
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(body);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
}
