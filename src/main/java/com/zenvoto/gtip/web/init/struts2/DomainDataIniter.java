/*
 * Imports initial data from the classpath resources listed under config.data. Each resource is
 * passed to DataService as XML or as a spreadsheet, depending on how its name ends. Resources are
 * processed in the order listed. Any failure, including a missing resource, is wrapped in a
 * RuntimeException that stops the remaining imports.
 */
package com.zenvoto.gtip.web.init.struts2;

import com.google.common.base.Preconditions;
import com.zenvoto.gtip.component.ConfigLoader;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.zenvoto.gtip.module.system.service.DataService;

import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.struts2.dispatcher.Dispatcher;
import org.apache.struts2.util.ClassLoaderUtils;
import org.springframework.util.StringUtils;

/**
 * 导入config.data中配置的xml及xls初始数据
 */
public class DomainDataIniter extends StrutsIniterSupport {

    private DataService dataService;
    private ConfigLoader configLoader;

    public void setDataService(DataService dataService) {
        this.dataService = dataService;
    }

    public void setConfigLoader(ConfigLoader configLoader) {
        this.configLoader = configLoader;
    }

    @Override
    public void init(ServletContext servletContext, Dispatcher dispatcher) {
        try {
            load0();

        } catch (Exception e) {
            throw new RuntimeException("加载domain数据异常!", e);
        }
    }

    private void load0() throws Exception {
        // 加载初始数据
        String configLocation = configLoader.getValue("config.data");
        // An absent or blank setting means nothing is imported.
        if (!StringUtils.hasText(configLocation)) {
            return;
        }
        String[] configs = com.zenvoto.gtip.util.StringUtils.splitStringByComma(configLocation);
        for (String config : configs) {
            if (StringUtils.hasText(config)) {
                // Only the suffix is checked: "data.xml" goes to importXmlData, and anything else,
                // such as "data.xls", goes to importXlsData.
                boolean xml = config.endsWith("xml");
                InputStream inputStream = ClassLoaderUtils.getResourceAsStream(config, DomainDataIniter.class);
                // A path that is not found gives null here. The NullPointerException that follows
                // is wrapped by init.
                Preconditions.checkNotNull(inputStream);
                try {
                    if (xml) {
                        dataService.importXmlData(inputStream);
                    } else {
                        dataService.importXlsData(inputStream);
                    }
                } finally {
                    // The stream is closed even when the import throws.
                    IOUtils.closeQuietly(inputStream);
                }
            }
        }
    }

    @Override
    public int getOrder() {
        // Order value 400, between the generated-class step (300) and the dictionary step (500).
        return 400;
    }

    @Override
    public List<OrderInfor> orderInfor() {
        return OrderInforHelper.getSingletonListOrderInfor(this);
    }
}
