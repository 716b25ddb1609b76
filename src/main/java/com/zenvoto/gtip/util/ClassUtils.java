/*
 * Reflection helpers that resolve the class behind a possibly Hibernate-proxied entity, load a
 * class by name checked against an expected supertype, instantiate classes through their
 * no-argument constructors, and test whether a class is numeric.
 */
package com.zenvoto.gtip.util;

import com.zenvoto.gtip.persistence.domain.Entityable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.proxy.HibernateProxyHelper;

public class ClassUtils {

    private static Log logger = LogFactory.getLog(ClassUtils.class);

    /**
     * <p>
     * 获取真实类，一般来说Hibernate中的代理对象拆包得到的就是真实类。如果非代理对象也是不影响的
     * </p>
     *
     * @param object Object
     * @return 寻找的class
     */
    public static Class<?> findRealClass(Object object) {
        // Only Entityable objects go through Hibernate's proxy helper, which reads the proxied
        // class without loading the entity. Any other object reports its own runtime class.
        if (object instanceof Entityable) {
            return HibernateProxyHelper.getClassWithoutInitializingProxy(object);
        }
        return object.getClass();
    }

    /**
     * 强类型的Class.forName(),如果指定类不存在或不是指定类型将返回null
     *
     * @param name  全类名
     * @param clazz 具体类型
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T> forName(String name, Class<T> clazz) {
        try {
            Class<?> c = Class.forName(name);
            if (!clazz.isAssignableFrom(c)) {
                return null;
            }
            return (Class<? extends T>) c;
        } catch (Exception ignore) {
            return null;
        }
    }

    public static <T> List<T> initializeClass(Collection<Class<? extends T>> tCollection) {
        List<T> clazzList = new ArrayList<T>(tCollection.size());
        for (Class<? extends T> clazz : tCollection) {
            // Interfaces are skipped silently. A class whose constructor throws is logged and left
            // out, so the result can be shorter than the input.
            if (clazz.isInterface()) {
                continue;
            }
            try {
                T t = clazz.newInstance();
                clazzList.add(t);
            } catch (Exception e) {
                logger.warn("默认构造失败!" + clazz.getName(),e);
            }
        }
        return clazzList;
    }

    public static boolean isNumberClass(Class<?> clazz){
        // char and boolean are not counted, while boxed types such as Integer and classes such as
        // BigDecimal count through Number.
        return   int.class == clazz
                || byte.class == clazz
                || short.class== clazz
                || float.class== clazz
                || double.class== clazz
                || long.class  == clazz
                || Number.class.isAssignableFrom(clazz);
    }
}
