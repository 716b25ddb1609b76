/*
 * Runs DomainPropertyHelper's property handling once for each class in DomainTypeNameHelper's type
 * map, with the flag false. Its order value, 200, sits just above that of DomainAnnotationIniter,
 * which feeds that map.
 */
package com.zenvoto.gtip.web.init.struts2;

import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.persistence.domain.helper.DomainPropertyHelper;
import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;

import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.struts2.dispatcher.Dispatcher;

/**
 * domain属性有效化
 */
public class DomainPropertyIniter extends StrutsIniterSupport {

    @Override
    public int getOrder() {
        return 200;
    }

    @Override
    public List<OrderInfor> orderInfor() {
        return OrderInforHelper.getSingletonListOrderInfor(this);
    }

    @Override
    public void init(ServletContext servletContext, Dispatcher dispatcher) {
        // An empty type map makes this step do nothing.
        Set<Class<? extends Entityable>> classSet = DomainTypeNameHelper.getTypeMap().keySet();
        for (Class<? extends Entityable> clazz : classSet) {
            DomainPropertyHelper.handleDomainProperty(clazz, false);
        }
    }
}
