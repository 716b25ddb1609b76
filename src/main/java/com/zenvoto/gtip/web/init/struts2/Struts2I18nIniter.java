/*
 * Registers Struts2 resource bundles named in configuration at startup. init reads the
 * comma-separated bundle names under config.struts.18n from the ConfigLoader and adds each one as
 * a default bundle of LocalizedTextUtil. The loader must be set before init runs. getOrder reports
 * 500 and orderInfor reports a single entry for this instance.
 */
package com.zenvoto.gtip.web.init.struts2;

import com.zenvoto.gtip.component.ConfigLoader;
import com.zenvoto.gtip.component.order.OrderInfor;
import com.zenvoto.gtip.component.order.OrderInforHelper;
import com.opensymphony.xwork2.util.LocalizedTextUtil;

import java.util.List;

import javax.servlet.ServletContext;

import org.apache.struts2.dispatcher.Dispatcher;
import org.springframework.util.StringUtils;

/**
 * 加载struts2的国际化文件
 * 
 */
public class Struts2I18nIniter extends StrutsIniterSupport {

	private ConfigLoader configLoader;

	public void setConfigLoader(ConfigLoader configLoader) {
		this.configLoader = configLoader;
	}

	@Override
	public void init(ServletContext servletContext, Dispatcher dispatcher) {
		String i18nConfigFileName = configLoader.getValue("config.struts.18n");
		// A missing or blank value means no bundle is added.
		if (!StringUtils.hasText(i18nConfigFileName)) {
			return;
		}
		String[] configFiles = com.zenvoto.gtip.util.StringUtils.splitStringByComma(i18nConfigFileName);
		for (String configFile : configFiles) {
			// Empty or whitespace-only entries from the split are skipped.
			if (StringUtils.hasText(configFile)) {
				LocalizedTextUtil.addDefaultResourceBundle(configFile);
			}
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
