/*
 * Assigns a role to a child user of the login user. beforeGrant lists, as tree nodes, the roles
 * the login user may grant to the user in idx. grantAjax loads that user and the role in roleId,
 * lets the login user perform the grant, logs the result, and replies with the role name as AJAX
 * text.
 */
package com.zenvoto.gtip.module.rbac.action.grant;

import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.domain.Role;
import com.zenvoto.gtip.module.rbac.domain.TreeNode;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.List;

@Action
@SuppressWarnings("serial")
public class UserXRoleAction extends BaseAction{
    private List<TreeNode> roleList;
    /**
     * Bound from the request; when it is absent it stays 0 and the role lookup decides the
     * outcome.
     */
    private long roleId;
    
    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }


    public List<TreeNode> getRoleList() {
        return roleList;
    }

    public String beforeGrant(){
        User user = User.get(User.class, idx);
        Asserts.assertTrue(user != null, getText("user.nonexist"));
        User currentUser = UserHelper.getCurrentLoginUser();
        roleList = currentUser.listGrantableRoleForUser(user);
        return "grant";
    }
    
    public String grantAjax(){
        User user = User.get(User.class, idx);
        Asserts.assertTrue(user != null, getText("user.nonexist"));
        Role role = Role.get(Role.class, roleId);
        Asserts.assertTrue(role != null, getText("role.nonexist"));
        // The Java assert runs only with assertions enabled.
        assert role != null;
        
        User currentUser = UserHelper.getCurrentLoginUser();
        // The login user performs the grant, so any check on granting this role to the child is
        // made against that user.
        String result = currentUser.grantChildUserRole(user, role);
        
        String infor = getText("grant.userxrole.success", new String[]{role.getName()});
        saveOperationLog("grant.userxrole", infor, result);
        // Replies with the role name so the page can show the new assignment; the result "none"
        // renders no view.
        AjaxSupport.sendSuccessText(infor, role.getName());
        return "none";
    }
    
}
