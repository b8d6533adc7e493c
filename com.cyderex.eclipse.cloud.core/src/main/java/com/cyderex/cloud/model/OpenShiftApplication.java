package com.cyderex.cloud.model;

import com.openshift.client.IApplication;

import java.io.File;

/**
 * An application of an OpenShift account, as the Cloud Accounts view lists it: the client's
 * application and the server URL of the account it was loaded with.
 */
public final class OpenShiftApplication {

	/**
	 * The system property that names the private key file of the SSH sessions to the
	 * applications; without it, <code>~/.ssh/id_rsa</code>.
	 */
	private static final String SSH_KEY_PROPERTY = "com.cyderex.cloud.openshift.ssh_key";

	private final IApplication application;

	private final String serverUrl;

	OpenShiftApplication(IApplication application, String serverUrl) {
		this.application = application;
		this.serverUrl = serverUrl;
	}

	public IApplication getWrappedApplication() {
		return application;
	}

	/**
	 * Returns the account's server URL as it is stored, e.g. <code>openshift.redhat.com</code>.
	 */
	public String getServerUrl() {
		return serverUrl;
	}

	public String getName() {
		return application.getName();
	}

	/**
	 * Returns the path of the private key file for SSH sessions to the application.
	 */
	public String getOpenShiftSSHKey() {
		return System.getProperty(SSH_KEY_PROPERTY,
				new File(System.getProperty("user.home"), ".ssh" + File.separator + "id_rsa").getPath());
	}

}
