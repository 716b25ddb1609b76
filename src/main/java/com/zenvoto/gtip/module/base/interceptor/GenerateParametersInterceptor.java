/*
 * Sets the "clazz" request parameter on the value stack before any other parameter, then passes
 * the rest of the map to the standard Struts parameter handling, so that value is already set when
 * later parameters are applied.
 */
package com.zenvoto.gtip.module.base.interceptor;

import com.opensymphony.xwork2.interceptor.ParametersInterceptor;
import com.opensymphony.xwork2.util.ValueStack;

import java.util.Arrays;
import java.util.Map;

/**
 * 自动生成参数拦截器，先单独设置clazz值，再交由父类处理其余参数
 */
public class GenerateParametersInterceptor extends ParametersInterceptor {

	@Override
	protected void setParameters(Object action, ValueStack stack,
			Map<String, Object> parameters) {
		String clazzName = "clazz";
		// Removing the entry, rather than reading it, stops the parent from setting it a second
		// time.
		Object clazz = parameters.remove(clazzName);
		if (clazz != null) {
			try {
				stack.setValue(clazzName, clazz, true);
			} catch (Exception e) {
				throw new IllegalArgumentException("设置class值出错,传递的值为:"+
						(clazz.getClass().isArray()?Arrays.toString((Object[])clazz):clazz.toString()));
			}
		}
		super.setParameters(action, stack, parameters);
	}

}
