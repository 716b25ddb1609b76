/*
 * Manages a tree of users. It lists a user's children, loads a user at login with permissions,
 * resources and menus, and adds or deletes users. In the listing, add and delete-check methods, a
 * blank or system username given as the current or parent name means the root of the tree. Login
 * has two modes, chosen by isUnitedGrant: either the user's own initializeRbac, or data fetched
 * from a remote service and resolved to local entities. Each add and delete method runs its check
 * method first and returns that message when it carries an error.
 */
package com.zenvoto.gtip.module.rbac.service;

import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.ServiceResult;
import com.zenvoto.gtip.component.support.service.BaseService;
import com.zenvoto.gtip.module.rbac.api.UnitedAgCenterParam;
import com.zenvoto.gtip.module.rbac.api.helper.HttpInterfaceHelper;
import com.zenvoto.gtip.module.rbac.domain.Menu;
import com.zenvoto.gtip.module.rbac.domain.Permission;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.domain.helper.TreeNodeHelper;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.Resourceable;
import com.zenvoto.gtip.persistence.domain.UserResource;
import com.zenvoto.gtip.util.ClassUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.codec.digest.DigestUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class UagInterfaceService extends BaseService {

    /**
     * Injected by Spring; addUser reads it to decide whether resources are inherited, while
     * getLoginUser uses its own parameter instead.
     */
    private UnitedAgCenterParam unitedAgCenterParam;

    @Resource
    public void setUnitedAgCenterParam(UnitedAgCenterParam unitedAgCenterParam) {
        this.unitedAgCenterParam = unitedAgCenterParam;
    }

    /**
     * 根据用户名查询子用户列表
     *
     * @param username 父用户名
     * @return 子用户列表
     */
    public ServiceResult<List<User>, Message> listSubUserByParentUsername(String username) {
        //子用户列表
        final List<User> userList;
        // A blank or system username lists the top-level users. Any other name lists that user's
        // children, or fails with user.nonexist if the name is unknown.
        if (StringUtils.hasText(username) && !User.isSysUsername(username)) {
            //用户展开列表
            User user = User.getByUsername(username);
            if (user == null) {
                return ServiceResult.createServiceResultWithNullResult(Message.createMessage("user.nonexist"));
            }
            userList = user.getChildList();
            return ServiceResult.createServiceResult(userList, Message.createEmptyMessage());
        } else {
            //根目录展开列表
            final User rootUser = User.createSysUser();
            userList = User.listByParentAndPage(rootUser, null);
            return ServiceResult.createServiceResult(userList, Message.createEmptyMessage());
        }

    }

    /**
     * 根据用户名和用户名列表查询子用户列表（在usernameList中的用户不列出）
     *
     * @param currentUsername 当前用户
     * @param usernameList    用户名列表 - 不列出
     * @return 子用户列表
     */
    public List<User> listSubUserByParentUsernameAndNotIn(final String currentUsername, final List<String> usernameList) {
        // Builds one Hibernate query. It optionally excludes the listed usernames, then restricts
        // to top-level users (null parent) or to children of the named user.
        DetachedCriteria detachedCriteria = DetachedCriteria.forClass(User.class);
        // usernameList must be non-null; the NOT IN restriction is added only when it has entries,
        // so an empty list excludes no one.
        if (!usernameList.isEmpty()) {
            //非指定用户
            detachedCriteria.add(Restrictions.not(Restrictions.in("username", usernameList)));
        }
        if (!StringUtils.hasText(currentUsername) || User.isSysUsername(currentUsername)) {
            //根目录展开列表
            detachedCriteria.add(Restrictions.isNull("parent"));
        } else {
            //用户展开列表
            detachedCriteria.createAlias("parent", "parent");
            // The alias joins the parent association so its username can be compared; a name that
            // matches no user simply yields an empty list.
            detachedCriteria.add(Restrictions.eq("parent.username", currentUsername));
        }
        return User.listByCriteria(detachedCriteria);
    }

    public ServiceResult<User, Message> getLoginUser(final String username, final UnitedAgCenterParam unitedAgCenterParam) {
        final User user = User.getByUsername(username);
        if (user == null) {
            return ServiceResult.createServiceResultWithNullResult(Message.createMessage("user.nonexist"));
        }
        //是否统一授权
        if (unitedAgCenterParam.isUnitedGrant()) {
            //脱离持久化会话
            user.evict();
            //获取用户权限
            final Map<String, Object> param = new HashMap<String, Object>();
            param.put("systemIdentify", unitedAgCenterParam.getSelfIdentify());
            param.put("username", username);
            @SuppressWarnings("unchecked")
            final Map<String, Object> rbacMap = (Map<String, Object>) HttpInterfaceHelper.postUagQuery(unitedAgCenterParam, "getRbac", param);
            // A response containing the invalid key is an error, and its message value is passed
            // into uag.getRbac.error.
            if (rbacMap.containsKey("invalid")) {
                return ServiceResult.createServiceResultWithNullResult(Message.createMessage("uag.getRbac.error", (String) rbacMap.get("message")));
            }
            // The response must contain all four lists: resourceType class names, resourceIdMap
            // entries with id and resourceType, permissionId and menuId. Each list is iterated
            // without a null check.
            @SuppressWarnings("unchecked")
            final List<String> resourceTypeList = (List<String>) rbacMap.get("resourceType");
            @SuppressWarnings("unchecked")
            final List<Map<String, Object>> resourceIdMapList = (List<Map<String, Object>>) rbacMap.get("resourceIdMap");
            @SuppressWarnings("unchecked")
            final List<Long> permissionIdList = (List<Long>) rbacMap.get("permissionId");
            @SuppressWarnings("unchecked")
            final List<Long> menuIdList = (List<Long>) rbacMap.get("menuId");
            //权限赋值
            initializeRbac(user, resourceTypeList, resourceIdMapList, permissionIdList, menuIdList);
            return ServiceResult.createServiceResult(user, Message.createEmptyMessage());
        } else {
            user.initializeRbac();
            return ServiceResult.createServiceResult(user, Message.createEmptyMessage());
        }
    }


    /**
     * Resolves the remote ids and class names into local entities and assigns them to the user,
     * dropping anything that cannot be resolved. For example, permission ids 3 and 99, where only
     * 3 exists, give a permission set holding just permission 3.
     */
    private void initializeRbac(final User user, final List<String> resourceTypeList, final List<Map<String, Object>> resourceIdMapList, final List<Long> permissionIdList, final List<Long> menuIdList) {
        //用户资源类型
        final Set<Class<? extends Resourceable>> resourceSet = new HashSet<Class<? extends Resourceable>>();
        for (String s : resourceTypeList) {
            // Names for which ClassUtils.forName returns null are skipped rather than failing.
            final Class<? extends Resourceable> clazz = ClassUtils.forName(s, Resourceable.class);
            if (clazz != null) {
                resourceSet.add(clazz);
            }
        }
        user.setResourceTypeSet(resourceSet);
        //用户资源
        final List<UserResource> userResourceList = new ArrayList<UserResource>();
        for (Map<String, Object> map : resourceIdMapList) {
            // The id value must already be a Long, because another numeric type would fail the
            // cast.
            final Long id = (Long) map.get("id");
            final String resourceTypeClassName = (String) map.get("resourceType");
            final Class<? extends Resourceable> clazz = ClassUtils.forName(resourceTypeClassName, Resourceable.class);
            if (clazz != null) {
                // A resource is kept only if its class resolves and a row with that id exists;
                // each one becomes a new UserResource linking it to this user.
                final Resourceable resourceable = BaseDomain.get(clazz, id);
                if (resourceable != null) {
                    final UserResource userResource = new UserResource(user, resourceable);
                    userResourceList.add(userResource);
                }
            }
        }
        user.setUserResourceList(userResourceList);
        //用户权限
        final Set<Permission> permissionSet = new HashSet<Permission>();
        for (Long id : permissionIdList) {
            final Permission permission = Permission.get(Permission.class, id);
            if (permission != null) {
                permissionSet.add(permission);
            }
        }
        user.setMergedPermissionSet(permissionSet);
        //用户菜单
        final Set<Menu> menuSet = new HashSet<Menu>();
        for (Long id : menuIdList) {
            final Menu menu = Menu.get(Menu.class, id);
            if (menu != null) {
                menuSet.add(menu);
            }
        }
        // Menus are collected in a set, so repeated ids collapse to one, and are then merged into
        // a tree-shaped list.
        final List<Menu> menuList = TreeNodeHelper.mergeToMenuTree(menuSet);
        user.setMergedMenuSet(menuList);
    }


    /**
     * 判断用户是否可以添加用户
     *
     * @param currentUsername 当前用户
     * @param username        用户名
     * @param name            姓名
     * @return 错误信息
     */
    public Message checkAddUser(final String currentUsername, final String username, final String name) {
        // Checks run in the order name, username, uniqueness, so only the first problem is
        // reported; a system username counts as taken.
        if (!StringUtils.hasText(name)) {
            return Message.createMessage("user.name.empty");
        }
        if (!StringUtils.hasText(username)) {
            return Message.createMessage("user.username.empty");
        }
        if (User.isSysUsername(username) || User.hasUsername(username)) {
            return Message.createMessage("user.username.exist", username);
        }
        return Message.createEmptyMessage();
    }


    /**
     * 添加用户
     *
     * @param currentUsername 父用户（可以为系统用户）
     * @param username        用户名
     * @param name            姓名
     * @return 错误信息
     */
    public Message addUser(final String currentUsername, final String username, final String name) {
        Message message = checkAddUser(currentUsername, username, name);
        if (message.hasErrorMessage()) {
            return message;
        }
        final User currentUser;
        // For a blank or system parent name, an unsaved User with a fixed username is used as the
        // parent; otherwise the parent must exist.
        if (StringUtils.hasText(currentUsername) && !User.isSysUsername(currentUsername)) {
            currentUser = User.getByUsername(currentUsername);
        } else {
            currentUser = new User();
            currentUser.setUsername("gtip_admin");
        }
        if (currentUser == null) {
            return Message.createMessage("user.nonexist");
        }
        final User user = new User();
        user.setUsername(username);
        user.setName(name);
        //用户密码默认为123456并加密存储
        user.setPassword("123456");
        //用户名加密码做SHA摘要
        user.setPassword(DigestUtils.shaHex(user.getUsername() + user.getPassword()));
        user.parent(currentUser);
        // adminUser is set to none under the system parent, to the parent itself when the parent
        // is an admin, and otherwise to the parent's own adminUser. For example, if admin A
        // creates B and B, not an admin, creates C, then both B and C get A.
        if (currentUser.isSysUser()) {
            user.setAdminUser(null);
        } else {
            if (currentUser.isAdmin()) {
                user.setAdminUser(currentUser);
            } else {
                user.setAdminUser(currentUser.getAdminUser());
            }
        }
        // Resources are copied only without united grant, and only from a non-system parent whose
        // role is resource-limited; such a parent must have a non-null resource list. Each copy is
        // a new UserResource for the new user that points at the same resource.
        if (!unitedAgCenterParam.isUnitedGrant()) {
            // 管理员不限定
            if (!currentUser.isSysUser() && currentUser.getRole().isResourceLimited()) {
                //受限制用户
                final List<UserResource> userResourceList = new ArrayList<UserResource>(currentUser.getUserResourceList().size());
                for (final UserResource currentUserResource : currentUser.getUserResourceList()) {
                    UserResource userResource = new UserResource(user, currentUserResource.getResource());
                    userResourceList.add(userResource);
                }
                //继承资源
                user.setUserResourceList(userResourceList);
            }
        }
        user.directSave();

        return Message.createEmptyMessage();
    }


    /**
     * 判断用户是否可以删除用户
     *
     * @param currentUsername 当前用户
     * @param username        用户名
     * @return 错误信息
     */
    public Message checkDeleteUser(final String currentUsername, final String username) {
        if (!StringUtils.hasText(username)) {
            return Message.createMessage("user.nonexist");
        }
        final User user = User.getByUsername(username);
        if (user == null) {
            return Message.createMessage("user.nonexist");
        }
        // A blank or system current name acts as the system user, which may delete only admin
        // users. Any other caller must exist and be the target's parent according to isParent.
        final boolean sysUser = !StringUtils.hasText(currentUsername) || User.isSysUsername(currentUsername);
        if (!sysUser) {
            final User currentUser = User.getByUsername(currentUsername);
            if (currentUser == null) {
                return Message.createMessage("user.nonexist.current");
            }
            if (!currentUser.isParent(user)) {
                return Message.createMessage("user.parent.false", user.getUsername());
            }
        } else {
            if (!user.isAdmin()) {
                return Message.createMessage("user.parent.false", user.getUsername());
            }
        }
        return Message.createEmptyMessage();
    }


    /**
     * 删除用户
     *
     * @param currentUsername 当前用户
     * @param username        用户名
     * @return 错误信息
     */
    public Message deleteUser(final String currentUsername, final String username) {
        final Message message = checkDeleteUser(currentUsername, username);
        if (message.hasErrorMessage()) {
            return message;
        }
        // Reloaded after the check, which has already guaranteed that the user exists.
        final User user = User.getByUsername(username);
        user.delete();
        return Message.createEmptyMessage();
    }

}
