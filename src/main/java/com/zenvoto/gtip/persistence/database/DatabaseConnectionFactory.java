/*
 * Builds the DatabaseConnection bean from the config.sql.* keys of the injected ConfigLoader. The
 * bean is created on the first call and the cached instance is returned afterwards; Spring then
 * runs its afterPropertiesSet.
 */
package com.zenvoto.gtip.persistence.database;

import com.zenvoto.gtip.component.ConfigLoader;

import javax.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * 根据配置信息创建数据库连接信息
 */
@Component
public class DatabaseConnectionFactory {

	/**
	 * Null until the first call, then reused for every later call on this factory.
	 */
	private DatabaseConnection databaseConnection;

	private ConfigLoader configLoader;

	@Resource
	public void setConfigLoader(ConfigLoader configLoader) {
		this.configLoader = configLoader;
	}

	@Bean(name = "databaseConnection")
	public DatabaseConnection getDatabaseConnectionInstance() {
		if (databaseConnection == null) {
			// Throws IllegalArgumentException when no ConfigLoader was injected.
			Assert.notNull(configLoader, "数据库配置信息不存在");

			databaseConnection = new DatabaseConnection();

			databaseConnection.setDirectory(configLoader.getValue("config.sql.backup.directory"));
			databaseConnection.setUsername(configLoader.getValue("config.sql.username"));
			databaseConnection.setPassword(configLoader.getValue("config.sql.password"));
			// Boolean.valueOf is true only for "true" in any letter case; a missing key gives
			// false.
			databaseConnection.setDecrypt(Boolean.valueOf(configLoader.getValue("config.sql.decrypt")));
			databaseConnection.setDatabaseName(configLoader.getValue("config.sql.databaseName"));
			databaseConnection.setOracleTns(configLoader.getValue("config.sql.oracleTns"));
			databaseConnection.setHost(configLoader.getValue("config.sql.host"));
			// The port key must hold an integer; a missing or non-numeric value throws
			// NumberFormatException and aborts bean creation.
			databaseConnection.setPort(Integer.valueOf(configLoader.getValue("config.sql.port")));
			databaseConnection.setDatabaseType(configLoader.getValue("config.sql.databaseType"));
			databaseConnection.setTables(configLoader.getValue("config.sql.backup.tables"));
			databaseConnection.setDriverClass(configLoader.getValue("config.sql.driverClass"));
			databaseConnection.setProxoolFile(configLoader.getValue("config.sql.proxoolFile"));
			databaseConnection.setDruidFile(configLoader.getValue("config.sql.druidFile"));
			// May be blank, in which case DatabaseConnection builds the URL from host, port and
			// name.
			databaseConnection.setUrl(configLoader.getValue("config.sql.url"));
			databaseConnection.setAlias(configLoader.getValue("config.sql.alias"));
			databaseConnection.setJndiName(configLoader.getValue("config.sql.jndi"));
		}
		return databaseConnection;
	}
}
