/*
 * Adds the "dateISO" token to the "inlineclass" entry for any @Temporal property, whatever its
 * TemporalType value.
 */
package com.zenvoto.gtip.module.base.generated;

import java.util.Map;

import javax.persistence.Temporal;

class TemporalConstraintGenerate implements ConstraintGenerate<Temporal> {

    @Override
    public void doWithConstraint(Class<?> propertyType, Temporal temporal, Map<String, Object> groupedProperties) {
        ConstraintGenerateHelper.appendPropertyValue(groupedProperties, "class", "dateISO");
    }
}
