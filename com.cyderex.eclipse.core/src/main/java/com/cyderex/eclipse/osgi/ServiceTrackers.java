package com.cyderex.eclipse.osgi;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * OSGi service tracker utility methods.
 */
public final class ServiceTrackers {

	private ServiceTrackers() {
		// Avoid instantiation
	}

	/**
	 * Returns the service registered under the type, or null when there is none.
	 */
	public static <T> T getService(BundleContext context, Class<T> type) {
		ServiceTracker<T, T> tracker = new ServiceTracker<T, T>(context, type, null);
		tracker.open();
		try {
			return tracker.getService();
		} finally {
			tracker.close();
		}
	}
}
