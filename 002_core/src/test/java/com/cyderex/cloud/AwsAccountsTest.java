package com.cyderex.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.elasticbeanstalk.model.ApplicationDescription;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentStatus;
import com.amazonaws.services.rds.model.DBInstance;
import com.google.common.collect.Iterables;
import com.cyderex.cloud.model.CloudMetaModel;
import com.cyderex.cloud.model.IAmazonElasticBeanstalkService;
import com.cyderex.cloud.model.ICloudService;
import com.cyderex.cloud.model.ICydeRexCloudService;
import com.cyderex.eclipse.cloud.core.CloudCore;
import com.cyderex.mf.core.IModelDocument;
import com.cyderex.mf.core.IModelProperty;
import com.cyderex.mf.core.IModelUpdateSession;
import com.cyderex.mf.core.ModelReader;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * C8, C9/C12, C13 and C14 in the core: the accounts' lists, restart and clear against the AWS
 * stand-in (stubs/aws) and its MariaDB databases.
 */
class AwsAccountsTest {

	@BeforeAll
	static void standInRuns() {
		assumeTrue(System.getProperty("com.cyderex.cloud.aws.elasticbeanstalk.endpoint") != null,
				"the AWS stand-in runs (stubs/start.sh)");
	}

	@Test
	void beanstalkAccountListsApplicationsAndDBInstances() throws Exception {
		IAmazonElasticBeanstalkService account = beanstalk("AKIASTANDINBEANSTALK",
				"beanstalkStandInSecret0123456789abcdefgh");
		assertEquals(List.of("petstore", "guestbook"), account.getApplicationDescriptionListCallable().call()
				.stream().map(ApplicationDescription::getApplicationName).toList());
		assertEquals(List.of("petstore", "guestbook"), account.getDBInstanceListCallable().call().stream()
				.map(DBInstance::getDBName).toList());

		IAmazonElasticBeanstalkService stranger = beanstalk("AKIAUNKNOWN000000000", "x");
		assertEquals("InvalidClientTokenId", assertThrows(AmazonServiceException.class,
				stranger.getApplicationDescriptionListCallable()::call).getErrorCode());
		assertThrows(AmazonServiceException.class, stranger.getDBInstanceListCallable()::call);
	}

	@Test
	void cydeRexApplicationsAreTheEnvironmentsWithTheirDatabases() throws Exception {
		ICydeRexCloudService account = account(ICydeRexCloudService.class, "CydeRex", ICydeRexCloudService.ApiKey.class,
				"AKIASTANDINCYDEREX01", ICydeRexCloudService.SecretKey.class, "cyderexStandInSecret0123456789abcdefghij");
		List<CloudApplication> applications = account.getCloudApplicationListCallable().call();
		assertEquals(2, applications.size());
		CloudApplication prod = applications.get(0);
		Database db = prod.getDatabase();
		assertEquals(List.of("shop-prod", "shop-prod.localhost", EnvironmentStatus.Ready),
				List.of(prod.getName(), prod.getHostname(), prod.getStatus()));
		assertEquals(List.of("mysql", "8.0.35", "localhost", 3306, "shop", "shop", "shopPass1"),
				List.of(db.getDatabaseType(), db.getDatabaseVersion(), db.getPublicHost(), db.getJdbcPort(),
						db.getDatabaseName(), db.getUsername(), db.getPassword()));
		assertTrue(prod.canClearDatabase());
		assertFalse(prod.isFreeApplication());

		CloudApplication test = applications.get(1);
		assertEquals("shop-test", test.getName());
		assertNull(test.getDatabase().getDatabaseName());
		assertFalse(test.canClearDatabase());
	}

	@Test
	void freeApplicationRestartsAndClearsItsDatabase() throws Exception {
		CloudCore core = CloudCore.getDefault();
		for (ICloudService service : core.getCloudServices().getCloudServiceList()) {
			if (service.getName().equals(CloudCore.FREE_CYDEREX_CLOUD_ACCOUNT_NAME)) {
				core.deleteCloudService(service);
			}
		}
		// the keys that the CRM stand-in hands out are those of the AWS stand-in's free account
		ICydeRexCloudService account = core.createCydeRexCloudFreeAccount("free@example.com", "FREE-0001");
		try {
			CloudApplication app = Iterables.getOnlyElement(account.getCloudApplicationListCallable().call());
			assertTrue(app.isFreeApplication());

			assertTrue(app.canRestartApplicationServer());
			app.restartApplicationServer();
			CloudApplication restarting = Iterables.getOnlyElement(account.getCloudApplicationListCallable().call());
			assertEquals(EnvironmentStatus.Updating, restarting.getStatus());
			assertFalse(restarting.canRestartApplicationServer());
			for (int i = 0; i < 100 && restarting.getStatus() == EnvironmentStatus.Updating; i++) {
				Thread.sleep(200);
				restarting = Iterables.getOnlyElement(account.getCloudApplicationListCallable().call());
			}
			assertTrue(restarting.canRestartApplicationServer());

			try (Connection connection = connect(app.getDatabase()); Statement statement = connection.createStatement()) {
				statement.execute("CREATE TABLE parent (id INT PRIMARY KEY) ENGINE=InnoDB");
				statement.execute("CREATE TABLE `odd``name` (id INT, parent INT, FOREIGN KEY (parent) "
						+ "REFERENCES parent (id)) ENGINE=InnoDB");
				statement.execute("INSERT INTO parent VALUES (1)");
				statement.execute("INSERT INTO `odd``name` VALUES (1, 1)");
			}
			assertTrue(app.canClearDatabase());
			app.clearDatabase();
			try (Connection connection = connect(app.getDatabase()); Statement statement = connection.createStatement();
					ResultSet tables = statement.executeQuery("SHOW TABLES")) {
				assertFalse(tables.next());
			}
		} finally {
			core.deleteCloudService(account);
			// the stand-in's tables again, for the tests that follow
			File setup = new File(new File(System.getProperty("com.cyderex.stubs.aws.data")).getParentFile(),
					"aws-setup.sql");
			assertEquals(0, new ProcessBuilder("mariadb").inheritIO().redirectInput(setup).start().waitFor());
		}
	}

	private static IAmazonElasticBeanstalkService beanstalk(String accessKeyId, String secretAccessKey) {
		return account(IAmazonElasticBeanstalkService.class, "Beanstalk", IAmazonElasticBeanstalkService.AccessKeyId.class,
				accessKeyId, IAmazonElasticBeanstalkService.SecretAccessKey.class, secretAccessKey);
	}

	private static <T extends ICloudService> T account(Class<T> type, String name,
			Class<? extends IModelProperty> key, String keyValue,
			Class<? extends IModelProperty> secret, String secretValue) {
		IModelDocument doc = new ModelReader().newDocument(type, CloudMetaModel.INSTANCE);
		IModelUpdateSession session = doc.startUpdate();
		session.setProperty(doc.getRootElement(), ICloudService.Name.class, name);
		session.setProperty(doc.getRootElement(), key, keyValue);
		session.setProperty(doc.getRootElement(), secret, secretValue);
		doc.endUpdate();
		return type.cast(doc.getRootElement());
	}

	private static Connection connect(Database db) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("user", db.getUsername());
		properties.setProperty("password", db.getPassword());
		return new org.mariadb.jdbc.Driver().connect("jdbc:mariadb://" + db.getPublicHost() + ":" + db.getJdbcPort()
				+ "/" + db.getDatabaseName(), properties);
	}

}
