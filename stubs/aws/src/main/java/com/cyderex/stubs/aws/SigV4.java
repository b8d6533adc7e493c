/*
 * Part of the stand-in of the AWS cloud (stubs/aws), which replaces the Amazon Elastic Beanstalk and
 * Amazon RDS endpoints for this project's tests and workbench. This class checks the AWS Signature
 * Version 4 of a request (header "Authorization: AWS4-HMAC-SHA256 Credential=..., SignedHeaders=...,
 * Signature=...") with the secret access key of the account that the data file gives for its key id.
 */
package com.cyderex.stubs.aws;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class SigV4 {

	static final String ALGORITHM = "AWS4-HMAC-SHA256";

	/** The parts of an Authorization header: Credential, SignedHeaders, Signature. */
	static Map<String, String> parse(String authorization) {
		Map<String, String> parts = new HashMap<>();
		for (String part : authorization.substring(ALGORITHM.length()).split(",")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				parts.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
		}
		return parts;
	}

	/**
	 * Whether the request's signature is the one that the secret key gives; scope is the credential
	 * scope "date/region/service/aws4_request".
	 */
	static boolean verify(HttpExchange exchange, byte[] body, String scope, String signedHeaders, String signature,
			String secret) throws GeneralSecurityException {
		String amzDate = exchange.getRequestHeaders().getFirst("X-Amz-Date");
		String[] scopeParts = scope.split("/");
		if (amzDate == null || signature == null || signedHeaders == null || scopeParts.length != 4
				|| !amzDate.startsWith(scopeParts[0])) {
			return false;
		}
		String path = exchange.getRequestURI().getRawPath();
		StringBuilder canonical = new StringBuilder(exchange.getRequestMethod()).append('\n')
				.append(path == null || path.isEmpty() ? "/" : path.replace("%", "%25")).append('\n')
				.append(canonicalQuery(exchange.getRequestURI().getRawQuery())).append('\n');
		for (String name : signedHeaders.split(";")) {
			List<String> values = exchange.getRequestHeaders().get(name);
			String value = values == null ? "" : String.join(",", values);
			canonical.append(name).append(':').append(value.trim().replaceAll("\\s+", " ")).append('\n');
		}
		canonical.append('\n').append(signedHeaders).append('\n').append(hex(sha256(body)));
		String toSign = ALGORITHM + '\n' + amzDate + '\n' + scope + '\n' + hex(sha256(canonical.toString().getBytes(UTF_8)));
		byte[] key = ("AWS4" + secret).getBytes(UTF_8);
		for (String part : scopeParts) {
			key = hmac(key, part);
		}
		return MessageDigest.isEqual(hex(hmac(key, toSign)).getBytes(UTF_8), signature.getBytes(UTF_8));
	}

	/** The query parameters decoded, encoded again as RFC 3986 wants, sorted by name and value. */
	private static String canonicalQuery(String rawQuery) {
		if (rawQuery == null || rawQuery.isEmpty()) {
			return "";
		}
		List<String[]> pairs = new ArrayList<>();
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			pairs.add(new String[] { encode(URLDecoder.decode(name, UTF_8)), encode(URLDecoder.decode(value, UTF_8)) });
		}
		pairs.sort(Comparator.<String[], String> comparing(p -> p[0]).thenComparing(p -> p[1]));
		StringBuilder query = new StringBuilder();
		for (String[] pair : pairs) {
			query.append(query.length() == 0 ? "" : "&").append(pair[0]).append('=').append(pair[1]);
		}
		return query.toString();
	}

	private static String encode(String text) {
		StringBuilder out = new StringBuilder();
		for (byte b : text.getBytes(UTF_8)) {
			char c = (char) (b & 0xff);
			if (Character.isLetterOrDigit(c) && c < 128 || "-_.~".indexOf(c) >= 0) {
				out.append(c);
			} else {
				out.append('%').append(HexFormat.of().withUpperCase().toHexDigits(b));
			}
		}
		return out.toString();
	}

	private static byte[] sha256(byte[] data) throws GeneralSecurityException {
		return MessageDigest.getInstance("SHA-256").digest(data);
	}

	private static byte[] hmac(byte[] key, String data) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data.getBytes(UTF_8));
	}

	private static String hex(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}

	private SigV4() {
	}
}
