/*
 * Checks the proxy helper against the platform proxy service. Each test writes manual proxy
 * entries into the service, then either asks Proxies for the entry that fits a URI or lets it
 * configure an HttpClient and reads back the host, port and credentials. Setup switches system
 * proxies off, switches manual proxies on and excludes one host. Teardown switches proxies off, so
 * each test starts from the same service state.
 */
package com.cyderex.eclipse.core.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cyderex.eclipse.core.CommonCore;
import com.cyderex.eclipse.osgi.ServiceTrackers;

import java.net.URI;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProxiesTest {

	private IProxyService service;

	@BeforeEach
	void manualProxies() throws Exception {
		// Looked up anew before each test through the plug-in's bundle context.
		service = ServiceTrackers.getService(CommonCore.getDefault().getBundle().getBundleContext(), IProxyService.class);
		service.setSystemProxiesEnabled(false);
		service.setProxiesEnabled(true);
		// The second test relies on this entry: a URI on local.test must get no proxy data.
		service.setNonProxiedHosts(new String[] { "local.test" });
	}

	@AfterEach
	void noProxies() throws Exception {
		service.setProxiesEnabled(false);
	}

	/**
	 * Overwrites the service's own entry for the type. The password follows from the user, so
	 * "joe" gets "joe-pw"; a null user leaves both null, which gives a proxy without
	 * authentication.
	 */
	private IProxyData proxy(String type, String host, int port, String user) {
		IProxyData data = service.getProxyData(type);
		data.setHost(host);
		data.setPort(port);
		data.setUserid(user);
		data.setPassword(user == null ? null : user + "-pw");
		return data;
	}

	/** An HttpClient gets the proxy host, port and credentials of the Eclipse settings. */
	@Test
	void configuresHttpClientWithProxyAndCredentials() throws Exception {
		service.setProxyData(new IProxyData[] { proxy(IProxyData.HTTP_PROXY_TYPE, "proxy.test", 3128, "joe") });
		HttpClient client = new HttpClient();
		Proxies.configureProxy(client, new URI("http://example.org/x"));
		assertEquals("proxy.test", client.getHostConfiguration().getProxyHost());
		assertEquals(3128, client.getHostConfiguration().getProxyPort());
		// Credentials are looked up under the proxy's host and port, not under the target host's.
		UsernamePasswordCredentials credentials = (UsernamePasswordCredentials) client.getState()
				.getProxyCredentials(new AuthScope("proxy.test", 3128));
		assertEquals("joe", credentials.getUserName());
		assertEquals("joe-pw", credentials.getPassword());
	}

	/** http and https take only a proxy of their type, other schemes a SOCKS one; a non-proxied host gets none. */
	@Test
	void schemeSelectsProxyType() throws Exception {
		// The https entry has no host and port -1, so it counts as unset; the assertions show that
		// https then gets null rather than another type's proxy.
		service.setProxyData(new IProxyData[] { proxy(IProxyData.HTTP_PROXY_TYPE, "web.test", 80, null),
				proxy(IProxyData.HTTPS_PROXY_TYPE, null, -1, null), proxy(IProxyData.SOCKS_PROXY_TYPE, "socks.test", 1080, null) });
		assertEquals("web.test", Proxies.getProxyData(new URI("http://example.org")).getHost());
		assertEquals("socks.test", Proxies.getProxyData(new URI("socks://example.org")).getHost());
		assertNull(Proxies.getProxyData(new URI("https://example.org")));
		assertNull(Proxies.getProxyData(new URI("http://local.test/")));
		HttpClient client = new HttpClient();
		Proxies.configureProxy(client, new URI("http://example.org"));
		// web.test was set up without a user, so configuring the client leaves no proxy
		// credentials.
		assertNull(client.getState().getProxyCredentials(new AuthScope("web.test", 80)));
	}
}
