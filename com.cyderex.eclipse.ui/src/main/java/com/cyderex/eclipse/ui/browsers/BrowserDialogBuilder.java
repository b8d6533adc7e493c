package com.cyderex.eclipse.ui.browsers;

import com.google.common.base.Preconditions;
import com.cyderex.eclipse.ui.dialogs.CommonDialog;
import com.cyderex.eclipse.ui.dialogs.DialogConfiguration;

import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Builder for a {@link Dialog} containing a {@link Browser}. Example:
 * <pre>
 * Shell parent = ...
 * Point dialogSize = ...
 * Dialog dialog = new BrowserDialogBuilder()
 *      .shell(parent)
 *      .size(dialogSize)
 *      .url("...")
 *      .title("Help")
 *      .build();
 * dialog.open();
 * </pre>
 */
public final class BrowserDialogBuilder {

	private DialogConfiguration.Builder configBuilder;
	private Shell shell;
	private String url;
	// Whether a status bar showing the browser status text is displayed.
	private boolean showStatusBar = true;

	public BrowserDialogBuilder() {
		// No button ids are passed, so the dialog has an empty button bar.
		configBuilder = new DialogConfiguration.Builder().buttons();
	}

	/**
	 * Set shell.
	 */
	public BrowserDialogBuilder shell(Shell shell) {
		this.shell = shell;
		return this;
	}

	/**
	 * Set dialog title.
	 */
	public BrowserDialogBuilder title(String title) {
		configBuilder.dialogTitle(title);
		return this;
	}

	/**
	 * Set dialog size. Optional: if not set the size of dialog is provide by JFace using preferences.
	 */
	public BrowserDialogBuilder size(@Nullable Point size) {
		configBuilder.size(size);
		return this;
	}

	/**
	 * Set browser url. Optional: if not set the dialog is empty and we have to use
	 * {@link Browser#setUrl(String)} or {@link Browser#setText(String)}.
	 */
	public BrowserDialogBuilder url(@Nullable String url) {
		this.url = url;
		return this;
	}

	public BrowserDialogBuilder showStatusBar(boolean showStatusBar) {
		this.showStatusBar = showStatusBar;
		return this;
	}

	/**
	 * Build dialog. Shell must be set.
	 */
	public Dialog build() {
		// Fails here with NullPointerException rather than later, when the dialog is created.
		Preconditions.checkNotNull(shell);
		return new BrowserDialog(this);
	}

	final static class BrowserDialog extends CommonDialog {

		private String url;
		private boolean showStatusBar = true;

		public BrowserDialog(BrowserDialogBuilder builder) {
			super(builder.shell, builder.configBuilder.build());
			// Replaces the inherited shell style instead of adding to it. The dialog is resizable,
			// with close, minimize and maximize buttons.
			setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
			this.url = builder.url;
			this.showStatusBar = builder.showStatusBar;
		}

		@Override
		protected Control createContents(Composite parent) {
			final Browser browser = new Browser(parent, SWT.BORDER);
			// A page that closes its own window closes the whole dialog.
			browser.addCloseWindowListener(new CloseWindowListener() {

				@Override
				public void close(WindowEvent event) {
					BrowserDialog.this.close();
				}
			});
			// The browser takes all extra space. The status label below it grabs only horizontal
			// space.
			GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
			if (showStatusBar) {
				final Label status = new Label(parent, SWT.NONE);
				// The fixed 18-pixel height hint keeps the row in place while the status text is
				// empty.
				GridDataFactory.fillDefaults().grab(true, false).indent(5, 0).hint(SWT.DEFAULT, 18).applyTo(status);
				browser.addStatusTextListener(new StatusTextListener() {
		
					@Override
					public void changed(StatusTextEvent event) {
						status.setText(event.text);
					}
				});
			}
			if (url != null) {
				browser.setUrl(url);
			}
			// The browser is returned as the contents even when a status label is added next to
			// it.
			return browser;
		}
	}
}
