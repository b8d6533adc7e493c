package com.cyderex.eclipse.cloud.ui.jobs;

import com.cyderex.cloud.CloudApplication;
import com.cyderex.eclipse.core.runtime.Logs;
import com.cyderex.eclipse.cloud.ui.CloudUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job to clear the database of an {@link CloudApplication}.
 */
public class ClearDatabaseJob extends Job {
	private final CloudApplication app;

	/**
	 * Creates a new job with a name and a cloud application.
	 *
	 * @param name
	 *            the name
	 * @param app
	 *            the application
	 */
	public ClearDatabaseJob(String name, CloudApplication app) {
		super(name);
		this.app = app;
	}

	protected IStatus run(IProgressMonitor monitor) {
		try {
			if (!app.canClearDatabase()) {
				return Status.CANCEL_STATUS;
			}
			monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
			app.clearDatabase();
		} catch (Exception e) {
			Logs.logError(e, "Unable to clear the application database", //$NON-NLS-1$
					CloudUI.getDefault().getBundle());

			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

}
