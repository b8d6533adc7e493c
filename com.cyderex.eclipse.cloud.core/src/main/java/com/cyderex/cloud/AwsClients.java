package com.cyderex.cloud;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalkClientBuilder;
import com.amazonaws.services.rds.AmazonRDS;
import com.amazonaws.services.rds.AmazonRDSClientBuilder;
import com.amazonaws.services.rds.model.DBInstance;
import com.google.common.base.Strings;

import java.util.List;

/**
 * The AWS clients of the Amazon Elastic Beanstalk and CydeRex Cloud accounts. They talk to region
 * us-east-1; the system properties <code>com.cyderex.cloud.aws.elasticbeanstalk.endpoint</code>
 * and <code>com.cyderex.cloud.aws.rds.endpoint</code>, read on every call, override the endpoints.
 * The caller shuts a client down once done.
 */
public final class AwsClients {

	private static final String REGION = "us-east-1";

	private AwsClients() {
	}

	public static AWSElasticBeanstalk elasticBeanstalk(String accessKeyId, String secretAccessKey) {
		return configure(AWSElasticBeanstalkClientBuilder.standard(),
				"com.cyderex.cloud.aws.elasticbeanstalk.endpoint", accessKeyId, secretAccessKey).build();
	}

	private static AmazonRDS rds(String accessKeyId, String secretAccessKey) {
		return configure(AmazonRDSClientBuilder.standard(), "com.cyderex.cloud.aws.rds.endpoint", accessKeyId,
				secretAccessKey).build();
	}

	/**
	 * The account's RDS DB instances, through a client of its own that is shut down before this
	 * returns.
	 */
	public static List<DBInstance> describeDBInstances(String accessKeyId, String secretAccessKey) {
		AmazonRDS rds = rds(accessKeyId, secretAccessKey);
		try {
			return rds.describeDBInstances().getDBInstances();
		} finally {
			rds.shutdown();
		}
	}

	private static <B extends AwsClientBuilder<B, ?>> B configure(B builder, String endpointProperty,
			String accessKeyId, String secretAccessKey) {
		builder.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKeyId,
				secretAccessKey)));
		String endpoint = System.getProperty(endpointProperty);
		if (Strings.isNullOrEmpty(endpoint)) {
			return builder.withRegion(REGION);
		}
		return builder.withEndpointConfiguration(new EndpointConfiguration(endpoint, REGION));
	}

}
