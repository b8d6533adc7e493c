package com.cyderex.eclipse.ui.widgets;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Display utility methods.
 */
public final class Displays {

	private Displays() {
		// Avoid instantiation
	}

	/**
	 * Returns the calling thread's display, else the workbench's, else the default display.
	 */
	public static Display getDisplay() {
		Display display = Display.getCurrent();
		if (display == null) {
			display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
		}
		return display;
	}
}
