/*
 * Common view of every account: its name and the kind that CloudService derives from its class.
 */
package com.cyderex.cloud.model;

import com.cyderex.cloud.CloudServiceType;
import com.cyderex.mf.core.IModelProperty;

/**
 * A cloud account.
 */
public interface ICloudService extends ICloudElement {

	/**
	 * The account's name.
	 */
	interface Name extends IModelProperty {
	}

	String getName();

	CloudServiceType getType();

}
