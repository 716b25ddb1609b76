package com.zenvoto.gtip.util;

import com.zenvoto.gtip.persistence.domain.Entityable;

import java.util.Collection;
import java.util.Date;

import org.hibernate.util.EqualsHelper;

public class EqualsUtils {

    /**
     * 主要指的是Hibernate中的equals
     *
     * @param source 源对象
     * @param other  目标对象
     */
    public static boolean equals(Object source, Object other) {
        // Delegates to Hibernate's EqualsHelper; equalsObject below does the same.
        return EqualsHelper.equals(source, other);
    }

    /**
     * 判断两个字符串是否不相等
     *
     * @param source
     * @param other
     */
    @Deprecated
    public static boolean notEqualsWithNotNull(String source, String other) {
        return !EqualsUtils.equals(source, other);
    }

    /**
     * 判断两个集合在不考虑顺序时是否相等
     * @param source
     * @param other
     */
    public static <T> boolean equalsWithNotSequence(Collection<T> source, Collection<T> other) {
        //这里对元素的判断依赖元素覆盖equals和hashCode方法
        return org.apache.commons.collections.CollectionUtils.isEqualCollection(source, other);
    }

    /**
     * 使用Hibernate的EqualsHelper判断两个对象是否相等
     *
     * @param source 源对象
     * @param other  目标对象
     */
    public static boolean equalsObject(Object source, Object other) {
        return EqualsHelper.equals(source, other);
    }

    /**
     * <p>Description: 判断两个实体是否相等，需要它们真正的class相同(考虑hibernate代理后的class)且id相同</p>
     *
     * @param source 源对象
     * @param other  目标对象
     */
    public static boolean equalsEntity(Entityable source, Entityable other) {
        // A Hibernate proxy and a loaded instance compare by their unwrapped class, so they can
        // match. Two nulls match through the reference check.
        return source == other ||
                (source != null && other != null &&
                        ClassUtils.findRealClass(source) == ClassUtils.findRealClass(other)
                        && source.getId() == other.getId());
    }

    /**
     * 判断两个时间是否相等,只是在日期级别上判断
     *
     * @param source 源对象
     * @param other  目标对象
     * @return true为相等
     */
    public static boolean equalsDay(Date source, Date other) {
        // Two nulls count as equal and exactly one null as unequal. Otherwise only the calendar
        // day matters, not the time.
        return source == other || (source != null && other != null &&
                org.apache.commons.lang.time.DateUtils.isSameDay(source, other));
    }

    /**
     * 判断两个时间是否相等，需确保精确到毫秒
     *
     * @param source 源对象
     * @param other  目标对象
     * @return true为相等
     */
    public static boolean equalsTime(Date source, Date other) {
        // Nulls are handled as in equalsDay, but the two instants must agree to the millisecond.
        return source == other || (source != null && other != null &&
                org.apache.commons.lang.time.DateUtils.isSameInstant(source, other));
    }
}
