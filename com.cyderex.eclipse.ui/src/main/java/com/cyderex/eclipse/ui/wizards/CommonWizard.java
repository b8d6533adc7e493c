package com.cyderex.eclipse.ui.wizards;

import com.google.common.base.Preconditions;

import org.eclipse.jface.wizard.Wizard;

/**
 * Base class of wizards configured through a {@link WizardConfiguration}.
 */
public abstract class CommonWizard extends Wizard {

	protected CommonWizard(WizardConfiguration config) {
		Preconditions.checkNotNull(config);
		setWindowTitle(config.windowTitle);
		// Without a descriptor the pages keep the default wizard banner.
		if (config.defaultPageImageDescriptor != null) {
			setDefaultPageImageDescriptor(config.defaultPageImageDescriptor);
		}
		setNeedsProgressMonitor(config.needsProgressMonitor);
	}
}
