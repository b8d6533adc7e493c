package com.cyderex.eclipse.ui.graphics;

import com.cyderex.eclipse.ui.CommonUIPlugin;

/**
 * The images of the UI library, from its icons/ folder. The _OVR constants are overlays (7x8)
 * for the other images.
 */
public enum CommonImage implements IDelegatingImageProvider {

	APPLICATION("application.png"), //$NON-NLS-1$
	BACK("back.png"), //$NON-NLS-1$
	DATABASE("database.png"), //$NON-NLS-1$
	DELETE("delete.png"), //$NON-NLS-1$
	ERROR("error.png"), //$NON-NLS-1$
	FOLDER("folder.png"), //$NON-NLS-1$
	FORWARD("forward.png"), //$NON-NLS-1$
	REFRESH_TOOL("refresh.png"), //$NON-NLS-1$
	TRANSPARENT("transparent.png"), //$NON-NLS-1$
	APPLICATION_OVR("application_ovr.png"), //$NON-NLS-1$
	DATABASE_OVR("database_ovr.png"), //$NON-NLS-1$
	ERROR_OVR("error_ovr.png"), //$NON-NLS-1$
	NEW_OVR("new_ovr.png"); //$NON-NLS-1$

	private final IImageProvider provider;

	private CommonImage(String file) {
		provider = Images.newImageProvider(CommonUIPlugin.PLUGIN_ID, "icons/" + file); //$NON-NLS-1$
	}

	@Override
	public IImageProvider getDelegate() {
		return provider;
	}
}
