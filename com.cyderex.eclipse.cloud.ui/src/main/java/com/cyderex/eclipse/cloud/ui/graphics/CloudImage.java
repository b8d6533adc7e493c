package com.cyderex.eclipse.cloud.ui.graphics;

import com.cyderex.eclipse.cloud.ui.CloudUI;
import com.cyderex.eclipse.ui.graphics.IDelegatingImageProvider;
import com.cyderex.eclipse.ui.graphics.IImageProvider;
import com.cyderex.eclipse.ui.graphics.Images;

/**
 * The images of the cloud UI plug-in, from its icons/ folder (blank placeholders, one file for
 * all).
 */
public enum CloudImage implements IDelegatingImageProvider {

	CLOUD("blank.png"), //$NON-NLS-1$
	AWS("blank.png"), //$NON-NLS-1$
	OPENSHIFT("blank.png"), //$NON-NLS-1$
	CYDEREX_CLOUD("blank.png"), //$NON-NLS-1$
	CLOUD_WIZBAN("blank.png"), //$NON-NLS-1$
	RESTART_TOOL("blank.png"), //$NON-NLS-1$
	CLEAR_DB_TOOL("blank.png"), //$NON-NLS-1$
	CLOUD_IMPORT_TOOL("blank.png"), //$NON-NLS-1$
	CLOUD_EXPORT_TOOL("blank.png"), //$NON-NLS-1$
	START_PORT_FORWARDING_TOOL("blank.png"), //$NON-NLS-1$
	STOP_PORT_FORWARDING_TOOL("blank.png"); //$NON-NLS-1$

	private final IImageProvider provider;

	private CloudImage(String file) {
		provider = Images.newImageProvider(CloudUI.PLUGIN_ID, "icons/" + file); //$NON-NLS-1$
	}

	@Override
	public IImageProvider getDelegate() {
		return provider;
	}
}
