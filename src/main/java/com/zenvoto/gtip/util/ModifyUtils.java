/*
 * Builds audit records of field changes to an entity. getModifyInfor renders a list of field
 * changes as one text line. createModifyObject wraps the list in an ObjectModifyInformation
 * stamped with the entity id, class name, current time and the login user, and links each detail
 * back to that record.
 */
package com.zenvoto.gtip.util;

import com.zenvoto.gtip.module.base.domain.FieldModifyDetail;
import com.zenvoto.gtip.module.base.domain.ObjectModifyInformation;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Entityable;

import java.util.Date;
import java.util.List;

public class ModifyUtils {
  public static String getModifyInfor(List<FieldModifyDetail> fieldModifyDetailList) {
    // Produces e.g. [name(Name):a->b,age(Age):1->2]; an empty list gives [].
    StringBuilder sb = new StringBuilder("[");
    int i = 0;
    for (FieldModifyDetail fieldModifyDetail : fieldModifyDetailList) {
      if (i > 0)
        sb.append(",");
      sb.append(fieldModifyDetail.getField()).append("(").append(fieldModifyDetail.getFieldDesc())
          .append(")").append(":").append(fieldModifyDetail.getBeforeModifyValue()).append("->")
          .append(fieldModifyDetail.getAfterModifyValue());
      i++;
    }
    sb.append("]");
    return sb.toString();
  }

  public static ObjectModifyInformation createModifyObject(
      List<FieldModifyDetail> fieldModifyDetailList, Entityable modifyObject, Class clazz) {
    ObjectModifyInformation objectModifyInformation = new ObjectModifyInformation();
    objectModifyInformation.setModifyId(modifyObject.getId());
    objectModifyInformation.setClazz(clazz.getName());
    objectModifyInformation.setDate(new Date());
    // 获取当前的登录用户
    User user = UserHelper.getCurrentLoginUser();
    // The username stays unset when nobody is logged in or the user is a system user.
    if (user != null && !user.isSysUser()) {
      objectModifyInformation.setUsername(user.getUsername());
    }
    objectModifyInformation.setFieldModifyDetailList(fieldModifyDetailList);
    // Each detail gets a back reference to the parent record, so both sides of the association
    // agree.
    for (FieldModifyDetail fieldModifyDetail : fieldModifyDetailList) {
      fieldModifyDetail.setObjectModifyInformation(objectModifyInformation);
    }
    return objectModifyInformation;
  }

  public static ObjectModifyInformation createModifyObject(
      List<FieldModifyDetail> fieldModifyDetailList, BaseDomain modifyObject) {
    // Uses the domain object's own getType as the recorded class.
    return createModifyObject(fieldModifyDetailList, modifyObject, modifyObject.getType());
  }
}
