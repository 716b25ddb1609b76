/*
 * Holds the ServletContext in a static field that setServletContext fills, so other code can check
 * whether it runs inside a web container.
 */
package com.zenvoto.gtip.web;

import javax.servlet.ServletContext;

/**
 * ServletContext的静态持有者，web容器启动时注入
 *
 */
public class ServletContextHolder {

	/**
	 * Static and shared; it stays null until setServletContext is called.
	 */
	private static ServletContext servletContext;

	public static void setServletContext(ServletContext servletContext) {
		ServletContextHolder.servletContext = servletContext;
	}

	/**
	 * ServletContext是否已注入，即是否运行于web容器中
	 *
	 * @return 已注入时为true
	 */
	public static boolean servletContextInject() {
		return servletContext != null;
	}
}
