/*
 * Builds the import wizard with a banner image, no progress monitor and a window title, adds its
 * one page, and returns that page's Finish result, so a failed import keeps the wizard open.
 */
package com.cyderex.eclipse.cloud.ui.wizards;

import com.cyderex.eclipse.ui.wizards.WizardConfiguration;
import com.cyderex.eclipse.cloud.ui.graphics.CloudImage;

import org.eclipse.ui.IImportWizard;

/**
 * Single-page wizard. Finish is handled entirely by the page.
 */
public class ImportCloudServicesWizard extends AbstractCloudServicesWizard
		implements IImportWizard {

	/**
	 * Assigned only in doAddPages and null until then.
	 */
	private ImportCloudServicesWizardPage page;

	public ImportCloudServicesWizard() {
		super(new WizardConfiguration.Builder()
				.defaultPageImageDescriptor(CloudImage.CLOUD_WIZBAN.getDescriptor())
				.needsProgressMonitor(false).windowTitle("Import Cloud Accounts").build());
	}

	@Override
	public void doAddPages() {
		page = new ImportCloudServicesWizardPage();
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		return page.performFinish();
	}

}
