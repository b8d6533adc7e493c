/*
 * Title-area dialog driven by a DialogConfiguration. configureShell sets the window title and
 * size, and createContents fills the banner with the area title, message and image once the
 * superclass has built it. The buttons come from the configured ids, and any press closes the
 * dialog with that id as the return code.
 */
package com.cyderex.eclipse.ui.dialogs;

import com.google.common.base.Preconditions;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CommonTitleAreaDialog extends TitleAreaDialog {

	private DialogConfiguration config;

	public CommonTitleAreaDialog(Shell parentShell, DialogConfiguration config) {
		super(parentShell);
		Preconditions.checkNotNull(config);
		this.config = config;
	}

	@Override
	protected final void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(config.dialogTitle);
		if (config.size != null) {
			shell.setSize(config.size);
		}
	}

	@Override
	protected final Control createContents(Composite parent) {
		// setTitle, setMessage and setTitleImage need the title area that the superclass builds
		// here, so they must come after this call.
		Control contents = super.createContents(parent);
		setTitle(config.areaTitle);
		setMessage(config.areaMessage);
		// With a null image the title area keeps its default image.
		if (config.areaImage != null) {
			setTitleImage(config.areaImage);
		}
		return contents;
	}

	protected boolean isResizable() {
		return true;
	}

	@Override
	protected final void createButtonsForButtonBar(Composite parent) {
		for (Integer buttonId : config.buttonIds) {
			// Labels come from Dialogs.getButtonLabel; the button matching defaultButtonId is
			// marked as the default.
			createButton(parent, buttonId, Dialogs.getButtonLabel(buttonId), buttonId.equals(config.defaultButtonId));
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		setReturnCode(buttonId);
		close();
	}
}
