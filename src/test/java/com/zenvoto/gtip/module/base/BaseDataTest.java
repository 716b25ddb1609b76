/*
 * Drives dictionary, generated-entity, data-load and modification-history actions as the system
 * user against the shared server, checking pages, JSON and database rows. The clazz query
 * parameter selects the entity class, and ids are read back from the database by SQL. Every test
 * shares one database, so rows one test adds remain visible to the others.
 */
package com.zenvoto.gtip.module.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvoto.gtip.Browser;
import com.zenvoto.gtip.GtipServer;

import org.junit.Test;

/**
 * 数据字典、生成实体的增删改查、数据加载、修改记录
 */
public class BaseDataTest {

    /**
     * Query fragment that names the entity class; the actions receive it as clazz.
     */
    private static final String DICTIONARY = "clazz=com.zenvoto.gtip.test.TestDictionary";
    private static final String ITEM = "clazz=com.zenvoto.gtip.test.TestItem";

    @Test
    public void dictionaryEntriesAreLoadedAddedEditedAndListed() throws Exception {
        Browser sys = Browser.sys();
        // "启动载入" is a dictionary entry present from startup, before this test adds any.
        assertTrue(sys.get("/admin/dictionary_list.action?" + DICTIONARY).contains("启动载入"));
        String json = sys.post("/admin/dictionary_addAjax.action?" + DICTIONARY, "dictionary.code", "02", "dictionary.value", "第二项");
        assertTrue(json, json.contains("\"bool\":true") && json.contains("\"code\":\"02\""));
        // The id is read from the database because the next actions take it as idx.
        String id = GtipServer.queryValue("select id from p_dictionary where code = '02'");
        assertTrue(sys.get("/admin/dictionary_editAjax.action?" + DICTIONARY + "&idx=" + id).contains("第二项"));
        json = sys.post("/admin/dictionary_updateAjax.action?" + DICTIONARY, "idx", id, "dictionary.code", "02", "dictionary.value", "改名");
        assertTrue(json, json.contains("\"value\":\"改名\""));
        assertTrue(sys.get("/admin/dictionary_listAjax.action?" + DICTIONARY).contains("改名"));
        // The ajax=1 form is expected to reject an empty code with its validation message.
        assertTrue(sys.post("/admin/dictionary_addAjax.action?" + DICTIONARY + "&ajax=1", "dictionary.code", "", "dictionary.value", "空代码")
                .contains("代码不能为空"));
    }

    @Test
    public void generatedEntityIsAddedEditedListedAndDeleted() throws Exception {
        Browser sys = Browser.sys();
        assertTrue(sys.get("/admin/domainGenerate_beforeAdd.action?" + ITEM).contains("name=\"e.name\""));
        assertTrue(sys.post("/admin/domainGenerate_add.action?" + ITEM, "e.name", "螺丝", "e.amount", "10").contains("添加测试物品成功"));
        String id = GtipServer.queryValue("select id from t_test_item where name = '螺丝'");
        assertTrue(sys.get("/admin/domainGenerate_edit.action?" + ITEM + "&idx=" + id).contains("value=\"10\""));
        assertTrue(sys.post("/admin/domainGenerate_update.action?" + ITEM, "idx", id, "e.name", "螺丝", "e.amount", "12")
                .contains("修改测试物品成功"));
        assertTrue(sys.get("/admin/domainGenerate_list.action?" + ITEM).contains("<td>12</td>"));
        assertTrue(sys.get("/admin/domainGenerate_delete.action?" + ITEM + "&idx=" + id).contains("删除测试物品成功"));
        // A count of 0 proves the delete removed the row, not just that the page reported success.
        assertEquals("0", GtipServer.queryValue("select count(*) from t_test_item where id = " + id));
        // A dictionary class is not a generated entity, so domainGenerate refuses it.
        assertTrue(sys.get("/admin/domainGenerate_list.action?clazz=com.zenvoto.gtip.test.TestDictionary").contains("类型不是生成的基础信息"));
    }

    @Test
    public void dataIsLoadedWithAFilterAndAnOrder() throws Exception {
        Browser sys = Browser.sys();
        // Amounts are inserted as 3, 1, 2, so the order check cannot pass on insertion order
        // alone.
        for (String amount : new String[]{"3", "1", "2"}) {
            sys.post("/admin/domainGenerate_add.action?" + ITEM, "e.name", "垫片", "e.amount", amount);
        }
        sys.post("/admin/domainGenerate_add.action?" + ITEM, "e.name", "其它", "e.amount", "9");
        // p.name filters by name, order and by=false request descending amount, and f limits the
        // fields returned.
        String json = sys.get("/admin/dataLoad_loadAjax.action?" + ITEM + "&p.name=%E5%9E%AB%E7%89%87&order=amount&by=false&f=amount");
        // The regex requires amount 3 before 2 before 1 in the JSON.
        assertTrue(json, json.matches(".*\"amount\":3.*\"amount\":2.*\"amount\":1.*"));
        // The amount 9 item has another name, so the filter must leave it out.
        assertFalse(json.contains("\"amount\":9"));
        // 只加载生成的基础信息与字典，不加载用户等其它实体
        sys.addUser("loaded_u");
        // User is not a generated entity, so the load is refused and no password field may appear.
        json = sys.get("/admin/dataLoad_loadAjax.action?clazz=com.zenvoto.gtip.module.rbac.domain.User&f=password");
        assertTrue(json, json.contains("类型不是生成的基础信息") && !json.contains("password"));
    }

    @Test
    public void userUpdateIsRecordedInTheModificationHistory() throws Exception {
        Browser sys = Browser.sys();
        Browser admin = sys.addUser("admin_m");
        // The child is created by admin_m, so admin_m is allowed to update it.
        admin.post("/admin/user_add.action", "user.username", "child_m", "user.name", "旧姓名", "user.password", "secret1");
        String childId = GtipServer.queryValue("select id from p_user where username = 'child_m'");
        admin.post("/admin/user_updateOther.action", "idx", childId, "user.name", "新姓名");
        String list = sys.get("/admin/modifyInformation_list.action?modifyCriteria.username=admin_m");
        assertTrue(list, list.contains("admin_m"));
        // The history row's modify_id is the id of the modified user.
        String infoId = GtipServer.queryValue("select id from p_object_modify_information where modify_id = " + childId);
        String details = sys.get("/admin/modifyInformation_listDetails.action?idx=" + infoId);
        assertTrue(details, details.contains("旧姓名") && details.contains("新姓名"));
    }
}
