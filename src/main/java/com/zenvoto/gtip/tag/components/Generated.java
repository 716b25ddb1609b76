/*
 * UI tag rendered with the generated template. It evaluates its param and entity attributes as
 * value-stack expressions and passes the results to the template as parameters of the same names.
 */
package com.zenvoto.gtip.tag.components;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;

/**
 * 功能：把 param 和 entity 表达式的值传给 generated 模板
 *
 */
public class Generated extends UIBean {

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public void setParam(String param) {
		this.param = param;
	}

	private static final String TEMPLATE = "generated";

	private String param;
	private String entity;

	public Generated(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
		super(stack, request, response);
	}

	@Override
	protected String getDefaultTemplate() {
		return TEMPLATE;
	}

	@Override
	public void evaluateParams() {
		super.evaluateParams();
		// param is evaluated even when unset, while entity is added only when set, so otherwise
		// the template sees no entity parameter.
		addParameter("param", findValue(param));

		if (entity != null) {
			addParameter("entity", findValue(entity));
		}
	}
}
