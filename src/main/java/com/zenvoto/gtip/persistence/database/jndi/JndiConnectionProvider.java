/*
 * Creates a Hibernate DatasourceConnectionProvider for a container data source found by JNDI name
 * and returns it in a one-entry map keyed by that name.
 */
package com.zenvoto.gtip.persistence.database.jndi;

import com.zenvoto.gtip.persistence.database.DatabaseConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.hibernate.cfg.Environment;
import org.hibernate.connection.ConnectionProvider;
import org.hibernate.connection.DatasourceConnectionProvider;

/**
 * 基于容器JNDI数据源的ConnectionProvider
 *
 */
public class JndiConnectionProvider extends DatasourceConnectionProvider {

	/**
	 * 按JNDI名称创建连接
	 *
	 * @param databaseConnection 数据库连接信息
	 * @return JNDI名称->ConnectionProvider
	 */
	public static Map<String, ConnectionProvider> initJndiDatabaseConnection(DatabaseConnection databaseConnection) {
		Properties props = new Properties();
		// Environment.DATASOURCE is the Hibernate setting that configure reads to perform the JNDI
		// lookup, so lookup errors surface in this call.
		props.setProperty(Environment.DATASOURCE, databaseConnection.getJndiName());
		JndiConnectionProvider provider = new JndiConnectionProvider();
		provider.configure(props);
		Map<String, ConnectionProvider> providerMap = new HashMap<String, ConnectionProvider>();
		providerMap.put(databaseConnection.getJndiName(), provider);
		return providerMap;
	}
}
