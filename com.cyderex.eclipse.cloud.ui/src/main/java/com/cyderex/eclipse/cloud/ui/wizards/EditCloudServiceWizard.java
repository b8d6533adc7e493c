/*
 * Wizard with one edit-mode page for an existing cloud account. The page reads the account through
 * getCloudService and edits a detached copy of it; performFinish hands that copy and the original
 * to CloudCore.updateCloudService. init ignores the workbench and selection, since this wizard
 * does not extend the base that forwards them.
 */
package com.cyderex.eclipse.cloud.ui.wizards;

import com.cyderex.cloud.model.ICloudService;
import com.cyderex.eclipse.ui.wizards.CommonWizard;
import com.cyderex.eclipse.ui.wizards.WizardConfiguration;
import com.cyderex.eclipse.cloud.core.CloudCore;
import com.cyderex.eclipse.cloud.ui.graphics.CloudImage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Wizard used to configure cloud services.
 */
public final class EditCloudServiceWizard extends CommonWizard implements IWorkbenchWizard {

	private ConfigureCloudServiceWizardPage configPage;
	
	private ICloudService cloudService;
	
	public EditCloudServiceWizard(ICloudService cloudService) {
		super(new WizardConfiguration.Builder()
			.defaultPageImageDescriptor(CloudImage.CLOUD_WIZBAN.getDescriptor())
			.needsProgressMonitor(true)
			.windowTitle("Edit Cloud Account").build());
		this.cloudService = cloudService;
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	@Override
	public void addPages() {
		super.addPages();
		
		configPage = new ConfigureCloudServiceWizardPage(ConfigureCloudServiceWizardPage.Mode.EDIT);
		addPage(configPage);
	}
	
	@Override
	public boolean performFinish() {
		// Passes the edited copy first and the stored original second; returning true lets the
		// wizard close.
		CloudCore.getDefault().updateCloudService(configPage.getCloudService(), cloudService);
		return true;
	}
	
	ICloudService getCloudService() {
		return cloudService;
	}
	
}
