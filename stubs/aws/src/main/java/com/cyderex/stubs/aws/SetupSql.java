/*
 * Part of the stand-in of the AWS cloud (stubs/aws), which replaces the Amazon Elastic Beanstalk and
 * Amazon RDS endpoints for this project's tests and workbench. This class writes the MariaDB script that
 * makes the RDS DB instances of the data file real on this machine: for each instance with a DBName, the
 * database (dropped and made anew, with two tables and a few rows) and its master user, who may use it
 * from localhost. stubs/aws/start.sh pipes it into the mariadb client.
 */
package com.cyderex.stubs.aws;

import com.google.gson.JsonObject;

final class SetupSql {

	private static final String TABLES = """
			CREATE TABLE customer (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100) NOT NULL, email VARCHAR(100));
			CREATE TABLE purchase (id INT AUTO_INCREMENT PRIMARY KEY, customer_id INT NOT NULL, item VARCHAR(100) NOT NULL,
			  FOREIGN KEY (customer_id) REFERENCES customer (id));
			INSERT INTO customer (name, email) VALUES ('Ada', 'ada@example.com'), ('Grace', 'grace@example.com');
			INSERT INTO purchase (customer_id, item) VALUES (1, 'keyboard'), (2, 'monitor'), (2, 'cable');
			""";

	static String of(JsonObject data) {
		StringBuilder sql = new StringBuilder("-- MariaDB setup of the AWS stand-in's DB instances, written from its data file\n");
		for (JsonObject account : AwsStandIn.list(data, "accounts")) {
			for (JsonObject db : AwsStandIn.list(account, "dbInstances")) {
				String name = AwsStandIn.str(db, "dbName", null);
				if (name == null) {
					continue;
				}
				name = identifier(name);
				sql.append("DROP DATABASE IF EXISTS `").append(name).append("`;\n");
				sql.append("CREATE DATABASE `").append(name).append("` CHARACTER SET utf8mb4;\n");
				String user = AwsStandIn.str(db, "masterUsername", null);
				String password = AwsStandIn.str(db, "masterPassword", null);
				if (user != null && password != null) {
					for (String host : new String[] { "localhost", "%" }) {
						String grantee = "'" + identifier(user) + "'@'" + host + "'";
						sql.append("CREATE USER IF NOT EXISTS ").append(grantee).append(";\n");
						sql.append("ALTER USER ").append(grantee).append(" IDENTIFIED BY '")
								.append(password.replace("\\", "\\\\").replace("'", "''")).append("';\n");
						sql.append("GRANT ALL PRIVILEGES ON `").append(name).append("`.* TO ").append(grantee).append(";\n");
					}
				}
				sql.append("USE `").append(name).append("`;\n").append(TABLES);
			}
		}
		return sql.toString();
	}

	/** Database and user names of the data file are plain words, so they need no quoting in the script. */
	private static String identifier(String name) {
		if (!name.matches("[A-Za-z0-9_]{1,64}")) {
			throw new IllegalArgumentException("not a plain name (letters, digits, _): " + name);
		}
		return name;
	}

	private SetupSql() {
	}
}
