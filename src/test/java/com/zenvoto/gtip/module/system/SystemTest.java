/*
 * Drives the system-maintenance actions through a logged-in system browser (Browser.sys()) against
 * the shared test server, then checks their effects with GtipServer.queryValue or in the returned
 * pages. The covered actions are backup listing and download, repeat-safe XML and XLS import, the
 * start-up update, resource-bundle edits, per-user configuration, restart through a launcher
 * socket, and the SQL console. Rows named 启动导入 and 更新写入 are expected to exist already from
 * start-up, each exactly once.
 */
package com.zenvoto.gtip.module.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvoto.gtip.Browser;
import com.zenvoto.gtip.GtipServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;

/**
 * 系统维护：备份、导入、程序更新、国际化文本、用户配置、重新启动、SQL
 */
public class SystemTest {

    /**
     * The condition is appended verbatim and the count comes back as a string, so callers compare
     * against "1".
     */
    private static String count(String where) throws Exception {
        return GtipServer.queryValue("select count(*) from t_test_item where " + where);
    }

    @Test
    public void backupAppearsInTheListAndDownloadsAsADump() throws Exception {
        Browser sys = Browser.sys();
        assertTrue(sys.post("/admin/dataBackup_backup.action").contains("备份已开始"));
        String file = "backup-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".mysql";
        String list = "";
        // The backup only starts here, so the list is polled every 500 ms up to 60 times (about 30
        // s) until today's file name appears; the assertion then shows the last list on failure.
        for (int i = 0; i < 60 && !list.contains(file); i++) {
            Thread.sleep(500);
            list = sys.get("/admin/dataBackup_list.action");
        }
        assertTrue(list, list.contains(file));
        String dump = "";
        // The download is polled the same way until the dump text holds "Dump completed", so that
        // the check for the p_user table sees a finished file.
        for (int i = 0; i < 60 && !dump.contains("Dump completed"); i++) {
            Thread.sleep(500);
            dump = sys.get("/admin/dataBackup_download.action?name=" + file);
        }
        assertTrue(dump.contains("CREATE TABLE `p_user`"));
        // A missing backup name gives a message page naming the file rather than a failure.
        assertTrue(sys.get("/admin/dataBackup_download.action?name=none.mysql").contains("备份文件none.mysql不存在"));
    }

    @Test
    public void importedXmlAndXlsCreateTheirRowsOnce() throws Exception {
        Browser sys = Browser.sys();
        assertEquals("1", count("name = '启动导入'"));
        byte[] xml = ("<entity><category class=\"com.zenvoto.gtip.test.TestItem\"><domain name=\"导入XML\" amount=\"5\"/></category></entity>")
                .getBytes("UTF-8");
        assertTrue(sys.upload("/admin/dataImport_importData.action", "file", "items.xml", xml).contains("导入数据成功"));
        // The second upload of the same XML is not checked for its message; the count of 1 that
        // follows proves it added no second row.
        sys.upload("/admin/dataImport_importData.action", "file", "items.xml", xml);
        assertEquals("1", count("name = '导入XML' and amount = 5"));
        // A different name lets the upper-case .XML upload be counted on its own row.
        byte[] upper = new String(xml, "UTF-8").replace("导入XML", "大写扩展名").getBytes("UTF-8");
        assertTrue(sys.upload("/admin/dataImport_importData.action", "file", "ITEMS.XML", upper).contains("导入数据成功"));
        assertEquals("1", count("name = '大写扩展名'"));
        assertTrue(sys.upload("/admin/dataImport_importData.action", "file", "items.txt", xml).contains("只能导入xml或xls文件"));

        // jxl Label takes column, then row: row 0 holds the entity class, row 1 the property names
        // name and amount, and row 2 the values.
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        WritableWorkbook workbook = Workbook.createWorkbook(xls);
        WritableSheet sheet = workbook.createSheet("items", 0);
        sheet.addCell(new Label(0, 0, "com.zenvoto.gtip.test.TestItem"));
        sheet.addCell(new Label(0, 1, "name"));
        sheet.addCell(new Label(1, 1, "amount"));
        sheet.addCell(new Label(0, 2, "导入XLS"));
        sheet.addCell(new Label(1, 2, "6"));
        // write() must run before close(), and the bytes are taken from the stream only after
        // close.
        workbook.write();
        workbook.close();
        assertTrue(sys.upload("/admin/dataImport_importData.action", "file", "items.xls", xls.toByteArray()).contains("导入数据成功"));
        sys.upload("/admin/dataImport_importData.action", "file", "items.xls", xls.toByteArray());
        assertEquals("1", count("name = '导入XLS' and amount = 6"));
        // Posting with no file at all must give the no-file message.
        assertTrue(sys.post("/admin/dataImport_importData.action").contains("没有上传文件"));
    }

    @Test
    public void suppliedUpdateRanOnceAndIsListed() throws Exception {
        assertEquals("1", count("name = '更新写入'"));
        assertTrue(Browser.sys().get("/admin/programeUpdate_list.action").contains("com.zenvoto.gtip.test.TestSessionUpdate"));
    }

    @Test
    public void editedTextIsSavedAndReturnedByGetText() throws Exception {
        Browser sys = Browser.sys();
        assertTrue(sys.get("/admin/resourceBundle_list.action?resourceName=gtip").contains("注销成功"));
        // update only stages the text (the reply says it applies after saving); the save reply
        // then shows the new text for resource.save.success, which proves the edited text is what
        // is returned.
        assertTrue(sys.post("/admin/resourceBundle_update.action", "key", "resource.save.success", "value", "文本已保存").contains("保存后生效"));
        assertTrue(sys.post("/admin/resourceBundle_save.action").contains("文本已保存"));
        assertTrue(sys.get("/admin/resourceBundle_list.action?resourceName=gtip").contains("文本已保存"));
        assertTrue(sys.post("/admin/resourceBundle_update.action", "key", "", "value", "x").contains("键和文本不能为空"));
    }

    @Test
    public void changedSettingAppliesToTheNextUserAdded() throws Exception {
        Browser sys = Browser.sys();
        // addUser gives a browser logged in as the new admin, whose id is then used as idx for
        // that user's settings.
        Browser admin = sys.addUser("admin_c");
        String adminId = GtipServer.queryValue("select id from p_user where username = 'admin_c'");
        assertTrue(sys.post("/admin/userConfig_update.action", "idx", adminId, "key", "user.password.min", "value", "8").contains("修改配置成功"));
        assertTrue(sys.get("/admin/userConfig_list.action?idx=" + adminId).contains("8"));
        // "secret1" has 7 characters, one fewer than the minimum of 8 just set, so the add is
        // refused.
        assertTrue(admin.post("/admin/user_add.action", "user.username", "child_c", "user.name", "child_c", "user.password", "secret1")
                .contains("密码长度不能少于8位"));
        // A non-integer value, an unknown key, and a non-system user listing the settings are each
        // refused with their own message.
        assertTrue(sys.post("/admin/userConfig_update.action", "idx", adminId, "key", "user.password.min", "value", "abc")
                .contains("值abc不是int类型"));
        assertTrue(sys.post("/admin/userConfig_update.action", "idx", adminId, "key", "user.none", "value", "1").contains("配置项不存在"));
        assertTrue(admin.get("/admin/userConfig_list.action?idx=" + adminId).contains("没有权限"));
    }

    @Test
    public void restartReachesTheLauncher() throws Exception {
        Browser sys = Browser.sys();
        ServerSocket launcher = new ServerSocket(0);
        int port = launcher.getLocalPort();
        launcher.close();
        System.setProperty("gtip.launcher.port", String.valueOf(port));
        assertTrue(sys.post("/admin/systemRestart_restart.action").contains("指定主机和端口不能被访问:127.0.0.1," + port));

        // The same port is bound again, so the second restart reaches this socket and succeeds.
        launcher = new ServerSocket(port);
        try {
            assertTrue(sys.post("/admin/systemRestart_restart.action").contains("操作成功"));
            launcher.accept().close(); // 端口检查
            // The action has already returned, so both of its connections wait in the socket's
            // backlog; the second one is read until the sender closes it (read gives -1), and that
            // collects the whole command.
            Socket socket = launcher.accept();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                command.write(b);
            }
            socket.close();
            assertEquals("restart", command.toString("UTF-8"));
        } finally {
            launcher.close();
        }
    }

    @Test
    public void sqlConsoleRunsASelectAndAnUpdate() throws Exception {
        Browser sys = Browser.sys();
        // The row is created with amount 4, so the update must report exactly 1 affected row and
        // the select must render amount 40 in the table cells.
        sys.post("/admin/domainGenerate_add.action?clazz=com.zenvoto.gtip.test.TestItem", "e.name", "SQL物品", "e.amount", "4");
        assertTrue(sys.post("/admin/sql.action", "sql", "update t_test_item set amount = 40 where name = 'SQL物品'").contains("影响行数：1"));
        String page = sys.post("/admin/sql.action", "sql", "select name, amount from t_test_item where name = 'SQL物品'");
        assertTrue(page, page.contains("<td>SQL物品</td><td>40</td>"));
    }
}
