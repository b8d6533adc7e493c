package com.cyderex.cloud.model;

import java.util.List;
import java.util.concurrent.Callable;

final class OpenShiftService extends CloudService implements IOpenShiftService {

	// Pending: the OpenShift client connection comes in a later change.
	@Override
	public Callable<? extends List<?>> getCloudApplicationListCallable() {
		return pending("OpenShift");
	}

}
