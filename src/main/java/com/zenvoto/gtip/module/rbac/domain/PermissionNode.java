/*
 * Tree node entity stored in p_permission_node, linked to roles through
 * r_role_x_permission_node_tree and to permissions that reference it. save requires a non-blank
 * name that no other node uses and resolves the parent by id. delete first detaches permissions
 * from this node and its descendants, then deletes through the superclass. grantPermission points
 * a list of permissions at this node and returns a text record of the grant.
 */
package com.zenvoto.gtip.module.rbac.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.persistence.domain.Domain;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 权限树结点实体
 */
@Entity
@Table(name = "p_permission_node")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Domain(name = "权限树结点")
public class PermissionNode extends TreeNode<PermissionNode> implements Serializable {

    private List<Role> roleList;

    /**
     * 权限
     */
    private List<Permission> permissionList;

    /**
     * Owning side of the role link, with this node in permission_node_tree_id; it is left out of
     * JSON output.
     */
    @ManyToMany
    @JoinTable(name = "r_role_x_permission_node_tree",
            joinColumns = @JoinColumn(name = "permission_node_tree_id"),
            inverseJoinColumns = @JoinColumn(name = "role_id"))
    @JSONField(serialize = false)
    public List<Role> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<Role> roleList) {
        this.roleList = roleList;
    }

    /**
     * Permission.permissionNode holds the foreign key, so adding to this list alone does not
     * persist. grantPermission sets the node on each Permission instead.
     */
    @OneToMany(mappedBy = "permissionNode")
    public List<Permission> getPermissionList() {
        return permissionList;
    }

    public void setPermissionList(List<Permission> permissionList) {
        this.permissionList = permissionList;
    }

    @Override
    public String toString() {
        return "permissionNode{" + "id=" + this.getId() + ",name=" + this.getName() + ",level=" + this.getLevel() + "}";
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "parent_id")
    @JSONField(serialize = false)
    public PermissionNode getParent() {
        return parent;
    }

    @Override
    public void setParent(PermissionNode parent) {
        this.parent = parent;
    }

    @Override
    @OneToMany(mappedBy = "parent", cascade = CascadeType.REMOVE)
    @JSONField(serialize = false)
    public List<PermissionNode> getChildList() {
        return childList;
    }

    @Override
    public void setChildList(List<PermissionNode> childList) {
        this.childList = childList;
    }

    @Transactional(readOnly = true)
    public static boolean hasName(String name) {
        return hasValue(PermissionNode.class, "name", name);
    }

    @Transactional
    @Override
    public void save() {
        Asserts.assertTrue(StringUtils.hasText(this.getName()), Message.createMessage("permissionNode.name.empty"));
        // The uniqueness check covers every permission node, not only siblings under the same
        // parent.
        boolean duplicatable = hasName(this.getName());
        Asserts.assertTrue(!duplicatable, Message.createMessage("permissionNode.name.exist", this.getName()));
        // A parent with id 0 is treated as no parent. Otherwise the parent is reloaded by id
        // before saving.
        if (this.getParent() != null && this.getParent().getId() != 0L) {
            this.parent(this.get(PermissionNode.class, this.getParent().getId()));
        } else {
            this.parent(null);
        }
        this.directSave();
    }

    @Transactional
    public static List<PermissionNode> listTop() {
        return sessionFactory.getCurrentSession().createQuery("from PermissionNode where parent is null").list();
    }

    @Transactional
    @Override
    public void delete() {
        // Nulls the permissionNode reference of permissions attached to this node, or to any node
        // whose path starts with this node's self path. This must run before super.delete so the
        // cascaded removal of children leaves no permission pointing at a deleted node.
        sessionFactory.getCurrentSession().createQuery(
                "update Permission p set p.permissionNode = null where " +
                        "exists(select pn from PermissionNode pn where (pn = p.permissionNode and (pn = ? or pn.path like ?)))")
                .setParameter(0, this)
                .setParameter(1, this.getSelfPath() + "%")
                .executeUpdate();
        super.delete();
    }

    @Transactional
    public String grantPermission(List<Permission> permissionList) {
        // For example, two permissions with ids 10 and 11 give
        // "权限结点:permissionNode{id=3,name=x,level=1}权限:10,11,", ending in a comma. An empty list
        // gives only the header.
        StringBuilder data = new StringBuilder();
        data.append("权限结点:").append(toString()).append("权限:");
        for(Permission permission:permissionList){
            permission.setPermissionNode(this);
            // Each permission is updated one by one inside this transaction.
            permission.update();
            data.append(permission.getId()).append(",");
        }
        return data.toString();
    }
}
