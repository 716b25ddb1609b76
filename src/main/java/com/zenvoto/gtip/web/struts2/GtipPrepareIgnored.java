package com.zenvoto.gtip.web.struts2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识拦截器的<code>prepare</code>方法不作用于此方法，仅在应用拦截器时有效.
 * 
 */
@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface GtipPrepareIgnored {

}
