/*
 * Adds the "required" token to the "inlineclass" entry for a @NotNull property and leaves tokens
 * already there in place.
 */
package com.zenvoto.gtip.module.base.generated;

import java.util.Map;

import javax.validation.constraints.NotNull;

class NotNullConstraintGenerate implements ConstraintGenerate<NotNull> {

    private static final String careKey = "class";

    @Override
    public void doWithConstraint(Class<?> propertyType, NotNull notNull, Map<String, Object> groupedProperties) {
        ConstraintGenerateHelper.appendPropertyValue(groupedProperties, careKey, "required");
    }
}
