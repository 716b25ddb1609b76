package com.zenvoto.gtip.persistence.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标明用于识别数据的属性，帮助决定怎么填充实体，怎么查找实体
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataIdentify {

    /**
     * 数据的属性标识
     * @return 标识属性的属性名
     */
    String[] identifies() default {};
}
