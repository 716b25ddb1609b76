package com.zenvoto.gtip.persistence.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 给 domain 赋予资源特性
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Resource {
    
    /**
     * @return 指示此领域是否可以拥有多个资源
     */
    boolean multiple() default false;
}
