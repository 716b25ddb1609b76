/*
 * Struts2 filter that works only once a Spring application context has been injected into
 * ApplicationContextManager. Until then init skips Struts setup, doFilter passes requests straight
 * down the chain and destroy does nothing. After Struts initialises, postInit takes the
 * application context and a class finder, then obtains every StrutsStartupInitable subclass found,
 * sorts them, autowires them by name and calls init on each. The latest instance is kept in a
 * static field, and restart replays init with the stored filter configuration.
 */
package com.zenvoto.gtip.web.struts2.dispatcher;

import com.zenvoto.gtip.component.ApplicationContextManager;
import com.zenvoto.gtip.component.GtipClassFinder;
import com.zenvoto.gtip.component.classfinder.ClassFinderAware;
import com.zenvoto.gtip.component.comparator.OrderComparator;
import com.zenvoto.gtip.component.order.MainOrderable;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.util.ClassUtils;
import com.zenvoto.gtip.web.init.struts2.StrutsStartupInitable;
import com.opensymphony.xwork2.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.dispatcher.Dispatcher;
import org.apache.struts2.dispatcher.ng.filter.StrutsPrepareAndExecuteFilter;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;

/**
 * 基于gtip的FilterDispatcher
 * 
 */
public class GtipFilterDispatcher extends StrutsPrepareAndExecuteFilter implements MainOrderable, ClassFinderAware {

	private static final Log logger = LogFactory.getLog(GtipFilterDispatcher.class);

	private FilterConfig filterConfig;
	private Dispatcher dispatcher;
	private GtipClassFinder gtipClassFinder;
	private ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * Filled when the Struts container supplies a GtipClassFinder; otherwise postInit looks one up
	 * in the Spring context.
	 */
	@Inject
	public void setGtipClassFinder(GtipClassFinder gtipClassFinder) {
		this.gtipClassFinder = gtipClassFinder;
	}

	@Override
	protected void postInit(Dispatcher dispatcher, FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
		this.dispatcher = dispatcher;
		super.postInit(dispatcher, filterConfig);
		logger.info("系统平台初始化完成");
		// postInit is reached through super.init, which init calls only once the context is
		// injected. So this branch is taken and applicationContext is set before the initers run.
		if (ApplicationContextManager.isApplicationContextInjected()) {
			this.setApplicationContext(ApplicationContextManager.getApplicationContext());
			if (this.gtipClassFinder == null) {
				this.gtipClassFinder = ApplicationContextManager.getContextBean(GtipClassFinder.class);
			}
		}
		this.initGtipStartupInitable();
		logger.info("系统平台启动程序加载完成");
	}

	/**
	 * 按顺序加载所有<code>StrutsStartupInitable</code>启动程序
	 */
	protected void initGtipStartupInitable() {
		List<StrutsStartupInitable> initableList;
		// Without a class finder no initer runs.
		if (this.gtipClassFinder == null) {
			initableList = Collections.emptyList();
		} else {
			initableList = ClassUtils
					.initializeClass(this.gtipClassFinder.findSubClass(StrutsStartupInitable.class));
		}
		Collections.sort(initableList, OrderComparator.getInstance());
		for (StrutsStartupInitable initable : initableList) {
			// Autowiring by name fills setters whose property names match bean names, such as
			// setConfigLoader with a bean named configLoader. The last argument turns on Spring's
			// dependency check for the instance.
			this.applicationContext.getAutowireCapableBeanFactory().autowireBeanProperties(initable, AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, true);
			initable.init(this.filterConfig.getServletContext(), this.dispatcher);
		}
	}

	private static GtipFilterDispatcher instance = null;

	/**
	 * 返回本实例
	 * 
	 * @return 本实例
	 */
	public static GtipFilterDispatcher get() {
		return GtipFilterDispatcher.instance;
	}

	/**
	 * 设置单例对象
	 * 
	 * @param dispatcher FilterDispatcher
	 */
	private static void setStaticFilterDispatcher(GtipFilterDispatcher dispatcher) {
		GtipFilterDispatcher.instance = dispatcher;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// The config and the static instance are stored even when Struts setup is skipped, so
		// restart can later run the full init with the same config.
		this.filterConfig = filterConfig;
		GtipFilterDispatcher.setStaticFilterDispatcher(this);
		if (ApplicationContextManager.isApplicationContextInjected()) {
			super.init(filterConfig);
		}
	}

	/**
	 * 重启，重新执行初始化
	 * 
	 * @throws ServletException 异常
	 */
	public void restart() throws ServletException {
		// Calls init again, so Struts setup and the initers run only if the context has been
		// injected by then.
		this.init(this.filterConfig);
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		if (ApplicationContextManager.isApplicationContextInjected()) {
			super.doFilter(req, res, chain);
		} else {
			// Before injection, requests bypass Struts entirely.
			chain.doFilter(req, res);
		}
	}

	@Override
	public void destroy() {
		if (ApplicationContextManager.isApplicationContextInjected()) {
			super.destroy();
		}
	}

	@Override
	public List<OrderInfor> orderInfor() {
		// Lists this filter's own entry first, then each initer's entries in sorted order. The
		// initer instances here come from a separate ClassUtils call and are neither autowired nor
		// initialised.
		List<OrderInfor> orderInforList = new ArrayList<OrderInfor>();
		orderInforList.addAll(OrderInforHelper.getSingletonListOrderInfor(this));
		List<StrutsStartupInitable> initableList;
		if (this.gtipClassFinder == null) {
			initableList = Collections.emptyList();
		} else {
			initableList = ClassUtils
					.initializeClass(this.gtipClassFinder.findSubClass(StrutsStartupInitable.class));
		}
		Collections.sort(initableList, OrderComparator.getInstance());
		for (StrutsStartupInitable initable : initableList) {
			orderInforList.addAll(initable.orderInfor());
		}
		return orderInforList;
	}

	@Override
	public int getOrder() {
		return 2000;
	}
}
