/*
 * Static helpers for workbench editors. They derive an editor id from an editor class, collect
 * editor references across every window and page, and replace an open editor with a new input
 * while discarding its unsaved changes. The replacement runs later on the UI thread through
 * Display.asyncExec, so the caller gets no result and a failure to reopen is only logged.
 */
package com.cyderex.eclipse.ui.editors;

import com.cyderex.eclipse.core.runtime.Logs;
import com.cyderex.eclipse.ui.CommonUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Utility class to manage opened editors.
 */
public final class Editors {
	private Editors() {
	}

	/**
	 * Returns an editor id from a class.
	 * 
	 * @param editorClass
	 * @return the id
	 */
	public static final String getId(Class<? extends IEditorPart> editorClass) {
		// The id is the fully qualified class name; for example, a class com.example.FooEditor
		// gives "com.example.FooEditor".
		return editorClass.getName();
	}

	/**
	 * Returns a list of all opened editors in the workbench.
	 * 
	 * @return the editors opened
	 */
	public static List<IEditorReference> getEditors() {
		// References are gathered window by window, then page by page, in the order the workbench
		// returns them.
		List<IEditorReference> editors = new ArrayList<IEditorReference>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench()
				.getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorReference editor : page.getEditorReferences()) {
					editors.add(editor);
				}
			}
		}
		return editors;
	}

	public static void reopenDiscardingChanges(final IEditorReference editorRef,
			final IEditorInput newEditorInput) {
		Display display = editorRef.getPage().getWorkbenchWindow().getShell()
				.getDisplay();
		// asyncExec defers the close and reopen to the UI thread, so this method returns before
		// the editor is replaced.
		display.asyncExec(new Runnable() {

			@Override
			public void run() {
				IWorkbenchPage page = editorRef.getPage();
				// Passing false closes the editor without a save prompt, which discards unsaved
				// changes. The old editor's id is then reused to open the new input.
				page.closeEditor(editorRef.getEditor(true), false);
				try {
					IDE.openEditor(page, newEditorInput, editorRef.getId());
				} catch (PartInitException e) {
					Logs.logError(e,
							String.format("Unable to reopen editor %s", editorRef
									.getId()), CommonUIPlugin.getDefault()
									.getBundle());
				}
			}
		});
	}
}
