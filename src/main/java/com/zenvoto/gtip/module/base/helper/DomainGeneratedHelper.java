/*
 * Registers entity classes and, for each registered one, reflects over getters annotated with
 * @Property to build four lists of attribute maps: table columns, detail-page fields, add-form
 * fields and update-form fields. All state is static and shared by every caller. addGeneratedType
 * must come first, because handleGeneratedClass ignores unregistered classes. handleGeneratedClass
 * must then run before the list accessors, which throw NullPointerException for a class whose
 * lists were never built. Form entries come from readOperatedProperty, which combines
 * PropertyDefinition data, the constraint generators and a widget type chosen from the getter's
 * return type. Every list ends sorted by index.
 */
package com.zenvoto.gtip.module.base.helper;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.zenvoto.gtip.module.base.annotation.Generated;
import com.zenvoto.gtip.module.base.generated.ConstraintGenerate;
import com.zenvoto.gtip.module.base.generated.ConstraintGenerateFactory;
import com.zenvoto.gtip.module.base.generated.ConstraintGenerateHelper;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.persistence.domain.Property;
import com.zenvoto.gtip.persistence.domain.PropertyDefinition;
import com.zenvoto.gtip.persistence.domain.helper.DomainPropertyHelper;
import com.zenvoto.gtip.util.BeanUtils;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

public class DomainGeneratedHelper {

    /**
     * Registered classes in registration order, kept free of duplicates by addGeneratedType.
     */
    private static List<Class<? extends Entityable>> classList = new ArrayList<Class<? extends Entityable>>();

    private static Map<Class<? extends Entityable>, String> domainPreAddPageMap = new HashMap<Class<? extends Entityable>, String>();

    private static Map<Class<? extends Entityable>, String> domainAddPageMap = new HashMap<Class<? extends Entityable>, String>();

    private static Map<Class<? extends Entityable>, String> domainEditPageMap = new HashMap<Class<? extends Entityable>, String>();

    private static Map<Class<? extends Entityable>, String> domainUpdatePageMap = new HashMap<Class<? extends Entityable>, String>();

    private static Map<Class<? extends Entityable>, String> domainListPageMap = new HashMap<Class<? extends Entityable>, String>();

    /**
     * The four per-class lists below are replaced with empty ones at the start of each
     * handleGeneratedClass pass and hold only unmodifiable maps.
     */
    private static Map<Class<? extends Entityable>, List<Map<String, Object>>> domainTableViewedPropertyListMap = new HashMap<Class<? extends Entityable>, List<Map<String, Object>>>();

    private static Map<Class<? extends Entityable>, List<Map<String, Object>>> domainAddedPropertyListMap = new HashMap<Class<? extends Entityable>, List<Map<String, Object>>>();

    private static Map<Class<? extends Entityable>, List<Map<String, Object>>> domainUpdatedPropertyListMap = new HashMap<Class<? extends Entityable>, List<Map<String, Object>>>();

    private static Map<Class<? extends Entityable>, List<Map<String, Object>>> domainPageViewedPropertyListMap = new HashMap<Class<? extends Entityable>, List<Map<String, Object>>>();

    /**
     * Classes whose lists are built. A class is added only after a full pass completes, so one
     * that threw midway is rebuilt on the next call.
     */
    private static Set<Class<? extends Entityable>> handledPropertyClassSet = new HashSet<Class<? extends Entityable>>();

    // ------------------------------------------------------------------------------------------------------------

    public static void addGeneratedType(Class<? extends Entityable> clazz) {
        // Re-registering a class is a no-op, so it keeps the position where it was first added.
        if (!classList.contains(clazz)) {
            classList.add(clazz);
        }
    }

    public static boolean isGenerated(Class<? extends Entityable> clazz) {
        return classList.contains(clazz);
    }

    public static List<Class<? extends Entityable>> listAllGeneratedType() {
        // Returns a copy, so callers cannot change the registry through it.
        return new ArrayList<Class<? extends Entityable>>(classList);
    }

    // ------------------------------------------------------------------------------------------------------------

    public static List<Map<String, Object>> listDomainTableViewedPropertyList(Class<? extends Entityable> clazz) {
        // Copies the list so callers cannot reorder or extend the cached one, while the maps
        // inside stay shared and unmodifiable. Throws NullPointerException if handleGeneratedClass
        // has not built lists for this class.
        return new ArrayList<Map<String, Object>>(domainTableViewedPropertyListMap.get(clazz));
    }

    public static List<Map<String, Object>> listDomainAddedPropertyMapList(Class<? extends Entityable> clazz) {
        return new ArrayList<Map<String, Object>>(domainAddedPropertyListMap.get(clazz));
    }

    public static List<Map<String, Object>> listDomainUpdatedPropertyMapList(Class<? extends Entityable> clazz) {
        return new ArrayList<Map<String, Object>>(domainUpdatedPropertyListMap.get(clazz));
    }


    public static List<Map<String, Object>> listDomainPageViewedPropertyMapList(Class<? extends Entityable> clazz) {
        return new ArrayList<Map<String, Object>>(domainPageViewedPropertyListMap.get(clazz));
    }

    // ------------------------------------------------------------------------------------------------------------

    public static String getUserGeneratedAddPage(Class<? extends Entityable> clazz) {
        // This getter and the four below return null when no non-blank path was registered for
        // that page of the class.
        return domainAddPageMap.get(clazz);
    }

    public static String getUserGeneratedPreAddPage(Class<? extends Entityable> clazz) {
        return domainPreAddPageMap.get(clazz);
    }

    public static String getUserGeneratedEditPage(Class<? extends Entityable> clazz) {
        return domainEditPageMap.get(clazz);
    }

    public static String getUserGeneratedUpdatePage(Class<? extends Entityable> clazz) {
        return domainUpdatePageMap.get(clazz);
    }

    public static String getUserGeneratedListPage(Class<? extends Entityable> clazz) {
        return domainListPageMap.get(clazz);
    }

    // ------------------------------------------------------------------------------------------------------------

    public static void addUserGeneratedPage(Class<? extends Entityable> clazz, Generated generatedPage) {
        // A null annotation leaves all earlier paths untouched.
        if (generatedPage == null) {
            return;
        }
        // Blank attributes do not clear an earlier path; only non-blank ones overwrite it.
        addPageMap(clazz, domainAddPageMap, generatedPage.add());
        addPageMap(clazz, domainPreAddPageMap, generatedPage.preAdd());
        addPageMap(clazz, domainEditPageMap, generatedPage.edit());
        addPageMap(clazz, domainUpdatePageMap, generatedPage.update());
        addPageMap(clazz, domainListPageMap, generatedPage.list());
    }

    private static void addPageMap(Class<? extends Entityable> clazz, Map<Class<? extends Entityable>, String> map, String value) {
        // hasText rejects null, empty and whitespace-only strings.
        if (StringUtils.hasText(value)) {
            map.put(clazz, value);
        }
    }

    public static void handleGeneratedClass(Class<? extends Entityable> clazz, boolean forceReHandled) {

        // Unregistered classes are ignored silently.
        if (!isGenerated(clazz)) {
            return;
        }
        // Already-built classes are skipped unless forced. A forced run rebuilds from empty lists
        // instead of appending to the old ones.
        if (!forceReHandled && handledPropertyClassSet.contains(clazz)) {
            return;
        }

        // Must run before the loop. Every handler appends to its class's list, and the add and
        // update handlers search each other's list, so a missing list would throw
        // NullPointerException.
        preHandleProperty(clazz);

        PropertyDescriptor[] propertyDescriptors = BeanUtils.listPropertyDescriptor(clazz, true, false);
        for (PropertyDescriptor descriptor : propertyDescriptors) {
            Method readMethod = descriptor.getReadMethod();
            // Only getters are inspected. A property with no read method, or with @Property placed
            // anywhere but its getter, produces no entries.
            if (readMethod != null) {
                Property property = readMethod.getAnnotation(Property.class);
                if (property != null) {
                    // The add handler runs before the update handler. So when a property is marked
                    // for both and its add entry's "field" value equals the property name, the
                    // update handler copies that entry instead of reading the property again.
                    handleTableViewedProperty(clazz, descriptor, readMethod, property);

                    handlePageViewedProperty(clazz, descriptor, readMethod, property);

                    handleAddedProperty(clazz, descriptor, readMethod, property);

                    handleUpdatedProperty(clazz, descriptor, readMethod, property);
                }
            }
        }

        // Sorting waits until all properties are collected, so each list ends ordered by index
        // rather than by discovery order.
        postHandleProperty(clazz);

        handledPropertyClassSet.add(clazz);
    }

    /**
     * Adds an update-form entry only for properties with update enabled and a setter. The entry is
     * a fresh unmodifiable copy of the matching add-form entry when one exists; otherwise
     * readOperatedProperty builds it.
     */
    private static void handleUpdatedProperty(Class<? extends Entityable> clazz, PropertyDescriptor descriptor, Method readMethod, Property property) {

        if (!property.update()) {
            return;
        }
        if (descriptor.getWriteMethod() == null) {
            return;
        }
        List<Map<String, Object>> mapList = domainUpdatedPropertyListMap.get(clazz);

        Map<String, Object> map = new HashMap<String, Object>();
        final String field = descriptor.getName();
        // Iterables.find returns the given default, null, when no add entry has a "field" equal to
        // this property name.
        Map<String, Object> m = Iterables.find(domainAddedPropertyListMap.get(clazz), new Predicate<Map<String, Object>>() {

            @Override
            public boolean apply(Map<String, Object> input) {
                return field.equals(input.get("field"));
            }
        }, null);
        if (m == null) {
            m = readOperatedProperty(clazz, descriptor, readMethod, property);
        }
        // Copying into a new map keeps the update entry a separate object from the add entry it
        // came from.
        map.putAll(m);

        map = Collections.unmodifiableMap(map);

        mapList.add(map);
    }

    /**
     * Builds the attribute map for one form field. "field" and "property" both start as the
     * definition's field, and "property" is later redirected to the id path for entity references.
     * Each getter annotation with a registered generator adds its inline entries, and the others
     * are ignored. Then "type" is chosen from the getter's return type, checked in this order:
     * number, entity select, check box, date, otherwise string.
     */
    private static Map<String, Object> readOperatedProperty(Class<? extends Entityable> clazz, PropertyDescriptor descriptor, Method readMethod, Property property) {
        Map<String, Object> map = new HashMap<String, Object>();

        PropertyDefinition propertyDefinition = DomainPropertyHelper.getPropertyDefinition(clazz, descriptor.getName());
        map.put("field", propertyDefinition.getField());
        map.put("property", propertyDefinition.getField());
        map.put("name", propertyDefinition.getName());
        map.put("propertyName", propertyDefinition.getPropertyName());
        map.put("index", propertyDefinition.getIndex());
        map.put("propertyType", propertyDefinition.getType().getName());
        map.put("id", propertyDefinition.id());

        Annotation[] annotations = readMethod.getAnnotations();
        Class<?> type = readMethod.getReturnType();
        for (Annotation annotation : annotations) {
            // Lookup uses annotationType() because the annotation object at runtime is a proxy
            // class, not the annotation interface itself.
            ConstraintGenerate constraintGenerate = ConstraintGenerateFactory.getConstraintGenerated(annotation.annotationType());
            if (constraintGenerate != null) {
                // Raw call: the generator was found by this annotation's own type, so the
                // annotation fits its parameter.
                constraintGenerate.doWithConstraint(type, annotation, map);
            }
        }

        // Primitives are boxed first, so int, long, double and the like count as numbers too. For
        // example, int becomes Integer, which is a Number.
        if (Number.class.isAssignableFrom(ClassUtils.resolvePrimitiveIfNecessary(type))) {
            map.put("type", "number");
            // ------------------------- 数字
            if (Long.class.isAssignableFrom(type) || Integer.class.isAssignableFrom(type)
                    || int.class.isAssignableFrom(type) || long.class.isAssignableFrom(type)) {
                // Long, Integer and their primitives get the "digits" token, while other numbers
                // such as Double or BigDecimal get "number". The key ".class" becomes
                // "inline.class", which is separate from the "inlineclass" key the NotNull and
                // Temporal generators append to.
                ConstraintGenerateHelper.appendPropertyValue(map, ".class", "digits");
            } else {
                ConstraintGenerateHelper.appendPropertyValue(map, ".class", "number");
            }

        } else if (Entityable.class.isAssignableFrom(type)) {
            // Entity references become a select box whose submitted path points at the referenced
            // id.
            map.put("type", "select");
            // property 为 field.id
            map.put("property", map.get("field") + "." + "id");
            String propertyName = property.propertyName();
            String name = descriptor.getName();
            // selectContentKey is the part of the annotation's propertyName after "name.". For
            // example, property dept with propertyName "dept.title" gives "title". Any other
            // propertyName falls back to "id".
            if (StringUtils.hasText(propertyName) && propertyName.startsWith(name + ".")) {
                map.put("selectContentKey", propertyName.substring(name.length() + 1));
            } else {
                map.put("selectContentKey", "id");
            }


        } else if (Boolean.class.isAssignableFrom(type) || boolean.class.isAssignableFrom(type)) {
            map.put("type", "check");

        } else if (Date.class.isAssignableFrom(type)) {
            // Any Date subclass, such as java.sql.Timestamp, also gets the date type.
            map.put("type", "date");

        } else {
            // Everything else, including String and enums, falls back to a plain string input.
            map.put("type", "string");
        }
        return map;
    }

    /**
     * Mirrors handleUpdatedProperty for the add form. It needs add enabled and a setter, and it
     * reuses a matching update entry only if one was already collected earlier in this pass.
     */
    private static void handleAddedProperty(Class<? extends Entityable> clazz, PropertyDescriptor descriptor, Method readMethod, Property property) {

        if (!property.add()) {
            return;
        }
        if (descriptor.getWriteMethod() == null) {
            return;
        }
        List<Map<String, Object>> mapList = domainAddedPropertyListMap.get(clazz);

        Map<String, Object> map = new HashMap<String, Object>();
        final String field = descriptor.getName();
        Map<String, Object> m = Iterables.find(domainUpdatedPropertyListMap.get(clazz), new Predicate<Map<String, Object>>() {

            @Override
            public boolean apply(Map<String, Object> input) {
                return field.equals(input.get("field"));
            }
        }, null);
        if (m == null) {
            m = readOperatedProperty(clazz, descriptor, readMethod, property);
        }
        map.putAll(m);

        map = Collections.unmodifiableMap(map);

        mapList.add(map);
    }

    /**
     * Adds a detail-page entry with display attributes only. Unlike the form handlers, it needs no
     * setter and runs no constraint generators.
     */
    private static void handlePageViewedProperty(Class<? extends Entityable> clazz, PropertyDescriptor descriptor, Method readMethod, Property property) {

        if (!property.pageViewed()) {
            return;
        }

        PropertyDefinition propertyDefinition = DomainPropertyHelper.getPropertyDefinition(clazz, descriptor.getName());
        List<Map<String, Object>> mapList = domainPageViewedPropertyListMap.get(clazz);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("field", propertyDefinition.getField());
        map.put("name", propertyDefinition.getName());
        map.put("propertyName", propertyDefinition.getPropertyName());
        map.put("index", propertyDefinition.getIndex());

        Class<?> type = readMethod.getReturnType();
        // Only Date-typed properties carry a "format" entry, which is chosen from their @Temporal
        // value.
        if (Date.class.isAssignableFrom(type)) {
            map.put("format", readPropertyDateFormat(readMethod));
        }

        map = Collections.unmodifiableMap(map);

        mapList.add(map);
    }

    /**
     * Same as handlePageViewedProperty, but gated by tableViewed and written to the table column
     * list.
     */
    private static void handleTableViewedProperty(Class<? extends Entityable> clazz, PropertyDescriptor descriptor, Method readMethod, Property property) {

        if (!property.tableViewed()) {
            return;
        }

        PropertyDefinition propertyDefinition = DomainPropertyHelper.getPropertyDefinition(clazz, descriptor.getName());
        List<Map<String, Object>> mapList = domainTableViewedPropertyListMap.get(clazz);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("field", propertyDefinition.getField());
        map.put("name", propertyDefinition.getName());
        map.put("propertyName", propertyDefinition.getPropertyName());
        map.put("index", propertyDefinition.getIndex());

        Class<?> type = readMethod.getReturnType();
        if (Date.class.isAssignableFrom(type)) {
            map.put("format", readPropertyDateFormat(readMethod));
        }

        map = Collections.unmodifiableMap(map);

        mapList.add(map);
    }

    // 根据 @Temporal 类型返回日期格式
    private static String readPropertyDateFormat(Method readMethod) {

        // DATE gives "yyyy-MM-dd" and TIME gives "HH:mm:ss". TIMESTAMP or a missing @Temporal
        // gives the full date-time pattern.
        Temporal temporal = readMethod.getAnnotation(Temporal.class);
        if (temporal != null && TemporalType.DATE.equals(temporal.value())) {
            return "yyyy-MM-dd";
        }
        if (temporal != null && TemporalType.TIME.equals(temporal.value())) {
            return "HH:mm:ss";
        }
        return "yyyy-MM-dd HH:mm:ss";
    }

    /**
     * Sorts the cached lists in place, so the stored lists themselves are reordered.
     */
    private static void postHandleProperty(Class<? extends Entityable> clazz) {
        sortByIndex(domainTableViewedPropertyListMap.get(clazz));
        sortByIndex(domainPageViewedPropertyListMap.get(clazz));
        sortByIndex(domainAddedPropertyListMap.get(clazz));
        sortByIndex(domainUpdatedPropertyListMap.get(clazz));
    }

    private static void sortByIndex(List<Map<String, Object>> mapList) {
        Collections.sort(mapList, new Comparator<Map<String, Object>>() {

            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                // The casts assume every "index" is a non-null Integer, and a null index throws
                // NullPointerException. Collections.sort is stable, so equal indexes keep their
                // discovery order.
                Integer index1 = (Integer) o1.get("index");
                Integer index2 = (Integer) o2.get("index");
                return index1.compareTo(index2);
            }
        });
    }

    /**
     * Puts fresh empty lists and discards any earlier result. Copies already handed out by the
     * list accessors are unaffected.
     */
    private static void preHandleProperty(Class<? extends Entityable> clazz) {
        domainTableViewedPropertyListMap.put(clazz, new ArrayList<Map<String, Object>>());

        domainPageViewedPropertyListMap.put(clazz, new ArrayList<Map<String, Object>>());

        domainAddedPropertyListMap.put(clazz, new ArrayList<Map<String, Object>>());

        domainUpdatedPropertyListMap.put(clazz, new ArrayList<Map<String, Object>>());
    }
}
