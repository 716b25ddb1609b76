package com.zenvoto.gtip.module.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记自动生成的实体, 并指定其页面与请求地址.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Generated {
    /**
     * generated 页面路径key.
     */
    String GENERATED_PAGE = "generatedPage";

    /**
     * 添加页面.
     *
     * @return 返回添加页面地址路径.
     */
    String preAdd() default "";  // NOSONAR

    /**
     * 添加请求地址.
     *
     * @return 返回此实体添加时的请求路径.
     */
    String add() default "";     // NOSONAR

    /**
     * 修改页面.
     *
     * @return 返回修改页面地址路径.
     */
    String edit() default "";  // NOSONAR


    /**
     * 修改请求地址.
     *
     * @return 返回此实体修改时的请求路径.
     */
    String update() default "";

    /**
     * 列表请求地址.
     *
     * @return 返回此实体列表的请求路径.
     */
    String list() default "";

}
