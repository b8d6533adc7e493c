/*
 * Implements an Amazon Elastic Beanstalk account element whose tasks query AWS with the account's
 * stored keys. Each task reads the keys when it runs, not when it is created, so an edit made
 * between the two is used.
 */
package com.cyderex.cloud.model;

import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.model.ApplicationDescription;
import com.amazonaws.services.rds.model.DBInstance;
import com.cyderex.cloud.AwsClients;

import java.util.List;
import java.util.concurrent.Callable;

final class AmazonElasticBeanstalkService extends CloudService implements
		IAmazonElasticBeanstalkService {

	@Override
	public Callable<List<ApplicationDescription>> getApplicationDescriptionListCallable() {
		return new Callable<List<ApplicationDescription>>() {

			@Override
			public List<ApplicationDescription> call() {
				// Each call gets a fresh client, shut down in finally even when the request
				// throws, so no client outlives the task.
				AWSElasticBeanstalk beanstalk = AwsClients.elasticBeanstalk(getStringValue(AccessKeyId.class),
						getStringValue(SecretAccessKey.class));
				try {
					return beanstalk.describeApplications().getApplications();
				} finally {
					beanstalk.shutdown();
				}
			}

		};
	}

	@Override
	public Callable<List<DBInstance>> getDBInstanceListCallable() {
		return new Callable<List<DBInstance>>() {

			@Override
			public List<DBInstance> call() {
				return AwsClients.describeDBInstances(getStringValue(AccessKeyId.class),
						getStringValue(SecretAccessKey.class));
			}

		};
	}

}
