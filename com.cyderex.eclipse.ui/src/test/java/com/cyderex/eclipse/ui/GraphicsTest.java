/*
 * Checks the graphics helpers against SWT and JFace directly. Colour and font providers are
 * compared with system and registry values and with each other's instances to show caching.
 * CommonImage overlays are checked by reading back pixels, image catalogs are run with and without
 * versioning, and a PNG stored in the workspace is read through WorkspaceFileImageDescriptor. The
 * solid helper builds overlay providers as dynamic proxies, so these tests need no image files.
 */
package com.cyderex.eclipse.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.cyderex.eclipse.ui.graphics.ColorProvider;
import com.cyderex.eclipse.ui.graphics.Colors;
import com.cyderex.eclipse.ui.graphics.CommonImage;
import com.cyderex.eclipse.ui.graphics.FontProvider;
import com.cyderex.eclipse.ui.graphics.IImageCatalog;
import com.cyderex.eclipse.ui.graphics.IImageProvider;
import com.cyderex.eclipse.ui.graphics.ImageCatalogManager;
import com.cyderex.eclipse.ui.graphics.JFaceColor;
import com.cyderex.eclipse.ui.graphics.JFaceFont;
import com.cyderex.eclipse.ui.graphics.SystemColor;
import com.cyderex.eclipse.ui.graphics.WorkspaceFileImageDescriptor;

import java.io.ByteArrayOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/**
 * Colors, fonts, image catalogs and providers.
 */
class GraphicsTest {

	private final Display display = Display.getCurrent();

	@Test
	void colors() {
		Color blue = ColorProvider.rgb(100, 150, 200).get();
		assertEquals(new RGB(100, 150, 200), blue.getRGB());
		// A second provider with the same RGB returns the same Color instance, so colours are
		// shared, not created per provider.
		assertSame(blue, ColorProvider.rgb(100, 150, 200).get());
		// The gradient end is each channel less 10 (100,150,200 → 90,140,190), while the start is
		// lighter, with green and blue capped at 255.
		assertEquals(new RGB(239, 255, 255), ColorProvider.rgb(100, 150, 200).getGradientStart().getRGB());
		assertEquals(new RGB(90, 140, 190), ColorProvider.rgb(100, 150, 200).getGradientEnd().getRGB());
		assertEquals(new RGB(0f, 1f, 1f), ColorProvider.hsb(0f, 1f, 1f).get().getRGB());
		assertEquals(display.getSystemColor(SWT.COLOR_DARK_RED).getRGB(), SystemColor.DARK_RED.get().getRGB());
		assertEquals(JFaceResources.getColorRegistry().get(JFacePreferences.ERROR_COLOR), JFaceColor.ERROR_TEXT.get());
		assertEquals(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB(), JFaceColor.BANNER_BACKGROUND.get().getRGB());
		// toInt puts red in the low byte and blue in the high byte: (1,2,3) → 0x030201.
		assertEquals(0x030201, Colors.toInt(new RGB(1, 2, 3)));
	}

	@Test
	void fonts() {
		FontData dialog = JFaceResources.getDialogFont().getFontData()[0];
		// Setting height and bold in either order must give the same Font instance, as checked
		// below.
		FontData big = FontProvider.fromJFace(JFaceFont.DIALOG_FONT).height(20).bold().get().getFontData()[0];
		assertEquals(dialog.getName(), big.getName());
		assertEquals(20, big.getHeight());
		assertEquals(SWT.BOLD, big.getStyle() & SWT.BOLD);
		assertSame(FontProvider.fromJFace(JFaceFont.DIALOG_FONT).height(20).bold().get(),
				FontProvider.fromJFace(JFaceFont.DIALOG_FONT).bold().height(20).get());
	}

	@Test
	void commonImagesWithOverlaysDrawnOnTheirSide() {
		Image folder = CommonImage.FOLDER.get();
		assertEquals(16, folder.getBounds().width);
		assertSame(folder, CommonImage.FOLDER.get());
		IImageProvider red = solid(new RGB(255, 0, 0), 4, 4);
		// Passing the overlay in the third position puts it on the left: pixel (1,7) reads red,
		// while (14,7) on the right stays transparent. Each position combination yields its own
		// cached image.
		Image left = CommonImage.FOLDER.get(null, null, red, null);
		assertSame(left, CommonImage.FOLDER.get(null, null, red, null));
		assertNotSame(left, CommonImage.FOLDER.get(red, null, null, null));
		ImageData data = left.getImageData();
		assertEquals(16, data.width);
		assertEquals(new RGB(255, 0, 0), data.palette.getRGB(data.getPixel(1, 7)));
		assertEquals(0, data.getAlpha(14, 7), "the right side keeps the blank folder");
		assertEquals(16, CommonImage.FOLDER.getDescriptor(null, CommonImage.NEW_OVR, null, null).createImage().getBounds().width);
		// The disabled variant is a separate image that stays undisposed while it is in use.
		assertFalse(CommonImage.DELETE.getDisabled().isDisposed());
		assertNotSame(CommonImage.DELETE.get(), CommonImage.DELETE.getDisabled());
	}

	/** A provider of one colour, as an overlay. */
	private static IImageProvider solid(RGB rgb, int width, int height) {
		// A 24-bit direct palette with red, green and blue masks, with every pixel set to the one
		// colour.
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				data.setPixel(x, y, data.palette.getPixel(rgb));
			}
		}
		// Image data is supplied only at 100% zoom, and null is returned for any other zoom.
		ImageDescriptor descriptor = ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null);
		// The proxy answers getDescriptor, toString, hashCode and equals, with equals by identity.
		// Any other interface method throws, so an unexpected call from the code under test fails
		// the test.
		return (IImageProvider) java.lang.reflect.Proxy.newProxyInstance(GraphicsTest.class.getClassLoader(),
				new Class<?>[] { IImageProvider.class }, (proxy, method, args) -> switch (method.getName()) {
					case "getDescriptor" -> descriptor;
					case "toString" -> "solid" + rgb;
					case "hashCode" -> rgb.hashCode();
					case "equals" -> proxy == args[0];
					default -> throw new UnsupportedOperationException(method.getName());
				});
	}

	@Test
	void catalogsReplaceOrKeepEarlierImages() {
		// In both modes, replacing "logo" serves the new 3x3 image. Without versioning the first
		// image is disposed, and with versioning it is kept alive. After remove, get returns null.
		for (boolean versioning : new boolean[] { false, true }) {
			IImageCatalog catalog = new ImageCatalogManager(versioning).get();
			catalog.put("logo", solid(new RGB(0, 0, 255), 2, 2).getDescriptor());
			Image first = catalog.get("logo");
			catalog.put("logo", solid(new RGB(0, 255, 0), 3, 3).getDescriptor());
			assertEquals(3, catalog.get("logo").getBounds().width);
			assertEquals(!versioning, first.isDisposed(), versioning ? "versioning keeps" : "default disposes");
			catalog.remove("logo");
			assertNull(catalog.get("logo"));
		}
		ImageCatalogManager manager = new ImageCatalogManager(false);
		// One manager hands out the same catalog on every call.
		assertSame(manager.get(), manager.get());
	}

	@Test
	void workspaceFileImage() throws Exception {
		ImageLoader loader = new ImageLoader();
		// A blank 5x7 image is encoded as PNG in memory and written over an empty workspace file,
		// and the descriptor must decode it at that size.
		loader.data = new ImageData[] { new ImageData(5, 7, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		loader.save(png, SWT.IMAGE_PNG);
		IFile file = TestSupport.file("logo.png", "");
		file.setContents(new java.io.ByteArrayInputStream(png.toByteArray()), true, false, null);
		WorkspaceFileImageDescriptor descriptor = new WorkspaceFileImageDescriptor(file);
		Image image = descriptor.createImage();
		assertEquals(5, image.getBounds().width);
		assertEquals(7, image.getBounds().height);
		image.dispose();
		// Two descriptors of the same file compare equal and share a hash code, so they can serve
		// as cache keys.
		assertEquals(descriptor, new WorkspaceFileImageDescriptor(file));
		assertTrue(descriptor.hashCode() == new WorkspaceFileImageDescriptor(file).hashCode());
	}
}
