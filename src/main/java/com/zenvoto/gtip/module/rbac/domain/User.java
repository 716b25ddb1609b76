/*
 * Defines the persisted user account, which sits in a tree of users built from the parent, level
 * and path columns, and which holds one role and a set of granted resources. login verifies
 * credentials and then calls initializeRbac, which fills the transient merged menu, permission and
 * resource-type fields from the role. save works out the password digest, the position in the tree
 * and the admin user, and it copies the parent's resources. The grant and listing methods run on
 * the acting user: they first check that the target is its direct child, then build checked trees
 * of menus, permissions, roles or resources. Queries that use a path prefix act on a whole subtree
 * of users.
 */
package com.zenvoto.gtip.module.rbac.domain;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.base.Function;
import com.zenvoto.gtip.component.ApplicationContextManager;
import com.zenvoto.gtip.component.ConfigLoader;
import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.Page;
import com.zenvoto.gtip.component.exception.GtipAssertException;
import com.zenvoto.gtip.component.security.SingleCipher;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.base.domain.FieldModifyDetail;
import com.zenvoto.gtip.module.base.util.FlagUtils;
import com.zenvoto.gtip.module.rbac.domain.helper.TreeNodeHelper;
import com.zenvoto.gtip.module.rbac.helper.ResourceHelper;
import com.zenvoto.gtip.module.system.helper.UserConfigHelper;
import com.zenvoto.gtip.persistence.domain.Domain;
import com.zenvoto.gtip.persistence.domain.ResourceDefinition;
import com.zenvoto.gtip.persistence.domain.Resourceable;
import com.zenvoto.gtip.persistence.domain.UserResource;
import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;
import com.zenvoto.gtip.util.ClassUtils;
import com.zenvoto.gtip.util.EqualsUtils;
import com.zenvoto.gtip.util.Joins;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.bouncycastle.util.encoders.Hex;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Mapped to table p_user and cached in Hibernate's second-level cache with the read-write
 * strategy, so a cached entity is visible across sessions.
 */
@Entity
@Table(name = "p_user")
@Cache(usage=CacheConcurrencyStrategy.READ_WRITE)
@Domain(name = "用户")
public class User extends TreeNode<User> implements Serializable
{
    /**
     * Reserved username of the root account. save refuses it, and login checks it through a
     * separate path.
     */
    private static final String SYSTEM_USER_NAME = "gtip_admin";

    public static final String CURRENT_LOGIN_USER = "session-current-login-user";
    
    /**
     * The column is unique and not updatable, so a username is fixed after insert. The password
     * and subtree queries depend on this.
     */
    private String username;
    /**
     * After save, for ordinary users, holds the SHA-1 hex digest of username followed by the plain
     * password, not the plain password itself.
     */
    private String password;
    private boolean forbidFlag;
    private boolean createFlag;

    /**
     * The admin-level ancestor this user answers to. save sets it to null for users placed
     * directly under the root account.
     */
    private User adminUser;
    private String linkInfor;

    private Role role;
    /**
     * Ancestors of the granted role, filled by grantChildUserRole from the role's parent upward.
     * On load they are ordered by level ascending.
     */
    private List<Role> roleTreeList;
    
    /**
     * Roles whose userFor is this user. They are deleted together with the user through cascade
     * REMOVE.
     */
    private List<Role> createdRoleList;

    /**
     * Transient and null until initializeRbac runs. For the root account only the merged menu list
     * is filled, so this set stays null.
     */
    private transient Set<Permission> mergedPermissionSet;
    private List<UserResource> userResourceList;

    private transient List<Menu> mergedMenuSet;

    /**
     * Copied from the role by initializeRbac. The value is false when the user has no role.
     */
    private transient boolean resourceLimited;
    private transient Set<Class<? extends Resourceable>> resourceTypeSet;

    @Transient
    public boolean isResourceLimited()
    {
        return resourceLimited;
    }

    public void setResourceLimited(boolean resourceLimited)
    {
        this.resourceLimited = resourceLimited;
    }

    @Transient
    @JSONField(serialize = false)
    public Set<Class<? extends Resourceable>> getResourceTypeSet()
    {
        return resourceTypeSet;
    }

    public void setResourceTypeSet(Set<Class<? extends Resourceable>> resourceTypeSet)
    {
        this.resourceTypeSet = resourceTypeSet;
    }

    @Transient
    @JSONField(serialize = false)
    public List<Menu> getMergedMenuSet()
    {
        return mergedMenuSet;
    }

    public void setMergedMenuSet(List<Menu> mergedMenuSet)
    {
        this.mergedMenuSet = mergedMenuSet;
    }

    /**
     * Cascade ALL together with orphanRemoval means that removing an entry from this list deletes
     * its row. grantChildUserResource relies on this when it replaces resources.
     */
    @OneToMany(mappedBy = "user", orphanRemoval = true)
    @Cascade({CascadeType.ALL})
    public List<UserResource> getUserResourceList()
    {
        return userResourceList;
    }

    public void setUserResourceList(List<UserResource> userResourceList)
    {
        this.userResourceList = userResourceList;
    }

    @Transient
	@JSONField(serialize = false)
	public String getResourceInfor()
	{
		// Returns null when the collection is absent. Otherwise it joins the name of every granted
		// resource.
		if (getUserResourceList() == null)
		{
			return null;
		}
		return Joins.join(getUserResourceList(), new Function<UserResource, String>()
		{
			@Override
			public String apply(UserResource userResource)
			{
				return userResource.getResource().getName();
			}
		});
	}
    
    @Column(name="linkInfor")
    public String getLinkInfor()
    {
        return linkInfor;
    }

    public void setLinkInfor(String linkInfor)
    {
        this.linkInfor = linkInfor;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="role_id")
    public Role getRole()
    {
        return role;
    }

    public void setRole(Role role)
    {
        this.role = role;
    }

    @Transient
    @JSONField(serialize = false)
    public Set<Permission> getMergedPermissionSet()
    {
        return mergedPermissionSet;
    }

    public void setMergedPermissionSet(Set<Permission> mergedPermissionSet)
    {
        this.mergedPermissionSet = mergedPermissionSet;
    }

    @Column(unique = true, updatable = false,nullable = false)
    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    @Column(name = "f_password")
    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    @Column(name = "forbid_flag")
    public boolean isForbidFlag()
    {
        return forbidFlag;
    }

    public void setForbidFlag(boolean forbidFlag)
    {
        this.forbidFlag = forbidFlag;
    }

    @Column(name = "create_flag")
    public boolean isCreateFlag()
    {
        return createFlag;
    }

    public void setCreateFlag(boolean createFlag)
    {
        this.createFlag = createFlag;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="admin_user_id")
    @JSONField(serialize = false)
    public User getAdminUser()
    {
        return adminUser;
    }

    public void setAdminUser(User adminUser)
    {
        this.adminUser = adminUser;
    }

    @ManyToMany
    @JoinTable(name = "r_user_x_role_tree", joinColumns = @JoinColumn(name="user_id"),
            inverseJoinColumns = @JoinColumn(name="role_tree_id"))
    @JSONField(serialize = false)
    @OrderBy("level asc ")
    public List<Role> getRoleTreeList()
    {
        return roleTreeList;
    }

    public void setRoleTreeList(List<Role> roleTree)
    {
        this.roleTreeList = roleTree;
    }

    @OneToMany(cascade = javax.persistence.CascadeType.REMOVE, mappedBy = "userFor")
    @JSONField(serialize = false)
    public List<Role> getCreatedRoleList()
    {
        return createdRoleList;
    }

    public void setCreatedRoleList(List<Role> createdRoleList)
    {
        this.createdRoleList = createdRoleList;
    }

    public static boolean isSysUsername(String username)
    {
        return SYSTEM_USER_NAME.equals(username);
    }

    @Transient
    @JSONField(serialize = false)
    public boolean isSysUser()
    {
        // The root account is recognised by its reserved name and its root position together:
        // level 0, null path, no parent and no admin user. These are exactly the values
        // createSysUser sets, so a stored row with the same name but a real path does not count.
        return isSysUsername(username) && getLevel() == 0 && getPath() == null &&  getParent() == null
                && getAdminUser() == null;
    }
    
    //adminUser为NULL自管理
    @Transient
    @JSONField(serialize = false)
    public boolean isAdmin()
    {
        // An admin is a user at level 1 with no admin user and path "/", which is what parent()
        // gives to a direct child of the root account. Because the level test comes first, the
        // root account's null path is never read here.
        return getLevel() == 1 && getAdminUser() == null && getPath().equals("/");
    }

    @Override
    public String toString()
    {
        return "User{" +
                "id=" + getId() +
                ", name='" + name + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", forbidFlag=" + forbidFlag +
                ", createFlag=" + createFlag +
                ", level=" + level +
                ", path='" + path + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // isAssignableFrom also accepts subclasses, such as Hibernate lazy proxies. The other
        // user's fields are read through getters so that a proxy is initialised.
        if (o == null || !(User.class.isAssignableFrom(o.getClass())))
        {
            return false;
        }

        User user = (User) o;

        // Equality ignores the id and compares level, name, path and username, the same four
        // fields that hashCode combines, so the two stay consistent.
        if (level != user.getLevel())
        {
            return false;
        }
        if (name != null ? !name.equals(user.getName()) : user.getName() != null)
        {
            return false;
        }
        if (path != null ? !path.equals(user.getPath()) : user.getPath() != null)
        {
            return false;
        }
        if (username != null ? !username.equals(user.getUsername()) : user.getUsername() != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Standard 31-multiplier combination. A null field counts as 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    /**
     * Copies only name and linkInfor from the other user and records each field that changed.
     * Example: name "A" against "B" adds one detail with old value "A" and new value "B", and this
     * user's name becomes "B".
     */
    @Override
    public List<FieldModifyDetail> modifyTo(User other)
    {
        List<FieldModifyDetail> list = new ArrayList<FieldModifyDetail>();
        
        String name = this.getName();
        String linkInfor = this.getLinkInfor();
        if (!EqualsUtils.equals(name,other.getName()))
        {
            list.add(new FieldModifyDetail("name", "姓名", name, other.getName()));
            this.setName(other.getName());
        }
        if (!EqualsUtils.equals(linkInfor,other.getLinkInfor()))
        {
            list.add(new FieldModifyDetail("linkInfor", "联系方式", linkInfor,other.getLinkInfor()));
            this.setLinkInfor(other.getLinkInfor());
        }
        return list;
    }

    @Override
    @Transient
    @JSONField(serialize = false)
    public String getSelfPath()
    {
        // The prefix that every descendant's path starts with. Example: id 7 with path "/3/" gives
        // "/3/7/", and the root account gives "/". Subtree queries append "%" to this value.
        if (isSysUser())
        {
            return "/";
        }
        return getPath() + getId() + "/";
    }

    @Override
    public void parent(User parent)
    {
        // Under the root account the user becomes a top-level admin: no parent, level 1, path "/".
        // The parent must not be null.
        if (parent.isSysUser())
        {
            this.setParent(null);
            this.level = 1;
            this.path = "/";
        }
        else
        {
            this.setParent(parent);
            // Level and path are derived only while they still hold their defaults (0 and null),
            // so existing values are kept. Example: a parent with id 5, level 1 and path "/" gives
            // level 2 and path "/5/".
            if (this.level == 0)
            {
                this.level = parent.getLevel() + 1;
            }
            if (this.path == null)
            {
                this.path = parent.getPath() + parent.getId() + "/";
            }
        }
    }
    
    @Transient
    public String getForbidInfor()
    {
        return FlagUtils.getForbidInfor(isForbidFlag());
    }

    @Override
    public void setParent(User parent)
    {
        this.parent = parent;
    }

    @Override
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="parent_id")
    @JSONField(serialize = false)
    public User getParent()
    {
        return parent;
    }

    @Override
    @OneToMany(mappedBy="parent", cascade = javax.persistence.CascadeType.REMOVE)
    @JSONField(serialize = false)
    public List<User> getChildList()
    {
        return childList;
    }

    @Override
    public void setChildList(List<User> childList)
    {
        this.childList = childList;
    }

    /**
     * Display form username(name), for example "u1(Name)".
     */
    @Transient
    public String getUserName()
    {
        return new StringBuilder(getUsername()).append("(").append(getName()).append(")").toString();
    }
    
    /**
     * Builds an in-memory root account that matches isSysUser. It is never saved and has no id.
     */
    public static User createSysUser()
    {
        User sysUser = new User();
        sysUser.setUsername(SYSTEM_USER_NAME);
        sysUser.setLevel(0);
        sysUser.setAdminUser(null);
        sysUser.setParent(null);
        sysUser.setPath(null); //sys路径为null
        sysUser.setCreateFlag(true);
        return sysUser;
    }

    /**
     * Throws the assertion error "user.parent.false" with the child's username unless isParent,
     * inherited from TreeNode, accepts the child.
     */
    public void isParentValidate(User child)
    {
        Asserts.assertTrue(this.isParent(child),
                Message.createMessage("user.parent.false", child.getUsername()));
    }

    /**
     * Passes when the actor is the root account, when the name is the reserved one, or when the
     * name is the actor's own. Otherwise the named user must lie in the actor's subtree.
     */
    public void validateAncestor(String username)
    {
        if (this.isSysUser() || isSysUsername(username))
        {
            return;
        }

        if (!username.equals(getUsername()))
        {
            if (!hasBelowUsername(username))
            {
                throw new GtipAssertException(Message.createMessage("user.ancestor.false", username));
            }
        }
    }

    @Transactional(readOnly = true)
    public boolean hasBelowUsername(String username)
    {
        // Counts users with the given username whose path starts with this user's self path. Only
        // true descendants match, because a user's own path is its parent's self path. Example: id
        // 5 at path "/" searches "/5/%".
        return ((Number) sessionFactory.getCurrentSession().createQuery("select count(u) from User u where u.username = ? and u.path like ?")
                .setString(0, username)
                .setString(1, getSelfPath() + "%").list().get(0)).longValue() > 0L;
    }

    /**
     * Root login expects the password as hex ciphertext. It decrypts this with the default cipher
     * and compares the bytes with the UTF-8 bytes of the configured project code, the username and
     * the current date as yyyy-MM-dd. Assertion errors propagate unchanged, so the caller sees the
     * wrong-credentials message. Any other failure, such as bad hex or a decrypt error, is wrapped
     * in a RuntimeException.
     */
    @Transactional(readOnly = true)
    public static User login(String username, String password)
    {
        if (isSysUsername(username))
        {
            ConfigLoader configLoader = ApplicationContextManager.getContextBean(ConfigLoader.class);
            try
            {
                SingleCipher singleCipher = SingleCipher.getDefaultCipher();
                byte[] sourcePassword = singleCipher.decrypt(Hex.decode(password));
                byte[] rightPassword = (configLoader.getRootValue("config.projectCode") + username + DateFormatUtils.format(new Date(), "yyyy-MM-dd"))
                        .getBytes("UTF-8");
                if (!Arrays.equals(rightPassword, sourcePassword))
                {
                    throw new GtipAssertException(Message.createMessage("login.user.wrongUsernameAndPassword"));
                }
                User sysUser = createSysUser();
                sysUser.initializeRbac();
                return sysUser;
            }
            catch (GtipAssertException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                throw new RuntimeException("sys登陆失败:" + e.getMessage(), e);
            }
        }
        else
        {
            // Ordinary users are matched by the same digest that save and changePassword store.
            // Example: username "u1" with password "p" looks up shaHex("u1p").
            password = DigestUtils.shaHex(username + password);
        }

        // A missing match and a forbidden account are rejected in that order, each with its own
        // message.
        User realUser = getByUsernameAndPassword(username, password);
        Asserts.assertTrue(realUser != null, Message.createMessage("login.user.wrongUsernameAndPassword"));
        assert realUser != null;
        Asserts.assertTrue(!realUser.isForbidFlag(), Message.createMessage("login.user.forbid"));

        realUser.initializeRbac();
        return realUser;
    }
    
    @Transactional
    public static User getByUsernameAndPassword(String username, String password)
    {
        // uniqueResult returns null when no row matches. The unique username column limits the
        // result to at most one row.
        return (User)sessionFactory.getCurrentSession().createQuery("from User where username = ? and password = ? ")
                        .setString(0, username).setString(1, password)
                        .uniqueResult();
    }

    /**
     * Fills the transient RBAC fields. The lazy associations are initialised here so they can
     * still be read after the Hibernate session closes.
     */
    public void initializeRbac()
    {
        if (isSysUser())
        {
            // The root account sees every menu. Each menu is evicted, so changes made to these
            // detached copies are not written back.
            List<Menu> menuList = Menu.listAll(Menu.class);
            for (Menu menu : menuList)
            {
                menu.evict();
            }
            // Menus are grouped by parent id and each sibling list is sorted, then the tree is
            // built starting from root key 0.
            Map<Long, List<Menu>> menuMap = TreeNodeHelper.makeTreeNodeListToMap(menuList);
            for (List<Menu> mList : menuMap.values())
            {
                Collections.sort(mList, TreeNodeHelper.getMenuComparator());
            }
            setMergedMenuSet(TreeNodeHelper.convertTreeNodeMapToSortedTreeListReturnT(menuMap, 0L));
            return;
        }

        // Hibernate.initialize accepts null, so a user without a role simply skips the
        // role-derived fields.
        Role role = getRole();
        Hibernate.initialize(role);
        if (role != null)
        {
            Hibernate.initialize(role.getResourceTypeList());
            setResourceLimited(role.isResourceLimited());
            setResourceTypeSet(new HashSet<Class<? extends Resourceable>>(role.getResourceTypeList()));
        }
        List<UserResource> userResourceList = getUserResourceList();
        Hibernate.initialize(userResourceList);
        // The loop assumes the collection is not null, which holds for a loaded entity. Each
        // resource is initialised so getResourceInfor works after the session ends.
        for (UserResource userResource : userResourceList)
        {
            Hibernate.initialize(userResource.getResource());
        }

        // Permissions come only from the role. A user without a role gets an empty set, never
        // null.
        Set<Permission> permissionSet = new HashSet<Permission>();
        if (role != null)
        {
            permissionSet.addAll(role.getPermissionList());
        }
        setMergedPermissionSet(permissionSet); //赋值属性

        Set<Menu> menuSet = new HashSet<Menu>();
        if (role != null)
        {
            List<Menu> list = role.getMenuList();
            Hibernate.initialize(list);
            menuSet.addAll(list);
        }
        List<Menu> menuList = TreeNodeHelper.mergeToMenuTree(menuSet);
        setMergedMenuSet(menuList); //赋值属性
    }
    
    /**
     * The root account lists top-level users, those with a null parent. Any other user lists its
     * direct children, paged through the inherited listByCriteria.
     */
    @Transactional
    public static List<User> listByParentAndPage(User user, Page page)
    {
        DetachedCriteria criteria = DetachedCriteria.forClass(User.class);
        if (user.isSysUser())
        {
            criteria.add(Restrictions.isNull("parent"));
        }
        else
        {
            criteria.add(Restrictions.eq("parent", user));
        }
        return listByCriteria(criteria, page);
    }

    /**
     * The parent must be set before calling. Checks run in order: non-empty name, username and
     * password, then minimum lengths from the current user's config, then username uniqueness.
     * Only after that is the password digested.
     */
    @Override
    @Transactional
    public void save()
    {
        Asserts.assertTrue(StringUtils.hasText(getName()),
                Message.createMessage("user.name.empty"));
        Asserts.assertTrue(StringUtils.hasText(getUsername()),
                Message.createMessage("user.username.empty"));
        Asserts.assertTrue(StringUtils.hasText(getPassword()),
                Message.createMessage("user.password.empty"));
        
        // The config values are expected as Integer. The length check applies to the plain
        // password before it is digested.
        Integer usernameMin = (Integer)UserConfigHelper.getCurrentUserConfigValue("user.username.min");
        Asserts.assertTrue(getUsername().length() >= usernameMin,
                Message.createMessage("user.username.length.min", String.valueOf(usernameMin)));
        Integer passwordMin = (Integer)UserConfigHelper.getCurrentUserConfigValue("user.password.min");
        Asserts.assertTrue(getPassword().length() >= passwordMin,
                Message.createMessage("user.password.length.min", String.valueOf(passwordMin)));

        // The reserved root name counts as taken even though no row holds it.
        if (isSysUsername(getUsername()) || hasUsername(getUsername()))
        {
            throw new GtipAssertException(Message.createMessage("user.username.exist",
                    getUsername()));
        }
        
        // Digest of username plus plain password, the same form that login and changePassword
        // compare against.
        setPassword(DigestUtils.shaHex(getUsername() + getPassword())); //装填密码摘要
        
        // parent() fills level and path before the admin user is worked out from the parent's
        // kind.
        User parentUser = getParent();
        parent(parentUser); //设置parent,level,path属性
        // Under the root account the new user becomes an admin with no admin user. Under an admin
        // it reports to that admin. Deeper down it inherits the parent's admin user.
        if (parentUser.isSysUser()) //parentUser是sys用户
        {
            setAdminUser(null); //sys用户下的admin用户没有汇报对象
        }
        else
        {
            if (parentUser.isAdmin()) //parentUser是admin用户
            {
                setAdminUser(parentUser);
            }
            else
            {
                setAdminUser(parentUser.getAdminUser());
            }
            // The new user receives a fresh UserResource for each of the parent's resources, saved
            // through the cascade. The parent's list must not be null here.
            if (!parentUser.isSysUser() && !parentUser.getUserResourceList().isEmpty())
            {
                List<UserResource> userResourceList = new ArrayList<UserResource>(parentUser.getUserResourceList().size());
                for (UserResource currentUserResource : parentUser.getUserResourceList())
                {
                    UserResource userResource = new UserResource(this, currentUserResource.getResource());
                    userResourceList.add(userResource);
                }
                setUserResourceList(userResourceList);
            }
        }
        directSave();
    }

    @Transactional
    public static boolean hasUsername(String username)
    {
        return hasValue(User.class, "username", username);
    }

    /**
     * Order: both passwords non-empty, new password long enough, then the old password verified by
     * recomputing its digest. Only then is the new digest stored and the user updated.
     */
    @Transactional
    public void changePassword(String oldPassword, String newPassword)
    {
        Asserts.assertTrue(StringUtils.hasText(oldPassword),
                Message.createMessage("user.oldPassword.empty"));
        Asserts.assertTrue(StringUtils.hasText(newPassword),
                Message.createMessage("user.newPassword.empty"));

        Integer min = (Integer)UserConfigHelper.getCurrentUserConfigValue("user.password.min");
        Asserts.assertTrue(newPassword.length() >= min,
                Message.createMessage("user.password.length.min", String.valueOf(min)));

        Asserts.assertTrue(getPassword().equals(DigestUtils.shaHex(getUsername() + oldPassword)),
                Message.createMessage("user.password.wrong"));

        setPassword(DigestUtils.shaHex(getUsername() + newPassword));

        update();
    }
    
    /**
     * The acting user resets a child's password without the old one. The child must be its direct
     * child.
     */
    @Transactional
    public void changeChildPassword(User user, String password)
    {
        Asserts.assertTrue(StringUtils.hasText(password),
                Message.createMessage("user.password.empty"));
        Integer passwordMin = (Integer)UserConfigHelper.getCurrentUserConfigValue("user.password.min");
        Asserts.assertTrue(password.length() >= passwordMin,
                Message.createMessage("user.password.length.min", String.valueOf(passwordMin)));
        isParentValidate(user);
        user.setPassword(DigestUtils.shaHex(user.getUsername() + password));
        user.update();
    }

    /**
     * 禁止用户或激活用户.
     * forbidFlag = true -> forbidFlag = false
     * forbidFlag =false : forbidFlag = true 自身及所有下级用户全部置为禁用.
     * @return 变更前状态->变更后状态.
     */
    @Transactional
    public String forbid()
    {
        // Captured before the flag flips, so the result reads old state->new state.
        String beforeForbidInfor = getForbidInfor();
        setForbidFlag(!isForbidFlag());
        // This branch runs only when the user becomes forbidden. The bulk update reaches every
        // descendant through the self-path prefix, while the user itself is saved by update().
        if (isForbidFlag())
        {
            sessionFactory.getCurrentSession().createQuery("update User t set t.forbidFlag = true where t.path like ?")
            .setString(0, getSelfPath() + "%")
            .executeUpdate();
        }
        update();
        String afterForbidInfor = getForbidInfor();
        return beforeForbidInfor + "->" + afterForbidInfor;
    }

    /**
     * The root account may handle only roles without userFor, and an admin only roles whose
     * userFor is itself. Other users pass this check.
     */
    public void isUserForValidate(Role role)
    {
        if ((isSysUser() && role.getUserFor() != null) || (isAdmin() && role.getUserFor().getId() != this.getId()))
        {
            throw new GtipAssertException(Message.createMessage("role.userFor.fail", role.getName()));
        }
    }

    /**
     * Builds the menu tree that may be granted to the role, marking the menus the role already
     * holds.
     */
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public List<TreeNode> listGrantableMenuForRole(Role role)
    {
        isUserForValidate(role);

        Role parentRole = role.getParent();
        Role currentUserRole = getRole();
        if (currentUserRole != null)
        {
            // The actor's role is reloaded by id so that its lazy menu list can be read in this
            // session.
            currentUserRole = Role.get(Role.class, currentUserRole.getId());
        }
        if (parentRole != null && parentRole.getMenuList().isEmpty())
        {
            throw new GtipAssertException(
                    Message.createMessage("grant.rolexmenu.parent.menuList.empty", role.getName(), parentRole.getName()));
        }
        if (parentRole == null && isAdmin() && (currentUserRole == null || currentUserRole.getMenuList().isEmpty()))
        {
            throw new GtipAssertException(
                    Message.createMessage("grant.rolexmenu.adminuser.roleOrMenuList.empty"));
        }

        List<Menu> menuList;
        // Source menus come from the role's parent when it has one, otherwise from an admin's own
        // role. In every other case, the root account included, they are all authorized menus.
        if (parentRole != null)
        {
            menuList = parentRole.getMenuList(); // 父角色可见
        }
        else if (isAdmin())
        {
            if (currentUserRole != null)
            {
                menuList = currentUserRole.getMenuList(); //admin用户自身角色可见
            }
            else
            {
                menuList = new ArrayList<Menu>();
            }
        }
        else
        {
            menuList = Menu.listAllAuthorized(true); //sys可见
        }

        List<Menu> currentMenuList = role.getMenuList();
        // indexOf relies on Menu.equals, so checked means that an equal menu is in the role's
        // list.
        for (Menu m : menuList)
        {
            if (currentMenuList.indexOf(m) != -1)
            {
                m.setChecked(true);
            }
            else
            {
                m.setChecked(false);
            }
        }
        // After addAllParentTreeNode, every menu is evicted so the checked flags set on it are not
        // flushed to the database.
        menuList = new ArrayList<Menu>(TreeNodeHelper.addAllParentTreeNode(menuList));
        for (Menu m : menuList)
        {
            m.evict();
        }
        // Built starting from root key 0.
        Map<Long, List<Menu>> map = TreeNodeHelper.makeTreeNodeListToMap(menuList);
        return TreeNodeHelper.convertTreeNodeMapToSortedTreeList(map, 0L);
    }

    /**
     * Works like the menu version, except that permission nodes and permissions are two parallel
     * lists, each marked checked and merged into one tree at root key 0.
     */
    @SuppressWarnings("unchecked")
    @Transactional
    public List<TreeNode> listGrantablePermissionForRole(Role role)
    {
        isUserForValidate(role);

        Role parentRole = role.getParent();
        Role currentUserRole = getRole();
        if (currentUserRole != null)
        {
            currentUserRole = Role.get(Role.class, currentUserRole.getId());
        }
        if (parentRole != null && parentRole.getPermissionNodeTreeList().isEmpty())
        {
            throw new GtipAssertException(
                    Message.createMessage("grant.rolexpermission.parent.permissionNodeTreeList.empty", role.getName(), parentRole.getName()));
        }
        if (parentRole == null && isAdmin()
                && (currentUserRole == null || currentUserRole.getPermissionNodeTreeList().isEmpty()))
        {
            throw new GtipAssertException(
                    Message.createMessage("grant.rolexpermission.adminuser.roleOrPermissionTreeList.empty"));
        }

        List<PermissionNode> permissionNodeList;
        List<Permission> permissionList;
        // The parent role's lists take priority, then an admin's own role. Otherwise all
        // permission nodes and the result of listNoSupported are used.
        if (parentRole != null)
        {
            permissionNodeList = parentRole.getPermissionNodeTreeList(); // 父角色下可见
            permissionList = parentRole.getPermissionList();
        }
        else if (isAdmin())
        {
            if (currentUserRole != null)
            {
                permissionNodeList = currentUserRole.getPermissionNodeTreeList(); //admin用户自身角色下可见
                permissionList = currentUserRole.getPermissionList();
            }
            else
            {
                permissionNodeList = new ArrayList<PermissionNode>();
                permissionList = new ArrayList<Permission>();
            }
        }
        else
        {
            permissionNodeList = PermissionNode.listAll(PermissionNode.class);
            permissionList = Permission.listNoSupported(); //sys可见
        }

        List<PermissionNode> currentPermissionNodeList = role.getPermissionNodeTreeList();
        List<Permission> currentPermissionList = role.getPermissionList();
        // contains relies on equals, just as the menu version does.
        for (PermissionNode pNode : permissionNodeList)
        {
            if (currentPermissionNodeList.contains(pNode))
            {
                pNode.setChecked(true);
            }
            else
            {
                pNode.setChecked(false);
            }
        }
        for (Permission p : permissionList)
        {
            if (currentPermissionList.contains(p))
            {
                p.setChecked(true);
            }
            else
            {
                p.setChecked(false);
            }
        }

        // Both maps are keyed by parent id, so permissions hang under their nodes in the combined
        // tree.
        Map<Long, List<PermissionNode>> permissionNodeMap = TreeNodeHelper.makeTreeNodeListToMap(permissionNodeList);
        Map<Long, List<Permission>> permissionMap = TreeNodeHelper.makePermissionListToMap(permissionList);
        return TreeNodeHelper.convertPermissionMapToSortedTreeList(permissionNodeMap, permissionMap, 0L);
    }

    /**
     * Unless it is the root account, the actor needs a role that is not resource-limited. The
     * target must be its direct child and must have a resource-limited role.
     */
    private void isUserResourceGrantableValidate(User user)
    {
        if (!isSysUser())
        {
            Role role = getRole();
            Asserts.assertTrue(role != null, Message.createMessage("user.role.selfNonGranted"));
            Asserts.assertTrue(!role.isResourceLimited(), Message.createMessage("user.role.selfResourceLimited"));
        }
        isParentValidate(user);
        Asserts.assertTrue(user.getRole() != null, Message.createMessage("user.role.nonGranted"));
        Asserts.assertTrue(user.getRole().isResourceLimited(), Message.createMessage("user.role.resourceLimited.not"));
    }

    /**
     * Each resource type of the target's role is mapped to its definition. Types without a
     * definition are skipped.
     */
    @Transactional
    public List<ResourceDefinition> listGrantableResourceDefinitionForUser(User user)
    {
        isUserResourceGrantableValidate(user);
        assert user != null;
        List<Class<? extends Resourceable>> resourceTypeList = user.getRole().getResourceTypeList();
        List<ResourceDefinition> resourceDefinitionList = new ArrayList<ResourceDefinition>();
        for (Class<? extends Resourceable> resourceType : resourceTypeList)
        {
            ResourceDefinition definition = ResourceHelper.getResourceDefinition(resourceType);
            // Types without a definition are left out of the result.
            if (definition != null)
            {
                resourceDefinitionList.add(definition);
            }
        }
        return resourceDefinitionList;
    }

    /**
     * The list must not be empty, and its items are treated as instances of the first item's
     * class. That class must be one of the target role's resource types.
     */
    @Transactional
    public String grantChildUserResource(User user, List<Resourceable> resourceableList)
    {
        isUserResourceGrantableValidate(user);

        @SuppressWarnings("unchecked")
        Class<? extends Resourceable> clazz = (Class<? extends Resourceable>) resourceableList.get(0).getClass();
        Asserts.assertTrue(user.getRole().getResourceTypeList().contains(clazz),
                Message.createMessage("grant.userxresource.resourceType.notmatch", 
                        DomainTypeNameHelper.getTypeName(clazz),
                        user.getUsername(), 
                        user.getRole().getName()));

        // Several items are allowed only when the type is marked multiple.
        boolean multiple = ResourceHelper.isMultiple(clazz);
        Asserts.assertTrue(multiple || resourceableList.size() == 1,
                Message.createMessage("grant.userxresource.resource.multiple.false", 
                        DomainTypeNameHelper.getTypeName(clazz)));

        // When several items are granted, every other type may hold at most one resource for the
        // user, so at most one type holds several.
        if (resourceableList.size() > 1)
        {
            for (Class<? extends Resourceable> k : user.getRole().getResourceTypeList())
            {
                if (!clazz.equals(k))
                {
                    List<Resourceable> list = ResourceHelper.getResource(user, k);
                    Asserts.assertTrue(list.size() <= 1, 
                            Message.createMessage("grant.userxresource.resource.multiple.limit", 
                                    DomainTypeNameHelper.getTypeName(k)));
                }
            }
        }

        // The summary string ends with each item's type name followed by a comma.
        StringBuilder builder = new StringBuilder("用户:{id->").append(user.getId()).append(",username->")
                .append(user.getUsername()).append("}.资源列表:");
        List<UserResource> userResourceList = new ArrayList<UserResource>();
        for (Resourceable resourceable : resourceableList)
        {
            builder.append(DomainTypeNameHelper.getTypeName(resourceable.getClass())).append(",");
            userResourceList.add(new UserResource(user, resourceable));
        }

        // Existing resources whose real class is this class or a subclass of it are removed, and
        // orphanRemoval deletes their rows. The new grants then replace them.
        Iterator<UserResource> iterator = user.getUserResourceList().listIterator();
        while (iterator.hasNext())
        {
            UserResource userResource = iterator.next();
            if (clazz.isAssignableFrom(ClassUtils.findRealClass(userResource.getResource())))
            {
                iterator.remove();
            }
        }
        user.getUserResourceList().addAll(userResourceList);
        user.update();

        return builder.toString();
    }

    /**
     * Builds the role tree that may be granted to a child user, marking the child's current role
     * and its role ancestors.
     */
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public List<TreeNode> listGrantableRoleForUser(User user)
    {
        isParentValidate(user);
        Role role = getRole();
        List<Role> grantableRoleList;
        // The root account and admins offer the roles whose userFor is themselves. Other users
        // offer their own role, reloaded, plus its childList.
        if (isSysUser() || isAdmin())
        {
            grantableRoleList = Role.listByUserFor(this);
        }
        else
        {
            role = getRole() == null ? null : Role.get(Role.class, getRole().getId());
            if (role != null)
            {
                grantableRoleList = new ArrayList<Role>(role.getChildList());
                grantableRoleList.add(role);
            }
            else
            {
                grantableRoleList = Collections.emptyList();
            }
        }

        // An empty list is reported as "no roles created" for the root account or admins and as
        // "no role granted" for other users.
        if (grantableRoleList.isEmpty())
        {
            if (isSysUser() || isAdmin())
            {
                throw new GtipAssertException(Message.createMessage("user.createRole.fail"));
            }
            throw new GtipAssertException(Message.createMessage("user.role.selfNonGranted"));
        }

        assert role != null;
        // Both the role itself and its stored ancestors count as current, so the ancestor nodes
        // also show as checked.
        List<Role> currentRoleList = new ArrayList<Role>(user.getRoleTreeList());
        if (user.getRole() != null)
        {
            currentRoleList.add(user.getRole());
        }
        for (Role r : grantableRoleList)
        {
            if (currentRoleList.contains(r))
            {
                r.setChecked(true);
            }
            else
            {
                r.setChecked(false);
            }
        }
        Map<Long, List<Role>> map = TreeNodeHelper.makeTreeNodeListToMap(grantableRoleList);
        // Other users root the tree at their role's parent id, 0 when there is none, so their own
        // role is the top node. Example: own role id 4 with parent id 2 gives a tree rooted at key
        // 2.
        Long maxRoleParentId;
        if (isSysUser() || isAdmin())
        {
            maxRoleParentId = 0L;
        }
        else
        {
            maxRoleParentId = role.getParent() == null ? 0L : getRole().getParent().getId();
        }
        return TreeNodeHelper.convertTreeNodeMapToSortedTreeList(map, maxRoleParentId);
    }
    
    /**
     * Returns null and changes nothing when the child already has this role. Otherwise it returns
     * a summary of the grant.
     */
    @Transactional
    public String grantChildUserRole(User user, Role role)
    {
        isParentValidate(user);

        assert role != null;
        // Role ids are compared as returned by getId, and assigning the same role again is a
        // no-op.
        if (user.getRole() != null && user.getRole().getId() == role.getId())
        {
            return null;
        }
        
        // The root account may grant only roles without userFor, and an admin only roles it owns.
        // Other users may grant only their own role or a role beneath it.
        if (isSysUser()) //sys
        {
            Asserts.assertTrue(role.getUserFor() == null, 
                    Message.createMessage("grant.userxrole.role.userFor.sysUser.fail", user.getUsername()));
        }
        else
        {
            if (isAdmin())
            {
                Asserts.assertTrue(role.getUserFor().getId() == this.getId(), 
                        Message.createMessage("grant.userxrole.role.userFor.adminUser.fail", user.getUsername()));
            }
            else
            {
                Asserts.assertTrue(
                        (getRole().isAncestor(role) || getRole().getPath().equals(role.getPath())),
                        Message.createMessage("grant.userxrole.role.ancestor.fail", role.getName()));
            }
        }
        
        // Because the prefix query matches descendants only, the child's descendants lose their
        // role and role tree, while the child receives the new role below.
        if (user.getRole() != null)
        {
            //子用户role置空
            user.updateChildUserSetRoleNull();
        }
        
        StringBuilder data = new StringBuilder("用户:{id->").append(user.getId()).append(",username->")
                .append(user.getUsername())
                .append("},角色:{id->").append(role.getId()).append(",name->").append(role.getName())
                .append("},角色树:{");
        // Walks from the role's parent up to the root, so the stored list runs nearest first.
        // Example: role C under B under A stores [B, A].
        List<Role> roleTreeList = new ArrayList<Role>();
        Role r = role.getParent();
        while (r != null)
        {
            data.append("id(").append(r.getId()).append("),name(")
                    .append(r.getName()).append("}<-");
            roleTreeList.add(r);
            r = r.getParent();
        }
        user.setRole(role);
        user.setRoleTreeList(roleTreeList);
        user.update();
        
        return data.toString();
    }
    
    /**
     * Both statements use the same self-path prefix, so they act on exactly the same descendants.
     * The native SQL query uses the f_path column name.
     */
    @Transactional
    private void updateChildUserSetRoleNull()
    {
        //职能,职能树删除
        Session session = sessionFactory.getCurrentSession();
        // The join rows of descendant users are deleted before their role reference is cleared.
        session.createSQLQuery("delete from r_user_x_role_tree where exists (select 1 from p_user u where u.id = user_id and u.f_path like :path)")
            .setString("path", getSelfPath() + "%")
            .executeUpdate();
        
        // The bulk HQL update clears the role of every descendant in one statement.
        session.createQuery("update User u set u.role = null where u.path like :path")
            .setString("path", getSelfPath() + "%")
            .executeUpdate();
    }

    /**
     * Returns null when no user has the name, because the unique column limits the result to at
     * most one row.
     */
    @Transactional
    public static User getByUsername(String username)
    {
        return (User)sessionFactory.getCurrentSession().createQuery("from User where username = ?")
                .setString(0, username)
                .uniqueResult();
    }
}
