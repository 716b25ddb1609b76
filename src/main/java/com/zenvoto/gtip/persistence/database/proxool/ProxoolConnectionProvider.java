/*
 * Registers Proxool connection pools described by an XML file on the classpath, and gives
 * Hibernate one ConnectionProvider per pool alias. initProxoolConnectionProvider reads each
 * proxool element and takes the driver, URL, user and password from the DatabaseConnection
 * wherever the file leaves them blank. It then registers the pool and builds and configures a
 * provider for that alias. A provider keeps only its "proxool.alias" URL: DriverManager uses that
 * URL to hand out pooled connections, and close uses it to remove the pool. configure must run
 * before getConnection or close, because both read the URL it sets.
 */
package com.zenvoto.gtip.persistence.database.proxool;

import com.zenvoto.gtip.persistence.database.DatabaseConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.HibernateException;
import org.hibernate.cfg.Environment;
import org.hibernate.connection.ConnectionProvider;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.springframework.util.StringUtils;

/**
 * 基于proxool连接池的ConnectionProvider
 * <p>
 * proxool配置文件(classpath)的格式：
 * <pre>
 * &lt;proxool-config&gt;
 *   &lt;proxool&gt;
 *     &lt;alias&gt;gtip&lt;/alias&gt;
 *     &lt;driver-url&gt;可省略&lt;/driver-url&gt;
 *     &lt;driver-class&gt;可省略&lt;/driver-class&gt;
 *     &lt;driver-properties&gt;&lt;property name="user" value="可省略"/&gt;&lt;/driver-properties&gt;
 *     &lt;maximum-connection-count&gt;20&lt;/maximum-connection-count&gt;
 *   &lt;/proxool&gt;
 * &lt;/proxool-config&gt;
 * </pre>
 * 省略的驱动、url、用户名、密码取自数据库连接信息
 */
public class ProxoolConnectionProvider implements ConnectionProvider {

	/**
	 * Serves two purposes: it is the scheme of the pool URL, and it is the name prefix for pool
	 * settings passed to registerConnectionPool.
	 */
	private static final String PROXOOL_PREFIX = "proxool.";

	private String proxoolUrl;

	@Override
	public void configure(Properties props) throws HibernateException {
		String alias = props.getProperty(Environment.PROXOOL_POOL_ALIAS);
		if (!StringUtils.hasText(alias)) {
			throw new HibernateException("未指定proxool连接池别名:" + Environment.PROXOOL_POOL_ALIAS);
		}
		// Trimming means an alias of " gtip " gives the URL "proxool.gtip".
		proxoolUrl = PROXOOL_PREFIX + alias.trim();
	}

	@Override
	public Connection getConnection() throws SQLException {
		// This URL resolves only after the ProxoolDriver class has been loaded and the alias
		// registered, which initProxoolConnectionProvider does.
		return DriverManager.getConnection(proxoolUrl);
	}

	@Override
	public void closeConnection(Connection conn) throws SQLException {
		conn.close();
	}

	@Override
	public void close() throws HibernateException {
		try {
			// Stripping the prefix gets the alias back, so "proxool.gtip" gives "gtip"; any
			// failure is rethrown as a HibernateException.
			ProxoolFacade.removeConnectionPool(proxoolUrl.substring(PROXOOL_PREFIX.length()));
		} catch (Exception e) {
			throw new HibernateException("关闭proxool连接池失败:" + proxoolUrl, e);
		}
	}

	@Override
	public boolean supportsAggressiveRelease() {
		// Returning false tells Hibernate not to release connections after each statement.
		return false;
	}

	/**
	 * 按proxool配置文件注册所有连接池
	 *
	 * @param databaseConnection 数据库连接信息
	 * @return 别名->ConnectionProvider
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, ConnectionProvider> initProxoolConnectionProvider(DatabaseConnection databaseConnection) {
		Map<String, ConnectionProvider> providerMap = new HashMap<String, ConnectionProvider>();
		// The file is looked up on the context class loader, and a missing file fails at once
		// rather than yielding an empty map.
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(databaseConnection.getProxoolFile());
		if (is == null) {
			throw new IllegalArgumentException("proxool配置文件不存在:" + databaseConnection.getProxoolFile());
		}
		try {
			// Loading ProxoolDriver registers it with DriverManager, which lets proxool.* URLs
			// resolve in getConnection.
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
			Document document = new SAXReader().read(is);
			for (Element poolElement : (List<Element>) document.getRootElement().elements("proxool")) {
				String alias = poolElement.elementTextTrim("alias");
				// A blank or absent element falls back to the DatabaseConnection value; the same
				// applies to the URL on the next line.
				String driverClass = valueOrDefault(poolElement.elementTextTrim("driver-class"), databaseConnection.getDriverClass());
				String driverUrl = valueOrDefault(poolElement.elementTextTrim("driver-url"), databaseConnection.getUrl());
				Properties info = new Properties();
				for (Element element : (List<Element>) poolElement.elements()) {
					String name = element.getName();
					// Each property inside driver-properties becomes a plain JDBC property, such
					// as user or password.
					if ("driver-properties".equals(name)) {
						for (Element property : (List<Element>) element.elements("property")) {
							info.setProperty(property.attributeValue("name"), property.attributeValue("value"));
						}
					} else if (!"alias".equals(name) && !"driver-class".equals(name) && !"driver-url".equals(name)) {
						// Any other element becomes a pool setting, so maximum-connection-count 20
						// becomes proxool.maximum-connection-count=20.
						info.setProperty(PROXOOL_PREFIX + name, element.getTextTrim());
					}
				}
				// Values for user and password from the file take precedence; the
				// DatabaseConnection only fills them in when they are absent.
				if (!info.containsKey("user")) {
					info.setProperty("user", databaseConnection.getUsername());
				}
				if (!info.containsKey("password")) {
					info.setProperty("password", databaseConnection.getRealPassword());
				}
				Class.forName(driverClass);
				// The pool URL has the form proxool.alias:driverClass:driverUrl, and the alias
				// part is what getConnection later refers to.
				ProxoolFacade.registerConnectionPool(PROXOOL_PREFIX + alias + ":" + driverClass + ":" + driverUrl, info);

				// configure is reused here so this provider builds its URL the same way
				// Hibernate-configured ones do.
				Properties props = new Properties();
				props.setProperty(Environment.PROXOOL_POOL_ALIAS, alias);
				ProxoolConnectionProvider provider = new ProxoolConnectionProvider();
				provider.configure(props);
				// If an alias appears twice, the later entry replaces the earlier one in the map.
				providerMap.put(alias, provider);
			}
		} catch (Exception e) {
			// Any failure, whether XML parsing, a driver class or registration, is wrapped here;
			// pools registered before the failure are not removed.
			throw new RuntimeException("初始化proxool连接池失败:" + databaseConnection.getProxoolFile(), e);
		} finally {
			// The stream is closed on both success and failure.
			IOUtils.closeQuietly(is);
		}
		return providerMap;
	}

	private static String valueOrDefault(String value, String defaultValue) {
		// hasText treats null, empty and whitespace-only text as missing.
		return StringUtils.hasText(value) ? value : defaultValue;
	}
}
