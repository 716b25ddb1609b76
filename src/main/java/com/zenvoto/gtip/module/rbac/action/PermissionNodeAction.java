/*
 * Manages permission nodes, the groups that permissions are declared under, for system users only.
 * list turns the stored node hierarchy into a generic TreeNode tree under a single root. It also
 * loads the permissions returned by Permission.listUnGrantedAndNoSupported. add, update and delete
 * change single nodes found through the inherited idx and record each change in the operation log.
 * update replies through AjaxSupport with the node name instead of forwarding to a view.
 */
package com.zenvoto.gtip.module.rbac.action;

import com.zenvoto.gtip.component.json.AjaxSupport;
import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.domain.Permission;
import com.zenvoto.gtip.module.rbac.domain.PermissionNode;
import com.zenvoto.gtip.module.rbac.domain.TreeNode;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.module.rbac.support.helper.UserHelper;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.struts2.GtipPreparable;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 权限声明管理模块
 */
@Action
public class PermissionNodeAction extends BaseAction implements GtipPreparable{
    private PermissionNode permissionNode;
    private List<TreeNode> treeNodeList;
    private List<Permission> permissionList;

    public List<Permission> getPermissionList() {
        return permissionList;
    }

    public PermissionNode getPermissionNode() {
        return permissionNode;
    }

    public void setPermissionNode(PermissionNode permissionNode) {
        this.permissionNode = permissionNode;
    }

    public List<TreeNode> getTreeNodeList() {
        return treeNodeList;
    }

    public String prepare() throws Exception {
        User currentUser = UserHelper.getCurrentLoginUser();
        Asserts.assertTrue(currentUser.isSysUser(), getText("user.sys.fail"));
        return null;
    }

    public String add() {
        permissionNode.save();
        String infor = getText("permissionNode.add.success", new String[]{permissionNode.getName()});
        saveOperationLog("permissionNode.add", infor, permissionNode.toString());
        setMessage(infor);
        return "add";
    }

    public String list() {
        List<PermissionNode> permissionNodeList = PermissionNode.listTop();
        // A root from TreeNode.createRootNode holds the converted top-level nodes, so treeNodeList
        // has exactly one element.
        TreeNode node = TreeNode.createRootNode(TreeNode.class);
        node.setChildList(convertPermissionNodeToTreeNodeWithPermission(permissionNodeList));
        treeNodeList = Collections.singletonList(node);
        permissionList = Permission.listUnGrantedAndNoSupported();
        return "list";
    }

    /**
     * 将权限节点列表转化为树状结构表
     * <p>
     * 包括权限节点下的所有子节点和权限
     */
    private static List<TreeNode> convertPermissionNodeToTreeNodeWithPermission(List<PermissionNode> nodeList) {
        // Recurses once per tree level: each node's children are converted first, then its
        // permissions are appended after them as leaf entries. For node N with child node C and
        // permission P, N's entry gets children [C, P]. An empty input list gives an empty result.
        // Each node's child and permission lists must be non-null, because both are iterated
        // directly.
        List<TreeNode> treeNodeList = new ArrayList<>();
        for (PermissionNode node : nodeList) {
            TreeNode<TreeNode> treeNode = new TreeNode<>(node.getId(), node.getName());
            List<TreeNode> childTreeNodeList = convertPermissionNodeToTreeNodeWithPermission(node.getChildList());
            for (Permission p : node.getPermissionList()) {
                TreeNode permission = new TreeNode<>(p.getId(), p.getName());
                // The pid name parameter marks this entry as a permission; node entries do not set
                // one.
                permission.setNameParam("pid");
                childTreeNodeList.add(permission);
            }
            treeNode.setChildList(childTreeNodeList);
            treeNodeList.add(treeNode);
        }
        return treeNodeList;
    }

    public String edit() {
        permissionNode = PermissionNode.get(PermissionNode.class, idx);
        Asserts.assertTrue(permissionNode != null, getText("permissionNode.nonexist"));
        return "edit";
    }

    public String update() {
        PermissionNode sourcePermissionNode = PermissionNode.get(PermissionNode.class, idx);
        Asserts.assertTrue(sourcePermissionNode != null, getText("permissionNode.nonexist"));
        assert sourcePermissionNode != null;
        // update merges the submitted node into the stored one and returns the text used as the
        // log detail. The field is then switched to the stored node, so the Ajax reply shows its
        // saved name.
        String result = sourcePermissionNode.update(permissionNode);
        permissionNode = sourcePermissionNode;
        String infor = getText("permissionNode.update.success", new String[]{permissionNode.getName()});
        saveOperationLog("permissionNode.update", infor, result);
        AjaxSupport.sendSuccessText(infor, permissionNode, "name");
        return "none";
    }

    public String delete() {
        // A local variable is used here, so the permissionNode field keeps whatever was bound from
        // the request.
        PermissionNode permissionNode = PermissionNode.get(PermissionNode.class, idx);
        Asserts.assertTrue(permissionNode != null, getText("permissionNode.nonexist"));
        assert permissionNode != null;
        permissionNode.delete();
        String infor = getText("permissionNode.delete.success", new String[]{permissionNode.getName()});
        saveOperationLog("permissionNode.delete", infor, "删除数据:" + idx + ",名称:" + permissionNode.getName());
        setMessage(infor);
        return "ajaxResult";
    }
}
