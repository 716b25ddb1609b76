/*
 * Hibernate interceptor that GtipHibernateInterceptor calls for the entity class, or the
 * implementations of the interface, that supportedEntity returns.
 */
package com.zenvoto.gtip.persistence.hibernate;

import com.zenvoto.gtip.persistence.domain.Entityable;

import org.hibernate.Interceptor;

public interface GtipHibernateResourcedInterceptor extends Interceptor {

	Class<? extends Entityable> supportedEntity();

}
