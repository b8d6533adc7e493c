package com.cyderex.eclipse.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the UI library plug-in.
 */
public class CommonUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.cyderex.eclipse.ui"; //$NON-NLS-1$

	private static CommonUIPlugin plugin;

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
	public static CommonUIPlugin getDefault() {
		return plugin;
	}
}
