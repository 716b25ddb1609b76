/*
 * When united authorization mode is on, blocks every action method except those annotated with
 * UagInterceptIgnored. AJAX callers get a failure text and other callers the "uagFail" result.
 * init must run before intercept because it fills the static set of allowed
 * "ClassName->methodName" keys. If the parameter bean is missing or the mode is off, every call
 * passes through.
 */
package com.zenvoto.gtip.module.rbac.api.interceptor;

import com.zenvoto.gtip.component.GtipClassFinder;
import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.module.rbac.api.UnitedAgCenterParam;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.struts2.ServletActionContext;
import org.springframework.util.StringUtils;

/**
 * Action方法拦截器,不需要拦截的方法添加注解{@link UagInterceptIgnored}
 */
public class UagInterfaceRbacInterceptor extends AbstractInterceptor {

    private GtipClassFinder gtipClassFinder;

    private UnitedAgCenterParam unitedAgCenterParam;

    /**
     * Static and shared by all instances. Keys hold the declaring class name of the annotated
     * method, but lookups use the runtime action class, so the two names must match. Overloads
     * with one name share one key.
     */
    private static final Set<String> ignoredMethodSet = new HashSet<String>();

    public void setUnitedAgCenterParam(UnitedAgCenterParam unitedAgCenterParam) {
        this.unitedAgCenterParam = unitedAgCenterParam;
    }

    public void setGtipClassFinder(GtipClassFinder gtipClassFinder) {
        this.gtipClassFinder = gtipClassFinder;
    }

    public void init() {
        List<Method> methodList = gtipClassFinder.getClassFinder().findAnnotatedMethods(UagInterceptIgnored.class);
        for (Method method : methodList) {
            ignoredMethodSet.add(method.getDeclaringClass().getName() + "->" + method.getName());
        }
    }

    @Override
    public String intercept(ActionInvocation invocation) throws Exception {
        if (unitedAgCenterParam == null || !unitedAgCenterParam.isUnitedAg()) {
            return invocation.invoke();
        }

        Object action = invocation.getAction();
        String methodName = invocation.getProxy().getMethod();
        if (!StringUtils.hasText(methodName)) {
            methodName = "execute"; // struts 默认执行的是execute方法
        }

        // Example: an action of class com.x.FooAction with no method in its mapping becomes the
        // key "com.x.FooAction->execute".
        if (ignoredMethodSet.contains(action.getClass().getName() + "->" + methodName)) {
            return invocation.invoke();
        }

        return fail(invocation);
    }


    private String fail(ActionInvocation invocation) {
        Map<String, Object> map = ServletActionContext.getContext().getParameters();
        // Only the presence of an "ajax" parameter is checked, not its value. NONE stops Struts
        // from rendering a view, because the failure text has already been written.
        if (map.get("ajax") != null) {
            AjaxSupport.sendFailText("当前操作受限于统一认证授权中心,不能单独进行操作", null);
           return Action.NONE;
        } else {
            return "uagFail";
        }
    }



}
