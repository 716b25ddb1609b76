/*
 * Requires a login for admin-namespace requests only, and lets others pass. Without a current
 * user, ajax requests get a re-login text and Action.NONE, and other requests get the
 * userSessionFail result.
 */
package com.zenvoto.gtip.module.rbac.interceptor;

import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.MethodFilterInterceptor;

import java.util.Map;

import org.apache.struts2.ServletActionContext;

public class UserSessionInterceptor extends MethodFilterInterceptor {

    /**
     * Package-private so PermissionInterceptor uses the same prefix; matching is by startsWith, so
     * both /admin and /admin/user are covered.
     */
    final static String ADMIN_NAMESPACE = "/admin";

    protected String doIntercept(ActionInvocation invocation) throws Exception {
        String namespace = invocation.getProxy().getNamespace();
        if (!namespace.startsWith(ADMIN_NAMESPACE)) {     //不拦截资源后台
            return invocation.invoke();
        }
        if (UserHelper.getCurrentLoginUser() == null) {
            return fail();
        }
        return invocation.invoke();
    }

    private String fail() {
        Map<String, Object> map = ServletActionContext.getContext().getParameters();
        if (map.get("ajax") != null) {
            AjaxSupport.sendFailText("请重新登陆", null);
            return Action.NONE;
        } else {
            return "userSessionFail";
        }
    }

}
