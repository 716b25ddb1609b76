/*
 * Maps a role to the p_role table as a tree node that links to owning and assigned users, menus,
 * permissions, permission-tree nodes and the resource types the role is restricted to. Roles
 * created by a system user are global and have a null userFor; other roles belong to one user, and
 * the static queries switch between these two cases. save and update check names and parent
 * ownership, and apply resource-limit rules. A child role inherits its parent's resource limits.
 * Changes to limits, menus and permissions are pushed down to every role whose path starts with
 * this role's path, using bulk HQL or native SQL.
 */
package com.zenvoto.gtip.module.rbac.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.exception.GtipAssertException;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.base.domain.FieldModifyDetail;
import com.zenvoto.gtip.module.base.util.FlagUtils;
import com.zenvoto.gtip.persistence.domain.Domain;
import com.zenvoto.gtip.persistence.domain.Resourceable;
import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;
import com.zenvoto.gtip.util.EqualsUtils;
import com.zenvoto.gtip.util.Joins;
import com.zenvoto.gtip.util.ModifyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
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

import org.hibernate.Session;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Entity
@Table(name = "p_role")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Domain(name = "角色")
public class Role extends TreeNode<Role> implements Serializable {
    /**
     * Mapping annotations sit on the getters, so Hibernate uses property access and reads and
     * writes persisted state through these accessors.
     */
    private boolean forbidFlag;
    /**
     * 角色所属用户，为null时代表系统创建的角色
     */
    private User userFor;
    
    /**
     * 用户列表
     */
    private List<User> userList;
    
    /**
     * 用户列表
     */
    private List<User> treedUserList;
    
    /**
     * 权限节点树列表
     */
    private List<PermissionNode> permissionNodeTreeList;

    /**
     * 菜单列表
     */
    private List<Menu> menuList;
    
    /**
     * 权限表
     */
    private List<Permission> permissionList;
    
    /**
     * 资源是否受限
     */
    private boolean resourceLimited;
    
    /**
     * 该角色受控的资源类型列表
     */
    private List<Class<? extends Resourceable>> resourceTypeList;
    
    /**
     * Not mapped because it has no getter. It is also skipped by Java serialization. It records
     * whether setChecked has been called, which decides what isChecked returns.
     */
    private transient boolean checkSet;

    /**
     * When true, the role is limited to the types in resourceTypeList. save rejects a limited role
     * with an empty list unless the list is inherited from a limited parent.
     */
    @Column(name = "resource_limited")
    public boolean isResourceLimited() {
        return resourceLimited;
    }

    public void setResourceLimited(boolean resourceLimited) {
        this.resourceLimited = resourceLimited;
    }

    /**
     * The Class values are stored in r_role_x_resource_type.resource_type.
     * updateChildResourceTypeList also writes this table directly, inserting Class.getName()
     * strings. The list is left out of JSON output and out of the second-level cache.
     */
    @ElementCollection
    @JoinTable(name = "r_role_x_resource_type", joinColumns = @JoinColumn(name = "role_id"))
    @Column(name = "resource_type")
    @JSONField(serialize = false)
    @Cache(usage = CacheConcurrencyStrategy.NONE)
    public List<Class<? extends Resourceable>> getResourceTypeList() {
        return resourceTypeList;
    }

    public void setResourceTypeList(List<Class<? extends Resourceable>> resourceTypeList) {
        this.resourceTypeList = resourceTypeList;
    }

    /**
     * 继承关系用户列表
     *
     * @return 继承关系用户列表
     */
    @ManyToMany
    @JoinTable(name = "r_user_x_role_tree", joinColumns = @JoinColumn(name = "role_tree_id"),
            inverseJoinColumns = @JoinColumn(name = "user_id"))
    @JSONField(serialize = false)
    public List<User> getTreedUserList() {
        return treedUserList;
    }

    public void setTreedUserList(List<User> treedUserList) {
        this.treedUserList = treedUserList;
    }

    /**
     * grantPermission replaces this list. Its parent's list bounds which permission ids a child
     * role may receive.
     */
    @ManyToMany
    @JoinTable(name = "r_role_x_permission", joinColumns = @JoinColumn(name = "role_id"),
            inverseJoinColumns = @JoinColumn(name = "permission_id"))
    public List<Permission> getPermissionList() {
        return permissionList;
    }

    public void setPermissionList(List<Permission> permissionList) {
        this.permissionList = permissionList;
    }

    /**
     * Loaded sorted by ascending menu level. grantMenu replaces it and compares it with the parent
     * role's menu ids.
     */
    @ManyToMany
    @JoinTable(name = "r_role_x_menu", joinColumns = @JoinColumn(name = "role_id"),
                inverseJoinColumns = @JoinColumn(name = "menu_id"))
    @OrderBy(value = "level asc")
    public List<Menu> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<Menu> menuList) {
        this.menuList = menuList;
    }

    @Column(name = "forbid_flag")
    public boolean isForbidFlag() {
        return forbidFlag;
    }

    public void setForbidFlag(boolean forbidFlag) {
        this.forbidFlag = forbidFlag;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_for_id")
    @JSONField(serialize = false)
    public User getUserFor() {
        return userFor;
    }

    public void setUserFor(User userFor) {
        this.userFor = userFor;
    }

    /**
     * The inverse side, owned by the role property of User. EXTRA laziness lets the size() and
     * isEmpty() calls in delete and update run as queries without loading every user.
     */
    @OneToMany(mappedBy = "role")
    @JSONField(serialize = false)
    @LazyCollection(value = LazyCollectionOption.EXTRA)
    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    @ManyToMany
    @JoinTable(name = "r_role_x_permission_node_tree", joinColumns =
        @JoinColumn(name = "role_id"), inverseJoinColumns = @JoinColumn(
                name = "permission_node_tree_id"))
    @OrderBy(value = "level asc")
    @JSONField(serialize = false)
    public List<PermissionNode> getPermissionNodeTreeList() {
        return permissionNodeTreeList;
    }

    public void setPermissionNodeTreeList(List<PermissionNode> permissionNodeTreeList) {
        this.permissionNodeTreeList = permissionNodeTreeList;
    }

    /**
     * 重写toString {@link Object#toString()}.
     *
     * @return 返回角色ID及其名字和用户ID
     */
    @Override
    public String toString() {
        // Prints the owner's id, or the text null for a global role, instead of the whole user.
        return "Role{" + "id=" + getId()
                + ",name='" + name + '\'' 
                + ",userfor='" + ((userFor == null) ? "null" : userFor.getId()) + '\'' + '}';
    }


    /**
     * Role identity here is name plus owner id, not the database id. Two roles named admin whose
     * userFor ids are both 5 are equal. Two admin roles with null owners are equal. An admin role
     * with owner 5 and one with a null owner are not equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // isAssignableFrom also accepts subclass instances, such as lazy proxies. The other side
        // is read through getters so that a proxy still reports its values.
        if (o == null || !Role.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        // After the names match, the owners must agree: both null, or both set with the same id.
        final Role role = (Role) o;

        
        // 角色名称一致即为相同
        if (name != null ? !name.equals(role.getName()) : role.getName() != null) {
            return false;
        }
        // 角色所属用户也需要一致
        if (userFor != null ? role.getUserFor() == null || userFor.getId() != role.getUserFor().getId()
                : role.getUserFor() != null) {
            return false;
        }

        return true;
    }

    /**
     * Built from the same two inputs as equals, so equal roles hash alike. The long owner id is
     * cast to int, which keeps its low 32 bits.
     */
    @Override
    public int hashCode() {
        // 相同角色名和相同所属用户即为相同角色
        int result = ((name != null) ? name.hashCode() : 0);
        result = 31 * result + ((userFor != null) ? (int) userFor.getId() : 0);
        return result;
    }

    /**
     * 是否该角色是指定用户所设
     */
    public boolean isUserFor(final User user) {
        // 通用角色和用户自己的角色均属对应用户
        return (getUserFor() == null && user.isSysUser())
                || (getUserFor() != null && getUserFor().equals(user));
    }

    /**
     * The parent field and its setter come from TreeNode. The parent is loaded lazily from
     * parent_id.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "parent_id")
    @JSONField(serialize = false)
    public Role getParent() {
        return parent;
    }

    @Override
    public void setParent(Role parent) {
        this.parent = parent;
    }
    
    /**
     * Turns the resourceLimited flag into display text through FlagUtils.
     */
    @Transient
    public String getResourceLimitedInfor() {
        return FlagUtils.getLimitInfor(isResourceLimited());
    }
    
    /**
     * Until setChecked is called, the checked state mirrors resourceLimited. A new limited role
     * reports true. After setChecked(false), it reports false whatever the limit is.
     */
    @Override
    @Transient
    public boolean isChecked() {
        if (checkSet) {
            return super.isChecked();
        }
        return isResourceLimited();
    }
    
    @Override
    public void setChecked(boolean checked) {
        // The flag is set first so that later isChecked calls take the value stored by the
        // superclass.
        checkSet = true;
        super.setChecked(checked);
    }
    
    /**
     * Returns null when no list is set. Otherwise it joins the display name that
     * DomainTypeNameHelper gives for each restricted type.
     */
    @Transient
    public String getResourceTypeListInfor() {
        if (getResourceTypeList() == null) {
            return null;
        } else {
            return Joins.join(getResourceTypeList(),  new Function<Class<? extends Resourceable>, String>(){
                @Override
                public String apply(Class<? extends Resourceable> aClass) {
                    return DomainTypeNameHelper.getTypeName(aClass);
                }
                
            });
        }
    }
    
    /**
     * The REMOVE cascade means that deleting a role through the entity also deletes its child
     * roles.
     */
    @Override
    @OneToMany(mappedBy = "parent", cascade = CascadeType.REMOVE)
    @JSONField(serialize = false)
    public List<Role> getChildList() {
        return childList;
    }
    
    @Override
    public void setChildList(List<Role> childList) {
        this.childList = childList;
    }
    
    /**
     * The name must be non-blank and unused under the same owner. The parent is resolved, and a
     * system-user role becomes global. Limits are then inherited or checked before the direct
     * save. userFor must be set before this call, because its isSysUser is read. hasName runs
     * before userFor is cleared, and it treats a system user like null, so it still searches
     * global roles.
     */
    @Override
    @Transactional
    public void save() {
        Asserts.assertTrue(StringUtils.hasText(getName()), 
                Message.createMessage("role.name.empty"));
        Asserts.assertTrue(!hasName(getName(), getUserFor()),
                Message.createMessage("role.name.exist", getName()));
        final User user = getUserFor();
        // A missing parent, or one whose id is zero or negative, makes this a top-level role.
        if (getParent() == null || getParent().getId() <= 0) {
            parent(null);
        } else {
            // The parent is reloaded by id, so the ownership and limit checks use the stored
            // parent, not the object that was passed in.
            final Role parent = get(Role.class,getParent().getId());
            // A non-system user may only nest a role under a parent that user owns. A global
            // parent is rejected for such a user.
            if (!user.isSysUser() && (parent.getUserFor() == null || parent.getUserFor().getId() != user.getId())) {
                 throw new GtipAssertException(Message.createMessage(
                         "role.parent.userfor.fail", getName(), parent.getName()));
            }
            parent(parent);
        }
        
        if (user.isSysUser()) {
            setUserFor(null); // 管理员创建的角色设置为全局角色
        }
        
        // A limited parent forces this role to be limited as well and copies the parent's types.
        // The copy goes into a new ArrayList, so the two element collections are separate lists.
        if (getParent() != null && getParent().isResourceLimited()) {
            setResourceLimited(true);
            setResourceTypeList(new ArrayList<>(getParent().getResourceTypeList()));
        } else if (isResourceLimited() && (getResourceTypeList() == null
                            || getResourceTypeList().isEmpty())) {
            throw new GtipAssertException(Message.createMessage(
                    "role.resourceLimited.resourceTypeList.empty"));
        }
        
        directSave();
    }
    
    /**
     * 判断是否存在指定名称和指定用户的角色
     * 
     * @param name 角色名称
     * @param user 用户，系统用户或{@code null}时查询全局角色
     * @return 存在该角色则返回{@code true}，否则返回{@code false}
     */
    @Transactional
    public static boolean hasName(final String name, final User user) {
        // 系统用户所创建的角色为全局角色，userFor为null
        if (user == null || user.isSysUser()) {
            // Counts global roles with this name. The result comes back as a Number, and any count
            // above zero means the name is taken.
            return ((Number) sessionFactory.getCurrentSession()
                .createQuery("select count(t) from Role t where t.name = ? and t.userFor is null")
                    .setString(0, name).uniqueResult()).longValue() > 0L;
        }
        // Counts only the roles owned by this user. The same name can therefore exist once
        // globally and once per user.
        return ((Number) sessionFactory.getCurrentSession()
                .createQuery("select count(t) from Role t where t.name = ? and t.userFor = ?")
                    .setString(0, name).setEntity(1, user).uniqueResult()).longValue() > 0L;
    }

    /**
     * Deletion happens only when no user holds the role, directly or through the inherited-role
     * table. Otherwise it throws with the role name.
     */
    @Override
    @Transactional
    public void delete() {
        if (getUserList().size() <= 0 && getTreedUserList().size() <= 0) {
            directDelete();
        } else {
            throw new GtipAssertException(Message.createMessage(
                    "role.userList.delete.fail", getName()));
        }
    }

    /**
     * 返回指定用户名下的顶级角色
     * @param user 用户 
     * @return 返回指定用户名下的顶级角色列表
     */
    @Transactional
    public static List<Role> listTop(final User user) {
        // Lists the top-level roles (null parent) of one owner. For a system user, the owner is
        // null, which selects the global roles.
        final DetachedCriteria criteria = DetachedCriteria.forClass(Role.class);
        if (user.isSysUser()) {
            criteria.add(Restrictions.isNull("userFor"));
        } else {
            criteria.add(Restrictions.eq("userFor", user));
        }
        criteria.add(Restrictions.isNull("parent"));
        return listByCriteria(criteria);
    }
    
    /**
     * Stores the result in the inherited message field, which update later reads through
     * getValidateMessage. A null message, or one with no errors, means the change is allowed.
     */
    @Override
    public boolean canModify(final Role other) {
        message = validateModify(other);
        return (message == null || !message.hasErrorMessage());
    }

    /**
     * Only a rename is checked. The new name must not already exist under this role's owner, or
     * among global roles when userFor is null.
     */
    @Override
    protected Message validateModify(final Role other) {
        if (!EqualsUtils.equals(getName(),other.getName())) {
            if (hasName(other.getName(), userFor)) {
                return Message.createMessage("role.name.exist", other.getName());
            }
        }
        return null;
    }
    
    /**
     * Applies changes to resourceLimited and resourceTypeList and pushes them down to descendant
     * roles, then applies the generic field changes. It logs one FieldModifyDetail per change and
     * saves only when something changed.
     */
    @Override
    @Transactional
    public String update(final Role other) { // 角色的修改需要向下进行覆盖，所以特别重写
        boolean canModify = canModify(other);
        Asserts.assertTrue(canModify, getValidateMessage());
        
        FieldModifyDetail resourceLimited = null;
        boolean resourceLimitedChange = isResourceLimited() != other.isResourceLimited();
        if (resourceLimitedChange) {
            // The bulk HQL update skips loaded entities, so this instance's flag is set separately
            // afterwards.
            if (!isResourceLimited()) { // resourceLimited值由false->true,则更新此角色的子类
                updateChildRoleResourceLimited();
                setResourceLimited(true);
                resourceLimited =
                        new FieldModifyDetail("resourceLimited", "资源受限", "未受限", "受限");
            } else { // resourceLimited值由true->false,若userList中存在用户，则不能修改
                // Turning the limit off is refused while any user holds this role directly, or
                // while the parent is limited.
                if (!getUserList().isEmpty()) {
                    throw new GtipAssertException(Message.createMessage(
                            "role.update.resourceLimited.fromTrueToFalse.userList.notempty",
                            getName()));
                }
                if (getParent() != null && getParent().isResourceLimited()) {
                    throw new GtipAssertException(Message.createMessage(
                            "role.update.resourceLimited.fromTrueToFalse.parent.resourceLimited",
                            getName(), getParent().getName()));
                } else {
                    setResourceLimited(false);
                    // Clears the element collection, so the role's type rows are dropped on the
                    // next flush.
                    getResourceTypeList().clear();
                    resourceLimited =
                            new FieldModifyDetail("resourceLimited", "资源受限", "受限", "未受限");
                }
            }
        }
        
        FieldModifyDetail resourceType = null;
        // New types are applied only when other supplies a non-empty list and the role is limited
        // after the step above.
        if (other.getResourceTypeList() != null && !other.getResourceTypeList().isEmpty()
                && isResourceLimited()) {
            // The role has just become limited, so its list is replaced with other's list and
            // copied to the whole subtree. The old value is logged as 空.
            if (resourceLimitedChange) {
                getResourceTypeList().clear();
                getResourceTypeList().addAll(other.getResourceTypeList());
                updateChildResourceTypeList();
                String resourceTypeInfor = other.getResourceTypeListInfor();
                resourceType = new FieldModifyDetail("resourceTypeList",
                        "受限资源类型", "空", resourceTypeInfor);
            } else {
                // resourceLimitedChange==false
                // （用于验证受限资源类型列表是否有更改）
                                              
                List<Class<? extends Resourceable>> sourceResourceTypeList = getResourceTypeList();
                // The comparison ignores order, so the same types in another order cause no write
                // and no log entry.
                if (!EqualsUtils.equalsWithNotSequence(sourceResourceTypeList, other
                        .getResourceTypeList())) { // 与更改前不相同
                    
                    String sourceResourceTypeInfor = getResourceTypeListInfor();
                    getResourceTypeList().clear();

                    List<Class<? extends Resourceable>> resourceTypeList = other
                            .getResourceTypeList();
                    // The parent's types are added to other's list in place. For example, parent
                    // [A,B] and requested [B,C] give [B,C,A].
                    if (getParent() != null) { // 取得配置和其父角色配置的并集
                        for (final Class<? extends Resourceable> t : getParent().getResourceTypeList()) {
                            if (!resourceTypeList.contains(t)) {
                                resourceTypeList.add(t);
                            }
                        }
                    }

                    getResourceTypeList().addAll(resourceTypeList);
                    // Must come after addAll, because updateChildResourceTypeList reads the
                    // resourceTypeList field to build the rows it inserts.
                    updateChildResourceTypeList();
                    String resourceTypeInfor = getResourceTypeListInfor();
                    
                    resourceType = new FieldModifyDetail("resourceTypeList",
                            "受限资源类型", sourceResourceTypeInfor, resourceTypeInfor);
                }
            }
        }

        // modifyTo gives the generic field differences. The list is copied because the returned
        // list may not support add.
        List<FieldModifyDetail> fieldModifyDetailList = modifyTo(other);
        
        // 转换成可修改的ArrayList以便追加记录
        fieldModifyDetailList = new ArrayList<>(fieldModifyDetailList); 
        if (resourceLimited != null) {
            fieldModifyDetailList.add(resourceLimited);
        }

        if (resourceType != null) {
            fieldModifyDetailList.add(resourceType);
        }

        // With at least one change, the role is updated, a modify record is saved, and a summary
        // carrying the id is returned. With no change, the result is null.
        if (!fieldModifyDetailList.isEmpty()) {
            update();
            ModifyUtils.createModifyObject(fieldModifyDetailList,
                    this).save();
            return "修改记录(" + getId() + ")->" + ModifyUtils.getModifyInfor(fieldModifyDetailList);
        }
        
        return null;
    }
    
    /**
     * 将本角色及其所有子角色的受控资源类型重置为本角色的配置
     */
    @Transactional
    private void updateChildResourceTypeList() {
        // Replaces the type rows of every role whose path starts with getSelfPath(), this role
        // included. Native SQL matches on the f_path column and HQL on the path property. With 3
        // matching roles and 2 types, the loops run 6 inserts.
        Session session = sessionFactory.getCurrentSession();
        // 删除本角色及所有子角色的受控资源类型
        session.createSQLQuery("delete from r_role_x_resource_type where exists (select 1 from "
                + "p_role r where r.id = role_id and r.f_path like :path)")
                .setString("path", getSelfPath() + "%")
                .executeUpdate();
        
        List<Long> ids = session.createQuery(
                "select r.id from Role r where r.path like :path")
                .setString("path", getSelfPath() + "%").list();
        
        // An empty list leaves the whole subtree with no type rows after the delete above.
        for (final Class<? extends Resourceable> resource : resourceTypeList) {
            for (final Long id : ids) {
                session.createSQLQuery("insert into r_role_x_resource_type(role_id,resource_type) "
                        + "values(:id,:type)")
                        .setLong("id",id)
                        .setString("type", resource.getName())
                        .executeUpdate();
            }
        }
    }
    
    /**
     * 更新所有子角色的resourceLimited为 {@code true}
     */
    @Transactional
    private void updateChildRoleResourceLimited() {
        // A single bulk HQL statement sets the limit flag on this role and all roles under its
        // path.
        sessionFactory.getCurrentSession()
            .createQuery("update Role set resourceLimited = true where path like ?").setString(0, 
            getSelfPath() + "%").executeUpdate();
    }

    /**
     * 为角色授予菜单
     *
     * @param menuList 菜单列表
     * @return 授予菜单信息
     */
    @Transactional
    public String grantMenu(final List<Menu> menuList) {
        // The caller's menuList is changed in place: removeIf drops every menu that is not
        // authorized. Each kept menu is written to the log text and its id collected. The filtered
        // list must be non-empty and must fit within the parent's menus.
        final StringBuilder data = new StringBuilder("角色:")
                .append(toString()).append(",菜单:");
        final List<Long> validIds = new ArrayList<>();
        
        Iterables.removeIf(menuList, new Predicate<Menu>() {
            @Override
            public boolean apply(Menu input) {
                boolean authen = input.isAuthorized();
                if (authen) {
                    data.append("(id->")
                        .append(input.getId()).append(",name->")
                        .append(input.getName()).append("),");
                    validIds.add(input.getId());
                }
                
                return !authen;
            }
        });
        
        Asserts.assertTrue(!menuList.isEmpty(), 
                Message.createMessage("grant.rolexmenu.menuList.empty"));
                
        // 有父角色时，授予的菜单不能超出父角色的菜单
        if (getParent() != null) {
            List<Long> parentMenuIds = getParent().listMenuIds();
            Asserts.assertTrue(parentMenuIds.containsAll(validIds), 
                    Message.createMessage(
                    "grant.rolexmenu.menuList.notMoreThanParentRole"));
        }
        
        // 从子角色中删去本次取消的菜单
        List<Long> originalIds = listMenuIds(); // 原有菜单ID
        // For example, original [1,2,3] and new [2,3,4] leave [1], which is removed from every
        // role in this subtree.
        originalIds.removeAll(validIds); // 原有菜单ID减去新菜单ID
        
        if (!originalIds.isEmpty()) {
            deleteChildRoleMenuList(originalIds);
        }
        
        // The remaining authorized menus become this role's full menu set. update() then persists
        // the new r_role_x_menu rows.
        setMenuList(menuList);
        
        update();
        return data.toString();
    }
    
    @Transactional
    private void deleteChildRoleMenuList(final List<Long> ids) {
        // Deletes the given menu links for every role whose f_path starts with this role's path.
        sessionFactory.getCurrentSession()
                .createSQLQuery("delete from r_role_x_menu where menu_id in (:ids) and "
                        + "exists (select 1 from p_role r where r.id = role_id and r.f_path"
                        + " like :path)")
                .setParameterList("ids", ids)
                .setString("path", getSelfPath() + "%")
                .executeUpdate();
    }

    @Transactional(readOnly = true)
    private List<Long> listMenuIds() {
        // Reads this role's stored menu ids with a join. Callers change the returned list, for
        // example with removeAll.
        return sessionFactory.getCurrentSession()
                .createQuery("select m.id from Role r inner join r.menuList m where r = ?")
                .setEntity(0, this)
                .list();
    }
    
    /**
     * 为角色授予权限
     * 
     * @param permissionNodeList
     *            权限节点树
     * @param permissionList
     *            权限列表
     * @return 授予权限信息
     */
    @Transactional
    public String grantPermission(final List<PermissionNode> permissionNodeList,
            final List<Permission> permissionList) {
        
        // The log text is built while the ids are mapped. Lists.transform is a lazy view, and
        // copying it with newArrayList runs each function once per element in order.
        final StringBuilder builder = new StringBuilder()
                .append("角色:{id->").append(getId())
                .append(",name->").append(getName())
                .append("},权限树:");
        
        List<Long> validpNodeIds = Lists.newArrayList(Lists.transform(permissionNodeList,
                new Function<PermissionNode, Long>() {
                    @Override
                    public Long apply(PermissionNode input) {
                        builder.append("{id(")
                                .append(input.getId()).append("),name(")
                                .append(input.getName()).append(")},");
                        return input.getId();
                    }
                }));
        // 有父角色时，授予的权限树不能超出父角色的权限树
        if (getParent() != null) {
            // Every requested permission node must already belong to the parent. Otherwise the
            // grant stops before anything is deleted.
            List<Long> parentpNodeIds = getParent().listPermissionNodeIds();
            Asserts.assertTrue(parentpNodeIds.containsAll(validpNodeIds), 
                    Message.createMessage(
                    "grant.rolexpermission.permissionNodeList.notMoreThanParentRole"));
        }
        
        builder.append(",权限:");
        List<Long> validpIds = Lists.newArrayList(Lists.transform(permissionList,
                new Function<Permission, Long>() {
                    @Override
                    public Long apply(Permission input) {
                        builder.append("{id(")
                                .append(input.getId()).append("),name(")
                                .append(input.getName()).append(")},");
                        return input.getId();
                    }
                }));
        
        if (getParent() != null) {
            // The same subset rule applies to the plain permissions.
            List<Long> parentpIds = getParent().listPermissionIds();
            Asserts.assertTrue(parentpIds.containsAll(validpIds), 
                    Message.createMessage(
                    "grant.rolexpermission.permissionList.notMoreThanParentRole"));
        }
        
        // Nodes that are stored now but absent from this request are removed from the whole
        // subtree.
        List<Long> currentpNodeList = listPermissionNodeIds();
        currentpNodeList.removeAll(validpNodeIds);
        
        if (!currentpNodeList.isEmpty()) {// 有部分权限树被取消，则需要级联删除
            deleteChildRolePermissionNode(currentpNodeList);
        }
        
        // Permissions dropped by this request are removed from the subtree in the same way.
        List<Long> currentpList = listPermissionIds();
        currentpList.removeAll(validpIds);
        
        if (!currentpList.isEmpty()) {// 有部分权限被取消，则需要级联删除
            deleteChildRolePermissionList(currentpList);
        }

        // The given lists become the role's complete grants, saved by update().
        setPermissionNodeTreeList(permissionNodeList);
        setPermissionList(permissionList);
        update();
        
        return builder.toString();
    }
    
    @Transactional
    private void deleteChildRolePermissionList(final List<Long> pIds) {
        // A native delete of the given permission links across this role's subtree, matched on
        // f_path.
        sessionFactory
                .getCurrentSession()
                .createSQLQuery(
                        "delete from r_role_x_permission where permission_id in (:ids) and "
                                + "exists (select 1 from p_role r where r.id = role_id and "
                                + "r.f_path like :path)")
                .setParameterList("ids", pIds).setString("path", getSelfPath() + "%")
                .executeUpdate();
    }

    /**
     * 删除子角色中不在此次授权中的权限树数据
     * 
     * @param pNodeIds
     *            已经在此次授权中被取消掉的权限树数据ID
     */
    @Transactional
    private void deleteChildRolePermissionNode(final List<Long> pNodeIds) {
        // The node-tree counterpart of deleteChildRolePermissionList.
        sessionFactory
                .getCurrentSession()
                .createSQLQuery(
                        "delete from r_role_x_permission_node_tree where permission_node_tree_id in "
                                + "(:ids) and exists (select 1 from p_role r where r.id = role_id "
                                + "and r.f_path like :path)").setParameterList("ids", pNodeIds)
                .setString("path", getSelfPath() + "%").executeUpdate();
    }
    
    @Transactional
    private List<Long> listPermissionIds() {
        // The permission ids currently stored for this role. grantPermission uses them for the
        // parent subset check and to find cancelled grants.
        return sessionFactory
                .getCurrentSession()
                .createQuery(
                        "select p.id from Role r inner join r.permissionList p where r = ?")
                .setEntity(0, this).list();
    }
    
    @Transactional
    private List<Long> listPermissionNodeIds() {
        // The permission-node ids currently stored for this role.
        return sessionFactory
                .getCurrentSession()
                .createQuery(
                        "select p.id from Role r inner join r.permissionNodeTreeList p where r = ?")
                .setEntity(0, this).list();
    }
    
    /**
     * 获得某用户设立的角色
     *@param user 某用户
     * @return 该用户设立的角色
     */
    @Transactional
    public static List<Role> listByUserFor(final User user) {
        // A system user gets every global role. Any other user gets only the roles whose userFor
        // is that user.
        if (user.isSysUser()) {
            return sessionFactory.getCurrentSession()
                    .createQuery("from Role t where t.userFor is null").list();
        }
        return sessionFactory.getCurrentSession()
                .createQuery("from Role t where t.userFor = ?")
                    .setEntity(0, user)
                    .list();
    }
}
