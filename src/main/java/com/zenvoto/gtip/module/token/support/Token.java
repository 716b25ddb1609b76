package com.zenvoto.gtip.module.token.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * 设置注解,使添加了该注解的方法类方法会被TokenInterceptor拦截,以判断参数是否是重复提交
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Token {

}
