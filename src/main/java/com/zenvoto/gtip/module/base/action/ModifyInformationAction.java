/*
 * Shows audit records of object modifications. list pages through the records that match
 * modifyCriteria and dateRange for the logged-in user. listDetails loads one record by idx, calls
 * validateAncestor on the current user with the record's username, and then exposes that record's
 * field-level changes.
 */
package com.zenvoto.gtip.module.base.action;

import com.zenvoto.gtip.component.DateRange;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.base.domain.FieldModifyDetail;
import com.zenvoto.gtip.module.base.domain.ObjectModifyInformation;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.annotation.Permission;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.List;

@Action
public class ModifyInformationAction extends BaseAction {

    private List<ObjectModifyInformation> informationList;

    private DateRange dateRange;

    private ObjectModifyInformation modifyCriteria;

    private List<FieldModifyDetail> fieldModifyDetailList;

    public List<FieldModifyDetail> getFieldModifyDetailList() {
        return fieldModifyDetailList;
    }

    public ObjectModifyInformation getModifyCriteria() {
        return modifyCriteria;
    }

    public void setModifyCriteria(ObjectModifyInformation modifyCriteria) {
        this.modifyCriteria = modifyCriteria;
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
    }

    public List<ObjectModifyInformation> getInformationList() {
        return informationList;
    }

    @Permission(name = "查看修改信息", code = "010201")
    public String list() {
        createPage();
        // An empty criteria object is used when the request supplies none, so the query always
        // receives a criteria argument.
        if (modifyCriteria == null) {
            modifyCriteria = new ObjectModifyInformation();
        }
        User user = UserHelper.getCurrentLoginUser();
        // The current login user is passed with the filters, so the result set can depend on who
        // is asking.
        informationList = ObjectModifyInformation.list(user, modifyCriteria, dateRange, page);
        return "list";
    }

    @Permission(name = "查看详细修改信息", code = "010202", supportedCode = "010201")
    public String listDetails() {
        ObjectModifyInformation information = ObjectModifyInformation.get(ObjectModifyInformation.class, idx);
        Asserts.assertTrue(information != null, getText("modifyObjectInformation.nonexist"));
        User user = UserHelper.getCurrentLoginUser();
        assert information != null;
        // The current user is checked against the username stored on the record before any field
        // details are loaded.
        user.validateAncestor(information.getUsername());
        fieldModifyDetailList = information.getFieldModifyDetailList();
        return "listDetails";
    }
}
