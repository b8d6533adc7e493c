package com.cyderex.cloud.model;

import java.util.List;
import java.util.concurrent.Callable;

final class AmazonElasticBeanstalkService extends CloudService implements
		IAmazonElasticBeanstalkService {

	// Pending: the AWS SDK connection comes in a later change.
	@Override
	public Callable<? extends List<?>> getApplicationDescriptionListCallable() {
		return pending("Amazon Elastic Beanstalk");
	}

	// Pending: the AWS SDK connection comes in a later change.
	@Override
	public Callable<? extends List<?>> getDBInstanceListCallable() {
		return pending("Amazon RDS");
	}

}
