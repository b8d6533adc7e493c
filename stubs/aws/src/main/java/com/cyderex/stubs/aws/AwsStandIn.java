/*
 * Stand-in of the AWS cloud (stubs/aws): it replaces the Amazon Elastic Beanstalk (API 2010-12-01) and
 * Amazon RDS (API 2014-10-31) endpoints for this project's tests and workbench. It serves their Query APIs
 * as the AWS SDK for Java v1 calls them (POST of form-encoded Action=..., XML answers, AWS error XML) on one
 * port of localhost, for the accounts of a JSON data file, which it reads again when the file changes. Every
 * request must carry a Signature Version 4 made with the secret key of one of the data's accounts; the
 * credential scope's service name ("elasticbeanstalk" or "rds") tells the two services apart.
 * RestartAppServer takes the environment to "Updating" and, after com.cyderex.stubs.aws.restartMillis
 * (5000 ms), back to "Ready".
 *
 *   java -jar aws-standin.jar --data <data.json> [--port 18082]   serves the data
 *   java -jar aws-standin.jar --sql <data.json>                   prints the MariaDB setup of its DB instances
 */
package com.cyderex.stubs.aws;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class AwsStandIn {

	private static final String EB = "elasticbeanstalk";
	private static final String RDS = "rds";
	private static final Map<String, String> NAMESPACES = Map.of(EB, "http://elasticbeanstalk.amazonaws.com/docs/2010-12-01/",
			RDS, "http://rds.amazonaws.com/doc/2014-10-31/");
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);

	/** An error answered as AWS does: HTTP status, error code and message. */
	private static final class AwsException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String code;

		AwsException(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private final Path dataFile;
	private final long restartMillis = Long.getLong("com.cyderex.stubs.aws.restartMillis", 5000);
	private final long started = System.currentTimeMillis();
	private JsonObject data;
	private FileTime dataTime;
	private long dataSize;
	/** Start of the last restart, by access key id + "/" + environment id. */
	private final Map<String, Long> restarts = new HashMap<>();

	private AwsStandIn(Path dataFile) {
		this.dataFile = dataFile;
	}

	public static void main(String[] args) throws Exception {
		String data = System.getProperty("com.cyderex.stubs.aws.data");
		int port = Integer.getInteger("com.cyderex.stubs.aws.port", 18082);
		boolean sql = false;
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--data" -> data = args[i + 1];
			case "--port" -> port = Integer.parseInt(args[i + 1]);
			case "--sql" -> {
				sql = true;
				data = args[i + 1];
			}
			default -> throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		if (data == null) {
			System.err.println("usage: java -jar aws-standin.jar --data <data.json> [--port 18082] | --sql <data.json>");
			System.exit(2);
		}
		if (sql) {
			System.out.print(SetupSql.of(JsonParser.parseString(Files.readString(Path.of(data))).getAsJsonObject()));
			return;
		}
		AwsStandIn standIn = new AwsStandIn(Path.of(data).toAbsolutePath());
		standIn.data();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", standIn::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("AWS stand-in (Elastic Beanstalk, RDS) listening on http://localhost:" + port + ", data "
				+ standIn.dataFile);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String requestId = UUID.randomUUID().toString();
		String service = EB;
		String action = null;
		int status = 200;
		String xml;
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			Map<String, String> params = new HashMap<>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			parseForm(new String(body, UTF_8), params);
			action = params.get("Action");
			// Only the Authorization header is read here; AWS also accepts Signature Version 4 in
			// the query string, which this server answers with MissingAuthenticationToken.
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization == null || !authorization.startsWith(SigV4.ALGORITHM + " ")) {
				throw new AwsException(403, "MissingAuthenticationToken", "Request is missing Authentication Token");
			}
			Map<String, String> auth = SigV4.parse(authorization);
			String[] credential = Objects.requireNonNullElse(auth.get("Credential"), "").split("/", 2);
			String[] scope = credential.length < 2 ? new String[0] : credential[1].split("/");
			if (scope.length != 4 || !"aws4_request".equals(scope[3])) {
				throw new AwsException(400, "IncompleteSignature", "Authorization header requires a valid Credential.");
			}
			service = scope[2];
			JsonObject account = account(credential[0]);
			if (!SigV4.verify(exchange, body, credential[1], auth.get("SignedHeaders"), auth.get("Signature"),
					str(account, "secretAccessKey", ""))) {
				throw new AwsException(403, "SignatureDoesNotMatch", "The request signature we calculated does not match "
						+ "the signature you provided. Check your AWS Secret Access Key and signing method.");
			}
			xml = answer(service, action, account, params, requestId, scope[1]);
		} catch (AwsException e) {
			status = e.status;
			xml = errorXml(service, e.status < 500 ? "Sender" : "Receiver", e.code, e.getMessage(), requestId);
		} catch (Exception e) {
			status = 500;
			xml = errorXml(service, "Receiver", "InternalFailure", String.valueOf(e), requestId);
		}
		System.out.println(Instant.now() + " " + service + " " + action + " -> " + status);
		byte[] out = xml.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		exchange.getResponseHeaders().set("x-amzn-RequestId", requestId);
		exchange.sendResponseHeaders(status, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
	}

	/** The data file's content, read again when the file's time or size changed. */
	private synchronized JsonObject data() throws IOException {
		FileTime time = Files.getLastModifiedTime(dataFile);
		long size = Files.size(dataFile);
		if (data == null || !time.equals(dataTime) || size != dataSize) {
			data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
			dataTime = time;
			dataSize = size;
		}
		return data;
	}

	private JsonObject account(String accessKeyId) throws IOException {
		for (JsonObject account : list(data(), "accounts")) {
			if (accessKeyId.equals(str(account, "accessKeyId", null))) {
				return account;
			}
		}
		throw new AwsException(403, "InvalidClientTokenId", "The security token included in the request is invalid.");
	}

	private synchronized String answer(String service, String action, JsonObject account, Map<String, String> params,
			String requestId, String region) {
		StringBuilder result = new StringBuilder();
		long now = System.currentTimeMillis();
		switch (service + " " + action) {
		case EB + " DescribeApplications" -> {
			result.append("<Applications>");
			for (JsonObject app : list(account, "applications")) {
				String name = str(app, "name", null);
				result.append("<member>");
				el(result, "ApplicationName", name);
				// The account field of the ARN is always twelve zeros here, whatever the caller,
				// while AWS puts the owning account's id there; DBInstanceArn below is built the
				// same way.
				el(result, "ApplicationArn", "arn:aws:elasticbeanstalk:" + region + ":000000000000:application/" + name);
				el(result, "Description", str(app, "description", null));
				// Applications, environments and configuration settings all report the server's
				// start time as both creation and update time, where AWS reports when each
				// resource was created and last changed.
				el(result, "DateCreated", ISO.format(Instant.ofEpochMilli(started)));
				el(result, "DateUpdated", ISO.format(Instant.ofEpochMilli(started)));
				result.append("<Versions>");
				for (JsonElement version : app.has("versions") ? app.getAsJsonArray("versions") : List.<JsonElement> of()) {
					el(result, "member", version.getAsString());
				}
				result.append("</Versions><ConfigurationTemplates/></member>");
			}
			result.append("</Applications>");
		}
		case EB + " DescribeEnvironments" -> {
			result.append("<Environments>");
			for (JsonObject env : list(account, "environments")) {
				environment(result, account, env, now);
			}
			result.append("</Environments>");
		}
		case EB + " DescribeConfigurationSettings" -> {
			String application = required(params, "ApplicationName");
			JsonObject env = findEnvironment(account, null, required(params, "EnvironmentName"));
			if (!application.equals(str(env, "application", null))) {
				throw new AwsException(400, "InvalidParameterValue", "No Environment found for EnvironmentName = '"
						+ str(env, "name", null) + "'.");
			}
			result.append("<ConfigurationSettings><member>");
			el(result, "SolutionStackName", str(env, "solutionStack", "64bit Amazon Linux 2023 running Tomcat 10 Corretto 17"));
			el(result, "ApplicationName", application);
			el(result, "EnvironmentName", str(env, "name", null));
			// DeploymentStatus is always "deployed" and the option list holds only environment
			// properties, whereas AWS returns the environment's option settings across many
			// namespaces.
			el(result, "DeploymentStatus", "deployed");
			el(result, "DateCreated", ISO.format(Instant.ofEpochMilli(started)));
			el(result, "DateUpdated", ISO.format(Instant.ofEpochMilli(started)));
			result.append("<OptionSettings>");
			for (Map.Entry<String, String> option : environmentProperties(account, env).entrySet()) {
				result.append("<member>");
				el(result, "Namespace", "aws:elasticbeanstalk:application:environment");
				el(result, "OptionName", option.getKey());
				el(result, "Value", option.getValue());
				result.append("</member>");
			}
			result.append("</OptionSettings></member></ConfigurationSettings>");
		}
		case EB + " RestartAppServer" -> {
			JsonObject env = findEnvironment(account, params.get("EnvironmentId"), null);
			if (!"Ready".equals(status(account, env, now))) {
				throw new AwsException(400, "InvalidParameterValue", "Environment named " + str(env, "name", null)
						+ " is in an invalid state for this operation. Must be Ready.");
			}
			restarts.put(str(account, "accessKeyId", null) + "/" + str(env, "id", null), now);
			result = null;
		}
		case RDS + " DescribeDBInstances" -> {
			result.append("<DBInstances>");
			for (JsonObject db : list(account, "dbInstances")) {
				dbInstance(result, db, region);
			}
			result.append("</DBInstances>");
		}
		// Only these five service and action pairs are served; every other action, including ones
		// AWS supports, gets InvalidAction with status 400.
		default -> throw new AwsException(400, "InvalidAction", "The action " + action + " is not valid for this web service.");
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(action)
				.append("Response xmlns=\"").append(NAMESPACES.get(service)).append("\">");
		if (result != null) {
			xml.append('<').append(action).append("Result>").append(result).append("</").append(action).append("Result>");
		}
		return xml.append("<ResponseMetadata><RequestId>").append(requestId).append("</RequestId></ResponseMetadata></")
				.append(action).append("Response>").toString();
	}

	private void environment(StringBuilder out, JsonObject account, JsonObject env, long now) {
		String status = status(account, env, now);
		out.append("<member>");
		el(out, "EnvironmentName", str(env, "name", null));
		el(out, "EnvironmentId", str(env, "id", null));
		el(out, "ApplicationName", str(env, "application", null));
		el(out, "VersionLabel", str(env, "versionLabel", null));
		el(out, "SolutionStackName", str(env, "solutionStack", "64bit Amazon Linux 2023 running Tomcat 10 Corretto 17"));
		el(out, "CNAME", str(env, "cname", null));
		el(out, "EndpointURL", str(env, "cname", null));
		el(out, "DateCreated", ISO.format(Instant.ofEpochMilli(started)));
		el(out, "DateUpdated", ISO.format(Instant.ofEpochMilli(started)));
		el(out, "Status", status);
		el(out, "AbortableOperationInProgress", "false");
		// Health comes from the status alone, Green when Ready and Grey otherwise, while AWS bases
		// it on the state of the environment's instances.
		el(out, "Health", "Ready".equals(status) ? "Green" : "Grey");
		out.append("<Tier><Name>WebServer</Name><Type>Standard</Type><Version>1.0</Version></Tier></member>");
	}

	private String status(JsonObject account, JsonObject env, long now) {
		Long restart = restarts.get(str(account, "accessKeyId", null) + "/" + str(env, "id", null));
		// A restart only changes the reported status: Updating until restartMillis have passed
		// since the call, then the data file's status again, whereas AWS stays Updating until the
		// app servers have actually restarted.
		return restart != null && now < restart + restartMillis ? "Updating" : str(env, "status", "Ready");
	}

	/** RDS_* of the environment's DB instance, then the environment's own "properties". */
	private static Map<String, String> environmentProperties(JsonObject account, JsonObject env) {
		Map<String, String> properties = new LinkedHashMap<>();
		for (JsonObject db : list(account, "dbInstances")) {
			if (str(db, "id", "").equals(str(env, "dbInstance", null))) {
				properties.put("RDS_HOSTNAME", str(db, "address", "localhost"));
				properties.put("RDS_PORT", str(db, "port", "3306"));
				properties.put("RDS_DB_NAME", str(db, "dbName", null));
				properties.put("RDS_USERNAME", str(db, "masterUsername", null));
				properties.put("RDS_PASSWORD", str(db, "masterPassword", null));
			}
		}
		if (env.has("properties")) {
			for (Map.Entry<String, JsonElement> property : env.getAsJsonObject("properties").entrySet()) {
				properties.put(property.getKey(), property.getValue().getAsString());
			}
		}
		return properties;
	}

	private static void dbInstance(StringBuilder out, JsonObject db, String region) {
		out.append("<DBInstance>");
		el(out, "DBInstanceIdentifier", str(db, "id", null));
		el(out, "DBInstanceArn", "arn:aws:rds:" + region + ":000000000000:db:" + str(db, "id", null));
		el(out, "DBInstanceClass", str(db, "instanceClass", "db.t3.micro"));
		el(out, "Engine", str(db, "engine", "mysql"));
		el(out, "EngineVersion", str(db, "engineVersion", null));
		el(out, "DBInstanceStatus", str(db, "status", "available"));
		el(out, "MasterUsername", str(db, "masterUsername", null));
		el(out, "DBName", str(db, "dbName", null));
		out.append("<Endpoint>");
		el(out, "Address", str(db, "address", "localhost"));
		el(out, "Port", str(db, "port", "3306"));
		out.append("</Endpoint>");
		// AllocatedStorage is always 20 for every instance, unlike RDS, which reports each
		// instance's configured storage.
		el(out, "AllocatedStorage", "20");
		out.append("</DBInstance>");
	}

	private static JsonObject findEnvironment(JsonObject account, String id, String name) {
		if (id == null && name == null) {
			throw new AwsException(400, "MissingParameter", "Either EnvironmentId or EnvironmentName must be specified.");
		}
		for (JsonObject env : list(account, "environments")) {
			if (id != null ? id.equals(str(env, "id", null)) : name.equals(str(env, "name", null))) {
				return env;
			}
		}
		throw new AwsException(400, "InvalidParameterValue", id != null ? "No Environment found for EnvironmentId = '" + id
				+ "'." : "No Environment found for EnvironmentName = '" + name + "'.");
	}

	private static String required(Map<String, String> params, String name) {
		String value = params.get(name);
		if (value == null) {
			throw new AwsException(400, "MissingParameter", "The request must contain the parameter " + name + ".");
		}
		return value;
	}

	static List<JsonObject> list(JsonObject object, String name) {
		List<JsonObject> objects = new ArrayList<>();
		if (object.has(name)) {
			object.getAsJsonArray(name).forEach(element -> objects.add(element.getAsJsonObject()));
		}
		return objects;
	}

	static String str(JsonObject object, String name, String otherwise) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? otherwise : value.getAsString();
	}

	private static void el(StringBuilder out, String name, String value) {
		if (value != null) {
			out.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String errorXml(String service, String type, String code, String message, String requestId) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ErrorResponse xmlns=\""
				+ NAMESPACES.getOrDefault(service, NAMESPACES.get(EB)) + "\"><Error><Type>" + type + "</Type><Code>" + code
				+ "</Code><Message>" + escape(message) + "</Message></Error><RequestId>" + requestId
				+ "</RequestId></ErrorResponse>";
	}
}
