/*
 * Composite that stacks a progress monitor and an error text in a StackLayout and shows one at a
 * time. showProgressPart brings the monitor to the front and returns it for a running task;
 * showErrorMessage swaps in the text showing the failure's message as a link. lastException is
 * shared by these calls and the mouse handler: clicking the link opens an error dialog with the
 * stored exception, and showing progress clears it.
 */
package com.cyderex.eclipse.ui.dialogs;

import com.cyderex.eclipse.ui.graphics.JFaceColor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public final class ProgressResultPart extends Composite {

	private ProgressMonitorPart progressPart;
	private StackLayout layout;
	private StyledText text;
	/**
	 * Set by showErrorMessage and cleared by showProgressPart; the click handler opens details
	 * only while it is non-null.
	 */
	private Throwable lastException;

	public ProgressResultPart(Composite parent, boolean createStopButton) {
		super(parent, SWT.NONE);
		initialize(createStopButton);
	}

	private void initialize(boolean createStopButton) {
		layout = new StackLayout();
		setLayout(layout);
		progressPart = new ProgressMonitorPart(this, null, createStopButton);
		// Forces the part's children to take this composite's background.
		progressPart.setBackgroundMode(SWT.INHERIT_FORCE);
		text = new StyledText(this, SWT.LEFT | SWT.WRAP | SWT.READ_ONLY);
		text.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseUp(MouseEvent event) {
				if (lastException != null) {
					try {
						// Throws IllegalArgumentException when the click is not over a character,
						// which is caught below.
						int offset = text.getOffsetAtLocation(new Point(event.x, event.y));
						StyleRange range = text.getStyleRangeAtOffset(offset);
						// Only the link range opens the dialog, so a click on the message text
						// does, while a click on empty space does not.
						if (range != null && range.underlineStyle == SWT.UNDERLINE_LINK) {
							new ErrorDialogBuilder().shell(event.display.getActiveShell()).title("Error Details").exception(lastException).build().open();
						}
					} catch (IllegalArgumentException e) {
						// Ignore
					}
				}
			}
		});
		// The progress monitor is the control shown at first.
		layout.topControl = progressPart;
	}
	
	public IProgressMonitor showProgressPart() {
		lastException = null;
		layout.topControl = progressPart;
		// Changing topControl alone does not repaint; layout makes the StackLayout show the new
		// top control.
		layout();
		return progressPart;
	}
	
	public void showErrorMessage(Throwable exception) {
		// If the InvocationTargetException has no cause, this is null and the text is cleared
		// instead.
		lastException = simplify(exception);
		if (lastException != null) {
			String msg = getMessage(lastException);
			text.setText(msg);
			StyleRange styleRange = new StyleRange();
			styleRange.start = 0;
			// The link style covers the whole message, from offset 0 to its end.
			styleRange.length = msg.length();
			styleRange.underline = true;
			styleRange.underlineStyle = SWT.UNDERLINE_LINK;
			styleRange.foreground = JFaceColor.ERROR_TEXT.get();
			text.setStyleRange(styleRange);
		} else {
			text.setText("");
		}
		layout.topControl = text;
		layout();
	}
    
	private Throwable simplify(Throwable exception) {
		if (exception instanceof InvocationTargetException) {
			// Unwraps one level only; a cause that is itself a wrapper is shown as it is.
			return ((InvocationTargetException) exception).getCause();
		}
		return exception;
	}
	
	private String getMessage(Throwable exception) {
		if (exception != null) {
			String message = exception.getLocalizedMessage();
			// Exceptions without a message are shown by their description
			return message != null ? message : exception.toString();
		}
		return "";
	}
	
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// Passed on to both stacked children so either one matches the new background when shown.
		progressPart.setBackground(color);
		text.setBackground(color);
	}
}
