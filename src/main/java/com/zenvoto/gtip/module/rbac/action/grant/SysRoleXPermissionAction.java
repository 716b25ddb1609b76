/*
 * Lets a system user grant permissions to roles on behalf of an admin. prepare requires a system
 * login, loads the user in adminId, requires that user to be an admin, and then puts the admin in
 * currentUser, so the inherited beforeGrant and grant list and validate permissions as that admin.
 */
package com.zenvoto.gtip.module.rbac.action.grant;

import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.web.Action;

/**
 * 系统管理员操作
 */
@Action
@SuppressWarnings("serial")
public class SysRoleXPermissionAction extends RoleXPermissionAction {
    
    /**
     * Read in prepare, so it must be bound before prepare runs; a request without it leaves 0.
     */
    private long adminId;

    public long getAdminId() {
        return adminId;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    @Override
    public String prepare() throws Exception {
        currentUser = UserHelper.getCurrentLoginUser();
        Asserts.assertTrue(currentUser.isSysUser(), getText("role.sys.fail"));
        User adminUser = User.get(User.class, adminId);
        Asserts.assertTrue(adminUser != null && adminUser.isAdmin(), getText("role.sys.admin.fail"));
        // From here on the inherited methods act as the admin, not the logged-in system user.
        currentUser = adminUser;
        return null;
    }
    
}
