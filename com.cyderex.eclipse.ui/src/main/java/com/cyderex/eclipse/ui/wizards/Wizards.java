package com.cyderex.eclipse.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard utility methods.
 */
public final class Wizards {

	private Wizards() {
		// Avoid instantiation
	}

	/**
	 * Opens the wizard in a modal wizard dialog and returns when it closes.
	 *
	 * @return {@link org.eclipse.jface.window.Window#OK} when the wizard finished, else
	 *         {@link org.eclipse.jface.window.Window#CANCEL}
	 */
	public static int openDialog(Shell shell, IWizard wizard) {
		return new WizardDialog(shell, wizard).open();
	}
}
