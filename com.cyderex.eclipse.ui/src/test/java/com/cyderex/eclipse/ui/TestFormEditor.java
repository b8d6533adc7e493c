/*
 * A form editor for the tests with two pages: a plain overview form page and a source page whose
 * text is read through a supplier over the edited file's current contents. register() adds the
 * editor to the extension registry at run time for files ending in "form", and waits until the
 * workbench editor registry knows the ID so that IDE.openEditor can open it.
 */
package com.cyderex.eclipse.ui;

import com.google.common.io.InputSupplier;
import com.cyderex.eclipse.ui.forms.editor.SourceFormPage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * A form editor with an overview page and a source page showing the file it edits; registered for
 * the test run only (the platform opens editors by extension).
 */
public class TestFormEditor extends FormEditor {

	static final String ID = "com.cyderex.eclipse.ui.test.formEditor";

	/** Adds the editor to the registry, not persisted, as Eclipse's own dynamic-plug-in tests do. */
	static void register() throws Exception {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Returns early when the editor is already registered, so a second call in the same run
		// adds no duplicate contribution.
		if (registry.getExtension("org.eclipse.ui.editors", ID) != null) {
			return;
		}
		String xml = "<plugin><extension point=\"org.eclipse.ui.editors\" id=\"" + ID + "\"><editor id=\"" + ID
				+ "\" name=\"Test Form Editor\" class=\"" + TestFormEditor.class.getName() + "\" extensions=\"form\"/></extension></plugin>";
		// The token comes from the registry implementation through reflection because the shown
		// code calls it on the registry's runtime class rather than on IExtensionRegistry.
		Object token = registry.getClass().getMethod("getTemporaryUserToken").invoke(registry);
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(CommonUIPlugin.getDefault().getBundle()), false, null, null, token);
		// Spins the UI event loop until the workbench's editor registry lists the ID, so a test
		// can open the editor right after this returns.
		TestSupport.spin(() -> PlatformUI.getWorkbench().getEditorRegistry().findEditor(ID) != null);
	}

	@Override
	protected void addPages() {
		try {
			addPage(new FormPage(this, "overview", "Overview"));
			// The supplier below calls getContents(true) on every read, which forces the read even
			// when the workspace is out of sync with the disk, so each reload sees the file's
			// current contents.
			IFile file = getEditorInput().getAdapter(IFile.class);
			SourceFormPage source = new SourceFormPage(this, "source", "Source") {
				@Override
				protected InputSupplier<? extends InputStream> getInputSupplier() {
					return () -> {
						try {
							return file.getContents(true);
						} catch (CoreException e) {
							// CoreException is wrapped because the supplier's getInput may only
							// throw IOException.
							throw new IOException(e);
						}
					};
				}
			};
			addPage(source, source.createEditorInput());
		} catch (PartInitException e) {
			// addPages cannot throw a checked exception, so a page that fails to initialize fails
			// the editor with an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
