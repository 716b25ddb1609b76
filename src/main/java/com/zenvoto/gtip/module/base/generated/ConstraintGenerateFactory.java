/*
 * Maps each of the three supported constraint annotation types (NotNull, Min, Temporal) to one
 * generator instance, filled once when the class loads. Lookup is by exact annotation type, and
 * any other type yields null, which the caller in DomainGeneratedHelper checks for and skips.
 */
package com.zenvoto.gtip.module.base.generated;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Temporal;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class ConstraintGenerateFactory {

    private static Map<Class, ConstraintGenerate> constraintGenerateMap = new HashMap<Class, ConstraintGenerate>();


    static {
        constraintGenerateMap.put(NotNull.class, new NotNullConstraintGenerate());
        constraintGenerateMap.put(Min.class, new MinConstraintGenerate());
        constraintGenerateMap.put(Temporal.class, new TemporalConstraintGenerate());
    }

    public static <T extends Annotation> ConstraintGenerate<T> getConstraintGenerated(Class<T> constraintClass) {
        return constraintGenerateMap.get(constraintClass);
    }
}
