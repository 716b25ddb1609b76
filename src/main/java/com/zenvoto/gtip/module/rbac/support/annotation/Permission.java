/*
 * Runtime-retained method annotation that declares a permission: its code, display name, an
 * optional supporting code that must also be held, and a valid flag that defaults to true.
 */
package com.zenvoto.gtip.module.rbac.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 所有的权限必须在action 方法上声明（必须声明在板块上），
 * 所有公用方法需要将自身标记为不是权限控制（这样才能直接使用，其他的使用资源授权进行访问控制）
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Permission
{

    boolean valid() default true;

    // 权限代码
    String code();

    // 权限关联代码，需要同时拥有此权限才能访问，例如某个功能需要访问某个数据的权限
    String supportedCode() default "";

    // 权限名称
    String name();
}
