package com.zenvoto.gtip.web.struts2;

/**
 * 用于将请求的参数注册到上下文中
 * 
 */
public interface GtipPreparable {

	/**
	 * 准备方法，将request的动态参数（不在URL上的）注册到上下文中，<br>
	 * 仅在配置了拦截器时有效
	 * 
	 * @return 返回null让Action继续执行，否则直接返回该结果
	 * @throws Exception 异常
	 */
	String prepare() throws Exception;
}
