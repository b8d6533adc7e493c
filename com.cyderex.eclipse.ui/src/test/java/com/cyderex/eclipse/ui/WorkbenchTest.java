/*
 * Tests that run against the live workbench's active page: status line lookup, composed workspace
 * operations, command names and images, reopening an editor on another input, the SourceFormPage
 * inside TestFormEditor, and the annotation ruler. After each test every editor is closed without
 * saving and leftover dialogs are disposed. Files in the project "test" stay in the workspace and
 * are overwritten by later tests.
 */
package com.cyderex.eclipse.ui;

import static com.cyderex.eclipse.ui.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyderex.eclipse.ui.actions.StatusLines;
import com.cyderex.eclipse.ui.actions.WorkspaceModifyOperations;
import com.cyderex.eclipse.ui.commands.Commands;
import com.cyderex.eclipse.ui.editors.Editors;
import com.cyderex.eclipse.ui.text.TextRulers;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * StatusLines, WorkspaceModifyOperations, Commands, Editors, SourceFormPage, TextRulers.
 */
class WorkbenchTest {

	/**
	 * JUnit Jupiter makes a new instance for each test by default, so this reads the active page
	 * once per test.
	 */
	private final IWorkbenchPage page = Workbenches.getActivePage();

	@AfterEach
	void closeEditors() {
		// false closes without prompting, so the editor left dirty by the reopen test cannot block
		// teardown with a save dialog.
		page.closeAllEditors(false);
		TestSupport.closeDialogs();
	}

	@Test
	void statusLineOfActiveViewElseActiveEditor() throws Exception {
		IViewPart view = page.showView(IPageLayout.ID_PROBLEM_VIEW);
		// Showing the Problems view makes it the active part, so its status line is expected ahead
		// of any editor's.
		assertSame(view.getViewSite().getActionBars().getStatusLineManager(), StatusLines.getActivePartStatusLineManager());
		StatusLines.getActivePartStatusLineManager().setMessage("Ready to deploy");
		Composite window = page.getWorkbenchWindow().getShell();
		// The message is expected to show in a CLabel of the window at once, without running the
		// event loop.
		assertNotNull(find(window, CLabel.class, l -> "Ready to deploy".equals(l.getText())));

		IEditorPart editor = IDE.openEditor(page, file("status.txt", "text"));
		// Opening the editor activates it, so the lookup now returns the editor's status line
		// manager.
		assertSame(editor.getEditorSite().getActionBars().getStatusLineManager(), StatusLines.getActivePartStatusLineManager());
	}

	@Test
	void composedOperationsRunInOrderAndStopAtTheFirstFailure() throws Exception {
		IFile a = TestSupport.project("test").getFile("a.txt");
		IFile b = TestSupport.project("test").getFile("b.txt");
		// Both files are deleted first so that the composed create starts from absent files on
		// every run.
		a.delete(true, null);
		b.delete(true, null);
		WorkspaceModifyOperations.compose(Arrays.asList(create(a), create(b))).run(null);
		assertTrue(a.exists() && b.exists());

		IFile c = TestSupport.project("test").getFile("c.txt");
		// a exists by now, so create(a) fails with a CoreException, which run reports as an
		// InvocationTargetException; c stays absent, showing the composition stops at the first
		// failure.
		WorkspaceModifyOperation failing = WorkspaceModifyOperations.compose(Arrays.asList(create(a), create(c)));
		assertThrows(InvocationTargetException.class, () -> failing.run(null));
		assertFalse(c.exists());

		// An empty list is expected to give the same shared empty operation, not a new one.
		assertSame(WorkspaceModifyOperations.newEmptyOperation(), WorkspaceModifyOperations.compose(Collections.emptyList()));

		// each operation takes its share of the caller's monitor: a third each, seen as the next one starts
		double[] progress = new double[2];
		List<Double> seen = new ArrayList<>();
		IProgressMonitor caller = new NullProgressMonitor() {
			@Override
			public void beginTask(String name, int totalWork) {
				// Keeps the first total it sees, so a later beginTask cannot change the
				// denominator that each recorded fraction uses.
				progress[1] = progress[1] == 0 ? totalWork : progress[1];
			}

			@Override
			public void internalWorked(double work) {
				progress[0] += work;
			}

			@Override
			public void worked(int work) {
				// Whole-unit work is routed into the same counter as fractional work.
				internalWorked(work);
			}
		};
		WorkspaceModifyOperation seeProgress = new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor) {
				seen.add(progress[0] / progress[1]);
			}
		};
		WorkspaceModifyOperations.compose(Arrays.asList(seeProgress, seeProgress, seeProgress)).run(caller);
		assertEquals(3, seen.size());
		for (int i = 0; i < 3; i++)
			assertEquals(i / 3.0, seen.get(i), 0.01, "before operation " + (i + 1));
		assertEquals(1, progress[0] / progress[1], 0.01);
	}

	private static WorkspaceModifyOperation create(IFile file) {
		return new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor) throws org.eclipse.core.runtime.CoreException {
				// force false makes create fail with a CoreException when the file already exists,
				// which the failure case above relies on.
				file.create(new ByteArrayInputStream(new byte[0]), false, monitor);
			}
		};
	}

	@Test
	void commandNamesAndImages() {
		assertEquals("Save", Commands.getName(IWorkbenchCommandConstants.FILE_SAVE));
		assertNotNull(Commands.getImageDescriptor(IWorkbenchCommandConstants.FILE_SAVE));
		// An unknown command id is expected to give an empty name and a null image rather than
		// throw.
		assertEquals("", Commands.getName("com.cyderex.no.such.command"));
		assertNull(Commands.getImageDescriptor("com.cyderex.no.such.command"));
	}

	@Test
	void reopenEditorOnAnotherInputDiscardingItsChanges() throws Exception {
		IFile a = file("a.txt", "alpha");
		IFile b = file("b.txt", "beta");
		ITextEditor editor = (ITextEditor) IDE.openEditor(page, a, EditorsUI.DEFAULT_TEXT_EDITOR_ID);
		// Changing the document makes the editor dirty without writing the file.
		editor.getDocumentProvider().getDocument(editor.getEditorInput()).set("changed");
		assertTrue(editor.isDirty());
		IEditorReference ref = Editors.getEditors().get(0);
		// Exactly one reference is expected because teardown closes every editor after each test.
		assertEquals(1, Editors.getEditors().size());

		Editors.reopenDiscardingChanges(ref, new FileEditorInput(b));
		// The test spins until b's editor appears instead of assuming the reopen has finished when
		// the call returns.
		spin(() -> page.findEditor(new FileEditorInput(b)) != null);
		ITextEditor reopened = (ITextEditor) page.findEditor(new FileEditorInput(b));
		assertEquals("beta", reopened.getDocumentProvider().getDocument(reopened.getEditorInput()).get());
		assertNull(page.findEditor(new FileEditorInput(a)));
		// a.txt still holds "alpha" on disk, so the change was thrown away and not saved.
		assertEquals("alpha", new String(a.getContents().readAllBytes()));
		assertEquals("org.eclipse.ui.editors.text.TextEditor", Editors.getId(TextEditor.class));
	}

	@Test
	void sourcePageShowsTheSupplierTextReadOnlyAndReloadsOnActivation() throws Exception {
		TestFormEditor.register();
		// The ".form" extension matches the extensions attribute under which TestFormEditor
		// registered.
		IFile file = file("page.form", "version 1");
		FormEditor editor = (FormEditor) IDE.openEditor(page, file, TestFormEditor.ID);
		editor.setActivePage("source");
		StyledText text = find((Composite) editor.findPage("source").getPartControl(), StyledText.class, t -> true);
		assertEquals("version 1", text.getText());
		assertFalse(text.getEditable());

		// The file is rewritten while the source page is open; switching away and back is expected
		// to reload the same StyledText from the supplier.
		file("page.form", "version 2");
		editor.setActivePage("overview");
		editor.setActivePage("source");
		assertEquals("version 2", text.getText());
		assertTrue(editor.findPage("source").isActive());
	}

	@Test
	void annotationRulerShowsTheTypesTheEditorPreferencesShow() {
		String key = "errorIndicationInVerticalRuler";
		IPreferenceStore store = EditorsUI.getPreferenceStore();
		// Precondition: the preference is on by default.
		assertTrue(store.getBoolean(key));
		try {
			assertTrue(paintsError(), "error annotation drawn");
			store.setValue(key, false);
			assertFalse(paintsError(), "error annotation hidden by the preference");
		} finally {
			// Restored in finally so that later tests see the default even when an assertion
			// fails.
			store.setToDefault(key);
		}
	}

	/** Shows an error annotation on the first line of a viewer with the ruler; true if drawn. */
	private static boolean paintsError() {
		Shell shell = new Shell();
		try {
			shell.setLayout(new FillLayout());
			SourceViewer viewer = new SourceViewer(shell, TextRulers.newVerticalAnnotationRuler(TextRulers.newAnnotationAccess()), SWT.NONE);
			AnnotationModel model = new AnnotationModel();
			// An error annotation covering the first "line", offset 0 and length 4.
			model.addAnnotation(new Annotation("org.eclipse.ui.workbench.texteditor.error", false, "boom"), new Position(0, 4));
			viewer.setDocument(new Document("line\nline\n"), model);
			shell.setSize(200, 100);
			shell.open();
			// The ruler is taken as the first control in the viewer's composite that is not the
			// text widget, so this depends on how the viewer orders its children.
			Control ruler = find((Composite) viewer.getControl(), Control.class, c -> c != viewer.getTextWidget());
			// Lets the shell paint before the capture, since copyArea reads what is on screen.
			TestSupport.flush();
			Image image = new Image(shell.getDisplay(), ruler.getSize().x, 60);
			GC gc = new GC(ruler);
			gc.copyArea(image, 0, 0);
			gc.dispose();
			ImageData data = image.getImageData();
			image.dispose();
			// The pixel at the bottom-left of the 60-pixel strip is taken as the background; any
			// pixel that differs from it counts as drawing.
			int background = data.getPixel(0, 59);
			for (int x = 0; x < data.width; x++) {
				for (int y = 0; y < data.height; y++) {
					if (data.getPixel(x, y) != background) {
						return true;
					}
				}
			}
			return false;
		} finally {
			shell.dispose();
		}
	}
}
