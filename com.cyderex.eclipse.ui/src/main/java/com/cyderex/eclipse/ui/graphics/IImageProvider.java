/*
 * Declares a source of one image in normal and disabled forms, offered either as an Image or as an
 * ImageDescriptor.
 */
package com.cyderex.eclipse.ui.graphics;

import javax.annotation.Nullable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public interface IImageProvider {

	public Image get();

	public Image getDisabled();

	public ImageDescriptor getDescriptor();

	public ImageDescriptor getDisabledDescriptor();

	/**
	 * Each four-argument overload takes optional providers for the top, bottom, left and right
	 * positions, and any of them may be null.
	 */
	public Image get(@Nullable IImageProvider top, @Nullable IImageProvider bottom, @Nullable IImageProvider left, @Nullable IImageProvider right);

	public Image getDisabled(@Nullable IImageProvider top, @Nullable IImageProvider bottom, @Nullable IImageProvider left, @Nullable IImageProvider right);

	public ImageDescriptor getDescriptor(@Nullable IImageProvider top, @Nullable IImageProvider bottom, @Nullable IImageProvider left, @Nullable IImageProvider right);
	
	public ImageDescriptor getDisabledDescriptor(@Nullable IImageProvider top, @Nullable IImageProvider bottom, @Nullable IImageProvider left, @Nullable IImageProvider right);
	
}
