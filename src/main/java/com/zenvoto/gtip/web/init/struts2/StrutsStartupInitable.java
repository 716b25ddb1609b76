package com.zenvoto.gtip.web.init.struts2;

import com.zenvoto.gtip.component.order.SubOrderable;

import javax.servlet.ServletContext;

import org.apache.struts2.dispatcher.Dispatcher;
import org.springframework.core.Ordered;

/**
 * 基于Struts2的启动器接口
 * 
 */
public interface StrutsStartupInitable extends Ordered, SubOrderable {
	/**
	 * 初始化方法
	 * 
	 * @param servletContext ServletContext
	 * @param dispatcher     Dispatcher
	 */
	void init(ServletContext servletContext, Dispatcher dispatcher);
}
