/*
 * Wraps each Struts action call so that any exception has its stack trace printed in dev mode,
 * sets HTTP 500 on the servlet response, and is rethrown to the mapping logic of the parent class.
 */
package com.zenvoto.gtip.module.rbac.api.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.inject.Inject;
import com.opensymphony.xwork2.interceptor.ExceptionMappingInterceptor;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

/**
 * struts异常拦截器,发生异常时开发环境下打印异常堆栈,并返回500状态码
 */
public class UagInterfaceExceptionInterceptor extends ExceptionMappingInterceptor{

    /**
     * 是否为开发环境 false:代表部署环境
     */
    private boolean devMode;

    @Inject("struts.devMode")
    public void setDevMode(String devMode) {
        // Any value other than a case-insensitive "true", including null, leaves dev mode off.
        this.devMode = "true".equalsIgnoreCase(devMode);
    }
    
    @Override
    public String intercept(ActionInvocation invocation) throws Exception {
        try {
            return invocation.invoke();
        } catch (Exception e) {
            if (devMode) {
                e.printStackTrace();
            }
            // The status is set before rethrowing, so the response already carries 500 whatever
            // result the exception is mapped to further out.
            ServletActionContext.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            throw e;
        }
    }

}
