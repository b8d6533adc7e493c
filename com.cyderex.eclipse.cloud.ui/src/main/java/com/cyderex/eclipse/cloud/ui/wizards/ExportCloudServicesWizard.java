/*
 * Export wizard with one page, added through doAddPages so that the base class passes it the
 * workbench and selection. Finishing delegates to that page's performFinish, whose result decides
 * whether the wizard closes.
 */
package com.cyderex.eclipse.cloud.ui.wizards;

import com.cyderex.eclipse.ui.wizards.WizardConfiguration;
import com.cyderex.eclipse.cloud.ui.graphics.CloudImage;

import org.eclipse.ui.IExportWizard;

/**
 * Wizard used to export cloud services.
 */
public class ExportCloudServicesWizard extends AbstractCloudServicesWizard implements IExportWizard {

	private ExportCloudServicesWizardPage page;
	
	public ExportCloudServicesWizard() {
		super(new WizardConfiguration.Builder()
			.defaultPageImageDescriptor(CloudImage.CLOUD_WIZBAN.getDescriptor())
			.needsProgressMonitor(false)
			.windowTitle("Export Cloud Accounts").build());
	}

	@Override
	public void doAddPages() {
		page = new ExportCloudServicesWizardPage();
		addPage(page);
	}
	
	@Override
	public boolean performFinish() {
		return page.performFinish();
	}

}
