/*
 * At startup it turns @Permission annotations on action methods into Permission objects. It loads
 * stored permissions by code, updates or creates one per valid annotation, links each to its
 * supported permission, then saves and registers them with PermissionHelper.
 */
package com.zenvoto.gtip.web.init.struts2;

import com.zenvoto.gtip.component.GtipClassFinder;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.module.rbac.domain.Permission;
import com.zenvoto.gtip.module.rbac.support.helper.PermissionHelper;
import com.zenvoto.gtip.persistence.domain.BaseDomain;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.struts2.dispatcher.Dispatcher;
import org.springframework.util.StringUtils;

/**
 * 将action方法上的@Permission注解同步为权限数据，并注册到PermissionHelper
 * <p>
 * 方法名以Ajax结尾时，记录的方法名去掉Ajax(与PermissionInterceptor一致)
 */
public class PermissionIniter extends StrutsIniterSupport {

    private static final String AJAX_SUFFIX = "Ajax";

    private GtipClassFinder gtipClassFinder;

    public void setGtipClassFinder(GtipClassFinder gtipClassFinder) {
        this.gtipClassFinder = gtipClassFinder;
    }

    @Override
    public int getOrder() {
        return 700;
    }

    @Override
    public List<OrderInfor> orderInfor() {
        return OrderInforHelper.getSingletonListOrderInfor(this);
    }

    @Override
    public void init(ServletContext servletContext, Dispatcher dispatcher) {
        // Keyed by code so an annotation reuses the stored row with that code instead of creating
        // a duplicate.
        Map<String, Permission> permissionMap = new HashMap<String, Permission>();
        for (Permission permission : BaseDomain.listAll(Permission.class)) {
            permissionMap.put(permission.getCode(), permission);
        }

        // Only permissions reached through a valid annotation become keys, so stored permissions
        // with no such method are neither saved nor registered here.
        Map<Permission, String> supportedCodeMap = new IdentityHashMap<Permission, String>(); // 新权限id都为0，按对象区分
        List<Method> methodList = gtipClassFinder.getClassFinder()
                .findAnnotatedMethods(com.zenvoto.gtip.module.rbac.support.annotation.Permission.class);
        for (Method method : methodList) {
            com.zenvoto.gtip.module.rbac.support.annotation.Permission annotation =
                    method.getAnnotation(com.zenvoto.gtip.module.rbac.support.annotation.Permission.class);
            // An annotation marked invalid is skipped, so a stored row with its code is left
            // unchanged.
            if (!annotation.valid()) {
                continue;
            }
            Permission permission = permissionMap.get(annotation.code());
            if (permission == null) {
                permission = new Permission();
                permission.setCode(annotation.code());
                // Adding the new object to the map makes a later method with the same code update
                // this same object; the last such method sets name, class, method and supported
                // code.
                permissionMap.put(annotation.code(), permission);
            }
            String methodName = method.getName();
            // Example: "listAjax" is stored as method "list".
            if (methodName.endsWith(AJAX_SUFFIX)) {
                methodName = methodName.substring(0, methodName.length() - AJAX_SUFFIX.length());
            }
            permission.setName(annotation.name());
            permission.setClassName(method.getDeclaringClass().getName());
            permission.setMethod(methodName);
            supportedCodeMap.put(permission, annotation.supportedCode());
        }

        // Linking runs after every method is read, so a supported code may name a permission
        // created later in the loop; a blank code, or a code found nowhere, leaves the link null.
        for (Map.Entry<Permission, String> entry : supportedCodeMap.entrySet()) {
            String supportedCode = entry.getValue();
            entry.getKey().setSupportedPermission(StringUtils.hasText(supportedCode) ? permissionMap.get(supportedCode) : null);
        }

        // The same key set is saved first and then registered with PermissionHelper.
        BaseDomain.saveOrUpdateAll(supportedCodeMap.keySet());
        PermissionHelper.addPermissionAll(supportedCodeMap.keySet());
    }
}
