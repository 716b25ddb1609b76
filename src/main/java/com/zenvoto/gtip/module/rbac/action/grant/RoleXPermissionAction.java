/*
 * Lets a system user or admin grant permissions and permission nodes to a role. prepare loads the
 * login user and refuses anyone else; beforeGrant builds the tree of permissions that user may
 * grant for the role in idx. grant reads two id arrays, the inherited ids for permission nodes and
 * permissionIds for permissions, resolves each, and passes both lists to the role. currentUser is
 * protected so a subclass's prepare can replace it.
 */
package com.zenvoto.gtip.module.rbac.action.grant;

import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.domain.Permission;
import com.zenvoto.gtip.module.rbac.domain.PermissionNode;
import com.zenvoto.gtip.module.rbac.domain.Role;
import com.zenvoto.gtip.module.rbac.domain.TreeNode;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.struts2.GtipPreparable;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色授权权限
 */
@Action
@SuppressWarnings("serial")
public class RoleXPermissionAction extends BaseAction implements GtipPreparable {

    private List<TreeNode> permissionList;
    /**
     * Permission ids from the request, kept apart from the inherited ids, which here hold
     * permission node ids.
     */
    private long[] permissionIds;
    /**
     * Protected so a subclass's prepare can substitute another user before beforeGrant and grant
     * run.
     */
    protected User currentUser;

    public List<TreeNode> getPermissionList() {
        return permissionList;
    }

    public long[] getPermissionIds() {
        return permissionIds;
    }

    public void setPermissionIds(long[] permissionIds) {
        this.permissionIds = permissionIds;
    }

    @Override
    public String prepare() throws Exception {
        currentUser = UserHelper.getCurrentLoginUser();
        Asserts.assertTrue(currentUser.isSysUser() || currentUser.isAdmin(), getText("user.sysOrAdmin.fail"));
        return null;
    }

    public String beforeGrant() {
        Role role = Role.get(Role.class, idx);
        Asserts.assertTrue(role != null, getText("role.nonexist"));
        permissionList = currentUser.listGrantablePermissionForRole(role);
        return "grant";
    }

    public String grant() {
        Role role = Role.get(Role.class, idx);
        Asserts.assertTrue(role != null, getText("role.nonexist"));
        assert role != null;
        currentUser.isUserForValidate(role);
        // Node ids may be absent or all unknown; the node list may then stay empty and the grant
        // still goes ahead.
        List<PermissionNode> permissionNodeList = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                PermissionNode permissionNode = PermissionNode.get(PermissionNode.class, id);
                if (permissionNode != null) {
                    permissionNodeList.add(permissionNode);
                }
            }
        }
        List<Permission> permissionList = new ArrayList<>();
        if (permissionIds != null) {
            // Unknown permission ids are skipped; for permissionIds {4, 8} with 8 missing, only
            // one permission is granted.
            for (long id : permissionIds) {
                Permission permission = Permission.get(Permission.class, id);
                if (permission != null) {
                    permissionList.add(permission);
                }
            }
        }
        // Only the permission list must be non-empty; with permissionIds absent or all unknown the
        // grant is refused, whatever ids held.
        Asserts.assertTrue(!permissionList.isEmpty(), getText("grant.rolexpermission.permissionList.empty"));
        String result = role.grantPermission(permissionNodeList, permissionList);
        String infor = getText("grant.rolexpermission.success", new String[] { role.getName() });
        saveOperationLog("grant.rolexpermission", infor, result);
        setMessage(infor);
        return "ajaxResult";
    }
}
