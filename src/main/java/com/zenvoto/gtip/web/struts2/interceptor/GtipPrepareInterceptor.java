/*
 * Runs an action's prepare step before the action itself. For a GtipPreparable action whose
 * current method is known and not marked GtipPrepareIgnored, prepare is called first. A non-null
 * result ends the request with that result and skips the action.
 */
package com.zenvoto.gtip.web.struts2.interceptor;

import com.zenvoto.gtip.web.struts2.GtipPreparable;
import com.zenvoto.gtip.web.struts2.GtipPrepareIgnored;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.MethodFilterInterceptor;
import com.opensymphony.xwork2.ognl.accessor.util.ActionMethodUtils;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 自定义准备拦截器，用于注册request自定义参数到上下文中
 * 
 */
public class GtipPrepareInterceptor extends MethodFilterInterceptor {

	private static final Log logger = LogFactory.getLog(GtipPrepareInterceptor.class);

	@Override
	public String doIntercept(ActionInvocation invocation) throws Exception {
		Object action = invocation.getAction();

		if (action instanceof GtipPreparable) {
			Method method = ActionMethodUtils.getCurrentMethod();
			// 如果方法为null或者方法拦截注解为<code>GtipPrepareIgnored</code>
			if ((null == method) || (null != method.getAnnotation(GtipPrepareIgnored.class))) {
				return invocation.invoke();
			}
			String result = ((GtipPreparable) action).prepare();
			// Null means continue, for example when the request's parameters were registered
			// successfully.
			if (result != null) {
				return result;
			}
		}
		return invocation.invoke();
	}
}
