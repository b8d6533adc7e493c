package com.cyderex.cloud.model;

import java.util.List;
import java.util.concurrent.Callable;

final class CydeRexCloudService extends CloudService implements ICydeRexCloudService {

	// Pending: the CydeRex Cloud connection comes in a later change.
	@Override
	public Callable<? extends List<?>> getCloudApplicationListCallable() {
		return pending("CydeRex Cloud");
	}

}
