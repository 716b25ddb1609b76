/*
 * Lets a system user or admin assign menus to a role. prepare loads the login user and refuses
 * anyone else; beforeGrant then builds the tree of menus that user may grant for the role in idx,
 * and grant stores the chosen menus on that role. currentUser is protected so a subclass's prepare
 * can replace it with another user, and the later methods then act as that user.
 */
package com.zenvoto.gtip.module.rbac.action.grant;

import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.domain.Menu;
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
 * 角色分配菜单权限
 */
@Action
@SuppressWarnings("serial")
public class RoleXMenuAction extends BaseAction implements GtipPreparable {
    private List<TreeNode> menuList;
    /**
     * Protected so a subclass's prepare can substitute another user before beforeGrant and grant
     * run.
     */
    protected User currentUser;

    public List<TreeNode> getMenuList() {
        return menuList;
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
        menuList = currentUser.listGrantableMenuForRole(role);
        return "grant";
    }
    
    public String grant() {
        // Checks only that ids were sent; menu ids that match nothing are skipped below, and
        // whatever list remains is still passed to grantMenu.
        Asserts.assertTrue(ids != null && ids.length > 0, getText("grant.rolexmenu.menuList.empty"));
        Role role = Role.get(Role.class, idx);
        Asserts.assertTrue(role != null, getText("role.nonexist"));
        assert role != null;
        // Runs the role check as currentUser before any menu is looked up or granted.
        currentUser.isUserForValidate(role);
        // This local list shadows the menuList field, which only beforeGrant fills for the view.
        List<Menu> menuList = new ArrayList<Menu>(ids.length);
        for (Long id : ids) {
            Menu m = Menu.get(Menu.class, id);
            if (m != null) {
                menuList.add(m);
            }
        }
        String result = role.grantMenu(menuList);
        String infor = getText("grant.rolexmenu.success", new String[] { role.getName() });
        saveOperationLog("grant.rolexmenu", infor, result);
        setMessage(infor);
        return "ajaxResult";
    }
}
