/*
 * Keeps a process-wide registry of Permission domain objects indexed two ways: by permission code,
 * and by class name joined to method name. addPermission writes both maps, and the lookups each
 * read one of them. Because the maps are static, every caller in the process shares the same
 * registry.
 */
package com.zenvoto.gtip.module.rbac.support.helper;

import com.zenvoto.gtip.component.UnRemovableMap;
import com.zenvoto.gtip.module.rbac.domain.Permission;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * 标记Permission 的工具类
 * @ClassName: PermissionHelper 
 * @Description: 管理系统中所有的权限进行统一的管理
 *
 */
public class PermissionHelper {
    private static final Map<String, Permission> codePermissionMap = new UnRemovableMap<String, Permission>();
    private static final Map<String, Permission> methodPermissionMap = new UnRemovableMap<String, Permission>();

    public static void addPermission(Permission permission) {
        codePermissionMap.put(permission.getCode(), permission);
        // The key is a plain concatenation with no separator, so class "a.B" with method "cx"
        // gives "a.Bcx". getPermissionByClassNameAndMethod builds its key the same way.
        methodPermissionMap.put(permission.getClassName() + permission.getMethod(), permission);
    }

    public static void addPermissionAll(Collection<Permission> permissionCollection) {
        for (Permission permission : permissionCollection) {
            addPermission(permission);
        }
    }

    public static Permission getPermissionByCode(String code) {
        return codePermissionMap.get(code);
    }

    public static Permission getPermissionByClassNameAndMethod(String className, String method) {
        return methodPermissionMap.get(className + method);
    }

    public static Collection<Permission> getPermissions() {
        // Callers get a read-only wrapper over the code map's values, so they cannot add or remove
        // permissions through it.
        return Collections.unmodifiableCollection(codePermissionMap.values());
    }

}
