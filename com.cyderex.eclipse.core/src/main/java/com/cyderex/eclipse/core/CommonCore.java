package com.cyderex.eclipse.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the core library plug-in.
 */
public class CommonCore extends Plugin {

	public static final String PLUGIN_ID = "com.cyderex.eclipse.core"; //$NON-NLS-1$

	private static CommonCore plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance, or null while the plug-in is not started.
	 */
	public static CommonCore getDefault() {
		return plugin;
	}
}
