package com.cyderex.cloud.model;

import java.util.List;
import java.util.concurrent.Callable;

import com.cyderex.cloud.CloudApplication;
import com.cyderex.mf.core.IModelProperty;

/**
 * A CydeRex Cloud account.
 */
public interface ICydeRexCloudService extends ICloudService {

	interface ApiKey extends IModelProperty {
	}

	interface SecretKey extends IModelProperty {
	}

	/**
	 * Returns a task that loads the account's applications, one per Elastic Beanstalk environment.
	 */
	Callable<List<CloudApplication>> getCloudApplicationListCallable();

}
