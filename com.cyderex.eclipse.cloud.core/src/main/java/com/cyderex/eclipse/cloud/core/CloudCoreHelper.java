/*
 * Fetches the API key and secret key for a free cloud account from a remote SOAP service.
 * getApiAndSecretKeyFromCRM posts an envelope holding the escaped username and serial to the
 * address from CloudCore.getFreeDomainAddress. It treats any non-2xx status as failure, then
 * parses the body with parseCRMResponse into a two-element list of API key followed by secret key.
 * The HTTP connection is released in a finally block whatever the outcome.
 */
package com.cyderex.eclipse.cloud.core;

import com.google.common.collect.Lists;
import com.google.common.io.Closeables;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

class CloudCoreHelper {

	/**
	 * The same 50-second limit applies to reading the response, to waiting for a pooled connection
	 * and to opening the connection.
	 */
	private final static int TIMEOUT = 50 * 1000; // 50 seconds

	static List<String> getApiAndSecretKeyFromCRM(final String username,
			final String serial) throws Exception {
		PostMethod postMethod = null;
		try {
			final String uriAsStr = CloudCore.getFreeDomainAddress();
			postMethod = new PostMethod(uriAsStr);

			// HTTP client connection
			HttpClient client = new HttpClient();
			HttpClientParams httpClientParams = client.getParams();
			HttpConnectionManager httpConnectionMgr = client
					.getHttpConnectionManager();
			httpClientParams.setSoTimeout(TIMEOUT); // set reading timeout
			httpClientParams.setConnectionManagerTimeout(TIMEOUT); // set
			// connection manager timeout

			// Connection timeout = 50 sec
			HttpConnectionManagerParams httpConnectionMgrParams = httpConnectionMgr
					.getParams();
			httpConnectionMgrParams.setConnectionTimeout(TIMEOUT);

			// URI
			URI uri = postMethod.getURI();
			// The host comes from the URI already parsed by the PostMethod, so an invalid address
			// fails at the PostMethod constructor before any network use.
			client.getHostConfiguration().setHost(uri);
			// Build the request for the webservice
			String rqStr = buildCRMRequest(username, serial);
			// A null content type is passed; the body is encoded with the PostMethod's request
			// charset.
			StringRequestEntity requestEntity = new StringRequestEntity(rqStr,
					null, postMethod.getRequestCharSet());
			postMethod.setRequestEntity(requestEntity);
			int statusCode = client.executeMethod(postMethod);

			// Did webservice respond?
			if (statusCode < 200 || statusCode >= 300) {
				throw new Exception(
						"Invalid response from CRM " + statusCode);
			}
			// Receive response
			String responseAsString = postMethod.getResponseBodyAsString();
			try {
				return parseCRMResponse(responseAsString);
			} catch (Exception e) {
				// The full response body goes into the message, so a failed parse can be diagnosed
				// from the log.
				throw new Exception(
						"Unable to parse the CRM response:\n"
								+ responseAsString,
						e);
			}
		} finally {
			if (postMethod != null) {
				// Returns the connection to the manager on success and on every exception path.
				postMethod.releaseConnection();
			}
		}
	}

	/**
	 * Take the CydeRex username and the CydeRex serial in order to build the
	 * the request to the web service.
	 */
	private final static String buildCRMRequest(final String username,
			final String serial) {
		StringBuilder builder = new StringBuilder();

		// Soap envelope
		builder.append("<soapenv:Envelope");
		builder.append(
				" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"");
		builder.append(
				" xmlns:wsdl=\"http://www.webml.org/webservices/wsdl\">");

		// Header is empty
		builder.append("<soapenv:Header/>");

		// Body
		builder.append("<soapenv:Body>");
		builder.append("<wsdl:GetFreeDomain>");
		builder.append("<username>").append(escapeXml(username)).append("</username>");
		builder.append("<serial>").append(escapeXml(serial)).append("</serial>");
		builder.append("</wsdl:GetFreeDomain>");
		builder.append("</soapenv:Body>");

		builder.append("</soapenv:Envelope>");

		return builder.toString();
	}

	/**
	 * Escapes the XML special characters of a text value; <code>null</code>
	 * is written as "null".
	 */
	private static String escapeXml(final String value) {
		// Example: a&lt;b becomes a&amp;amp;lt;b; characters other than the five listed are copied
		// unchanged.
		String text = String.valueOf(value);
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				builder.append("&amp;");
				break;
			case '<':
				builder.append("&lt;");
				break;
			case '>':
				builder.append("&gt;");
				break;
			case '"':
				builder.append("&quot;");
				break;
			case '\'':
				builder.append("&apos;");
				break;
			default:
				builder.append(c);
			}
		}
		return builder.toString();
	}

	private final static List<String> parseCRMResponse(
			final String crmResponse) throws IOException {
		SAXReader reader = new SAXReader();
		InputStream xmlInStream = null;

		try {
			// the response never needs a DTD, so external entities are refused
			reader.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
			// The string is turned into bytes with the platform default charset before SAX
			// parsing.
			xmlInStream = new ByteArrayInputStream(crmResponse.getBytes());
			Document doc = reader.read(xmlInStream);

			// The .//accessKeyId path matches the first such element at any depth under the root.
			// If it is missing, selectSingleNode yields null and the resulting exception becomes
			// the IOException below.
			String apiKey = doc.getRootElement()
					.selectSingleNode(".//accessKeyId").valueOf(".");
			String secretKey = doc.getRootElement()
					.selectSingleNode(".//secretAccessKey").valueOf(".");

			// The order is fixed: index 0 is the API key and index 1 the secret key, as
			// createCydeRexCloudFreeAccount expects.
			List<String> result = Lists.newArrayList();
			result.add(apiKey);
			result.add(secretKey);
			return result;
		} catch (Exception e) {
			// Any parse or lookup failure, including a missing element, becomes one IOException.
			throw new IOException("Unable to parse the CRM response");
		} finally {
			// Runs even when parsing throws; closing a ByteArrayInputStream has no effect, but a
			// null stream is also tolerated.
			Closeables.closeQuietly(xmlInStream);
		}
	}

}
