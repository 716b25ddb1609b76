/*
 * Lets a system user manage the roles of one chosen admin through the inherited RoleAction
 * methods. prepare checks that the caller is a system user and that adminId names an admin, then
 * puts that admin in currentUser. Ownership checks, listing and new roles therefore all apply to
 * the admin.
 */
package com.zenvoto.gtip.module.rbac.action;

import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.struts2.GtipPrepareIgnored;

import java.util.List;

/**
 * 系统角色管理模块
 * <p>
 * 该模块用于系统用户对各个管理员实体的有效性进行控制
 */
@Action
public class SysRoleAction extends RoleAction{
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
        Asserts.assertTrue(adminUser != null && adminUser.isAdmin(),
                getText("role.sys.admin.fail"));
        currentUser = adminUser;
        return null;
    }

    /**
     * 操作所有admin，获取管理员列表自动完成提示
     */
    @GtipPrepareIgnored
    public String listAdminUserAjax() {
        // The method reads the logged-in user itself and lists the users under that user with a
        // null page, replying with id and username.
        currentUser = UserHelper.getCurrentLoginUser();
        List<User> userList = User.listByParentAndPage(currentUser, null);
        AjaxSupport.sendSuccessText(null, userList, "id", "username");
        return "none";
    }
}
