package com.cyderex.eclipse.osgi;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * OSGi bundle utility methods.
 */
public final class Bundles {

	private Bundles() {
		// Avoid instantiation
	}

	/**
	 * Returns the bundle that loaded the class, or null when no bundle did.
	 */
	public static Bundle getDeclaringBundle(Class<?> type) {
		return FrameworkUtil.getBundle(type);
	}
}
