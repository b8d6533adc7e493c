/*
 * Starts port forwarding for one OpenShift application over a new SSH session. run first stops
 * forwarding on this application and on every application in every domain of its user, then
 * connects a JSch session with the application's key and the user's login and password, and stores
 * it on the wrapped application in place of any earlier session. If no forwardable ports are
 * reported it restarts the application and polls before binding the ports locally. Any exception
 * is logged and yields a cancel status.
 */
package com.cyderex.eclipse.cloud.ui.jobs;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;
import com.openshift.client.IApplication;
import com.openshift.client.IApplicationPortForwarding;
import com.openshift.client.IDomain;
import com.openshift.client.IUser;
import com.cyderex.cloud.model.OpenShiftApplication;
import com.cyderex.eclipse.core.runtime.Logs;
import com.cyderex.eclipse.cloud.ui.CloudUI;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jgit.transport.CredentialsProviderUserInfo;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

/**
 * A job to start port-forward on an OpenShift application.
 */
public class StartPortForwardingJob extends Job {

	private final OpenShiftApplication app;

	/**
	 * Creates a new job with a name and an OpenShift application.
	 *
	 * @param name
	 *            the name
	 * @param app
	 *            the application
	 */
	public StartPortForwardingJob(String name, OpenShiftApplication app) {
		super(name);
		this.app = app;

	}

	protected IStatus run(IProgressMonitor monitor) {
		try {
			IApplication openShiftApplication = app.getWrappedApplication();

			// Stop port-forwarding for this application.
			if (openShiftApplication.isPortFowardingStarted()) {
				openShiftApplication.stopPortForwarding();
			}

			// Stop port-forwarding for all the user's applications.
			IUser user = openShiftApplication.getDomain().getUser();
			// Every application of the user is visited, and the isPortFowardingStarted guard skips
			// the ones that are not forwarding.
			for (IDomain domain : user.getDomains()) {
				for (IApplication application : domain.getApplications()) {
					if (application.isPortFowardingStarted()) {
						application.stopPortForwarding();
					}
				}
			}

			JSch jsch = new JSch();
			jsch.addIdentity(app.getOpenShiftSSHKey());
			Session session = null;
			// For this host the SSH host name is built as name-domainId.suffix, e.g. application
			// myapp in domain dev with suffix example.com gives myapp-dev.example.com; any other
			// server URL is used as the host as is, and the application UUID is the SSH user in
			// both branches.
			if (app.getServerUrl().equals("openshift.redhat.com")) {
				session = jsch.getSession(openShiftApplication.getUUID(), //$NON-NLS-1$
						openShiftApplication.getName() + "-"
								+ openShiftApplication.getDomain().getId()
								+ "."
								+ openShiftApplication.getDomain().getSuffix()); //$NON-NLS-1$
			} else {
				session = jsch.getSession(openShiftApplication.getUUID(), //$NON-NLS-1$
						app.getServerUrl()); //$NON-NLS-1$ 
			}
			session.setConfig("StrictHostKeyChecking", "no"); //$NON-NLS-1$ //$NON-NLS-2$
			UserInfo info = new CredentialsProviderUserInfo(session,
					new UsernamePasswordCredentialsProvider(user.getRhlogin(),
							user.getPassword()));
			session.setUserInfo(info);
			// Connecting comes before the old session is dropped, so a failed connect throws to
			// the catch below and leaves the earlier session stored on the application.
			session.connect();

			// The session of an earlier start is replaced, so it is closed first.
			if (openShiftApplication.getSSHSession() != null) {
				openShiftApplication.getSSHSession().disconnect();
			}
			openShiftApplication.setSSHSession(session);

			List<IApplicationPortForwarding> portForwardings = openShiftApplication
					.getForwardablePorts();
			// An application that reports no forwardable ports is restarted once, before the
			// polling below.
			if (portForwardings.isEmpty()) {
				openShiftApplication.restart();
			}

			portForwardings = openShiftApplication.getForwardablePorts();
			int attempts = 0;
			// Ports are refreshed up to 10 times with a 2500 ms pause after each refresh, so the
			// wait is at most about 25 seconds, and the loop ends as soon as a refresh returns a
			// non-empty list.
			while (portForwardings.isEmpty() && attempts < 10) {
				portForwardings = openShiftApplication
						.refreshForwardablePorts();
				Thread.sleep(2500);
				attempts++;
			}

			if (portForwardings.isEmpty()) {
				// Finding no ports is only logged, and the job still returns an OK status.
				Logs.logError("No available ports to forward were detected.");
			} else {
				for (IApplicationPortForwarding portForwarding : portForwardings) {
					portForwarding.setLocalAddress("127.0.0.1"); //$NON-NLS-1$
					// Each port is bound on the loopback address one above its remote port, e.g.
					// remote 8080 becomes local 8081.
					portForwarding
							.setLocalPort(portForwarding.getRemotePort() + 1);
				}
				openShiftApplication.startPortForwarding();
			}

		} catch (Exception e) {
			Logs.logError(e, "Unable to start port-forward", //$NON-NLS-1$
					CloudUI.getDefault().getBundle());
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

}
