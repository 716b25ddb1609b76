/*
 * Manages roles owned by the current user: adding, deleting, listing, editing and showing them,
 * and choosing which resource types a role is limited to. prepare admits only system users and
 * admins and keeps the logged-in user in currentUser. The other methods use it to tie new roles to
 * their owner, list that owner's top roles and check ownership before a delete or update. Resource
 * definitions for the edit screens come from ResourceHelper and are cached in a static list shared
 * across instances.
 */
package com.zenvoto.gtip.module.rbac.action;

import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.domain.Role;
import com.zenvoto.gtip.module.rbac.domain.TreeNode;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.helper.ResourceHelper;
import com.zenvoto.gtip.module.rbac.support.annotation.Permission;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.persistence.domain.ResourceDefinition;
import com.zenvoto.gtip.persistence.domain.Resourceable;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.struts2.GtipPreparable;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 角色管理模块
 * <p>
 * 实现角色的添加、删除、编辑，以及角色可使用权限分配的操作。<br>
 * 角色本身并没有太多的东西，主要是它关联的权限
 */
@Action
public class RoleAction extends BaseAction implements GtipPreparable{
    private Role role;

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    /**
     * 顶级角色列表
     */
    private List<Role> roleList;

    public List<Role> getRoleList() {
        return roleList;
    }

    /**
     * The owner that roles are scoped to. It is set by prepare and is protected; SysRoleAction
     * replaces it in its own prepare.
     */
    protected User currentUser;

    public String prepare() throws Exception {
        currentUser = UserHelper.getCurrentLoginUser();
        Asserts.assertTrue(
                currentUser.isSysUser() || currentUser.isAdmin(),
                getText("role.add.user.fail"));
        return null;
    }

    /**************************** 获取资源信息 ******************************/
    /*
      获取所有资源信息列表
     */
    /**
     * 本系统资源列表
     * <p>
     * 由资源信息承载类型对象组成
     */
    private static List<ResourceDefinition> resourceDefinitionList;

    public List<ResourceDefinition> getResourceDefinitionList() {
        return resourceDefinitionList;
    }

    /**
     * 创建资源定义列表，用于协助设定角色所限制的资源类型
     */
    protected static void createResourceDefinitionList() {
        // The list is filled once from ResourceHelper on first use and never rebuilt, so the
        // getter returns null until edit or beforeAdd has run.
        if (resourceDefinitionList == null) {
            resourceDefinitionList = new ArrayList<>(ResourceHelper.resourceDefinition());
        }
    }

    /*
	 * 角色资源
	 */
    private Class<? extends Resourceable>[] resourceTypes;

    public Class<? extends Resourceable>[] getResourceTypes() {
        return resourceTypes;
    }

    public void setResourceTypes(Class<? extends Resourceable>[] resourceTypes) {
        this.resourceTypes = resourceTypes;
    }

    private void addResourceTypeToRole(Role role) {
        // Null entries are dropped, and the role's type list is set only when at least one class
        // remains. For [A.class, null] the role gets [A.class], while an empty or all-null array
        // leaves the role untouched.
        if (resourceTypes != null && resourceTypes.length > 0) {
            List<Class<? extends Resourceable>> resourceTypeList = new ArrayList<>();
            for (Class<? extends Resourceable> clazz : resourceTypes) {
                if (clazz != null) {
                    resourceTypeList.add(clazz);
                }
            }
            if (!resourceTypeList.isEmpty()) {
                role.setResourceTypeList(resourceTypeList);
            }
        }
    }

    /*************************** 角色添加	/
     /*
	 * 添加角色
     */
    @Permission(name = "添加角色", code = "010501")
    public String addAjax() {
        // The submitted role gets its resource types and is bound to currentUser before it is
        // saved; the reply includes id, name and checked.
        this.addResourceTypeToRole(role);
        role.setUserFor(currentUser);
        role.save();
        String infor = getText("role.add.success", new String[]{role.getName()});
        saveOperationLog("role.add", infor, role.toString());
        AjaxSupport.sendSuccessText(infor, role, "id", "name", "checked");
        return "none";
    }

    /********************************* 角色删除	/
     /*
	 * 角色删除
     */
    @Permission(name = "删除角色", code = "010502")
    public String delete() {
        Role role = Role.get(Role.class, idx);
        Asserts.assertTrue(role != null, getText("role.nonexist"));
        assert role != null;
        // Only an owner for whom isUserFor holds may delete the role.
        Asserts.assertTrue(role.isUserFor(currentUser), Message
                .createMessage("role.userFor.fail", role.getName()));
        role.delete();
        String infor = getText("role.delete.success");
        // The log detail records the id, the name and the owner's id, which is written as 0 when
        // the role has no owner.
        String result = "[id->" + role.getId() + ",name->" + role.getName()
                + ",userFor->"
                + (role.getUserFor() == null ? 0L : role.getUserFor().getId());
        saveOperationLog("role.delete", infor, result);
        this.setMessage(infor);
        return "ajaxResult";
    }

    /*********************************** 角色查询	/
     /*
	 * 角色列表
     */
    /**
     * 只显示顶级角色
     *
     * @return list
     */
    public String list() {
        // The owner's top-level roles are placed under one synthetic root, so roleList ends as a
        // single-element list.
        roleList = Role.listTop(currentUser);
        Role role = TreeNode.createRootNode(Role.class);
        role.setChildList(roleList);
        roleList = Collections.singletonList(role);
        return "list";
    }

    /*********************************** 角色修改	/
     /*
	 * 编辑角色信息
     */
    @Permission(name = "编辑角色信息", code = "010503", supportedCode = "010504")
    public String edit() {
        createResourceDefinitionList();
        role = Role.get(Role.class, idx);
        Asserts.assertTrue(role != null, getText("role.nonexist"));
        return "edit";
    }

    /**
     * 修改角色信息，参数id由<code>idx</code>字段传递
     */
    @Permission(name = "修改角色信息", code = "010504")
    public String updateAjax() {
        // Resource types are applied to the submitted role, not the stored one, so they reach the
        // stored role only through sourceRole.update. The ownership check runs on the stored role,
        // but its failure message names the submitted role.
        this.addResourceTypeToRole(role);
        Role sourceRole = Role.get(Role.class, idx);
        Asserts.assertTrue(sourceRole != null, getText("role.nonexist"));
        assert sourceRole != null;
        Asserts.assertTrue(sourceRole.isUserFor(currentUser), Message
                .createMessage("role.userFor.fail", role.getName()));
        String result = sourceRole.update(role);
        role = sourceRole;
        String infor = getText("role.update.success");
        saveOperationLog("role.update", infor, result);
        AjaxSupport.sendSuccessText(infor, role, "name", "resourceLimited");
        return "none";
    }

    /*
	 * 添加新子节点前的提示以及手动资源选择
     */
    public String beforeAdd() {
        this.createResourceDefinitionList();// 准备资源定义对象列表
        role = Role.get(Role.class, idx);
        return "beforeAdd";
    }

    public String show() {
        role = Role.get(Role.class, idx);
        Asserts.assertTrue(role != null, getText("role.nonexist"));
        return "show";
    }
}
