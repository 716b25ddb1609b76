/*
 * Limits every request it sees to the system user, with no namespace filter. A missing login gets
 * a re-login failure: the userSessionFail result, or a text for ajax requests. A logged-in
 * non-system user gets a permission failure: the permissionFail result, or a text for ajax
 * requests.
 */
package com.zenvoto.gtip.module.rbac.interceptor;

import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.MethodFilterInterceptor;

import java.util.Map;

import org.apache.struts2.ServletActionContext;

public class SysSessionInterceptor extends MethodFilterInterceptor {

    protected String doIntercept(ActionInvocation invocation) throws Exception {
        final User user = UserHelper.getCurrentLoginUser();
        if (user == null) {
            return fail();
        }
        // The null check above must come first, because isSysUser is called on the user.
        if (!user.isSysUser()) {
            return userFail();
        }
        return invocation.invoke();
    }


    private String userFail() {
        Map<String, Object> map = ServletActionContext.getContext().getParameters();
        if (map.get("ajax") != null) {
            AjaxSupport.sendFailText("你不能操作此模块", null);
            return Action.NONE;
        } else {
            return "permissionFail";
        }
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
