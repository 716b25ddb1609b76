/*
 * Writes attribute values into a property map under "inline"-prefixed keys, either overwriting or
 * appending.
 */
package com.zenvoto.gtip.module.base.generated;

import java.util.Map;

public class ConstraintGenerateHelper {

    private final static String inlinePropertyPrefix = "inline";

    /**
     * Builds a space-separated token list without repeats. For example, appending "required" and
     * then "dateISO" under "class" gives inlineclass = "required dateISO", and a second "required"
     * is skipped because "required " is found.
     */
    public static void appendPropertyValue(Map<String, Object> groupedProperties, String key, String value) {
        key = inlinePropertyPrefix + key;
        if (groupedProperties.containsKey(key)) {
            String v = (String) groupedProperties.get(key);
            if (v.contains(value + " ") || v.endsWith(value)) {
                return;
            } else {
                groupedProperties.put(key, (groupedProperties.get(key) + " " + value));
            }
        } else {
            groupedProperties.put(key, value);
        }
    }

    public static void addPropertyValue(Map<String, Object> groupedProperties, String key, String value) {
        groupedProperties.put(inlinePropertyPrefix + key, value);
    }
}
