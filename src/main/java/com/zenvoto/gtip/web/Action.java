/*
 * A runtime annotation for types that is itself marked as a Spring prototype component, so classes
 * carrying it are scanned as beans and get a new instance on each lookup.
 */
package com.zenvoto.gtip.web;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * action注解对象， 此注解对象会注入至spring容器
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Component
@Scope("prototype")
public @interface Action {

    String value() default "";
}
