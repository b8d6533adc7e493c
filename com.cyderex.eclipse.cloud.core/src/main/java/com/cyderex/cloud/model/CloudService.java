/*
 * Base of the account elements: reads the name property and derives the account's kind from the
 * model interface it implements.
 */
package com.cyderex.cloud.model;

import com.cyderex.cloud.CloudServiceType;
import com.cyderex.mf.core.ModelElement;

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
		// Reached when no kind's model type matches.
		throw new IllegalStateException("No type for " + this);
	}

}
