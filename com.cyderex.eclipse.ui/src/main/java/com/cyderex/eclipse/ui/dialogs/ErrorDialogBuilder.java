package com.cyderex.eclipse.ui.dialogs;

import com.google.common.base.Preconditions;
import com.cyderex.eclipse.ui.CommonUIPlugin;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.annotation.Nullable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Builder of an error dialog showing a message and, under Details, the exception's status and
 * stack trace. Example:
 * <pre>
 * new ErrorDialogBuilder()
 *      .shell(shell)
 *      .title("Error")
 *      .message("An error occurred saving the file")
 *      .exception(e)
 *      .build()
 *      .open();
 * </pre>
 */
public final class ErrorDialogBuilder {

	private Shell shell;
	private String title;
	private String message;
	private Throwable exception;

	public ErrorDialogBuilder shell(@Nullable Shell shell) {
		this.shell = shell;
		return this;
	}

	public ErrorDialogBuilder title(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Optional: without a message the dialog shows the exception's.
	 */
	public ErrorDialogBuilder message(@Nullable String message) {
		this.message = message;
		return this;
	}

	public ErrorDialogBuilder exception(Throwable exception) {
		this.exception = exception;
		return this;
	}

	/**
	 * Builds the dialog. Title and exception must be set.
	 */
	public ErrorDialog build() {
		Preconditions.checkNotNull(title);
		Preconditions.checkNotNull(exception);
		String exceptionMessage = exception.getLocalizedMessage() != null ? exception.getLocalizedMessage()
				: exception.toString();
		MultiStatus status = new MultiStatus(CommonUIPlugin.PLUGIN_ID, IStatus.ERROR, exceptionMessage, exception);
		if (exception instanceof CoreException) {
			status.add(((CoreException) exception).getStatus());
		}
		// One detail line per line of the stack trace; they also make the status an error.
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		for (String line : trace.toString().split("\\R")) { //$NON-NLS-1$
			status.add(new Status(IStatus.ERROR, CommonUIPlugin.PLUGIN_ID, line.replace("\t", "    "))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new ErrorDialog(shell, title, message, status, IStatus.ERROR);
	}
}
