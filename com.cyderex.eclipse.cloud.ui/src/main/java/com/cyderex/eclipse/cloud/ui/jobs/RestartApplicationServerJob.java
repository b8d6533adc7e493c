package com.cyderex.eclipse.cloud.ui.jobs;

import com.cyderex.cloud.CloudApplication;
import com.cyderex.eclipse.core.runtime.Logs;
import com.cyderex.eclipse.cloud.ui.CloudUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job to restart the application server of an {@link CloudApplication}.
 */
public class RestartApplicationServerJob extends Job {
	private final CloudApplication app;

	/**
	 * Creates a new job with a name and a cloud application.
	 *
	 * @param name
	 *            the name
	 * @param app
	 *            the application
	 */
	public RestartApplicationServerJob(String name, CloudApplication app) {
		super(name);
		this.app = app;
	}

	protected IStatus run(IProgressMonitor monitor) {
		try {
			if (!app.canRestartApplicationServer()) {
				return Status.CANCEL_STATUS;
			}
			monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
			app.restartApplicationServer();

		} catch (Exception e) {
			Logs.logError(e, "Unable to restart the application server", //$NON-NLS-1$
					CloudUI.getDefault().getBundle());
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

}
