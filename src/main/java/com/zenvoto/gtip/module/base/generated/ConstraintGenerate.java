/*
 * Contract for turning one constraint annotation on a bean property into entries in a shared
 * property-attribute map.
 */
package com.zenvoto.gtip.module.base.generated;

import java.lang.annotation.Annotation;
import java.util.Map;

public interface ConstraintGenerate<T extends Annotation> {

    void doWithConstraint(Class<?> propertyType, T constraint, Map<String, Object> groupedProperties);
}
