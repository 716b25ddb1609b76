/*
 * Checks startup under two configurations. Under the test configuration, the shared server comes
 * up with its schema, Struts and permission data in place. When the shipped configuration comes
 * first on the classpath of a child JVM, the licence check refuses every page and serves the
 * licence page instead.
 */
package com.zenvoto.gtip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * 启动：测试配置下越过授权检查完整启动；发布的配置下授权检查拒绝，首页为授权页
 */
public class StartupTest {

    @Test
    public void startsBehindTheCheckWithSchemaAndStartupIniters() throws Exception {
        Browser browser = new Browser(GtipServer.baseUrl());
        // The "running" id only appears on the home page once startup has got past the licence
        // check.
        assertTrue(browser.get("/").contains("id=\"running\""));
        // struts已启动：未映射的action由struts回答
        assertTrue(browser.get("/admin/none.action").contains("There is no Action mapped"));
        // The table exists only because the app created the schema in the freshly recreated
        // database.
        assertEquals("1", GtipServer.queryValue(
                "select count(*) from information_schema.tables where table_schema = 'gtip_test' and table_name = 'p_user'"));
        // 启动程序把action方法上的@Permission同步为权限数据，关联权限已解析
        assertEquals("18", GtipServer.queryValue("select count(*) from p_permission"));
        // Permission 010503 must be linked to 010504 as its supported permission.
        assertEquals("010504", GtipServer.queryValue(
                "select s.code from p_permission p join p_permission s on p.supported_permission_id = s.id where p.code = '010503'"));
        assertEquals("add", GtipServer.queryValue("select f_method from p_permission where code = '010501'"));
    }

    @Test
    public void shippedConfigKeepsTheLicenceCheckAndServesTheLicencePage() throws Exception {
        // A separate JVM is needed because the root configuration is whichever config.properties
        // comes first on the classpath.
        int port = GtipServer.freePort();
        // 发布的配置(src/main/resources编译到target/classes)在classpath最前
        Process process = GtipServer.startChild(new File("target/classes"), port, "target/licence-webapp");
        try {
            Browser browser = new Browser("http://localhost:" + port);
            String page = browser.get("/");
            assertTrue(page, page.contains("id=\"refused\""));
            assertTrue(page.contains("未经授权不得使用本产品"));
            // 提交的授权码被写入，重新检查仍被拒绝，请求照常放行到授权页
            page = browser.post("/authorize", "accode", "any-code");
            assertTrue(page, page.contains("id=\"refused\""));
            // Either the refused page or a 404 is accepted for an action URL.
            assertTrue(browser.get("/admin/none.action").contains("id=\"refused\"") || browser.status == 404);
        } finally {
            process.destroy();
        }
    }
}
