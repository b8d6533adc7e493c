/*
 * Creates a cloud account through a wizard. Its pages collect the settings, and performFinish
 * registers the service they build with CloudCore's default instance and keeps it for
 * getNewCloudService. If a non-null type is preset through setPredefinedServiceType before
 * addPages runs, the type-selection page is skipped and that type goes straight to the
 * configuration page.
 */
package com.cyderex.eclipse.cloud.ui.wizards;

import com.cyderex.cloud.CloudServiceType;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.eclipse.ui.wizards.CommonWizard;
import com.cyderex.eclipse.ui.wizards.WizardConfiguration;
import com.cyderex.eclipse.cloud.core.CloudCore;
import com.cyderex.eclipse.cloud.ui.graphics.CloudImage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public final class NewCloudServiceWizard extends CommonWizard implements IWorkbenchWizard {
  private ConfigureCloudServiceWizardPage configPage;
  private CloudServiceType predefinedServiceType;
  private ICloudService newCloudService;

  public NewCloudServiceWizard() {
    super(new WizardConfiguration.Builder()
        .defaultPageImageDescriptor(CloudImage.CLOUD_WIZBAN.getDescriptor())
        .needsProgressMonitor(true)
        .windowTitle("New Cloud Account")
        .build());
  }
  
  /**
   * Only takes effect if called before addPages, which reads this field to decide whether to add
   * the selection page; null keeps that page.
   */
  public void setPredefinedServiceType(CloudServiceType predefinedServiceType) {
    this.predefinedServiceType = predefinedServiceType;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    // Do nothing
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addPages() {
    super.addPages();
    if (predefinedServiceType == null) {
      addPage(new SelectCloudServiceWizardPage());
    }
    // The configuration page is always created, and receives null when no type was preset.
    configPage = new ConfigureCloudServiceWizardPage(ConfigureCloudServiceWizardPage.Mode.CREATE);
    configPage.setPredefinedServiceType(predefinedServiceType);
    addPage(configPage);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean performFinish() {
    // Relies on configPage having been assigned in addPages. The result is stored before it is
    // registered, so getNewCloudService can return it, and returning true lets the wizard close.
    newCloudService = configPage.getCloudService();
    CloudCore.getDefault().addCloudService(newCloudService);
    return true;
  }

  /**
   * Returns null until performFinish has run.
   */
  public ICloudService getNewCloudService() {
    return newCloudService;
  }

}
