/*
 * UI tag whose only behavior beyond UIBean is choosing userrequired as its default template; the
 * parent class evaluates parameters and does the rendering.
 */
package com.zenvoto.gtip.tag.components;

import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.UIBean;

/**
 * 功能：使用 userrequired 模板渲染的标签组件
 *
 */
public class UserRequired extends UIBean {

	public UserRequired(ValueStack stack, HttpServletRequest request, HttpServletResponse response) {
		super(stack, request, response);
	}

	private static final String TEMPLATE = "userrequired";

	@Override
	protected String getDefaultTemplate() {
		return TEMPLATE;
	}
}
