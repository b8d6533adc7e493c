/*
 * Base page that holds the workbench and selection its wizard pushes in through the
 * package-private init; both stay null until AbstractCloudServicesWizard.addPages calls init on
 * this page.
 */
package com.cyderex.eclipse.cloud.ui.wizards;

import com.cyderex.eclipse.ui.wizards.CommonWizardPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Abstract base class for all the cloud services wizard page's.
 */
abstract class AbstractCloudServicesWizardPage extends CommonWizardPage {
	
	private IWorkbench workbench;
	
	private IStructuredSelection selection;

	final void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
	}
	
	protected final IWorkbench getWorkbench() {
		return workbench;
	}
	
	protected final IStructuredSelection getSelection() {
		return selection;
	}

}
