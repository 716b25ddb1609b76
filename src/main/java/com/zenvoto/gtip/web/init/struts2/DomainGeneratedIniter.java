/*
 * Goes through each class in DomainTypeNameHelper's type map and picks those carrying @Generated,
 * as Spring's AnnotationUtils finds it on the class or its supertypes. For each one it registers
 * the type, the user page settings from the annotation, and the generated-class handling with
 * DomainGeneratedHelper. Classes without the annotation are skipped.
 */
package com.zenvoto.gtip.web.init.struts2;

import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.module.base.annotation.Generated;
import com.zenvoto.gtip.module.base.helper.DomainGeneratedHelper;
import com.zenvoto.gtip.persistence.domain.Entityable;
import com.zenvoto.gtip.persistence.domain.helper.DomainTypeNameHelper;

import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.struts2.dispatcher.Dispatcher;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * 将所有带有@Generated注解的domain以及相关配置有效化
 */
public class DomainGeneratedIniter extends StrutsIniterSupport {

    @Override
    public int getOrder() {
        return 300;
    }

    @Override
    public List<OrderInfor> orderInfor() {
        return OrderInforHelper.getSingletonListOrderInfor(this);
    }

    @Override
    public void init(ServletContext servletContext, Dispatcher dispatcher) {
        Set<Class<? extends Entityable>> clazzSet = DomainTypeNameHelper.getTypeMap().keySet();
        for (Class<? extends Entityable> clazz : clazzSet) {
            Generated generated = AnnotationUtils.findAnnotation(clazz, Generated.class);
            if (generated == null) {
                continue;
            }
            DomainGeneratedHelper.addGeneratedType(clazz);
            DomainGeneratedHelper.addUserGeneratedPage(clazz, generated);
            // The false argument matches the flag DomainPropertyIniter passes to
            // handleDomainProperty at startup.
            DomainGeneratedHelper.handleGeneratedClass(clazz, false);
        }
    }

}
