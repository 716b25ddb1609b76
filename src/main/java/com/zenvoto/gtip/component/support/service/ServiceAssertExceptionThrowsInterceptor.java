/*
 * Method interceptor that turns a GtipAssertException into a return value when the intercepted
 * method's return type is Message or a subtype.
 */
package com.zenvoto.gtip.component.support.service;

import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.exception.GtipAssertException;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.stereotype.Component;

/**
 * 拦截断言异常：方法返回类型为Message时返回断言消息，
 * 否则继续抛出
 * @see GtipAssertException
 */
@Component
public class ServiceAssertExceptionThrowsInterceptor implements MethodInterceptor {
    /**
     * {@inheritDoc}
     * @param invocation
     * @return
     * @throws Throwable
     */
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        try {
            return invocation.proceed();
        } catch (GtipAssertException e) {
            Class<?> returnType = invocation.getMethod().getReturnType();
            // Methods returning anything else, including void or Object, get the same exception
            // instance rethrown.
            if (Message.class.isAssignableFrom(returnType))
                return e.getAssertComposeMessage();
            else
                throw e;
        }

    }
}
