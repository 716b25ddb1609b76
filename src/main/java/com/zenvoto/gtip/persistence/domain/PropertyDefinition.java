/*
 * Holds reflection data about one property of a domain object: its field path, type, accessor
 * methods, display name and sort index. getValue calls the stored getter on a target object, and
 * id turns the field path into a page element id.
 */
package com.zenvoto.gtip.persistence.domain;

import java.lang.reflect.Method;

/**
 * 属性定义类，存储领域对象的属性信息
 *
 */
public class PropertyDefinition {
    private String field;
    private Class<?> type;
    private String propertyName;
    private Method fieldSetMethod;
    private Method fieldGetMethod;
    private String name;
    /**
     * Defaults to Integer.MAX_VALUE, so an unset index sorts after every set index in ascending
     * order.
     */
    private int index = Integer.MAX_VALUE;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public Method getFieldSetMethod() {
        return fieldSetMethod;
    }

    public void setFieldSetMethod(Method fieldSetMethod) {
        this.fieldSetMethod = fieldSetMethod;
    }

    public Method getFieldGetMethod() {
        return fieldGetMethod;
    }

    public void setFieldGetMethod(Method fieldGetMethod) {
        this.fieldGetMethod = fieldGetMethod;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 获取对象的此属性值
     *
     * @param target 对象
     * @return 属性值
     * @throws Exception 调用get方法失败
     */
    public Object getValue(Object target) throws Exception {
        // fieldGetMethod must be set and must apply to the target's class; reflection errors such
        // as IllegalAccessException or InvocationTargetException pass straight to the caller.
        return fieldGetMethod.invoke(target);
    }

    /**
     * 页面元素id
     *
     * @return 由属性名生成的页面元素id
     */
    public String id() {
        // Dots become underscores: the field "user.name" gives "field_user_name".
        return "field_" + field.replace('.', '_');
    }
}
