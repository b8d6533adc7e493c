/*
 * Lazily creates one JFace font registry on first request. It is bound to the calling thread's
 * display if one exists, otherwise to the running workbench's display, and an SWT invalid-thread
 * error is thrown when neither exists.
 */
package com.cyderex.eclipse.ui.graphics;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

final class FontRegistryManager {

	private FontRegistry fontRegistry;

	FontRegistry getFontRegistry() {
		if (fontRegistry == null) {
			fontRegistry = createFontRegistry();
		}
		return fontRegistry;
	}

	private FontRegistry createFontRegistry() {
		if (Display.getCurrent() != null) {
			return new FontRegistry(Display.getCurrent());
		} else if (PlatformUI.isWorkbenchRunning()) {
			return new FontRegistry(PlatformUI.getWorkbench().getDisplay());
		} else {
			throw new SWTError(SWT.ERROR_THREAD_INVALID_ACCESS);
		}
	}

}
