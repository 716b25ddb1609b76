/*
 * Checks login and logout, the owner's own account, and management of child users, through
 * browsers logged in as the system user or as users it adds. The failure cases cover users acting
 * outside their own subtree and invalid input.
 */
package com.zenvoto.gtip.module.rbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvoto.gtip.Browser;
import com.zenvoto.gtip.GtipServer;

import org.junit.Test;

/**
 * 登录注销、个人信息、下级用户管理
 */
public class UserTest {

    private static String idOf(String username) throws Exception {
        return GtipServer.queryValue("select id from p_user where username = '" + username + "'");
    }

    @Test
    public void loginShowsMainPageAndLogoutEndsTheSession() throws Exception {
        Browser sys = Browser.sys();
        // The currentUser span shows which user the session belongs to.
        assertTrue(sys.get("/admin/main.action").contains("<span id=\"currentUser\">gtip_admin</span>"));
        sys.get("/logout.action");
        // After logout the session is gone, so the main page redirects to the login page.
        sys.get("/admin/main.action");
        assertEquals(302, sys.status);
        assertTrue(sys.location.endsWith("/loginPage.action"));

        Browser browser = new Browser(GtipServer.baseUrl());
        assertTrue(browser.login("nobody", "wrong").contains("用户名或密码错误"));
        assertTrue(browser.login("", "wrong").contains("用户名不能为空"));
        // A wrong system password gives a generic failure and writes an exception log entry, which
        // the next line counts.
        assertTrue(browser.login("gtip_admin", "00ff").contains("操作失败"));
        assertTrue(Integer.parseInt(GtipServer.queryValue("select count(*) from p_log where log_type = 'EXCEPTION_LOG' and infor like 'sys登陆失败%'")) > 0);

        // Fetching the login page first gives the browser a session, so the check below can
        // compare it with the session after login.
        browser.get("/loginPage.action"); // 登录前已有的会话在登录时换新id
        String sessionBefore = browser.sessionCookie;
        assertTrue(browser.login("gtip_admin", Browser.sysPassword()).contains("gtip_admin"));
        // Login must issue a new session id.
        assertTrue(sessionBefore != null && !sessionBefore.equals(browser.sessionCookie));
    }

    @Test
    public void parentAddsUsersWhoLogInAndManageTheirOwnChildren() throws Exception {
        Browser admin = Browser.sys().addUser("admin_a");
        assertTrue(admin.get("/admin/main.action").contains("<span id=\"currentUser\">admin_a</span>"));
        admin.addUser("child_a");
        String list = admin.get("/admin/user_list.action");
        assertTrue(list, list.contains("child_a"));
        // The userConfig_list link must appear for the system user only.
        assertFalse(list.contains("userConfig_list")); // 用户配置只对系统用户显示
        assertTrue(Browser.sys().get("/admin/user_list.action").contains("userConfig_list"));
        // "ab" has 2 characters, which is below the minimum of 3.
        assertTrue(admin.post("/admin/user_add.action", "user.username", "ab", "user.name", "ab", "user.password", "secret1")
                .contains("用户名长度不能少于3位"));
    }

    @Test
    public void ownAccountIsEditedAndItsPasswordChanged() throws Exception {
        Browser self = Browser.sys().addUser("self_a");
        self.post("/admin/user_updateSelf.action", "user.name", "新名字", "user.linkInfor", "13800000000");
        assertTrue(self.get("/admin/user_showSelf.action").contains("新名字"));
        assertTrue(self.post("/admin/user_changeSelfPassword.action", "oldPassword", "bad", "user.password", "secret2")
                .contains("原密码错误"));
        assertTrue(self.post("/admin/user_changeSelfPassword.action", "oldPassword", "secret1", "user.password", "secret2")
                .contains("修改密码成功"));
        // The new password must work from a fresh session.
        assertTrue(new Browser(GtipServer.baseUrl()).login("self_a", "secret2").contains("self_a"));
    }

    @Test
    public void forbiddingAUserForbidsItsDescendants() throws Exception {
        Browser sys = Browser.sys();
        Browser admin = sys.addUser("admin_f");
        Browser child = admin.addUser("child_f");
        child.addUser("grandchild_f");
        // Forbidding admin_f must block logins two levels down.
        sys.get("/admin/user_forbidAjax.action?idx=" + idOf("admin_f"));
        assertTrue(new Browser(GtipServer.baseUrl()).login("grandchild_f", "secret1").contains("用户已被禁用"));
    }

    @Test
    public void parentCannotActOutsideItsSubtree() throws Exception {
        Browser sys = Browser.sys();
        Browser admin = sys.addUser("admin_s");
        admin.addUser("child_s");
        Browser other = sys.addUser("admin_o");
        String childId = idOf("child_s");
        // admin_o did not create child_s, so both viewing it and changing its password are
        // refused.
        assertTrue(other.get("/admin/user_showOther.action?idx=" + childId).contains("用户child_s不是你的下级用户"));
        assertTrue(other.post("/admin/user_changeOtherPassword.action", "idx", childId, "user.password", "secret9")
                .contains("不是你的下级用户"));
        // 新密码同样受最小长度限制
        assertTrue(admin.post("/admin/user_changeOtherPassword.action", "idx", childId, "user.password", "123")
                .contains("密码长度不能少于6位"));
    }
}
