/*
 * Declares a path-keyed store of image descriptors that also hands out images for the same paths.
 */
package com.cyderex.eclipse.ui.graphics;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public interface IImageCatalog {

	public Image get(String path);

	public ImageDescriptor getDescriptor(String path);

	public void put(String path, ImageDescriptor descriptor);
	
	public void remove(String path);

}
