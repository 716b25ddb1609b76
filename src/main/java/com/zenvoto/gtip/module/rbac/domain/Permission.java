/*
 * JPA entity for a permission, mapped to p_permission with a read-write second-level cache. A
 * permission may point to a supporting permission and to a PermissionNode that groups it in a
 * tree; both links are lazy and left out of JSON. modifyTo copies only the name from another
 * instance and reports the change as a FieldModifyDetail. The static queries select permissions by
 * whether those two links are null.
 */
package com.zenvoto.gtip.module.rbac.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.zenvoto.gtip.module.base.domain.FieldModifyDetail;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Domain;
import com.zenvoto.gtip.persistence.domain.Modifiable;
import com.zenvoto.gtip.util.EqualsUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.springframework.transaction.annotation.Transactional;

/**
 * 权限实体，由action方法上的@Permission注解生成
 */
@Entity
@Table(name = "p_permission")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Domain(name = "权限")
public class Permission extends BaseDomain<Permission> implements Modifiable<Permission> {

    private String code;
    private String name;
    private String className;
    private String method;
    private Permission supportedPermission;
    private PermissionNode permissionNode;

    private transient boolean checked;

    /**
     * The unique constraint is declared on the code column mapping.
     */
    @Column(unique = true)
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "class_name")
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Column(name = "f_method")
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * 关联权限：拥有关联权限即可访问此权限
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "supported_permission_id")
    @JSONField(serialize = false)
    public Permission getSupportedPermission() {
        return supportedPermission;
    }

    public void setSupportedPermission(Permission supportedPermission) {
        this.supportedPermission = supportedPermission;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "permission_node_id")
    @JSONField(serialize = false)
    public PermissionNode getPermissionNode() {
        return permissionNode;
    }

    public void setPermissionNode(PermissionNode permissionNode) {
        this.permissionNode = permissionNode;
    }

    @Transient
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public List<FieldModifyDetail> modifyTo(Permission other) {
        List<FieldModifyDetail> fieldModifyDetailList = new ArrayList<FieldModifyDetail>();
        // Only the name is compared and copied; code, class name, method and both links are left
        // unchanged. Example: this name A and other name B give one detail (name, A, B) and set
        // this name to B, while equal names give an empty list.
        if (!EqualsUtils.equals(this.getName(), other.getName())) {
            fieldModifyDetailList.add(new FieldModifyDetail("name", "名称", this.getName(), other.getName()));
            this.setName(other.getName());
        }
        return fieldModifyDetailList;
    }

    /**
     * 从权限结点中移除
     *
     * @return 日志信息
     */
    @Transactional
    public String removePermissionNode() {
        // The log text is built before the link is cleared, so it still names the old node.
        String data = "权限结点:" + permissionNode + "权限:" + getId();
        // Only this side of the link is cleared and saved through update inside the transaction;
        // the node object itself is not touched.
        this.setPermissionNode(null);
        this.update();
        return data;
    }

    /**
     * 没有关联权限的权限(可被直接授予)
     */
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public static List<Permission> listNoSupported() {
        // The HQL result list is raw, which is why the unchecked warning is suppressed; rows are
        // ordered by code.
        return sessionFactory.getCurrentSession().createQuery("from Permission where supportedPermission is null order by code").list();
    }

    /**
     * 未挂在权限结点下、且没有关联权限的权限
     */
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public static List<Permission> listUnGrantedAndNoSupported() {
        return sessionFactory.getCurrentSession()
                .createQuery("from Permission where permissionNode is null and supportedPermission is null order by code").list();
    }

    @Override
    public String toString() {
        // Reads only the id and the plain code and name fields, never the lazy associations.
        return "Permission{" + "id=" + getId() + ",code='" + code + '\'' + ",name='" + name + '\'' + '}';
    }
}
