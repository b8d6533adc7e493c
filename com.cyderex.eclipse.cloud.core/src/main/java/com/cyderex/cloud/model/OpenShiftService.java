/*
 * Loads an OpenShift account's applications by connecting with the stored user, password and
 * server URL and collecting every application of every domain of that user.
 */
package com.cyderex.cloud.model;

import com.google.common.collect.ImmutableList;
import com.openshift.client.IApplication;
import com.openshift.client.IDomain;
import com.openshift.client.OpenShiftConnectionFactory;

import java.util.List;
import java.util.concurrent.Callable;

final class OpenShiftService extends CloudService implements IOpenShiftService {

	private static final String CLIENT_ID = "com.cyderex.eclipse.cloud.core";

	@Override
	public Callable<List<OpenShiftApplication>> getCloudApplicationListCallable() {
		return new Callable<List<OpenShiftApplication>>() {

			@Override
			public List<OpenShiftApplication> call() {
				// Read once, so the connection and every wrapped application carry the same URL.
				String serverUrl = getStringValue(ServerURL.class);
				ImmutableList.Builder<OpenShiftApplication> applications = ImmutableList.builder();
				for (IDomain domain : new OpenShiftConnectionFactory()
						.getConnection(CLIENT_ID, getStringValue(Username.class), getStringValue(Password.class),
								serverUrl)
						.getUser().getDomains()) {
					for (IApplication application : domain.getApplications()) {
						applications.add(new OpenShiftApplication(application, serverUrl));
					}
				}
				// Returns an immutable list; exceptions from the connection or the domains
				// propagate as the task's exception.
				return applications.build();
			}

		};
	}

}
