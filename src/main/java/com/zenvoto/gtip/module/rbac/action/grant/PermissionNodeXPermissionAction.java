/*
 * Links permissions to a permission node and detaches a permission from its node. grant resolves
 * the inherited ids to Permission records, drops ids that match nothing, and hands the rest to the
 * node in idx. remove works on a single permission chosen by idx. Both methods log the result
 * string returned by the domain call and reply with the "ajaxResult" view.
 */
package com.zenvoto.gtip.module.rbac.action.grant;

import com.zenvoto.gtip.component.support.Asserts;
import com.zenvoto.gtip.module.rbac.domain.Permission;
import com.zenvoto.gtip.module.rbac.domain.PermissionNode;
import com.zenvoto.gtip.web.Action;
import com.zenvoto.gtip.web.support.BaseAction;

import java.util.ArrayList;
import java.util.List;

@Action
@SuppressWarnings("serial")
public class PermissionNodeXPermissionAction extends BaseAction {
    
    public String grant() {
        Asserts.assertTrue(ids != null, getText("permissionNode.grant.noPermission"));
        PermissionNode permissionNode = PermissionNode.get(PermissionNode.class, idx);
        Asserts.assertTrue(permissionNode != null, getText("permissionNode.nonexist"));
        // Ids with no stored Permission are skipped; for ids {3, 7, 9} with 7 missing, the list
        // holds two entries.
        List<Permission> permissionList = new ArrayList<Permission>(ids.length);
        for(Long id : ids){
            Permission permission = Permission.get(Permission.class, id);
            if(permission != null){
                permissionList.add(permission);
            }
        }
        // Fails when none of the ids matched, even if ids itself was not empty.
        Asserts.assertTrue(!permissionList.isEmpty(), getText("permissionNode.grant.noPermission"));
        assert permissionNode != null;
        String result = permissionNode.grantPermission(permissionList);
        String infor = getText("permissionNode.permission.grant.success");
        saveOperationLog("permissionNode.permission.grant", infor, result);
        setMessage(infor);
        return "ajaxResult";
    }
    
    public String remove() {
        // Here idx is a permission id, not a node id, since the permission itself drops its node.
        Permission permission = Permission.get(Permission.class, idx);
        Asserts.assertTrue(permission != null, getText("permission.nonexist"));
        assert permission != null;
        String result = permission.removePermissionNode();
        String infor = getText("permissionNode.permission.remove.success");
        saveOperationLog("permissionNode.permission.remove", infor, result);
        setMessage(infor);
        return "ajaxResult";
    }
}
