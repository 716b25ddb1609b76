/*
 * Keeps a process-wide registry of resource definitions keyed by Resourceable subclass, and
 * filters a user's assigned resources by type. addResourceDefinition puts definitions into one
 * static map, and the lookup methods read them back by type, so a type must be registered before
 * isMultiple is asked about it. getResource works only on the User passed in and never touches the
 * map.
 */
package com.zenvoto.gtip.module.rbac.helper;

import com.zenvoto.gtip.component.UnRemovableMap;
import com.zenvoto.gtip.module.rbac.domain.User;
import com.zenvoto.gtip.persistence.domain.ResourceDefinition;
import com.zenvoto.gtip.persistence.domain.Resourceable;
import com.zenvoto.gtip.persistence.domain.UserResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ResourceHelper {

    /**
     * Static, so it is shared by every caller in the process; the key is the Class returned by
     * ResourceDefinition.getType.
     */
    private static final Map<Class<? extends Resourceable>, ResourceDefinition> RESOURCE_MAP = new UnRemovableMap<Class<? extends Resourceable>, ResourceDefinition>();

    /**
     * 添加资源定义
     *
     * @param resourceDefinition 资源定义实例
     */
    public static void addResourceDefinition(final ResourceDefinition resourceDefinition) {
        final Class<? extends Resourceable> clazz = resourceDefinition.getType();
        RESOURCE_MAP.put(clazz, resourceDefinition);
    }

    /**
     * @param resource 资源类型
     * @return 资源定义实例
     */
    public static ResourceDefinition getResourceDefinition(final Class<? extends Resourceable> resource) {
        return RESOURCE_MAP.get(resource);
    }

    /**
     * 判断是否是多选
     *
     * @param resource 资源类型
     * @return 是否多选
     */
    public static boolean isMultiple(final Class<? extends Resourceable> resource) {
        // Unlike getResourceDefinition, an unregistered type is an error here rather than a null
        // result.
        final ResourceDefinition resourceDefinition = RESOURCE_MAP.get(resource);
        if (resourceDefinition == null) {
            throw new IllegalArgumentException("该资源未注册");
        }
        return resourceDefinition.isMultiple();
    }

    /**
     * @return 所有已定义的资源
     */
    public static Collection<ResourceDefinition> resourceDefinition() {
        return RESOURCE_MAP.values();
    }

    /**
     * 根据资源类型列举用户资源列表
     *
     * @param user  用户
     * @param clazz 资源类型
     * @param <T>   资源类型
     * @return 指定类型对象列表
     */
    @SuppressWarnings("unchecked")
    public static <T extends Resourceable> List<T> getResource(final User user, final Class<? extends T> clazz) {
        final List<UserResource> userResourceList = user.getUserResourceList();
        // A user with no resource list gets an immutable empty list; otherwise a fresh mutable
        // list is built.
        if (userResourceList == null) {
            return Collections.emptyList();
        }
        final List<T> resourceList = new ArrayList<T>();
        for (final UserResource userResource : userResourceList) {
            final Resourceable resourceable = userResource.getResource();
            // isAssignableFrom also accepts subclasses, so asking for a supertype returns
            // resources of every subtype, and an unrelated type yields an empty list. Each
            // UserResource must hold a non-null resource, since its class is read.
            if (clazz.isAssignableFrom(resourceable.getClass())) {
                final T t = (T) resourceable;
                resourceList.add(t);
            }
        }
        return resourceList;
    }


}
