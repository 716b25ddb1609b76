/*
 * Copies a @Min bound into the "inlinemin" entry, replacing any earlier value. For example,
 * @Min(5) sets it to "5". The property type is not used.
 */
package com.zenvoto.gtip.module.base.generated;

import java.util.Map;

import javax.validation.constraints.Min;

class MinConstraintGenerate implements ConstraintGenerate<Min> {

    private static final String careKey = "min";

    @Override
    public void doWithConstraint(Class<?> propertyType, Min min, Map<String, Object> groupedProperties) {
        ConstraintGenerateHelper.addPropertyValue(groupedProperties, careKey, String.valueOf(min.value()));
    }
}
