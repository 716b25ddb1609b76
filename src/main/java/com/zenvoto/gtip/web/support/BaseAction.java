/*
 * A Spring-managed Struts2 base action that holds the common injected request values idx, page and
 * ids, plus a ConfigLoader supplied through @Resource. setMessage and setError replace any earlier
 * messages and errors, and they set ajaxResultResponse, which decides between the AJAX_RESULT and
 * FAIL outcomes. The class also fills in paging defaults, saves operation logs, and publishes
 * values to both the value stack and the request.
 */
package com.zenvoto.gtip.web.support;

import com.zenvoto.gtip.component.ConfigLoader;
import com.zenvoto.gtip.component.Message;
import com.zenvoto.gtip.component.Page;
import com.zenvoto.gtip.module.log.domain.Log;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class BaseAction extends ActionSupport {
	
	/** 注入值 begin*/
	protected long idx;
	protected Page page;
	protected long[] ids;
	
	/**
	 * 最终会转向AJAX_RESULT或者FAIL
	 */
	private boolean ajaxResultResponse = true;
	
	protected ConfigLoader configLoader;
	
	/** 常区value begin*/
	public static final String AJAX_RESULT="ajaxResult"; //Ajax请求的返回值,动态转向AJAX_RESULT页面
	public static final String FAIL="fail";                //Ajax请求得到错误返回,动态转向FAIL页面

	@Resource
	public void setConfigLoader(ConfigLoader configLoader){
		this.configLoader = configLoader;
	}
	/** setter and getter */
	public boolean isAjaxResultResponse() {
		return ajaxResultResponse;
	}
	public long[] getIds() {
		return ids;
	}
	public void setIds(long[] ids) {
		this.ids = ids;
	}
	public void setIdx(long idx) {
		this.idx = idx;
	}
	public long getIdx() {
		return idx;
	}
	public Page getPage() {
		return page;
	}
	public void setPage(Page page) {
		this.page = page;
	}
	/**
	 * The configLoader must be injected whenever the page size is 0. A "page.pageSize" of "15"
	 * gives 15, and a missing or blank value gives 20. A non-numeric value throws
	 * NumberFormatException.
	 */
	public void createPage(){
		page = page==null? new Page() : page;
		//注意 page size 可能在action 已经设定值了
		if(page.getPageSize() == 0){
			String pageSize = configLoader.getValue("page.pageSize");
			if(StringUtils.hasText(pageSize)){
				page.setPageSize(Integer.parseInt(pageSize));
			}else {
				page.setPageSize(20);
			}
		}
	}
	/** 内部工具方法 begin*/
	/**
	 * 获得国际化资源串
	 * @param message 含资源key及参数的消息对象
	 * @return 国际化资源字符串
	 */
	public String getText(Message message){
		// The message's key and parameter list are resolved through ActionSupport's localized text
		// lookup.
		return getText(message.getErrorMessage(),message.getParameterList());
	}
	/**
	 * Ajax调用中获得操作结果后,设定空的Error和Messages值,并设定返回值为Ajax得到正确结果
	 * 
	 *@param message  -要设定操作结果
	 */
	
	public void setMessage(String message){
		// Clearing first leaves exactly one message on the action, so the last call to setMessage
		// or setError decides the outcome.
		clearErrorsAndMessages();
		addActionMessage(message);
		ajaxResultResponse = true;
	}
	/**
	 * Ajax调用中获得操作结果后,设定空的Error和Messages值,并设定返回值为Ajax得到错误结果
	 * 
	 *@param error  -要设定的错误
	 */
	public void setError(String error){
		clearErrorsAndMessages();
		addActionError(error);
		ajaxResultResponse = false;
	}
	
	protected void saveOperationLog(String categoryName, String infor, String data){
		Log.createOperationLog(categoryName, infor, data).save();
	}

	/**
	 * The value goes into both the ActionContext map and the request attributes, so pages reading
	 * either one can see it. Each store is skipped when it is missing, for example outside a
	 * request.
	 */
	protected void setContextValue(String key, Object value) {
		ActionContext actionContext = ServletActionContext.getContext();
		if(actionContext != null){
			actionContext.put(key, value);//put to value stack
		}
		HttpServletRequest request = ServletActionContext.getRequest(); 
		if(request != null){
			request.setAttribute(key, value);//put to request
		}
	}

}
