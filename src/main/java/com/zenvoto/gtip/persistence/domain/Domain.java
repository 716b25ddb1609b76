package com.zenvoto.gtip.persistence.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用此注释表明此类是一个领域类
 * <ul>
 * <li>领域类有其类型名称({@link BaseDomain}#getTypeName()获取)，若未配置此名称它将为类名</li>
 * <li>若配置了此名称，领域类的类型名称将是该配置</li>
 * </ul>
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Domain {
    /**
     * 领域类的名称
     *
     * @return 名称
     */
    String name() default "";
}
