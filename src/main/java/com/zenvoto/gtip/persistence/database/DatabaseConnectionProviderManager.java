/*
 * Registry of Hibernate connection providers keyed by configuration name, held in static fields
 * shared across the class loader. initGtipConnection runs until it succeeds once. It builds
 * providers from a Proxool file, else a Druid file, else a JNDI name, registers them and chooses a
 * default name. registerProvider keeps the first provider for each name and notifies every
 * listener added so far, autowiring each one by name when an application context is available.
 */
package com.zenvoto.gtip.persistence.database;

import com.zenvoto.gtip.component.ApplicationContextManager;
import com.zenvoto.gtip.component.order.MainOrderable;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.persistence.database.druid.DruidConnectionProvider;
import com.zenvoto.gtip.persistence.database.jndi.JndiConnectionProvider;
import com.zenvoto.gtip.persistence.database.proxool.ProxoolConnectionProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.connection.ConnectionProvider;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.util.StringUtils;

public class DatabaseConnectionProviderManager implements MainOrderable {

	private static final Log logger = LogFactory.getLog(DatabaseConnectionProviderManager.class);

	// connection provider listeners
	private static List<ConnectionProviderListener> connectionProviderListenerList = new ArrayList<ConnectionProviderListener>();

	// <configName, ConnectionProvider>
	private static Map<String, ConnectionProvider> inlineProviderMap = new HashMap<String, ConnectionProvider>();

	/**
	 * Null until initialisation succeeds; then it holds the configured alias or the first name in
	 * iteration order.
	 */
	private static String defaultConfigName;

	/**
	 * Set only after at least one provider was registered, so a setup that finds no source can be
	 * retried.
	 */
	private static boolean inited = false;

	public static void addConnectionProviderListener(ConnectionProviderListener connectionProviderListener) {
		// Duplicates by equals are ignored; a listener hears only about registrations made after
		// it is added.
		if (!connectionProviderListenerList.contains(connectionProviderListener)) {
			connectionProviderListenerList.add(connectionProviderListener);
		}
	}

	public static boolean isInited() {
		return inited;
	}

	public static void initGtipConnection(DatabaseConnection databaseConnection) {
		if (inited) {
			return;
		}

		String proxoolFile = databaseConnection.getProxoolFile();
		String druidFile = databaseConnection.getDruidFile();
		// Because the comparator always returns -1, each newly put key sorts before all existing
		// ones, so iteration runs in reverse of the order entries were put.
		Map<String, ConnectionProvider> providerMap = new TreeMap<String, ConnectionProvider>(
				new Comparator<String>() {
					// never treats keys as equal, so every entry is kept
					@Override
					public int compare(String o1, String o2) {
						return -1;
					}
				});
		// Only one source is used: a Proxool file wins over a Druid file, which wins over a JNDI
		// name.
		if (StringUtils.hasText(proxoolFile)) {
			providerMap.putAll(ProxoolConnectionProvider.initProxoolConnectionProvider(databaseConnection));
		} else if (StringUtils.hasText(druidFile)) {
			providerMap.putAll(DruidConnectionProvider.initDruidDatabaseConnection(databaseConnection));
		} else {
			String jndiName = databaseConnection.getJndiName();
			if (StringUtils.hasText(jndiName)) {
				providerMap.putAll(JndiConnectionProvider.initJndiDatabaseConnection(databaseConnection));
			}
		}

		// With no source, the manager stays uninitialised and the default name stays null, so
		// DatabaseConnectionProvider.configure without a name throws.
		if (providerMap.isEmpty()) {
			logger.error("无proxool配置文件,也无jndi配置,不能初始化默认连接");
			return;
		}

		for (Map.Entry<String, ConnectionProvider> e : providerMap.entrySet()) {
			// A name that is already registered, for example by an earlier Hibernate configure,
			// keeps its existing provider and notifies no one.
			registerProvider(e.getKey(), e.getValue());
		}

		String alias = databaseConnection.getAlias();
		if (StringUtils.hasText(alias)) {
			// The alias is used as given; getDefaultConnectionProvider returns null if no provider
			// has that name.
			defaultConfigName = alias;
		} else {
			// Falls back to the first key in iteration order, which is the entry that was put
			// last.
			defaultConfigName = providerMap.keySet().iterator().next();
		}

		inited = true;
	}

	public static ConnectionProvider getProvider(String configName) {
		return inlineProviderMap.get(configName);
	}

	public static void registerProvider(String configName, ConnectionProvider connectionProvider) {
		if (!inlineProviderMap.containsKey(configName)) {
			inlineProviderMap.put(configName, connectionProvider);
			for (ConnectionProviderListener connectionProviderListener : connectionProviderListenerList) {
				if (ApplicationContextManager.isApplicationContextInjected()) {
					ApplicationContext context = ApplicationContextManager.getApplicationContext();
					// Listeners are autowired by name before every event, without dependency
					// checking; before a context is injected, they are notified without
					// autowiring.
					context.getAutowireCapableBeanFactory()
							.autowireBeanProperties(connectionProviderListener,
									AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, false);
				}
				connectionProviderListener.handle(new ConnectionProviderEvent(connectionProvider));
			}
		}
	}

	public static boolean isDefaultConnectionProvider(ConnectionProvider connectionProvider) {
		ConnectionProvider defaultProvider = getDefaultConnectionProvider();
		// Throws NullPointerException for a null argument; returns false when no default provider
		// exists.
		return connectionProvider.equals(defaultProvider);
	}

	public static boolean containsProvider(String configName) {
		return inlineProviderMap.containsKey(configName);
	}

	public static ConnectionProvider getDefaultConnectionProvider() {
		if (defaultConfigName == null) {
			return null;
		}

		return getProvider(defaultConfigName);
	}

	public static String getDefaultConfigName() {
		return defaultConfigName;
	}

	@Override
	public List<OrderInfor> orderInfor() {
		return OrderInforHelper.getSingletonListOrderInfor(this);
	}

	@Override
	public int getOrder() {
		return 300;
	}
}
