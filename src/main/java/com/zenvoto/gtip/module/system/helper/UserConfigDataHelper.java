/*
 * Validates and converts user config values by a type name. "string" accepts any non-null value,
 * and "int" requires text that parses as an int after trimming. Type names are trimmed and
 * compared case-sensitively, and any other name fails validation and converts to null.
 */
package com.zenvoto.gtip.module.system.helper;

/**
 * 用户配置数据的类型处理：string(默认)、int
 *
 */
public class UserConfigDataHelper {

    public static final String TYPE_STRING = "string";
    public static final String TYPE_INT = "int";

    /**
     * 验证值是否符合类型
     * @param value 值
     * @param type 类型
     * @return 合法时为true，未知类型为false
     */
    public static boolean validateValueByType(String value, String type) {
        if (value == null || type == null) {
            return false;
        }
        if (TYPE_STRING.equals(type.trim())) {
            return true;
        }
        if (TYPE_INT.equals(type.trim())) {
            try {
                // Example: " 42 " is valid, while "4.2", "" and values outside the int range fail
                // with NumberFormatException.
                Integer.parseInt(value.trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 按类型转换值
     * @param value 值
     * @param type 类型
     * @return 转换后的值，不合法时为null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValueByType(String value, String type) {
        if (!validateValueByType(value, type)) {
            return null;
        }
        if (TYPE_INT.equals(type.trim())) {
            return (T) Integer.valueOf(value.trim());
        }
        // String values are returned untrimmed, while int values are parsed from the trimmed text.
        return (T) value;
    }
}
