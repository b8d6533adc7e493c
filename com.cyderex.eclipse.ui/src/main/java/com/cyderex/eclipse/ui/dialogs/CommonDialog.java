/*
 * Plain JFace dialog driven by a DialogConfiguration: it takes its title, starting size and button
 * row from the configuration, and pressing any button closes it with that button's id as the
 * return code.
 */
package com.cyderex.eclipse.ui.dialogs;

import com.google.common.base.Preconditions;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class CommonDialog extends Dialog {

	private final DialogConfiguration config;

	public CommonDialog(Shell parentShell, DialogConfiguration config) {
		super(parentShell);
		Preconditions.checkNotNull(config);
		this.config = config;
	}

	@Override
	protected final void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(config.dialogTitle);
		// With no configured size, the size JFace works out is kept.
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
			// Only the button whose id equals defaultButtonId becomes the default; a null id means
			// no default button.
			createButton(parent, buttonId, Dialogs.getButtonLabel(buttonId), buttonId.equals(config.defaultButtonId));
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setReturnCode(buttonId);
		close();
	}
}
