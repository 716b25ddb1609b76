/*
 * Struts exception-mapping interceptor with two paths. An assertion failure becomes either a JSON
 * failure reply for Ajax object requests or an error message with the ajaxResult result. Any other
 * exception goes through the action's configured exception mappings: it is rethrown when none
 * matches, and is recorded as a saved exception log entry when one does.
 */
package com.zenvoto.gtip.web.struts2.interceptor;

import com.zenvoto.gtip.component.exception.GtipAssertException;
import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.module.log.domain.ExceptionLog;
import com.zenvoto.gtip.module.log.domain.Log;
import com.zenvoto.gtip.web.support.ActionUtils;
import com.zenvoto.gtip.web.support.BaseAction;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.config.entities.ExceptionMappingConfig;
import com.opensymphony.xwork2.inject.Inject;
import com.opensymphony.xwork2.interceptor.ExceptionHolder;
import com.opensymphony.xwork2.interceptor.ExceptionMappingInterceptor;

import java.util.List;

/**
 * 加了Ajax处理的拦截器
 * 
 */
public class GtipExceptionMappingInterceptor extends ExceptionMappingInterceptor {

	// 为true时记录异常的同时打印异常堆栈
	private boolean devMode;

	@Inject("struts.devMode")
	public void setDevMode(String devMode) {
		// Any value other than "true" in any letter case, null included, leaves dev mode off.
		this.devMode = "true".equalsIgnoreCase(devMode);
	}

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		String result;
		try {
			result = invocation.invoke();
		} catch (Exception e) {
			// 优先处理断言错误
			if (e instanceof GtipAssertException) {
				// Assertion failures never reach the mapping lookup or publishException, so they
				// leave no exception log entry.
				return this.invokeFailAssert(invocation, (GtipAssertException) e);
			}
			List<ExceptionMappingConfig> exceptionMappings = invocation.getProxy().getConfig().getExceptionMappings();
			// 然后进行其它异常处理
			String mappedResult = this.findResultFromExceptions(exceptionMappings, e);
			if (mappedResult == null) {
				throw e;
			} else {
				result = mappedResult;
				publishException(invocation, new ExceptionHolder(e));
			}
		}
		return result;
	}

	/**
	 * 处理断言异常
	 * 
	 * @param invocation         ActionInvocation
	 * @param gtipAssertException GtipAssertException
	 * @return 错误反馈
	 */
	private String invokeFailAssert(ActionInvocation invocation, GtipAssertException gtipAssertException) {
		String errorMessage = gtipAssertException.getAssertMessage();// 返回信息
		// Ajax Json 模式
		if (ActionUtils.isAjaxObjectRequest()) {
			// The failure text is written here directly, and Action.NONE is returned so that
			// Struts renders no further result.
			AjaxSupport.sendFailText(errorMessage, null);
			// 前端错误处理直接返回
			return Action.NONE;
		} else {
			// 非Json模式设置错误信息
			Object action = invocation.getAction();
			if (action instanceof BaseAction) {
				((BaseAction) action).setError(errorMessage);
			}
			// The action's configuration needs a result named ajaxResult. An action that is not a
			// BaseAction gets that result without the message.
			return "ajaxResult";
		}
	}

	/**
	 * 处理记录日志
	 * 
	 * @param invocation      ActionInvocation
	 * @param exceptionHolder ExceptionHolder异常
	 */
	@Override
	protected void publishException(ActionInvocation invocation, ExceptionHolder exceptionHolder) {
		super.publishException(invocation, exceptionHolder);
		String exceptionStack = exceptionHolder.getExceptionStack();
		Exception exception = exceptionHolder.getException();
		if (this.devMode) {
			exception.printStackTrace();
		}
		// Each mapped exception is saved with its class name, its message and the full stack text
		// from the holder.
		ExceptionLog exceptionLog = Log.createExceptionLog(exception.getClass().getName(), exception.getMessage(),
				exceptionStack);
		exceptionLog.save();
	}
}
