package com.cyderex.eclipse.ui.graphics;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * An image provider that passes every call on to another one, as the image enums (CommonImage and
 * the plug-ins' own) do with the bundle images of {@link Images#newImageProvider(String, String)}.
 */
public interface IDelegatingImageProvider extends IImageProvider {

	IImageProvider getDelegate();

	@Override
	default Image get() {
		return getDelegate().get();
	}

	@Override
	default Image getDisabled() {
		return getDelegate().getDisabled();
	}

	@Override
	default ImageDescriptor getDescriptor() {
		return getDelegate().getDescriptor();
	}

	@Override
	default ImageDescriptor getDisabledDescriptor() {
		return getDelegate().getDisabledDescriptor();
	}

	@Override
	default Image get(IImageProvider top, IImageProvider bottom, IImageProvider left, IImageProvider right) {
		return getDelegate().get(top, bottom, left, right);
	}

	@Override
	default Image getDisabled(IImageProvider top, IImageProvider bottom, IImageProvider left, IImageProvider right) {
		return getDelegate().getDisabled(top, bottom, left, right);
	}

	@Override
	default ImageDescriptor getDescriptor(IImageProvider top, IImageProvider bottom, IImageProvider left, IImageProvider right) {
		return getDelegate().getDescriptor(top, bottom, left, right);
	}

	@Override
	default ImageDescriptor getDisabledDescriptor(IImageProvider top, IImageProvider bottom, IImageProvider left,
			IImageProvider right) {
		return getDelegate().getDisabledDescriptor(top, bottom, left, right);
	}
}
