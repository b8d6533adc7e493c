package com.cyderex.eclipse.cloud.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the cloud UI plug-in.
 */
public class CloudUI extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.cyderex.eclipse.cloud.ui"; //$NON-NLS-1$

	private static CloudUI plugin;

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
	public static CloudUI getDefault() {
		return plugin;
	}
}
