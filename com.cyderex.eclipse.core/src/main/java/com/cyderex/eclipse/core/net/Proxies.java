package com.cyderex.eclipse.core.net;

import com.cyderex.eclipse.core.CommonCore;
import com.cyderex.eclipse.osgi.ServiceTrackers;

import java.net.URI;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;

/**
 * Utility functions for working with Eclipse Proxy service.
 * 
 * @see IProxyService
 */

public final class Proxies {
	
	private Proxies(){
		// Avoid instantiation
	}
	
	/**
	 * It's used to get the proxy data.
	 * 
	 * @param uri
	 *            the uri requiring the proxy 
	 * @return the proxy data
	 */
	public static IProxyData getProxyData(URI uri) {
		IProxyService proxyService = ServiceTrackers.getService(CommonCore.getDefault()
				.getBundle().getBundleContext(), IProxyService.class);		
		// The uri must have a scheme: getScheme() is null for a relative URI, and the comparison
		// below would then throw. The first applicable proxy of the matching type wins.
		for (IProxyData proxyData : proxyService.select(uri)) {
			if (uri.getScheme().equalsIgnoreCase("http")) {
				if ("HTTP".equals(proxyData.getType())) {
					return proxyData;
				}
			} else if (uri.getScheme().equalsIgnoreCase("https")) {
				if ("HTTPS".equals(proxyData.getType())) {
					return proxyData;
				}
			} else {
				if ("SOCKS".equals(proxyData.getType())) {
					return proxyData;
				}
			}
		}		
		// Null means no proxy of the right type applies, so the connection is direct.
		return null;
	}

	/**
	 * It's used to configure the proxy data, if present, for the
	 * <code>{@link HttpClient}</code> request .
	 * 
	 * @see HttpClient
	 * 
	 * @param client
	 *            the HttpClient to configure.
	 * @param uri
	 *            the uri requiring the proxy data
	 */
	public static void configureProxy(HttpClient client, URI uri) {
		IProxyData proxyData = getProxyData(uri);
		// With no proxy, the client is left untouched.
		if (proxyData != null) {
			client.getHostConfiguration().setProxy(proxyData.getHost(),
					proxyData.getPort());
			if (proxyData.isRequiresAuthentication()) {
				// Credentials are scoped to the proxy host and port, so they are offered only to
				// that proxy.
				client.getState().setProxyCredentials(
						new AuthScope(proxyData.getHost(), proxyData.getPort()),
						new UsernamePasswordCredentials(proxyData.getUserId(),
								proxyData.getPassword()));
			}
		}
	}
}
