package com.cyderex.cloud;

import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentStatus;
import com.amazonaws.services.elasticbeanstalk.model.RestartAppServerRequest;
import com.cyderex.cloud.model.ICydeRexCloudService;
import com.cyderex.eclipse.cloud.core.CloudCore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * An application of a CydeRex Cloud account: one Elastic Beanstalk environment as it was loaded,
 * with its database.
 */
public final class CloudApplication {

	private final ICydeRexCloudService account;

	private final String environmentId;

	private final String name;

	private final String hostname;

	private final EnvironmentStatus status;

	private final Database database;

	public CloudApplication(ICydeRexCloudService account, String environmentId, String name, String hostname,
			EnvironmentStatus status, Database database) {
		this.account = account;
		this.environmentId = environmentId;
		this.name = name;
		this.hostname = hostname;
		this.status = status;
		this.database = database;
	}

	public String getName() {
		return name;
	}

	/**
	 * The environment's CNAME.
	 */
	public String getHostname() {
		return hostname;
	}

	public EnvironmentStatus getStatus() {
		return status;
	}

	/**
	 * Never null: without a database its values are null.
	 */
	public Database getDatabase() {
		return database;
	}

	public boolean canRestartApplicationServer() {
		return status == EnvironmentStatus.Ready;
	}

	/**
	 * Asks Elastic Beanstalk to restart the environment's application server.
	 */
	public void restartApplicationServer() {
		AWSElasticBeanstalk beanstalk = AwsClients.elasticBeanstalk(
				account.getStringValue(ICydeRexCloudService.ApiKey.class),
				account.getStringValue(ICydeRexCloudService.SecretKey.class));
		try {
			beanstalk.restartAppServer(new RestartAppServerRequest().withEnvironmentId(environmentId));
		} finally {
			beanstalk.shutdown();
		}
	}

	public boolean canClearDatabase() {
		return database.getDatabaseName() != null;
	}

	/**
	 * Drops every table of the application's database.
	 */
	public void clearDatabase() throws SQLException {
		Properties properties = new Properties();
		properties.setProperty("user", database.getUsername());
		properties.setProperty("password", database.getPassword());
		try (Connection connection = new org.mariadb.jdbc.Driver().connect("jdbc:mariadb://"
				+ database.getPublicHost() + ":" + database.getJdbcPort() + "/" + database.getDatabaseName(),
				properties)) {
			List<String> tables = new ArrayList<String>();
			try (PreparedStatement query = connection.prepareStatement("SELECT table_name FROM "
					+ "information_schema.tables WHERE table_schema = ? AND table_type = ?")) {
				query.setString(1, database.getDatabaseName());
				query.setString(2, "BASE TABLE");
				try (ResultSet result = query.executeQuery()) {
					while (result.next()) {
						tables.add("`" + result.getString(1).replace("`", "``") + "`");
					}
				}
			}
			if (!tables.isEmpty()) {
				try (Statement statement = connection.createStatement()) {
					// the tables go in any order, so their foreign keys are not checked
					statement.execute("SET FOREIGN_KEY_CHECKS = 0");
					statement.execute("DROP TABLE " + String.join(", ", tables));
				}
			}
		}
	}

	/**
	 * True for the applications of the free CydeRex Cloud account.
	 */
	public boolean isFreeApplication() {
		return CloudCore.FREE_CYDEREX_CLOUD_ACCOUNT_NAME.equals(account.getName());
	}

}
