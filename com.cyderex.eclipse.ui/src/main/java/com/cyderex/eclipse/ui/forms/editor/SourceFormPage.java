/*
 * Adapts a text editor to act as one page of a multipage FormEditor, showing text read from a
 * stream that the subclass supplies. The page keeps its own id, title and index for the form
 * editor and uses a StorageDocumentProvider for its document. createEditorInput wraps the
 * subclass's getInputSupplier under the page title. Each time the page is activated, the document
 * is reset from the current editor input. The other IFormPage methods are final and give fixed
 * answers: no managed form, the page can always be left, and no reveal.
 */
package com.cyderex.eclipse.ui.forms.editor;

import com.google.common.io.InputSupplier;
import com.cyderex.eclipse.core.runtime.Logs;
import com.cyderex.eclipse.osgi.Bundles;
import com.cyderex.eclipse.ui.editors.EditorInputs;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.StorageDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * This is a source page that can be added in a multipage form editor. Override
 * {@link #getInputSupplier()}.
 * 
 */
public abstract class SourceFormPage extends TextEditor implements IFormPage {
	private String id;
	private String title;
	private FormEditor editor;
	private Control partControl;
	private int index;

	/**
	 * @param editor
	 * @param id
	 * @param title
	 */
	public SourceFormPage(FormEditor editor, String id, String title) {
		// initialize is final, so calling it from the constructor cannot run subclass code.
		initialize(editor);
		this.id = id;
		this.title = title;
		// Set in the constructor so that a document provider exists before any editor input is
		// connected.
		setDocumentProvider(new StorageDocumentProvider());
	}

	/**
	 * @return the editor input
	 */
	protected abstract InputSupplier<? extends InputStream> getInputSupplier();

	@Override
	public final void initialize(FormEditor editor) {
		this.editor = editor;
	}

	@Override
	public final FormEditor getEditor() {
		return editor;
	}

	@Override
	public final IManagedForm getManagedForm() {
		return null;
	}

	@Override
	public final void setActive(boolean active) {
		// Deactivation does nothing. Activation reloads the document from the editor input, and a
		// CoreException is logged instead of being thrown.
		if (active)
			try {
				getDocumentProvider().resetDocument(getEditorInput());
			} catch (CoreException e) {
				Logs.logError(e, "Unable to reset the document", Bundles.getDeclaringBundle(getClass()));
			}
	}

	@Override
	public final boolean isActive() {
		// Compares against the form editor's active page using equals, which is identity unless a
		// subclass overrides it.
		return equals(getEditor().getActivePageInstance());
	}

	@Override
	public final boolean canLeaveThePage() {
		return true;
	}

	@Override
	public final void createPartControl(Composite parent) {
		super.createPartControl(parent);
		Control[] children = parent.getChildren();
		// Relies on super.createPartControl adding its control as the last child of parent, since
		// SWT appends new children. That control is what getPartControl later hands to the form
		// editor.
		partControl = children[children.length - 1];
	}

	@Override
	public final Control getPartControl() {
		return partControl;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public final int getIndex() {
		return index;
	}

	@Override
	public final void setIndex(int index) {
		this.index = index;
	}

	@Override
	public final boolean isEditor() {
		return true;
	}

	@Override
	public final boolean selectReveal(Object object) {
		return false;
	}

	/**
	 * Each call builds a new input from the title and the subclass's supplier; the supplier is
	 * passed on without being read here.
	 */
	public final IEditorInput createEditorInput() {
		return EditorInputs.inputStreamStorageEditorInput(title, getInputSupplier());
	}
}
