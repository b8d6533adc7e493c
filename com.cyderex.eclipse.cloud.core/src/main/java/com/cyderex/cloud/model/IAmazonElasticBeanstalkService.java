package com.cyderex.cloud.model;

import java.util.List;
import java.util.concurrent.Callable;

import com.amazonaws.services.elasticbeanstalk.model.ApplicationDescription;
import com.amazonaws.services.rds.model.DBInstance;
import com.cyderex.mf.core.IModelProperty;

/**
 * An Amazon Elastic Beanstalk account.
 */
public interface IAmazonElasticBeanstalkService extends ICloudService {

	interface AccessKeyId extends IModelProperty {
	}

	interface SecretAccessKey extends IModelProperty {
	}

	/**
	 * Returns a task that loads the account's Beanstalk applications.
	 */
	Callable<List<ApplicationDescription>> getApplicationDescriptionListCallable();

	/**
	 * Returns a task that loads the account's RDS database instances.
	 */
	Callable<List<DBInstance>> getDBInstanceListCallable();

}
