/*
 * Loads /test/tags.action as the system user and then as a new admin. The system user sees its own
 * name, the system-user-only part and the add-role part but not the admin-only part; the admin
 * sees its own name and the admin-only part, and neither of the other two parts.
 */
package com.zenvoto.gtip.tag;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvoto.gtip.Browser;

import org.junit.Test;

/**
 * FreeMarker页面中的gtip标签：系统用户、管理员与权限的判断
 */
public class FreemarkerTagTest {

    @Test
    public void tagsShowTheirBodyOnlyToTheUsersTheyAllow() throws Exception {
        Browser sys = Browser.sys();
        String page = sys.get("/test/tags.action");
        assertTrue(page, page.contains("[gtip_admin]") && page.contains("仅系统用户") && page.contains("可添加角色"));
        assertFalse(page.contains("仅管理员"));
        page = sys.addUser("admin_g").get("/test/tags.action");
        assertTrue(page, page.contains("[admin_g]") && page.contains("仅管理员"));
        assertFalse(page.contains("仅系统用户") || page.contains("可添加角色"));
    }
}
