/*
 * Lazily creates one JFace color registry bound to the current thread's display, or else to the
 * workbench display, and keeps that display for system-color lookups. Creation throws an SWT
 * invalid-thread error when neither display exists.
 */
package com.cyderex.eclipse.ui.graphics;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

final class ColorRegistryManager {

	private ColorRegistry colorRegistry;
	private Display display;

	ColorRegistry getColorRegistry() {
		if (colorRegistry == null) {
			colorRegistry = createColorRegistry();
		}
		return colorRegistry;
	}

	private ColorRegistry createColorRegistry() {
		if (Display.getCurrent() != null) {
			display = Display.getCurrent();
			return new ColorRegistry(display);
		} else if (PlatformUI.isWorkbenchRunning()) {
			display = PlatformUI.getWorkbench().getDisplay();
			return new ColorRegistry(display);
		} else {
			throw new SWTError(SWT.ERROR_THREAD_INVALID_ACCESS);
		}
	}

	public Display getDisplay() {
		// Display is only assigned while the registry is created, so this call sets both fields
		// together.
		if (display == null) {
			getColorRegistry();
		}
		return display;
	}

}
