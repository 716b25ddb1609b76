/*
 * Spring type-converter bean that, once its class finder is injected, instantiates every
 * CustomerPropertyEditor implementation found and registers each one for the type it reports.
 */
package com.zenvoto.gtip.component.typeconverter;

import com.zenvoto.gtip.component.GtipClassFinder;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.beans.SimpleTypeConverter;
import org.springframework.stereotype.Component;

/**
 * 类型转换器    <br/>
 * 初始化后查找CustomerPropertyEditor的子类型           <br/>
 * 并注册为自定义编辑器
 * @see SimpleTypeConverter
 */
@Component("typeConverter")
public class GtipSimpleTypeConverter extends SimpleTypeConverter {

    private GtipClassFinder gtipClassFinder;

    @Resource
    public void setGtipClassFinder(GtipClassFinder gtipClassFinder) {
        this.gtipClassFinder = gtipClassFinder;
    }

    @PostConstruct
    public void initCustomerEditor() throws IllegalAccessException, InstantiationException {
        List<Class<? extends CustomerPropertyEditor>> customerTypeConverterList = this.gtipClassFinder.findSubClass(CustomerPropertyEditor.class);
        for (Class<? extends CustomerPropertyEditor> clazz : customerTypeConverterList) {
            // Each implementation needs an accessible no-argument constructor; any failure here
            // propagates and aborts bean initialisation.
            CustomerPropertyEditor propertyEditor = clazz.newInstance();
            this.registerCustomEditor(propertyEditor.supportType(), propertyEditor);
        }
    }
}
