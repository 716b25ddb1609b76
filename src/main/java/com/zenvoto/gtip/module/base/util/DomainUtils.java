/*
 * Replaces each entity-typed property of a domain object with the instance loaded by that
 * property's id, so references that carry only an id become loaded entities.
 */
package com.zenvoto.gtip.module.base.util;

import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.persistence.domain.PropertyDefinition;
import com.zenvoto.gtip.persistence.domain.helper.DomainPropertyHelper;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 实体，辅助类
 */
public class DomainUtils {
	
	private static final Log logger=LogFactory.getLog(DomainUtils.class);
	
	@SuppressWarnings("unchecked")
	public static <T extends BaseDomain> void initDomainReferenceValue(T t) {
		Class<? extends Entityable> clazz=t.getType();
		Map<String,PropertyDefinition> propertyDefinitionMap=DomainPropertyHelper.listPropertyDefinition(clazz);
		
		for (PropertyDefinition propertyDefinition:propertyDefinitionMap.values()) {
			Class<?> type=propertyDefinition.getType();
			// Only properties whose declared type is an entity are touched; other fields are left
			// as they are.
			if (Entityable.class.isAssignableFrom(type)) {
				try {
					Entityable value=(Entityable)propertyDefinition.getValue(t);
					// A null reference is skipped and stays null.
					if (value != null) {
						value=BaseDomain.get((Class<? extends Entityable>) type, value.getId());
						propertyDefinition.getFieldSetMethod().invoke(t, value);
					}
				} catch (Exception e) {
					// A failure while reloading or setting one property is logged, and the loop
					// goes on with the remaining properties.
					logger.error("处理值失败:"+clazz+","+propertyDefinition.getName());
				}
			}
		}
	}
	
}
