/*
 * Stand-in of an OpenShift v2 server, replacing the REST broker (https://<server>/broker/rest) and the SSH access
 * to the application gears (port forwarding) that the OpenShift accounts of the Cloud Accounts view use through
 * com.openshift:openshift-java-client. Written from what the plug-ins and that client ask of it; see README.md.
 */
package com.cyderex.stubs.openshift;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in: the REST broker over HTTPS and the SSH server of the gears, both over the users, domains
 * and applications of a JSON data file. The state (restarts) lives in memory for as long as the process runs.
 *
 * <pre>java -jar openshift-stub.jar DATA.json KEYSTORE.p12 STOREPASS AUTHORIZED_KEY.pub HOSTKEY_FILE [HTTPS_PORT [SSH_PORT]]</pre>
 */
public final class OpenShiftStub {

	private static final String REST = "/broker/rest";

	private static final String STARTED = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();

	private final JsonArray users;

	OpenShiftStub(JsonArray users) {
		this.users = users;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.err.println("usage: java -jar openshift-stub.jar DATA.json KEYSTORE.p12 STOREPASS AUTHORIZED_KEY.pub HOSTKEY_FILE [HTTPS_PORT [SSH_PORT]]");
			System.exit(2);
		}
		JsonArray users = JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject()
				.getAsJsonArray("users");
		OpenShiftStub stub = new OpenShiftStub(users);
		int httpsPort = args.length > 5 ? Integer.parseInt(args[5]) : 443;
		int sshPort = args.length > 6 ? Integer.parseInt(args[6]) : 22;
		stub.startHttps(httpsPort, Path.of(args[1]), args[2].toCharArray());
		new GearSshServer(stub).start(sshPort, Path.of(args[3]), Path.of(args[4]));
		System.out.println("OpenShift stand-in: REST on https port " + httpsPort + ", SSH on port " + sshPort);
	}

	private void startHttps(int port, Path keyStore, char[] password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore)) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	/** The application of the given uuid, or null. */
	synchronized JsonObject applicationByUuid(String uuid) {
		for (JsonElement user : users) {
			for (JsonElement domain : user.getAsJsonObject().getAsJsonArray("domains")) {
				for (JsonElement app : domain.getAsJsonObject().getAsJsonArray("applications")) {
					if (uuid.equals(app.getAsJsonObject().get("uuid").getAsString())) {
						return app.getAsJsonObject();
					}
				}
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
			JsonObject body = null;
			int code = 200;
			try {
				if (user == null) {
					exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"OpenShift\"");
					code = 401;
					body = envelope(null, null, "unauthorized", "Invalid user credentials");
				} else {
					synchronized (this) {
						body = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), user, request);
					}
					if (body == null) {
						code = 404;
						body = envelope(null, null, "not_found", "Not found: " + exchange.getRequestURI());
					}
				}
			} catch (IllegalArgumentException | JsonParseException e) {
				code = 422;
				body = envelope(null, null, "unprocessable_entity", e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				code = 500;
				body = envelope(null, null, "failed", String.valueOf(e));
			}
			reply(exchange, code, body);
		}
	}

	/** The user whose login and password the Basic credentials give, or null. */
	private synchronized JsonObject authenticate(String authorization) {
		// Only Basic credentials are accepted, while the real broker also accepts authorization
		// tokens.
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return null;
		}
		String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
				StandardCharsets.UTF_8);
		int colon = credentials.indexOf(':');
		for (JsonElement element : users) {
			JsonObject user = element.getAsJsonObject();
			if (colon > 0 && user.get("login").getAsString().equals(credentials.substring(0, colon))
					&& user.get("password").getAsString().equals(credentials.substring(colon + 1))) {
				return user;
			}
		}
		return null;
	}

	/** Answers one request of an authenticated user; null for an unknown resource. */
	private JsonObject route(String method, String path, JsonObject user, String request) {
		String[] parts = path.replaceAll("/+$", "").split("/");
		boolean get = "GET".equals(method);
		// The API root lists only GET_USER and LIST_DOMAINS, while a real OpenShift v2 broker
		// lists many more links, for example those for adding domains and for the cartridge
		// catalogue.
		if (get && path.matches(REST + "/api/?")) {
			JsonObject links = new JsonObject();
			links.add("GET_USER", link("GET", REST + "/user"));
			links.add("LIST_DOMAINS", link("GET", REST + "/domains"));
			return envelope("links", links, "ok", null);
		}
		if (get && path.matches(REST + "/user/?")) {
			JsonObject data = new JsonObject();
			data.addProperty("id", user.get("login").getAsString());
			data.addProperty("login", user.get("login").getAsString());
			// With no max_gears in the data file, the limit is a fixed 3 rather than the account's
			// plan limit. consumed_gears counts one gear per application, while the real broker
			// counts every gear, including the extra gears of scaled applications.
			data.addProperty("max_gears", user.has("max_gears") ? user.get("max_gears").getAsInt() : 3);
			int gears = 0;
			for (JsonElement domain : user.getAsJsonArray("domains")) {
				gears += domain.getAsJsonObject().getAsJsonArray("applications").size();
			}
			data.addProperty("consumed_gears", gears);
			data.add("links", new JsonObject());
			return envelope("user", data, "ok", null);
		}
		if (get && path.matches(REST + "/domains/?")) {
			JsonArray data = new JsonArray();
			for (JsonElement domain : user.getAsJsonArray("domains")) {
				data.add(domainJson(domain.getAsJsonObject()));
			}
			return envelope("domains", data, "ok", null);
		}
		// /broker/rest/domain/{domain}/applications, /broker/rest/domain/{domain}/application/{name}[/...]
		if (parts.length < 6 || !path.startsWith(REST + "/domain/")) {
			return null;
		}
		JsonObject domain = find(user.getAsJsonArray("domains"), "id", decode(parts[4]));
		if (domain == null) {
			return null;
		}
		if (get && parts.length == 6 && "applications".equals(parts[5])) {
			JsonArray data = new JsonArray();
			for (JsonElement app : domain.getAsJsonArray("applications")) {
				data.add(applicationJson(domain, app.getAsJsonObject()));
			}
			return envelope("applications", data, "ok", null);
		}
		JsonObject app = parts.length >= 7 && "application".equals(parts[5])
				? find(domain.getAsJsonArray("applications"), "name", decode(parts[6]))
				: null;
		if (app == null) {
			return null;
		}
		if (get && parts.length == 7) {
			return envelope("application", applicationJson(domain, app), "ok", null);
		}
		if ("POST".equals(method) && parts.length == 8 && "events".equals(parts[7])) {
			// Only the restart event is accepted here; start, stop, force-stop and the other
			// events the real broker takes get a 422. A restart only raises the counter and sets
			// the state to started; nothing is actually restarted.
			JsonElement event = request.isBlank() ? null : JsonParser.parseString(request).getAsJsonObject().get("event");
			String name = event == null ? "" : event.getAsString();
			if (!"restart".equals(name)) {
				throw new IllegalArgumentException("Unknown event '" + name + "'");
			}
			app.addProperty("restarts", app.has("restarts") ? app.get("restarts").getAsInt() + 1 : 1);
			app.addProperty("state", "started");
			return envelope("application", applicationJson(domain, app), "ok",
					"Application " + app.get("name").getAsString() + ": restart done");
		}
		if (get && parts.length == 8 && "environment-variables".equals(parts[7])) {
			JsonArray data = new JsonArray();
			JsonObject variables = app.has("environment_variables") ? app.getAsJsonObject("environment_variables")
					: new JsonObject();
			for (String name : variables.keySet()) {
				JsonObject variable = new JsonObject();
				variable.addProperty("name", name);
				variable.add("value", variables.get(name));
				data.add(variable);
			}
			return envelope("environment-variables", data, "ok", null);
		}
		return null;
	}

	private static JsonObject domainJson(JsonObject domain) {
		String base = REST + "/domain/" + domain.get("id").getAsString();
		JsonObject json = new JsonObject();
		json.add("id", domain.get("id"));
		json.add("suffix", domain.get("suffix"));
		JsonObject links = new JsonObject();
		links.add("LIST_APPLICATIONS", link("GET", base + "/applications"));
		json.add("links", links);
		return json;
	}

	private static JsonObject applicationJson(JsonObject domain, JsonObject app) {
		String base = REST + "/domain/" + domain.get("id").getAsString() + "/application/"
				+ app.get("name").getAsString();
		JsonObject json = new JsonObject();
		for (String key : new String[] { "name", "uuid", "app_url" }) {
			json.add(key, app.get(key));
		}
		// the client parses the creation time (RFC 3339) of every application
		json.addProperty("creation_time", app.has("creation_time") ? app.get("creation_time").getAsString() : STARTED);
		json.addProperty("domain_id", domain.get("id").getAsString());
		json.addProperty("state", app.has("state") ? app.get("state").getAsString() : "started");
		json.addProperty("restarts", app.has("restarts") ? app.get("restarts").getAsInt() : 0);
		// aliases is always an empty array in this stub, whereas the real broker returns the
		// aliases set on the application.
		json.add("aliases", new JsonArray());
		JsonArray cartridges = new JsonArray();
		for (JsonElement element : app.getAsJsonArray("cartridges")) {
			JsonObject cartridge = element.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.add("name", cartridge.get("name"));
			out.add("type", cartridge.get("type"));
			JsonArray properties = new JsonArray();
			JsonObject given = cartridge.has("properties") ? cartridge.getAsJsonObject("properties") : new JsonObject();
			for (String name : given.keySet()) {
				JsonObject property = new JsonObject();
				property.addProperty("name", name);
				property.add("value", given.get(name));
				properties.add(property);
			}
			out.add("properties", properties);
			out.add("links", new JsonObject());
			cartridges.add(out);
		}
		json.add("cartridges", cartridges);
		JsonObject links = new JsonObject();
		links.add("GET", link("GET", base));
		links.add("RESTART", link("POST", base + "/events"));
		links.add("LIST_ENVIRONMENT_VARIABLES", link("GET", base + "/environment-variables"));
		json.add("links", links);
		return json;
	}

	private static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement element : array) {
			if (value.equals(element.getAsJsonObject().get(key).getAsString())) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static String decode(String part) {
		return URLDecoder.decode(part, StandardCharsets.UTF_8);
	}

	private static JsonObject link(String method, String href) {
		JsonObject link = new JsonObject();
		link.addProperty("method", method);
		link.addProperty("href", href);
		return link;
	}

	private static JsonObject envelope(String type, JsonElement data, String status, String message) {
		JsonObject json = new JsonObject();
		if (type != null) {
			json.addProperty("type", type);
		}
		json.addProperty("status", status);
		JsonArray messages = new JsonArray();
		if (message != null) {
			JsonObject m = new JsonObject();
			m.addProperty("severity", "ok".equals(status) ? "info" : "error");
			m.addProperty("text", message);
			messages.add(m);
		}
		json.add("messages", messages);
		if (data != null) {
			json.add("data", data);
		}
		return json;
	}

	private static void reply(HttpExchange exchange, int code, JsonObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; version=1.2");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
