/*
 * Packs an RGB into one int, with red in the low byte and blue highest.
 */
package com.cyderex.eclipse.ui.graphics;

import org.eclipse.swt.graphics.RGB;

public class Colors {

	private Colors() {
		super();
	}
	
	public static int toInt(RGB rgb) {
		return (rgb.blue << 16) | (rgb.green << 8) | rgb.red;
	}

}
