/*
 * Inspects JavaBean properties through Spring's BeanUtils, filtering them by whether a getter or
 * setter must exist and by whether the type is a simple value type. getSimplePropertyType walks a
 * dotted path, passing only through entity-typed properties, until it reaches a simple leaf type.
 * The two list methods filter the top-level descriptors of one class, and all three methods are
 * static and stateless.
 */
package com.zenvoto.gtip.util;

import com.zenvoto.gtip.persistence.domain.Entityable;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BeanUtils {
    /**
     * “一直往下钻，直到钻到包含我们需要的简单属性为止”的属性类型，如果从中间层就无法往下钻，或者找到的属性类型不是简单属性，那么都返回null，否则返回钻到的最后一层包含的属性类型
     *
     * @param key        propertyName
     * @param readForce  可读
     * @param writeForce 可写
     */
    @SuppressWarnings("unchecked")
    public static Class<?> getSimplePropertyType(Class<?> clazz, String key, boolean readForce, boolean writeForce) {
        String[] keys = key.split("\\.");
        int j = keys.length - 1;
        //在每一层往下一层钻的过程中，如果遇到不合法的情况，那么都返回null
        for (int i = 0; i <= j; i++) {
            PropertyDescriptor propertyDescriptor = org.springframework.beans.BeanUtils.getPropertyDescriptor(clazz,
                    keys[i]);
            if (propertyDescriptor == null) {
                //如果当前属性不存在
                return null;
            }
            if (readForce && propertyDescriptor.getReadMethod() == null) {
                //如果当前属性没有读方法
                return null;
            }
            if (writeForce && propertyDescriptor.getWriteMethod() == null) {
                //如果当前属性没有写方法
                return null;
            }
            Class<?> type = propertyDescriptor.getPropertyType();
            boolean simpleType = org.springframework.beans.BeanUtils.isSimpleValueType(type);
            // Example: take the key "dept.name", where dept is an Entityable type with a String
            // name. At i=0, dept is not simple but is an entity, so clazz becomes dept's type. At
            // i=1, name is simple and i==j, so String is returned. A simple type found before the
            // last segment, as with "name.x", returns null.
            if (simpleType) {
                //如果是简单类型
                return (i == j) ? type : null;
            } else if (!Entityable.class.isAssignableFrom(type)) {
                //如果既不是简单类型，也不是实体类型
                return null;
            }
            clazz = type;
        }
        // Reached when the last segment resolves to an entity type rather than a simple one, so a
        // path ending on an entity also yields null.
        return null;
    }

    /**
     * 返回简单属性的名称们，非简单类型的属性不包含在内
     *
     * @param clazz      class
     * @param readForce  是否必须可读
     * @param writeForce 是否必须可写
     */
    @SuppressWarnings("unchecked")
    public static List<String> listSimplePropertyName(Class<?> clazz, boolean readForce, boolean writeForce) {
        List<String> propertyList = new ArrayList<String>();
        PropertyDescriptor[] propertyDescriptors = org.springframework.beans.BeanUtils.getPropertyDescriptors(clazz);
        for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            // A descriptor is skipped when a required getter or setter is missing or its type is
            // not a simple value type. The rest keep the order Spring returned them in.
            if ((readForce && propertyDescriptor.getReadMethod() == null)
                    || (writeForce && propertyDescriptor.getWriteMethod() == null)
                    || !org.springframework.beans.BeanUtils.isSimpleValueType(propertyDescriptor.getPropertyType())) {
                continue;
            }
            propertyList.add(propertyDescriptor.getName());
        }
        return propertyList;
    }

    /**
     * 列出该bean的属性描述
     *
     * @param clazz      class
     * @param readForce  是否必须可读
     * @param writeForce 是否必须可写
     */
    public static PropertyDescriptor[] listPropertyDescriptor(Class<?> clazz, boolean readForce, boolean writeForce) {
        // The array is copied into an ArrayList because the list from Arrays.asList cannot remove
        // elements, and removing through the iterator is how descriptors are filtered here.
        List<PropertyDescriptor> propertyDescriptorList = new ArrayList<PropertyDescriptor>(
                Arrays.asList(org.springframework.beans.BeanUtils.getPropertyDescriptors(clazz)));
        Iterator<PropertyDescriptor> propertyDescriptorIterator = propertyDescriptorList.iterator();
        while (propertyDescriptorIterator.hasNext()) {
            PropertyDescriptor propertyDescriptor = propertyDescriptorIterator.next();
            if (readForce && propertyDescriptor.getReadMethod() == null) {
                propertyDescriptorIterator.remove();
                // continue stops the write check from running on a descriptor that was just
                // removed, which would call remove twice and throw IllegalStateException.
                continue;
            }
            if (writeForce && propertyDescriptor.getWriteMethod() == null) {
                propertyDescriptorIterator.remove();
            }
        }
        return propertyDescriptorList.toArray(new PropertyDescriptor[propertyDescriptorList.size()]);
    }
}
