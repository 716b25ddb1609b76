/*
 * Forwards to a generated page whose path is stored in the request attribute
 * Generated.GENERATED_PAGE, and falls back to the configured location when that attribute is
 * absent.
 */
package com.zenvoto.gtip.web.struts2.result;

import com.zenvoto.gtip.module.base.annotation.Generated;
import com.opensymphony.xwork2.ActionInvocation;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.ServletDispatcherResult;

/**
 * 转向生成后的html页面
 */
public class DomainGeneratedPageResult extends ServletDispatcherResult {

	public DomainGeneratedPageResult() {
		super();
	}
	
	public DomainGeneratedPageResult(String location) {
		super(location);
	}

	@Override
	public void doExecute(String finalLocation, ActionInvocation invocation)
			throws Exception {
		// The attribute is cast to String, so a value of another type throws a ClassCastException
		// here.
		String generatedPage = (String) ServletActionContext.getRequest().getAttribute(Generated.GENERATED_PAGE);
		if(generatedPage != null){
			finalLocation = generatedPage;
		}
		
		// Whichever location was chosen is handed unchanged to the normal servlet dispatch.
		super.doExecute(finalLocation, invocation);
	}
	
	
}
