/*
 * Builds the account's applications from AWS with one Elastic Beanstalk client. It lists the
 * environments that are not deleted, reads each one's environment-variable settings and matches
 * its RDS_DB_NAME against the account's RDS instances, which are fetched at most once per call.
 */
package com.cyderex.cloud.model;

import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.model.ConfigurationOptionSetting;
import com.amazonaws.services.elasticbeanstalk.model.ConfigurationSettingsDescription;
import com.amazonaws.services.elasticbeanstalk.model.DescribeConfigurationSettingsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsRequest;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentStatus;
import com.amazonaws.services.rds.model.DBInstance;
import com.cyderex.cloud.AwsClients;
import com.cyderex.cloud.CloudApplication;
import com.cyderex.cloud.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The keys of a CydeRex Cloud account are AWS keys: its applications are the account's Elastic
 * Beanstalk environments, their databases the RDS instances that the environments' RDS_* settings
 * name.
 */
final class CydeRexCloudService extends CloudService implements ICydeRexCloudService {

	/**
	 * Only options in this namespace are collected; they hold the RDS_* values.
	 */
	private static final String ENVIRONMENT_NAMESPACE = "aws:elasticbeanstalk:application:environment";

	@Override
	public Callable<List<CloudApplication>> getCloudApplicationListCallable() {
		return new Callable<List<CloudApplication>>() {

			@Override
			public List<CloudApplication> call() {
				String apiKey = getStringValue(ApiKey.class);
				String secretKey = getStringValue(SecretKey.class);
				AWSElasticBeanstalk beanstalk = AwsClients.elasticBeanstalk(apiKey, secretKey);
				try {
					List<CloudApplication> applications = new ArrayList<CloudApplication>();
					// Loaded lazily: it stays null, and RDS is never queried, when no environment
					// names a database.
					List<DBInstance> dbInstances = null;
					for (EnvironmentDescription environment : beanstalk.describeEnvironments(
							new DescribeEnvironmentsRequest().withIncludeDeleted(false)).getEnvironments()) {
						Map<String, String> settings = new HashMap<String, String>();
						for (ConfigurationSettingsDescription description : beanstalk.describeConfigurationSettings(
								new DescribeConfigurationSettingsRequest(environment.getApplicationName())
										.withEnvironmentName(environment.getEnvironmentName()))
								.getConfigurationSettings()) {
							for (ConfigurationOptionSetting setting : description.getOptionSettings()) {
								if (ENVIRONMENT_NAMESPACE.equals(setting.getNamespace())) {
									// A later setting with the same option name overwrites an
									// earlier one.
									settings.put(setting.getOptionName(), setting.getValue());
								}
							}
						}
						String dbName = settings.get("RDS_DB_NAME");
						DBInstance dbInstance = null;
						if (dbName != null) {
							if (dbInstances == null) {
								dbInstances = AwsClients.describeDBInstances(apiKey, secretKey);
							}
							for (DBInstance candidate : dbInstances) {
								// The first instance whose DB name equals RDS_DB_NAME wins. With
								// no match, the engine and version stay null, while the host,
								// port, name and credentials still come from the settings.
								if (dbName.equals(candidate.getDBName())) {
									dbInstance = candidate;
									break;
								}
							}
						}
						// Integer.valueOf throws NumberFormatException on a non-numeric value,
						// which fails the whole task.
						String port = settings.get("RDS_PORT");
						// Always built, even with no database settings, so
						// CloudApplication.getDatabase never returns null; canClearDatabase then
						// sees the null name.
						Database database = new Database(dbInstance == null ? null : dbInstance.getEngine(),
								dbInstance == null ? null : dbInstance.getEngineVersion(),
								settings.get("RDS_HOSTNAME"), port == null ? null : Integer.valueOf(port), dbName,
								settings.get("RDS_USERNAME"), settings.get("RDS_PASSWORD"));
						// CydeRexCloudService.this lets each application reuse this account's keys
						// for restarts.
						applications.add(new CloudApplication(CydeRexCloudService.this,
								environment.getEnvironmentId(), environment.getEnvironmentName(),
								environment.getCNAME(), EnvironmentStatus.fromValue(environment.getStatus()),
								database));
					}
					return applications;
				} finally {
					// Shuts the client down whether the loop finishes or a request throws.
					beanstalk.shutdown();
				}
			}

		};
	}

}
