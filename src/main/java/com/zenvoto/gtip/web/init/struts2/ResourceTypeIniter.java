/*
 * Registers a ResourceDefinition with ResourceHelper for each class in DomainTypeNameHelper's type
 * map that implements Resourceable, together with the class's type name from the map. The multiple
 * flag comes from an @Resource annotation when Spring's AnnotationUtils finds one, and is false
 * otherwise. Whether the annotation is present changes only that flag.
 */
package com.zenvoto.gtip.web.init.struts2;

import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.module.rbac.helper.ResourceHelper;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.persistence.domain.Resource;
import com.zenvoto.gtip.persistence.domain.ResourceDefinition;
import com.zenvoto.gtip.persistence.domain.Resourceable;
import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.struts2.dispatcher.Dispatcher;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * 初始化@Resource的Resourceable
 */
public class ResourceTypeIniter extends StrutsIniterSupport {

    @Override
    public int getOrder() {
        return 500;
    }

    @Override
    public List<OrderInfor> orderInfor() {
        return OrderInforHelper.getSingletonListOrderInfor(this);
    }

    @Override
    public void init(ServletContext servletContext, Dispatcher dispatcher) {
        Map<Class<? extends Entityable>, String> typeMap = DomainTypeNameHelper.getTypeMap();
        for (Map.Entry<Class<? extends Entityable>, String> e : typeMap.entrySet()) {
            Class<? extends Entityable> clazz = e.getKey();
            // Entity classes that are not Resourceable are skipped. This check is what makes the
            // casts to Resourceable below hold.
            if (!Resourceable.class.isAssignableFrom(clazz)) {
                continue;
            }
            Resource resource = AnnotationUtils.findAnnotation(clazz, Resource.class);
            if (resource == null) {
                // A Resourceable class without the annotation is still registered, as not
                // multiple.
                ResourceHelper.addResourceDefinition(new ResourceDefinition(false, (Class<? extends Resourceable>) clazz, e.getValue()));
                continue;
            }
            // A class that has the annotation takes its multiple flag from it.
            ResourceHelper.addResourceDefinition(new ResourceDefinition(resource.multiple(), (Class<? extends Resourceable>) clazz,e.getValue()));
        }
    }
}
