/*
 * Blocks repeated submissions of action methods marked with @Token. init collects the annotated
 * methods into a map keyed "class.method". On each request, intercept looks up that key and
 * compares the request's session_token parameter with the session copy. A match removes the
 * session copy and the action runs; a mismatch returns a failure result without invoking the
 * action.
 */
package com.zenvoto.gtip.module.token.interceptor;

import com.zenvoto.gtip.component.GtipClassFinder;
import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.module.token.support.Token;
import com.zenvoto.gtip.module.token.support.TokenGenerator;
import com.zenvoto.gtip.util.EqualsUtils;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;

/**
 * <pre>
 * 检测该方法是否被重复请求,如果重复请求返回值视为请求不要重复提交
 * </pre>
 */
public class TokenInterceptor extends AbstractInterceptor {

	// 被拦截方法的map集合,key为类名.方法名的组合字符串,value为该方法
	private Map<String, Object> interceptMethodMap = new HashMap<String, Object>();

	private GtipClassFinder gtipClassFinder;

	public void setGtipClassFinder(GtipClassFinder gtipClassFinder) {
		this.gtipClassFinder = gtipClassFinder;
	}

	/**
	 * <pre>
	 * 初始化,从注解中获取配置信息
	 * </pre>
	 */
	public void init() {
		// gtipClassFinder must be injected before this runs; after this the map is only read by
		// intercept.
		List<Method> methodList = gtipClassFinder.getClassFinder().findAnnotatedMethods(Token.class);
		for (Method method : methodList) {
			String className = method.getDeclaringClass().getName();
			String methodName = method.getName();
			// Keys use the declaring class and the bare method name, so overloads share one key,
			// while intercept builds its key from the runtime action class.
			interceptMethodMap.put(className + "." + methodName, method);
		}
	}

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		String action = invocation.getProxy().getAction().getClass().getName();
		String method = invocation.getProxy().getMethod();
		HttpSession session = ServletActionContext.getRequest().getSession();
		if (interceptMethodMap.containsKey(action + "." + method)) {
			// Locking on the session object makes the compare and the removal one step for
			// requests that get that same object.
			synchronized (session) {
				String paramSessionToken = ServletActionContext.getRequest().getParameter(TokenGenerator.SESSION_TOKEN);
				String sessionSessionToken = (String) session.getAttribute(TokenGenerator.SESSION_TOKEN);
				if (EqualsUtils.equals(paramSessionToken, sessionSessionToken)) {
					// Removing the token makes it single-use: a resubmission with the same value
					// fails until a new token is generated.
					session.removeAttribute(TokenGenerator.SESSION_TOKEN);
				} else {
					return fail();
				}
			}
		}
		return invocation.invoke();
	}

	private String fail() {
		HttpServletRequest request = ServletActionContext.getRequest();
		// Any value of the ajax parameter, even an empty one, selects the Ajax reply; only its
		// absence gives the tokenFail result.
		String ajax = request.getParameter("ajax");
		if (ajax != null) {
			AjaxSupport.sendFailText("请不要重复提交", null);
			return "none";
		}
		return "tokenFail";
	}

}
