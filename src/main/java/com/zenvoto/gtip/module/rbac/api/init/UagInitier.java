/*
 * Pushes this subsystem's data to the central authentication and authorization service through
 * HttpInterfaceHelper.postUagQuery. init does nothing unless a configuration is set and marked
 * united, and it only logs an error when the offline probe fails. Otherwise it registers the
 * subsystem. When united grant is on, it then uploads permissions, menus, resource types and
 * resource instances in that order, each as maps of plain values tagged with systemIdentify. Every
 * upload throws a RuntimeException on failure, which stops the steps after it.
 */
package com.zenvoto.gtip.module.rbac.api.init;

import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.module.rbac.api.UnitedAgCenterParam;
import com.zenvoto.gtip.module.rbac.api.helper.HttpInterfaceHelper;
import com.zenvoto.gtip.module.rbac.domain.Menu;
import com.zenvoto.gtip.module.rbac.domain.Permission;
import com.zenvoto.gtip.module.rbac.helper.ResourceHelper;
import com.zenvoto.gtip.persistence.domain.BaseDomain;
import com.zenvoto.gtip.persistence.domain.ResourceDefinition;
import com.zenvoto.gtip.persistence.domain.Resourceable;
import com.zenvoto.gtip.web.init.struts2.StrutsIniterSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.dispatcher.Dispatcher;

/**
 * 向中心统一的验证授权服务器发送本子系统的相关信息, 如系统唯一标志, 系统名称
 * 另外, 如果中心统一的验证授权服务器完成了统一授权, 还要向其发送授权相关信息,
 * 包含权限, 菜单, 资源类型等必要的信息
 */
public class UagInitier extends StrutsIniterSupport {
    private static final Log logger = LogFactory.getLog(UagInitier.class);
    /**
     * Injected through the setter; while it is null, init returns without contacting the service.
     */
    private UnitedAgCenterParam unitedAgCenterParam;

    public void setUnitedAgCenterParam(UnitedAgCenterParam unitedAgCenterParam) {
        this.unitedAgCenterParam = unitedAgCenterParam;
    }

    @Override
    public int getOrder() {
        return 2000;
    }

    public List<OrderInfor> orderInfor() {
        return OrderInforHelper.getSingletonListOrderInfor(this);
    }

    /**
     * 执行环境初始化, 在服务器启动后, 马上就会执行此方法一次
     *
     * @param servletContext servletContext
     */
    public void init(ServletContext servletContext, Dispatcher dispatcher) {
        // A missing or non-united configuration skips all remote work, including the offline
        // probe.
        if (unitedAgCenterParam == null || !unitedAgCenterParam.isUnitedAg()) {
            return;
        }
        // The probe only checks that a connection opens within three seconds. When it fails,
        // startup continues with a logged error and nothing is uploaded.
        if (HttpInterfaceHelper.isOffline(unitedAgCenterParam)) {
            logger.error("当前中心验证授权服务不可用,请检查网络");
        } else {
            //上传本系统相关信息
            uploadSubSystemInfor(unitedAgCenterParam);
            //如果验证授权中心同时作为授权中心(统一验证统一授权模式)
            if (unitedAgCenterParam.isUnitedGrant()) {
                //向验证授权中心上传本系统权限信息和菜单信息
                uploadPermissionInfor(unitedAgCenterParam);
                // init catches nothing, so if registration or the permission upload threw, this
                // call and the later uploads never run.
                uploadMenuInfor(unitedAgCenterParam);
                //向验证授权中心上传本系统的授权类型
                updateResourceTypeInfor(unitedAgCenterParam);
                //向验证授权中心上传本系统的资源信息
                uploadResourceInfor(unitedAgCenterParam);
            }
        }
    }

    /**
     * 向验证授权中心上传本系统的资源信息
     *
     * @param unitedAgCenterParam 统一认证授权参数
     */
    private void uploadResourceInfor(UnitedAgCenterParam unitedAgCenterParam) {
        // Maps each resource type's class name to all its stored instances, each reduced to
        // remoteId and name. For example, two definitions whose types hold three and two rows give
        // two keys holding three and two entries. Two definitions with the same type keep only the
        // later list.
        Map<String, List<Map<String, Object>>> resourceMap = new HashMap<String, List<Map<String, Object>>>();
        for (ResourceDefinition resourceDefinition : ResourceHelper.resourceDefinition()) {
            Class<? extends Resourceable> clazz = resourceDefinition.getType();
            List<? extends Resourceable> resourceableList = BaseDomain.listAll(clazz);
            // The entities are reduced to HashMaps of id and name inside an ArrayList, so the
            // serialized payload carries plain values rather than domain objects.
            final List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>(CollectionUtils.collect(resourceableList, new Transformer() {
                public Object transform(Object input) {
                    Resourceable resourceable = (Resourceable) input;
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("remoteId", resourceable.getId());
                    map.put("name", resourceable.getName());
                    return map;
                }
            }));
            resourceMap.put(clazz.getName(), mapList);
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("resourceListMap", resourceMap);
        param.put("systemIdentify", unitedAgCenterParam.getSelfIdentify());
        // The reply is ignored; only an exception from postUagQuery signals failure.
        HttpInterfaceHelper.postUagQuery(unitedAgCenterParam, "uploadResource", param);
    }

    /**
     * 向验证授权中心上传本系统的授权类型(资源类型)
     * @param unitedAgCenterParam 统一授权参数
     */
    private void updateResourceTypeInfor(final UnitedAgCenterParam unitedAgCenterParam) {
        Collection<ResourceDefinition> resourceDefinitionCollection = ResourceHelper.resourceDefinition();
        // Each definition becomes clazz (the type's class name, the same key uploadResourceInfor
        // uses), name and multiple.
        final List<Map<String, Object>> resourceTypeList = new ArrayList<Map<String, Object>>(CollectionUtils.collect(resourceDefinitionCollection, new Transformer() {
            public Object transform(Object input) {
                ResourceDefinition resourceDefinition = (ResourceDefinition) input;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("clazz", resourceDefinition.getType().getName());
                map.put("name", resourceDefinition.getName());
                map.put("multiple", resourceDefinition.isMultiple());
                return map;
            }
        }));
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("systemIdentify", unitedAgCenterParam.getSelfIdentify());
        param.put("resourceTypeList", resourceTypeList);
        HttpInterfaceHelper.postUagQuery(unitedAgCenterParam, "uploadResourceType", param);
    }

    /**
     * 向验证授权中心上传本系统的菜单信息
     *
     * @param unitedAgCenterParam 统一授权参数
     */
    private void uploadMenuInfor(final UnitedAgCenterParam unitedAgCenterParam) {
        // Sends every stored menu, not only top-level ones, with each parent link expressed as an
        // id.
        final List<Menu> menuList = Menu.listAll(Menu.class);
        final List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>(CollectionUtils.collect(menuList, new Transformer() {
            public Object transform(Object input) {
                Menu menu = (Menu) input;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("remoteId", menu.getId());
                map.put("name", menu.getName());
                // A top-level menu sends 0L in place of a parent id, while a menu under the menu
                // with id 5 sends 5.
                map.put("remoteParentId", menu.getParent() == null ? 0L : menu.getParent().getId());
                map.put("authorized", menu.isAuthorized());
                map.put("url", menu.getUrl());
                map.put("index", menu.getIndex());
                map.put("code", menu.getCode());
                return map;
            }
        }));
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("systemIdentify", unitedAgCenterParam.getSelfIdentify());
        param.put("menuList", mapList);
        HttpInterfaceHelper.postUagQuery(unitedAgCenterParam, "uploadMenu", param);
    }

    /**
     * 向验证授权中心上传本系统的权限信息
     *
     * @param uagServerParam 统一授权参数
     */
    private void uploadPermissionInfor(UnitedAgCenterParam uagServerParam) {
        // Only the permissions returned by Permission.listUnGrantedAndNoSupported are sent, each
        // reduced to remoteId, code, className, method and name.
        final List<Permission> permissionList = Permission.listUnGrantedAndNoSupported();
        final List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>(CollectionUtils.collect(permissionList, new Transformer() {
            public Object transform(Object input) {
                Permission permission = (Permission) input;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("remoteId", permission.getId());
                map.put("code", permission.getCode());
                map.put("className", permission.getClassName());
                map.put("method", permission.getMethod());
                map.put("name", permission.getName());
                return map;
            }
        }));
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("systemIdentify", uagServerParam.getSelfIdentify());
        param.put("permissionList", mapList);
        HttpInterfaceHelper.postUagQuery(uagServerParam, "uploadPermission", param);
    }

    /**
     * 向验证授权中心上传本系统信息
     *
     * @param uagServerParam 统一授权参数
     */
    private void uploadSubSystemInfor(UnitedAgCenterParam uagServerParam) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // Registration carries this system's identifier, name and own address, plus whether united
        // grant is on. It is the first call init makes after the probe.
        paramMap.put("systemIdentify", uagServerParam.getSelfIdentify());
        paramMap.put("name", uagServerParam.getSelfName());
        paramMap.put("requestAddress", uagServerParam.getSelfAddress());
        paramMap.put("grant", uagServerParam.isUnitedGrant());
        HttpInterfaceHelper.postUagQuery(uagServerParam, "registerSubSystem", paramMap);
    }

}
