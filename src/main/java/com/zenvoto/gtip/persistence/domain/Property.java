package com.zenvoto.gtip.persistence.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用此注释标注领域对象的属性
 * <ul>
 * <li>属性名称是必要的</li>
 * <li>index 属性值的大小影响属性之间的排序</li>
 * <li>tableViewed 表示是否在表格中显示此列</li>
 * <li>add 与 update 分别表示添加或修改时此属性是否允许编辑</li>
 * </ul>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Property {

    /**
     * 属性名称
     *
     * @return 属性名称
     */
    String name();

    /**
     * 序号
     *
     * @return 序号，越大越靠后
     */
    int index() default Integer.MAX_VALUE;

    /**
     * 是否显示在表格中
     *
     * @return 是否显示在表格中
     */
    boolean tableViewed() default true;

    /**
     * 此属性是否允许添加
     *
     * @return 此属性是否允许添加
     */
    boolean add() default true;

    /**
     * 是否允许更新
     *
     * @return 此属性是否允许更新
     */
    boolean update() default true;

    /**
     * 是否在页面中显示
     *
     * @return true表示显示
     */
    boolean pageViewed() default true;

    /**
     * 属性的名称
     *
     * @return 属性的名称
     */
    String propertyName() default "";
}
