/*
 * Spring context loader that also hands the servlet context to ServletContextHolder. It keeps the
 * context it configures so that restart can refresh it, and exposes itself through a static
 * accessor.
 */
package com.zenvoto.gtip.web.spring;

import com.zenvoto.gtip.component.exception.GtipAuthorizeException;
import com.zenvoto.gtip.web.ServletContextHolder;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;

/**
 * 加载spring上下文的<code>context-param.contextConfigLocation</code>启动器
 * 
 */
public class GtipContextLoaderListener extends ContextLoaderListener {

	private ConfigurableWebApplicationContext applicationContext;

	@Override
	protected void customizeContext(ServletContext servletContext, ConfigurableWebApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
		super.customizeContext(servletContext, applicationContext);
		ServletContextHolder.setServletContext(servletContext);
	}

	private static GtipContextLoaderListener listener = null;

	public static GtipContextLoaderListener get() {
		return listener;
	}

	/**
	 * Refreshes the kept context only if it is no longer active.
	 */
	public void restart() {
		if (!this.applicationContext.isActive()) {
			this.applicationContext.refresh();
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// Set before loading starts, so get already returns this listener while the context is
		// being created.
		listener = this;
		super.contextInitialized(event);
	}

	@Override
	protected WebApplicationContext createWebApplicationContext(ServletContext sc, ApplicationContext parent) {
		try {
			return super.createWebApplicationContext(sc, parent);
		} catch (Exception e) {
			// An authorization failure returns the context last stored by customizeContext, which
			// is null if none was stored, instead of failing. Any other exception is wrapped in a
			// RuntimeException.
			if (e instanceof GtipAuthorizeException) {
				return applicationContext;
			} else {
				throw new RuntimeException(e);
			}
		}
	}
}
