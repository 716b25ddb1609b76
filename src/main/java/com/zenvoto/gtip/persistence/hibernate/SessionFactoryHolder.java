/*
 * Keeps the built SessionFactory in a static field for code without injection and on request
 * copies it into BaseDomain; set it before injecting, or BaseDomain receives null.
 */
package com.zenvoto.gtip.persistence.hibernate;

import com.zenvoto.gtip.persistence.domain.BaseDomain;

import org.hibernate.SessionFactory;

public class SessionFactoryHolder {

	private static SessionFactory sessionFactory;

	public static void injectDomainStaticSessionFactory() {
		BaseDomain.setSessionFactory(sessionFactory);
	}

	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public static void setStaticSessionFactory(SessionFactory sessionFactory) {
		SessionFactoryHolder.sessionFactory = sessionFactory;
	}



}
