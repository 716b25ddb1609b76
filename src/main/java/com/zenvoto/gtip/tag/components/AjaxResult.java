/*
 * Closing UI tag rendered through the ajaxresult open template and the ajaxresult-close template.
 * Its body is skipped when ajaxResultResponse on the value stack is false.
 */
package com.zenvoto.gtip.tag.components;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.ClosingUIBean;

/**
 * 功能：Ajax 结果标签，ajaxResultResponse 为 false 时不输出标签体
 *
 */
public class AjaxResult extends ClosingUIBean {

	public AjaxResult(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
		super(stack, request, response);
	}

	/**
	 * 默认 开始标签模板
	 */
	public static final String TEMPLATE = "ajaxresult";

	/**
	 * 默认 结束标签模板
	 */
	public static final String TEMPLATE_CLOSE = "ajaxresult-close";

	@Override
	public String getDefaultOpenTemplate() {
		return TEMPLATE;
	}

	@Override
	protected String getDefaultTemplate() {
		return TEMPLATE_CLOSE;
	}

	@Override
	public boolean start(Writer writer) {

		// 先执行父类逻辑
		boolean result = super.start(writer);

		Boolean ajaxResultResponse = (Boolean) findValue("ajaxResultResponse", Boolean.class);

		// A missing ajaxResultResponse renders the body, so only an explicit false suppresses it.
		if (ajaxResultResponse == null) {
			ajaxResultResponse = true;
		}

		return result && ajaxResultResponse;
	}
}
