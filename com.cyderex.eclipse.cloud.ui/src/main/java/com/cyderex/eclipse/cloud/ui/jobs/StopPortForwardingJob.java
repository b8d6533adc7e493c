package com.cyderex.eclipse.cloud.ui.jobs;

import com.openshift.client.IApplication;
import com.cyderex.cloud.model.OpenShiftApplication;
import com.cyderex.eclipse.core.runtime.Logs;
import com.cyderex.eclipse.cloud.ui.CloudUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job to stop port-forward on an OpenShift application.
 */
public class StopPortForwardingJob extends Job {
	private final OpenShiftApplication app;

	/**
	 * Creates a new job with a name and an OpenShift application.
	 *
	 * @param name
	 *            the name
	 * @param app
	 *            the application
	 */
	public StopPortForwardingJob(String name, OpenShiftApplication app) {
		super(name);
		this.app = app;
	}

	protected IStatus run(IProgressMonitor monitor) {
		try {
			IApplication openShiftApplication = app.getWrappedApplication();
			if (openShiftApplication.isPortFowardingStarted()) {
				openShiftApplication.stopPortForwarding();
				if (openShiftApplication.getSSHSession() != null) {
					openShiftApplication.getSSHSession().disconnect();
				}
			}
		} catch (Exception e) {
			Logs.logError(e, "Unable to stop port-forward", //$NON-NLS-1$
					CloudUI.getDefault().getBundle());
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

}
