/*
 * Enforces per-method permissions for actions under the admin namespace. Requests outside that
 * namespace and system users pass straight through. For other users, the action class and method
 * name are mapped to a Permission, and the request proceeds only when no Permission is registered
 * or the user's merged permission set contains it. A denied request gets a failure text when an
 * ajax parameter is sent, and the permissionFail result otherwise.
 */
package com.zenvoto.gtip.module.rbac.interceptor;

import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.module.rbac.domain.Permission;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.PermissionHelper;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.web.support.ActionUtils;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.MethodFilterInterceptor;

import java.util.Map;
import java.util.Set;

import org.apache.struts2.ServletActionContext;

public class PermissionInterceptor extends MethodFilterInterceptor {

    protected String doIntercept(ActionInvocation invocation) throws Exception {
        String namespace = invocation.getProxy().getNamespace();
        if (!namespace.startsWith(UserSessionInterceptor.ADMIN_NAMESPACE)) {     //不拦截资源后台
            return invocation.invoke();
        }
        // Requires a logged-in user, because the result is dereferenced directly.
        final User currentUser = UserHelper.getCurrentLoginUser();
        if (currentUser.isSysUser()) {
            //系统用户－不拦截
            return invocation.invoke();
        }
        final Set<Permission> permissionSet = currentUser.getMergedPermissionSet();

        String configClassName = invocation.getProxy().getConfig().getClassName();
        Class<?> clazz = ActionUtils.getClassByConfigClassName(configClassName);
        String methodName = invocation.getProxy().getMethod();
        if (methodName == null) {
            methodName = "execute";
        }
        // An xxxAjax method shares the permission of xxx; for example, saveAjax is checked as
        // save.
        if (methodName.endsWith("Ajax")) {
            methodName = methodName.substring(0, methodName.length() - "Ajax".length());
        }

        Permission permission = PermissionHelper.getPermissionByClassNameAndMethod(clazz.getName(), methodName);
        // A method with no registered Permission is open to every logged-in user.
        if (permission != null) {
            if (permissionSet.size() <= 0) {
                return fail();
            }
            // When a permission points to a supported permission, the user must hold that
            // supported permission instead.
            if (permission.getSupportedPermission() != null) {
                permission = permission.getSupportedPermission();
            }
            if (!permissionSet.contains(permission)) {
                //没权限
                return fail();
            }
        }
        return invocation.invoke();
    }


    private String fail() {
        Map<String, Object> map = ServletActionContext.getContext().getParameters();
        // Action.NONE tells Struts not to render a result, because sendFailText produces the
        // response.
        if (map.get("ajax") != null) {
            AjaxSupport.sendFailText("没有权限", null);
            return Action.NONE;
        } else {
            return "permissionFail";
        }
    }

}
