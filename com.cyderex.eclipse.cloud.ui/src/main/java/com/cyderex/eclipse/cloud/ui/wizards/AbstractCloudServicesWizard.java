/*
 * Base for workbench wizards that keeps the workbench and selection given to init and passes them
 * to each cloud-services page. addPages is final: it adds the superclass pages, then the subclass
 * pages through doAddPages, then calls init on every AbstractCloudServicesWizardPage. Pages
 * receive whatever init stored before addPages runs, or null if it has not run.
 */
package com.cyderex.eclipse.cloud.ui.wizards;

import com.cyderex.eclipse.ui.wizards.CommonWizard;
import com.cyderex.eclipse.ui.wizards.WizardConfiguration;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Abstract base class for all the cloud services wizard's.
 */
abstract class AbstractCloudServicesWizard extends CommonWizard implements IWorkbenchWizard {
	
	private IWorkbench workbench;
	
	private IStructuredSelection selection;

	AbstractCloudServicesWizard(WizardConfiguration config) {
		super(config);
	}
	
	@Override
	public final void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
	}
	
	protected final IWorkbench getWorkbench() {
		return workbench;
	}
	
	protected final IStructuredSelection getSelection() {
		return selection;
	}

	@Override
	public final void addPages() {
		super.addPages();

		doAddPages();

		IWizardPage[] pages = getPages();
		if (pages != null) {
			for (IWizardPage page : pages) {
				if (page instanceof AbstractCloudServicesWizardPage) {
					((AbstractCloudServicesWizardPage) page).init(getWorkbench(), getSelection());
				}
			}
		}
	}
	
	/**
	 * Subclasses add their pages here; a page added after addPages returns never gets the
	 * workbench and selection.
	 */
	abstract void doAddPages(); 

}
