/*
 * Stand-in, for tests and local runs, of the CRM web service that CloudCore asks for the keys of
 * the free CydeRex Cloud account (the SOAP call GetFreeDomain, see CloudCoreHelper). The real
 * service can't be had here. This one answers a GetFreeDomain request with an accessKeyId and a
 * secretAccessKey computed from the request's username and serial (HMAC-SHA256 under this
 * stand-in's own key), and a malformed request with a SOAP fault (HTTP 500).
 * Usage: java -jar crm-stand-in.jar [port]   (default 18081, on localhost)
 */
package com.cyderex.stubs.crm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class CrmStandIn {

	static final String PATH = "/crm/services/GetFreeDomain.do";

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private static final String WSDL_NS = "http://www.webml.org/webservices/wsdl";

	private static final byte[] KEY = "crm-stand-in".getBytes(StandardCharsets.UTF_8);

	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, CrmStandIn::handle);
		server.start();
		System.out.println("CRM stand-in listening on http://localhost:" + port + PATH);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			if (!PATH.equals(exchange.getRequestURI().getPath())) {
				exchange.sendResponseHeaders(404, -1);
			} else if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
			} else {
				// HttpClient sends the envelope without a content type: its bytes are ISO-8859-1
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				Matcher charset = CHARSET.matcher(contentType == null ? "" : contentType);
				String request = new String(exchange.getRequestBody().readAllBytes(),
						charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.ISO_8859_1);
				String response;
				int status;
				try {
					String[] keys = answer(request);
					response = envelope("<wsdl:GetFreeDomainResponse xmlns:wsdl=\"" + WSDL_NS + "\">"
							+ "<accessKeyId>" + keys[0] + "</accessKeyId>"
							+ "<secretAccessKey>" + keys[1] + "</secretAccessKey>"
							+ "</wsdl:GetFreeDomainResponse>");
					status = 200;
				} catch (Exception e) {
					response = envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
							+ escape(String.valueOf(e.getMessage())) + "</faultstring></soapenv:Fault>");
					status = 500;
				}
				byte[] body = response.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				exchange.sendResponseHeaders(status, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		}
	}

	/**
	 * Reads username and serial of a GetFreeDomain request and returns the account's keys.
	 */
	static String[] answer(String request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(request)));
		Element envelope = document.getDocumentElement();
		if (!SOAP_NS.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName())) {
			throw new IllegalArgumentException("Not a SOAP envelope");
		}
		NodeList calls = envelope.getElementsByTagNameNS(WSDL_NS, "GetFreeDomain");
		if (calls.getLength() != 1) {
			throw new IllegalArgumentException("No GetFreeDomain request");
		}
		Element call = (Element) calls.item(0);
		return keys(text(call, "username"), text(call, "serial"));
	}

	private static String text(Element call, String name) {
		NodeList nodes = call.getElementsByTagNameNS(null, name);
		if (nodes.getLength() != 1 || nodes.item(0).getTextContent().isBlank()) {
			throw new IllegalArgumentException("No " + name + " given");
		}
		return nodes.item(0).getTextContent();
	}

	/**
	 * AWS-style keys: a 20-character access key id "AKIA..." and a 40-character secret.
	 */
	static String[] keys(String username, String serial) throws GeneralSecurityException {
		byte[] id = hmac("accessKeyId", username, serial);
		byte[] secret = hmac("secretAccessKey", username, serial);
		return new String[] { "AKIA" + HexFormat.of().withUpperCase().formatHex(id, 0, 8),
				Base64.getEncoder().encodeToString(secret).substring(0, 40) };
	}

	private static byte[] hmac(String purpose, String username, String serial) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
		return mac.doFinal((purpose + '\n' + username + '\n' + serial).getBytes(StandardCharsets.UTF_8));
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS
				+ "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
