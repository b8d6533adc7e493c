/*
 * Builds image catalogs keyed by path, and image providers for the image files of a bundle. Each
 * catalog wraps a JFace ImageRegistry made on the display's thread; the default one replaces an
 * image in place, while the versioning one keeps earlier images under numbered keys. Providers
 * lazily register their plain image, its overlaid compositions and its disabled forms in one
 * shared catalog under derived string keys, then read images or descriptors back by key. Overlaid
 * compositions are drawn by a composite descriptor that centres each overlay on its side.
 */
package com.cyderex.eclipse.ui.graphics;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.cyderex.eclipse.ui.widgets.Displays;

import java.util.Map;

import javax.annotation.Nullable;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Image catalogs and image providers over the image files of a bundle.
 */
public final class Images {

	/**
	 * The catalog shared by the providers of {@link #newImageProvider(String, String)}.
	 */
	private static final ImageCatalogManager CATALOG = new ImageCatalogManager(false);

	private Images() {
		// Avoid instantiation
	}

	/**
	 * Returns a catalog where putting a path again, or removing it, disposes its earlier image.
	 * Images live until removed or until the display is disposed.
	 */
	public static IImageCatalog newDefaultImageCatalog() {
		return new DefaultImageCatalog(newImageRegistry());
	}

	/**
	 * Returns a catalog where putting a path again makes a new version of its image: the earlier
	 * ones stay valid for the widgets that show them until the display is disposed.
	 */
	public static IImageCatalog newVersioningImageCatalog() {
		return new VersioningImageCatalog(newImageRegistry());
	}

	/**
	 * Returns a provider of the image file at the path of the bundle, with its disabled and
	 * overlaid forms; missing files give the missing image.
	 */
	public static IImageProvider newImageProvider(String bundleSymbolicName, String path) {
		return new BundleImageProvider(bundleSymbolicName, path);
	}

	/**
	 * An ImageRegistry is tied to the display and is created on its thread; from another thread,
	 * syncExec runs the construction there and blocks until it is done.
	 */
	private static ImageRegistry newImageRegistry() {
		final Display display = Displays.getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			return new ImageRegistry(display);
		}
		// A one-element array lets the anonymous Runnable hand back the registry; because syncExec
		// waits, the slot is filled when it returns.
		final ImageRegistry[] registry = new ImageRegistry[1];
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				registry[0] = new ImageRegistry(display);
			}
		});
		return registry[0];
	}

	private static final class DefaultImageCatalog implements IImageCatalog {

		private final ImageRegistry registry;

		DefaultImageCatalog(ImageRegistry registry) {
			this.registry = registry;
		}

		/**
		 * Every catalog method is synchronized on the catalog, so register can lock the catalog
		 * itself and make its check and put one step.
		 */
		@Override
		public synchronized Image get(String path) {
			return registry.get(path);
		}

		@Override
		public synchronized ImageDescriptor getDescriptor(String path) {
			return registry.getDescriptor(path);
		}

		@Override
		public synchronized void put(String path, ImageDescriptor descriptor) {
			// ImageRegistry.put rejects a key that is already present, so the earlier entry is
			// removed first, which also disposes its image.
			registry.remove(path);
			registry.put(path, descriptor);
		}

		@Override
		public synchronized void remove(String path) {
			registry.remove(path);
		}
	}

	private static final class VersioningImageCatalog implements IImageCatalog {

		private final ImageRegistry registry;
		/**
		 * Path to the registry key of its current version.
		 */
		private final Map<String, String> versions = Maps.newHashMap();
		private int version;

		VersioningImageCatalog(ImageRegistry registry) {
			this.registry = registry;
		}

		@Override
		public synchronized Image get(String path) {
			String key = versions.get(path);
			return key == null ? null : registry.get(key);
		}

		@Override
		public synchronized ImageDescriptor getDescriptor(String path) {
			String key = versions.get(path);
			return key == null ? null : registry.getDescriptor(key);
		}

		@Override
		public synchronized void put(String path, ImageDescriptor descriptor) {
			// One counter serves all paths, so putting a, b, a gives keys a#1, b#2, a#3. Earlier
			// keys stay in the registry, so their images are not disposed while widgets still show
			// them.
			String key = path + '#' + (++version);
			registry.put(key, descriptor);
			versions.put(path, key);
		}

		@Override
		public synchronized void remove(String path) {
			// Only the mapping is dropped: get then returns null for the path, but the image stays
			// in the registry until the display is disposed.
			versions.remove(path);
		}
	}

	/**
	 * Registers each form (plain, overlaid, disabled) in the shared catalog under its own key on
	 * first use.
	 */
	private static final class BundleImageProvider implements IImageProvider {

		private final String bundleSymbolicName;
		private final String path;
		private final String key;

		BundleImageProvider(String bundleSymbolicName, String path) {
			this.bundleSymbolicName = Preconditions.checkNotNull(bundleSymbolicName);
			this.path = Preconditions.checkNotNull(path);
			// For example, the bundle com.cyderex.eclipse.ui and the path icons/back.png give the
			// key com.cyderex.eclipse.ui/icons/back.png.
			this.key = bundleSymbolicName + '/' + path;
		}

		@Override
		public Image get() {
			// Four null overlays make register return the plain key.
			return get(null, null, null, null);
		}

		@Override
		public Image getDisabled() {
			return getDisabled(null, null, null, null);
		}

		@Override
		public ImageDescriptor getDescriptor() {
			return getDescriptor(null, null, null, null);
		}

		@Override
		public ImageDescriptor getDisabledDescriptor() {
			return getDisabledDescriptor(null, null, null, null);
		}

		@Override
		public Image get(IImageProvider top, IImageProvider bottom, IImageProvider left, IImageProvider right) {
			String overlaidKey = register(top, bottom, left, right);
			return CATALOG.get().get(overlaidKey);
		}

		@Override
		public Image getDisabled(IImageProvider top, IImageProvider bottom, IImageProvider left, IImageProvider right) {
			// The disabled form is derived from the overlaid key, so an overlaid image is greyed
			// as a whole, overlays included.
			String disabledKey = registerDisabled(register(top, bottom, left, right));
			return CATALOG.get().get(disabledKey);
		}

		@Override
		public ImageDescriptor getDescriptor(IImageProvider top, IImageProvider bottom, IImageProvider left, IImageProvider right) {
			return CATALOG.get().getDescriptor(register(top, bottom, left, right));
		}

		@Override
		public ImageDescriptor getDisabledDescriptor(IImageProvider top, IImageProvider bottom, IImageProvider left,
				IImageProvider right) {
			return CATALOG.get().getDescriptor(registerDisabled(register(top, bottom, left, right)));
		}

		/**
		 * Returns the catalog key of this image with the overlays, registering it when missing.
		 */
		private String register(IImageProvider top, IImageProvider bottom, IImageProvider left, IImageProvider right) {
			IImageCatalog catalog = CATALOG.get();
			// Holding the catalog's lock keeps two threads from both finding a key missing and
			// both putting it.
			synchronized (catalog) {
				if (catalog.getDescriptor(key) == null) {
					// The Optional is empty when the bundle or the file is not found; the
					// missing-image descriptor then fills in, so the key always has a descriptor.
					catalog.put(key, ResourceLocator.imageDescriptorFromBundle(bundleSymbolicName, path)
							.orElse(ImageDescriptor.getMissingImageDescriptor()));
				}
				if (top == null && bottom == null && left == null && right == null) {
					return key;
				}
				// Each overlay contributes its class name and string value, and an absent one an
				// empty segment. So a NEW_OVR top overlay alone gives the key followed by
				// |com.cyderex.eclipse.ui.graphics.CommonImage.NEW_OVR|||, which is distinct from
				// the same overlay at the bottom.
				String overlaidKey = key + '|' + keyOf(top) + '|' + keyOf(bottom) + '|' + keyOf(left) + '|' + keyOf(right);
				if (catalog.getDescriptor(overlaidKey) == null) {
					// The base descriptor has just been registered under key; each overlay
					// descriptor comes from its own provider.
					catalog.put(overlaidKey, new OverlayImageDescriptor(catalog.getDescriptor(key), descriptorOf(top),
							descriptorOf(bottom), descriptorOf(left), descriptorOf(right)));
				}
				return overlaidKey;
			}
		}

		private static String registerDisabled(String enabledKey) {
			IImageCatalog catalog = CATALOG.get();
			// The disabled key appends |disabled to the enabled key, whether plain or overlaid;
			// the enabled key must already be registered, as register's result always is.
			String disabledKey = enabledKey + "|disabled"; //$NON-NLS-1$
			synchronized (catalog) {
				if (catalog.getDescriptor(disabledKey) == null) {
					// IMAGE_DISABLE makes a greyed version of the enabled descriptor.
					catalog.put(disabledKey, ImageDescriptor.createWithFlags(catalog.getDescriptor(enabledKey), SWT.IMAGE_DISABLE));
				}
			}
			return disabledKey;
		}

		private static String keyOf(@Nullable IImageProvider provider) {
			return provider == null ? "" : provider.getClass().getName() + '.' + provider; //$NON-NLS-1$
		}

		private static ImageDescriptor descriptorOf(@Nullable IImageProvider provider) {
			// A null overlay stays null, and the composite descriptor then skips that side.
			return provider == null ? null : provider.getDescriptor();
		}

		@Override
		public String toString() {
			return key;
		}
	}

	/**
	 * Draws the overlays over the base image, each centred on its side.
	 */
	private static final class OverlayImageDescriptor extends CompositeImageDescriptor {

		private final ImageDescriptor base;
		private final ImageDescriptor top;
		private final ImageDescriptor bottom;
		private final ImageDescriptor left;
		private final ImageDescriptor right;

		OverlayImageDescriptor(ImageDescriptor base, ImageDescriptor top, ImageDescriptor bottom, ImageDescriptor left,
				ImageDescriptor right) {
			this.base = base;
			this.top = top;
			this.bottom = bottom;
			this.left = left;
			this.right = right;
		}

		@Override
		protected Point getSize() {
			// The composite keeps the size of the base image; the overlays are drawn inside it.
			CachedImageDataProvider provider = createCachedImageDataProvider(base);
			return new Point(provider.getWidth(), provider.getHeight());
		}

		@Override
		protected void drawCompositeImage(int width, int height) {
			drawImage(createCachedImageDataProvider(base), 0, 0);
			if (top != null) {
				CachedImageDataProvider provider = createCachedImageDataProvider(top);
				// Centred horizontally at the top: with a base 16 wide and an overlay 7 wide, x =
				// (16 - 7) / 2 = 4 under integer division.
				drawImage(provider, (width - provider.getWidth()) / 2, 0);
			}
			if (bottom != null) {
				CachedImageDataProvider provider = createCachedImageDataProvider(bottom);
				// Flush with the bottom edge: a base 16 high and an overlay 8 high give y = 16 - 8
				// = 8.
				drawImage(provider, (width - provider.getWidth()) / 2, height - provider.getHeight());
			}
			if (left != null) {
				CachedImageDataProvider provider = createCachedImageDataProvider(left);
				drawImage(provider, 0, (height - provider.getHeight()) / 2);
			}
			if (right != null) {
				CachedImageDataProvider provider = createCachedImageDataProvider(right);
				// Flush with the right edge and centred vertically: with a 16 by 16 base and a 7
				// by 8 overlay, x = 9 and y = 4.
				drawImage(provider, width - provider.getWidth(), (height - provider.getHeight()) / 2);
			}
		}
	}
}
