/*
 * Holds a static registry from entity class to type name, filled through setTypeName, and answers
 * lookups by class or by simple class name.
 */
package com.zenvoto.gtip.persistence.domain.helper;

import com.zenvoto.gtip.persistence.domain.Entityable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.Assert;

public class DomainTypeNameHelper {
	private static Map<Class<? extends Entityable>, String> TYPE_MAP = new HashMap<Class<? extends Entityable>, String>();

	public static Map<Class<? extends Entityable>, String> getTypeMap() {
		return Collections.unmodifiableMap(TYPE_MAP);
	}

	public static void setTypeName(Class<? extends Entityable> clazz, String name) {
		TYPE_MAP.put(clazz, name);
	}

	public static boolean containType(Class<?> clazz) {
		return Entityable.class.isAssignableFrom(clazz) && TYPE_MAP.containsKey(clazz);
	}

	public static String getTypeName(Class<?> clazz) {
		// Non-entity classes give an empty string, while an entity class that was never registered
		// gives null.
		if (!Entityable.class.isAssignableFrom(clazz)) {
			return "";
		}
		return TYPE_MAP.get(clazz);
	}



	public static Class<? extends Entityable> getClassBySimpleName(String simpleName) {
		Map<Class<? extends Entityable>, String> typeNameMap = getTypeMap();
		// Throws IllegalArgumentException while no type is registered. Matching is by the part
		// after a dot, so simpleName "User" finds com.a.User; if several registered classes share
		// it, which one returns depends on HashMap order.
		Assert.notEmpty(typeNameMap, "domain数据类型尚未加载，不能调用此方法");
		for (Class<? extends Entityable> clazz : typeNameMap.keySet()) {
			String name = clazz.getName();
			if (name.endsWith("." + simpleName)) {
				return clazz;
			}
		}
		return null;
	}

}
