/*
 * A Spring BeanFactoryPostProcessor that runs the licence check after bean definitions are loaded,
 * before ordinary beans are created. It reads config.properties through the injected
 * ResourceLoader and skips the check when config.devmode is "true". Any failure is rethrown as
 * GtipAuthorizeException, a BeanCreationException, so context startup fails. It also reports
 * itself as a single entry to the order-info mechanism.
 */
package com.zenvoto.gtip.component.authorize;

import com.zenvoto.gtip.component.exception.GtipAuthorizeException;
import com.zenvoto.gtip.component.order.MainOrderable;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.Ordered;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

@Component
public class GtipAuthorizeCompoment implements BeanFactoryPostProcessor, Ordered, ResourceLoaderAware, MainOrderable {
    /**
     * Injected by Spring through ResourceLoaderAware; isDevmode needs it set before
     * postProcessBeanFactory runs.
     */
    private ResourceLoader resourceLoader;
    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    /**
     * A missing or unreadable file leaves the properties empty, so the result is false and the
     * licence check runs.
     */
    private boolean isDevmode() {
        Resource propertiesResource = resourceLoader.getResource("classpath:config.properties");
        Properties properties = new Properties();
        InputStream is = null;
        try {
            is = propertiesResource.getInputStream();
            properties.load(is);
        } catch (IOException ignore) {
        } finally {
            IOUtils.closeQuietly(is);
        }
        // Only the exact lower-case value "true" counts; "TRUE" or "yes" leave dev mode off.
        return "true".equals(properties.getProperty("config.devmode"));
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        try {
            if (!isDevmode()) {
                Authorizer.authorize();
            }
        } catch (Exception e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new GtipAuthorizeException(e.getMessage());
        }
    }


    @Override
    public List<OrderInfor> orderInfor() {
        return OrderInforHelper.getSingletonListOrderInfor(this);
    }
}
