/*
 * Supplies SWT colors through one abstract get method, with static factories choosing among three
 * sources: RGB or HSB values cached in a shared color registry, SWT system colors from the
 * display, and JFace named colors. Every provider shares one registry manager, so the registry and
 * display are created on first use and then reused. Both gradient methods start from whatever get
 * returns and build their result through the RGB path, so derived colors are cached as well.
 */
package com.cyderex.eclipse.ui.graphics;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;
import com.cyderex.eclipse.ui.debug.CommonUIDebug;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public abstract class ColorProvider {

	private static final ColorRegistryManager MANAGER = new ColorRegistryManager();

	public static ColorProvider rgb(int red, int green, int blue) {
		return new RgbColorProvider(new RGB(red, green, blue));
	}

	public static ColorProvider hsb(float hue, float saturation, float brightness) {
		return new RgbColorProvider(new RGB(hue, saturation, brightness));
	}

	public static ColorProvider fromSystem(SystemColor systemColor) {
		return new SystemColorProvider(systemColor);
	}

	public static ColorProvider fromJFace(JFaceColor jfaceColor) {
		return new JFaceColorProvider(jfaceColor);
	}

	public abstract Color get();
	
	public final Color getGradientStart() {
		RGB rgb = get().getRGB();
		// The lightening step is 90% of the largest gap to white. For (100, 200, 50) the gaps are
		// 155, 55 and 205, so delta is 184.5. Each channel is raised by it and clamped, giving
		// (255, 255, 234).
		float delta = Ints.max(255 - rgb.red, 255 - rgb.green, 255 - rgb.blue);
		delta = delta * .9f;
		
		int red = (int) Math.max(0, Math.min(rgb.red + delta, 255));
        int green = (int) Math.max(0, Math.min(rgb.green + delta, 255));
        int blue = (int) Math.max(0, Math.min(rgb.blue + delta, 255));
		
		return rgb(red, green, blue).get();
	}

	public final Color getGradientEnd() {
		RGB rgb = get().getRGB();
		// The darkening step is 5% of the brightest channel, negated. For (100, 200, 50) delta is
		// -10, giving (90, 190, 40). For (0, 200, 0) the red channel would reach -10, and the
		// lower clamp holds it at 0.
		float delta = Ints.max(rgb.red, rgb.green, rgb.blue);
		delta = delta * -.05f;
		
		int red = (int) Math.max(0, Math.min(rgb.red + delta, 255));
        int green = (int) Math.max(0, Math.min(rgb.green + delta, 255));
        int blue = (int) Math.max(0, Math.min(rgb.blue + delta, 255));
        
		return rgb(red, green, blue).get();
	}
	
	private static final class RgbColorProvider extends ColorProvider {

		private RGB rgb;

		private RgbColorProvider(RGB rgb) {
			Preconditions.checkNotNull(rgb);
			this.rgb = rgb;
		}

		@Override
		public Color get() {
			// RGB.toString serves as the key, so equal component values share one registry entry
			// and the color is registered only on first request.
			String key = rgb.toString();
			ColorRegistry colorRegistry = MANAGER.getColorRegistry();
			if (!colorRegistry.hasValueFor(key)) {
				CommonUIDebug.COLOR.debug("Registering color %s", key);
				colorRegistry.put(key , rgb);
			}
			return colorRegistry.get(key);
		}

	}

	private static final class SystemColorProvider extends ColorProvider {

		private SystemColor systemColor;

		private SystemColorProvider(SystemColor systemColor) {
			Preconditions.checkNotNull(systemColor);
			this.systemColor = systemColor;
		}

		@Override
		public Color get() {
			return MANAGER.getDisplay().getSystemColor(systemColor.getCode());
		}

	}

	private static final class JFaceColorProvider extends ColorProvider {

		private JFaceColor jfaceColor;

		private JFaceColorProvider(JFaceColor jfaceColor) {
			Preconditions.checkNotNull(jfaceColor);
			this.jfaceColor = jfaceColor;
		}

		@Override
		public Color get() {
			// Constants built from a string carry a JFace registry key. The others have a null key
			// and fall back to their SWT system color code.
			if (jfaceColor.getJFaceColorCode() != null) {
				return JFaceResources.getColorRegistry().get(jfaceColor.getJFaceColorCode());
			} else {
				return MANAGER.getDisplay().getSystemColor(jfaceColor.getSystemCode());	
			}
		}
	
	}

}
