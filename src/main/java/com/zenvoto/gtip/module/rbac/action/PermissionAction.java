/*
 * Lets a system user list, view and edit the descriptive details of Permission records; prepare
 * refuses every other user. list fetches one page at a time, and edit loads a single permission
 * through the inherited idx. update copies the submitted values onto the stored record, logs the
 * change and returns to the update view with a success message.
 */
package com.zenvoto.gtip.module.rbac.action;

import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.domain.Permission;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.struts2.GtipPreparable;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.List;

/**
 * 权限管理模块
 * <p>
 * 权限管理主要负责对权限自身的一些处理,所有的操作只能由系统用户执行
 * <p>
 * 权限应该来自系统预声明，然后由系统用户将其组合,因而业务逻辑主要是对权限描述信息的修改
 */
@Action
public class PermissionAction extends BaseAction implements GtipPreparable {
    /**
     * 操作对象
     */
    private Permission permission;

    /* getter setter */
    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    /**
     * 所有权限列表,分页显示
     */
    private List<Permission> permissionList;

    public List<Permission> getPermissionList() {
        return permissionList;
    }

    @Override
    public String prepare() throws Exception {
        User currentUser = UserHelper.getCurrentLoginUser();
        Asserts.assertTrue(currentUser.isSysUser(), getText("user.sys.fail"));
        return null;
    }

    public String list() {
        // createPage must run first so that the page passed to Permission.list is set up.
        this.createPage();
        permissionList = Permission.list(Permission.class, page);
        return "list";
    }

    /**
     * 编辑permission项目
     * <p>
     * 参数：权限id，由<code>idx</code>字段传递
     *
     * @return edit
     */
    public String edit() {
        permission = Permission.get(Permission.class, idx);
        Asserts.assertTrue(permission != null, getText("permission.nonexist"));
        return "edit";
    }

    /**
     * 更新对应数据<br>
     * <p>
     * 其中id值由<code>idx</code>字段传递
     *
     * @return update
     */
    public String update() {
        Permission sourcePermission = Permission.get(Permission.class, idx);
        Asserts.assertTrue(sourcePermission != null, getText("permission.nonexist"));
        assert sourcePermission != null;
        // The submitted permission is merged into the stored one, and only the text returned by
        // update is logged. Afterwards the field refers to the stored record.
        String result = sourcePermission.update(permission);
        permission = sourcePermission;
        String infor = getText("permission.update.success");
        saveOperationLog("permission.update", infor, result);
        this.setMessage(infor);
        return "update";
    }
}
