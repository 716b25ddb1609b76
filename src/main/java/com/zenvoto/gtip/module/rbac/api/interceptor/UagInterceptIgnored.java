package com.zenvoto.gtip.module.rbac.api.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Action方法拦截器之外的Action方法,标注此注解的方法不被拦截.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface UagInterceptIgnored { 
}
