/*
 * Builds a Druid pooled data source from a properties file on the context class loader and
 * installs it in a Hibernate DatasourceConnectionProvider. The settings in the file take
 * precedence, and the connection details fill only the gaps. The result is a one-entry map from
 * pool name to provider, and close shuts the pool down.
 */
package com.zenvoto.gtip.persistence.database.druid;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.zenvoto.gtip.persistence.database.DatabaseConnection;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.hibernate.HibernateException;
import org.hibernate.connection.ConnectionProvider;
import org.hibernate.connection.DatasourceConnectionProvider;
import org.springframework.util.StringUtils;

/**
 * 基于druid连接池的ConnectionProvider
 * <p>
 * druid配置文件(classpath)为druid的properties配置，name为连接别名；
 * 未给出的url、driverClassName、username、password取自数据库连接信息
 */
public class DruidConnectionProvider extends DatasourceConnectionProvider {

	/**
	 * Casts the inherited data source to DruidDataSource, so it relies on a provider built by
	 * initDruidDatabaseConnection.
	 */
	@Override
	public void close() {
		((DruidDataSource) getDataSource()).close();
	}

	/**
	 * 按druid配置文件创建连接池
	 *
	 * @param databaseConnection 数据库连接信息
	 * @return 别名->ConnectionProvider
	 */
	public static Map<String, ConnectionProvider> initDruidDatabaseConnection(DatabaseConnection databaseConnection) {
		// A missing resource fails with IllegalArgumentException before the try, so it is not
		// wrapped in HibernateException.
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(databaseConnection.getDruidFile());
		if (is == null) {
			throw new IllegalArgumentException("druid配置文件不存在:" + databaseConnection.getDruidFile());
		}
		try {
			Properties properties = new Properties();
			properties.load(is);
			// setDefault fills a key only when the file leaves it absent or blank.
			setDefault(properties, DruidDataSourceFactory.PROP_URL, databaseConnection.getUrl());
			setDefault(properties, DruidDataSourceFactory.PROP_DRIVERCLASSNAME, databaseConnection.getDriverClass());
			setDefault(properties, DruidDataSourceFactory.PROP_USERNAME, databaseConnection.getUsername());
			setDefault(properties, DruidDataSourceFactory.PROP_PASSWORD, databaseConnection.getRealPassword());
			// The pool name falls back to the alias, or to "druid" when the alias has no text.
			setDefault(properties, DruidDataSourceFactory.PROP_NAME, StringUtils.hasText(databaseConnection.getAlias()) ? databaseConnection.getAlias() : "druid");

			DruidConnectionProvider provider = new DruidConnectionProvider();
			provider.setDataSource(DruidDataSourceFactory.createDataSource(properties));
			Map<String, ConnectionProvider> providerMap = new HashMap<String, ConnectionProvider>();
			// The key is read back from the properties, so a name set in the file wins over the
			// alias.
			providerMap.put(properties.getProperty(DruidDataSourceFactory.PROP_NAME), provider);
			return providerMap;
		} catch (Exception e) {
			// Any failure while loading the file or creating the pool is rethrown as
			// HibernateException, and the finally block still closes the stream.
			throw new HibernateException("初始化druid连接池失败:" + databaseConnection.getDruidFile(), e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	private static void setDefault(Properties properties, String key, String value) {
		// Example: if the file has a blank username and the connection supplies one, the
		// connection's value is used; a null connection value leaves the key as it was.
		if (!StringUtils.hasText(properties.getProperty(key)) && value != null) {
			properties.setProperty(key, value);
		}
	}
}
