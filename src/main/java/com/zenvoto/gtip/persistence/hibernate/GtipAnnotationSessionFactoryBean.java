/*
 * Spring factory bean for the Hibernate SessionFactory: it registers every @Entity class the class
 * finder discovers, sets SQL logging from the devmode config value, and after building publishes
 * the factory through SessionFactoryHolder so domain objects can reach it statically.
 */
package com.zenvoto.gtip.persistence.hibernate;

import com.zenvoto.gtip.component.ConfigLoader;
import com.zenvoto.gtip.component.GtipClassFinder;
import com.zenvoto.gtip.component.order.MainOrderable;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.persistence.database.DatabaseConnection;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.Entity;

import org.hibernate.HibernateException;
import org.hibernate.cfg.Configuration;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

public class GtipAnnotationSessionFactoryBean extends LocalSessionFactoryBean
		implements MainOrderable {

	private GtipClassFinder gtipClassFinder;

	private ConfigLoader configLoader;

	@SuppressWarnings("unused")
	@Resource
	public void setDatabaseConnection(DatabaseConnection databaseConnection) {
	}

	@Resource
	public void setGtipClassFinder(GtipClassFinder gtipClassFinder) {
		this.gtipClassFinder = gtipClassFinder;
	}

	@Resource
	public void setConfigLoader(ConfigLoader configLoader) {
		this.configLoader = configLoader;
	}

	@Override
	protected void postProcessConfiguration(Configuration config) throws HibernateException {
		List<Class> classList;
		if (gtipClassFinder == null) {
			classList = new ArrayList<Class>();
		} else {
			classList = gtipClassFinder.getClassFinder().findAnnotatedClasses(Entity.class);
		}
		for (Class<?> clazz : classList) {
			config.addAnnotatedClass(clazz);
		}

		// A missing config loader counts as false, and any value other than "true" in any letter
		// case, including null, turns SQL output off.
		String devmode = configLoader == null ? "false" : configLoader.getValue("config.devmode");
		if ("true".equalsIgnoreCase(devmode)) {
			config.setProperty("hibernate.show_sql", "true");
			config.setProperty("hibernate.format_sql", "true");
		} else {
			config.setProperty("hibernate.show_sql", "false");
			config.setProperty("hibernate.format_sql", "false");
		}
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Must run first, since getSessionFactory has nothing until the superclass has built the
		// factory; the holder is set before its factory is pushed into BaseDomain.
		super.afterPropertiesSet();

		SessionFactoryHolder.setStaticSessionFactory(getSessionFactory());
		SessionFactoryHolder.injectDomainStaticSessionFactory();
	}

	public List<OrderInfor> orderInfor() {
		return OrderInforHelper.getSingletonListOrderInfor(this);
	}

	public int getOrder() {
		return 500;
	}
}
