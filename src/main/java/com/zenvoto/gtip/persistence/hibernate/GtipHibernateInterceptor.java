/*
 * Global Hibernate interceptor that autowires freshly loaded entities from the Spring context and
 * fans save, dirty-flush and delete events out to GtipHibernateResourcedInterceptor
 * implementations. At startup it instantiates each implementation the class finder reports and
 * indexes them by entity class, expanding interface targets to their subclasses. Each event then
 * looks up the entity's real class in that index and calls the matching interceptors in the order
 * they were registered.
 */
package com.zenvoto.gtip.persistence.hibernate;

import com.zenvoto.gtip.component.ApplicationContextManager;
import com.zenvoto.gtip.component.GtipClassFinder;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.util.ClassUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;

@Component("gtipHibernateInterceptor")
public class GtipHibernateInterceptor extends EmptyInterceptor {

	/**
	 * Entity class to the resourced interceptors for it; filled in
	 * initAllHibernateResourcedInterceptor and only read by the event methods.
	 */
	private Map<Class<? extends Entityable>, List<GtipHibernateResourcedInterceptor>> resourcedInterceptorMap;

	private GtipClassFinder gtipClassFinder;

	public GtipHibernateInterceptor() {
		resourcedInterceptorMap = new HashMap<Class<? extends Entityable>, List<GtipHibernateResourcedInterceptor>>();
	}

	@Resource
	public void setGtipClassFinder(GtipClassFinder gtipClassFinder) {
		this.gtipClassFinder = gtipClassFinder;
	}

	/**
	 * Runs after injection, so the class finder is set if the container supplied one; without it
	 * no resourced interceptor is registered.
	 */
	@PostConstruct
	public void initAllHibernateResourcedInterceptor() {
		List<GtipHibernateResourcedInterceptor> gtipHibernateResourcedInterceptorList;
		if (gtipClassFinder == null) {
			gtipHibernateResourcedInterceptorList = Collections.emptyList();
		} else {
			gtipHibernateResourcedInterceptorList = ClassUtils.initializeClass(gtipClassFinder.findSubClass(GtipHibernateResourcedInterceptor.class));
		}
		for (GtipHibernateResourcedInterceptor hibernateInterceptor : gtipHibernateResourcedInterceptorList) {
			Class<? extends Entityable> clazz = hibernateInterceptor.supportedEntity();
			List<Class<? extends Entityable>> clazzList = new ArrayList<Class<? extends Entityable>>();
			// An interface target fans out to each class the finder reports as its subclass, so
			// one interceptor for an interface lands in the list of every implementing class.
			if (clazz.isInterface()) {
				clazzList.addAll(gtipClassFinder.findSubClass(clazz));
			} else {
				clazzList.add(clazz);
			}
			for (Class<? extends Entityable> cls : clazzList) {
				// Lists are created on first use and appended to, so several interceptors for one
				// class all run, in discovery order.
				if (!resourcedInterceptorMap.containsKey(cls)) {
					List<GtipHibernateResourcedInterceptor> hibernateResourcedInterceptorList = new ArrayList<GtipHibernateResourcedInterceptor>();
					resourcedInterceptorMap.put(cls, hibernateResourcedInterceptorList);
				}
				resourcedInterceptorMap.get(cls).add(hibernateInterceptor);
			}
		}
	}

	/**
	 * 为载入的实体注入与其属性同名的bean，如OperationLog的logCategoryLoader
	 */
	@Override
	public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
		// Before the context is injected, loaded entities are left as they are. AUTOWIRE_BY_NAME
		// fills a property only when a bean of the same name exists, and the false flag turns off
		// the dependency check so unmatched properties are not an error.
		if (ApplicationContextManager.isApplicationContextInjected()) {
			ApplicationContextManager.getApplicationContext().getAutowireCapableBeanFactory()
					.autowireBeanProperties(entity, AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, false);
		}
		// False tells Hibernate the state array was not changed.
		return false;
	}

	@Override
	public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
		super.onSave(entity, id, state, propertyNames, types);

		Class<? extends Entityable> clazz = (Class<? extends Entityable>) ClassUtils.findRealClass(entity);
		if (clazz == null) {
			return false;
		}
		// Lookup is by exact class, so a subclass of a registered concrete class gets no
		// interceptors unless it is registered itself. The delegates' return values are not used.
		List<GtipHibernateResourcedInterceptor> resourcedInterceptorList = resourcedInterceptorMap.get(clazz);
		if (resourcedInterceptorList != null) {
			for (GtipHibernateResourcedInterceptor interceptor : resourcedInterceptorList) {
				interceptor.onSave(entity, id, state, propertyNames, types);
			}
		}
		return false;
	}

	@Override
	public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
		super.onFlushDirty(entity, id, currentState, previousState, propertyNames, types);

		Class<? extends Entityable> clazz = (Class<? extends Entityable>) ClassUtils.findRealClass(entity);
		if (clazz == null) {
			return false;
		}
		List<GtipHibernateResourcedInterceptor> resourcedInterceptorList = resourcedInterceptorMap.get(clazz);
		if (resourcedInterceptorList != null) {
			for (GtipHibernateResourcedInterceptor interceptor : resourcedInterceptorList) {
				interceptor.onFlushDirty(entity, id, currentState, previousState, propertyNames, types);
			}
		}
		return false;
	}

	@Override
	public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
		super.onDelete(entity, id, state, propertyNames, types);

		Class<? extends Entityable> clazz = (Class<? extends Entityable>) ClassUtils.findRealClass(entity);
		if (clazz == null) {
			return;
		}
		List<GtipHibernateResourcedInterceptor> resourcedInterceptorList = resourcedInterceptorMap.get(clazz);
		if (resourcedInterceptorList != null) {
			for (GtipHibernateResourcedInterceptor interceptor : resourcedInterceptorList) {
				interceptor.onDelete(entity, id, state, propertyNames, types);
			}
		}
	}

}
