package com.cyderex.eclipse.ui;

import com.cyderex.eclipse.ui.widgets.Displays;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The active shell, page and parts of the workbench. Call from the UI thread; each returns null
 * when there is none.
 */
public final class Workbenches {

	private Workbenches() {
		// Avoid instantiation
	}

	/**
	 * Returns the display's active shell (a dialog in front, if any), else the active workbench
	 * window's shell.
	 */
	public static Shell getActiveShell() {
		Shell shell = Displays.getDisplay().getActiveShell();
		if (shell == null) {
			IWorkbenchWindow window = getActiveWindow();
			if (window != null) {
				shell = window.getShell();
			}
		}
		return shell;
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWindow();
		return window == null ? null : window.getActivePage();
	}

	/**
	 * Returns the active part when it is a view.
	 */
	public static IViewPart getActiveView() {
		IWorkbenchPage page = getActivePage();
		IWorkbenchPart part = page == null ? null : page.getActivePart();
		return part instanceof IViewPart ? (IViewPart) part : null;
	}

	/**
	 * Returns the page's active editor, which stays so while a view has the focus.
	 */
	public static IEditorPart getActiveEditor() {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.getActiveEditor();
	}

	/**
	 * The active window, else the first one (no window is active while none has the focus).
	 */
	private static IWorkbenchWindow getActiveWindow() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		return window;
	}
}
