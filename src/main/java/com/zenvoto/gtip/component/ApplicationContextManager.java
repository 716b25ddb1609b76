/*
 * Holds the Spring application context in a static field so code outside bean injection can look
 * up beans. Spring calls setApplicationContext once the context is built. The type-based lookup
 * needs that call to have happened first, while the name-based lookup returns null before it.
 */
package com.zenvoto.gtip.component;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * spring上下文的静态持有者，上下文建立时由spring注入
 *
 */
@Component
public class ApplicationContextManager implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// The field is static, so each instance Spring hands a context to overwrites the same
		// holder, and the last context injected wins.
		ApplicationContextManager.applicationContext = applicationContext;
	}

	/**
	 * spring上下文是否已注入
	 *
	 * @return 已注入时为true
	 */
	public static boolean isApplicationContextInjected() {
		return applicationContext != null;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * 按类型获取上下文中的bean
	 *
	 * @param clazz bean类型
	 * @return bean
	 */
	public static <T> T getContextBean(Class<T> clazz) {
		// There is no null guard here: calling this before injection throws NullPointerException,
		// and an unresolvable type surfaces as the exception getBean throws.
		return applicationContext.getBean(clazz);
	}

	/**
	 * 按名称获取上下文中的bean
	 *
	 * @param beanName bean名称
	 * @param clazz    bean类型
	 * @return bean，不存在时为null
	 */
	public static <T> T getContextBean(String beanName, Class<T> clazz) {
		// containsBean is checked first, so an unknown name gives null rather than an exception.
		if (applicationContext == null || !applicationContext.containsBean(beanName)) {
			return null;
		}
		try {
			return applicationContext.getBean(beanName, clazz);
		} catch (NoSuchBeanDefinitionException e) {
			return null;
		}
	}
}
