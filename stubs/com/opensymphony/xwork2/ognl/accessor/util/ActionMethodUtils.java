/*
 * Stand-in: a small replacement for ActionMethodUtils of the patched xwork that gtip was built against,
 * which no xwork release has. Written from its one caller, GtipPrepareInterceptor.
 */
package com.opensymphony.xwork2.ognl.accessor.util;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;

import java.lang.reflect.Method;

public class ActionMethodUtils {

    /**
     * @return the action method that the current invocation is about to run, or null when there is none
     */
    public static Method getCurrentMethod() {
        ActionContext context = ActionContext.getContext();
        ActionInvocation invocation = context == null ? null : context.getActionInvocation();
        if (invocation == null) {
            return null;
        }
        String methodName = invocation.getProxy().getMethod();
        if (methodName == null) {
            methodName = "execute";
        }
        try {
            return invocation.getAction().getClass().getMethod(methodName);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
