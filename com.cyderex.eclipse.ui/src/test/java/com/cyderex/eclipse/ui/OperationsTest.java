/*
 * Runs sample operations through OperationRunner and checks the OperationResult states: ok with a
 * value, failed with the unwrapped cause, and canceled. It also checks which thread the work runs
 * on and whether an error dialog appears. CopyFilesOperation records its thread and task name, and
 * UploadArchiveOperation always fails with a wrapped IOException. The tests look for a shell
 * titled "Error" to learn whether a dialog was shown.
 */
package com.cyderex.eclipse.ui;

import static com.cyderex.eclipse.ui.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyderex.eclipse.ui.operations.AbstractOperationWithProgress;
import com.cyderex.eclipse.ui.operations.OperationResult;
import com.cyderex.eclipse.ui.operations.OperationRunner;
import com.cyderex.eclipse.ui.operations.VoidOperationWithProgress;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * OperationRunner.
 */
class OperationsTest {

	private final Shell shell = Workbenches.getActiveShell();

	@AfterEach
	void close() {
		TestSupport.closeDialogs();
	}

	/** Counts the files it copies, in a forked thread, behind a progress dialog. */
	static class CopyFilesOperation extends AbstractOperationWithProgress<Integer> {
		String task;
		boolean onUiThread;
		/**
		 * Incremented once per loop pass, so get returns 3 after one run.
		 */
		private int copied;

		@Override
		public void run(IProgressMonitor monitor) {
			// Display.getCurrent is non-null only on a UI thread, so this records whether the
			// runner forked the work.
			onUiThread = Display.getCurrent() != null;
			monitor.beginTask(getTaskName(), 3);
			for (int i = 0; i < 3; i++) {
				copied++;
				monitor.worked(1);
			}
			task = getTaskName();
		}

		@Override
		public Integer get() {
			return copied;
		}
	}

	static class UploadArchiveOperation extends VoidOperationWithProgress {
		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException {
			throw new InvocationTargetException(new IOException("Connection refused"));
		}
	}

	@Test
	void dialogRunnerForksAndReturnsTheValue() {
		CopyFilesOperation operation = new CopyFilesOperation();
		OperationResult<Integer> result = OperationRunner.runWithDialog(operation, shell);
		assertTrue(result.isOk());
		assertEquals(3, result.get());
		// The test expects the task name to come from the class name: CopyFilesOperation gives
		// "Copying files".
		assertEquals("Copying files", operation.task);
		assertTrue(!operation.onUiThread, "forked");
	}

	@Test
	void failureIsShownInAnErrorDialogWithTheDerivedMessage() {
		String[] shown = new String[1];
		// ErrorDialog stays closed while AUTOMATED_MODE is true, so it is cleared and the handler
		// captures and closes the dialog.
		ErrorDialog.AUTOMATED_MODE = false;
		whenShellOpens("Error", dialog -> {
			shown[0] = findAll(dialog, Label.class, l -> true).stream().map(Label::getText).toList().toString();
			dialog.close();
		});
		OperationResult<Void> result = OperationRunner.runWithDialog(new UploadArchiveOperation(), shell);
		assertTrue(result.isFailed());
		// The InvocationTargetException is expected to be unwrapped, leaving the IOException as
		// the result's exception.
		assertInstanceOf(IOException.class, result.getException());
		TestSupport.spin(() -> shown[0] != null);
		// The message is expected to come from the class name UploadArchiveOperation, followed by
		// the cause's text.
		assertTrue(shown[0].contains("An error occurred uploading archive"), shown[0]);
		assertTrue(shown[0].contains("Connection refused"), shown[0]);
	}

	@Test
	void contextRunnerUnforkedWithoutErrorDialog() {
		CopyFilesOperation operation = new CopyFilesOperation();
		// unforked makes the operation run on the calling UI thread, which the onUiThread flag
		// confirms.
		OperationResult<Integer> ok = OperationRunner.<Integer> withContext(Workbenches.getActivePage().getWorkbenchWindow())
				.unforked().run(operation);
		assertEquals(3, ok.get());
		assertTrue(operation.onUiThread, "unforked");

		OperationResult<Void> failed = OperationRunner.<Void> withContext(Workbenches.getActivePage().getWorkbenchWindow())
				.suppressErrorDialog().run(new UploadArchiveOperation());
		assertTrue(failed.isFailed());
		TestSupport.flush();
		assertNull(TestSupport.findShell("Error"));
	}

	@Test
	void cancelledOperation() {
		AbstractOperationWithProgress<String> operation = new AbstractOperationWithProgress<String>() {
			@Override
			public void run(IProgressMonitor monitor) throws InterruptedException {
				// Throwing InterruptedException is expected to mark the result as canceled, with
				// get returning null rather than "never" and no error dialog shown.
				throw new InterruptedException();
			}

			@Override
			public String get() {
				return "never";
			}

			@Override
			public boolean isCancelable() {
				return true;
			}
		};
		OperationResult<String> result = OperationRunner.runWithDialog(operation, shell);
		assertTrue(result.isCanceled());
		assertNull(result.get());
		// An anonymous class has no name to derive from, so the default task name "Executing
		// operation" is expected.
		assertEquals("Executing operation", operation.getTaskName());
		TestSupport.flush();
		assertNull(TestSupport.findShell("Error"));
	}
}
