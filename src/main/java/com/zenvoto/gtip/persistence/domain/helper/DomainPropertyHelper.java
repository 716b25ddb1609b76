/*
 * Builds and caches, per entity class, a map from bean property name to a PropertyDefinition
 * holding its type, getter, setter and any values from the Property annotation on the getter.
 * handleDomainProperty fills the shared static cache and must run for a class before the lookup
 * methods can see it.
 */
package com.zenvoto.gtip.persistence.domain.helper;

import com.google.common.collect.Maps;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.persistence.domain.Property;
import com.zenvoto.gtip.persistence.domain.PropertyDefinition;
import com.zenvoto.gtip.util.BeanUtils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

public class DomainPropertyHelper {
	/**
	 * Static cache shared by every caller, with one inner map per class keyed by property name.
	 */
	private static Map<Class<? extends Entityable>, Map<String, PropertyDefinition>> domainPropertyMap = new HashMap<Class<? extends Entityable>, Map<String, PropertyDefinition>>();

	public static Map<String, PropertyDefinition> listPropertyDefinition(Class<? extends Entityable> clazz) {
		// Returns a copy so callers can change it freely; the copy constructor throws
		// NullPointerException if the class was never handled.
		return new HashMap<String, PropertyDefinition>(domainPropertyMap.get(clazz));
	}

	public static PropertyDefinition getPropertyDefinition(Class<? extends Entityable> clazz, String field) {
		Map<String, PropertyDefinition> clazzMap = domainPropertyMap.get(clazz);
		if (clazzMap != null) {
			return clazzMap.get(field);
		}
		return null;
	}

	public static void handleDomainProperty(Class<? extends Entityable> clazz, boolean forceReHandle) {
		// With forceReHandle false an already cached class is skipped; true rebuilds it by
		// replacing its inner map.
		if (forceReHandle || !domainPropertyMap.containsKey(clazz)) {
			Map<String, PropertyDefinition> classPropertyMap = Maps.newHashMap();
			domainPropertyMap.put(clazz, classPropertyMap);
			PropertyDescriptor[] propertyDescriptors = BeanUtils.listPropertyDescriptor(clazz, true, true);
			for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
				Method readMethod = propertyDescriptor.getReadMethod();
				PropertyDefinition propertyDefinition = new PropertyDefinition();

				String field = propertyDescriptor.getName();
				propertyDefinition.setField(field);
				Class<?> type = readMethod.getReturnType();
				propertyDefinition.setType(type);
				propertyDefinition.setPropertyName(propertyDescriptor.getName());
				propertyDefinition.setFieldSetMethod(propertyDescriptor.getWriteMethod());
				propertyDefinition.setFieldGetMethod(propertyDescriptor.getReadMethod());

				Property property = readMethod.getAnnotation(Property.class);
				if (property != null) {
					// Annotated getters override the defaults: name and index come only from the
					// annotation, and propertyName is replaced only when the annotation gives
					// non-blank text, otherwise it stays the bean property name.
					propertyDefinition.setName(property.name());

					String propertyName = property.propertyName();
					if (StringUtils.hasText(propertyName)) {
						propertyDefinition.setPropertyName(propertyName);
					}

					propertyDefinition.setIndex(property.index());
				}

				classPropertyMap.put(field, propertyDefinition);
			}
		}
	}
}
