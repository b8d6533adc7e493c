/*
 * Wizard page that hosts the account form in a StackLayout area and, each time it becomes visible,
 * picks which service type's form to show. In create mode the type comes from
 * setPredefinedServiceType or, when none was set, from the SelectCloudServiceWizardPage before it;
 * in edit mode it comes from the service the EditCloudServiceWizard edits. Completion starts false
 * and then follows the shown form's validity.
 */
package com.cyderex.eclipse.cloud.ui.wizards;

import com.cyderex.cloud.CloudServiceType;
import com.cyderex.cloud.model.ICloudService;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class ConfigureCloudServiceWizardPage extends AbstractCloudServicesWizardPage {
	
	static enum Mode {
		
		CREATE,
		
		EDIT
		
	}
	
	private Composite mainArea;
	
	private CloudServiceConfigurationPart configPart;
	
	private Mode mode;
	
	private CloudServiceType predefinedServiceType;
	
	ConfigureCloudServiceWizardPage(Mode mode) {
		this.mode = mode;
		setTitle("Configure Cloud Account");
		setDescription("Define the settings of the cloud account");
	}
	
	public void setPredefinedServiceType(CloudServiceType predefinedServiceType) {
		this.predefinedServiceType = predefinedServiceType;
	}
	
	@Override
	protected Control doCreateControl(Composite parent) {
		mainArea = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainArea);
		mainArea.setLayout(new StackLayout());
		configPart = new CloudServiceConfigurationPart(this);
		configPart.createControl(mainArea);
		// Stays incomplete until setVisible activates a form and sets completion from it.
		setPageComplete(false);
		return mainArea;
	}
	
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			if (mode == Mode.CREATE) {
				CloudServiceType serviceType = predefinedServiceType;
				if (serviceType == null) {
					// Without a predefined type, the previous page must be a
					// SelectCloudServiceWizardPage, or this cast fails.
					SelectCloudServiceWizardPage selectServicePage = (SelectCloudServiceWizardPage) getWizard()
							.getPreviousPage(this);
					serviceType = selectServicePage.getCloudServiceType();
				}
				configPart.activate(serviceType, this);
			} else {
				EditCloudServiceWizard editWizard = (EditCloudServiceWizard) getWizard();
				configPart.activate(editWizard.getCloudService().getType(), this);
			}
		}
		super.setVisible(visible);
	}
	
	@Override
	public void dispose() {
		configPart.dispose();
		super.dispose();
	}
	
	ICloudService getCloudService() {
		return configPart.getCloudService();
	}
	
	Mode getMode() {
		return mode;
	}
	
}
