/*
 * Static helpers that read the current ActionContext's request parameters to tell Ajax requests
 * apart by the "ajax" flag and the "ajax_mode" value. They also resolve a class by name, first
 * through the class loader and then through the Spring context. Every parameter check needs an
 * ActionContext on the current thread.
 */
package com.zenvoto.gtip.web.support;

import com.zenvoto.gtip.component.ApplicationContextManager;

import java.lang.reflect.Array;
import java.util.Map;

import org.apache.struts2.ServletActionContext;

public class ActionUtils {
	
	public static boolean isAjaxRequest(){
		Map<String, Object> map = ServletActionContext.getContext().getParameters();
		// Only the presence of the key counts, so "ajax" with an empty value still marks an Ajax
		// request.
		return map.containsKey("ajax");
	}
	
	/**
	 * 判断是否为Ajax object请求模式
	 */
	public static boolean isAjaxObjectRequest(){
		if(!isAjaxRequest()) return false;
		
		Object ajaxMode = getAjaxMode();
		
		return "object".equals(ajaxMode);
	}

	/**
	 * Parameters usually arrive as arrays, so the first element is used:
	 * "ajax_mode=object&ajax_mode=html" yields "object". An empty array is returned as the array
	 * itself, and then neither mode check matches.
	 */
	private static Object getAjaxMode() {
		Map<String, Object> map = ServletActionContext.getContext().getParameters();
		Object ajaxMode = map.get("ajax_mode");
		if(ajaxMode != null 
				&& ajaxMode.getClass().isArray()
				&& Array.getLength(ajaxMode) != 0
				){
			return Array.get(ajaxMode, 0);
		}
		return ajaxMode;
	}
	
	/**
	 * 判断是否为Ajax html请求模式
	 */
	public static boolean isAjaxHtmlRequest(){
		if(!isAjaxRequest()) return false;
		
		Object ajaxMode = getAjaxMode();
		
		return "html".equals(ajaxMode);
	}
	
	
	/**
	 * If Class.forName fails, the name is tried as a Spring bean name and that bean's type is
	 * returned. When both lookups throw, the result is null.
	 */
	public static Class<?> getClassByConfigClassName(String configClassName){
		Class<?> clazz = null;
		try {
			clazz = Class.forName(configClassName);
		} catch (Exception e) {
			try {
				clazz = ApplicationContextManager.getApplicationContext().getType(configClassName);
			} catch (Exception e1) {
				clazz = null;
			}
		}
		
		return clazz;
	}
}
