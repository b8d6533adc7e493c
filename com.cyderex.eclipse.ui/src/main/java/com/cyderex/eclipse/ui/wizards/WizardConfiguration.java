/*
 * Holds a wizard's window title, default page image descriptor and progress-monitor flag. They are
 * set through the nested Builder, and the private constructor copies them into final fields when
 * build is called. Because build reads the builder's fields at that moment, one builder can
 * produce several configurations as its setters change.
 */
package com.cyderex.eclipse.ui.wizards;

import com.google.common.base.Strings;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Immutable settings of a {@link CommonWizard}. A null window title becomes an empty string.
 */
public final class WizardConfiguration {

	public final ImageDescriptor defaultPageImageDescriptor;
	public final boolean needsProgressMonitor;
	public final String windowTitle;

	public static class Builder {

		private ImageDescriptor defaultPageImageDescriptor;
		/**
		 * Starts false, so a wizard gets a progress monitor only when asked for one.
		 */
		private boolean needsProgressMonitor;
		private String windowTitle;

		public Builder() {
		}

		public Builder defaultPageImageDescriptor(ImageDescriptor defaultPageImageDescriptor) {
			this.defaultPageImageDescriptor = defaultPageImageDescriptor;
			return this;
		}

		public Builder needsProgressMonitor(boolean needsProgressMonitor) {
			this.needsProgressMonitor = needsProgressMonitor;
			return this;
		}

		public Builder windowTitle(String windowTitle) {
			this.windowTitle = windowTitle;
			return this;
		}

		public WizardConfiguration build() {
			return new WizardConfiguration(this);
		}
	}

	private WizardConfiguration(Builder builder) {
		defaultPageImageDescriptor = builder.defaultPageImageDescriptor;
		needsProgressMonitor = builder.needsProgressMonitor;
		// An unset title and an explicit null both become an empty string, so windowTitle is never
		// null.
		windowTitle = Strings.nullToEmpty(builder.windowTitle);
	}
}
