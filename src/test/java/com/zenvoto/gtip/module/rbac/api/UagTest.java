/*
 * Runs the program as a child process set up for united authorization against an in-process
 * UagCentre, then checks the whole round trip. At start-up the program must have registered its
 * request address and uploaded permissions and menus to the centre. The centre then drives the
 * program's inbound user API through centre.call (add, validate, list, logout, delete). A centre
 * ticket signs a browser in by single sign-on with a fresh session id, and user management stays
 * restricted. After the centre stops, sign-in must report it offline. Both ports come from
 * GtipServer.freePort, and the finally block tears down the child and the centre.
 */
package com.zenvoto.gtip.module.rbac.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvoto.gtip.Browser;
import com.zenvoto.gtip.GtipServer;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import uag.UagCentre;

/**
 * 统一授权中心(UAG)模式：启动时注册并上传，单点登录，授权中心调用的用户接口，用户管理交给授权中心
 */
public class UagTest {

    /**
     * Pairs alternating name and value arguments into a map, so request("username", null) gives
     * {username=null}; an odd count fails on the last name because nameValues[i + 1] is read.
     */
    private static Map<String, Object> request(Object... nameValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put((String) nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void programRegistersTakesItsLoginsFromTheCentreAndAnswersItsUserApi() throws Exception {
        // addUser below must answer OK and deleteUser must leave a count of 0, so any uag_u row
        // left by an earlier run is removed first.
        GtipServer.execute("delete from p_user where username = 'uag_u'"); // 单独运行时库未清空
        int centrePort = GtipServer.freePort();
        int port = GtipServer.freePort();
        UagCentre centre = new UagCentre(centrePort);
        // The {method} placeholder is kept literally: registration must store this exact string,
        // and UagCentre.call replaces it with each method name.
        String selfAddress = "http://127.0.0.1:" + port + "/api/uagInterface_{method}.action";
        FileUtils.writeStringToFile(new File("target/uag-config/config.properties"), "config.devmode=true\n"
                + "config.projectCode=gtip-test\nconfig.sql.databaseName=gtip_test\n"
                + "config.uag.requestAddress=http://127.0.0.1:" + centrePort + "/uag/{method}\n"
                + "config.uag.selfAddress=" + selfAddress + "\nconfig.uag.selfIdentify=gtip\nconfig.uag.selfName=gtip\n"
                + "config.uag.unitedGrant=true\n", "UTF-8");
        // The centre already listens before the child starts, because the first assertions read
        // what the child registered and uploaded at start-up.
        Process program = GtipServer.startChild(new File("target/uag-config"), port, "target/uag-webapp");
        String base = "http://localhost:" + port;
        try {
            // The returned map holds the registerSubSystem parameters merged with every upload*
            // call, so permissionList and menuList are lists of maps whose text contains code=....
            Map<String, Object> system = centre.system("gtip");
            assertEquals(selfAddress, system.get("requestAddress"));
            assertTrue(system.get("permissionList").toString().contains("code=010501"));
            assertTrue(system.get("menuList").toString().contains("code=0103"));

            // addUser answers the string OK, while addUserValid on the now existing username
            // answers a map whose message reports that uag_u already exists.
            assertEquals("OK", centre.call("gtip", "addUser", request("currentUsername", "gtip_admin", "username", "uag_u", "name", "统一用户")));
            Map<String, Object> valid = (Map<String, Object>) centre.call("gtip", "addUserValid",
                    request("currentUsername", "gtip_admin", "username", "uag_u", "name", "统一用户"));
            assertEquals("用户名uag_u已存在", valid.get("message"));
            assertTrue(centre.call("gtip", "listUser", request("username", null)).toString().contains("username=uag_u"));

            Browser browser = new Browser(base);
            // For an unknown ticket the centre's getSubSystemUser replies invalid with the message
            // "uag无效或已过期", and the page must pass that message on.
            assertTrue(browser.get("/api/uagInterface_index.action?uag=unknown").contains("uag无效或已过期"));
            String sessionBefore = browser.sessionCookie; // 单点登录前已有的会话在登录时换新id
            // The centre grants menus 01, 0102 and 0103 and permission 010501; its getRbac later
            // turns these codes into the remoteIds the program uploaded for them.
            String ticket = centre.login("uag_u", Arrays.asList("01", "0102", "0103"), Arrays.asList("010501"));
            browser.get("/api/uagInterface_index.action?uag=" + ticket);
            // browser.location is used as the failure message, so a wrong redirect shows where it
            // went.
            assertTrue(browser.location, browser.location.contains("/admin/main.action"));
            assertTrue(sessionBefore != null && !sessionBefore.equals(browser.sessionCookie));
            String main = browser.get("/admin/main.action");
            assertTrue(main, main.contains("统一用户") || main.contains("uag_u"));
            assertTrue(main.contains("角色管理"));
            assertFalse(main.contains("用户管理"));
            // 用户管理交给授权中心，只有@UagInterceptIgnored的方法可用
            String userList = browser.get("/admin/user_list.action");
            assertTrue(userList, userList.contains("当前操作受限于统一认证授权中心"));
            assertTrue(browser.get("/admin/user_listAjax.action").contains("\"bool\":true"));

            new Browser(base).get("/api/uagInterface_listUser.action");
            // A bare POST with an rn and au that do not authenticate must get status 500 from the
            // inbound API.
            assertEquals(500, browserStatus(base, "/api/uagInterface_listUser.action?rn=1&au=00"));

            // Logout through the centre must end the browser's session, so the next admin page
            // answers with a 302 redirect instead of content.
            assertEquals("OK", centre.call("gtip", "logout", request("uag", ticket)));
            browser.get("/admin/main.action");
            assertEquals(302, browser.status);
            assertEquals("OK", centre.call("gtip", "deleteUser", request("currentUsername", "gtip_admin", "username", "uag_u")));
            assertEquals("0", GtipServer.queryValue("select count(*) from p_user where username = 'uag_u'"));

            centre.stop();
            Thread.sleep(6000); // 到授权中心的keep-alive连接过期后，程序才能察觉中心不在线
            String offline = new Browser(base).get("/api/uagInterface_index.action?uag=" + ticket);
            assertTrue(offline, offline.contains("统一认证授权中心不在线"));
        } finally {
            program.destroy();
            centre.stop();
            Thread.sleep(6000); // 到授权中心的keep-alive连接过期后，程序才能察觉中心不在线
        }
    }

    /**
     * Uses a new Browser with no session, posts once, and returns that response's status code.
     */
    private static int browserStatus(String base, String path) throws Exception {
        Browser browser = new Browser(base);
        browser.post(path);
        return browser.status;
    }
}
