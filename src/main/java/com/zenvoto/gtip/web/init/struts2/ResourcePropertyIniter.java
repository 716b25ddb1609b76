/*
 * Makes /WEB-INF/extra/resourceExtra_zh_CN.properties available as an extra Struts resource
 * bundle. It creates the directory and an empty file if they are missing, points
 * LocalizedTextUtil's delegated class loader at that directory, and registers "resourceExtra" as a
 * default bundle. Failures are only logged, so startup goes on without the bundle.
 */
package com.zenvoto.gtip.web.init.struts2;

import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.opensymphony.xwork2.util.LocalizedTextUtil;

import java.io.File;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.dispatcher.Dispatcher;

public class ResourcePropertyIniter extends StrutsIniterSupport {

    private static final Log logger = LogFactory.getLog(ResourcePropertyIniter.class);

    @Override
    public void init(ServletContext servletContext, Dispatcher dispatcher) {
        try {
            File propertyFile = new File(servletContext.getRealPath("/WEB-INF/extra" + File.separator + "resourceExtra_zh_CN.properties"));
            if (!propertyFile.getParentFile().exists()) {
                propertyFile.getParentFile().mkdirs();
            }
            if (!propertyFile.exists()) {
                propertyFile.createNewFile();
            }
            // The loader's only URL is the directory itself, so the bundle name resourceExtra
            // resolves to files directly inside WEB-INF/extra.
            LocalizedTextUtil.setDelegatedClassLoader(new java.net.URLClassLoader(new java.net.URL[]{propertyFile.getParentFile().toURI().toURL()}));
            LocalizedTextUtil.addDefaultResourceBundle("resourceExtra");
        } catch (Exception e) {
            logger.error("初始化resourcePropertyIniter失败", e);
        }
    }

    @Override
    public int getOrder() {
        return 500;
    }

    @Override
    public List<OrderInfor> orderInfor() {
        return OrderInforHelper.getSingletonListOrderInfor(this);
    }
}
