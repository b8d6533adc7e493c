package com.cyderex.eclipse.ui.wizards;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Base class of wizard pages: subclasses build their control in {@link #doCreateControl(Composite)}
 * and set title and description.
 */
public abstract class CommonWizardPage extends WizardPage {

	protected CommonWizardPage() {
		super(CommonWizardPage.class.getName());
	}

	@Override
	public final void createControl(Composite parent) {
		Control control = doCreateControl(parent);
		setControl(control);
		Dialog.applyDialogFont(control);
	}

	/**
	 * Creates the page's control in the parent and returns it.
	 */
	protected abstract Control doCreateControl(Composite parent);

	/**
	 * Shows the next page when the page allows it, else finishes the wizard as the Finish button
	 * does, when the wizard can finish (e.g. on a double click).
	 */
	protected final void advanceToNextOrFinish() {
		if (canFlipToNextPage()) {
			getContainer().showPage(getNextPage());
		} else if (getWizard().canFinish()) {
			Button finish = findButton(getContainer().getShell(), IDialogConstants.FINISH_ID);
			if (finish != null && finish.isEnabled()) {
				finish.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	/**
	 * The container's button of the id (JFace keeps the id as the button's data).
	 */
	private static Button findButton(Composite composite, int id) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Button && Integer.valueOf(id).equals(child.getData())) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button button = findButton((Composite) child, id);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}
}
