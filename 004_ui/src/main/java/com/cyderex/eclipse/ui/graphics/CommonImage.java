package com.cyderex.eclipse.ui.graphics;

import com.cyderex.eclipse.ui.CommonUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The images of the UI library, from its icons/ folder. The _OVR constants are overlays (7x8)
 * for the other images.
 */
public enum CommonImage implements IImageProvider {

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
	public Image get() {
		return provider.get();
	}

	@Override
	public Image getDisabled() {
		return provider.getDisabled();
	}

	@Override
	public ImageDescriptor getDescriptor() {
		return provider.getDescriptor();
	}

	@Override
	public ImageDescriptor getDisabledDescriptor() {
		return provider.getDisabledDescriptor();
	}

	@Override
	public Image get(IImageProvider top, IImageProvider bottom, IImageProvider left, IImageProvider right) {
		return provider.get(top, bottom, left, right);
	}

	@Override
	public Image getDisabled(IImageProvider top, IImageProvider bottom, IImageProvider left, IImageProvider right) {
		return provider.getDisabled(top, bottom, left, right);
	}

	@Override
	public ImageDescriptor getDescriptor(IImageProvider top, IImageProvider bottom, IImageProvider left, IImageProvider right) {
		return provider.getDescriptor(top, bottom, left, right);
	}

	@Override
	public ImageDescriptor getDisabledDescriptor(IImageProvider top, IImageProvider bottom, IImageProvider left,
			IImageProvider right) {
		return provider.getDisabledDescriptor(top, bottom, left, right);
	}
}
