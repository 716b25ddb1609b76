/*
 * Sorts lists in place by one or more bean properties read through commons-beanutils
 * PropertyUtils, which accepts nested paths such as "dept.name". Every sort overload funnels into
 * the varargs version, which validates the list and properties before calling Collections.sort.
 * Also removes null elements from a list.
 */
package com.zenvoto.gtip.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.beanutils.PropertyUtils;

public class CollectionUtils {

    /**
     * remove something null object from the list, but not remove object that be equals("null")
     *
     * @param source
     */
    public static <T> void removeNullForList(List<T> source) {
        // A null or empty list is simply left alone here, whereas the sort methods reject it with
        // an exception.
        if (source == null || source.size() == 0) {
            return;
        }
        // Removing through the iterator lets elements be dropped during the traversal without a
        // ConcurrentModificationException.
        ListIterator<T> iterator = source.listIterator();
        while (iterator.hasNext()) {
            T t = iterator.next();
            if (t == null) {
                iterator.remove();
            }
        }
    }

    /**
     * <p>
     * 按照property的默认排序规则排序目标集合，
     * property的属性以及相应属性的级联属性必须实现Comparable接口
     * </p>
     *
     * @param list     需要排序的列表
     * @param property 排序属性，可以级联
     * @param asc      是否正序
     */
    public static <T> void sort(List<T> list, String property,
                                boolean asc) {
        // No comparators are passed here, so cs arrives as an empty array and property values are
        // compared as Comparable.
        sort(list, new String[]{property}, asc);
    }

    /**
     * <p>
     * 按照property的字典顺序(默认),从小到大排序目标集合,property的属性以及相应属性的级联属性必须实现Comparable接口
     * </p>
     *
     * @param list     需要排序的列表
     * @param property 排序属性，可以级联
     */
    public static <T> void sort(List<T> list, String property) {
        sort(list, property, true);
    }

    /**
     * <p>
     * 使用指定的Comparator从小到大排序目标集合
     * </p>
     *
     * @param list     需要排序的列表
     * @param property 排序属性，可以级联
     * @param c        使用的Comparator
     */
    @SuppressWarnings("unchecked")
    public static <T> void sort(List<T> list, String property,
                                Comparator c) {
        sort(list, property, true, c);
    }

    @SuppressWarnings("unchecked")
    public static <T> void sort(List<T> list, String property,
                                boolean asc, Comparator c) {
        sort(list, new String[]{property}, asc, c);
    }

    /**
     * <p>
     * 排序目标集合,如果未提供Comparator，
     * 则property的属性以及相应属性的级联属性必须实现Comparable接口
     * 如果property有很多个，而Comparator不足，
     * 则直接用最后一个Comparator进行比较
     * </p>
     *
     * @param list       需要排序的列表
     * @param properties 排序属性，可以级联
     * @param asc        是否正序
     * @param cs         使用的Comparator
     */
    @SuppressWarnings("unchecked")
    public static <T> void sort(List<T> list, final String[] properties,
                                final boolean asc, final Comparator... cs) {
        // Checks run in this order: the list is non-empty, the properties are non-empty, then each
        // property is readable. Readability is tested on the first element only, which is why the
        // empty list must be rejected before get(0).
        checkCollection0(list);
        checkProperty0(properties);
        checkPropertyReadable0(list.get(0), properties);
        Collections.sort(list, new Comparator<T>() {
            public int compare(T o1, T o2) {
                try {
                    int value = 0;
                    // Example with properties {"a","b","c"} and two comparators: "a" uses cs[0],
                    // "b" uses cs[1], and "c" falls back to cs[1]. Comparison stops at the first
                    // property that differs.
                    for (int i = 0; i < properties.length; i++) {
                        Object ov1 = PropertyUtils.getProperty(o1, properties[i]);
                        Object ov2 = PropertyUtils.getProperty(o2, properties[i]);
                        // value is still 0 at this point, because any earlier non-zero result
                        // would already have ended the loop, so skipping a null keeps the pair
                        // tied on this property.
                        if (ov1 == null || ov2 == null) {// 任一属性值为null时视为相等
                            continue;
                        }
                        if (cs == null || cs.length == 0) {// 如果没有提供排序规则
                            value = ((Comparable) ov1).compareTo(ov2);
                        } else if (i >= cs.length) {// 如果property有很多个，而Comparator不足，
                            // 则直接用最后一个Comparator进行比较
                            value = cs[cs.length - 1].compare(ov1, ov2);
                        } else {
                            value = cs[i].compare(ov1, ov2);
                        }
                        if (value != 0) {
                            break;
                        }
                    }
                    // Descending order comes from negating the deciding result. A failure while
                    // reading a property is rethrown unchecked and aborts the whole sort.
                    return asc ? value : -value;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static void checkCollection0(List list) {
        if (list == null || list.size() == 0) {
            throw new NullPointerException(
                    "collection must be not null or length must greater than 0!");
        }
    }

    private static <T> void checkPropertyReadable0(T t, String[] properties) {
        for (String property : properties) {
            if (!PropertyUtils.isReadable(t, property)) {
                throw new IllegalArgumentException("property " + property
                        + " for " + t.getClass().getName()
                        + " is not readable.");
            }
        }
    }

    private static <T> void checkProperty0(T[] ts) {
        if (ts == null || ts.length == 0) {
            throw new NullPointerException(
                    "property must be not null or length must greater than 0");
        }
    }
}
