/*
 * Creates one image catalog per manager on the first get, choosing the versioning or the default
 * kind by the constructor flag.
 */
package com.cyderex.eclipse.ui.graphics;

public final class ImageCatalogManager {

	private boolean versioning;
	private volatile IImageCatalog imageCatalog;

	public ImageCatalogManager(boolean versioning) {
		this.versioning = versioning;
	}

	public IImageCatalog get() {
		IImageCatalog result = imageCatalog;
		if (result == null) {
			synchronized (this) {
				// Rereading under the lock stops concurrent first callers from each creating a
				// catalog.
				result = imageCatalog;
				if (result == null) {
					imageCatalog = result = versioning ? 
								Images.newVersioningImageCatalog() : 
								Images.newDefaultImageCatalog();
				}
			}
		}
		return result;
	}
}
