/*
 * Serves generic add, edit, update, delete and list pages for entity types that
 * DomainGeneratedHelper marks as generated. prepare calls clazzJudge, records an error and returns
 * "ajaxResult" when clazz is missing or not generated, and returns null otherwise. listTypeAjax is
 * annotated GtipPrepareIgnored and does not read clazz. The handlers delegate persistence to
 * DomainGeneratedService or BaseDomain, write operation logs, fill the property map lists the
 * views render, and choose a view through getValidResultCode, which prefers a page configured for
 * the type. The type list in typeMapList is built once when the class loads.
 */
package com.zenvoto.gtip.module.base.action;

import com.zenvoto.gtip.component.ServiceResult;
import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.base.annotation.Generated;
import com.zenvoto.gtip.module.base.helper.DomainGeneratedHelper;
import com.zenvoto.gtip.module.base.service.DomainGeneratedService;
import com.zenvoto.gtip.module.rbac.support.annotation.Permission;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.persistence.domain.helper.DomainOperationHelper;
import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.struts2.GtipPreparable;
import com.zenvoto.gtip.web.struts2.GtipPrepareIgnored;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

@Action
public class DomainGenerateAction extends BaseAction implements GtipPreparable {

    private static final Log logger = LogFactory.getLog(DomainGenerateAction.class);

    private DomainGeneratedService domainGeneratedService;

    /**
     * Built once in the static initializer and shared by all instances; it is not rebuilt
     * afterwards. Each entry maps "key" to the class name and "value" to the display name from
     * DomainTypeNameHelper.
     */
    private static final List<Map<String, String>> typeMapList;

    static {
        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        List<Class<? extends Entityable>> typeList = DomainGeneratedHelper.listAllGeneratedType();
        Map<String, String> map;
        for (Class<? extends Entityable> type : typeList) {
            map = new HashMap<String, String>();
            map.put("key", type.getName());
            map.put("value", DomainTypeNameHelper.getTypeName(type));
            mapList.add(map);
        }
        typeMapList = mapList;
    }

    private Class<? extends Entityable> clazz;

    private List<? extends Entityable> entityableList;

    private List<Map<String, Object>> tableViewedPropertyMapList;

    private List<Map<String, Object>> addedPropertyMapList;

    private List<Map<String, Object>> updatedPropertyMapList;

    /**
     * The entity being added, edited or updated. getE lazily creates an instance of clazz through
     * its no-argument constructor; if that fails it logs the error and returns null.
     */
    private Entityable e;

    public Entityable getE() {
        if (e == null && clazz != null) {
            try {
                e = clazz.newInstance();
            } catch (Exception ex) {
                logger.error("实体化类型:" + clazz + "失败");
            }
        }
        return e;
    }

    public void setE(Entityable e) {
        // Rejects an entity that is not an instance of clazz. When clazz is still null, any entity
        // is accepted, so whether this check applies depends on clazz being set first.
        if (clazz != null && e != null && !clazz.isAssignableFrom(e.getClass())) {
            throw new IllegalArgumentException("类型" + clazz + ",与设置类型" + e.getClass() + "匹配错误");
        }
        this.e = e;
    }

    public List<Map<String, Object>> getUpdatedPropertyMapList() {
        return updatedPropertyMapList;
    }

    public List<Map<String, Object>> getAddedPropertyMapList() {
        return addedPropertyMapList;
    }

    @Autowired
    public void setDomainGeneratedService(DomainGeneratedService domainGeneratedService) {
        this.domainGeneratedService = domainGeneratedService;
    }

    public Class<? extends Entityable> getClazz() {
        return clazz;
    }

    public void setClazz(Class<? extends Entityable> clazz) {
        this.clazz = clazz;
    }

    public List<? extends Entityable> getEntityableList() {
        return entityableList;
    }

    public List<Map<String, Object>> getTableViewedPropertyMapList() {
        return tableViewedPropertyMapList;
    }

    /**
     * Records at most one error: a missing type takes precedence over a type that is not
     * generated.
     */
    private void clazzJudge() {
        if (clazz == null) {
            setError(getText("domaingenerate.noClass"));
        } else if (!DomainGeneratedHelper.isGenerated(clazz)) {
            setError(getText("domaingenerate.class.notgenerated"));
        }
    }

    public String prepare() throws Exception {
        clazzJudge();
        if (this.hasActionErrors()) {
            return "ajaxResult";
        }
        return null;
    }

    @GtipPrepareIgnored
    public String listTypeAjax() {
        AjaxSupport.sendSuccessText(null, typeMapList, "key", "value");
        return NONE;
    }

    @Permission(code = "010602", supportedCode = "010601", name = "准备添加基础信息")
    public String beforeAdd() {
        // Types that DomainOperationHelper does not mark as addable fail before any property
        // metadata is loaded.
        Asserts.assertTrue(DomainOperationHelper.isAddable(clazz), getText("domaingenerate.class.notaddable", new String[]{DomainTypeNameHelper.getTypeName(clazz)}));
        addedPropertyMapList = DomainGeneratedHelper.listDomainAddedPropertyMapList(clazz);
        return getValidResultCode(DomainGeneratedHelper.getUserGeneratedPreAddPage(clazz), "beforeAdd");
    }

    @Permission(code = "010601", name = "添加基础信息")
    public String add() {
        // The service returns a text describing the added entity, which becomes the operation log
        // detail.
        String result = domainGeneratedService.addEntity(e, clazz);
        String infor = getText("domaingenerate.add.success", new String[]{DomainTypeNameHelper.getTypeName(clazz)});
        saveOperationLog("domaingenerate.add", infor, result);
        // Loads the table column metadata so the result page can render the list view after the
        // add.
        tableViewedPropertyMapList = DomainGeneratedHelper.listDomainTableViewedPropertyList(clazz);
        setMessage(infor);
        return getValidResultCode(DomainGeneratedHelper.getUserGeneratedAddPage(clazz), "add");
    }

    @Permission(code = "010605", name = "删除基础信息")
    public String delete() {
        String result = domainGeneratedService.deleteEntity(clazz, idx);
        String infor = getText("domaingenerate.delete.success", new String[]{DomainTypeNameHelper.getTypeName(clazz)});
        saveOperationLog("domaingenerate.delete", infor, result);
        setMessage(infor);
        // Delete always answers with the shared "ajaxResult" view and a success message; it has no
        // configured-page alternative.
        return "ajaxResult";
    }

    @Permission(code = "010603", name = "编辑基础信息", supportedCode = "010604")
    public String edit() {
        Asserts.assertTrue(DomainOperationHelper.isModifiable(clazz), getText("domaingenerate.class.notupdatable", new String[]{DomainTypeNameHelper.getTypeName(clazz)}));
        e = BaseDomain.get(clazz, idx);
        // BaseDomain.get returns null for an unknown idx, and this assertion turns that into the
        // "domain.nonexist" message.
        Asserts.assertTrue(e != null, getText("domain.nonexist", new String[]{DomainTypeNameHelper.getTypeName(clazz)}));
        updatedPropertyMapList = DomainGeneratedHelper.listDomainUpdatedPropertyMapList(clazz);
        return getValidResultCode(DomainGeneratedHelper.getUserGeneratedEditPage(clazz), "edit");
    }

    @Permission(code = "010604", name = "修改基础信息")
    public String update() {
        ServiceResult<Entityable, String> serviceResult = domainGeneratedService.updateEntity(clazz, e, idx);
        // The entity returned by the service replaces the bound one, so the result page shows the
        // stored state. getData supplies the change description that goes into the log.
        e = serviceResult.getResult();
        String infor = getText("domaingenerate.update.success", new String[]{DomainTypeNameHelper.getTypeName(clazz)});
        saveOperationLog("domaingenerate.update", infor, serviceResult.getData());
        tableViewedPropertyMapList = DomainGeneratedHelper.listDomainTableViewedPropertyList(clazz);
        setMessage(infor);
        return getValidResultCode(DomainGeneratedHelper.getUserGeneratedUpdatePage(clazz), "update");
    }

    public String list() {
        createPage();
        // Loads one page of every entity of clazz. No filters are applied here, unlike
        // DataLoadAction.
        this.entityableList = BaseDomain.list(clazz, page);
        tableViewedPropertyMapList = DomainGeneratedHelper.listDomainTableViewedPropertyList(clazz);
        return getValidResultCode(DomainGeneratedHelper.getUserGeneratedListPage(clazz), "list");
    }

    /**
     * A configured page name is stored as a request attribute under Generated.GENERATED_PAGE, and
     * the method returns "generatedPage". A null or blank name falls back to the default result,
     * such as "list".
     */
    private static String getValidResultCode(String first, String alternate) {
        if (StringUtils.hasText(first)) {
            ServletActionContext.getRequest().setAttribute(Generated.GENERATED_PAGE, first);
            return "generatedPage";
        } else {
            return alternate;
        }
    }
}
