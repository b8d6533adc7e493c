package com.cyderex.cloud;

/**
 * The MySQL-compatible database of a {@link CloudApplication}, as its environment's RDS settings and
 * DB instance describe it. Every value is null when the application has no database.
 */
public final class Database {

	private final String databaseType;

	private final String databaseVersion;

	private final String publicHost;

	private final Integer jdbcPort;

	private final String databaseName;

	private final String username;

	private final String password;

	public Database(String databaseType, String databaseVersion, String publicHost, Integer jdbcPort,
			String databaseName, String username, String password) {
		this.databaseType = databaseType;
		this.databaseVersion = databaseVersion;
		this.publicHost = publicHost;
		this.jdbcPort = jdbcPort;
		this.databaseName = databaseName;
		this.username = username;
		this.password = password;
	}

	/**
	 * The DB instance's engine, e.g. mysql or mariadb.
	 */
	public String getDatabaseType() {
		return databaseType;
	}

	public String getDatabaseVersion() {
		return databaseVersion;
	}

	public String getPublicHost() {
		return publicHost;
	}

	public Integer getJdbcPort() {
		return jdbcPort;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

}
