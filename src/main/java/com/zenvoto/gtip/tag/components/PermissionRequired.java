/*
 * Tag component that renders its body only when the logged-in user holds the permission named by
 * code. It resolves the code through PermissionHelper and follows the permission's supported
 * permission when one exists. The result is then checked against the user's merged permission set.
 * Sys users pass without any permission lookup, but a blank code or no logged-in user hides the
 * body for everyone.
 */
package com.zenvoto.gtip.tag.components;

import com.zenvoto.gtip.module.rbac.domain.Permission;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.PermissionHelper;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;
import java.util.Set;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.annotations.StrutsTagAttribute;
import org.springframework.util.StringUtils;

/**
 * 自定义权限标签 判断是否有权限
 *
 */
public class PermissionRequired extends Component {

    public PermissionRequired(ValueStack stack) {
        super(stack);
    }

    private String code;

    @StrutsTagAttribute(
            description = "权限代码,用于判断是否可以访问下一段代码")
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public boolean start(Writer writer) {

        // This check comes first, so a missing or blank code hides the body even for sys users.
        if (!StringUtils.hasText(code)) {
            return false;
        }

        User currentUser = UserHelper.getCurrentLoginUser();
        if (currentUser == null) {
            return false;
        }

        // 系统管理员具有权限
        if (currentUser.isSysUser()) {
            return true;
        }

        Permission permission = PermissionHelper.getPermissionByCode(code);
        // An unknown code hides the body rather than failing.
        if (permission == null) {
            return false;
        }

        // When a permission names a supported permission, that one is checked in its place, so
        // holding the supported permission grants access.
        if (permission.getSupportedPermission() != null) {
            permission = permission.getSupportedPermission();
        }

        Set<Permission> permissionSet = currentUser.getMergedPermissionSet();

        return permissionSet.contains(permission);
    }

}
