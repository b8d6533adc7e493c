package com.cyderex.cloud.model;

import java.util.List;

/**
 * The root of the cloud model: the cloud accounts.
 */
public interface ICloudServices extends ICloudElement {

	/**
	 * Returns the accounts, a snapshot that later changes leave as it is.
	 */
	List<ICloudService> getCloudServiceList();

}
