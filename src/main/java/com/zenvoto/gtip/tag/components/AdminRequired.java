/*
 * Tag component that renders its body only for a logged-in admin-level user. Without a true only
 * attribute, both admin and sys users pass; when only evaluates to true, sys users who are not
 * admins are excluded.
 */
package com.zenvoto.gtip.tag.components;

import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;

import org.apache.struts2.components.Component;
import org.apache.struts2.views.annotations.StrutsTagAttribute;
import org.springframework.util.StringUtils;

/**
 * 判断是否为 管理员 时使用，需要单独设置 only 标记，否则只要是管理员或者sys都会显示
 *
 */
public class AdminRequired extends Component {

    public AdminRequired(ValueStack stack) {
        super(stack);
    }

    private String only;

    @StrutsTagAttribute(
            description = "是否只允许admin进行访问,排除sys",
            type = "Boolean")
    public void setOnly(String only) {
        this.only = only;
    }

    @Override
    public boolean start(Writer writer) {
        User currentUser = UserHelper.getCurrentLoginUser();
        if (currentUser == null) {
            return false;
        }
        // only is evaluated as a value-stack expression, so "true", or an expression yielding
        // Boolean true, turns on the admin-only rule. Empty text or any other result leaves it
        // off.
        boolean onlyAdmin = StringUtils.hasText(only) && Boolean.TRUE.equals(findValue(only, Boolean.class));
        return onlyAdmin ? currentUser.isAdmin() : currentUser.isAdmin() || currentUser.isSysUser();
    }

}
