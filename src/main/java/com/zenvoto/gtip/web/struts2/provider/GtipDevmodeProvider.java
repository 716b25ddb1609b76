/*
 * Sets the Struts2 struts.devMode property from the config.devmode value of a ConfigLoader. The
 * loader comes from the setter or, in init, from the Spring application context once that context
 * has been injected. register then writes "true" or "false" into the framework properties, so init
 * has to run before register for the context lookup to take effect. Without a loader, register
 * leaves struts.devMode as it was.
 */
package com.zenvoto.gtip.web.struts2.provider;

import com.zenvoto.gtip.component.ApplicationContextManager;
import com.zenvoto.gtip.component.ConfigLoader;
import com.opensymphony.xwork2.config.Configuration;
import com.opensymphony.xwork2.config.ConfigurationException;
import com.opensymphony.xwork2.config.ConfigurationProvider;
import com.opensymphony.xwork2.inject.ContainerBuilder;
import com.opensymphony.xwork2.util.location.LocatableProperties;

/**
 * 自定义Struts2的devMode设置
 */
public class GtipDevmodeProvider implements ConfigurationProvider {
	
	private ConfigLoader configLoader;
	
	public void setConfigLoader(ConfigLoader configLoader){
		this.configLoader = configLoader;
	}
	
	@Override
	public void destroy() {

	}

	@Override
	public void init(Configuration configuration) throws ConfigurationException {
		// ApplicationContext已建立时, 从中获取ConfigLoader
		if(ApplicationContextManager.isApplicationContextInjected()){
			// This replaces any loader given through the setter. Before the context exists, the
			// setter's value is kept, and that value may be null.
			configLoader = ApplicationContextManager.getContextBean(ConfigLoader.class);
		}
	}


	@Override
	public boolean needsReload() {
		// Returning false means this provider never asks for the configuration to be reloaded.
		return false;
	}

	/**
	 * 修改Struts2框架核心配置，让devMode的值动态从configLoader中获取
	 */
	@Override
	public void register(ContainerBuilder builder,
			LocatableProperties props) throws ConfigurationException {
		if(configLoader != null){
			String devmode = configLoader.getValue("config.devmode");
			// The match ignores case, so "TRUE" also enables devMode. Any other value, including
			// null or an empty string, gives "false".
			if("true".equalsIgnoreCase(devmode)){
				props.put("struts.devMode","true");
			}else {
				props.put("struts.devMode","false");
			}
		}
	}

	@Override
	public void loadPackages() throws ConfigurationException {
	}

}
