package com.cyderex.eclipse.ui.actions;

import com.cyderex.eclipse.ui.Workbenches;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;

/**
 * Provide API for getting status line manager.
 */
public final class StatusLines {

	private StatusLines() {
		// Utility class
	}

	/**
	 * @return the status line manager of active part (view or editor).
	 */
	public static IStatusLineManager getActivePartStatusLineManager() {
		// A view takes priority; the active editor is consulted only when no view is active.
		IViewPart view = Workbenches.getActiveView();
		if (view != null) {
			return view.getViewSite().getActionBars().getStatusLineManager();
		} else {
			IEditorPart editor = Workbenches.getActiveEditor();
			if (editor != null) {
				return editor.getEditorSite().getActionBars().getStatusLineManager();
			}
		}
		// Null when neither a view nor an editor is active.
		return null;
	}
}
