package com.cyderex.cloud.model;

import com.cyderex.cloud.CloudServiceType;
import com.cyderex.mf.core.ModelElement;

import java.util.List;
import java.util.concurrent.Callable;

abstract class CloudService extends ModelElement implements ICloudService {

	@Override
	public final String getName() {
		return getStringValue(Name.class);
	}

	@Override
	public final CloudServiceType getType() {
		for (CloudServiceType type : CloudServiceType.values()) {
			if (type.getModelType().isInstance(this)) {
				return type;
			}
		}
		throw new IllegalStateException("No type for " + this);
	}

	/**
	 * Pending: stands for the children lists until their connections are written; calling it
	 * throws.
	 */
	static Callable<List<Object>> pending(final String connection) {
		return new Callable<List<Object>>() {

			@Override
			public List<Object> call() {
				throw new UnsupportedOperationException("The list comes with the " + connection
						+ " connection");
			}

		};
	}

}
