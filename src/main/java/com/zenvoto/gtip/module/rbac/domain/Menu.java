/*
 * Menu entity stored in p_menu as a tree node with a url, an authorization flag, a code, a sort
 * index and roles linked through r_role_x_menu. Add validation rejects a duplicate code or name
 * and replaces the parent reference with the loaded entity. modifyTo copies the editable fields
 * onto this instance and reports each change. Equality and hash use only the code. The checked
 * state mirrors the authorized flag until it is set explicitly.
 */
package com.zenvoto.gtip.module.rbac.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.base.domain.FieldModifyDetail;
import com.zenvoto.gtip.module.base.util.FlagUtils;
import com.zenvoto.gtip.persistence.domain.Addable;
import com.zenvoto.gtip.persistence.domain.Deletable;
import com.zenvoto.gtip.persistence.domain.Domain;
import com.zenvoto.gtip.persistence.validate.Groups;
import com.zenvoto.gtip.persistence.validate.annotation.NotSemanticNull;
import com.zenvoto.gtip.util.ClassUtils;
import com.zenvoto.gtip.util.EqualsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Entity
@Table(name = "p_menu")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Domain(name = "菜单")
public class Menu extends TreeNode<Menu> implements Addable, Deletable{

    /**
     * 是否需要权限验证
     */
    private boolean authorized;
    /**
     * url地址
     */
    private String url;

    private List<Role> roleList;

    private int index;

    private String code;

    /**
     * Stays false until setChecked is called. After that, isChecked returns the stored value
     * instead of falling back to authorized.
     */
    private transient boolean checkedSet = false;

    @NotSemanticNull(message = "menu.code.empty", groups = Groups.Add.class)
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The column is f_index, but HQL in this class orders by the property name index.
     */
    @Column(name = "f_index")
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Menu owns this many-to-many: rows in r_role_x_menu are keyed by menu_id with role_id as the
     * inverse column.
     */
    @ManyToMany
    @JoinTable(name = "r_role_x_menu",
            joinColumns = @JoinColumn(name = "menu_id"),
            inverseJoinColumns = @JoinColumn(name = "role_id"))
    public List<Role> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<Role> roleList) {
        this.roleList = roleList;
    }

    @Basic
    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    @Basic
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected Message validateAdd() {
        // Code is checked before name, so a menu duplicating both reports only that the code
        // exists.
        if (hasCode(this.getCode())){
            return Message.createMessage("menu.code.exist", getCode());
        }
        if (hasName(this.getName())) {
            return Message.createMessage("menu.name.exist", this.getName());
        }
        // Only a parent with a positive id is resolved; an id of zero or less, or no parent at
        // all, makes the menu a root. An id with no stored menu fails with menu.parent.null.
        Menu parent = this.getParent();
        if (parent != null && parent.getId() > 0L) {
            parent = this.get(Menu.class, parent.getId());
            if (parent == null) {
                return Message.createMessage("menu.parent.null");
            } else {
                this.parent(parent);
            }
        } else {
            this.parent(null);
        }
        return null;
    }

    @Override
    protected Message validateModify(Menu other) {
        // Only the name is rechecked on modify, and only when it changes, so a menu never collides
        // with its own name.
        if (!EqualsUtils.equals(getName(), other.getName()) && hasName(other.getName())) {
            return Message.createMessage("menu.name.exist", other.getName());
        }
        return null;
    }

    @Override
    public List<FieldModifyDetail> modifyTo(Menu other) {
        List<FieldModifyDetail> fieldModifyDetailList = new ArrayList<>();

        if (!EqualsUtils.equals(this.getName(), other.getName())) {
            fieldModifyDetailList.add(
                    new FieldModifyDetail("name", "名称", this.getName(), other.getName()));
            this.setName(other.getName());
        }
        // With a null current url, only a non-blank new url counts as a change. With a set url,
        // any difference counts and a blank new value is stored as null. Example: "/a" changed to
        // "" logs the change and sets url to null, while null changed to "  " logs nothing.
        if (this.getUrl() != null ? !this.getUrl().equals(other.getUrl()) : StringUtils.hasText(other.getUrl())) {
            fieldModifyDetailList.add(
                    new FieldModifyDetail("url", "路径", this.getUrl(), other.getUrl()));
            if (!StringUtils.hasText(other.getUrl())) {
                this.setUrl(null);
            } else {
                this.setUrl(other.getUrl());
            }
        }
        if (this.isAuthorized() != other.isAuthorized()) {
            fieldModifyDetailList.add(
                    new FieldModifyDetail("authorized", "验证", String.valueOf(this.isAuthorized()), String.valueOf(other.isAuthorized())));
            this.setAuthorized(other.isAuthorized());
        }
        if (this.getIndex() != other.getIndex()) {
            fieldModifyDetailList.add(
                    new FieldModifyDetail("index", "序号", String.valueOf(this.getIndex()), String.valueOf(other.getIndex())));
            this.setIndex(other.getIndex());
        }
        return fieldModifyDetailList;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "parent_id")
    @JSONField(serialize = false)
    public Menu getParent() {
        return parent;
    }

    @Override
    public void setParent(Menu parent) {
        this.parent = parent;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        this.checkedSet = true; //标记选中状态已被显式设置
    }

    @Override
    @Transient
    public boolean isChecked() {
        // Example: a menu with authorized true is reported checked until setChecked(false) is
        // called, after which it is reported unchecked.
        if (this.checkedSet) {
            return super.isChecked();
        } else {
            return this.isAuthorized();
        }
    }

    @Transient
    public String getAuthorizedInfor() {
        return FlagUtils.getNeedInfor(this.isAuthorized());
    }

    @Override
    @JSONField(serialize = false)
    @OneToMany(mappedBy = "parent",cascade = CascadeType.REMOVE)
    @OrderBy("index asc")
    public List<Menu> getChildList() {
        return childList;
    }

    @Override
    public void setChildList(List<Menu> childList) {
        this.childList = childList;
    }

    /**
     * Two Menu objects are equal when ClassUtils.findRealClass gives the same class for both and
     * their codes match. Two menus with null codes are therefore equal, which matches hashCode
     * returning 0 for a null code.
     */
    @Override
    public boolean equals(Object o){
        if (this == o){
            return true;
        }
        if (o == null){
            return false;
        }
        //类型一样
        if(!ClassUtils.findRealClass(this).equals(ClassUtils.findRealClass(o))){
            return false;
        }
        Menu that = (Menu) o;
        if (!Objects.equals(this.getCode(), that.getCode())){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode(){
        return getCode() == null ? 0 : getCode().hashCode();
    }

    @Override
    public String toString() {
        return "Menu{" +
                "id=" + getId() + "," +
                "name='" + getName() + '\'' +
                ",url='" + url + '\'' +
                ", code='" + code + '\'' +
                '}';
    }

    @Transactional
    public static List<Menu> listAllAuthorized(boolean authorized) {
        // The boolean is bound to positional parameter 0, so this returns menus whose flag equals
        // the argument, not only authorized ones.
        return sessionFactory.getCurrentSession().createQuery("from Menu where authorized = ?")
                .setBoolean(0, authorized).list();
    }

    @Transactional
    public static List<Menu> listTop() {
        // Root menus are those with no parent, returned in ascending index order.
        return sessionFactory.getCurrentSession().createQuery("from Menu where parent is null order by index asc").list();
    }

    @Override
    public void save() {
       // canAdd is called first and getValidateMessage is read afterwards for the assertion;
       // directSave follows the assertion.
       boolean canAdd = canAdd();
       Asserts.assertTrue(canAdd, this.getValidateMessage());
       this.directSave();
    }

    @Transactional
    @Override
    public void delete() {
        // Same order as save: canDelete, then the assertion with the validation message, then
        // directDelete.
        boolean canDelete = canDelete();
        Asserts.assertTrue(canDelete, this.getValidateMessage());
        this.directDelete();
    }

    @Transactional
    public static boolean hasName(String name) {
        // Checks the name property of Menu through hasValue across every menu, regardless of
        // parent.
        return hasValue(Menu.class, "name", name);
    }

    @Transactional
    public static boolean hasCode(String code){
        return hasValue(Menu.class,"code",code);
    }

}
