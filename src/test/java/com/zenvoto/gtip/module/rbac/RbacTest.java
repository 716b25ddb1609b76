/*
 * Exercises menus, permission nodes, roles and their grants over the web. The system user sets up
 * admins who hold a global role with the role-management menus and the add and edit role
 * permissions. Those admins then grant within that scope, and the tests check that the server
 * refuses anything outside it. The helpers look up ids with SQL built from test constants.
 */
package com.zenvoto.gtip.module.rbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvoto.gtip.Browser;
import com.zenvoto.gtip.GtipServer;

import org.junit.Test;

/**
 * 菜单、权限、权限树、角色与授权
 */
public class RbacTest {

    /**
     * Returns the id of the first matching row, or null when none matches.
     */
    private static String id(String table, String where) throws Exception {
        return GtipServer.queryValue("select id from " + table + " where " + where);
    }

    private static String menuId(String code) throws Exception {
        return id("p_menu", "code = '" + code + "'");
    }

    private static String permissionId(String code) throws Exception {
        return id("p_permission", "code = '" + code + "'");
    }

    /**
     * parentId "0" is used to add a role with no parent role.
     */
    private static String addRole(Browser browser, String name, String parentId) throws Exception {
        String json = browser.post("/admin/role_addAjax.action", "role.name", name, "role.parent.id", parentId);
        assertTrue(json, json.contains("\"bool\":true") && json.contains("\"name\":\"" + name + "\""));
        return id("p_role", "name = '" + name + "'");
    }

    /**
     * 系统用户建全局角色(菜单：系统管理/角色管理，权限：添加、修改角色)并授予新的admin用户
     */
    private static Browser adminWithRole(Browser sys, String username, String roleName) throws Exception {
        String roleId = addRole(sys, roleName, "0");
        // Repeating the "ids" name posts several values for one parameter.
        assertTrue(sys.post("/admin/roleXMenu_grant.action", "idx", roleId, "ids", menuId("01"), "ids", menuId("0103"))
                .contains("授权菜单成功"));
        assertTrue(sys.post("/admin/roleXPermission_grant.action", "idx", roleId,
                "permissionIds", permissionId("010501"), "permissionIds", permissionId("010502")).contains("授权权限成功"));
        sys.addUser(username);
        String json = sys.post("/admin/userXRole_grantAjax.action", "idx", id("p_user", "username = '" + username + "'"), "roleId", roleId);
        assertTrue(json, json.contains("\"bool\":true"));
        // Logs in again after the grant rather than reusing the browser from addUser, which logged
        // in before the role was granted.
        Browser admin = new Browser(GtipServer.baseUrl());
        admin.login(username, "secret1");
        return admin;
    }

    @Test
    public void sysAddsMenuAndSeesItInTheList() throws Exception {
        Browser sys = Browser.sys();
        // Code 09 is used for the test menu.
        assertTrue(sys.post("/admin/menu_add.action", "menu.code", "09", "menu.name", "测试菜单", "menu.url", "/admin/main.action",
                "menu.index", "9", "menu.parent.id", "0", "menu.authorized", "true").contains("添加菜单测试菜单成功"));
        String list = sys.get("/admin/menu_list.action");
        assertTrue(list, list.contains("测试菜单"));
        assertTrue(list.contains("角色管理")); // 启动时由menu.xml载入
        // A second menu with code 09 must be rejected.
        assertTrue(sys.post("/admin/menu_add.action", "menu.code", "09", "menu.name", "重复", "menu.parent.id", "0")
                .contains("菜单代码09已存在"));
        // 原来没有路径的菜单修改时加上路径
        sys.post("/admin/menu_add.action", "menu.code", "08", "menu.name", "无路径", "menu.index", "8", "menu.parent.id", "0");
        // The update gives a URL to a menu created without one.
        sys.post("/admin/menu_update.action", "idx", menuId("08"), "menu.name", "无路径", "menu.url", "/admin/user_list.action", "menu.index", "8");
        assertEquals("/admin/user_list.action", GtipServer.queryValue("select url from p_menu where code = '08'"));
    }

    @Test
    public void permissionNodeGetsAPermission() throws Exception {
        Browser sys = Browser.sys();
        assertTrue(sys.post("/admin/permissionNode_add.action", "permissionNode.name", "日志", "permissionNode.parent.id", "0")
                .contains("添加权限结点日志成功"));
        String nodeId = id("p_permission_node", "name = '日志'");
        assertTrue(sys.post("/admin/permissionNodeXPermission_grant.action", "idx", nodeId, "ids", permissionId("010401"))
                .contains("权限已挂到结点下"));
        // The grant is checked in the database through the permission's permission_node_id.
        assertEquals(nodeId, GtipServer.queryValue("select permission_node_id from p_permission where code = '010401'"));
        assertTrue(sys.get("/admin/permissionNode_list.action").contains("日志"));
        // Adding a node whose name already exists is refused.
        assertTrue(sys.post("/admin/permissionNode_add.action", "permissionNode.name", "日志").contains("权限结点名称日志已存在"));
    }

    @Test
    public void adminGrantsItsRoleToAChildWhoSeesOnlyItsMenus() throws Exception {
        Browser sys = Browser.sys();
        Browser admin = adminWithRole(sys, "admin_r", "全局角色R");
        String roleId = addRole(admin, "角色A", "0");
        assertTrue(admin.post("/admin/roleXMenu_grant.action", "idx", roleId, "ids", menuId("01"), "ids", menuId("0103"))
                .contains("授权菜单成功"));
        assertTrue(admin.post("/admin/roleXPermission_grant.action", "idx", roleId, "permissionIds", permissionId("010501"))
                .contains("授权权限成功"));
        // The grant log records the permission's id and name at the end of f_data.
        String data = GtipServer.queryValue("select f_data from p_log where category = 'grant.rolexpermission' and username = 'admin_r'");
        assertTrue(data, data.endsWith(",权限:{id(" + permissionId("010501") + "),name(添加角色)},"));
        Browser child = admin.addUser("child_r");
        String json = admin.post("/admin/userXRole_grantAjax.action", "idx", id("p_user", "username = 'child_r'"), "roleId", roleId);
        assertTrue(json, json.contains("\"bool\":true"));
        // Logging in again picks up the role granted after addUser logged the child in.
        String main = child.login("child_r", "secret1");
        assertTrue(main, main.contains("角色管理"));
        // The role only holds menus 01 and 0103, so menu management must not appear.
        assertFalse(main.contains("菜单管理"));
    }

    @Test
    public void permissionMethodIsRefusedUntilTheRoleHoldsIt() throws Exception {
        Browser sys = Browser.sys();
        Browser bare = sys.addUser("admin_p");
        // A user with no role is refused in both the ajax form and the plain form.
        assertTrue(bare.post("/admin/role_addAjax.action?ajax=1", "role.name", "无权限").contains("没有权限"));
        assertTrue(bare.post("/admin/role_addAjax.action", "role.name", "无权限").contains("没有权限"));
        Browser admin = adminWithRole(sys, "admin_q", "全局角色Q");
        // addRole asserts success, which shows that holding 010501 allows the add.
        addRole(admin, "有权限", "0");
    }

    @Test
    public void grantsAndDeletesAreRefusedAsTheRoleTreeStates() throws Exception {
        Browser sys = Browser.sys();
        Browser admin = adminWithRole(sys, "admin_t", "全局角色T");
        String parentId = addRole(admin, "上级角色", "0");
        admin.post("/admin/roleXMenu_grant.action", "idx", parentId, "ids", menuId("0103"));
        String childRoleId = addRole(admin, "下级角色", parentId);
        // The parent role holds only 0103, so granting 0101 to its child role is refused.
        assertTrue(admin.post("/admin/roleXMenu_grant.action", "idx", childRoleId, "ids", menuId("0101"))
                .contains("菜单不能超出上级角色的范围"));
        admin.addUser("child_t");
        admin.post("/admin/userXRole_grantAjax.action", "idx", id("p_user", "username = 'child_t'"), "roleId", parentId);
        // A role that is still granted to a user cannot be deleted.
        assertTrue(admin.get("/admin/role_delete.action?idx=" + parentId).contains("角色上级角色已授予用户，不能删除"));
    }
}
