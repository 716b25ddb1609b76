/*
 * Checks that a login creates an operation log entry and a failed system login creates an
 * exception log entry with a stack trace. It also checks that both lists filter by a date range
 * built from today's date.
 */
package com.zenvoto.gtip.module.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvoto.gtip.Browser;
import com.zenvoto.gtip.GtipServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * 操作日志与异常日志，按日期范围查询
 */
public class LogTest {

    @Test
    public void loginAndFailingActionAreLoggedAndFilteredByDateRange() throws Exception {
        Browser sys = Browser.sys();
        sys.post("/admin/user_add.action", "user.username", "logger_l", "user.name", "logger_l", "user.password", "secret1");
        new Browser(GtipServer.baseUrl()).login("logger_l", "secret1");
        // A wrong system password produces the "sys登陆失败" exception entry checked below.
        new Browser(GtipServer.baseUrl()).login("gtip_admin", "0f0f");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Tomorrow is now plus 86400000 ms, which is 24 hours.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));

        String operations = sys.get("/admin/operationLog_list.action?username=logger_l&dateRange.startDate=" + today + "&dateRange.endDate=" + today);
        assertTrue(operations, operations.contains("登录成功") && operations.contains("登录(login.success)"));
        // A range in 2000 must leave out today's entries.
        assertFalse(sys.get("/admin/operationLog_list.action?username=logger_l&dateRange.startDate=2000-01-01&dateRange.endDate=2000-01-02")
                .contains("登录成功"));

        // startDate is after endDate here, and the entry must still appear.
        String exceptions = sys.get("/admin/exceptionLog_list.action?dateRange.startDate=" + tomorrow + "&dateRange.endDate=" + today);
        assertTrue(exceptions, exceptions.contains("sys登陆失败"));
        // With only an end date in 2000, today's entry must be excluded.
        assertFalse(sys.get("/admin/exceptionLog_list.action?dateRange.endDate=2000-01-01").contains("sys登陆失败"));
        // The highest id is the newest exception entry, whose stack trace passes through User.
        String id = GtipServer.queryValue("select max(id) from p_log where log_type = 'EXCEPTION_LOG'");
        assertTrue(sys.get("/admin/exceptionLog_show.action?idx=" + id).contains("at com.zenvoto.gtip.module.rbac.domain.User"));
    }
}
