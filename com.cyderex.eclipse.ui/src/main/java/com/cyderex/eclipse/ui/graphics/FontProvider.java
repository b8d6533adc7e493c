/*
 * Builds a font from a JFace font's data, applies an optional height and bold or italic flags,
 * then registers the result in a shared font registry. The registry key is derived from the
 * modified data. A provider is configured by chained calls after fromJFace and resolved with get.
 * Each get repeats the lookup, so identical settings reuse the same registered font.
 */
package com.cyderex.eclipse.ui.graphics;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.cyderex.eclipse.ui.debug.CommonUIDebug;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public final class FontProvider {

	enum Mode {
		JFACE, SYSTEM
	}

	private static final FontRegistryManager MANAGER = new FontRegistryManager();

	private Mode mode;
	private String name;
	/**
	 * Zero means the base font's height is kept. height() accepts only values of 1 or more, so
	 * zero is never set explicitly.
	 */
	private int height;
	private boolean bold;
	private boolean italic;

	FontProvider(Mode mode, String name) {
		Preconditions.checkNotNull(mode);
		Preconditions.checkNotNull(name);
		this.mode = mode;
		this.name = name;
	}

	public static FontProvider fromJFace(JFaceFont font) {
		return new FontProvider(Mode.JFACE, font.getSymbolicName());
	}

	public FontProvider height(int height) {
		Preconditions.checkArgument(height >= 1);
		this.height = height;
		return this;
	}

	public FontProvider bold() {
		this.bold = true;
		return this;
	}

	public FontProvider italic() {
		this.italic = true;
		return this;
	}

	public Font get() {
		FontData[] fontData = null;
		if (mode == Mode.JFACE) {
			fontData = JFaceResources.getFont(name).getFontData();
		} else if (mode == Mode.SYSTEM) {
			throw new IllegalArgumentException("Not supported yet");
		}
		if (fontData == null) {
			fontData = new FontData[0];
		}
		for (FontData data : fontData) {
			if (height > 0) {
				data.setHeight(height);
			}
			if (bold) {
				// Style bits are OR-ed in, so a base font that is already bold stays bold, and
				// italic is added alongside any existing style.
				data.setStyle(data.getStyle() | SWT.BOLD);
			} 
			if (italic) {
				data.setStyle(data.getStyle() | SWT.ITALIC);
			} 
		}
		// The key is built after the changes, so each distinct height and style combination gets
		// its own registry entry.
		String key = toUniqueKey(fontData);
		FontRegistry fontRegistry = MANAGER.getFontRegistry();
		if (!fontRegistry.hasValueFor(key)) {
			CommonUIDebug.FONT.debug("Registering font %s", key);
			fontRegistry.put(key, fontData);
		}
		return fontRegistry.get(key);
	}

	private static final String toUniqueKey(FontData[] fontData) {
		List<String> keys = new ArrayList<String>(fontData.length);
		for (FontData data : fontData) {
			// Each FontData becomes __name__height__style__ and the entries are joined by $$$. For
			// one 10-point bold Arial entry the key is __Arial__10__1__, since SWT.BOLD is 1.
			StringBuilder builder = new StringBuilder("__");
			builder.append(data.getName());
			builder.append("__");
			builder.append(data.getHeight());
			builder.append("__");
			builder.append(data.getStyle());
			builder.append("__");
			keys.add(builder.toString());
		}
		return Joiner.on("$$$").join(keys);
	}
	
}
