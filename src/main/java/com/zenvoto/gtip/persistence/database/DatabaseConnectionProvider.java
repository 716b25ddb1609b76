/*
 * Hibernate ConnectionProvider that picks a shared delegate by name and forwards every call to it.
 * configure takes the name from the JNDI datasource property, else from the Proxool alias, else
 * from the manager's default. It registers a new JNDI or Proxool provider the first time a name is
 * seen, so Hibernate configurations using the same name share one provider.
 */
package com.zenvoto.gtip.persistence.database;

import com.zenvoto.gtip.persistence.database.jndi.JndiConnectionProvider;
import com.zenvoto.gtip.persistence.database.proxool.ProxoolConnectionProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.cfg.Environment;
import org.hibernate.connection.ConnectionProvider;
import org.springframework.util.StringUtils;

/**
 * @see DatabaseConnectionProviderManager
 */
public class DatabaseConnectionProvider implements ConnectionProvider {

	private static final Log logger = LogFactory.getLog(DatabaseConnectionProvider.class);

	private String configName;

	private ConnectionProvider connectionProvider;

	public void configure(Properties props) throws HibernateException {
		String jndiName = (String) props.get(Environment.DATASOURCE);
		if (StringUtils.hasText(jndiName)) {
			configName = jndiName;
			// Only the first configuration for a name builds and registers a provider; later ones
			// reuse it without configuring their own.
			if (!DatabaseConnectionProviderManager.containsProvider(jndiName)) {
				connectionProvider = new JndiConnectionProvider();
				connectionProvider.configure(props);
				DatabaseConnectionProviderManager.registerProvider(jndiName, connectionProvider);
			}
			// Returning here means a JNDI datasource always takes precedence over a Proxool alias.
			connectionProvider = DatabaseConnectionProviderManager.getProvider(configName);
			return;
		}

		String proxoolAlias = (String) props.get(Environment.PROXOOL_POOL_ALIAS);
		if (StringUtils.hasText(proxoolAlias)) {
			configName = proxoolAlias;
			if (!DatabaseConnectionProviderManager.containsProvider(proxoolAlias)) {
				connectionProvider = new ProxoolConnectionProvider();
				connectionProvider.configure(props);
				DatabaseConnectionProviderManager.registerProvider(proxoolAlias, connectionProvider);
			}

		}

		// 未指定连接时使用默认连接
		if (!StringUtils.hasText(configName)) {
			// Reached only when neither property is set; a default name exists only after
			// initGtipConnection has registered providers.
			configName = DatabaseConnectionProviderManager.getDefaultConfigName();
			if (configName == null) {
				throw new RuntimeException("没有默认连接信息");
			}
		}

		connectionProvider = DatabaseConnectionProviderManager.getProvider(configName);
	}

	@Override
	public Connection getConnection() throws SQLException {
		// configure must run first; until then the delegate is null.
		return connectionProvider.getConnection();
	}

	@Override
	public void closeConnection(Connection conn) throws SQLException {
		connectionProvider.closeConnection(conn);
	}

	@Override
	public void close() throws HibernateException {
		connectionProvider.close();
	}

	@Override
	public boolean supportsAggressiveRelease() {
		return connectionProvider.supportsAggressiveRelease();
	}

}
