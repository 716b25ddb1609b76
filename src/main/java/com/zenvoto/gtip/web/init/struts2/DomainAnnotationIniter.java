/*
 * For each Entityable subclass the class finder returns, records a name taken from its @Domain
 * annotation, as Spring's AnnotationUtils finds it, with both DomainTypeNameHelper and Dictionary.
 * Classes without the annotation are registered with an empty name, so each found class still gets
 * an entry. Its order value, 100, is lower than those of the property, generated and resource
 * initializers. Those initializers read DomainTypeNameHelper's type map, which this step feeds
 * through setTypeName.
 */
package com.zenvoto.gtip.web.init.struts2;

import com.zenvoto.gtip.component.GtipClassFinder;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.module.base.domain.Dictionary;
import com.zenvoto.gtip.persistence.domain.Domain;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;

import java.util.List;

import javax.servlet.ServletContext;

import org.apache.struts2.dispatcher.Dispatcher;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * domain注解的基本数据填充
 */
public class DomainAnnotationIniter extends StrutsIniterSupport {

    private GtipClassFinder gtipClassFinder;

    public void setGtipClassFinder(GtipClassFinder gtipClassFinder) {
        this.gtipClassFinder = gtipClassFinder;
    }

    @Override
    public int getOrder() {
        return 100;
    }

    @Override
    public List<OrderInfor> orderInfor() {
        return OrderInforHelper.getSingletonListOrderInfor(this);
    }

    @Override
    public void init(ServletContext servletContext, Dispatcher dispatcher) {
        List<Class<? extends Entityable>> classList = gtipClassFinder.findSubClass(Entityable.class);
        for (Class<? extends Entityable> clazz : classList) {
            Domain domain = AnnotationUtils.findAnnotation(clazz, Domain.class);
            String name = domain == null ? "" : domain.name();
            DomainTypeNameHelper.setTypeName(clazz, name);
            Dictionary.addDictionaryTypeName(clazz, name);
        }
    }
}
