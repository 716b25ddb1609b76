/*
 * A process-wide static slot holding one DatabaseConnection; it must be set before any reader uses
 * it, and each call replaces the value for all readers.
 */
package com.zenvoto.gtip.persistence.database.proxool;

import com.zenvoto.gtip.persistence.database.DatabaseConnection;

/**
 * 连接池配置的共享数据库连接信息：连接池配置中未给出的驱动、url、用户名、密码取自此处
 *
 */
public class ConfiguratorHelper {

	private static DatabaseConnection databaseConnection;

	public static void setDatabaseConnection(DatabaseConnection databaseConnection) {
		ConfiguratorHelper.databaseConnection = databaseConnection;
	}

	public static DatabaseConnection getDatabaseConnection() {
		return databaseConnection;
	}
}
