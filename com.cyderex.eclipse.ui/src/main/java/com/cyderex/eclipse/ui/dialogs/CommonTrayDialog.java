/*
 * Works like the other configuration-driven dialogs, but on a TrayDialog, and its button handling
 * is final as well.
 */
package com.cyderex.eclipse.ui.dialogs;

import com.google.common.base.Preconditions;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for tray dialogs configured through a {@link DialogConfiguration}.
 */
public class CommonTrayDialog extends TrayDialog {

	private DialogConfiguration config;

	public CommonTrayDialog(Shell parentShell, DialogConfiguration config) {
		super(parentShell);
		Preconditions.checkNotNull(config);
		this.config = config;
	}

	@Override
	protected final void configureShell(Shell shell) {
		super.configureShell(shell);
		// Strings from DialogConfiguration are never null, so the title defaults to empty.
		shell.setText(config.dialogTitle);
		if (config.size != null) {
			shell.setSize(config.size);
		}
	}

	protected boolean isResizable() {
		return true;
	}

	@Override
	protected final void createButtonsForButtonBar(Composite parent) {
		for (Integer buttonId : config.buttonIds) {
			// One button per configured id, in list order; an empty list gives an empty button
			// bar.
			createButton(parent, buttonId, Dialogs.getButtonLabel(buttonId), buttonId.equals(config.defaultButtonId));
		}
	}

	@Override
	protected final void buttonPressed(int buttonId) {
		setReturnCode(buttonId);
		close();
	}
}
